/*
 * Fetches JSON over HTTP GET on an AsyncTask. The URL is built from variaveis.URLProtocol and
 * variaveis.URLServer, a fixed API path, and the public fields Recurso and filtro, which must be
 * set before executar. The body text goes into resultString, and the optional callback runs on the
 * UI thread once the task ends.
 */
package br.com.sl7.betmobile.util;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class WebAPI {
	public String Recurso, filtro;
	private String resultString;
	private Runnable metodoCallBack;
	
	public void setMetodoCallBack(Runnable metodoCallBack) {
		this.metodoCallBack = metodoCallBack;
	}

	/**
	 * Never returns null. If no text was stored, it returns "".
	 */
	public String getResultado() {
		if( resultString == null ) return "";
		
		return resultString.toString();
	}
	
	public void executar() {
		new AsyncCallWS().execute();
	}
	
	private void chamarWebService() {

		String result = "";
		resultString = "";
		// The parts are joined as-is. For example, Recurso "jogos" and filtro "?id=3" end the URL
		// with "api/jogos?id=3", and a null field becomes the text "null".
		String webAPI = variaveis.URLProtocol + "://" + variaveis.URLServer + "/futebolapi/api/" + Recurso + filtro;
		if (webAPI.length() > 0) {
			
			try {
	
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet();
				httpget.setHeader("Accept", "application/json; charset=utf-8");		
				
				httpget.setURI(new URI(webAPI));
				HttpResponse response = httpclient.execute(httpget);

				BufferedReader in = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));
				StringBuffer sb = new StringBuffer("");
	
				// Lines are appended with no separator, so line breaks in the body are lost.
				while ((result = in.readLine()) != null) {
					sb.append(result);
				}
	
				in.close();

				result = sb.toString();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		resultString = result;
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
