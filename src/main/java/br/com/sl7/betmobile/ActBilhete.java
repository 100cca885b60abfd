/*
 * Looks up one ticket by code, shows its header fields and item list, and offers actions that
 * depend on the ticket's status: confirming a pre-ticket, requesting cancellation, reprinting on a
 * connected printer and paying the rest of a prize. Each action opens a confirmation dialog whose
 * listener shows a progress dialog, builds a WebService or RestClient request and registers a
 * Runnable callback. That callback reads the reply from the same shared client field, updates
 * views, and dismisses the progress dialog. The shared state is codBilhete: it comes from the
 * intent extra or the search field, is checked before every action, and is cleared when a lookup
 * returns status -1. The request fields and progressDialog are overwritten by each new request, so
 * a callback always reads the client created most recently.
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

import br.com.sl7.betmobile.adaptadores.BilheteItensArrayAdapter;
import br.com.sl7.betmobile.entidades.BilheteItem;
import br.com.sl7.betmobile.entidades.Config;
import br.com.sl7.betmobile.util.RestClient;
import br.com.sl7.betmobile.util.WebService;
import br.com.sl7.betmobile.util.constantes;
import br.com.sl7.betmobile.util.funcoes;
import br.com.sl7.betmobile.util.messageBox;
import br.com.sl7.betmobile.util.variaveis;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every button routes to the single onClick below, which tells them apart by comparing view
 * references.
 */
public class ActBilhete extends AppCompatActivity implements View.OnClickListener {

    /**
     * When the caller passes this extra, the code is fixed and shown read-only. Without it, the
     * user types a code and presses the search button.
     */
    public static final String EXTRA_COD_BILHETE = "cod_bilh";
    /**
     * An empty value means no ticket is selected. The lookup then sends no request, and the action
     * buttons ignore clicks.
     */
    String codBilhete = "";
    ListView lstBilheteItens;
    /**
     * Replaced by a fresh adapter on every lookup reply, so items from an earlier ticket never mix
     * into the list.
     */
    BilheteItensArrayAdapter adpBilheteItens;
    /**
     * Assigned by every request path and dismissed by the matching callback. Each callback must
     * dismiss it on all branches or the screen stays blocked.
     */
    ProgressDialog progressDialog;
    /**
     * Shared by the pay, cancel-request and reprint flows. Their callbacks call getResultado on
     * this field, not on a captured local.
     */
    WebService wsPegaBilhete;
    /**
     * Shared by the lookup and pre-ticket confirmation flows. Their callbacks read status, body
     * and values from whatever client this field holds.
     */
    RestClient restClient;
    Button btSolicCancel;
    Button btReimp;
    Button btPesq;
    EditText editCodigo;
    TextView txtCliente;
    TextView txtNJogos;
    TextView txtVlAposta;
    TextView txtVlPremio;
    TextView txtData;
    TextView txtStatus;
    TextView txtQtdAcertos;
    TextView txtVlPago;
    TextView txtCodigo;
    Button btEfetivar;
    /**
     * Panel for paying the remaining prize. It is hidden by default and made visible only by the
     * lookup callback.
     */
    LinearLayout layPagar;
    EditText editPagar;
    Button btPagar;

