/*
 * Lets an operator pick a pool (bolão) from a list fetched from the server, enter a pick for each
 * of its matches and post the bet, or load a pre-ticket by its code and confirm it. A second tab
 * totals sales and lists tickets for a date range and a status. PegaBoloes fills adpCadBolao,
 * choosing a pool calls CarregarJogos to build adpVCadBolaoDet, and the save button posts a new
 * bet or confirms a pre-ticket depending on whether codPreBi is empty. Every request replaces the
 * shared restClient and progressDialog, and its callback Runnable reads the reply back from
 * restClient. After a save succeeds, the ticket can be fetched and printed on a Bluetooth printer,
 * and limpar resets the form.
 */
package br.com.sl7.betmobile;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import br.com.sl7.betmobile.adaptadores.BilhetesBolaoArrayAdapter;
import br.com.sl7.betmobile.adaptadores.CadBolaoAdapter;
import br.com.sl7.betmobile.adaptadores.VCadBolaoDetAdapter;
import br.com.sl7.betmobile.entidades.Bilhetes;
import br.com.sl7.betmobile.entidades.CadBolao;
import br.com.sl7.betmobile.entidades.Config;
import br.com.sl7.betmobile.entidades.VCadBolaoDet;
import br.com.sl7.betmobile.util.BluetoothPrinter;
import br.com.sl7.betmobile.util.RestClient;
import br.com.sl7.betmobile.util.constantes;
import br.com.sl7.betmobile.util.funcoes;
import br.com.sl7.betmobile.util.messageBox;
import br.com.sl7.betmobile.util.variaveis;

import com.google.gson.Gson;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the save and cash-search buttons, onClick also receives clicks from other views and
 * tells them apart by their tag: a "result;index" tag sets a pick, and a null tag means the view
 * holds a ticket code.
 */
