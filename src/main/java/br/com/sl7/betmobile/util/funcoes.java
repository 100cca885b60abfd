/*
 * Static helpers used across the app: finding the server address from a list of origins, sharing
 * text through WhatsApp, formatting money and dates, lenient number parsing and fixed-width text.
 * Both lookup methods query the same origins, one through callbacks and one blocking. Both write
 * the result into variaveis.URLProtocol and variaveis.URLServer for other code to read.
 */
package br.com.sl7.betmobile.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class funcoes {

	private static final DecimalFormat decimalFormat = new DecimalFormat("0.00");

	/**
	 * Assigned by each async callback right before PesquisaURLResposta runs, since that runnable
	 * reads only this field.
	 */
	private static RestClient restClient;

	/**
	 * The server name is appended directly to each entry, and PesquisaURL tries the entries in
	 * this order.
	 */
	private static ArrayList<String> ListaOrigem = new ArrayList<String>() {{
		add("http://url.origem-a.example/api/url?servidor=");
		add("http://url.origem-b.example/api/url?servidor=");
	}};

	private static Runnable PesquisaURLResposta = new Runnable() {
		@Override
		public void run() {

			// Non-200 or empty replies change nothing. A reply missing a key throws on getString
			// and is only logged, though URLProtocol may already have been replaced.
			if (restClient.getResponseCode() == 200) {

				String resp = restClient.getResponse();

				if (!resp.isEmpty()) {

					try {

						JSONObject object = new JSONObject(resp);

						variaveis.URLProtocol = object.getString("PROTOCOLO");
						variaveis.URLServer = object.getString("URL_SERVER");

					} catch (Exception e) {
						Log.i("FUNC", e.getMessage());
					}
				}
			}
		}
	};

	/**
	 * Sends one request per origin without waiting, so every origin that answers overwrites the
	 * variaveis fields and the last reply to arrive wins; an empty servidor sends nothing.
	 */
	public static void PesquisaURLAsync(final String servidor) {

		if (!servidor.isEmpty()) {

			for (String origem : ListaOrigem) {
				try {
					String URL = origem + servidor;
					final RestClient client = new RestClient(URL);
					client.AddHeader("Content-Type", "application/json");
					client.AddHeader("Accept-Encoding", "gzip");
					// Each origin's answer is read from its own client, on the main thread.
					client.setMetodoCallBack(new Runnable() {
						@Override
						public void run() {
							restClient = client;
							PesquisaURLResposta.run();
						}
					});
					client.executar(RestClient.RequestMethod.GET);
				} catch (Exception e) {
					Log.i("FUNC", e.getMessage());
				}
			}
		}
	}

	/**
	 * Returns true at the first origin whose reply has both fields non-empty. A reply with an
	 * empty field still overwrites variaveis before the next origin is tried, so a false result
	 * can leave partial values behind.
	 */
	public static boolean PesquisaURL(final String servidor) {

		if (!servidor.isEmpty()) {

			for (String origem : ListaOrigem) {
				try {

					String URL = origem + servidor;

					RestClient client = new RestClient(URL);
					client.AddHeader("Content-Type", "application/json");
					client.AddHeader("Accept-Encoding", "gzip");

					String resposta = client.executarSync(RestClient.RequestMethod.GET);


					if (!resposta.isEmpty()) {

						JSONObject object = new JSONObject(resposta);

						variaveis.URLProtocol = object.getString("PROTOCOLO");
						variaveis.URLServer = object.getString("URL_SERVER");

						if (!variaveis.URLProtocol.isEmpty() && !variaveis.URLServer.isEmpty()) {
							return true;
						}
					}
				} catch (Exception e) {
					Log.i("FUNC", e.getMessage());
				}
			}
		}

		return false;
	}

	/**
	 * The package lookup comes before startActivity, so a missing app ends in a toast instead of a
	 * launch attempt.
	 */
	public static void enviarWhatsApp(Context ctx, String mensagem) {

		PackageManager pm = ctx.getPackageManager();

		try {
			Intent waIntent = new Intent(Intent.ACTION_SEND);

			waIntent.setType("text/plain");

			// throws NameNotFoundException when WhatsApp is not installed
			pm.getPackageInfo("com.whatsapp",
					PackageManager.GET_META_DATA);
			waIntent.setPackage("com.whatsapp");

			waIntent.putExtra(Intent.EXTRA_SUBJECT, "Bilhete");
			waIntent.putExtra(Intent.EXTRA_TEXT, mensagem);
			ctx.startActivity(waIntent);

		} catch (PackageManager.NameNotFoundException e) {
			messageBox.toast(ctx, "WhatsApp não está instalado");
		}
	}

	public static final String formatoMoeda(double valor) {
		return decimalFormat.format(valor);
	}

	public static final String formatoValor(double valor) {

		if (valor > 0)
			return formatoMoeda(valor);

		return "---";
	}

	/**
	 * Accepts either decimal separator: "3,75" fails the first parse and becomes 3.75 after the
	 * comma swap. Null and grouped text such as "1.234,56" return 0.
	 */
	public static double tentaParaDouble(String numero) {

		try {
			return Double.parseDouble(numero);
		}catch (Exception e){

			try{
				return Double.parseDouble(numero.replace(",", "."));
			}catch (Exception c){
				return 0;
			}

		}
	}

	/**
	 * Null, non-numeric or out-of-range text returns 0, which cannot be told apart from a real 0.
	 */
	public static int tentaParaInteger(String inteiro) {
		try {
			return Integer.parseInt(inteiro);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Month is zero-based as in Calendar, and the time of day stays at the current clock time.
	 */
	public static Date getDate(int y, int m, int d){

		Calendar c = Calendar.getInstance();
		c.set(y, m, d);

		return c.getTime();
	}
	
	/**
	 * Seconds are zeroed but milliseconds keep the current value. Only a positive sums_min is
	 * added, so 23:50 plus 20 rolls over to 00:10 of the next day.
	 */
	public static Date getDate(int y, int m, int d, int hour, int minute, int sums_min){

		Calendar c = Calendar.getInstance();
		c.set(y, m, d, hour, minute, 0);

		if (sums_min > 0)
			c.add(Calendar.MINUTE, sums_min);

		return c.getTime();
	}

	
	
	public static String dateToString(int y, int m, int d){

		Calendar c = Calendar.getInstance();
		c.set(y, m, d);
		Date date = c.getTime();

		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
				
		return sdf.format(date);
	}

	public static String dateToString(Date date ){
		
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");
				
		return sdf.format(date);		
	}


	public static String dateToStringShort(int y, int m, int d){
		
		Calendar c = Calendar.getInstance();
		c.set(y, m, d);
		Date date = c.getTime();
		
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
		
		return dateFormat.format(date);		
	}
	
	public static String dateToStringFull(Date date ){
		
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.FULL);
		
		return dateFormat.format(date);		
	}
		
	public static Date dataAtual(){
		// automatically gets current system date and time
		return new Date(System.currentTimeMillis());
	}
	
	public static String dataAtualStr(){

		return dateToString( new Date(System.currentTimeMillis()));

	}

	/**
	 * Rounds by formatting and parsing back: 3.456 gives "3.46" and then 3.46. In a comma locale,
	 * "3,46" is read by the second attempt in tentaParaDouble.
	 */
	public static double arredonda(double valor){

		return tentaParaDouble(new DecimalFormat("0.00").format( valor ));

	}


	/**
	 * Each character found in Comp is replaced by the one at the same index in the second string,
	 * and the positions line up. For example, 'é' at index 6 becomes 'e', the six marks from '~'
	 * to '€' become spaces, and ª and º become a and o.
	 */
	public static String retiraAcento(String s){

	    char[] r = s.toCharArray();
	    String  c = "";

	    int Pos;
	    String  Comp = "àáâãäèéêëìíîïòóôõöùúûüçÀÁÂÃÄÈÉÊËÌÍÎÏÒÓÔÕÖÙÚÛÜÇ~^´`¨€ªº";

	    for (int i = 0; i < r.length; i++) {

	            Pos = Comp.indexOf(r[i]);

	            if ( Pos >= 0 )
	            {
	                c = c + String.valueOf("aaaaaeeeeiiiiooooouuuucAAAAAEEEEIIIIOOOOOUUUUC      ao".charAt(Pos));
	            }
	            else
	            {
	                c = c + String.valueOf(r[i]);
	            }

	    }

	    return c;
	}

	/**
	 * Right-pads with spaces or truncates to exactly tamanho characters: ("abc", 5) gives "abc  ".
	 */
	public static String preenche(String s, int tamanho){

		String l = s;
		
		if(l.length() >= tamanho)
			return l.substring(0, tamanho);
		
		while(l.length() < tamanho)
			l+= " ";
		
		return l;
	}

	/**
	 * Left-pads so numbers align right, as ("42", 5) gives "   42". Overlong text keeps its first
	 * characters: ("12345", 3) gives "123".
	 */
	public static String preencheNumero(String s, int tamanho){

		String r = s;

		if(r.length() >= tamanho)
			return r.substring(0, tamanho);

		while(r.length() < tamanho)
			r = " " + r;

		return r;
	}

}
