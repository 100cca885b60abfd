/*
 * Shows a login form and posts the typed name and password to the server's Login/Autenticar
 * endpoint through RestClient. On success it copies the returned user fields into the shared
 * static state in variaveis and closes with RESULT_OK. onCreate first loads the stored local
 * config from the SQLite database, which seeds the last login and the server address. A saved
 * server locks the URL field and runs funcoes.PesquisaURL, with the cached protocol and host as
 * fallback. onClick repeats that lookup before each login, then hands control to the
 * AutenticarResposta2 callback, which reads the reply and closes the progress dialog.
 */
package br.com.sl7.betmobile;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.sl7.betmobile.database.Database;
import br.com.sl7.betmobile.entidades.Config;
import br.com.sl7.betmobile.entidades.ConfigLocal;
import br.com.sl7.betmobile.repositorios.RepConfigLocal;
import br.com.sl7.betmobile.util.DownloadRunApk;
import br.com.sl7.betmobile.util.RestClient;
import br.com.sl7.betmobile.util.WebService;
import br.com.sl7.betmobile.util.constantes;
import br.com.sl7.betmobile.util.funcoes;
import br.com.sl7.betmobile.util.messageBox;
import br.com.sl7.betmobile.util.variaveis;

import org.ksoap2.serialization.SoapPrimitive;

