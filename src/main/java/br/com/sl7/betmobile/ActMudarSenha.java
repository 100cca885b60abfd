/*
 * Changes the logged-in user's password. onClick requires all three fields to be filled and the
 * two new entries to match. It then posts the login name from variaveis, with the current and new
 * passwords, to Login/MudarSenha. MudarSenhaResposta closes the screen when the reply carries an
 * ID above zero and otherwise shows a message, dismissing the progress dialog in either case. It
 * depends on variaveis.Servidor, URLServer and URLProtocol having been set during login.
 */
package br.com.sl7.betmobile;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import br.com.sl7.betmobile.util.RestClient;
import br.com.sl7.betmobile.util.funcoes;
import br.com.sl7.betmobile.util.messageBox;
import br.com.sl7.betmobile.util.variaveis;

public class ActMudarSenha extends AppCompatActivity implements View.OnClickListener {

	EditText editOldPass;
	EditText editNewPass;
	EditText editNewPass2;
	
	Button btAtualizar;
	Button btSair;
	
	ProgressDialog progressDialog;
	RestClient restClient;    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mudar_senha);
		
		editOldPass  = (EditText) this.findViewById(R.id.editOldPass);
		editNewPass= (EditText) this.findViewById(R.id.editNewPass);
		editNewPass2 = (EditText) this.findViewById(R.id.editNewPass2);
		btAtualizar  = (Button) this.findViewById(R.id.btAtualizar);
		btSair = (Button) this.findViewById(R.id.btSair);
				
		btAtualizar.setOnClickListener(this);
		btSair.setOnClickListener(this);

	}
	
	@Override
	public void onClick(View v) {
		
		if(v == btSair)
		{
			finish();
		}  
		else if(v == btAtualizar)
		{
			
			// No request is built without a server address from the login screen.
			if(!variaveis.Servidor.isEmpty())
			{
				String srvSenhaAtual = editOldPass.getText().toString().trim();
				String srvSenhaNova = editNewPass.getText().toString().trim();
				String srvSenhaNova2 = editNewPass2.getText().toString().trim();
			
				if(!srvSenhaAtual.isEmpty() && !srvSenhaNova.isEmpty() && !srvSenhaNova2.isEmpty())
				{
					// The comparison is made after trimming, so "abc " and "abc" count as
					// matching.
					if(!srvSenhaNova.equals(srvSenhaNova2)){
						messageBox.toast(this, "A confirmação de senha está diferente.");
					} else{

						progressDialog = ProgressDialog.show(this, getResources().getString(R.string.msg_efetuando_conexao), 
								"Iniciando comunicação", true);

						// Protocol and host must both be known; otherwise the dialog is closed and
						// nothing is sent.
						if (!variaveis.URLServer.isEmpty() && !variaveis.URLProtocol.isEmpty())					
						{
							progressDialog.dismiss();

							progressDialog = ProgressDialog.show(this, getResources().getString(R.string.msg_efetuando_conexao), 
									"Verificando dados do usuário", true);

							String Url = variaveis.URLProtocol + "://" + variaveis.URLServer + "/futebolapi/api/Login/MudarSenha/";

							restClient = new RestClient(Url);
							restClient.setMetodoCallBack(MudarSenhaResposta);
							restClient.AddHeader("Accept","application/json");    
							restClient.AddHeader("Content-Type","application/json"); 
							// NOME comes from the login state rather than from a field on this
							// screen.
							restClient.AddParam("NOME",variaveis.UsrLogin);
							restClient.AddParam("SENHA",srvSenhaAtual);
							restClient.AddParam("NOVA_SENHA",srvSenhaNova);
							restClient.executar(RestClient.RequestMethod.POST);

						}
						else
						{
							progressDialog.dismiss(); 
							messageBox.toast(this, "Não foi possível obter os dados da conexão inicial.");
						}

					}
				} else {
					messageBox.toast(this, "Dados incompletos.");
				}

			}
			else
			{
				messageBox.toast(this, "Por favor, informe o endereço do servidor.");
			}
		}
		
	}

	private Runnable MudarSenhaResposta = new Runnable()
	{
		public void run()
		{
			String idUsr; 
			int statusCode = restClient.getResponseCode();
			
			// Status 200 with a non-empty body and an ID above zero closes the screen. An empty
			// body, an ID of zero or less, or status 404 shows bad credentials. Other statuses
			// show the client's error plus the server's "Message" field. On failure the screen
			// stays open and the fields are left as typed.
			if(statusCode == 200)
			{
				if(!restClient.getResponse().isEmpty())
				{				
					idUsr = restClient.getResponseValue("ID");
					if (funcoes.tentaParaInteger(idUsr) > 0) {
						ActMudarSenha.this.finish();
					} else {
						messageBox.toast(ActMudarSenha.this, "Usuário ou Senha inválidos...");
					}
				}
				else
				{
					messageBox.toast(ActMudarSenha.this, "Usuário ou Senha inválidos!!!");
				}
			} else if (statusCode == 404) {
				messageBox.toast(ActMudarSenha.this, "Usuário ou Senha inválidos.");
			} else {
				messageBox.toast(ActMudarSenha.this, restClient.getErrorMessage() + " - " + restClient.getResponseValue("Message"));
			}

			progressDialog.dismiss(); 
				 
		}

	};
	
}