public class ActBolao extends AppCompatActivity implements View.OnClickListener  {
    /**
     * Holds the client of the latest request; each callback reads its reply from this field, so
     * starting a second request before the first callback runs makes that callback read the wrong
     * reply.
     */
    RestClient restClient;
    /**
     * Shown before each request and dismissed at the end of the matching callback; PegaBoloes
     * shows and dismisses it within the same call.
     */
    ProgressDialog progressDialog;
    Spinner spnBolao;
    EditText editCliente;
    TextView txtQtd, txtBruto,txtPago,txtComissao,txtLiquido;
    Button btSalvar,btPesqCaixa;
    VCadBolaoDetAdapter adpVCadBolaoDet;
    CadBolaoAdapter adpCadBolao;
    /**
     * Id of the pool currently chosen; set by the pool spinner listener and by a loaded
     * pre-ticket's CAD_BOLAO_ID.
     */
    int cadBolaoId = 0;
    /**
     * Spinner position of the chosen pool; listenerSalvarAposta reads the pool id to send from it,
     * and limpar picks the events to reset with it.
     */
    int posicaoAtual = 0;
    int statusAtual = 0;
    ListView listView1,lstCaixa;
    /**
     * Code of the loaded pre-ticket; empty means a new bet is being built, and non-empty switches
     * the save button to confirming the pre-ticket.
     */
    String codPreBi;
    EditText dtIni,dtFim;
    /**
     * Start and end of the cash search range; they change only through the date pickers and are
     * shown in dtIni and dtFim.
     */
    Date dataIni,dataFim;
    Button btDtIni,btDtFim;
    ArrayAdapter<String> adpStatus;
    Spinner spnStatus;
    BilhetesBolaoArrayAdapter adpBilhetes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bolao);

        spnBolao = (Spinner) findViewById(R.id.spnBolao);
        editCliente = (EditText) findViewById(R.id.editCliente);
        txtQtd = (TextView) findViewById(R.id.txtQtd);
        txtBruto = (TextView) findViewById(R.id.txtBruto);
        txtPago = (TextView) findViewById(R.id.txtPago);
        txtComissao = (TextView) findViewById(R.id.txtComissao);
        txtLiquido = (TextView) findViewById(R.id.txtLiquido);
        btSalvar = (Button) findViewById(R.id.btSalvar);
        btSalvar.setOnClickListener(this);
        btPesqCaixa = (Button) findViewById(R.id.btPesqCaixa);
        btPesqCaixa.setOnClickListener(this);
        listView1 = (ListView) findViewById(R.id.listView1);

        // The TabHost is found by id rather than hosted by a TabActivity, so setup() must run
        // before any addTab call.
        TabHost host = (TabHost)findViewById(R.id.tabHost);
        host.setup();

        //Tab 1
        TabHost.TabSpec spec = host.newTabSpec("Bolão");
        // Each tab shows a layout that already exists in act_bolao by id, so switching tabs only
        // toggles visibility and both views keep their state.
        spec.setContent(R.id.Detalhes);
        spec.setIndicator("Bolão");

        TabHost.TabSpec specCaixa = host.newTabSpec("Caixa");
        specCaixa.setContent(R.id.Caixa);
        specCaixa.setIndicator("Caixa");

        host.addTab(spec);
        host.addTab(specCaixa);

        // Hides the keyboard on entry and keeps it hidden by default, so the spinner and list are
        // visible when the screen opens.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(btSalvar.getWindowToken(), 0);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        dtIni = (EditText) findViewById(R.id.dtIni);
        dtFim = (EditText) findViewById(R.id.dtFim);
        btDtIni = (Button) findViewById(R.id.btDtIni);
        btDtFim = (Button) findViewById(R.id.btDtFim);
        lstCaixa = (ListView) findViewById(R.id.lstCaixa);

        // With no key listener the date fields cannot be typed into, so their text changes only
        // through the pickers and stays in step with dataIni and dataFim.
        dtIni.setKeyListener(null);
        dtFim.setKeyListener(null);

        ExibeDataListener exibeDataListener = new ExibeDataListener();
        btDtIni.setOnClickListener(exibeDataListener);
        btDtFim.setOnClickListener(exibeDataListener);

        // Both ends of the range default to today, so a first search covers the current day from
        // 00:00:00 to 23:59:59.
        dataIni = funcoes.dataAtual();
        dataFim = funcoes.dataAtual();

        dtIni.setText(funcoes.dateToString(dataIni));
        dtFim.setText(funcoes.dateToString(dataFim));


        // preenche status
        adpStatus = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item);
        adpStatus.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adpStatus.add("Todos");
        adpStatus.add("1 - Aberto");
        adpStatus.add("2 - Processado");
        adpStatus.add("3 - Cancelado");
        adpStatus.add("4 - Proc. Parcial");
        adpStatus.add("5 - Premiado");
        adpStatus.add("6 - Pago");
        adpStatus.add("7 - Perdeu");

        spnStatus = (Spinner) findViewById(R.id.spnStatus);
        spnStatus.setAdapter(adpStatus);
        spnStatus.setSelection(0);  // define posição para 0
        spnStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The code comes from the label, not from the position: "3 - Cancelado" gives "3 "
                // after substring(0, 2), trimmed to "3", so statusAtual is 3.
                String status = adpStatus.getItem(position);
                try {
                    statusAtual = Integer.parseInt( status.substring(0, 2).trim() );
                } catch (Exception e) {
                    statusAtual = 0;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Starts in new-bet mode; CarregarPreBilhete sets a code and limpar clears it again.
        codPreBi = "";

        // Runs the pool request synchronously, so onCreate does not finish until the pool list has
        // been fetched and the spinner filled.
        PegaBoloes();
    }

    @Override
    public void onClick(View v) {
        // Save path: nothing happens when no pool's games are loaded; otherwise every row is
        // checked before the confirmation is shown.
        if (v == btSalvar) {
            if (adpVCadBolaoDet != null && adpVCadBolaoDet.getCount() > 0) {

                // A row of type 1 needs both scores at 0 or above, since -1 marks an unset score
                // (see limpar); a row of type 2 needs a non-empty pick. The first bad row stops
                // the save.
                for (int ind=0; ind < adpVCadBolaoDet.getCount();ind++ ) {
                    // verifica placares
                    if (adpVCadBolaoDet.getItem(ind).TipoResultado == 1 ) {
                        if ( adpVCadBolaoDet.getItem(ind).PLACAR_C_TMP < 0 || adpVCadBolaoDet.getItem(ind).PLACAR_F_TMP < 0 ) {
                            messageBox.toast(this, "Placar inválido", Toast.LENGTH_SHORT);
                            return;
                        }
                    } else if ( adpVCadBolaoDet.getItem(ind).TipoResultado == 2 ) {
                        if ( adpVCadBolaoDet.getItem(ind).RESULTADO_TMP.isEmpty() ) {
                            messageBox.toast(this, "Placar inválido", Toast.LENGTH_SHORT);
                            return;
                        }
                    }
                }

                // An empty codPreBi posts the picks as a new bet; otherwise the loaded pre-ticket
                // is confirmed by its code alone, and the picks on screen are not sent.
                if (codPreBi.isEmpty())
                    messageBox.showConfirm(this, "Salvar aposta", "Deseja salvar esta aposta agora?", listenerSalvarAposta);
                else
                    messageBox.showConfirm(this, "Salvar aposta", "Deseja efetivar esta aposta agora?", listenerEfetivar);
            }
        } else if (v == btPesqCaixa) {

            // Cash search: posts the filter, and PesqCaixaResposta fills the totals and the ticket
            // list.
            progressDialog = ProgressDialog.show(this,
                    getResources().getString(R.string.msg_efetuando_conexao),
                    "Enviando dados...", true);

            String url = variaveis.URLProtocol + "://" + variaveis.URLServer + "/futebolapi/api/CaixaBolao/ResumoGeral";
            restClient = new RestClient(url);
            restClient.setMetodoCallBack(PesqCaixaResposta);
            restClient.AddHeader("AUTHTOKEN", variaveis.usrToken);
            restClient.AddHeader("ID", String.valueOf(variaveis.UsrId));
            restClient.AddHeader("IP", "::2");
            restClient.AddHeader("Accept", "application/json");
            restClient.AddHeader("Content-Type", "application/json");

            // Dates go out month first; the start gets 00:00:00 and the end 23:59:59, so choosing
            // the same day for both covers that whole day.
            Format formatter = new SimpleDateFormat("MM/dd/yyyy");

            restClient.AddParam("superv_id", "0");
            restClient.AddParam("Usr_id", String.valueOf(variaveis.UsrId));
            restClient.AddParam("dtIni", formatter.format(dataIni) + " 00:00:00" );
            restClient.AddParam("dtFim", formatter.format(dataFim) + " 23:59:59" );
            restClient.AddParam("agrupado", "3");
            restClient.AddParam("status", String.valueOf(statusAtual) );
            restClient.AddParam("Camp_Jog_Id", "0" );
            restClient.AddParam("oddTipo", "0" );
            restClient.AddParam("nJogos", "0" );
            // Only the first page of up to 30 tickets is requested, so longer results show just
            // those 30 in lstCaixa while the totals come from the separate resumo array.
            restClient.AddParam("pagina", "1");
            restClient.AddParam("itensPorPagina", "30");
            restClient.AddParam("ordem", "0" );
            restClient.AddParam("detalhes", "0" );
            restClient.AddParam("tipoAposta", "2" ); // bolao
            restClient.executar(RestClient.RequestMethod.POST);
        } else if (codPreBi.isEmpty() || v.getTag() == null) {
            String tag = "";
            try {
                // A tag that is not a String fails the cast and becomes "", which then matches
                // none of the pick values below.
                tag = (String) v.getTag();
            } catch (Exception e) {
                tag = "";
            }

            if (tag != null) {
                // A pick tag is expected as "result;index": for "X;3" the pick is "X" and the row
                // is 3.
                String[] tmp = tag.split( ";" );

                String resultado = tmp[ 0 ];

                if (resultado.equals("1") || resultado.equals("X") || resultado.equals("2")) {
                    int idx = funcoes.tentaParaInteger(tmp[ 1 ]);
                    // A 1/X/2 pick is stored only on rows whose pool type is 2; rows of type 1
                    // take exact scores and ignore it.
                    if (adpVCadBolaoDet.getItem(idx).TipoResultado == 2) {
                        adpVCadBolaoDet.getItem(idx).RESULTADO_TMP = resultado;
                        // Redraws the list so the chosen pick shows right away; the value itself
                        // lives in the row's RESULTADO_TMP.
                        adpVCadBolaoDet.notifyDataSetChanged();
                    }
                }
            } else {
                try {
                    // An untagged view is taken as a TextView holding a ticket code, and the
                    // ticket detail screen is opened for that code; any failure, such as a view of
                    // another type, is silently ignored.
                    String cod_bilh = ((TextView) v).getText().toString();

                    Intent act = new Intent(this, ActBilheteBolao.class);
                    act.putExtra("cod_bilh",cod_bilh);
                    startActivity(act);
                } catch (Exception e) {

                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_act_bolao, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The extra menu item is made visible only when variaveis.Servidor contains one of two
        // fixed substrings; otherwise it keeps the visibility given by the menu resource.
        if ( variaveis.Servidor.indexOf("192.168.") >= 0 ||
                variaveis.Servidor.indexOf("futebolfacilbet") >= 0
                ) {
            MenuItem itemCentena = menu.findItem(R.id.item_menu_centena);
            itemCentena.setVisible(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.item_menu_bolao_pre_bil) {

            // Recupera layout para dentro do Alert Dialog
            LayoutInflater inflater = getLayoutInflater();
            @SuppressLint("InflateParams")
            final View layout = inflater.inflate(R.layout.act_prebilhete, null /*pai*/);

            // Constroi e exibe alerta
            AlertDialog.Builder alerta = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light));
            alerta.setTitle("Confirmação de pré-bilhete");
            alerta.setView(layout);

            final EditText editCodigo = (EditText) layout.findViewById(R.id.editCodigo) ;

            alerta.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String codigo = editCodigo.getText().toString();
                    // An empty code only shows a toast; the dialog still closes, so the menu item
                    // must be chosen again to retry.
                    if (codigo.isEmpty()) {
                        messageBox.toast(ActBolao.this, "Informe o código.");
                    } else
                        CarregarPreBilhete(codigo);
                }
            });

            alerta.setNegativeButton("Voltar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            // Back and outside touches do not close the dialog; only Confirmar or Voltar do.
            alerta.setCancelable(false); // set cancel
            alerta.show();

        } else if (id == R.id.item_menu_limpar) {
            // Clears the form and leaves pre-ticket mode.
            limpar();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches a pre-ticket; the reply is applied to the form by CarregarPreBilheteResposta.
     */
    private void CarregarPreBilhete(String codigo) {
        progressDialog = ProgressDialog.show(this,
                getResources().getString(R.string.msg_efetuando_conexao),
                "Aguarde impressão", true);

        String url = variaveis.URLProtocol + "://" + variaveis.URLServer + "/futebolapi/api/bolao/consultaPreBilhete";
        restClient = new RestClient(url);
        restClient.setMetodoCallBack(CarregarPreBilheteResposta);
        restClient.AddHeader("AUTHTOKEN", variaveis.usrToken);
        restClient.AddHeader("ID", String.valueOf(variaveis.UsrId));
        restClient.AddHeader("Accept", "application/json");
        restClient.AddHeader("Content-Type", "application/json");

        restClient.AddParam("Codigo", codigo);
        // codPreBi is set when the request is sent, not when it succeeds, so it stays set after a
        // failed lookup until limpar clears it, and save will then try to confirm this code.
        codPreBi = codigo;

        restClient.executar(RestClient.RequestMethod.POST);
    }

    /**
     * Moves the form to the pre-ticket's pool, copies its saved picks onto that pool's events and
     * then locks the pool and client fields.
     */
    private Runnable CarregarPreBilheteResposta = new Runnable() {
        @Override
        public void run() {
            // Unlocked first so that a failed or malformed reply leaves the fields editable; they
            // are locked again only at the end of a full parse.
            spnBolao.setEnabled(true);
            editCliente.setEnabled(true);

            int resultCode = restClient.getResponseCode();

            // Only 200 is treated as success; any other code shows the status, the client's error
            // and the server's "Message" field.
            if (resultCode == 200) {
                // sucesso - retorno objeto com contrato
                JSONObject resposta = null;
                try {
                    resposta = new JSONObject(restClient.getResponse());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Recupera dados aposta
                JSONObject aposta;
                // resposta stays null when the body is not valid JSON, and in that case only the
                // dialog is dismissed.
                if (resposta != null) {

                    try {
                        // aposta, PRE_BILHETE_DET, CLIENTE and CAD_BOLAO_ID, of a listed pool, are all
                        // required. Any missing one throws into the catch below before the list
                        // changes.
                        aposta = resposta.getJSONObject("aposta");
                        JSONArray jlistaDet = aposta.getJSONArray("PRE_BILHETE_DET");
                        String nomeCli = aposta.getString("CLIENTE");

                        cadBolaoId = aposta.getInt("CAD_BOLAO_ID");

                        // A negative index means the pool is not among those loaded, for example
                        // one of a type PegaBoloes skipped, and that is reported like a parse
                        // error.
                        int pos = adpCadBolao.getIndexById(cadBolaoId);
                        if (pos < 0)
                            throw new JSONException("CAD_BOLAO_ID " + cadBolaoId);

                        // Points the spinner at the pre-ticket's pool so that the pool shown
                        // matches the picks that are loaded.
                        spnBolao.setSelection(pos);
                        editCliente.setText(nomeCli);
                        adpVCadBolaoDet = new VCadBolaoDetAdapter(ActBolao.this);

                        // The items are the pool's own event objects, so the picks written below
                        // stay on them in adpCadBolao until limpar resets them.
                        ArrayList<VCadBolaoDet> listaVCadBolao = adpCadBolao.getItem(pos).ListaEventos;

                        if (listaVCadBolao.size() > 0) {
                            for (int ind = 0; ind < listaVCadBolao.size(); ind++) {
                                VCadBolaoDet item = listaVCadBolao.get(ind);

                                JSONObject item2;

                                // For each event, every detail row is scanned and only the rows
                                // with the same CAD_BOLAO_DET_ID are applied.
                                for (int j = 0; j < jlistaDet.length(); j++) {
                                    item2 = (JSONObject) jlistaDet.get(j);

                                    String RESULTADO = "";
                                    // -1 and "" mark a field as missing from the row; each field
                                    // is read on its own, so one missing field does not stop the
                                    // others.
                                    int PLACAR_C = -1;
                                    int PLACAR_F = -1;

                                    try {
                                        PLACAR_C = item2.getInt("PLACAR_C");
                                    } catch (Exception e) {
                                    }

                                    try {
                                        PLACAR_F = item2.getInt("PLACAR_F");
                                    } catch (Exception e) {
                                    }

                                    try {
                                        RESULTADO = item2.getString("RESULTADO");
                                    } catch (Exception e){

                                    }

                                    if (item.CAD_BOLAO_DET_ID == item2.getInt("CAD_BOLAO_DET_ID")) {
                                        // A missing pick leaves the event's current pick in place
                                        // rather than clearing it.
                                        if (!RESULTADO.isEmpty()) {
                                            item.RESULTADO_TMP = RESULTADO;
                                        }

                                        // Scores are copied only as a pair: a row with PLACAR_C 2
                                        // and no PLACAR_F leaves both stored scores unchanged.
                                        if (PLACAR_C >= 0 && PLACAR_F >= 0) {
                                            item.PLACAR_C_TMP = PLACAR_C;
                                            item.PLACAR_F_TMP = PLACAR_F;
                                        }
                                    }


                                }
                                // Every event is added, matched or not, so the list always shows
                                // the pool's full set of games.
                                adpVCadBolaoDet.addItem(item);
                            }
                        }

                        listView1.setAdapter(adpVCadBolaoDet);
                        // Locks the pool and client name so that the loaded pre-ticket is
                        // confirmed as it was fetched.
                        spnBolao.setEnabled(false);
                        editCliente.setEnabled(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                messageBox.toast(ActBolao.this, "1: resultCode(" + resultCode + ") " + restClient.getErrorMessage() + " - " + restClient.getResponseValue("Message"));
            }

            // Dismissed on every path that returns normally, including a failed parse.
            progressDialog.dismiss();
        }
    };

    /**
     * Confirms the loaded pre-ticket by its code; the reply is handled by SalvaApostaResposta,
     * just as for a new bet.
     */
    private DialogInterface.OnClickListener listenerEfetivar = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {

            progressDialog = ProgressDialog.show(ActBolao.this,
                    getResources().getString(R.string.msg_efetuando_conexao),
                    "Enviando dados...", true);

            String url = variaveis.URLProtocol + "://" + variaveis.URLServer + "/futebolapi/api/bolao/ConfirmaPreBilhete/";
            restClient = new RestClient(url);
            restClient.setMetodoCallBack(SalvaApostaResposta);
            restClient.AddHeader("AUTHTOKEN", variaveis.usrToken);
            restClient.AddHeader("ID", String.valueOf(variaveis.UsrId));
            restClient.AddHeader("IP", "::2");
            restClient.AddHeader("Content-Type", "application/json");

            restClient.AddParam("ID", "0");
            restClient.AddParam("Codigo", codPreBi);
            restClient.AddParam("Origem", "2");
            restClient.AddParam("Versao", constantes.Versao());

            restClient.executar(RestClient.RequestMethod.POST);
        }
    };

    private DialogInterface.OnClickListener listenerSalvarAposta = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {

            // Builds one entry per row carrying only the ids and the picks; a row of type 1 sends
            // its scores and one of type 2 its 1/X/2 value.
            List<VCadBolaoDet> lista = new ArrayList<VCadBolaoDet>();

            for (int ind=0; ind < adpVCadBolaoDet.getCount();ind++ ) {

                VCadBolaoDet jogo = new VCadBolaoDet(adpVCadBolaoDet.getItem(ind).CAD_BOLAO_DET_ID,
                        adpVCadBolaoDet.getItem(ind).CAMP_JOG_ID,
                        adpVCadBolaoDet.getItem(ind).RESULTADO_TMP,
                        adpVCadBolaoDet.getItem(ind).PLACAR_C_TMP,
                        adpVCadBolaoDet.getItem(ind).PLACAR_F_TMP );

                lista.add(jogo);
            }

            Gson gson = new Gson();
            // Gson turns the list into a JSON array string, which is sent as the single "jogos"
            // parameter.
            String jogos = gson.toJson(lista);

            progressDialog = ProgressDialog.show(ActBolao.this,
                    getResources().getString(R.string.msg_efetuando_conexao),
                    "Enviando dados...", true);

            String url = variaveis.URLProtocol + "://" + variaveis.URLServer + "/futebolapi/api/bolao/postAposta";
            restClient = new RestClient(url);
            restClient.setMetodoCallBack(SalvaApostaResposta);
            restClient.AddHeader("AUTHTOKEN", variaveis.usrToken);
            restClient.AddHeader("ID", String.valueOf(variaveis.UsrId));
            restClient.AddHeader("IP", "::2");
            restClient.AddHeader("Accept", "application/json");
            restClient.AddHeader("Content-Type", "application/json");

            restClient.AddParam("NomeCli", editCliente.getText().toString());
            restClient.AddParam("Origem", "2");
            // The pool id comes from the pool at posicaoAtual, the spinner position, rather than
            // from cadBolaoId.
            restClient.AddParam("ID",
                    String.valueOf(adpCadBolao.getItem(posicaoAtual).Id));
            restClient.AddParam("jogos", jogos);

            restClient.executar(RestClient.RequestMethod.POST);
        }
    };

    /**
     * Shared by a new bet and a pre-ticket confirmation: on 200 it keeps the returned code, offers
     * to print and resets the form.
     */
    private Runnable SalvaApostaResposta = new Runnable(){
        @Override
        public void run() {

            int resultCode = restClient.getResponseCode();

            if (resultCode == 200) {

                // salva codigo da aposta
                variaveis.ultCodAposta = restClient.getResponseValue("Codigo");

                // One reconnection is tried before deciding; if the printer is still inactive, the
                // code is only shown in a toast.
                if (!variaveis.imp.ativa()) {
                    variaveis.imp.reconectar();
                }
                // pergunta se deseja imprimir
                if (variaveis.imp.ativa())
                    messageBox.showConfirm(ActBolao.this, "Imprimir aposta", "Deseja imprimir agora?", listenerImprimirAposta);
                else
                    messageBox.toast(ActBolao.this, "Informações enviadas com sucesso. " + variaveis.ultCodAposta);

                // Runs right after the prompt or toast is shown; printing later needs only
                // variaveis.ultCodAposta, so clearing the form does not affect it.
                limpar();

            } else {
                messageBox.toast(ActBolao.this, "1: resultCode(" + resultCode + ") " + restClient.getErrorMessage() + " - " + restClient.getResponseValue("Message"));
            }

            // Dismissed after either outcome; the print prompt opens its own dialog when the user
            // accepts.
            progressDialog.dismiss();
        }

    };

    private DialogInterface.OnClickListener listenerImprimirAposta = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {

            // Fetches the saved ticket by the code in ultCodAposta, passed in the COD header, and
            // PegaBilheteResposta prints it.
            progressDialog = ProgressDialog.show(ActBolao.this,
                    getResources().getString(R.string.msg_efetuando_conexao),
                    "Aguarde impressão", true);

            String url = variaveis.URLProtocol + "://" + variaveis.URLServer + "/futebolapi/api/CaixaBolao/DetalheAposta/0";
            restClient = new RestClient(url);
            restClient.setMetodoCallBack(PegaBilheteResposta);
            restClient.AddHeader("AUTHTOKEN", variaveis.usrToken);
            restClient.AddHeader("ID", String.valueOf(variaveis.UsrId));
            restClient.AddHeader("COD", variaveis.ultCodAposta);
            restClient.AddHeader("INT", "1");
            restClient.AddHeader("Accept", "application/json");
            restClient.AddHeader("Content-Type", "application/json");


            restClient.executar(RestClient.RequestMethod.GET);

        }
    };

    /**
     * Turns the ticket detail into text with brace markup tags for variaveis.imp and prints it.
     * Mod_Imp 0 and 2 use 48-column rules, 1 and 3 use 32 columns, and any other value adds no
     * lines at all.
     */
    private Runnable PegaBilheteResposta = new Runnable(){
        @Override
        public void run() {
            // Any exception not handled inside, such as a date string shorter than 16 characters,
            // ends in the outer catch, which shows a "15:" toast and dismisses the dialog.
            try {
                int resultCode = restClient.getResponseCode();

                if (resultCode == 200 ) {

                    JSONObject dados = null;

                    try {
                        dados = new JSONObject(restClient.getResponse());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Recupera dados aposta
                    JSONObject aposta = null;
                    JSONArray itens = null;
                    String data_reimp = "";
                    if ( dados != null ) {
                        try {
                            aposta = dados.getJSONObject("aposta");
                            itens = dados.getJSONArray("itens");
                            // All three keys are required; a missing one throws to the
                            // JSONException catch, and nothing is printed.
                            data_reimp = dados.getString("data_reimp");

                            if (aposta != null && itens != null) {
                                Format formatter;
                                String cliente, login, vl_aposta, vl_premio, vl_premio_estimado;

                                //cabecalho
                                StringBuffer imprimir = new StringBuffer();

                                double v_apostado, v_premio, v_premio_estimado;
                                int impresso;
                                Date dtCalc;

                                String tagBR = "{br}";
                                String sResultado = "";
                                String tagPrefixo = "";
                                String tmpDt = "";
                                String dtCadastro = "";
                                String codigo = "";

                                // 1 prints the text, a barcode and the footer as three jobs; any
                                // other value appends the footer and prints a single job.
                                int impBcode = Config.Imp_Cod_Barra;

                                // Modes 2 and 3 put the {s} tag in front of each line that uses
                                // tagPrefixo; modes 0 and 1 leave it empty.
                                if ( variaveis.Mod_Imp == 2 || variaveis.Mod_Imp == 3) {
                                    tagPrefixo = "{s}";
                                }


                                if ( variaveis.Mod_Imp == 0 || variaveis.Mod_Imp == 2 ) {
                                    // 48 caracteres
                                    imprimir.append("{reset}" + tagPrefixo + "================================================" + tagBR );
                                    imprimir.append("{reset}" + tagPrefixo + "{center}{w}{h}" + Config.Emp_Nome+ tagBR );
                                    if ( !Config.Emp_Fone.isEmpty() )
                                        imprimir.append("{reset}" + tagPrefixo + "{center}Fone: {b}" + Config.Emp_Fone + tagBR );
                                    imprimir.append("{reset}" + tagPrefixo + "================================================" + tagBR );
                                } else if (variaveis.Mod_Imp == 1 || variaveis.Mod_Imp == 3) {
                                    // 32 caracteres
                                    imprimir.append("{reset}" + tagPrefixo + "================================" + tagBR );
                                    imprimir.append("{reset}" + tagPrefixo + "{center}{w}{h}"+ Config.Emp_Nome + tagBR );
                                    if ( !Config.Emp_Fone.isEmpty() )
                                        imprimir.append("{reset}" + tagPrefixo + "{center}Fone: {b}" + Config.Emp_Fone + tagBR );
                                    imprimir.append("{reset}" + tagPrefixo + "================================" + tagBR );
                                }

                                // Date fields are read by fixed positions: year at 0–3, month at
                                // 5–6, day at 8–9, hour at 11–12 and minute at 14–15, with seconds
                                // set to 0.
                                tmpDt = aposta.getString("dt_cad");

                                // The month is reduced by one to the zero-based form that the date
                                // pickers also pass to funcoes.getDate.
                                dtCalc = funcoes.getDate(funcoes.tentaParaInteger(tmpDt.substring(0, 4)),
                                        funcoes.tentaParaInteger(tmpDt.substring(5, 7)) - 1,
                                        funcoes.tentaParaInteger(tmpDt.substring(8, 10)),
                                        funcoes.tentaParaInteger(tmpDt.substring(11, 13)),
                                        funcoes.tentaParaInteger(tmpDt.substring(14, 16)), 0);

                                // Also used for each match's start time below, so ticket and match
                                // times share one format.
                                formatter = new SimpleDateFormat("dd/MM/yy - HH:mm");

                                dtCadastro = formatter.format(dtCalc);
                                cliente = aposta.getString("cliente");
                                login = aposta.getString("login");

                                vl_aposta = aposta.getString("vl_aposta");
                                vl_premio = aposta.getString("vl_premio");
                                vl_premio_estimado = aposta.getString("vl_premio_estimado");

                                codigo = aposta.getString("codigo");
                                // impresso above 0 marks a reprint: the code is printed at normal
                                // size with a second-copy line and data_reimp; otherwise the code
                                // is printed with the {w}{h} tags.
                                impresso = funcoes.tentaParaInteger( aposta.getString("impresso") );

                                if (variaveis.Mod_Imp == 0  || variaveis.Mod_Imp == 2 ) {
                                    imprimir.append("{left}" + tagPrefixo + "DATA....: {b}" + dtCadastro + "{br}");
                                    imprimir.append("{reset}" + tagPrefixo + "CLIENTE.: {b}" + cliente + "{br}");
                                    imprimir.append("{reset}" + tagPrefixo + "OPERADOR: {b}" + login + "{br}");
                                    imprimir.append("{reset}" + tagPrefixo + "================================================" + tagBR );
                                    imprimir.append("{reset}" + tagPrefixo + "{center}SUAS SELEÇÕES" + tagBR );
                                } else if (variaveis.Mod_Imp == 1 || variaveis.Mod_Imp == 3) {
                                    // In the 32-column layout, only the first of these lines
                                    // starts with {reset} and the prefix, and {b} is closed with
                                    // {/b} on each line.
                                    imprimir.append("{reset}" + tagPrefixo + "{left}DATA....: {b}" + dtCadastro + "{/b}" + tagBR );
                                    imprimir.append("CLIENTE.: {b}" + cliente + "{/b}" + tagBR );
                                    imprimir.append("OPERADOR: {b}" + login + "{/b}" + tagBR );
                                    imprimir.append("================================" + tagBR );
                                    imprimir.append("{reset}" + tagPrefixo + "{center}SUAS SELEÇÕES" + tagBR );
                                }

                                // dados apostados
                                JSONObject itemTmp;
                                for (int indice=0; indice < itens.length(); indice++) {
                                    itemTmp = (JSONObject) itens.get(indice);
                                    String casa_time = itemTmp.getString("casa_time");
                                    String visit_time = itemTmp.getString("visit_time");

                                    String resTmp;

                                    // Missing or non-numeric score and pick fields fall back to -1
                                    // and "", so a match without them prints an empty pick line.
                                    int placar_c = -1;
                                    int placar_f = -1;
                                    String palpite = "";

                                    try {
                                        placar_c = itemTmp.getInt("placar_c");
                                    } catch (Exception e) {
                                        placar_c = -1;
                                    }

                                    try {
                                        placar_f = itemTmp.getInt("placar_f");
                                    }catch (Exception e) {
                                        placar_f = -1;
                                    }

                                    try {
                                        palpite = itemTmp.getString("resultado");
                                    } catch (Exception e) {
                                        palpite = "";
                                    }

                                    resTmp = casa_time + " x " + visit_time;
                                    sResultado = "";

                                    // A full score pair wins over a 1/X/2 pick: scores 2 and 1
                                    // print "Resultado exato: 2 x 1" even when a pick is present.
                                    if (placar_c >= 0 && placar_f >= 0) {
                                        sResultado = "Resultado exato: {b}" + String.valueOf(placar_c) + " x " + String.valueOf(placar_f);
                                    } else if ( !palpite.isEmpty() ) {
                                        // "1", "X" and "2" map to home, draw and away; any other
                                        // value leaves the pick line empty.
                                        if ( palpite.equals("1") )
                                            sResultado = "Vencedor do encontro: {b}Casa";

                                        if ( palpite.equals("X") )
                                            sResultado = "Vencedor do encontro: {b}Empate";

                                        if ( palpite.equals("2") )
                                            sResultado = "Vencedor do encontro: {b}Fora";
                                    }

                                    String tmpDtHrIni = itemTmp.getString("dt_hr_ini");

                                    Date dtCalc1 = funcoes.getDate(funcoes.tentaParaInteger(tmpDtHrIni.substring(0, 4)),
                                            funcoes.tentaParaInteger(tmpDtHrIni.substring(5, 7)) - 1,
                                            funcoes.tentaParaInteger(tmpDtHrIni.substring(8, 10)),
                                            funcoes.tentaParaInteger(tmpDtHrIni.substring(11, 13)),
                                            funcoes.tentaParaInteger(tmpDtHrIni.substring(14, 16)), 0);

                                    String dtHrIni = formatter.format(dtCalc1);
                                    String camp_nome = itemTmp.getString("camp_nome");

                                    if (variaveis.Mod_Imp == 0 || variaveis.Mod_Imp == 2 ) {
                                        imprimir.append("{reset}{left}" + tagPrefixo + "------------------------------------------------" + tagBR );
                                        imprimir.append("{reset}" + tagPrefixo + resTmp + tagBR );
                                        imprimir.append("{reset}" + tagPrefixo + dtHrIni + tagBR );
                                        imprimir.append("{reset}" + tagPrefixo + sResultado + tagBR );
                                    } else if (variaveis.Mod_Imp == 1 || variaveis.Mod_Imp == 3) {
                                        // 32 caracteres
                                        imprimir.append("{reset}" + tagPrefixo + "{left}--------------------------------" + tagBR );
                                        imprimir.append(resTmp + tagBR );
                                        imprimir.append(dtHrIni + tagBR );
                                        imprimir.append(sResultado + tagBR );
                                    }
                                }

                                v_apostado = funcoes.tentaParaDouble(vl_aposta);
                                v_premio = funcoes.tentaParaDouble(vl_premio);
                                v_premio_estimado = funcoes.tentaParaDouble(vl_premio_estimado);

                                // A positive estimated prize replaces the stored prize: vl_premio
                                // 100 and vl_premio_estimado 250 print 250, and an estimate of 0
                                // prints 100.
                                double vlPremio = v_premio;
                                if (v_premio_estimado > 0) {
                                    vlPremio = v_premio_estimado;
                                }

                                if (variaveis.Mod_Imp == 0 || variaveis.Mod_Imp == 2 ) {
                                    // 48 caracteres
                                    imprimir.append("{reset}" + tagPrefixo + "================================================" + tagBR );
                                    imprimir.append("{reset}" + tagPrefixo + "TOTAL APOSTADO: {b}" + funcoes.formatoMoeda(v_apostado) + tagBR );
                                    imprimir.append("{reset}" + tagPrefixo + "PRÊMIO LÍQUIDO: {b}" + funcoes.formatoMoeda(vlPremio) + tagBR );
                                    imprimir.append("{reset}" + tagPrefixo + "================================================" + tagBR );
                                    imprimir.append("{reset}" + tagPrefixo + "{center}CÓDIGO DO BILHETE" + tagBR );

                                    if (impresso > 0) {
                                        imprimir.append("{reset}" + tagPrefixo + "{center}" + codigo + tagBR );
                                        imprimir.append("{reset}" + tagPrefixo + "{center}2a V I A - " + data_reimp + tagBR);
                                    } else {
                                        imprimir.append("{reset}" + tagPrefixo + "{center}{w}{h}" + codigo + tagBR);
                                    }
                                } else if (variaveis.Mod_Imp == 1 || variaveis.Mod_Imp == 3) {
                                    // 32 caracteres
                                    imprimir.append("================================" + tagBR );
                                    imprimir.append("{reset}" + tagPrefixo + "TOTAL APOSTADO: {b}" + funcoes.formatoMoeda(v_apostado) + tagBR );
                                    imprimir.append("{reset}" + tagPrefixo + "PRÊMIO LÍQUIDO: {b}" + funcoes.formatoMoeda(vlPremio) + tagBR );
                                    imprimir.append("{reset}" + tagPrefixo + "================================" + tagBR );
                                    imprimir.append("{reset}" + tagPrefixo + "{center}CÓDIGO DO BILHETE" + tagBR );

                                    if ( impresso > 0 ) {
                                        imprimir.append("{reset}" + tagPrefixo + "{center}" + codigo + tagBR );
                                        imprimir.append("{reset}" + tagPrefixo + "{center}2a V I A - " + data_reimp + tagBR);
                                    } else
                                        imprimir.append("{reset}" + tagPrefixo + "{center}{w}{h}" + codigo + tagBR);
                                }

                                // rodape
                                StringBuffer rodape = new StringBuffer();

                                // The footer lists the same messages in both widths; in the
                                // 32-column form, the last fixed lines go out without {reset}, the
                                // prefix or {center}.
                                if ( variaveis.Mod_Imp == 1 ||
                                        variaveis.Mod_Imp == 3 ) {
                                    rodape.append("{reset}" + tagPrefixo + "{center}CASO MAIS DE UM BILHETE" + tagBR );
                                    rodape.append("{reset}" + tagPrefixo + "{center}SEJA PREMIADO, O PRÊMIO TOTAL" + tagBR );
                                    rodape.append("{reset}" + tagPrefixo + "{center}SERÁ DIVIDIDO ENTRE" + tagBR );
                                    rodape.append("{reset}" + tagPrefixo + "{center}TODOS OS VENCEDORES" + tagBR + tagBR );
                                    rodape.append("{reset}" + tagPrefixo + "{center}CONFIRA SEU BILHETE" + tagBR );
                                    rodape.append("PRÊMIO VÁLIDO SOMENTE COM" + tagBR);
                                    rodape.append("APRESENTAÇÃO DO COMPROVANTE" + tagBR);
                                    rodape.append("VOLTE SEMPRE" + tagBR);

                                    // Each of the three configured messages gets its own centered
                                    // line only when it is not empty.
                                    if ( !Config.Msg1.isEmpty() ) {
                                        rodape.append("{reset}" + tagPrefixo + "{center}" + Config.Msg1 + tagBR );
                                    }

                                    if ( !Config.Msg2.isEmpty() ) {
                                        rodape.append("{reset}" + tagPrefixo + "{center}" + Config.Msg2 + tagBR );
                                    }

                                    if ( !Config.Msg3.isEmpty() ) {
                                        rodape.append("{reset}" + tagPrefixo + "{center}" + Config.Msg3 + tagBR );
                                    }
                                } else if ( variaveis.Mod_Imp == 0 ||
                                        variaveis.Mod_Imp == 2 ) {
                                    rodape.append("{reset}" + tagPrefixo + "{center}CASO MAIS DE UM BILHETE" + tagBR );
                                    rodape.append("{reset}" + tagPrefixo + "{center}SEJA PREMIADO, O PRÊMIO TOTAL" + tagBR );
                                    rodape.append("{reset}" + tagPrefixo + "{center}SERÁ DIVIDIDO ENTRE" + tagBR );
                                    rodape.append("{reset}" + tagPrefixo + "{center}TODOS OS VENCEDORES" + tagBR + tagBR );
                                    rodape.append("{reset}" + tagPrefixo + "{center}CONFIRA SEU BILHETE" + tagBR );
                                    rodape.append("{reset}" + tagPrefixo + "{center}PRÊMIO VÁLIDO SOMENTE COM" + tagBR );
                                    rodape.append("{reset}" + tagPrefixo + "{center}APRESENTAÇÃO DO COMPROVANTE" + tagBR );
                                    rodape.append("{reset}" + tagPrefixo + "{center}VOLTE SEMPRE" + tagBR );

                                    if ( !Config.Msg1.isEmpty() ) {
                                        rodape.append("{reset}" + tagPrefixo + "{center}" + Config.Msg1 + tagBR );
                                    }

                                    if ( !Config.Msg2.isEmpty() ) {
                                        rodape.append("{reset}" + tagPrefixo + "{center}" + Config.Msg2 + tagBR );
                                    }

                                    if ( !Config.Msg3.isEmpty() ) {
                                        rodape.append("{reset}" + tagPrefixo + "{center}" + Config.Msg3 + tagBR );
                                    }
                                }

                                // A reconnection is tried once before printing; if the printer is
                                // still inactive, only a toast is shown.
                                if (!variaveis.imp.ativa()) {
                                    // tenta reconectar
                                    variaveis.imp.reconectar();
                                }

                                if (variaveis.imp.ativa()) {
                                    try {
                                        if (impBcode == 1) {
                                            variaveis.imp.imprimir(imprimir.toString(), false);

                                            // codigo de barras
                                            variaveis.imp.printBarcode(BluetoothPrinter.BARCODE_CODE39, codigo.replace(" ", "").toUpperCase().getBytes());

                                            variaveis.imp.imprimir(rodape.toString(), true);
                                        } else {
                                            imprimir.append(rodape.toString());
                                            variaveis.imp.imprimir(imprimir.toString(), true);
                                        }
                                    } catch (Exception e) {
                                        // String.valueOf turns a null message into "null" so the
                                        // check cannot throw; any message other than a broken pipe
                                        // is only reported.
                                        if (String.valueOf(e.getMessage()).toUpperCase().indexOf("BROKEN PIPE") < 0) {
                                            messageBox.toast(ActBolao.this, "Erro na impressora: " + e.getMessage());
                                        } else {
                                            try {
                                                messageBox.toast(ActBolao.this, "Tentando reconectar a impressora...");

                                                // On a broken pipe, the printer is reconnected once
                                                // and the whole job is sent again from the start, so
                                                // part of the ticket may be printed twice.
                                                variaveis.imp.reconectar();

                                                if (impBcode == 1) {
                                                    variaveis.imp.imprimir(imprimir.toString(), false);

                                                    // codigo de barras
                                                    variaveis.imp.printBarcode(BluetoothPrinter.BARCODE_CODE39, codigo.replace(" ", "").toUpperCase().getBytes());

                                                    variaveis.imp.imprimir(rodape.toString(), true);
                                                } else {
                                                    // imprimir already holds the footer.
                                                    variaveis.imp.imprimir(imprimir.toString(), true);
                                                }
                                            } catch (Exception ex) {
                                                messageBox.toast(ActBolao.this, "Erro na impressora: " + ex.getMessage());
                                            }
                                        }
                                    }
                                } else {
                                    messageBox.toast(ActBolao.this, "Impressora não conectada.");
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                } else {
                    messageBox.toast(ActBolao.this, "14: resultCode(" + resultCode + ") " + restClient.getErrorMessage() + " - " + restClient.getResponseValue("Message"));
                }

                // Dismissed on the normal path; the outer catch dismisses it on failure, so the
                // dialog is not left showing either way.
                progressDialog.dismiss();
            } catch (Exception e) {
                messageBox.toast(ActBolao.this, "15: " + e.getMessage());
                progressDialog.dismiss();
            }
        }
    };

    /**
     * Fills the cash tab: sums the resumo rows into the totals and lists each ticket of the dados
     * array in lstCaixa.
     */
    private Runnable PesqCaixaResposta = new Runnable(){
        @Override
        public void run() {
            int resultCode = restClient.getResponseCode();

            if (resultCode == 200) {
                // A new adapter for each search, so the list shows only this search's tickets.
                adpBilhetes = new BilhetesBolaoArrayAdapter(ActBolao.this);

                // sucesso - retorno objeto com contrato
                JSONObject dados = null;
                try {
                    dados = new JSONObject(restClient.getResponse());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONArray resumo = null;
                JSONArray lancamentos = null;

                try {
                    resumo = dados.getJSONArray("resumo");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    lancamentos = dados.getJSONArray("dados");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // CAIXA
                // RESUMO
                int nApostas = 0;
                double totApostado = 0;
                double totPremioPago = 0;
                double totComissao = 0;


                // caixa
                if (resumo != null) {
                    // Sums across all resumo rows, each field on its own try, so a row without one
                    // field still adds its other fields.
                    for (int i = 0; i < resumo.length(); i++) {
                        try{
                            nApostas += ((JSONObject) resumo.get(i)).getInt("NApostas");
                        } catch (Exception e){

                        }

                        try{
                            totApostado += ((JSONObject) resumo.get(i)).getDouble("TotalBruto");
                        } catch (Exception e){

                        }

                        try{
                            totPremioPago += ((JSONObject) resumo.get(i)).getDouble("TotalPago");
                        } catch (Exception e){

                        }

                        try{
                            totComissao += ((JSONObject) resumo.get(i)).getDouble("TotalComissaoUser");
                        } catch (Exception e){

                        }
                    }
                }

                txtQtd.setText(String.valueOf(nApostas));
                txtBruto.setText(funcoes.formatoMoeda(totApostado));
                txtPago.setText(funcoes.formatoMoeda(totPremioPago));
                txtComissao.setText(funcoes.formatoMoeda(totComissao));
                // Net is gross minus the sum of paid prizes and commission: 500 gross, 120 paid
                // and 50 commission show 330.
                txtLiquido.setText(funcoes.formatoMoeda(totApostado - (totPremioPago + totComissao)));

                // aposta
                String codigoFormatado = "";
                String cliente = "";
                String vlApostaTxt = "";
                String vlPremioTxt = "";
                String statusDesc = "";
                String qtdAcertosTXT = "";

                if ( lancamentos != null )
                for (int indice = 0; indice < lancamentos.length(); indice++) {
                    try {
                        // All six fields are needed; a ticket missing any of them is skipped
                        // whole, and the other tickets are still listed.
                        codigoFormatado = ((JSONObject) lancamentos.get(indice)).getString("codigo");
                        vlApostaTxt = ((JSONObject) lancamentos.get(indice)).getString("vl_aposta");
                        vlPremioTxt = ((JSONObject) lancamentos.get(indice)).getString("vl_premio");
                        cliente = ((JSONObject) lancamentos.get(indice)).getString("cliente");
                        statusDesc = ((JSONObject) lancamentos.get(indice)).getString("status_desc");
                        qtdAcertosTXT = ((JSONObject) lancamentos.get(indice)).getString("qtd_acertos");

                        Bilhetes bilhete = new Bilhetes(ActBolao.this);
                        bilhete.codigoFormatado = codigoFormatado;
                        bilhete.cliente = cliente;
                        bilhete.statusCalc = statusDesc;
                        bilhete.vlAposta = funcoes.tentaParaDouble( vlApostaTxt );
                        // Amounts and hit counts come in as strings and go through the lenient
                        // tentaPara conversions.
                        bilhete.StoredVlPremio = funcoes.tentaParaDouble(vlPremioTxt);
                        bilhete.Qtd_Acertos = funcoes.tentaParaInteger(qtdAcertosTXT);

                        adpBilhetes.addItem(bilhete);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                lstCaixa.setAdapter(adpBilhetes);
            } else {
                // Unlike the other callbacks, this message does not include the status code.
                messageBox.toast(ActBolao.this, restClient.getErrorMessage() + " - " + restClient.getResponseValue("Message"));
            }

            progressDialog.dismiss();
        }

    };

    /**
     * Fetches the pools with a blocking call and fills the pool spinner; each pool keeps its list
     * of events, and the events keep the picks entered for them.
     */
    public void PegaBoloes() {
        adpCadBolao = new CadBolaoAdapter(ActBolao.this);

        progressDialog = ProgressDialog.show(ActBolao.this,
                getResources().getString(R.string.msg_efetuando_conexao),
                "Enviando dados...", true);

        String url = variaveis.URLProtocol + "://" + variaveis.URLServer + "/futebolapi/api/bolao/apostaGetBoloes";
        restClient = new RestClient(url);
        restClient.AddHeader("AUTHTOKEN", variaveis.usrToken);
        restClient.AddHeader("ID", String.valueOf(variaveis.UsrId));
        restClient.AddHeader("IP", "::2");
        restClient.AddHeader("Content-Type", "application/json");

        String resultado = "";
        try {
            // executarSync waits for the reply on the calling thread, so the code below runs only
            // after the response, or the exception, has arrived.
            resultado = restClient.executarSync(RestClient.RequestMethod.GET);

            if (!resultado.isEmpty()) {
                JSONArray listaJson = new JSONArray(resultado);

                // One malformed pool goes to the inner catch and is skipped; the other pools are
                // still added.
                for (int indice = 0; indice < listaJson.length(); indice++){
                    try {
                        int id = 0;
                        double Vl_Aposta = 0d;
                        double Vl_Premio = 0d;
                        double Vl_Premio_Estimado = 0d;
                        String desc = "";
                        int Tipo_Resultado = 0;

                        id = ((JSONObject) listaJson.get(indice)).getInt("ID");
                        desc = ((JSONObject) listaJson.get(indice)).getString("DESCRICAO");
                        Vl_Aposta = ((JSONObject) listaJson.get(indice)).getDouble("VL_APOSTA");
                        Tipo_Resultado = ((JSONObject) listaJson.get(indice)).getInt("TIPO_RESULTADO");
                        Vl_Premio = ((JSONObject) listaJson.get(indice)).getDouble("VL_PREMIO");
                        Vl_Premio_Estimado = ((JSONObject) listaJson.get(indice)).getDouble("VL_PREMIO_ESTIMADO");

                        // Only pools of result types 1 (exact score) and 2 (1/X/2 pick) are kept;
                        // any other type is left out of the spinner.
                        if (Tipo_Resultado == 1 || Tipo_Resultado == 2) {

                            String tmpDt = (((JSONObject) listaJson.get(indice)).getString("DT_FIM"));

                            Date dtCalc = funcoes.getDate(funcoes.tentaParaInteger(tmpDt.substring(0, 4)),
                                    funcoes.tentaParaInteger(tmpDt.substring(5, 7)) - 1,
                                    funcoes.tentaParaInteger(tmpDt.substring(8, 10)),
                                    funcoes.tentaParaInteger(tmpDt.substring(11, 13)),
                                    funcoes.tentaParaInteger(tmpDt.substring(14, 16)), 0);

                            CadBolao tmpCad = new CadBolao();
                            tmpCad.Id = id;
                            // The pool's end date is appended to its description, so pools with
                            // the same name can be told apart in the spinner.
                            tmpCad.Descricao = desc + " - " + funcoes.dateToString(dtCalc);
                            tmpCad.Vl_Aposta = Vl_Aposta;
                            tmpCad.Tipo_Resultado = Tipo_Resultado;
                            tmpCad.Vl_Premio = Vl_Premio;

                            // As on the printed ticket, a positive estimated prize replaces the
                            // stored one.
                            if (Vl_Premio_Estimado > 0)
                                tmpCad.Vl_Premio = Vl_Premio_Estimado;

                            // LISTA EVENTOS
                            JSONArray listaJsonEventos = ((JSONObject) listaJson.get(indice)).getJSONArray("ListaEventos");

                            if (listaJsonEventos != null) {
                                int CAD_BOLAO_DET_ID = 0;
                                int CAMP_JOG_ID = 0;
                                String CAMP_NOME = "";
                                String CASA_TIME = "";
                                String VISIT_TIME = "";

                                // Each event is filled from a row of ListaEventos; a row missing a
                                // field throws, and the whole pool is skipped.
                                for (int a = 0; a < listaJsonEventos.length(); a++) {
                                    CAD_BOLAO_DET_ID = ((JSONObject) listaJsonEventos.get(a)).getInt("CAD_BOLAO_DET_ID");
                                    CAMP_JOG_ID = ((JSONObject) listaJsonEventos.get(a)).getInt("CAMP_JOG_ID");
                                    CAMP_NOME = ((JSONObject) listaJsonEventos.get(a)).getString("CAMP_NOME");
                                    CASA_TIME = ((JSONObject) listaJsonEventos.get(a)).getString("CASA_TIME");
                                    VISIT_TIME = ((JSONObject) listaJsonEventos.get(a)).getString("VISIT_TIME");

                                    tmpDt = ((JSONObject) listaJsonEventos.get(a)).getString("DT_HR_INI");

                                    dtCalc = funcoes.getDate(funcoes.tentaParaInteger(tmpDt.substring(0, 4)),
                                            funcoes.tentaParaInteger(tmpDt.substring(5, 7)) - 1,
                                            funcoes.tentaParaInteger(tmpDt.substring(8, 10)),
                                            funcoes.tentaParaInteger(tmpDt.substring(11, 13)),
                                            funcoes.tentaParaInteger(tmpDt.substring(14, 16)), 0);

                                    VCadBolaoDet det = new VCadBolaoDet();
                                    det.CAD_BOLAO_DET_ID = CAD_BOLAO_DET_ID;
                                    det.CAMP_JOG_ID = CAMP_JOG_ID;
                                    // Every event copies its pool's result type, so the per-row
                                    // checks in onClick and the save validation can read it
                                    // without looking up the pool.
                                    det.TipoResultado = Tipo_Resultado;
                                    det.CampNome = CAMP_NOME;
                                    det.CasaTime = CASA_TIME;
                                    det.VisitTime = VISIT_TIME;
                                    det.DtHrIni = funcoes.dateToString(dtCalc);

                                    tmpCad.ListaEventos.add(det);
                                }
                            }

                            adpCadBolao.addItem(tmpCad);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                messageBox.toast(ActBolao.this, "Erro ao consultar dados.");
            }
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The adapter is set even when the request failed or returned nothing, and then the
        // spinner shows no pools.
        spnBolao.setAdapter(adpCadBolao);

        // Choosing a pool records its id and position and loads its games; Android normally also
        // reports the first selection once items exist, which loads the first pool without user
        // action.
        spnBolao.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent,
                                       View view, int posicao, long id) {
                cadBolaoId = adpCadBolao.getItem(posicao).Id;
                posicaoAtual = posicao;
                CarregarJogos(posicao);
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Dismissed in the same call that showed it, since the request above does not return until
        // the reply arrives.
        progressDialog.dismiss();
    }

    /**
     * Rebuilds the games list from the pool's own events; picks already stored on those objects
     * are kept, and only limpar resets them.
     */
    public void CarregarJogos (int posicao) {
        adpVCadBolaoDet = new VCadBolaoDetAdapter(ActBolao.this);
        ArrayList<VCadBolaoDet> listaVCadBolao = adpCadBolao.getItem(posicao).ListaEventos;

        if (listaVCadBolao.size() > 0) {
            for(int ind=0;ind<listaVCadBolao.size();ind++) {
                adpVCadBolaoDet.addItem(listaVCadBolao.get(ind));
            }
        }

        listView1.setAdapter(adpVCadBolaoDet);
    }

    /**
     * Returns to new-bet mode: unlocks the pool and client fields, clears the code and resets the
     * picks of the pool at posicaoAtual.
     */
    public void limpar() {
        spnBolao.setEnabled(true);
        editCliente.setEnabled(true);
        editCliente.setText("");
        codPreBi = "";
        adpVCadBolaoDet = new VCadBolaoDetAdapter(ActBolao.this);
        ArrayList<VCadBolaoDet> listaVBilDet = adpCadBolao.getItem(posicaoAtual).ListaEventos;

        if (listaVBilDet.size() > 0) {

            for(int ind=0;ind<listaVBilDet.size();ind++) {

                VCadBolaoDet item = listaVBilDet.get(ind);
                // "" and -1 are the unset values that the save validation rejects, so every game
                // must be filled in again before saving.
                item.RESULTADO_TMP = "";
                item.PLACAR_C_TMP = -1;
                item.PLACAR_F_TMP = -1;

                // Only the current pool's events are reset; events of other pools keep any picks
                // entered earlier.
                adpVCadBolaoDet.addItem(item);
            }
        }
        listView1.setAdapter(adpVCadBolaoDet);
    }

    // controle data picker

    private void exibeData(View v) {
        // The picker opens at the date already chosen for that end of the range; a view that is
        // neither date button opens no picker.
        Calendar data = Calendar.getInstance();

        // recupera data selecionada
        if (v == btDtIni) {
            data.setTime(dataIni);
        } else if (v == btDtFim) {
            data.setTime(dataFim);
        }

        int ano = data.get(Calendar.YEAR);
        int mes = data.get(Calendar.MONTH);
        int dia = data.get(Calendar.DATE);

        // The start and end buttons use different listeners so each picker writes only its own end
        // of the range.
        if (v == btDtIni) {
            DatePickerDialog dataDialog = new DatePickerDialog(this,
                    new SelecionaDataListener(),
                    ano, mes, dia);
            dataDialog.show();
        } else if (v == btDtFim) {
            DatePickerDialog dataDialog = new DatePickerDialog(this,
                    new SelecionaDataListener2(),
                    ano, mes, dia);
            dataDialog.show();
        }
    }

    //Classe privada criada para responder aos eventos.
    private class ExibeDataListener implements View.OnClickListener, View.OnFocusChangeListener {
        @Override
        public void onClick(View v) {
            exibeData( v );
        }
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus)
                exibeData( v );
        }
    }

    /**
     * Stores the chosen start date and shows it; the month arrives zero-based from the picker and
     * is passed on as-is.
     */
    private class SelecionaDataListener implements DatePickerDialog.OnDateSetListener {
        public void onDateSet(DatePicker view, int ano, int mes, int dia) {
            String data = funcoes.dateToString(ano, mes, dia);

            dataIni = funcoes.getDate(ano, mes, dia);

            dtIni.setText(data);
        }
    }

    /**
     * Same as the start-date listener, but it writes dataFim and dtFim; nothing here keeps the end
     * date on or after the start date.
     */
    private class SelecionaDataListener2 implements DatePickerDialog.OnDateSetListener {
        public void onDateSet(DatePicker view, int ano, int mes, int dia) {
            String data = funcoes.dateToString(ano, mes, dia);

            dataFim = funcoes.getDate(ano, mes, dia);

            dtFim.setText(data);
        }
    }

}