public class ActLogin extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Key of the result extra that carries the name typed at login; it is set only when
	 * authentication succeeds.
	 */
	public static final String EXTRA_ULT_USER = "ult_user";
	
	EditText editURL;
	EditText editUser;
	EditText editPass;
	Button btAutenticar;
	Button btSair;
	Button btLimparURL;
	TextView txtVersao;
	ProgressDialog progressDialog;

	ConfigLocal configLocal;
	SQLiteDatabase conn;
	Database db;
	RepConfigLocal repConfigLocal;    
	RestClient restClient;
	WebService wsAplic;
	SoapPrimitive resultString;
	
	/**
	 * Dialog id handled by onCreateDialog; for this id it shows and returns the current
	 * progressDialog.
	 */
	static final int progress_bar_type = 0; 

	/**
	 * Kept as fields so the asynchronous callback reads the values captured at click time; senha
	 * is copied into variaveis.UsrSenha on success.
	 */
	String usuario = "";
    String senha = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_login);

		db = new Database(this);
		conn = db.getWritableDatabase();
		
		repConfigLocal = new RepConfigLocal(conn);
		configLocal = repConfigLocal.buscarConfig();
		// Stored values overwrite the shared state only when non-empty, so an empty record leaves
		// whatever variaveis already held.
		if (configLocal.Login != null &&  !(configLocal.Login.isEmpty()) ) {
			variaveis.ultLogin = configLocal.Login;
		}
		if(configLocal.Servidor != null && !configLocal.Servidor.isEmpty()){
			variaveis.Servidor = configLocal.Servidor;	
		}
		// JanLoginAberta stays true until onDestroy. Autenticou is reset here so it becomes true
		// again only through a successful reply in AutenticarResposta2.
		variaveis.JanLoginAberta = true;
		variaveis.Autenticou = false;
					
		editURL  = (EditText) this.findViewById(R.id.editURL);
		editUser = (EditText) this.findViewById(R.id.editUser);
		editPass = (EditText) this.findViewById(R.id.editPass);
		btAutenticar  = (Button) this.findViewById(R.id.btAutenticar);
		btSair = (Button) this.findViewById(R.id.btSair);
		btLimparURL = (Button) this.findViewById(R.id.btLimparURL);
		txtVersao = (TextView) this.findViewById(R.id.txtVersao);
		
		txtVersao.setText("Versão - " + constantes.Versao());
		
		btAutenticar.setOnClickListener(this);
		btSair.setOnClickListener(this);
		btLimparURL.setOnClickListener(this);
		
		
		// Hides the keyboard now and keeps it hidden when the window gains focus, so the form
		// opens without the keyboard covering it.
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Service.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(btAutenticar.getWindowToken(), 0);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// A known server is shown read-only; the Limpar confirmation is the only path here that
		// re-enables the field.
		if(!variaveis.Servidor.isEmpty()){
			editURL.setText(variaveis.Servidor);
			editURL.setEnabled(false);
		}
		
		if (!variaveis.ultLogin.isEmpty()) {
			editUser.setText(variaveis.ultLogin);
		}
				
		if(!variaveis.Servidor.isEmpty()) {

			// The dialog is dismissed as soon as PesquisaURL returns, so it only covers that
			// lookup.
			progressDialog = ProgressDialog.show(this, getResources().getString(R.string.msg_efetuando_conexao), 
					"Iniciando comunicação", true);

			// When PesquisaURL returns false, the last protocol and host saved in the local config
			// are used instead. Each is copied only if non-empty, so an empty saved value keeps
			// the current one.
			if (!funcoes.PesquisaURL(variaveis.Servidor)) {
				if (!configLocal.Ws_Ult_Prot.isEmpty()) {
					variaveis.URLProtocol = configLocal.Ws_Ult_Prot;
				}
				if (!configLocal.Ws_Ult_Url.isEmpty()) {
					variaveis.URLServer = configLocal.Ws_Ult_Url;
				}
			}

			progressDialog.dismiss(); 

		}		 
	}
	
	@Override 
	protected void onDestroy() {	
		super.onDestroy(); 
		variaveis.JanLoginAberta = false;
	}
		
	@Override
	public void onClick(View v) {
		
		if(v == btSair)
		{
			finish();
		} else if(v == btLimparURL)
		{ 
			messageBox.showConfirm(this, "Limpar", 
					"Deseja limpar a URL?", listenerLimpar);
		} else if(v == btAutenticar)
		{ 
			// The field's text is taken as the server on every attempt, including an address
			// edited after Limpar.
			variaveis.Servidor = editURL.getText().toString();
			if(!variaveis.Servidor.isEmpty())
			{
				// Both values are trimmed, so input made only of spaces counts as empty and is
				// rejected below.
				usuario = editUser.getText().toString().trim();
				senha = editPass.getText().toString().trim();

				if(!usuario.isEmpty() && !senha.isEmpty()) {

					progressDialog = ProgressDialog.show(this, getResources().getString(R.string.msg_efetuando_conexao), 
							"Iniciando comunicação", true);

					if (!funcoes.PesquisaURL(variaveis.Servidor)) {
						if (!configLocal.Ws_Ult_Prot.isEmpty()) {
							variaveis.URLProtocol = configLocal.Ws_Ult_Prot;
						}  
						if (!configLocal.Ws_Ult_Url.isEmpty()) {
							variaveis.URLServer = configLocal.Ws_Ult_Url;
						}
					}
					
					// Both protocol and host are needed to build the request URL; if either is
					// still empty after the lookup and fallback, no request is sent.
					if (!variaveis.URLServer.isEmpty() && !variaveis.URLProtocol.isEmpty())					
					{
						try {
							
							// The first dialog is swapped for one with a new message. The second
							// stays up until AutenticarResposta2 or the catch below dismisses it.
							progressDialog.dismiss();

							progressDialog = ProgressDialog.show(this, getResources().getString(R.string.msg_efetuando_conexao), 
								"Verificando dados do usuário", true);
							
								String Url = variaveis.URLProtocol + "://" + variaveis.URLServer + "/futebolapi/api/Login/Autenticar/";

								restClient = new RestClient(Url);
								// The callback is set before executar so the reply is delivered to
								// AutenticarResposta2; NOME and SENHA go as request parameters.
								restClient.setMetodoCallBack(AutenticarResposta2);
								restClient.AddHeader("Accept","application/json");    
								restClient.AddHeader("Content-Type","application/json"); 
								restClient.AddParam("NOME",usuario);
								restClient.AddParam("SENHA",senha);
								restClient.executar(RestClient.RequestMethod.POST);
								
						} catch (Exception e) {
							// An exception while building or starting the request closes the
							// dialog and shows the exception message.
							progressDialog.dismiss();
							messageBox.toast(this, "ReqError: " + e.getMessage() );
						} 

					}
					else
					{
						progressDialog.dismiss(); 
						messageBox.toast(this, "Não foi possível obter os dados da conexão inicial.");
					}

				} else { 
					messageBox.toast(this, "Informe o usuário e a senha!");
				}

			} else {
				messageBox.toast(this, "Por favor, informe o endereço do servidor.");
			}
		}
		
	}
	
	/**
	 * Confirm action of the Limpar dialog: it empties and unlocks the URL field and changes
	 * nothing stored.
	 */
	private DialogInterface.OnClickListener listenerLimpar = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        	editURL.setText("");
        	editURL.setEnabled(true);
        }
	};
	
	private Runnable UpdateResposta = new Runnable()
	{
		public void run()
		{
			String strResposta = "";
			strResposta = wsAplic.getResultado();
			if(!strResposta.isEmpty())
			{
				String[] r = strResposta.split(",");
				if (!r[0].equals("0")) {
					int ver1 = funcoes.tentaParaInteger(r[1]);
					int ver2 = funcoes.tentaParaInteger(r[2]);
					int ver3 = funcoes.tentaParaInteger(r[3]);
					String appLocal = r[4];

					String appPath; 
					boolean UpdateApp = false; 
					 
					// Any version other than 1.7.10 triggers the download of the new APK
	    			if (ver1 != constantes.MAJORVERSION) { UpdateApp = true; }
	    			if (ver2 != constantes.MINORVERSION) { UpdateApp = true; }
	    			if (ver3 != constantes.BUILDNUMBER) { UpdateApp = true; }
	    			
	    		  if (UpdateApp) {
	    			  // Built from variaveis.Servidor, the typed address, not from URLServer,
	    			  // which the API calls use.
	    			  appPath = variaveis.URLProtocol + "://" + variaveis.Servidor + "/" + appLocal + "/betmobile2.apk";

					  progressDialog = new ProgressDialog(ActLogin.this);
		    		  progressDialog.setMessage("Baixando atualização. Por favor aguarde...");
		    		  progressDialog.setIndeterminate(false);
		    		  progressDialog.setMax(100);
		    		  progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		    		  progressDialog.setCancelable(true);
	    			  
		    		  DownloadRunApk downloadAPK = new DownloadRunApk();
		    		  downloadAPK.setActivity(ActLogin.this);
		    		  downloadAPK.setProgressDialog(progressDialog);
		    		  downloadAPK.execute(appPath);
	    		  } 
				}
			}
		}
	};
	
	/**
	 * Runs when the login request completes and decides between success and the failure messages.
	 */
	private Runnable AutenticarResposta2 = new Runnable()
	{
		public void run()
		{
			try {
				// Status 200 with a non-empty body and an ID above zero is a success. An empty
				// body, an ID of zero or less, or status 404 is reported as bad credentials. Any
				// other status shows the client's error plus the server's "Message" field. Each
				// failure clears the password field and focuses it.
				int statusCode = restClient.getResponseCode();
				String idUsr;
				
				if(statusCode == 200)
				{
					if(!restClient.getResponse().isEmpty())
					{				
						idUsr = restClient.getResponseValue("ID");
						if (funcoes.tentaParaInteger(idUsr) > 0) {
							variaveis.UsrId = funcoes.tentaParaInteger(idUsr);
							variaveis.UsrLogin = restClient.getResponseValue("NOME");
							variaveis.UsrSenha = senha;
							variaveis.UsrNivel = funcoes.tentaParaInteger(restClient.getResponseValue("NIVEL"));
							variaveis.usrToken = restClient.getResponseValue("AUTHTOKEN");
							variaveis.Autenticou = true;

							int vivo = funcoes.tentaParaInteger(restClient.getResponseValue("VIVO"));
							int vivoSuperv = funcoes.tentaParaInteger(restClient.getResponseValue("VIVO_SUPERV"));
							// Default is 2. With VIVO_SUPERV -1, only VIVO 1 sets it to 1; with
							// VIVO_SUPERV 1, VIVO 0 or 1 sets it to 1; any other VIVO_SUPERV keeps
							// 2. For example, VIVO_SUPERV 1 with VIVO 0 gives 1, and VIVO_SUPERV 0
							// with VIVO 1 gives 2.
							Config.Permite_Vivo = 2;
							if (vivoSuperv == -1) {
								if (vivo == 1) {
									Config.Permite_Vivo = 1;
								}
							} else {
								if (vivoSuperv == 1){
									if ((vivo == 0) || (vivo == 1)) {
										Config.Permite_Vivo = 1;
									}
								}
							}

							// Returns the trimmed typed name to the caller under EXTRA_ULT_USER;
							// finish() then closes the screen, and onDestroy clears
							// JanLoginAberta.
							Intent returnIntent = new Intent();
							returnIntent.putExtra(EXTRA_ULT_USER, usuario);
							setResult(RESULT_OK, returnIntent);
							finish();

						} else {
							messageBox.toast(ActLogin.this, "Usuário ou Senha inválidos...");
							editPass.setText("");
							editPass.requestFocus();
						}
					}
					else
					{
						messageBox.toast(ActLogin.this, "Usuário ou Senha inválidos!!!");
						editPass.setText("");
						editPass.requestFocus();
					}
				} else if (statusCode == 404) {
					messageBox.toast(ActLogin.this, "Usuário ou Senha inválidos.");
					editPass.setText("");
					editPass.requestFocus();
				} else {
					messageBox.toast(ActLogin.this, restClient.getErrorMessage() + " - " + restClient.getResponseValue("Message"));
					editPass.setText("");
					editPass.requestFocus();
				}
				// Reached on every path that throws nothing, including success after finish(); the
				// catch dismisses on the other path, so the dialog never stays open.
				progressDialog.dismiss();
				
			} catch (Exception e) {
				progressDialog.dismiss();
				messageBox.toast(ActLogin.this, "RespError: " + e.getMessage() );
			} 	

		}

	};

	/**
	 * Old-style dialog hook: progress_bar_type shows and returns the current progressDialog, and
	 * any other id gets null, so no dialog is made for it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case progress_bar_type:
				progressDialog.show();
				return progressDialog;
			default:
				return null;
		}
	}
	
}
