/*
 * Calls a SOAP 1.1 method with ksoap2 on an AsyncTask. Values added through addProperty become
 * request parameters in insertion order. A "token" header element carries variaveis.usrToken, and
 * the endpoint comes from variaveis.URLProtocol and variaveis.URLServer. The primitive response is
 * kept for getResultado, and the optional callback runs on the UI thread when the task ends.
 */
package br.com.sl7.betmobile.util;

import android.os.AsyncTask;
import android.util.Log;

import java.util.Vector;

import javax.net.ssl.SSLHandshakeException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class WebService {
	protected String namespace, methodName;
	/**
	 * Never cleared, so reusing an instance sends the earlier parameters again.
	 */
	protected Vector properties = new Vector();
	private SoapPrimitive resultString;
	private Runnable metodoCallBack;
	
	public WebService(String namespace, String methodName) {
		this.namespace = namespace;
		this.methodName = methodName;
	}
	
	public void addProperty(String name, Object value) {
		PropertyInfo pi = new PropertyInfo();
		pi.name = name;
		
		// A null value has no class to read, so it is typed as PropertyInfo.OBJECT_CLASS.
		pi.type = value == null ? PropertyInfo.OBJECT_CLASS : value.getClass();
		pi.setValue(value);
		addProperty(pi);
	}
	
	public void addProperty(PropertyInfo pi) {
		properties.addElement(pi);
	}
	
	public void setMetodoCallBack(Runnable metodoCallBack) {
		this.metodoCallBack = metodoCallBack;
	}

	public String getResultado() {
		if( resultString == null ) return "";
		
		return resultString.toString();
	}
	
	public void executar() {
		new AsyncCallWS().execute();
	}
	
	private void chamarWebService() {
		// Reset first so that a failed call leaves getResultado returning "".
		resultString = null;
		try {

			// The SOAP action is a plain concatenation, so the namespace must end with the
			// separator the service expects, such as a trailing "/".
			String SOAP_ACTION = namespace + methodName;
	
	    	SoapObject request = new SoapObject(namespace, methodName);
	    	if( properties.size() > 0 ) {
		    	for(int i = 0; i < properties.size(); i++) {
		    		request.addProperty((PropertyInfo) properties.get(i));
		    	}
	    	}
	
	    	SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
	
	    	// Makes ksoap2 serialize in the style that .NET ASMX services expect.
	    	soapEnvelope.dotNet = true;

			Element[] headerOut = new Element[1];

			// The header element is named "token", sits in constantes.NAMESPACE and holds
			// variaveis.usrToken as text.
			Element header = new Element();
			header.setName("token");
			header.setNamespace(constantes.NAMESPACE);
			header.addChild(Node.TEXT, variaveis.usrToken);
			headerOut[0] = header;
			soapEnvelope.headerOut = headerOut;


			soapEnvelope.bodyIn = request;
		    soapEnvelope.setOutputSoapObject(request);
	
		    String webService = variaveis.URLProtocol + "://" + variaveis.URLServer + "/ws/betmobilenovo.asmx";

		    // Timeout of 5 * 60 * 1000 = 300000 ms, which is five minutes.
		    HttpTransportSE androidHttpTransport = new HttpTransportSE(webService, 5 * 60 * 1000);
		    
		    androidHttpTransport.call(SOAP_ACTION, soapEnvelope);

		    // If the response is not a primitive, the cast throws, the exception is caught below,
		    // and resultString stays null.
		    resultString = (SoapPrimitive)soapEnvelope.getResponse();
		    
		} catch (SSLHandshakeException e) {
			Log.i(constantes.TAG, "Erro: " + e.getMessage());
		} catch(Exception e) {
      		Log.i(constantes.TAG, "Erro: " + e.getMessage());
		}
	}

	private class AsyncCallWS extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Void doInBackground(Void... voids) {
			chamarWebService();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if( metodoCallBack != null ) metodoCallBack.run();		    
		}
		
	}

}
