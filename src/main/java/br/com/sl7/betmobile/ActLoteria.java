/*
 * Drives a screen where the user picks a draw, an odds option and a set of numbers, enters a stake
 * and a client, and posts the bet to a REST service, then can print a receipt on a Bluetooth
 * printer. On creation it requests the active draws with their odds; the reply fills the draw
 * spinner, and each selection there loads the odds spinner and rebuilds the number grid. Picks
 * live in the shared static list variaveis.Lista as zero-based grid positions, and every change
 * goes through atualizaTela, which redraws the counters and the capped prize. A second flow
 * queries past tickets by date range and status into a list with a total, and a list entry can be
 * reprinted. All requests share the single restClient field and report back through Runnable
 * callbacks that read it.
 */
package br.com.sl7.betmobile;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import br.com.sl7.betmobile.adaptadores.BilhetesArrayAdapter;
import br.com.sl7.betmobile.adaptadores.GridViewAdapter;
import br.com.sl7.betmobile.adaptadores.LoteriaOddsArrayAdapter;
import br.com.sl7.betmobile.adaptadores.LoteriaSorteiosArrayAdapter;
import br.com.sl7.betmobile.entidades.Bilhetes;
import br.com.sl7.betmobile.entidades.Config;
import br.com.sl7.betmobile.entidades.LoteriaOdds;
import br.com.sl7.betmobile.entidades.LoteriaSorteios;
import br.com.sl7.betmobile.util.BluetoothPrinter;
import br.com.sl7.betmobile.util.RestClient;
import br.com.sl7.betmobile.util.funcoes;
import br.com.sl7.betmobile.util.messageBox;
import br.com.sl7.betmobile.util.variaveis;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click handler for the save and ticket-search buttons; both cases are
 * handled in onClick.
 */
public class ActLoteria extends AppCompatActivity implements View.OnClickListener {