    /**
     * Binds views and wires every button to this activity as click listener. It then picks
     * fixed-code or search mode from the intent and runs a first lookup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bilhete);

        layPagar = (LinearLayout) findViewById(R.id.layActBilhetePagar);
        editCodigo = (EditText) findViewById(R.id.editCodigo);
        editPagar = (EditText) findViewById(R.id.editPagar);

        txtCliente = (TextView) findViewById(R.id.txtActBilheteCliente);
        txtNJogos = (TextView) findViewById(R.id.txtActBilheteNJogos);
        txtVlAposta = (TextView) findViewById(R.id.txtActBilheteVlAposta);
        txtVlPremio = (TextView) findViewById(R.id.txtActBilheteVlPremio);
        txtData = (TextView) findViewById(R.id.txtActBilheteData);
        txtStatus = (TextView) findViewById(R.id.txtActBilheteStatus);
        txtQtdAcertos = (TextView) findViewById(R.id.txtActBilheteQtdAcertos);
        txtVlPago = (TextView) findViewById(R.id.txtActBilheteVlPago);
        txtCodigo = (TextView) findViewById(R.id.txtActBilheteCodigo);

        btSolicCancel = (Button) findViewById(R.id.btActBilheteSolicCancel);
        btSolicCancel.setOnClickListener(this);

        btPesq = (Button) findViewById(R.id.btActBilhetePesq);
        btPesq.setOnClickListener(this);

        btEfetivar = (Button) findViewById(R.id.btActBilheteEfetivar);
        btEfetivar.setOnClickListener(this);

        btPagar = (Button) findViewById(R.id.btActBilhetePagar);
        btPagar.setOnClickListener(this);

        btReimp = (Button) findViewById(R.id.btActBilheteReimp);
        btReimp.setOnClickListener(this);

        // Action buttons start hidden. The lookup reply decides which ones appear, based on status
        // and configuration.
        btSolicCancel.setVisibility(View.INVISIBLE);
        btPesq.setVisibility(View.INVISIBLE);

        btEfetivar.setVisibility(View.INVISIBLE);
        btReimp.setVisibility(View.INVISIBLE);

        lstBilheteItens = (ListView) findViewById(R.id.lstBilheteItens);

        Intent intent = getIntent();
        // In fixed-code mode the search button stays invisible, since the code cannot change. In
        // search mode only the editable field and the search button are shown.
        if (intent.hasExtra(EXTRA_COD_BILHETE)) {
            codBilhete = intent.getStringExtra(EXTRA_COD_BILHETE);
            editCodigo.setVisibility(View.GONE);
            txtCodigo.setVisibility(View.VISIBLE);
        }
        else
        {
            editCodigo.setVisibility(View.VISIBLE);
            txtCodigo.setVisibility(View.GONE);
            btPesq.setVisibility(View.VISIBLE);
        }

        // Hides the keyboard on entry and keeps it hidden by window mode, so the code field does
        // not pop it up as soon as the screen opens.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(btPesq.getWindowToken(), 0);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // In search mode codBilhete is still empty here, so this call only clears the views and
        // sends nothing.
        PesquisarBilhete();
    }

    /**
     * Sends the user id, the ticket code and the amount as typed (trimmed, not parsed) to the
     * PagarBilhete operation. PagarBilheteResposta handles the reply.
     */
    private DialogInterface.OnClickListener listenerPagarBilhete = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int which) {

            progressDialog = ProgressDialog
                    .show(ActBilhete.this,
                            getResources().getString(R.string.msg_efetuando_conexao),
                            "Enviando dados...", true);

            // The operation name picks the server action. The three flows that use this client
            // differ in it and in the properties added.
            wsPegaBilhete = new WebService("http://service.example/",
                    "PagarBilhete");
                    wsPegaBilhete.addProperty("UsId", String.valueOf(variaveis.UsrId));
                    wsPegaBilhete.addProperty("codBilhete", codBilhete);
                    wsPegaBilhete.addProperty("txtPagar", editPagar.getText().toString().trim());
                    wsPegaBilhete
                            .setMetodoCallBack(PagarBilheteResposta);
                    wsPegaBilhete.executar();
                }
    };

    /**
     * Sends the user id and ticket code to the SolicCancel operation. SolicCancelResposta decides
     * from the reply whether the ticket was cancelled at once or is waiting for approval.
     */
    private DialogInterface.OnClickListener listenerSolicCancel = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int which) {

            progressDialog = ProgressDialog
                    .show(ActBilhete.this,
                            getResources().getString(R.string.msg_efetuando_conexao),
                            "Enviando dados...", true);

            wsPegaBilhete = new WebService("http://service.example/",
                    "SolicCancel");
            wsPegaBilhete.addProperty("UsId", String.valueOf(variaveis.UsrId));
            wsPegaBilhete.addProperty("codBilhete", codBilhete);
            wsPegaBilhete
                    .setMetodoCallBack(SolicCancelResposta);
            wsPegaBilhete.executar();
        }
    };

    /**
     * Prints a cancellation proof using dtCancel. SolicCancelResposta fills dtCancel before it
     * shows the dialog that leads here.
     */
    private DialogInterface.OnClickListener listenerImpCancel = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int which) {
            ActBilheteBolao.imprimirCancelamento(ActBilhete.this, dtCancel, codBilhete);
        }
    };

    /**
     * Fetches the ticket again, this time with intencao "1", and hands the reply to
     * ImprimeBilheteResposta, which prints it. The dialog and button arguments are never read, so
     * ConfirmarImpressao can call this with null and 0.
     */
    private DialogInterface.OnClickListener listenerImprimir = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int which) {

            progressDialog = ProgressDialog
                    .show(ActBilhete.this,
                            getResources().getString(R.string.msg_efetuando_conexao),
                            "Recebendo dados...", true);

            wsPegaBilhete = new WebService("http://service.example/",
                    "PegaBilhete");
            wsPegaBilhete.addProperty("UsId", String.valueOf(variaveis.UsrId));
            wsPegaBilhete.addProperty("codBilhete", codBilhete);
            wsPegaBilhete.addProperty("intencao", "1");
            wsPegaBilhete
                    .setMetodoCallBack(ImprimeBilheteResposta);
            wsPegaBilhete.executar();
        }
    };

    /**
     * Posts the pre-ticket code to the ConfirmaPreBilhete endpoint, with the session token and
     * user id as headers. EfetivarApostaResposta handles the reply.
     */
    private DialogInterface.OnClickListener listenerEfetivar = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int which) {

            progressDialog = ProgressDialog
                    .show(ActBilhete.this,
                            getResources().getString(R.string.msg_efetuando_conexao),
                            "Enviando dados...", true);

            // The base address comes from the session values in variaveis, so every REST call here
            // follows whatever server the session points at.
            String url = variaveis.URLProtocol + "://" + variaveis.URLServer + "/futebolapi/api/Aposta/ConfirmaPreBilhete/";

            restClient = new RestClient(url);
            restClient.setMetodoCallBack(EfetivarApostaResposta);
            restClient.AddHeader("AUTHTOKEN", variaveis.usrToken);
            restClient.AddHeader("ID", String.valueOf(variaveis.UsrId));
            restClient.AddHeader("IP", "::2");
            restClient.AddHeader("Content-Type", "application/json");
            // ID is sent as 0 and Origem as 2 on every confirmation. Only Codigo changes between
            // calls.
            restClient.AddParam("ID", "0");
            restClient.AddParam("Codigo", codBilhete);
            restClient.AddParam("Origem", "2");
            restClient.AddParam("Versao", constantes.Versao());
            restClient.executar(RestClient.RequestMethod.POST);
        }
    };

    /**
     * Each branch only opens a confirmation dialog or starts the lookup. The actual requests run
     * from the dialog listeners above.
     */
    @Override
    public void onClick(View view) {
        if (view == btSolicCancel) {
            // When no ticket is loaded, the click is dropped silently with no message.
            if (!codBilhete.isEmpty()) {
                messageBox.showConfirm(this,
                        "Solicitação de Cancelamento",
                        "Tem certeza que deseja solicitar o cancelamento deste bilhete?", listenerSolicCancel);
            }
        } else if (view == btReimp) {
            if (!codBilhete.isEmpty()) {
                // One connection attempt is made when the printer is not connected. If it still
                // fails, a toast appears instead of the reprint confirmation.
                if (!variaveis.imp2.isConnected()) {
                    variaveis.imp2.connectPrinter();
                }
                //Valida se possui impressora suportada conectada.
                if (variaveis.imp2.isConnected()){
                    messageBox.showConfirm(this,
                            "Reimpressão",
                            "Reimprimir agora?", listenerImprimir);
                }
                else
                {
                    messageBox.toast(this, "Impressora não conectada");
                }
            }
        } else if (view == btPesq) {
            // Search replaces the current code with the trimmed input. Blank input therefore just
            // clears the screen, with no request.
            codBilhete = editCodigo.getText().toString().trim();
            PesquisarBilhete();
        } else if (view == btEfetivar) {
            if (!codBilhete.isEmpty()) {
                messageBox.showConfirm(this,
                        "Efetivar Pré-Bilhete",
                        "Tem certeza que deseja confirmar este pré-bilhete?", listenerEfetivar);
            }
        } else if (view == btPagar) {
            // The pay confirmation opens only when funcoes.tentaParaDouble yields a value above
            // zero. Any other input is ignored without a message.
            if (funcoes.tentaParaDouble(editPagar.getText().toString()) > 0) {
                messageBox.showConfirm(this,
                        "Pagar Bilhete",
                        "Tem certeza que deseja pagar este bilhete?", listenerPagarBilhete);
            }
        }
    }

    /**
     * Shown after a pre-ticket is confirmed. It reuses the act_aposta layout as a summary: the
     * games-count slot now holds the new code from variaveis.ultCodAposta, and the stake and prize
     * are copied from this screen. It is not cancelable, so the user must pick Send, Ok or Print.
     */
    protected void ConfirmarImpressao() {

        LayoutInflater inflater = getLayoutInflater();

        View view = inflater.inflate(R.layout.act_aposta, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(this,
                        android.R.style.Theme_Holo_Light));

        builder.setTitle("Bilhete salvo com sucesso");

        builder.setView(view);

        TextView txtTotJogos = (TextView) view.findViewById(R.id.lbNJogos);
        // The label is renamed because the value under it is the ticket code, not a count of
        // games.
        txtTotJogos.setText("Código");

        TextView txtQntJogos = (TextView) view.findViewById(R.id.txtActApostaNJogos);
        TextView txtVLPremio = (TextView) view.findViewById(R.id.txtActApostaVLPremio);
        TextView txtVlAposta = (TextView) view.findViewById(R.id.txtActApostaVlAposta);
        ListView lstJogos = (ListView) view.findViewById(R.id.lstActAposta);

        txtQntJogos.setText(String.valueOf(variaveis.ultCodAposta));
        txtVlAposta.setText(ActBilhete.this.txtVlAposta.getText());
        txtVLPremio.setText(txtVlPremio.getText());

        builder.setNegativeButton("Enviar por WhatsApp", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The page extension defaults to "aspx" and becomes "html" for the four listed
                // hosts. With code "AB 12" the link ends in "/bilhete.<ext>?cod=AB12", since
                // spaces are removed.
                String pgBilhete = "aspx";
                if (variaveis.Servidor.equals("site-a.example")) pgBilhete = "html";
                else if (variaveis.Servidor.equals("www.site-a.example")) pgBilhete = "html";
                else if (variaveis.Servidor.equals("site-b.example")) pgBilhete = "html";
                else if (variaveis.Servidor.equals("www.site-b.example")) pgBilhete = "html";
                String linkBilhete = variaveis.Protocolo + "://" + variaveis.Servidor + "/bilhete." + pgBilhete + "?cod=" + variaveis.ultCodAposta.replace(" ", "");
                funcoes.enviarWhatsApp(ActBilhete.this, linkBilhete);
            }
        });

        // Ok only closes the dialog.
        builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.setPositiveButton("Imprimir", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Printing goes through listenerImprimir, so the ticket is fetched again from the
                // server and printed by ImprimeBilheteResposta.
                if (variaveis.imp2.isConnected() && codBilhete != "") {
                    listenerImprimir.onClick(null, 0);
                } else {
                    messageBox.toast(ActBilhete.this, "Impressora não conectada.");
                }
            }
        });
        // The games list is hidden because the dialog shows only the summary totals.
        lstJogos.setVisibility(view.GONE);
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Clears every field and detaches the list first, so a failed or skipped lookup never leaves
     * the previous ticket on screen. It also hides the cancel and reprint buttons, which the reply
     * can turn back on.
     */
    private void PesquisarBilhete() {

        txtCliente.setText("");
        txtNJogos.setText("");
        txtVlAposta.setText("");
        txtVlPremio.setText("");
        txtData.setText("");
        txtStatus.setText("");
        txtQtdAcertos.setText("");
        txtVlPago.setText("");
        txtCodigo.setText("");

        lstBilheteItens.setAdapter(null);

        btSolicCancel.setVisibility(View.INVISIBLE);
        btReimp.setVisibility(View.INVISIBLE);

        // A request goes out only when there is a code. An empty code leaves a blank screen with
        // no progress dialog.
        if (!codBilhete.isEmpty()) {
            progressDialog = ProgressDialog
                    .show(ActBilhete.this,
                            getResources().getString(R.string.msg_efetuando_conexao),
                            "Recebendo dados...", true);

            // The path always ends in 0. The ticket is chosen by the COD header, and the user by
            // the ID and AUTHTOKEN headers.
            String url = variaveis.URLProtocol + "://" + variaveis.URLServer + "/futebolapi/api/Caixa/DetalheAposta/0";

            restClient = new RestClient(url);
            restClient.setMetodoCallBack(PegaBilheteResposta);
            restClient.AddHeader("AUTHTOKEN", variaveis.usrToken);
            restClient.AddHeader("ID", String.valueOf(variaveis.UsrId));
            restClient.AddHeader("COD", codBilhete);
            restClient.AddHeader("Accept", "application/json");
            restClient.AddHeader("Content-Type", "application/json");
            restClient.executar(RestClient.RequestMethod.GET);
        }
    }

    /**
     * A confirmation succeeds only when there is HTTP 200, a non-empty body and an ID that parses
     * above zero. The returned Codigo then goes to variaveis.ultCodAposta for ConfirmarImpressao
     * to read, and the confirm button is hidden. A 200 reply with an empty body or an ID of zero
     * or below only dismisses the progress dialog, with no message.
     */
    private Runnable EfetivarApostaResposta = new Runnable() {
        @Override
        public void run() {
            if (restClient.getResponseCode() == HttpURLConnection.HTTP_OK){
                if (!restClient.getResponse().isEmpty()) {
                    if (funcoes.tentaParaInteger(restClient.getResponseValue("ID")) > 0) {
                        variaveis.ultCodAposta = restClient.getResponseValue("Codigo");
                        ConfirmarImpressao();
                        btEfetivar.setVisibility(View.INVISIBLE);
                   }
                }
            }
            else {
                // The toast joins the client's error text with the server's "Message" value.
                messageBox.toast(ActBilhete.this, restClient.getErrorMessage() + " - " + restClient.getResponseValue("Message"));
            }
            // Runs on every branch, so the progress dialog never stays open after a reply.
            progressDialog.dismiss();
        }
    };

    /**
     * Fills the header views and item list from the lookup reply, then sets button visibility by
     * status, user level and configuration. The adapter is created before any check, so a failed
     * request or unparsable body still ends with an empty list attached.
     */
    private Runnable PegaBilheteResposta = new Runnable() {
        @Override
        public void run() {
            JSONObject jsonObjBilhete = null;
            JSONObject jsonObjItem = null;
            JSONArray jsonArrItens = null;
            Date dtHrAposta = null;

            adpBilheteItens = new BilheteItensArrayAdapter(
                    ActBilhete.this);
            if (restClient.getResponseCode() == HttpURLConnection.HTTP_OK) {

                try {
                    // A body that is not valid JSON leaves jsonObjBilhete null and skips all
                    // parsing. The screen stays cleared.
                    jsonObjBilhete = new JSONObject(restClient.getResponse());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                if (jsonObjBilhete != null) {
                    try {
                        // "itens" must be read before the variable is switched to the nested
                        // "aposta" object. A missing key throws JSONException, which the outer
                        // catch swallows, skipping the rest of the parsing.
                        jsonArrItens = jsonObjBilhete.getJSONArray("itens");
                        jsonObjBilhete = jsonObjBilhete.getJSONObject("aposta");

                        if (jsonObjBilhete != null){
                            // dt_cad is cut at fixed positions: year from 0 to 4, month from 5 to
                            // 7, day from 8 to 10, hour from 11 to 13 and minute from 14 to 16.
                            // The separators at positions 4, 7, 10 and 13 are skipped.
                            String dtHrJogo = jsonObjBilhete.getString("dt_cad");
                            int ano = funcoes.tentaParaInteger(dtHrJogo.substring(0,4));
                            int mes = funcoes.tentaParaInteger(dtHrJogo.substring(5,7));
                            int dia = funcoes.tentaParaInteger(dtHrJogo.substring(8,10));
                            int hr = funcoes.tentaParaInteger(dtHrJogo.substring(11,13));
                            int mi = funcoes.tentaParaInteger(dtHrJogo.substring(14,16));
                            dtHrAposta = funcoes.getDate(ano, mes-1, dia, hr, mi, 0);
                            SimpleDateFormat fmtDtHr = new SimpleDateFormat(
                                    "dd/MM/yy - HH:mm");

                            txtData.setText(fmtDtHr.format(dtHrAposta));
                            txtCliente.setText(jsonObjBilhete.getString("cliente"));
                            txtNJogos.setText(jsonObjBilhete.getString("n_jogos"));
                            // Money values arrive as strings and are parsed with tentaParaDouble
                            // before formatting. vlPago and vlPremio are kept for the pay-panel
                            // check below.
                            double vlAposta = funcoes.tentaParaDouble(jsonObjBilhete.getString("vl_aposta"));
                            txtVlAposta.setText(funcoes.formatoValor(vlAposta));
                            double vlPremio = funcoes.tentaParaDouble(jsonObjBilhete.getString("vl_premio"));
                            txtVlPremio.setText(funcoes.formatoValor(vlPremio));
                            txtCodigo.setText(jsonObjBilhete.getString("codigo"));
                            txtQtdAcertos.setText(jsonObjBilhete.getString("qtd_acertos"));
                            double vlPago = funcoes.tentaParaDouble(jsonObjBilhete.getString("vl_pago"));
                            txtVlPago.setText(funcoes.formatoValor(vlPago));

                            txtStatus.setText(jsonObjBilhete.getString("status_desc"));

                            // Status -2 marks a pre-ticket, so only the confirm button is shown.
                            // Status -1 clears the code and reruns the lookup, which with an empty
                            // code only blanks the screen. Every other status hides the confirm
                            // button.
                            int status = jsonObjBilhete.getInt("status");

                            if (status == -2) {
                                btEfetivar.setVisibility(View.VISIBLE);
                                btReimp.setVisibility(View.INVISIBLE);
                                btSolicCancel.setVisibility(View.INVISIBLE);
                            } else if (status == -1) {
                                codBilhete = "";
                                btReimp.setVisibility(View.INVISIBLE);
                                btSolicCancel.setVisibility(View.INVISIBLE);
                                // The dialog is dismissed here and the return skips the shared
                                // dismiss at the end. The restarted lookup opens no new dialog
                                // because the code is now empty.
                                progressDialog.dismiss();
                                PesquisarBilhete();
                                return;
                            } else {
                                btEfetivar.setVisibility(View.INVISIBLE);
                            }

                            // The cancel button appears only for status 0 when
                            // Config.Permite_Solic_Cancel is 1, and only while the current time is
                            // before the limit. The limit is built from the bet time with
                            // Config.Temp_Limite_Cancel_Fut in the last argument of
                            // funcoes.getDate, where the bet time itself passes 0.
                            btSolicCancel.setVisibility(View.INVISIBLE);
                            if ((status == 0) && (Config.Permite_Solic_Cancel == 1)){
                                if (status >= 0) {
                                    Date dtHrLimite = funcoes.getDate(ano, mes-1, dia, hr, mi, Config.Temp_Limite_Cancel_Fut);
                                    if (funcoes.dataAtual().before(dtHrLimite)){
                                        btSolicCancel.setVisibility(View.VISIBLE);
                                    }
                                }
                            }

                            // Permissão de reimpressão conforme o nível do usuário
                            btReimp.setVisibility(View.INVISIBLE);
                            // Reprint needs a non-negative status other than 2 or 6. Level 5
                            // always gets the button, level 1 needs Config.Permite_Reimp set to 1,
                            // and every other level needs Config.Permite_Reimp_Camb set to 1. For
                            // example, level 3 with status 4 and Permite_Reimp_Camb 1 shows it.
                            if ((status != 2) && (status != 6) && (status >= 0)) {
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
                            // The pay panel needs status 4, an amount paid below the prize, and a
                            // server name that contains one of the four listed substrings after
                            // uppercasing. The field is prefilled with the remainder: prize 100
                            // and paid 40 give 60.
                            layPagar.setVisibility(View.GONE);
                            if (status == 4) {
                                //Somente alguns servidores permitem pagar o restante do prêmio
                                if ((vlPago < vlPremio) && ((variaveis.Servidor.toUpperCase().indexOf("SITEEXEMPLO") >= 0) ||
                                        (variaveis.Servidor.toUpperCase().indexOf("TESTE") >= 0) ||
                                        (variaveis.Servidor.toUpperCase().indexOf("192.168.1.38") >= 0) ||
                                        (variaveis.Servidor.toUpperCase().indexOf("LOCAL") >= 0))) {
                                    layPagar.setVisibility(View.VISIBLE);
                                    editPagar.setText(funcoes.formatoValor(vlPremio - vlPago));
                                }
                            }
                        }

                        // Each item shows home and visitor names, odd description, rate, formatted
                        // game time and settlement description. These fields are required, so a
                        // missing one ends the loop through the outer catch.
                        if (jsonArrItens != null) {
                            for (int i = 0; i < jsonArrItens.length(); i++) {
                                jsonObjItem = (JSONObject) jsonArrItens.get(i);
                                BilheteItem bilheteItem = new BilheteItem();

                                String casaNome = jsonObjItem.getString("casa_nome");
                                String vistNome = jsonObjItem.getString("visit_nome");

                                String dtHrJogo = jsonObjItem.getString("dt_jogo");
                                int ano = funcoes.tentaParaInteger(dtHrJogo.substring(0,4));
                                int mes = funcoes.tentaParaInteger(dtHrJogo.substring(5,7));
                                int dia = funcoes.tentaParaInteger(dtHrJogo.substring(8,10));
                                int hr = funcoes.tentaParaInteger(dtHrJogo.substring(11,13));
                                int mi = funcoes.tentaParaInteger(dtHrJogo.substring(14,16));
                                Date myDate = funcoes.getDate(ano, mes-1, dia, hr, mi, 0);
                                SimpleDateFormat fmtDtHr = new SimpleDateFormat(
                                        "dd/MM/yy - HH:mm");

                                bilheteItem.Desc_Jogo = casaNome + " x " + vistNome;

                                String odd_desc = jsonObjItem.getString("odd_desc");
                                bilheteItem.Desc_Campo = odd_desc;
                                bilheteItem.Taxa = funcoes.tentaParaDouble(jsonObjItem.getString("taxa"));
                                bilheteItem.DtHr = fmtDtHr.format(myDate);
                                bilheteItem.SitCalc = jsonObjItem.getString("sit_desc");
                                // Score, sport and live flag are optional. Each is read in its own
                                // try, so a missing key only leaves that field unset, or sets Vivo
                                // to 0, without aborting the item.
                                try {
                                    if (jsonObjItem.getString("placar_c") != "null" && jsonObjItem.getString("placar_f") != "null") {
                                        bilheteItem.Placar = jsonObjItem.getString("placar_c") + " - " + jsonObjItem.getString("placar_f");
                                    }
                                } catch (Exception ex) {

                                }
                                try {
                                    bilheteItem.Esporte = jsonObjItem.getString("esporte");
                                } catch (Exception ex) {

                                }
                                try {
                                    bilheteItem.Vivo = funcoes.tentaParaInteger(jsonObjItem.getString("vivo"));
                                } catch (Exception ex) {
                                    bilheteItem.Vivo = 0;
                                }

                                adpBilheteItens.addItem(bilheteItem);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reached on every path except status -1, which returned earlier after doing its own
            // dismiss.
            lstBilheteItens.setAdapter(adpBilheteItens);
            progressDialog.dismiss();
        }
    };

    /**
     * The reply is comma-separated. A first field of "1" means payment succeeded and hides the pay
     * panel. On success or failure, the second field is shown as a toast. An empty reply only
     * dismisses the progress dialog.
     */
    private Runnable PagarBilheteResposta = new Runnable() {
        @Override
        public void run() {
            String[] dados;

            adpBilheteItens = new BilheteItensArrayAdapter(ActBilhete.this);
            String resp = wsPegaBilhete.getResultado();

            if (!resp.isEmpty()) {
                dados = resp.split(",");
                if (dados[0].equals("1")){
                    messageBox.toast(ActBilhete.this, dados[1]);
                    layPagar.setVisibility(View.GONE);
                } else {
                    messageBox.toast(ActBilhete.this, dados[1]);
                }
            }

            progressDialog.dismiss();
        }
    };

    /**
     * Prints the ticket from a reply made of ';'-separated records, each split by commas. The
     * first field of a record is its kind: "9" ends the session and closes the screen, and "1" is
     * data. The first record is the header and later ones are items. All of it sits in one try, so
     * a record with too few fields makes a toast with the exception message and dismisses the
     * dialog.
     */
    private Runnable ImprimeBilheteResposta = new Runnable() {
        @Override
        public void run() {
        try {
            String[] dados, camposLinha = new String[0];
            String cotacao = "", DtHrAposta = "", Cli, UsuNome, codigo = "";
                String vlAposta = "", vlPremio, dtReimp = "", vlPremioCli = "";
            String qtdJogos = "";
            int impresso = 0, nItem;

            double vlApostaF, cotacaoF, vlPremioF, vlPremioCliF;

            String resp = wsPegaBilhete.getResultado();
            if (!resp.isEmpty()) {
                dados = resp.split(";");
                if (dados.length > 0) {
                    camposLinha = dados[0].split(",");
                    // Index 6 of the first record is the prize. When it does not parse above zero,
                    // nothing is printed and no message is shown.
                    vlPremio = camposLinha[6];
                    //Se possui valor maior que ZERO
                    if (funcoes.tentaParaDouble(vlPremio) > 0) {
                        //Valida se possui impressora suportada conectada.
                        if (variaveis.imp2.isConnected()) {
                            // Mod_Imp 2 and 3 switch to small type. Modes 0 and 2 print the longer
                            // rule lines, and modes 1 and 3 the shorter ones. The same split
                            // repeats for every rule below.
                            if ((variaveis.Mod_Imp == 2) || (variaveis.Mod_Imp == 3)) variaveis.imp2.small(true);

                            if ((variaveis.Mod_Imp == 0) || (variaveis.Mod_Imp == 2))
                                variaveis.imp2.printData("================================================");
                            else if ((variaveis.Mod_Imp == 1) || (variaveis.Mod_Imp == 3))
                                variaveis.imp2.printData("================================");

                            // The company name is printed tall and centred. The phone line is
                            // added only when Config.Emp_Fone is not empty.
                            variaveis.imp2.high(true);
                            variaveis.imp2.center();
                            variaveis.imp2.printData(Config.Emp_Nome);
                            variaveis.imp2.high(false);

                            if (!Config.Emp_Fone.isEmpty()) {
                                variaveis.imp2.center();
                                variaveis.imp2.printData("Fone: " + Config.Emp_Fone);
                            }

                            if ((variaveis.Mod_Imp == 0) || (variaveis.Mod_Imp == 2))
                                variaveis.imp2.printData("================================================");
                            else if ((variaveis.Mod_Imp == 1) || (variaveis.Mod_Imp == 3))
                                variaveis.imp2.printData("================================");

                            variaveis.imp2.left();

                            for (nItem = 0; nItem < dados.length; nItem++) {
                                if (dados[nItem].isEmpty()) continue;

                                camposLinha = dados[nItem].split(",");
                                // A "9" record marks the session as no longer authenticated,
                                // returns RESULT_CANCELED to the caller and closes this screen.
                                if (camposLinha[0].equals("9")) {
                                    messageBox.toast(ActBilhete.this, camposLinha[1]);
                                    variaveis.Autenticou = false;
                                    setResult(RESULT_CANCELED);
                                    finish();
                                } else if (camposLinha[0].equals("1")) {
                                    // Header layout: 1 date, 2 client, 3 operator, 4 games count,
                                    // 5 stake, 6 prize, 7 code, 8 total rate, 9 printed flag, 14
                                    // reprint date, 15 player prize. It therefore needs at least
                                    // 16 fields.
                                    if (nItem == 0) {
                                        DtHrAposta = camposLinha[1];
                                        Cli = camposLinha[2];
                                        UsuNome = camposLinha[3];
                                        qtdJogos = camposLinha[4];
                                        vlAposta = camposLinha[5];
                                        vlPremio = camposLinha[6];
                                        vlPremioCli = camposLinha[15];
                                        codigo = camposLinha[7];
                                        cotacao = camposLinha[8];
                                        dtReimp = camposLinha[14];
                                        impresso = funcoes.tentaParaInteger(camposLinha[9]);

                                        variaveis.imp2.printData("DATA....: " + DtHrAposta);
                                        variaveis.imp2.printData("CLIENTE.: " + Cli);
                                        variaveis.imp2.printData("OPERADOR: " + UsuNome);

                                        if ((variaveis.Mod_Imp == 0) || (variaveis.Mod_Imp == 2))
                                            variaveis.imp2.printData("================================================");
                                        else if ((variaveis.Mod_Imp == 1) || (variaveis.Mod_Imp == 3))
                                            variaveis.imp2.printData("================================");

                                        variaveis.imp2.center();
                                        variaveis.imp2.printData("SUAS SELEÇÕES");
                                        variaveis.imp2.left();
                                    } else {
                                        // Item layout: 1 game, 2 chosen odd, 3 rate, 4 date text,
                                        // 8 sport. The rate is parsed and printed with
                                        // formatoMoeda next to the odd, in bold.
                                        String desc_jogo = camposLinha[1];
                                        String desc_odd = camposLinha[2];
                                        String taxa = camposLinha[3];
                                        String dt = camposLinha[4];
                                        String esporte = camposLinha[8];
                                        double val_taxa = funcoes.tentaParaDouble(taxa);
                                        variaveis.imp2.printData(desc_jogo + "(" + esporte + ")");
                                        variaveis.imp2.printData(dt);
                                        variaveis.imp2.printData("Vencedor: ", false);
                                        variaveis.imp2.bold(true);
                                        variaveis.imp2.printData(desc_odd + " - " + funcoes.formatoMoeda(val_taxa));
                                        variaveis.imp2.bold(false);
                                        if ((variaveis.Mod_Imp == 0) || (variaveis.Mod_Imp == 2))
                                            variaveis.imp2.printData("------------------------------------------------");
                                        else if ((variaveis.Mod_Imp == 1) || (variaveis.Mod_Imp == 3))
                                            variaveis.imp2.printData("--------------------------------");
                                    }
                                }
                            }

                            // Totals come from the header strings kept by the loop. Any that the
                            // header never set stay empty and go through tentaParaDouble like the
                            // rest.
                            vlApostaF = funcoes.tentaParaDouble(vlAposta);
                            cotacaoF = funcoes.tentaParaDouble(cotacao);
                            vlPremioF = funcoes.tentaParaDouble(vlPremio);
                            vlPremioCliF = funcoes.tentaParaDouble(vlPremioCli);

                            variaveis.imp2.printData("QTD. JOGOS....: " + qtdJogos);
                            variaveis.imp2.printData("TOTAL APOSTADO: " + funcoes.formatoMoeda(vlApostaF));

                            // The total-rate line is left out when the server name contains the
                            // listed substring.
                            if (variaveis.Servidor.indexOf("siteexemplo2") < 0) {
                                variaveis.imp2.printData("COTACAO TOTAL.: " + funcoes.formatoMoeda(cotacaoF));
                            }
                            variaveis.imp2.printData("PRÊMIO LÍQUIDO: " + funcoes.formatoMoeda(vlPremioF));
                            // The amount the player receives is printed only when it parses above
                            // zero.
                            if (vlPremioCliF > 0) {
                                variaveis.imp2.printData("JOGADOR RECEBE: " + funcoes.formatoMoeda(vlPremioCliF));
                            }

                            if ((variaveis.Mod_Imp == 0) || (variaveis.Mod_Imp == 2))
                                variaveis.imp2.printData("================================================");
                            else if ((variaveis.Mod_Imp == 1) || (variaveis.Mod_Imp == 3))
                                variaveis.imp2.printData("================================");

                            variaveis.imp2.center();
                            variaveis.imp2.printData("CÓDIGO DO BILHETE");
                            // When the printed flag is above zero, the code prints at normal size
                            // followed by "2a V I A - " and the reprint date. On the first print
                            // it is printed double height and double width.
                            if (impresso > 0) {
                                variaveis.imp2.center();
                                variaveis.imp2.printData(codigo);
                                variaveis.imp2.center();
                                variaveis.imp2.printData("2a V I A - " + dtReimp);
                            } else {
                                variaveis.imp2.high(true);
                                variaveis.imp2.wide(true);
                                variaveis.imp2.center();
                                variaveis.imp2.printData(codigo);
                                variaveis.imp2.high(false);
                                variaveis.imp2.wide(false);
                            }
                            variaveis.imp2.center();
                            variaveis.imp2.printData("CONFIRA SEU BILHETE");
                            variaveis.imp2.center();
                            variaveis.imp2.printData("PRÊMIO VÁLIDO SOMENTE COM");
                            variaveis.imp2.center();
                            variaveis.imp2.printData("APRESENTAÇÃO DO COMPROVANTE");
                            variaveis.imp2.center();
                            variaveis.imp2.printData("VOLTE SEMPRE");
                            // Each of the three configured footer messages prints centred, and
                            // only when it is not empty.
                            if (!Config.Msg1.isEmpty()) {
                                variaveis.imp2.center();
                                variaveis.imp2.printData("" + Config.Msg1);
                            }
                            if (!Config.Msg2.isEmpty()) {
                                variaveis.imp2.center();
                                variaveis.imp2.printData("" + Config.Msg2);
                            }
                            if (!Config.Msg3.isEmpty()) {
                                variaveis.imp2.center();
                                variaveis.imp2.printData("" + Config.Msg3);
                            }
                            // Three line feeds end the receipt after the last footer line.
                            variaveis.imp2.newLine(3);
                        } else {
                            messageBox.toast(ActBilhete.this, "Impressora não conectada.");
                        }
                    }
                }
            } else {
                // An empty reply is shown as a failed connection in an alert, not a toast.
                messageBox.showAlert(ActBilhete.this,"Erro", "A conexão falhou! Tente novamente.");
            }

            progressDialog.dismiss();
        }
        catch (Exception ex){
            messageBox.toast(ActBilhete.this, ex.getMessage());
            progressDialog.dismiss();
        }
        }
    };

    /**
     * The reply is comma-separated, and a first field of "0" means error, with the second field as
     * the message. Otherwise, a second field of "cancelado" means the ticket was cancelled at
     * once: the third field goes to dtCancel and the user is offered a printed proof. "ok" means
     * the request waits for a supervisor, and any other text is shown as is.
     */
    private Runnable SolicCancelResposta = new Runnable() {
        @Override
        public void run() {
            String[] dados;

            String resp = wsPegaBilhete.getResultado();

            if (!resp.isEmpty()) {
                dados = resp.split(",");
                if (!dados[0].equals("0")) {
                    if (dados[1].equals("cancelado")){
                        dtCancel = dados[2];
                        messageBox.showConfirm(ActBilhete.this, "Impressão de comprovante", "Deseja imprimir o comprovante de cancelamento?", listenerImpCancel);

                    } else if (dados[1].equals("ok")){
                        messageBox.show(ActBilhete.this, "Confirmado", "Aguarde a aprovação do supervisor.");
                    }

                    else{
                        messageBox.show(ActBilhete.this, "Confirmado", dados[1]);
                    }

                }
                else {//Retornou mensagem de erro
                    messageBox.toast(ActBilhete.this, dados[1]);
                }
            }
            progressDialog.dismiss();
        }
    };

    /**
     * Empty until a cancel request returns "cancelado". It is read only by listenerImpCancel,
     * which runs after this value is set.
     */
    String dtCancel = "";

}
