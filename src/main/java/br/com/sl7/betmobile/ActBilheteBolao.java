/*
 * Shows the details of a pool-betting ticket and lets the operator reprint it, request its
 * cancellation, print a cancellation receipt or confirm a pre-ticket. Each action builds a
 * RestClient, stores it in the shared restClient field, and passes a Runnable callback that
 * RestClient.executar runs once the reply arrives. PesquisarBilhete fills the screen through
 * PegaBilheteResposta. The reprint path refetches the same detail endpoint with an extra header
 * and lays out printer markup in ImprimeBilheteResposta. Printing always goes through the global
 * variaveis.imp printer, with one reconnect-and-retry when the error message contains "BROKEN
 * PIPE".
 */
package br.com.sl7.betmobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.com.sl7.betmobile.adaptadores.BilhetesItensBolaoArrayAdapter;
import br.com.sl7.betmobile.entidades.BilheteItem;
import br.com.sl7.betmobile.entidades.Config;
import br.com.sl7.betmobile.util.BluetoothPrinter;
import br.com.sl7.betmobile.util.RestClient;
import br.com.sl7.betmobile.util.constantes;
import br.com.sl7.betmobile.util.funcoes;
import br.com.sl7.betmobile.util.messageBox;
import br.com.sl7.betmobile.util.variaveis;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActBilheteBolao extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Panel holding editPagar. It is hidden on every successful lookup and shown again only in the
	 * one status-and-server case checked in PegaBilheteResposta.
	 */
	LinearLayout    layPagar;
	TextView        txtCliente,txtData,txtNJogos,txtVlAposta,txtVlPremio,txtStatus,txtQtdAcertos,txtVlPago;
	EditText        editPagar,editCodigo;
	TextView        txtCodigo;
	Button          btPesq,btPagar,btReimp,btSolicCancel,btEfetivar;
	ListView        lstBilheteItens;
	// Progress Dialog
	ProgressDialog  progressDialog;
	/**
	 * Every callback reads this field rather than a captured client, so it must still hold the
	 * client that fired the callback. Starting a second request before the first callback runs
	 * would make that callback read the wrong response.
	 */
	RestClient 	    restClient;
    /**
     * Ticket code that every request sends in the COD header. It is empty when nothing has been
     * searched yet, and every action checks isEmpty before sending anything.
     */
    String          codBilhete = "";
    /**
     * Date text printed on the cancellation receipt. This class only reads it, passing it to
     * imprimirCancelamento.
     */
    String          dtCancel = "";
    /**
     * Rebuilt from scratch on each detail reply, so items from a previous ticket never carry over
     * to the next one.
     */
    BilhetesItensBolaoArrayAdapter adpBilheteItens;


	/**
	 * Intent extra key. When present, the activity opens straight onto that ticket in read-only
	 * mode with no search box.
	 */
	public final static String EXTRA_COD_BILHETE = "cod_bilh";


	/**
	 * Binds the views, picks between direct mode (code from the intent) and search mode (code
	 * typed in editCodigo), then runs PesquisarBilhete once. With no code, that first call only
	 * blanks the fields.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bilhete);
        layPagar = (LinearLayout)findViewById(R.id.layActBilhetePagar);

		editCodigo = (EditText)findViewById(R.id.editCodigo);
		editPagar = (EditText)findViewById(R.id.editPagar);

		txtCliente = (TextView)findViewById(R.id.txtActBilheteCliente);
		txtNJogos = (TextView)findViewById(R.id.txtActBilheteNJogos);
		txtVlAposta = (TextView)findViewById(R.id.txtActBilheteVlAposta);
		txtVlPremio = (TextView)findViewById(R.id.txtActBilheteVlPremio);
		txtData = (TextView)findViewById(R.id.txtActBilheteData);
		txtStatus = (TextView)findViewById(R.id.txtActBilheteStatus);
		txtQtdAcertos = (TextView)findViewById(R.id.txtActBilheteQtdAcertos);
		txtVlPago = (TextView)findViewById(R.id.txtActBilheteVlPago);
		txtCodigo = (TextView)findViewById(R.id.txtActBilheteCodigo);

        btSolicCancel = (Button)findViewById(R.id.btActBilheteSolicCancel);
        btSolicCancel.setOnClickListener(this);

        btPesq = (Button)findViewById(R.id.btActBilhetePesq);
        btPesq.setOnClickListener(this);

		btEfetivar = (Button)findViewById(R.id.btActBilheteEfetivar);
		btEfetivar.setOnClickListener(this);

		btPagar = (Button)findViewById(R.id.btActBilhetePagar);
		btPagar.setOnClickListener(this);

		btReimp = (Button)findViewById(R.id.btActBilheteReimp);
		btReimp.setOnClickListener(this);

        // Action buttons start hidden and are revealed only after a detail reply says the ticket
        // allows them; btPesq is re-shown below in search mode.
        btSolicCancel.setVisibility(View.INVISIBLE);
        btPesq.setVisibility(View.INVISIBLE);
		btEfetivar.setVisibility(View.INVISIBLE);
        btReimp.setVisibility(View.INVISIBLE);

		lstBilheteItens = (ListView)findViewById(R.id.lstBilheteItens);

		Intent intent = getIntent();
		// In direct mode the code comes fixed, so the editable field is replaced by the read-only
		// txtCodigo that PegaBilheteResposta fills.
		if(intent.hasExtra(EXTRA_COD_BILHETE)){
			codBilhete = intent.getStringExtra(EXTRA_COD_BILHETE);
			editCodigo.setVisibility(View.GONE);
			txtCodigo.setVisibility(View.VISIBLE);
		}else{
		    editCodigo.setVisibility(View.VISIBLE);
		    txtCodigo.setVisibility(View.GONE);
		    btPesq.setVisibility(View.VISIBLE);
        }

        // Hides the soft keyboard now and for the window's lifetime, so the details area is not
        // covered when the screen opens.
        InputMethodManager imm = (InputMethodManager)getSystemService(ActBilheteBolao.this.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(btPesq.getWindowToken(), 0);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        PesquisarBilhete();
    }

    /**
     * Clears every field, the list and both action buttons before any request, so a failed or
     * empty lookup leaves a blank screen rather than the previous ticket. Only a non-empty
     * codBilhete starts the GET; the reply is handled in PegaBilheteResposta.
     */
    private void PesquisarBilhete(){
        txtCliente.setText("");
        txtNJogos.setText("");
        txtVlAposta.setText("");
        txtVlPremio.setText("");
        txtData.setText("");
        txtStatus.setText("");
        txtQtdAcertos.setText("");
        txtVlPago.setText("");
        txtCodigo.setText("");
        // A null adapter empties the list at once. The callback later installs a fresh adapter
        // even when the reply fails.
        lstBilheteItens.setAdapter(null);
        btSolicCancel.setVisibility(View.INVISIBLE);
        btReimp.setVisibility(View.INVISIBLE);

        if(!codBilhete.isEmpty()) {
            // Indeterminate progress dialog kept in the shared field. The callback must dismiss it
            // on every path, including the early return for status -1.
            progressDialog = ProgressDialog.show(ActBilheteBolao.this, getResources().getString(R.string.msg_efetuando_conexao), "Recebendo dados...", true);
            String url = variaveis.URLProtocol + "://" + variaveis.URLServer + "/futebolapi/api/CaixaBolao/DetalheAposta/0";
            restClient = new RestClient(url);
            // The callback has to be registered before executar so the reply has somewhere to go.
            restClient.setMetodoCallBack(PegaBilheteResposta);
            restClient.AddHeader("AUTHTOKEN", variaveis.usrToken);
            restClient.AddHeader("ID", String.valueOf(variaveis.UsrId));
            restClient.AddHeader("COD", codBilhete);
            restClient.AddHeader("Accept", "application/json");
            restClient.AddHeader("Content-Type", "application/json");
            // Credentials travel as AUTHTOKEN and ID headers taken from the global session, and
            // the ticket code goes in COD. The request has no body.
            restClient.executar(RestClient.RequestMethod.GET);
        }
    }

	@Override
	public void onClick(View v) {
        if(v == btSolicCancel){
            if(!codBilhete.isEmpty()) {
                messageBox.showConfirm(ActBilheteBolao.this, "Solicitação de Cancelamento", "Tem certeza que deseja solicitar o cancelamento deste bilhete?", listenerSolicCancel);
            }
        }else if(v == btReimp){
            if(!codBilhete.isEmpty()) {
                // One reconnect attempt is made before giving up. The confirm dialog appears only
                // if the printer is active after that attempt.
                if (!variaveis.imp.ativa()) {
                    variaveis.imp.reconectar();
                }
                if (variaveis.imp.ativa()) {
                    messageBox.showConfirm(ActBilheteBolao.this, "Reimpressão", "Reimprimir agora?", listenerImprimir);
                } else {
                    messageBox.toast(ActBilheteBolao.this, "Impressora não conectada");
                }
            }
        }else if(v == btPesq){
            codBilhete = editCodigo.getText().toString().trim();
            PesquisarBilhete();
		}
	}
	
	/**
	 * Fills the screen from the detail reply, which holds an "aposta" object for the ticket header
	 * and an "itens" array for the matches. A non-200 reply or unparsable JSON just leaves an
	 * empty list, with no message shown.
	 */
	private Runnable PegaBilheteResposta = new Runnable(){
		@Override
		public void run() {
		    adpBilheteItens = new BilhetesItensBolaoArrayAdapter(ActBilheteBolao.this);
            if(restClient.getResponseCode() == 200){
				JSONObject json = null;
				try {
					json = new JSONObject(restClient.getResponse());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(json != null){
					try {
						JSONObject   joAposta   = json.getJSONObject("aposta");
						JSONArray    jaItens    = json.getJSONArray("itens");

						if(joAposta != null){
                            // dt_cad is read by fixed character positions: 0-3 year, 5-6 month,
                            // 8-9 day, 11-12 hour and 14-15 minute. Separators are skipped,
                            // seconds are forced to 0, and the month is passed one lower than the
                            // text value. A string shorter than 16 characters throws
                            // StringIndexOutOfBoundsException, which the JSONException handler
                            // does not catch.
                            String dt = joAposta.getString("dt_cad");
                            Date dtAposta = funcoes.getDate(
                                    funcoes.tentaParaInteger(dt.substring(0,4)),
                                    funcoes.tentaParaInteger(dt.substring(5,7))-1,
                                    funcoes.tentaParaInteger(dt.substring(8,10)),
                                    funcoes.tentaParaInteger(dt.substring(11,13)),
                                    funcoes.tentaParaInteger(dt.substring(14,16)),
                                    0
                            );
                            Format dtApostaFormat = new SimpleDateFormat("dd/MM/yy - HH:mm");
                            txtData.setText(dtApostaFormat.format(dtAposta));
                            txtCliente.setText(joAposta.getString("cliente"));
                            // d first holds the stake for display only.
                            double d = funcoes.tentaParaDouble(joAposta.getString("vl_aposta"));
                            txtVlAposta.setText(funcoes.formatoValor(d));
                            double premio = funcoes.tentaParaDouble(joAposta.getString("vl_premio"));
                            txtVlPremio.setText(funcoes.formatoValor(premio));
                            txtCodigo.setText(joAposta.getString("codigo"));

                            txtQtdAcertos.setText(joAposta.getString("qtd_acertos"));
                            // d is overwritten here with the amount already paid, and it is this
                            // paid value that the payment check below compares with the prize.
                            d = funcoes.tentaParaDouble(joAposta.getString("vl_pago"));
                            txtVlPago.setText(funcoes.formatoValor(d));
                            txtStatus.setText(joAposta.getString("status_desc"));

                            // Status -2 keeps reprint hidden. Status -1 clears the code and reruns
                            // PesquisarBilhete, which with an empty code only blanks the screen
                            // and sends no request. That is why the dialog is dismissed before the
                            // early return: the dismiss at the end of run is skipped.
                            int status = joAposta.getInt("status");
                            if(status == -2){
                                btReimp.setVisibility(View.INVISIBLE);
                            }else if(status == -1){
                                codBilhete = "";
                                btReimp.setVisibility(View.INVISIBLE);
                                progressDialog.dismiss();
                                PesquisarBilhete();
                                return;
                            }

                            // Both buttons are reset here so that the reprint rule below alone
                            // decides visibility.
                            btSolicCancel.setVisibility(View.INVISIBLE);
                            btReimp.setVisibility(View.INVISIBLE);
                            // Reprint is offered only for a non-negative status other than 2 and
                            // 6. User level 5 always gets it, level 1 needs Config.Permite_Reimp
                            // == 1, and any other level needs Config.Permite_Reimp_Camb == 1.
                            if (status != 2 && status != 6 && status >= 0) {
                                if (variaveis.UsrNivel == 5) {
                                    btReimp.setVisibility(View.VISIBLE);
                                } else if (variaveis.UsrNivel == 1) {
                                    if (Config.Permite_Reimp == 1) {
                                        btReimp.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    if (Config.Permite_Reimp_Camb == 1) {
                                        btReimp.setVisibility(View.VISIBLE);
                                    }
                                }
                            }

                            layPagar.setVisibility(View.GONE);

                            // Payment panel rule: status 4, paid amount below the prize, and a
                            // server name whose uppercase form contains one of the listed markers.
                            // For example, paid 10 and prize 50 pre-fill editPagar with the
                            // formatted 40.
                            if (status == 4 && d < premio &&
                                        (variaveis.Servidor.toUpperCase().indexOf("CLIENTE-C") >= 0
                                        || variaveis.Servidor.toUpperCase().indexOf("TESTE") >= 0
                                        || variaveis.Servidor.toUpperCase().indexOf("192.168.1.38") >= 0
                                        || variaveis.Servidor.toUpperCase().indexOf("LOCAL") >= 0
                                    )
                                ) {
                                layPagar.setVisibility(View.VISIBLE);
                                editPagar.setText(funcoes.formatoValor(premio - d));
                            }
                        }

						if(jaItens != null){
						    BilheteItem item;
							// Builds one BilheteItem per match, with the teams joined by " x " and
							// the kickoff formatted from dt_hr_ini using the same fixed positions
							// as dt_cad.
							for (int i = 0; i < jaItens.length(); i++) {
								JSONObject   joItem  = (JSONObject)jaItens.get(i);
								item = new BilheteItem();
								String casa,visitante;
								casa = joItem.getString("casa_time");
								visitante = joItem.getString("visit_time");
                                String dt = joItem.getString("dt_hr_ini");
                                Date dtAposta = funcoes.getDate(
                                        funcoes.tentaParaInteger(dt.substring(0,4)),
                                        funcoes.tentaParaInteger(dt.substring(5,7))-1,
                                        funcoes.tentaParaInteger(dt.substring(8,10)),
                                        funcoes.tentaParaInteger(dt.substring(11,13)),
                                        funcoes.tentaParaInteger(dt.substring(14,16)),
                                        0
                                );
                                Format dtJogoFormat = new SimpleDateFormat("dd/MM/yy - HH:mm");
                                item.Desc_Jogo = casa+" x "+visitante;
                                item.DtHr = dtJogoFormat.format(dtAposta);
                                item.SitCalc = joItem.getString("status_item_desc");
                                // Placar starts empty and stays empty if either score is missing
                                // or not an int, because getInt throws and the exception is
                                // ignored. That empty value is what selects the winner-pick text
                                // below.
                                item.Placar = "";
                                try{
                                    item.Placar = joItem.getInt("placar_c") + " x " + joItem.getInt("placar_f");
                                }catch (Exception ignored) { }
                                // Without an exact score the pick is read from "resultado": "1" is
                                // home, "X" is draw and "2" is away. Any other value, or a missing
                                // field, leaves Desc_Campo unset.
                                if(item.Placar.isEmpty()) {
                                    try {
                                        String resultado = joItem.getString("resultado");
                                        if (resultado.equals("1")) {
                                            item.Desc_Campo = "Vencedor do encontro: Casa";
                                        } else if (resultado.equals("X")) {
                                            item.Desc_Campo = "Vencedor do encontro: Empate";
                                        } else if (resultado.equals("2")) {
                                            item.Desc_Campo = "Vencedor do encontro: Fora";
                                        }
                                    } catch (Exception e) {
                                    }
                                }else{
                                    item.Desc_Campo = "Resultado exato: " + item.Placar;
                                }
                                // Items are added even if a later item fails to parse. A
                                // JSONException mid-loop keeps the items added so far, and they
                                // are still shown.
                                adpBilheteItens.addItem(item);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
            // Runs on every path except status -1, so the list always reflects the latest reply,
            // possibly empty.
            lstBilheteItens.setAdapter(adpBilheteItens);
            progressDialog.dismiss();
		}
	};

    /**
     * Sends the cancellation request for codBilhete to the non-bolao Caixa/SolicCancel endpoint as
     * a GET with the usual session headers. The reply goes to SolicCancelResposta.
     */
    private DialogInterface.OnClickListener listenerSolicCancel = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            progressDialog = ProgressDialog.show(ActBilheteBolao.this, getResources().getString(R.string.msg_efetuando_conexao), "Enviando dados...", true);
            String url = variaveis.URLProtocol + "://" + variaveis.URLServer + "/futebolapi/api/Caixa/SolicCancel/0";
            restClient = new RestClient(url);
            restClient.setMetodoCallBack(SolicCancelResposta);
            restClient.AddHeader("AUTHTOKEN",  variaveis.usrToken);
            restClient.AddHeader("ID",  String.valueOf(variaveis.UsrId));
            restClient.AddHeader("COD",  codBilhete);
            restClient.AddHeader("Content-Type",  "application/json");
            // Unlike the detail request, this one sends no Accept header and asks for a
            // gzip-encoded reply.
            restClient.AddHeader("Accept-Encoding",  "gzip");
            restClient.executar(RestClient.RequestMethod.GET);
        }
    };

    /**
     * On 200 it offers to print the receipt; any other code shows RestClient's error text plus the
     * "Message" value from the reply. The dialog is dismissed after both branches.
     */
    private Runnable SolicCancelResposta = new Runnable(){
        @Override
        public void run() {
            if(restClient.getResponseCode() == 200){
                messageBox.showConfirm(ActBilheteBolao.this, "Impressão de comprovante", "Deseja imprimir o comprovante de cancelamento?", listenerImpCancel);
            }else{
                messageBox.toast(ActBilheteBolao.this, "9: " + restClient.getErrorMessage() + " - " + restClient.getResponseValue("Message"));
            }
            progressDialog.dismiss();
        }
    };
    /**
     * Prints the receipt with the activity as context, the current dtCancel and codBilhete. It is
     * static so that it can run without this activity's fields.
     */
    private DialogInterface.OnClickListener listenerImpCancel = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            imprimirCancelamento(ActBilheteBolao.this, dtCancel, codBilhete);
        }
    };

    /**
     * Builds and prints the cancellation receipt: header, date line, title and ticket code.
     * txtMsgAposta stays empty here, so appending it adds nothing. ActBilhete prints it too.
     */
    static void imprimirCancelamento(Context ctx, String dtCancel, String codBilhete) {
            // The receipt is assembled as printer markup in braces, such as {reset}, {center},
            // {b}, {w}{h} and {br}, which variaveis.imp.imprimir is expected to interpret.
            StringBuffer txt = new StringBuffer();
            StringBuffer txtMsgAposta = new StringBuffer();
            String s = "";

            // Print modes 2 and 3 put the {s} tag after each {reset}; modes 0 and 1 do not.
            if (variaveis.Mod_Imp == 2 ||variaveis.Mod_Imp == 3) {
                s = "{s}";
            }


            // Modes 0 and 2 use the longer separator rule and modes 1 and 3 the shorter one. Any
            // other mode value appends no header, date or title, so only the buffers that were
            // built, which are empty in that case, reach the printer.
            if (variaveis.Mod_Imp == 0 || variaveis.Mod_Imp == 2) {
                txt.append("{reset}"+s+"================================================{br}");
                txt.append("{reset}"+s+"{center}{w}{h}"+Config.Emp_Nome+"{br}");
                // The phone line is printed only when Config.Emp_Fone is non-empty.
                if(!Config.Emp_Fone.isEmpty()){
                    txt.append("{reset}"+s+"{center}Fone: {b}"+Config.Emp_Fone+"{br}");
                }
                txt.append("{reset}"+s+"================================================{br}");
            } else if (variaveis.Mod_Imp == 1 || variaveis.Mod_Imp == 3) {
                txt.append("{reset}"+s+"================================{br}");
                txt.append("{reset}"+s+"{center}{w}{h}"+Config.Emp_Nome+"{br}");
                if(!Config.Emp_Fone.isEmpty()){
                    txt.append("{reset}"+s+"{center}Fone: {b}"+Config.Emp_Fone+"{br}");
                }
                txt.append("{reset}"+s+"================================{br}");
            }

            if (variaveis.Mod_Imp == 0 || variaveis.Mod_Imp == 2) {
                txt.append("{left}"+s+"DATA....: {b}"+dtCancel+"{br}");
                txt.append("{reset}"+s+"================================================{br}");
            } else if (variaveis.Mod_Imp == 1 || variaveis.Mod_Imp == 3) {
                txt.append("{reset}"+s+"{left}DATA....: {b}"+dtCancel+"{/b}{br}");
                txt.append("================================{br}");
            }

            if (variaveis.Mod_Imp == 0 || variaveis.Mod_Imp == 2) {
                txt.append("{reset}"+s+"================================================{br}");
                txt.append("{reset}"+s+"COMPROVANTE DE CANCELAMENTO{br}");
                txt.append("{reset}"+s+"================================================{br}");
                txt.append("{reset}"+s+"{center}CÓDIGO DO BILHETE{br}");
                txt.append("{reset}"+s+"{center}{w}{h}"+codBilhete+"{br}");
            } else if (variaveis.Mod_Imp == 1 || variaveis.Mod_Imp == 3) {
                txt.append("================================{br}");
                txt.append("{reset}"+s+"COMPROVANTE DE CANCELAMENTO{br}");
                txt.append("{reset}"+s+"================================{br}");
                txt.append("{reset}"+s+"{center}CÓDIGO DO BILHETE{br}");
                txt.append("{reset}"+s+"{center}{w}{h}"+codBilhete+"{br}");
            }
            // Same connect-then-check pattern as the reprint button: one reconnect attempt, then a
            // toast if the printer is still inactive.
            if(!variaveis.imp.ativa()){
                variaveis.imp.reconectar();
            }
            if(variaveis.imp.ativa()){
                try {
                    txt.append(txtMsgAposta.toString());
                    variaveis.imp.imprimir(txt.toString(), true);
                } catch (Exception e) {
                    // String.valueOf guards against a null exception message, which becomes "null"
                    // and so falls to the generic error toast. Only a broken-pipe message triggers
                    // a single reconnect and a resend of the whole buffer.
                    if(String.valueOf(e.getMessage()).toUpperCase().indexOf("BROKEN PIPE") >= 0) {
                        try{
                            messageBox.toast(ctx, "Tentando reconectar a impressora...");
                            variaveis.imp.reconectar();
                            txt.append(txtMsgAposta.toString());
                            variaveis.imp.imprimir(txt.toString(), true);
                        }catch (Exception ex){
                            messageBox.toast(ctx, "Erro na impressora: "+ex.getMessage());
                        }
                    }else{
                        messageBox.toast(ctx, "Erro na impressora: "+e.getMessage());
                    }
                }
            }else{
                messageBox.toast(ctx, "Impressora não conectada.");
            }
    }

    /**
     * Reprint starts by refetching the ticket from the same detail endpoint used by
     * PesquisarBilhete, so the printout uses fresh server data rather than the screen. The reply
     * goes to ImprimeBilheteResposta. It is also called directly with a null dialog from
     * ConfirmarImpressao, which works because the dialog parameter is never read.
     */
    private DialogInterface.OnClickListener listenerImprimir = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            progressDialog = ProgressDialog.show(ActBilheteBolao.this, getResources().getString(R.string.msg_efetuando_conexao), "Recebendo dados...", true);
            String url = variaveis.URLProtocol + "://" + variaveis.URLServer + "/futebolapi/api/CaixaBolao/DetalheAposta/0";
            restClient = new RestClient(url);
            restClient.setMetodoCallBack(ImprimeBilheteResposta);
            restClient.AddHeader("AUTHTOKEN",  variaveis.usrToken);
            restClient.AddHeader("ID",  String.valueOf(variaveis.UsrId));
            restClient.AddHeader("COD",  codBilhete);
            // The extra INT header is the only difference from the display request.
            restClient.AddHeader("INT",  "1");
            restClient.AddHeader("Accept", "application/json");
            restClient.AddHeader("Content-Type", "application/json");
            restClient.executar(RestClient.RequestMethod.GET);
        }
    };
	
	/**
	 * Turns the detail reply into printer markup and prints it in sections: header, date, client
	 * and operator, one block per match, totals, ticket code, then closing messages. Everything is
	 * wrapped in an outer catch, so any runtime failure shows a toast and still dismisses the
	 * progress dialog.
	 */
	private Runnable ImprimeBilheteResposta = new Runnable(){
		@Override
		public void run() {
		    try{
			if(restClient.getResponseCode() == 200){
				JSONObject json = null;
				try {
					json = new JSONObject(restClient.getResponse());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(json != null){
					try {
						JSONObject   joAposta   = json.getJSONObject("aposta");
						JSONArray    jaItens    = json.getJSONArray("itens");
						// data_reimp is read with getString, so a reply without it throws
						// JSONException and nothing is printed.
						String       DataReimp  = json.getString("data_reimp");

						if(joAposta != null && jaItens != null){
				            // txt carries everything up to the ticket code; txtMsgAposta holds the
				            // closing lines. They are kept apart so a barcode can be printed
				            // between them.
				            StringBuffer txt = new StringBuffer();
				            StringBuffer txtMsgAposta = new StringBuffer();
                            String s = "";

                            if (variaveis.Mod_Imp == 2 ||variaveis.Mod_Imp == 3) {
                                s = "{s}";
                            }


                            if (variaveis.Mod_Imp == 0 || variaveis.Mod_Imp == 2) {
                                txt.append("{reset}"+s+"================================================{br}");
                                txt.append("{reset}"+s+"{center}{w}{h}"+Config.Emp_Nome+"{br}");
                                if(!Config.Emp_Fone.isEmpty()){
                                    txt.append("{reset}"+s+"{center}Fone: {b}"+Config.Emp_Fone+"{br}");
                                }
                                txt.append("{reset}"+s+"================================================{br}");
                            } else if (variaveis.Mod_Imp == 1 || variaveis.Mod_Imp == 3) {
                                txt.append("{reset}"+s+"================================{br}");
                                txt.append("{reset}"+s+"{center}{w}{h}"+Config.Emp_Nome+"{br}");
                                if(!Config.Emp_Fone.isEmpty()){
                                    txt.append("{reset}"+s+"{center}Fone: {b}"+Config.Emp_Fone+"{br}");
                                }
                                txt.append("{reset}"+s+"================================{br}");
                            }

                            // Same fixed-position parse as in PegaBilheteResposta: positions 0-3,
                            // 5-6, 8-9, 11-12 and 14-15, with seconds set to 0.
                            String dt = joAposta.getString("dt_cad");
                            Date dtAposta = funcoes.getDate(
                                    funcoes.tentaParaInteger(dt.substring(0,4)),
                                    funcoes.tentaParaInteger(dt.substring(5,7))-1,
                                    funcoes.tentaParaInteger(dt.substring(8,10)),
                                    funcoes.tentaParaInteger(dt.substring(11,13)),
                                    funcoes.tentaParaInteger(dt.substring(14,16)),
                                    0
                            );
                            Format dtApostaFormat = new SimpleDateFormat("dd/MM/yy - HH:mm");
                            String dtApostaImp = dtApostaFormat.format(dtAposta);
                            String nome = joAposta.getString("cliente");
                            String usr = joAposta.getString("login");
                            String vlAposta = joAposta.getString("vl_aposta");
                            String maxPremio = joAposta.getString("vl_premio");
                            String estPremio = joAposta.getString("vl_premio_estimado");
                            String codigo = joAposta.getString("codigo");
                            // impresso is normalised through tentaParaInteger and back to a
                            // string, so the Integer.parseInt calls below always get digits,
                            // possibly with a minus sign.
                            String impresso = String.valueOf(funcoes.tentaParaInteger(joAposta.getString("impresso")));

                            // Keeps the raw code for the barcode, which is uppercased and stripped
                            // of spaces only when printed.
                            String strCodBarras = codigo;
				            if (variaveis.Mod_Imp == 0 || variaveis.Mod_Imp == 2) {
                                txt.append("{left}"+s+"DATA....: {b}"+dtApostaImp+"{br}");
                                txt.append("{reset}"+s+"CLIENTE.: {b}"+nome+"{br}");
                                txt.append("{reset}"+s+"OPERADOR: {b}"+usr+"{br}");
                                txt.append("{reset}"+s+"================================================{br}");
                                txt.append("{reset}"+s+"{center}SUAS SELEÇÕES{br}");
                            } else if (variaveis.Mod_Imp == 1 || variaveis.Mod_Imp == 3) {
                                txt.append("{reset}"+s+"{left}DATA....: {b}"+dtApostaImp+"{/b}{br}");
                                txt.append("CLIENTE.: {b}"+nome+"{/b}{br}");
                                txt.append("OPERADOR: {b}"+usr+"{/b}{br}");
                                txt.append("================================{br}");
                                txt.append("{reset}"+s+"{center}SUAS SELEÇÕES{br}");
                            }

                            for (int i = 0; i < jaItens.length(); i++) {
                                JSONObject   joItem  = (JSONObject)jaItens.get(i);
                                String casa = joItem.getString("casa_time");
                                String visitante = joItem.getString("visit_time");
                                // A score of -1 marks a missing or non-int value, and only
                                // non-negative scores on both sides count as an exact-score pick.
                                int placarCasa = -1;
                                try{
                                    placarCasa = joItem.getInt("placar_c");
                                }catch (Exception ignored) { }
                                int placarFora = -1;
                                try{
                                    placarFora = joItem.getInt("placar_f");
                                }catch (Exception ignored) { }
                                String resultado = "";
                                try{
                                    resultado = joItem.getString("resultado");
                                }catch (Exception ignored) { }
                                String times = casa+" x "+visitante;
                                String palpite;
                                // Exact score wins over resultado. For example, placar_c 2 and
                                // placar_f 1 print "Resultado exato: {b}2 x 1". Without scores,
                                // "1", "X" and "2" map to home, draw and away, and any other value
                                // leaves an empty line.
                                if (placarCasa >= 0 && placarFora >= 0) {
                                    palpite = "Resultado exato: {b}"+String.valueOf(placarCasa)+" x "+String.valueOf(placarFora);
                                } else if (!resultado.isEmpty()) {
                                    palpite = resultado.equals("1") ? "Vencedor do encontro: {b}Casa" : "";
                                    if (resultado.equals("X")) {
                                        palpite = "Vencedor do encontro: {b}Empate";
                                    }
                                    if (resultado.equals("2")) {
                                        palpite = "Vencedor do encontro: {b}Fora";
                                    }
                                } else {
                                    palpite = "";
                                }
                                String dtItem = joItem.getString("dt_hr_ini");
                                // Reuses the bet's date format for each match's kickoff, with the
                                // same substring positions applied to dt_hr_ini.
                                String dtJogo = dtApostaFormat.format(funcoes.getDate(
                                        funcoes.tentaParaInteger(dtItem.substring(0,4)),
                                        funcoes.tentaParaInteger(dtItem.substring(5,7))-1,
                                        funcoes.tentaParaInteger(dtItem.substring(8,10)),
                                        funcoes.tentaParaInteger(dtItem.substring(11,13)),
                                        funcoes.tentaParaInteger(dtItem.substring(14,16)),
                                        0
                                ));
                                // lança JSONException se o item vier sem o campeonato
                                joItem.getString("camp_nome");
                                // In modes 0 and 2 every line of the match block restarts with
                                // {reset}. In modes 1 and 3 only the separator line does, so
                                // teams, date and pick inherit its formatting.
                                if (variaveis.Mod_Imp == 0 || variaveis.Mod_Imp == 2) {
                                    txt.append("{reset}{left}"+s+"------------------------------------------------{br}");
                                    txt.append("{reset}"+s+times+"{br}");
                                    txt.append("{reset}"+s+dtJogo+"{br}");
                                    txt.append("{reset}"+s+palpite+"{br}");
                                } else if (variaveis.Mod_Imp == 1 || variaveis.Mod_Imp == 3) {
                                    txt.append("{reset}"+s+"{left}--------------------------------{br}");
                                    txt.append(times+"{br}");
                                    txt.append(dtJogo+"{br}");
                                    txt.append(palpite+"{br}");
                                }
                            }

                            double apostado, premioEst;
                            apostado = funcoes.tentaParaDouble(vlAposta);
                            premioEst = funcoes.tentaParaDouble(estPremio);
                            // The estimated prize is used when positive, otherwise the maximum
                            // prize. For example, vl_premio_estimado 0 and vl_premio 120 print
                            // 120.
                            premioEst = premioEst > 0 ? premioEst : funcoes.tentaParaDouble(maxPremio);
                            if (variaveis.Mod_Imp == 0 || variaveis.Mod_Imp == 2) {
                                txt.append("{reset}"+s+"================================================{br}");
                                txt.append("{reset}"+s+"TOTAL APOSTADO: {b}"+funcoes.formatoMoeda(apostado)+"{br}");
                                txt.append("{reset}"+s+"PRÊMIO LÍQUIDO: {b}"+funcoes.formatoMoeda(premioEst)+"{br}");
                                txt.append("{reset}"+s+"================================================{br}");
                                txt.append("{reset}"+s+"{center}CÓDIGO DO BILHETE{br}");
                                // When impresso is greater than 0 the code is printed at normal
                                // size with a second-copy line carrying data_reimp. Otherwise it
                                // is printed enlarged with {w}{h} and no copy marker.
                                if (Integer.parseInt(impresso) > 0) {
                                    txt.append("{reset}"+s+"{center}"+codigo+"{br}");
                                    txt.append("{reset}"+s+"{center}2a V I A - "+DataReimp+"{br}");
                                } else {
                                    txt.append("{reset}"+s+"{center}{w}{h}"+codigo+"{br}");
                                }
                                txtMsgAposta.append("{reset}"+s+"{center}CASO MAIS DE UM BILHETE{br}");
                                txtMsgAposta.append("{reset}"+s+"{center}SEJA PREMIADO, O PRÊMIO TOTAL{br}");
                                txtMsgAposta.append("{reset}"+s+"{center}SERÁ DIVIDIDO ENTRE{br}");
                                txtMsgAposta.append("{reset}"+s+"{center}TODOS OS VENCEDORES{br}{br}");
                                txtMsgAposta.append("{reset}"+s+"{center}CONFIRA SEU BILHETE{br}");
                                txtMsgAposta.append("{reset}"+s+"{center}PRÊMIO VÁLIDO SOMENTE COM{br}");
                                txtMsgAposta.append("{reset}"+s+"{center}APRESENTAÇÃO DO COMPROVANTE{br}");
                                txtMsgAposta.append("{reset}"+s+"{center}VOLTE SEMPRE{br}");
                                if(!Config.Msg1.isEmpty())
                                    txtMsgAposta.append("{reset}"+s+"{center}"+Config.Msg1+"{br}");
                                if(!Config.Msg2.isEmpty())
                                    txtMsgAposta.append("{reset}"+s+"{center}"+Config.Msg2+"{br}");
                                if(!Config.Msg3.isEmpty())
                                    txtMsgAposta.append("{reset}"+s+"{center}"+Config.Msg3+"{br}");
                            } else if (variaveis.Mod_Imp == 1 || variaveis.Mod_Imp == 3) {
                                // The shorter-width layout; from "PRÊMIO VÁLIDO" on, the closing
                                // lines omit the {reset}{center} prefix that the mode 0 and 2
                                // layout uses.
                                txt.append("================================{br}");
                                txt.append("{reset}"+s+"TOTAL APOSTADO: {b}"+funcoes.formatoMoeda(apostado)+"{br}");
                                txt.append("{reset}"+s+"PRÊMIO LÍQUIDO: {b}"+funcoes.formatoMoeda(premioEst)+"{br}");
                                txt.append("{reset}"+s+"================================{br}");
                                txt.append("{reset}"+s+"{center}CÓDIGO DO BILHETE{br}");
                                if (Integer.parseInt(impresso) > 0) {
                                    txt.append("{reset}"+s+"{center}"+codigo+"{br}");
                                    txt.append("{reset}"+s+"{center}2a V I A - "+DataReimp+"{br}");
                                } else {
                                    txt.append("{reset}"+s+"{center}{w}{h}"+codigo+"{br}");
                                }
                                txtMsgAposta.append("{reset}"+s+"{center}CASO MAIS DE UM BILHETE{br}");
                                txtMsgAposta.append("{reset}"+s+"{center}SEJA PREMIADO, O PRÊMIO TOTAL{br}");
                                txtMsgAposta.append("{reset}"+s+"{center}SERÁ DIVIDIDO ENTRE{br}");
                                txtMsgAposta.append("{reset}"+s+"{center}TODOS OS VENCEDORES{br}{br}");
                                txtMsgAposta.append("{reset}"+s+"{center}CONFIRA SEU BILHETE{br}");
                                txtMsgAposta.append("PRÊMIO VÁLIDO SOMENTE COM{br}");
                                txtMsgAposta.append("APRESENTAÇÃO DO COMPROVANTE{br}");
                                txtMsgAposta.append("VOLTE SEMPRE{br}");
                                if(!Config.Msg1.isEmpty())
                                    txtMsgAposta.append("{reset}"+s+"{center}"+Config.Msg1+"{br}");
                                if(!Config.Msg2.isEmpty())
                                    txtMsgAposta.append("{reset}"+s+"{center}"+Config.Msg2+"{br}");
                                if(!Config.Msg3.isEmpty())
                                    txtMsgAposta.append("{reset}"+s+"{center}"+Config.Msg3+"{br}");
                            }
                            // One reconnect attempt, then the printer state decides between
                            // printing and a "not connected" toast.
                            if(!variaveis.imp.ativa()){
                                variaveis.imp.reconectar();
                            }
                            if(variaveis.imp.ativa()){
                                try {
                                    // With Config.Imp_Cod_Barra == 1 the job is split into three
                                    // calls: text with false, a CODE39 barcode, then the closing
                                    // messages with true. Otherwise the messages are appended to
                                    // txt and sent as one job.
                                    if(Config.Imp_Cod_Barra == 1) {
                                        variaveis.imp.imprimir(txt.toString(), false);
                                        // The barcode data is the code without spaces and
                                        // uppercased, so "ab 12" is encoded as "AB12".
                                        variaveis.imp.printBarcode(BluetoothPrinter.BARCODE_CODE39, (strCodBarras.replace(" ", "").toUpperCase()).getBytes());
                                        variaveis.imp.imprimir(txtMsgAposta.toString(), true);
                                    }else{
                                        txt.append(txtMsgAposta.toString());
                                        variaveis.imp.imprimir(txt.toString(), true);
                                    }
                                } catch (Exception e) {
                                    // Broken pipe triggers exactly one reconnect and a full resend
                                    // of the same sections; any failure in the retry is only
                                    // reported by a toast.
                                    if(String.valueOf(e.getMessage()).toUpperCase().indexOf("BROKEN PIPE") >= 0) {
                                        try{
                                            messageBox.toast(ActBilheteBolao.this, "Tentando reconectar a impressora...");
                                            variaveis.imp.reconectar();
                                            if(Config.Imp_Cod_Barra == 1) {
                                                variaveis.imp.imprimir(txt.toString(), false);
                                                variaveis.imp.printBarcode(BluetoothPrinter.BARCODE_CODE39, (strCodBarras.replace(" ", "").toUpperCase()).getBytes());
                                                variaveis.imp.imprimir(txtMsgAposta.toString(), true);
                                            }else{
                                                // txt already holds the closing messages.
                                                variaveis.imp.imprimir(txt.toString(), true);
                                            }
                                        }catch (Exception ex){
                                            messageBox.toast(ActBilheteBolao.this, "Erro na impressora: "+ex.getMessage());
                                        }
                                    }else{
                                        messageBox.toast(ActBilheteBolao.this, "Erro na impressora: "+e.getMessage());
                                    }
                                }
                            }else{
                                messageBox.toast(ActBilheteBolao.this, "Impressora não conectada.");
                            }
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}else{
				// Non-200 reply: the toast shows the HTTP code, RestClient's error text and the
				// server's "Message" field.
				messageBox.toast(ActBilheteBolao.this, "14: resultCode("+restClient.getResponseCode()+") " + restClient.getErrorMessage()+" - "+restClient.getResponseValue("Message"));
			}
            // The dismiss sits after all branches inside the try, and the catch repeats it, so the
            // dialog closes whether printing succeeds, fails or throws.
            progressDialog.dismiss();
		    }catch (Exception ex){
		        messageBox.toast(ActBilheteBolao.this, "15: " + ex.getMessage());
                progressDialog.dismiss();
            }
		}
	};


    /**
     * Confirms a pre-ticket by code through a POST. Origem and Versao go as parameters alongside
     * the code, and the reply is handled in EfetivarApostaResposta.
     */
    private DialogInterface.OnClickListener listenerEfetivar = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            progressDialog = ProgressDialog.show(ActBilheteBolao.this, getResources().getString(R.string.msg_efetuando_conexao), "Enviando dados...", true);
            String url = variaveis.URLProtocol + "://" + variaveis.URLServer + "/futebolapi/api/Aposta/ConfirmaPreBilhete/";
            restClient = new RestClient(url);
            restClient.setMetodoCallBack(EfetivarApostaResposta);
            restClient.AddHeader("AUTHTOKEN", variaveis.usrToken);
            restClient.AddHeader("ID", String.valueOf(variaveis.UsrId));
            restClient.AddHeader("IP", "::2");
            restClient.AddHeader("Content-Type", "application/json");

            // ID is sent as "0" with the ticket code. Origem and Versao go alongside it as request
            // parameters rather than headers.
            restClient.AddParam("ID", "0");
            restClient.AddParam("Codigo", codBilhete);
            restClient.AddParam("Origem", "2");
            restClient.AddParam("Versao", constantes.Versao());

            restClient.executar(RestClient.RequestMethod.POST);
        }
    };

    /**
     * Success needs a 200 status, a non-empty body and a positive "ID" value from the reply. A 200
     * reply that fails these checks does nothing but close the progress dialog.
     */
    private Runnable EfetivarApostaResposta = new Runnable() {
        @Override
        public void run() {
            if (restClient.getResponseCode() == 200) {
                if(!restClient.getResponse().isEmpty()) {
                    int id = funcoes.tentaParaInteger(restClient.getResponseValue("ID"));
                    if (id > 0) {
                        // The confirmed code is kept globally in variaveis.ultCodAposta for the
                        // dialog and the share link, while codBilhete stays as it was and is still
                        // what printing uses.
                        variaveis.ultCodAposta = restClient.getResponseValue("Codigo");
                        ConfirmarImpressao();
                        // Hidden only after a confirmed success, so the same pre-ticket cannot be
                        // confirmed twice from this screen.
                        btEfetivar.setVisibility(View.INVISIBLE);
                    }
                }
            }else{
                messageBox.toast(ActBilheteBolao.this, restClient.getErrorMessage()+" - "+restClient.getResponseValue("Message"));
            }
            progressDialog.dismiss();
        }
    };

    /**
     * Shows a non-cancelable summary dialog after confirmation. It reuses the act_aposta layout,
     * relabelling its game-count field as "Código" and hiding its list. The amounts come from the
     * global variaveis.bilhete, not from the server reply.
     */
    protected void ConfirmarImpressao(){
        // Obtém o LayoutInflater da activity
        LayoutInflater adbInflater = getLayoutInflater();
        // recebe o layout usado no alert dialog
        View viewLayout = adbInflater.inflate(R.layout.act_aposta, null);

        // Holo Light theme wrapper so the inflated layout and buttons are styled consistently
        // whatever the activity theme is.
        AlertDialog.Builder adb = new AlertDialog.Builder(new ContextThemeWrapper (this, android.R.style.Theme_Holo_Light));
        // Cria o titulo
        adb.setTitle("Bilhete salvo com sucesso");
        // seta a view
        adb.setView(viewLayout);
        ((TextView)viewLayout.findViewById(R.id.lbNJogos)).setText("Código");
        final TextView txtNJogos = ((TextView)viewLayout.findViewById(R.id.txtActApostaNJogos));
        final TextView txtVlPremio = ((TextView)viewLayout.findViewById(R.id.txtActApostaVLPremio));
        final TextView txtVlAposta = ((TextView)viewLayout.findViewById(R.id.txtActApostaVlAposta));
        final ListView lstApostaItens = (ListView) viewLayout.findViewById(R.id.lstActAposta);

        // The game-count TextView shows the new code, matching the label changed to "Código" just
        // above.
        txtNJogos.setText(String.valueOf(variaveis.ultCodAposta));
        txtVlAposta.setText(funcoes.formatoValor(variaveis.bilhete.vlAposta));
        txtVlPremio.setText(funcoes.formatoValor(variaveis.bilhete.premioTotal()));

        // Define um botão como negativo
        adb.setNegativeButton("Enviar por WhatsApp", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String url, ext;

                // Builds the share link: the page extension is "aspx" unless the server equals one
                // of the listed host names, which use "html". The code has its spaces removed, for
                // example "AB 12" becomes cod=AB12.
                ext = "aspx";
                if(variaveis.Servidor.equals("cliente-a.example") || variaveis.Servidor.equals("www.cliente-a.example") || variaveis.Servidor.equals("cliente-b.example") || variaveis.Servidor.equals("www.cliente-b.example")){
                    ext = "html";
                }
                url = variaveis.Protocolo+"://"+variaveis.Servidor+"/bilhete."+ext+"?cod="+variaveis.ultCodAposta.replace(" ", "");

                funcoes.enviarWhatsApp(ActBilheteBolao.this, url);
            }
        });
        // Define um botão como neutro
        adb.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            // Empty handler; the dialog closes by itself when a button is pressed, so "Ok" just
            // dismisses it.
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // Define um botão como positivo
        adb.setPositiveButton("Imprimir", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Unlike the reprint button, this checks the printer without trying to reconnect
                // first. It also needs a non-empty codBilhete before refetching and printing
                // through listenerImprimir.
                if(variaveis.imp.ativa() && !codBilhete.isEmpty()){
                    listenerImprimir.onClick(null, 0);
                } else {
                    messageBox.toast(ActBilheteBolao.this, "Impressora não conectada.");
                }
            }
        });
        lstApostaItens.setVisibility(View.GONE);
        // Mostra o dialog
        adb.setCancelable(false);
        // setCancelable(false) above means back and outside taps do nothing; the dialog closes
        // only through one of its three buttons.
        adb.show();
    }
}