    /**
     * Opens the date picker for the view it is attached to, on click or on gaining focus;
     * exibeData only acts when that view is one of the two date buttons.
     */
    private class ExibeDataListener implements View.OnClickListener, View.OnFocusChangeListener {
        @Override
        public void onClick(View v) {
            exibeData(v);
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                exibeData(v);
            }
        }
    }

    /**
     * Stores the picked start date as a Date for the ticket query and as text in dtIni;
     * monthOfYear comes from the picker zero-based and is passed to funcoes.getDate unchanged.
     */
    private class SelecionaDataListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            String data = funcoes.dateToString(year, monthOfYear, dayOfMonth);

            dataIni = funcoes.getDate(year, monthOfYear, dayOfMonth);

            dtIni.setText(data);
        }
    }

    /**
     * Same as SelecionaDataListener, but writes the end date to dataFim and dtFim.
     */
    private class SelecionaDataListener2 implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            String data = funcoes.dateToString(year, monthOfYear, dayOfMonth);

            dataFim = funcoes.getDate(year, monthOfYear, dayOfMonth);

            dtFim.setText(data);

        }
    }

    Spinner spnLoteriaSorteio;
    Spinner spnLoteriaOdds;
    Spinner spnStatus;
    LoteriaSorteiosArrayAdapter adpLoteriaSorteios;
    LoteriaOddsArrayAdapter adpLoteriaOdds;
    ArrayAdapter<String> adpStatus;
    /**
     * Replaced by each request and dismissed by that request's callback.
     */
    ProgressDialog progressDialog;
    TextView txtQtdEscolhidos;
    TextView txtNumerosEscolhidos;
    EditText editCliente;
    EditText editValor;
    TextView txtPremio;
    TextView txtVlTotal;
    EditText dtIni;
    EditText dtFim;
    Button btDtIni;
    Button btDtFim;
    Button btSalvar;
    Button btPesq;
    Button btPesqCaixa;
    /**
     * Start and end of the ticket query range; both start at today and are sent as whole-day
     * bounds.
     */
    Date dataIni;
    Date dataFim;

    ListView lstCaixa;
    BilhetesArrayAdapter adpBilhetes;

    GridViewAdapter adpGridView;

    /**
     * Shared by every request: each request replaces it, and its callback then reads status and
     * body from this field, so a callback must run before the next request is built.
     */
    RestClient restClient;

    /**
     * Server id of the selected draw; it stays 0 until a draw is chosen, and the save check
     * rejects 0.
     */
    int sortId = 0;
    /**
     * Index of the selected draw in adpLoteriaSorteios, used for every lookup of the draw's limits
     * and number count.
     */
    int posicaoAtual = 0;
    /**
     * Set from the selected odds entry: its id, how many numbers must be picked, and the
     * multiplier applied to the stake for the prize preview.
     */
    int lotOddId = 0;
    int qtdEscolher = 0;
    double taxaAtual = 0;
    int statusAtual = 0;

    /**
     * Last ticket JSON returned by a save or a reprint; imprimirBilhete reads every printed field
     * from it and does nothing while it is null.
     */
    JSONObject bilheteResposta;
    /**
     * Code of the last saved ticket, or of the list entry chosen for reprint; the reprint request
     * sends it as COD_BILHETE.
     */
    String ultCodigo = "";

    /**
     * Callback for the ticket query. On success it builds a fresh adapter from the JSON array and
     * adds each row's stake to the total. A row missing any of the five keys throws before its
     * stake is added, so it is neither listed nor counted. A body that does not parse leaves the
     * list empty and the total at zero.
     */
    private Runnable PesqCaixaResposta = new Runnable() {
        public void run() {
            if (restClient.getResponseCode() != 200) {
                messageBox.toast(ActLoteria.this, restClient.getErrorMessage() + " - " + restClient.getResponseValue("Message"));
            } else {
                adpBilhetes = new BilhetesArrayAdapter(ActLoteria.this);
                double somaApostas = 0;

                JSONArray jsonArray = null;

                try {
                    jsonArray = new JSONArray(restClient.getResponse());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            String codigo = ((JSONObject) jsonArray.get(i)).getString("CODIGO");
                            String vlAposta = ((JSONObject) jsonArray.get(i)).getString("VL_APOSTA");
                            String vlPremio = ((JSONObject) jsonArray.get(i)).getString("VL_PREMIO");
                            String cliente = ((JSONObject) jsonArray.get(i)).getString("CLIENTE");
                            String statusDesc = ((JSONObject) jsonArray.get(i)).getString("STATUS_DESC");

                            Bilhetes item = new Bilhetes(ActLoteria.this);

                            item.codigoFormatado = codigo;
                            item.cliente = cliente;
                            item.statusCalc = statusDesc;
                            // Amounts arrive as strings and are converted with
                            // funcoes.tentaParaDouble before being summed.
                            item.vlAposta = funcoes.tentaParaDouble(vlAposta);
                            item.StoredVlPremio = funcoes.tentaParaDouble(vlPremio);

                            somaApostas += item.vlAposta;

                            adpBilhetes.addItem(item);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Example: rows staking 2.00 and 3.50 show a total of 5.50, formatted by
                // formatoMoeda.
                txtVlTotal.setText("Valor total: " + funcoes.formatoMoeda(somaApostas));

                lstCaixa.setAdapter(adpBilhetes);
            }

            // Runs on both paths, so the dialog opened in onClick closes even after an HTTP error.
            progressDialog.dismiss();
        }
    };

    /**
     * Runs when the user confirms the save dialog. onClick has already checked the draw, odds,
     * pick count and stake, so this only builds and posts the request; the reply goes to
     * SalvarApostaResposta.
     */
    private DialogInterface.OnClickListener listenerSalvarAposta = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialogInterface, int i) {
            // Cleared first so that a ticket from an earlier request cannot be printed if this one
            // fails.
            bilheteResposta = null;

            progressDialog = ProgressDialog.show(ActLoteria.this,
                    getResources().getString(R.string.msg_efetuando_conexao),
                    "Enviando dados...", true);

            String strCliente = editCliente.getText().toString().trim();
            double dblValor = funcoes.tentaParaDouble(editValor.getText().toString());

            String xUrl = String.format("%s://%s/futebolapi/api/ApostasLot",
                    variaveis.URLProtocol,
                    variaveis.URLServer);
            // The path literal has no spaces, so only spaces coming from the configured protocol
            // or server are encoded here.
            xUrl = xUrl.replace(" ", "%20");

            restClient = new RestClient(xUrl);
            restClient.setMetodoCallBack(SalvarApostaResposta);
            restClient.AddHeader("AUTHTOKEN", variaveis.usrToken);
            restClient.AddHeader("ID", String.valueOf(variaveis.UsrId));
            restClient.AddHeader("IP", "::2");
            restClient.AddHeader("Content-Type", "application/json");

            restClient.AddParam("CLIENTE", strCliente);
            restClient.AddParam("VL_APOSTA", String.valueOf(dblValor));
            restClient.AddParam("SORT_ID", String.valueOf(sortId));

            // Builds the picks as one-based, comma-separated numbers. Lista holds zero-based grid
            // positions and is kept ascending by atualizaTela. Example: Lista [2, 9] gives "3,10".
            String xDezenas = "";

            for (int j = 0; j < variaveis.Lista.size(); j++) {
                if (j == 0) {
                    xDezenas += String.valueOf(variaveis.Lista.get(j) + 1);
                } else {
                    xDezenas += "," + String.valueOf(variaveis.Lista.get(j) + 1);
                }
            }

            // The odds id leads the list: lotOddId 7 with picks "3,10" gives ITENS "7,3,10".
            String xItens = String.valueOf(lotOddId) + "," + xDezenas;

            restClient.AddParam("ITENS", xItens);

            restClient.executar(RestClient.RequestMethod.POST);

        }
    };

    /**
     * Callback for the reprint fetch. A parsed ticket body becomes bilheteResposta and is printed
     * at once as a second copy when the printer is active or becomes active. A body that is not a
     * JSON object skips printing without a message. The form is cleared on any 200 reply.
     */
    private Runnable reimprimirResposta = new Runnable() {
        public void run() {
            if (restClient.getResponseCode() != 200) {
                messageBox.toast(ActLoteria.this, restClient.getErrorMessage() + " - " + restClient.getResponseValue("Message"));
            } else {
                try {
                    bilheteResposta = new JSONObject(restClient.getResponse());
                } catch (JSONException e) {
                    bilheteResposta = null;
                }

                if (bilheteResposta != null) {
                    // One reconnect attempt before the printer state is checked.
                    if (!variaveis.imp.ativa()) {
                        variaveis.imp.reconectar();
                    }

                    ultCodigo = "";

                    // A reply without CODIGO leaves ultCodigo empty instead of failing.
                    try {
                        ultCodigo = bilheteResposta.getString("CODIGO");
                    } catch (JSONException e) {

                    }

                    if (variaveis.imp.ativa()) {
                        imprimirBilhete(true);
                    } else {
                        messageBox.toast(ActLoteria.this, "Informações enviadas com sucesso. " + ultCodigo);
                    }
                }

                limpar();
            }

            progressDialog.dismiss();
        }
    };

    /**
     * Callback for the save POST. Unlike the reprint path, it asks before printing, through
     * listenerImprimirAposta, and only when the printer is active; otherwise it reports success
     * with the ticket code. limpar runs after any 200 reply, so picks, stake and client are wiped
     * whether or not a ticket is printed.
     */
    private Runnable SalvarApostaResposta = new Runnable() {
        public void run() {
            if (restClient.getResponseCode() != 200) {
                messageBox.toast(ActLoteria.this, restClient.getErrorMessage() + " - " + restClient.getResponseValue("Message"));
            } else {
                try {
                    bilheteResposta = new JSONObject(restClient.getResponse());
                } catch (JSONException e) {
                    bilheteResposta = null;
                }

                if (bilheteResposta != null) {
                    if (!variaveis.imp.ativa()) {
                        variaveis.imp.reconectar();
                    }

                    ultCodigo = "";

                    try {
                        ultCodigo = bilheteResposta.getString("CODIGO");
                    } catch (JSONException e) {

                    }

                    if (variaveis.imp.ativa()) {
                        messageBox.showConfirm(ActLoteria.this, "Imprimir aposta", "Deseja imprimir agora?", listenerImprimirAposta);
                    } else {
                        messageBox.toast(ActLoteria.this, "Informações enviadas com sucesso. " + ultCodigo);
                    }
                }

                limpar();
            }

            progressDialog.dismiss();
        }
    };

    /**
     * Confirmed from the ticket list. It fetches the full ticket for ultCodigo, passed as a
     * header, because the list rows hold only code, amounts, client and status, too few fields to
     * print.
     */
    private DialogInterface.OnClickListener listenerReImprimirAposta = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialogInterface, int i) {
            bilheteResposta = null;

            progressDialog = ProgressDialog.show(ActLoteria.this,
                    getResources().getString(R.string.msg_efetuando_conexao),
                    "Bucando dados...", true);

            String xUrl = String.format("%s://%s/futebolapi/api/ApostaLot/Bilhete",
                    variaveis.URLProtocol,
                    variaveis.URLServer);
            xUrl = xUrl.replace(" ", "%20");

            restClient = new RestClient(xUrl);
            restClient.setMetodoCallBack(reimprimirResposta);
            restClient.AddHeader("AUTHTOKEN", variaveis.usrToken);
            restClient.AddHeader("ID", String.valueOf(variaveis.UsrId));
            restClient.AddHeader("IP", "::2");
            restClient.AddHeader("Content-Type", "application/json");

            restClient.AddHeader("COD_BILHETE", ultCodigo);

            restClient.executar(RestClient.RequestMethod.GET);
        }
    };

    /**
     * Prints the ticket that was just saved as a first copy.
     */
    private DialogInterface.OnClickListener listenerImprimirAposta = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialogInterface, int i) {
            imprimirBilhete(false);
        }
    };

    /**
     * Turns the draw query reply into one spinner entry per future draw. Each entry copies its
     * parent's limits and number count and gets its own list of all of that parent's odds rows. A
     * JSON error inside a parent drops that parent's remaining draws but keeps entries already
     * added.
     */
    private Runnable CarregarSorteiosResposta = new Runnable() {
        public void run() {

            // Created before the status check, so adpLoteriaSorteios is never null afterwards and
            // the getCount checks in montaSupresinha and atualizaTela see zero entries after an
            // error.
            adpLoteriaSorteios = new LoteriaSorteiosArrayAdapter(ActLoteria.this);

            if (restClient.getResponseCode() != 200) {
                messageBox.toast(ActLoteria.this, restClient.getErrorMessage() + " - " + restClient.getResponseValue("Message"));
            } else {
                JSONArray loterias = restClient.getResponseArray("value");

                if (loterias != null) {
                    for (int i = 0; i < loterias.length(); i++) {
                        try {

                            String id = ((JSONObject) loterias.get(i)).getString("ID");
                            String descricao = ((JSONObject) loterias.get(i)).getString("DESCRICAO");
                            String qtd_Dezenas = ((JSONObject) loterias.get(i)).getString("QTD_DEZENAS");
                            String vl_Min_APost = ((JSONObject) loterias.get(i)).getString("VL_MIN_APOST");
                            String vl_Max_APost = ((JSONObject) loterias.get(i)).getString("VL_MAX_APOST");
                            String vl_Max_Premio = ((JSONObject) loterias.get(i)).getString("VL_MAX_PREMIO");

                            // Server time from the DT_SERV response header; draws at or before it
                            // are skipped.
                            String dt = restClient.getResponseHeaderValue("DT_SERV");

                            JSONArray sorteios = ((JSONObject) loterias.get(i)).optJSONArray("LOTERIA_SORTEIOS");
                            JSONArray odds = ((JSONObject) loterias.get(i)).optJSONArray("LOTERIA_ODDS");

                            for (int j = 0; j < sorteios.length(); j++) {
                                String strData = ((JSONObject) sorteios.get(j)).getString("DT_SORTEIO");

                                // DT_SORTEIO is read at fixed offsets: year 0-3, month 5-6, day
                                // 8-9, hour 11-12, minute 14-15, and seconds are dropped. The
                                // month is reduced by one to match the zero-based month that
                                // getDate receives from the date picker.
                                int xAno = funcoes.tentaParaInteger(strData.substring(0, 4));
                                int xMes = funcoes.tentaParaInteger(strData.substring(5, 7));
                                int xDia = funcoes.tentaParaInteger(strData.substring(8, 10));
                                int xHora = funcoes.tentaParaInteger(strData.substring(11, 13));
                                int xMin = funcoes.tentaParaInteger(strData.substring(14, 16));

                                LoteriaSorteios item = new LoteriaSorteios();

                                item.Dt_Sorteio = funcoes.getDate(xAno, xMes - 1, xDia, xHora, xMin, 0);

                                Date dtServ = funcoes.getDate(funcoes.tentaParaInteger(dt.substring(0, 4)),
                                        funcoes.tentaParaInteger(dt.substring(5, 7)) - 1,
                                        funcoes.tentaParaInteger(dt.substring(8, 10)),
                                        funcoes.tentaParaInteger(dt.substring(11, 13)),
                                        funcoes.tentaParaInteger(dt.substring(14, 16)), 0);

                                // The comparison is strict: a draw whose time equals the server
                                // time to the minute is not offered.
                                if (item.Dt_Sorteio.after(dtServ)) {

                                    String sortId = ((JSONObject) sorteios.get(j)).getString("ID");
                                    String sortNumero = ((JSONObject) sorteios.get(j)).getString("NUMERO");

                                    item.Sort_Id = funcoes.tentaParaInteger(sortId);
                                    item.Numero = funcoes.tentaParaInteger(sortNumero);

                                    item.Lot_Id = funcoes.tentaParaInteger(id);
                                    item.Lot_Descricao = descricao;
                                    item.Qtd_Dezenas = funcoes.tentaParaInteger(qtd_Dezenas);
                                    item.Vl_Min_Apost = funcoes.tentaParaDouble(vl_Min_APost);
                                    item.Vl_Max_Apost = funcoes.tentaParaDouble(vl_Max_APost);
                                    item.Vl_Max_Premio = funcoes.tentaParaDouble(vl_Max_Premio);

                                    // Every odds row of the parent goes into this draw's Odds
                                    // list; CarregarOdds later shows that list in the odds
                                    // spinner.
                                    for (int k = 0; k < odds.length(); k++) {
                                        String oddId = ((JSONObject) odds.get(k)).getString("ID");
                                        String oddQtd = ((JSONObject) odds.get(k)).getString("QTD");
                                        String oddTaxa = ((JSONObject) odds.get(k)).getString("TAXA");

                                        LoteriaOdds item2 = new LoteriaOdds();

                                        item2.Id = funcoes.tentaParaInteger(oddId);
                                        item2.Qtd = funcoes.tentaParaInteger(oddQtd);
                                        item2.Taxa = funcoes.tentaParaDouble(oddTaxa);

                                        item.Odds.add(item2);
                                    }

                                    adpLoteriaSorteios.addItem(item);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Setting a non-empty adapter makes the spinner report a selection of its first entry,
            // which runs the listener below; that is how the odds and the grid are first loaded.
            spnLoteriaSorteio.setAdapter(adpLoteriaSorteios);
            spnLoteriaSorteio.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()

            {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Switching draws reloads the odds, which clears picks, stake and client
                    // through limpar, and then rebuilds the grid for the new number count.
                    sortId = adpLoteriaSorteios.getItem(position).Sort_Id;
                    posicaoAtual = position;

                    CarregarOdds();
                    CarregarGridView();
                }

                public void onNothingSelected(AdapterView<?> parent) {

                }

            });

            progressDialog.dismiss();
        }
    };

    /**
     * Binds the views and sets up three tabs, the ticket list, the date controls and the status
     * filter, then starts the draw query; the rest of the screen runs from listeners and
     * callbacks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_loteria);

        spnLoteriaSorteio = (Spinner) findViewById(R.id.spnLoteriaSorteio);
        spnLoteriaOdds = (Spinner) findViewById(R.id.spnLoteriaOdds);

        txtQtdEscolhidos = (TextView) findViewById(R.id.txtQtdEscolhidos);
        txtNumerosEscolhidos = (TextView) findViewById(R.id.txtNumerosEscolhidos);
        txtPremio = (TextView) findViewById(R.id.txtPremio);
        txtVlTotal = (TextView) findViewById(R.id.txtVlTotal);

        editCliente = (EditText) findViewById(R.id.editCliente);
        editValor = (EditText) findViewById(R.id.editValor);
        // The prize preview is recomputed on every keystroke in the stake field.
        editValor.addTextChangedListener(editValorWatcher());

        btSalvar = (Button) findViewById(R.id.btSalvar);
        btSalvar.setOnClickListener(this);

        btPesqCaixa = (Button) findViewById(R.id.btPesqCaixa);
        btPesqCaixa.setOnClickListener(this);

        TabHost tabs = (TabHost) findViewById(R.id.tabHost);

        tabs.setup();

        TabHost.TabSpec spec = tabs.newTabSpec("Detalhes");
        spec.setContent(R.id.Detalhes);
        spec.setIndicator("Detalhes");
        tabs.addTab(spec);

        TabHost.TabSpec spec2 = tabs.newTabSpec("Encerramento");
        spec2.setContent(R.id.Encerramento);
        spec2.setIndicator("Encerramento");
        tabs.addTab(spec2);

        TabHost.TabSpec spec3 = tabs.newTabSpec("Caixa");
        spec3.setContent(R.id.Caixa);
        spec3.setIndicator("Caixa");
        tabs.addTab(spec3);

        dtIni = (EditText) findViewById(R.id.dtIni);
        dtFim = (EditText) findViewById(R.id.dtFim);
        btDtIni = (Button) findViewById(R.id.btDtIni);
        btDtFim = (Button) findViewById(R.id.btDtFim);

        lstCaixa = (ListView) findViewById(R.id.lstCaixa);
        // Tapping a ticket offers a reprint only when the entry's status field is 0 and the
        // printer is active after at most one reconnect.
        lstCaixa.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adpBilhetes.getItem(position).status == 0)
                {
                    ultCodigo = adpBilhetes.getItem(position).codigoFormatado;

                    if (!variaveis.imp.ativa()) {
                        variaveis.imp.reconectar();
                    }

                    if (variaveis.imp.ativa()) {
                        messageBox.showConfirm(ActLoteria.this, "Reimpressão", "Deseja re-imprimir agora?", listenerReImprimirAposta);
                    } else {
                        messageBox.toast(ActLoteria.this, "A impressra está inativa.");
                    }
                }
            }
        });

        // With no key listener the date fields cannot be typed into, so dates change only through
        // the pickers.
        dtIni.setKeyListener(null);
        dtFim.setKeyListener(null);

        ExibeDataListener listener = new ExibeDataListener();
        btDtIni.setOnClickListener(listener);
        btDtFim.setOnClickListener(listener);

        // Both ends of the range start at today, so the first query covers the current day.
        dataIni = funcoes.dataAtual();
        dataFim = funcoes.dataAtual();

        dtIni.setText(funcoes.dateToString(dataIni));
        dtFim.setText(funcoes.dateToString(dataFim));

        adpStatus = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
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
        spnStatus.setSelection(0);
        spnStatus.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item = adpStatus.getItem(position);
                try {
                    statusAtual = Integer.parseInt(item.substring(0, 2).trim());
                } catch (Exception ex) {
                    statusAtual = 0;
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        // Started last so that every view the callback touches is already bound.
        CarregarSorteios();
    }

    /**
     * Seeds the picker with the date already held for the clicked button, so reopening it shows
     * the last choice. For any other view the calendar stays at now and no dialog opens.
     */
    private void exibeData(View v) {
        final Calendar c = Calendar.getInstance();

        if (v == btDtIni) {
            c.setTime(dataIni);
        } else if (v == btDtFim) {
            c.setTime(dataFim);
        }

        int ano = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is the convention DatePickerDialog expects.
        int mes = c.get(Calendar.MONTH);
        int dia = c.get(Calendar.DAY_OF_MONTH);

        if (v == btDtIni) {
            new DatePickerDialog(ActLoteria.this, new SelecionaDataListener(), ano, mes, dia).show();
        } else if (v == btDtFim) {
            new DatePickerDialog(ActLoteria.this, new SelecionaDataListener2(), ano, mes, dia).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_act_loteria, menu);
        return true;
    }

    /**
     * The two menu items run the random fill or clear the form; super is still called for every
     * item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.item_menu_supresa) {
            montaSupresinha();
        } else if (id == R.id.item_menu_limpar) {
            limpar();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears picks, stake and client, then refreshes the display; the draw and odds selections are
     * left as they are.
     */
    private void limpar() {
        variaveis.Lista.clear();
        editValor.setText("");
        editCliente.setText("");
        atualizaTela();
    }

    /**
     * Fills the remaining picks at random from positions not yet chosen. If the pick count is
     * already complete it starts over from an empty list, so repeated use yields a new set.
     * Example: 60 numbers, 6 to pick, 2 chosen: dsp holds the 58 free positions and 4 are drawn.
     */
    private void montaSupresinha() {
        // With no draw loaded there is nothing to pick from.
        if (adpLoteriaSorteios.getCount() == 0)
            return;

        int qtdEscolhido = variaveis.Lista.size();

        if (qtdEscolhido == qtdEscolher) {
            variaveis.Lista.clear();
            qtdEscolhido = 0;
        }

        ArrayList<Integer> dsp = new ArrayList<Integer>();

        // Candidates are zero-based positions from 0 to Qtd_Dezenas - 1, the same values the grid
        // stores in Lista.
        for (int i = 0; i < adpLoteriaSorteios.getItem(posicaoAtual).Qtd_Dezenas; i++) {
            if (variaveis.Lista.indexOf(i) < 0) {
                dsp.add(i);
            }
        }

        Random rnd = new Random();

        for (int i = 0; i < (qtdEscolher - qtdEscolhido); i++) {

            int r = rnd.nextInt(dsp.size());

            variaveis.Lista.add(dsp.get(r));
            // Removing the drawn candidate keeps the chosen numbers distinct.
            dsp.remove(r);

        }

        atualizaTela();
    }

    /**
     * Refreshes everything derived from the picks and the stake: the count line, the grid, the
     * sorted number text and the prize preview. It is called after every change to Lista, the
     * stake, the draw or the odds.
     */
    private void atualizaTela() {
        txtQtdEscolhidos.setText("Qtd. escolhidos: " + variaveis.Lista.size() + " / " + qtdEscolher);

        // Null until CarregarGridView has run for the first draw.
        if (adpGridView != null)
            adpGridView.notifyDataSetChanged();

        // Sorting here keeps Lista ascending, which is the order the save request sends.
        Collections.sort(variaveis.Lista);

        String str = "";

        // Numbers are shown one-based: positions [0, 4] print as "1, 5".
        for (int i = 0; i < variaveis.Lista.size(); i++) {
            if (i == 0) {
                str += String.valueOf(variaveis.Lista.get(i) + 1);
            } else {
                str += ", " + String.valueOf(variaveis.Lista.get(i) + 1);
            }
        }

        txtNumerosEscolhidos.setText(str);

        double dblValor = funcoes.tentaParaDouble(editValor.getText().toString());

        // Example: a stake of 2.00 at taxa 500 gives 1000.00; with Vl_Max_Premio 800 the prize
        // shown becomes 800.00. A maximum of 0 means no cap is applied.
        double dblPremio = dblValor * taxaAtual;

        if (adpLoteriaSorteios.getCount() > 0 && adpLoteriaSorteios.getItem(posicaoAtual).Vl_Max_Premio > 0) {
            if (dblPremio > adpLoteriaSorteios.getItem(posicaoAtual).Vl_Max_Premio) {
                dblPremio = adpLoteriaSorteios.getItem(posicaoAtual).Vl_Max_Premio;
            }
        }

        txtPremio.setText(funcoes.formatoMoeda(dblPremio));

    }

    /**
     * Save checks in order: a draw is chosen, an odds entry is chosen, exactly qtdEscolher numbers
     * are picked, the stake is positive, and then the draw's minimum and maximum where these are
     * above zero. The first failure shows a toast and stops; only a full pass asks for
     * confirmation, whose listener posts the bet.
     */
    @Override
    public void onClick(View v) {
        if (v == btSalvar) {
            if (sortId > 0) {
                if (lotOddId > 0) {
                    if (variaveis.Lista.size() == qtdEscolher) {
                        double dblValor = funcoes.tentaParaDouble(editValor.getText().toString());

                        if (dblValor > 0) {
                            if (adpLoteriaSorteios.getItem(posicaoAtual).Vl_Min_Apost > 0) {
                                // Example: with a minimum of 1.00, a stake of 0.50 is refused and
                                // the formatted minimum is shown.
                                if (dblValor < adpLoteriaSorteios.getItem(posicaoAtual).Vl_Min_Apost) {
                                    messageBox.toast(ActLoteria.this, "O valor mínimo de aposta é " + funcoes.formatoMoeda(adpLoteriaSorteios.getItem(posicaoAtual).Vl_Min_Apost), 0);
                                    return;
                                }
                            }

                            if (adpLoteriaSorteios.getItem(posicaoAtual).Vl_Max_Apost > 0) {
                                if (dblValor > adpLoteriaSorteios.getItem(posicaoAtual).Vl_Max_Apost) {
                                    messageBox.toast(ActLoteria.this, "O valor máximo de aposta é " + funcoes.formatoMoeda(adpLoteriaSorteios.getItem(posicaoAtual).Vl_Max_Apost), 0);
                                    return;
                                }
                            }

                            messageBox.showConfirm(ActLoteria.this, "Salvar aposta", "Deseja salvar esta aposta agora?", listenerSalvarAposta);
                        } else {
                            messageBox.toast(this, "Informe o valor da aposta.", 0);
                        }
                    } else {
                        messageBox.toast(this, "Escolha " + qtdEscolher + " dezenas.", 0);
                    }
                } else {
                    messageBox.toast(this, "Escolha uma cotação.", 0);
                }
            } else {
                messageBox.toast(this, "Escolha um tipo de sorteio.", 0);
            }
        } else if (v == btPesqCaixa) {
            // Ticket search: sends the date range, operator login and status filter as headers and
            // hands the reply to PesqCaixaResposta.
            progressDialog = ProgressDialog.show(this,
                    getResources().getString(R.string.msg_efetuando_conexao),
                    "Enviando dados...", true);

            String xUrl = String.format("%s://%s/futebolapi/api/ApostaLot/Caixa",
                    variaveis.URLProtocol,
                    variaveis.URLServer);

            restClient = new RestClient(xUrl);
            restClient.setMetodoCallBack(PesqCaixaResposta);
            restClient.AddHeader("AUTHTOKEN", variaveis.usrToken);
            restClient.AddHeader("ID", String.valueOf(variaveis.UsrId));
            restClient.AddHeader("IP", "::2");
            restClient.AddHeader("Content-Type", "application/json");

            SimpleDateFormat formatoData = new SimpleDateFormat("yyyy-MM-dd");

            String xDtIni = formatoData.format(dataIni);

            // The start is midnight of dataIni and the end is 23:59:59 of dataFim, so both days
            // are covered in full.
            restClient.AddHeader("DT_INI", xDtIni + "T00:00:00");

            String xDtFim = formatoData.format(dataFim);

            restClient.AddHeader("DT_FIM", xDtFim + "T23:59:59");

            restClient.AddHeader("TXT_USUARIO", variaveis.UsrLogin);

            restClient.AddHeader("STATUS", String.valueOf(statusAtual));

            restClient.executar(RestClient.RequestMethod.GET);
        }
    }

    /**
     * Builds the receipt from bilheteResposta in two buffers: the body up to the ticket code, and
     * a footer of fixed notices and Config messages. Both use brace tags such as {b} and {center}
     * that are passed to the printer. viaDois marks a second copy. Nothing happens while
     * bilheteResposta is null.
     */
    private void imprimirBilhete(boolean viaDois) {
        if (bilheteResposta != null) {
            StringBuffer impressao = new StringBuffer();
            StringBuffer impressao2 = new StringBuffer();

            String strExtracao = "";
            String strDezenas = "";
            String strDtCad = "";
            String strCliente = "";
            String strVlAposta = "";
            String strVlPremio = "";
            String strCodigo = "";

            String strSubLineFont = "";

            // Modes 2 and 3 prefix each line with {s}; modes 0 and 2 use the longer rule lines, 1
            // and 3 the shorter ones. Any other Mod_Imp value adds none of the header, body or
            // amount lines.
            if (variaveis.Mod_Imp == 2 || variaveis.Mod_Imp == 3) {
                strSubLineFont = "{s}";
            }

            if (variaveis.Mod_Imp == 0 || variaveis.Mod_Imp == 2) {
                impressao.append("{reset}" + strSubLineFont + "================================================{br}");

                impressao.append("{reset}" + strSubLineFont + "{center}{w}{h}" + Config.Emp_Nome + "{br}");
                if (!Config.Emp_Fone.isEmpty()) {
                    impressao.append("{reset}" + strSubLineFont + "{center}Fone: {b}" + Config.Emp_Fone + "{br}");
                }

                impressao.append("{reset}" + strSubLineFont + "================================================{br}");
            } else if (variaveis.Mod_Imp == 1 || variaveis.Mod_Imp == 3) {
                impressao.append("{reset}" + strSubLineFont + "================================{br}");

                impressao.append("{reset}" + strSubLineFont + "{center}{w}{h}" + Config.Emp_Nome + "{br}");
                if (!Config.Emp_Fone.isEmpty()) {
                    impressao.append("{reset}" + strSubLineFont + "{center}Fone: {b}" + Config.Emp_Fone + "{br}");
                }

                impressao.append("{reset}" + strSubLineFont + "================================{br}");
            }

            // Keys are read in this order inside one try, so a missing key leaves that field and
            // every later one empty.
            try {
                strExtracao = bilheteResposta.getString("EXTRACAO");
                strDezenas = bilheteResposta.getString("DEZENAS");
                strDtCad = bilheteResposta.getString("DT_CAD");
                strCliente = bilheteResposta.getString("CLIENTE");
                strVlAposta = bilheteResposta.getString("VL_APOSTA");
                strVlPremio = bilheteResposta.getString("VL_PREMIO");
                strCodigo = bilheteResposta.getString("CODIGO");
            } catch (JSONException e) {

            }

            String strUsuario = variaveis.UsrLogin;

            // DT_CAD is split at the same fixed offsets as draw dates and printed as
            // day/month/year hour:minute.
            String strAno = strDtCad.substring(0, 4);
            String strMes = strDtCad.substring(5, 7);
            String strDia = strDtCad.substring(8, 10);
            String strHora = strDtCad.substring(11, 13);
            String strMinuto = strDtCad.substring(14, 16);

            if (variaveis.Mod_Imp == 0 || variaveis.Mod_Imp == 2) {
                impressao.append("{left}" + strSubLineFont + "EXTRACAO: {b}" + strExtracao + "{br}");
                impressao.append("{left}" + strSubLineFont + "DATA....: {b}" + strDia + "/" + strMes + "/" + strAno + " " + strHora + ":" + strMinuto + "{br}");

                impressao.append("{reset}" + strSubLineFont + "CLIENTE.: {b}" + strCliente + "{br}");
                impressao.append("{reset}" + strSubLineFont + "OPERADOR: {b}" + strUsuario + "{br}");
                impressao.append("{reset}" + strSubLineFont + "================================================{br}");

                impressao.append("{reset}" + strSubLineFont + "{center}" + "DEZENAS{br}");
                impressao.append("{reset}" + strSubLineFont + strDezenas + "{br}");

            } else if (variaveis.Mod_Imp == 1 || variaveis.Mod_Imp == 3) {
                impressao.append("{reset}" + strSubLineFont + "{left}" + "EXTRACAO: {b}" + strExtracao + "{/b}" + "{br}");

                impressao.append("{reset}" + strSubLineFont + "{left}" + "DATA....: {b}" + strDia + "/" + strMes + "/" + strAno + " " + strHora + ":" + strMinuto + "{/b}" + "{br}");

                impressao.append("CLIENTE.: {b}" + strCliente + "{/b}" + "{br}");
                impressao.append("OPERADOR: {b}" + strUsuario + "{/b}" + "{br}");
                impressao.append("================================{br}");

                impressao.append("{reset}" + strSubLineFont + "{center}" + "DEZENAS" + "{br}");
                impressao.append("{reset}" + strSubLineFont + strDezenas + "{br}");
            }

            double dblVlAposta = funcoes.tentaParaDouble(strVlAposta);
            double dblVlPremio = funcoes.tentaParaDouble(strVlPremio);

            if (variaveis.Mod_Imp == 0 || variaveis.Mod_Imp == 2) {
                impressao.append("{reset}" + strSubLineFont + "================================================{br}");
                impressao.append("{reset}" + strSubLineFont + "TOTAL APOSTADO: {b}" + funcoes.formatoMoeda(dblVlAposta) + "{br}");
                impressao.append("{reset}" + strSubLineFont + "PRÊMIO LÍQUIDO: {b}" + funcoes.formatoMoeda(dblVlPremio) + "{br}");
                impressao.append("{reset}" + strSubLineFont + "================================================{br}");

                impressao.append("{reset}" + strSubLineFont + "{center}" + "CÓDIGO DO BILHETE{br}");

                // A second copy prints the code without the {w}{h} tags and adds a marker line
                // below it; a first copy uses those tags. Modes 1 and 3 do not look at viaDois.
                if (viaDois) {
                    impressao.append("{reset}" + strSubLineFont + "{center}" + strCodigo + "{br}");
                    impressao.append("{reset}" + strSubLineFont + "{center}" + "2a V I A{br}");
                } else {
                    impressao.append("{reset}" + strSubLineFont + "{center}{w}{h}" + strCodigo + "{br}");
                }

                impressao2.append("{reset}" + strSubLineFont + "{center}" + "CONFIRA SEU BILHETE{br}");
                impressao2.append("{reset}" + strSubLineFont + "{center}" + "PRÊMIO VÁLIDO SOMENTE COM{br}");
                impressao2.append("{reset}" + strSubLineFont + "{center}" + "APRESENTAÇÃO DO COMPROVANTE{br}");
                impressao2.append("{reset}" + strSubLineFont + "{center}" + "VOLTE SEMPRE{br}");

                if (!Config.Msg1.isEmpty()) {
                    impressao2.append("{reset}" + strSubLineFont + "{center}" + Config.Msg1 + "{br}");
                }

                if (!Config.Msg2.isEmpty()) {
                    impressao2.append("{reset}" + strSubLineFont + "{center}" + Config.Msg2 + "{br}");
                }

                if (!Config.Msg3.isEmpty()) {
                    impressao2.append("{reset}" + strSubLineFont + "{center}" + Config.Msg3 + "{br}");
                }
            } else if (variaveis.Mod_Imp == 1 || variaveis.Mod_Imp == 3) {
                impressao.append("================================{br}");
                impressao.append("{reset}" + strSubLineFont + "TOTAL APOSTADO: {b}" + funcoes.formatoMoeda(dblVlAposta) + "{br}");
                impressao.append("{reset}" + strSubLineFont + "PRÊMIO LÍQUIDO: {b}" + funcoes.formatoMoeda(dblVlPremio) + "{br}");
                impressao.append("{reset}" + strSubLineFont + "================================{br}");

                impressao.append("{reset}" + strSubLineFont + "{center}" + "CÓDIGO DO BILHETE{br}");
                impressao.append("{reset}" + strSubLineFont + "{center}{w}{h}" + strCodigo + "{br}");

                impressao2.append("{reset}" + strSubLineFont + "{center}" + "CONFIRA SEU BILHETE{br}");
                impressao2.append("PRÊMIO VÁLIDO SOMENTE COM{br}");
                impressao2.append("APRESENTAÇÃO DO COMPROVANTE{br}");
                impressao2.append("VOLTE SEMPRE{br}");

                if (!Config.Msg1.isEmpty()) {
                    impressao2.append("{reset}" + strSubLineFont + "{center}" + Config.Msg1 + "{br}");
                }

                if (!Config.Msg2.isEmpty()) {
                    impressao2.append("{reset}" + strSubLineFont + "{center}" + Config.Msg2 + "{br}");
                }

                if (!Config.Msg3.isEmpty()) {
                    impressao2.append("{reset}" + strSubLineFont + "{center}" + Config.Msg3 + "{br}");
                }
            }

            // One reconnect attempt before printing.
            if (!variaveis.imp.ativa()) {
                variaveis.imp.reconectar();
            }

            if (variaveis.imp.ativa()) {
                try {
                    // With Imp_Cod_Barra set to 1, three calls go to the printer: the body, a
                    // CODE39 barcode of the code with spaces removed and upper-cased, and then the
                    // footer. Otherwise the footer is appended to the body and the whole text goes
                    // out in a single call.
                    if (Config.Imp_Cod_Barra == 1) {
                        variaveis.imp.imprimir(impressao.toString(), false);
                        variaveis.imp.printBarcode(BluetoothPrinter.BARCODE_CODE39, strCodigo.replace(" ", "").toUpperCase().getBytes());
                        variaveis.imp.imprimir(impressao2.toString(), true);
                    } else {
                        impressao.append(impressao2.toString());
                        variaveis.imp.imprimir(impressao.toString(), true);
                    }
                } catch (Exception ex2) {
                    // Only an error whose message contains "broken pipe", in any letter case,
                    // leads to a reconnect and one full retry; String.valueOf turns a null message
                    // into "null", so this check cannot throw. Other errors, and a failed retry,
                    // are shown in a toast.
                    if (String.valueOf(ex2.getMessage()).toUpperCase().indexOf("BROKEN PIPE") >= 0) {
                        try {
                            messageBox.toast(ActLoteria.this, "Tentando reconectar a impressora...");

                            variaveis.imp.reconectar();

                            if (Config.Imp_Cod_Barra == 1) {
                                variaveis.imp.imprimir(impressao.toString(), false);

                                variaveis.imp.printBarcode(BluetoothPrinter.BARCODE_CODE39,
                                        strCodigo.replace(" ", "").toUpperCase().getBytes());

                                variaveis.imp.imprimir(impressao2.toString(), true);
                            } else {
                                // impressao already holds the footer.
                                variaveis.imp.imprimir(impressao.toString(), true);
                            }
                        } catch (Exception ex3) {
                            messageBox.toast(ActLoteria.this, "Erro na impressora: " + ex3.getMessage());
                        }
                    } else {
                        messageBox.toast(ActLoteria.this, "Erro na impressora: " + ex2.getMessage());
                    }
                }
            } else {
                messageBox.toast(ActLoteria.this, "Impressora não conectada.");
            }

        }
    }

    /**
     * Shows the selected draw's odds. limpar runs first, so picks from the previous draw never
     * carry over. The odds spinner then reports its first entry, which sets lotOddId, qtdEscolher
     * and taxaAtual.
     */
    private void CarregarOdds() {
        limpar();

        adpLoteriaOdds = new LoteriaOddsArrayAdapter(ActLoteria.this, adpLoteriaSorteios.getItem(posicaoAtual).Odds);

        spnLoteriaOdds.setAdapter(adpLoteriaOdds);
        spnLoteriaOdds.setOnItemSelectedListener(new Spinner.OnItemSelectedListener()

        {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                lotOddId = adpLoteriaOdds.getItem(position).Id;
                qtdEscolher = adpLoteriaOdds.getItem(position).Qtd;
                taxaAtual = adpLoteriaOdds.getItem(position).Taxa;

                // A pick list longer than the new required count is cleared; a shorter one is kept
                // so the user can go on picking.
                if (variaveis.Lista.size() > qtdEscolher)
                    limpar();

                atualizaTela();
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
    }

    /**
     * Rebuilds the number grid for the selected draw, with labels zero-padded to two digits (1 to
     * 9 become "01" to "09"); grid position i stands for number i + 1.
     */
    private void CarregarGridView() {

        String[] items = new String[adpLoteriaSorteios.getItem(posicaoAtual).Qtd_Dezenas];

        for (int i = 0; i < adpLoteriaSorteios.getItem(posicaoAtual).Qtd_Dezenas; i++) {
            items[i] = String.format("%02d", (i + 1));
        }

        GridView gridview = (GridView) findViewById(R.id.gridView1);
        adpGridView = new GridViewAdapter(ActLoteria.this, items);
        gridview.setAdapter(adpGridView);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A tap toggles the number: a chosen position is removed, and a new one is added
                // only while fewer than qtdEscolher are picked. remove receives the index returned
                // by indexOf, so it deletes that entry rather than searching for a value.
                if (variaveis.Lista.indexOf(position) >= 0) {
                    variaveis.Lista.remove(variaveis.Lista.indexOf(position));
                } else {
                    if (variaveis.Lista.size() >= qtdEscolher) {
                        messageBox.toast(ActLoteria.this, "O número máximo de dezenas já foi selecionado.", 0);
                    } else {
                        variaveis.Lista.add(position);
                    }
                }

                atualizaTela();
            }
        });
    }

    /**
     * Only onTextChanged does anything; it refreshes the prize preview.
     */
    private TextWatcher editValorWatcher() {
        return new TextWatcher() {
            public void afterTextChanged(Editable p1) {
            }

            public void beforeTextChanged(CharSequence p1, int p2, int p3, int p4) {
            }

            public void onTextChanged(CharSequence p1, int p2, int p3, int p4) {
                atualizaTela();
            }
        };
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        testarOrientacao(newConfig.orientation);
    }

    private void testarOrientacao(int orientation) {
    }

    /**
     * Requests the active LOTERIA records with their active draws and odds in one OData query,
     * selecting only the fields the callback reads, and shows a progress dialog that the callback
     * dismisses.
     */
    private void CarregarSorteios() {
        progressDialog = ProgressDialog.show(this,
                getResources().getString(R.string.msg_efetuando_conexao),
                "Buscando dados...", true);

        String xUrl = "";

        xUrl = String.format("%s://%s/futebolapi/odata/LOTERIA?$filter=ATIVO eq 1&$select=ID,DESCRICAO,QTD_DEZENAS,VL_MIN_APOST,VL_MAX_APOST,VL_MAX_PREMIO&$expand=LOTERIA_SORTEIOS($filter=ATIVO eq 1;$select=ID,NUMERO,DT_SORTEIO),LOTERIA_ODDS($filter=ATIVO eq 1;$select=ID,QTD,TAXA)",
                variaveis.URLProtocol,
                variaveis.URLServer);

        // Spaces in the filter expressions are the only characters encoded; the rest of the query
        // is sent as written.
        xUrl = xUrl.replace(" ", "%20");

        restClient = new RestClient(xUrl);
        restClient.setMetodoCallBack(CarregarSorteiosResposta);
        restClient.AddHeader("AUTHTOKEN", variaveis.usrToken);
        restClient.AddHeader("ID", String.valueOf(variaveis.UsrId));
        restClient.AddHeader("IP", "::2");
        restClient.AddHeader("Content-Type", "application/json");

        restClient.executar(RestClient.RequestMethod.GET);
    }

}
