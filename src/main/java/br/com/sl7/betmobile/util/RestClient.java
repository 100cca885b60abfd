/*
 * Sends one GET or POST request with Apache HttpClient on an AsyncTask and keeps the outcome in
 * instance fields: body text, status code, message, the raw response and the body parsed as a JSON
 * object. Callers set the base URL in the constructor, add parameters and headers, then call
 * executar or executarSync. Either one stores the method and starts AsyncCallRestWS, whose
 * doInBackground calls Execute, and Execute hands the built request to executeRequest.
 * onPostExecute then runs the optional callback. The getters are meaningful only after that point,
 * and parameters and headers stay in place for later runs.
 */
package br.com.sl7.betmobile.util;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestClient {

    //endereco base
	private String url;

	/**
	 * Parameter names in order. GET turns them into the query string and POST turns them into a
	 * JSON object body. They are never cleared, so running the same instance again resends them.
	 */
	private ArrayList <NameValuePair> params;
	private ArrayList <NameValuePair> headers;

	/**
	 * Null until a request completes. getResponseHeaderValue reads from it.
	 */
	private HttpResponse httpResponse;


	/**
	 * HTTP status of the last exchange, or 0 when executeRequest catches a protocol or I/O error.
	 */
	private int responseCode;
	/**
	 * Holds the status reason phrase on success, or the exception message when a request fails.
	 */
	private String message;

	/**
	 * Starts empty. A failed run does not assign it, so it keeps the previous body.
	 */
	private String response = "";
	private JSONObject responseJson;
	/**
	 * Run by onPostExecute on the UI thread after each run, including runs started by
	 * executarSync.
	 */
	private Runnable metodoCallBack;
	
	private RequestMethod method;
	
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

	public enum RequestMethod
	{
		GET,
		POST
	}	    
	
	public RestClient(String url)
	{
		this.url = url;
		params = new ArrayList<NameValuePair>();
		headers = new ArrayList<NameValuePair>();
	}

	public String getResponse() {
		return response;
	}

	public String getErrorMessage() {
		return message;
	}

	/**
	 * Returns the trimmed value, or "" when there is no parsed JSON or when getString throws, for
	 * example on a missing key.
	 */
	public String getResponseValue(String key) {
		try {
			if( key != "" && responseJson != null ) return responseJson.getString(key).toString().trim();
		} catch(JSONException e) {
			return "";
		}
		
		return "";
	}
	
	/**
	 * optJSONArray gives null when the key is absent or its value is not an array, so callers must
	 * check for null.
	 */
	public JSONArray getResponseArray(String key) {
		
		if( key != "" && responseJson != null ) return responseJson.optJSONArray(key);
	
		return null;
	}

	
	public int getResponseCode() {
		return responseCode;
	}

	public void AddParam(String name, String value)
	{
		params.add(new BasicNameValuePair(name, value));
	}

	public void AddHeader(String name, String value)
	{
		headers.add(new BasicNameValuePair(name, value));
	}

	public void setMetodoCallBack(Runnable metodoCallBack) {
		this.metodoCallBack = metodoCallBack;
	}
	
	/**
	 * Returns at once. Results are ready only when the callback runs.
	 */
	public void executar(RequestMethod method) {
		this.method = method;
		new AsyncCallRestWS().execute();
	}
	
	/**
	 * Blocks the calling thread on get() until doInBackground ends, then returns the same text as
	 * getResponse.
	 */
	public String executarSync(RequestMethod method) throws ExecutionException, InterruptedException {
		this.method = method;
		return new AsyncCallRestWS().execute().get();
	}
	
	private class AsyncCallRestWS extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected String doInBackground(Void... voids) {
			// Exceptions that executeRequest does not catch, such as an encoding error or a
			// JSONException from array text in POST, end up here. In that case only message
			// changes.
			try 
            {
                Execute();
                
            } catch (Exception e)
            {
            	message = e.getMessage();
            	
            	try {
            		new JSONObject(message);
            	} catch(Exception ex) {
            		//mensagem de erro nao e json
            	}
            }
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if( metodoCallBack != null ) metodoCallBack.run();		    
		}
		
	}
	
	/**
	 * Builds the request for the stored method. The switch matches only GET and POST.
	 */
	private void Execute() throws Exception
	{
		String combinedParams = "";

		switch(method) {

			case GET:
			{
				//add parameters
				if(!params.isEmpty()){
					// Example: params a=1 and b="x y" give "?a=1&b=x+y". Only values are
					// URL-encoded, and a space becomes "+".
					combinedParams += "?";
					for(NameValuePair p : params)
					{
						String paramString = p.getName() + "=" + URLEncoder.encode(p.getValue(),"UTF-8");
						// Right after "?" the length is 1, so the first pair gets no "&" and every
						// later pair does.
						if(combinedParams.length() > 1)
						{
							combinedParams  +=  "&" + paramString;
						}
						else
						{
							combinedParams += paramString;
						}
					}
				}

				// The query is appended straight to the base URL, which therefore should not
				// already hold a query.
				HttpGet request = new HttpGet(url + combinedParams);

				//add headers
				for(NameValuePair h : headers)
				{
					request.addHeader(h.getName(), h.getValue());
				}

				executeRequest(request, url);
				break;
			}
			case POST:
			{
				HttpPost request = new HttpPost(url);

				//add headers
				for(NameValuePair h : headers)
				{
					request.addHeader(h.getName(), h.getValue());
				}

				if(!params.isEmpty()){
					// Values go in as strings, so a=1 gives {"a":"1"}.
					JSONObject jsonparam = new JSONObject();

					for(NameValuePair p : params)
					{
						// A repeated name overwrites the earlier value. A value written as array
						// text goes in as the array, e.g. "[\"a\"]" gives {"k":["a"]}.
						String valor = p.getValue();
						jsonparam.put(p.getName(), valor != null && valor.startsWith("[") && valor.endsWith("]") ? new JSONArray(valor) : valor);
					}

					combinedParams = jsonparam.toString();
				}

				// With no parameters combinedParams stays "", and the POST is sent without a body.
				if(!combinedParams.isEmpty())
				{
					request.setEntity(new StringEntity(combinedParams, "UTF8"));
				}
				executeRequest(request, url);

				break;
			}
		}
	}

	/**
	 * Returns "" when there is no response yet or the header is absent, because getFirstHeader
	 * then yields null and the exception is swallowed.
	 */
	public String getResponseHeaderValue(String key) {
		if( httpResponse != null ) {
			try { return httpResponse.getFirstHeader(key).getValue(); } catch(Exception e) { }
		}

		return "";
	}

	private void executeRequest(HttpUriRequest request,String url) {

		// Each request gets a new client, and every path below shuts down its connection manager.
		HttpClient client = new DefaultHttpClient();


        try
        {
			httpResponse = client.execute(request);
			responseCode = httpResponse.getStatusLine().getStatusCode();
			message = httpResponse.getStatusLine().getReasonPhrase();

            HttpEntity entity = httpResponse.getEntity();

            if (entity != null)
            {

				//verifica se o retorno esta compactado
				String encode = getResponseHeaderValue("Content-Encoding");

            	// A missing header reads as "", so the body is then read without decompression.
            	if( encode.equalsIgnoreCase("gzip") ) {
            		InputStream inputStream = new GZIPInputStream(entity.getContent());
            		response = convertStreamToString(inputStream);
            		inputStream.close();
                } else {
                	InputStream inputStream = entity.getContent();
					response = convertStreamToString(inputStream);
					inputStream.close();
                }

                //try parse the string to a JSON object
                try {
                	// If the body is not a JSON object, responseJson is null.
                	responseJson = new JSONObject(response);
                } catch (JSONException e) {
					e.getMessage();
					responseJson = null;
            	}
			}
            client.getConnectionManager().shutdown();
        } catch (ClientProtocolException e)
        {
            client.getConnectionManager().shutdown();
            e.printStackTrace();
            responseCode = 0;
            message = e.getMessage();
        } catch (IOException e)
        {
            client.getConnectionManager().shutdown();
            e.printStackTrace();
            responseCode = 0;
            message = e.getMessage();
        }
	}



	/**
	 * Reads the body line by line with the platform default charset and ends each line with "\n",
	 * so "a\r\nb" becomes "a\nb\n". The stream is closed in the finally block.
	 */
	private static String convertStreamToString(InputStream is) {

		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
}
