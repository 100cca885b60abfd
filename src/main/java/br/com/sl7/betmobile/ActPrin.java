/*
 * Runs the main betting screen: it signs the user in, loads sports, games and odds from remote
 * services, lets the user build a bet slip, validates and submits it, and prints the saved slip on
 * a Bluetooth printer. Network calls are asynchronous: each request is built in one method and its
 * result is read in a Runnable passed to setMetodoCallBack, which then updates the list or the
 * slip. The activity and its callbacks share a few flags: atualizando allows only one load, save
 * or print at a time, timerRodando pauses the live-odds refresh, and contatorAtual throttles
 * reloads. Two timers feed this cycle. One sets a flag that makes the next reload check for a
 * newer app version; the other refreshes live odds every 20 seconds. Shared state lives in the
 * static holders variaveis and Config, which other screens also read.
 */
package br.com.sl7.betmobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.sl7.betmobile.adaptadores.BilheteItensArrayAdapter;
import br.com.sl7.betmobile.adaptadores.EsportesArrayAdapter;
import br.com.sl7.betmobile.adaptadores.ExpandableCampJogosAdapter;
import br.com.sl7.betmobile.database.Database;
import br.com.sl7.betmobile.entidades.BilheteItem;
import br.com.sl7.betmobile.entidades.Bilhetes;
import br.com.sl7.betmobile.entidades.CampJogos;
import br.com.sl7.betmobile.entidades.Campeonatos;
import br.com.sl7.betmobile.entidades.Config;
import br.com.sl7.betmobile.entidades.ConfigLocal;
import br.com.sl7.betmobile.entidades.Esportes;
import br.com.sl7.betmobile.entidades.JogoBilheteModel;
import br.com.sl7.betmobile.repositorios.RepConfigLocal;
import br.com.sl7.betmobile.util.BluetoothPrinter;
import br.com.sl7.betmobile.util.DownloadRunApk;
import br.com.sl7.betmobile.util.RestClient;
import br.com.sl7.betmobile.util.WebService;
import br.com.sl7.betmobile.util.constantes;
import br.com.sl7.betmobile.util.funcoes;
import br.com.sl7.betmobile.util.impressoraBluetooth;
import br.com.sl7.betmobile.util.messageBox;
import br.com.sl7.betmobile.util.variaveis;

import com.google.gson.Gson;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActPrin extends AppCompatActivity implements View.OnClickListener{

    /**
     * Kept as a named constant; nothing in this class reads it.
     */
    static final int progress_bar_type = 0;

    /**
     * restClient is reassigned by every REST request (game list, bet save, slip lookup), and each
     * callback reads this field, so a new request must not replace it before the previous callback
     * has read its response.
     */
    RestClient restClient, restConfig;
    /**
     * wsMain serves the config and balance lookup, wsMain2 the sports list and wsAplic the version
     * check; each callback reads the matching field.
     */
    WebService wsMain, wsMain2, wsAplic;
    Button btConfirmar;
    EditText editCliente, editAposta;
    /**
     * atualizando is held true while a game load, a version check, a bet submission or a print is
     * in flight, and each of those paths checks it before starting. pesquisarAtualizacao is set by
     * the 90-second timer and makes the next allowed reload run a version check instead of a game
     * load.
     */
    boolean atualizando = false, pesquisarAtualizacao;
    TextView txtSaldo, txtNJogos, txtPremio;
    ProgressDialog progressDialog;
    Timer timer, timerLiveOdds;
    /**
     * Pause flag for the live-odds timer: 0 lets a tick start a refresh, 1 blocks it. Dialogs and
     * menu actions set it to 1, and completed loads or returning screens set it back to 0.
     */
    int timerRodando = 0;
    EsportesArrayAdapter adpEsportes;
    TimerTaskUpdateClass timerTask;
    TimerTaskLiveOddsClass timerLiveOddsTask;
    SQLiteDatabase conn;
    Database db;
    RepConfigLocal repConfigLocal;
    ConfigLocal configLocal;
    /**
     * Reload throttle shared by every instance because it is static. atualizarDados loads only
     * when it is zero or below, resets it to 10 and then decrements it, so callers that must
     * reload right away set it to 0 first.
     */
    private static int contatorAtual = 10;
    /**
     * Full, unfiltered set of games from the last load; carregarListaJogos rebuilds the visible
     * list from it, so changing the date filter needs no network call.
     */
    ArrayList<CampJogos> listaJogos = new ArrayList<>();
    ExpandableListView listView1;
    ExpandableCampJogosAdapter expAdpJogos;
    /**
     * List filter code: 0 or -1 shows everything, a positive value keeps one championship id, -2
     * keeps games starting today and -3 keeps games starting tomorrow.
     */
    int filtroCampId = 0;
    Spinner spnEsportes;

    FloatingActionButton fab_plus, fab_today, fab_tomorrow, fab_all;
    TextView txtToday, txtTomorrow, txtAll;
    Animation FabOpen, FabClose, FabRClockWise, FabRAntiClockWise;
    /**
     * Tracks whether the three filter buttons around fab_plus are expanded, so the same click can
     * open or close them.
     */
    boolean isOpen = false;
    Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_prin);
        // The title combines the app name, the version string and the company name held in Config,
        // which a previous config load may have filled.
        setTitle(getResources().getString(R.string.app_name)+ " - " +constantes.Versao()+ " - " + Config.Emp_Nome);
        listView1 = (ExpandableListView) findViewById(R.id.expandableListView);

        // Keeps the soft keyboard closed on entry so the game list, not the stake field, has the
        // screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        btConfirmar = (Button) findViewById(R.id.btConfirmar);
        btConfirmar.setOnClickListener(this);
        txtSaldo = (TextView) findViewById(R.id.txtSaldo);
        txtNJogos = (TextView) findViewById(R.id.txtNJogos);
        txtPremio = (TextView) findViewById(R.id.txtPremio);
        editCliente = (EditText) findViewById(R.id.editCliente);
        editAposta = (EditText) findViewById(R.id.editAposta);
        // Every change to the stake text recomputes the slip totals through atualizaTela.
        editAposta.addTextChangedListener(editApostaWatcher());

        // Both printer helpers are created fresh for this activity and stored in the static
        // holder, where the print callbacks and the settings screen reach them.
        variaveis.imp2 = new BluetoothPrinter(this);
        variaveis.imp = new impressoraBluetooth(this);

        db = new Database(this);
        // The local SQLite config row supplies the printer address, printer model and speed, and
        // is written back after a successful login.
        conn = db.getWritableDatabase();
        repConfigLocal = new RepConfigLocal(conn);
        configLocal = repConfigLocal.buscarConfig();
        // Printer connection is attempted only when a printer address has been saved; an empty or
        // null address skips both connection calls.
        if (configLocal.Mac_Imp != null && !configLocal.Mac_Imp.isEmpty()) {
            variaveis.imp2.connectPrinter();
            variaveis.imp.establishBluetoothConnection(configLocal.Mac_Imp);
        }
        // Mod_Imp picks the rule width and font size used by the print routines below.
        variaveis.Mod_Imp = configLocal.Mod_Imp;
        variaveis.Veloc_Imp_Red = configLocal.Veloc_Imp_Red;

        fab_plus =(FloatingActionButton) findViewById(R.id.fab_plus);
        fab_today = (FloatingActionButton)findViewById(R.id.fab_today);
        fab_tomorrow = (FloatingActionButton)findViewById(R.id.fab_tomorrow);
        fab_all = (FloatingActionButton)findViewById(R.id.fab_all);

        txtToday = (TextView) findViewById(R.id.txtToday);
        txtTomorrow = (TextView) findViewById(R.id.txtTomorrow);
        txtAll = (TextView) findViewById(R.id.txtAll);

        // The three filter buttons start hidden and not clickable; fab_plus toggles them.
        fab_today.setClickable(false);
        fab_tomorrow.setClickable(false);
        fab_all.setClickable(false);

        FabOpen = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        FabClose = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
        FabRClockWise = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_clockwise);
        FabRAntiClockWise = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_anticlockwise);

        fab_plus.setOnClickListener(this);
        fab_today.setOnClickListener(this);
        fab_tomorrow.setOnClickListener(this);
        fab_all.setOnClickListener(this);

        spnEsportes = (Spinner) findViewById(R.id.spnPrinEsporte);

        // An existing slip survives a new instance of this activity, so selections made before the
        // activity was recreated are kept.
        if (variaveis.bilhete == null) {
            variaveis.bilhete = new Bilhetes(this);
        }

        // Without an authenticated session, login opens for a result, unless a login window is
        // already flagged as open. onActivityResult resumes loading once login succeeds.
        if (!variaveis.Autenticou){
            if (!variaveis.JanLoginAberta) {
                Intent it = new Intent(this, ActLogin.class);
                startActivityForResult(it, constantes.JAN_LOGIN);
            }
        }else{
            atualizarEsportes();
            atualizarDados();
            try {
                // The menu item is looked up as a view and any exception from the lookup or cast
                // is swallowed; onPrepareOptionsMenu applies the same level rule to the real menu.
                MenuItem mnuItem = (MenuItem) findViewById(R.id.item_menu_apuracao);
                if (variaveis.UsrNivel != 1 && variaveis.UsrNivel != 5 && variaveis.UsrNivel != 10) {
                    mnuItem.setVisible(false);
                }
            }catch (Exception e){}
        }
    }

    /**
     * Requests the sports list; preencherSpinner fills the selector when the response arrives.
     */
    private void atualizarEsportes(){
        wsMain2 = new WebService("http://ws.example/", "PegaEsportes");
        wsMain2.setMetodoCallBack(preencherSpinner);
        wsMain2.executar();
    }
    /**
     * Parses the sports response and fills the sport selector. Records are separated by ';' and
     * fields by ','; a record is kept only when its field 0 is not "0" and its field 1 is not
     * "-1". Field 1 becomes the sport id and field 2 the name.
     */
    private Runnable preencherSpinner = new Runnable() {
        @Override
        public void run() {
            adpEsportes = new EsportesArrayAdapter(ActPrin.this);
            Esportes itemEsporte;
            String[] dados, dados2;
            String resultado = wsMain2.getResultado();
            // An empty response skips parsing and leads straight to the placeholder entry below.
            if (!resultado.isEmpty()){
                dados = resultado.split(";");
                if (dados.length > 0){
                    for(int i=0; i< dados.length; i++) {
                        if (!dados[i].isEmpty()) {
                            dados2 = dados[i].split(",");
                            if (!dados2[0].equals("0") && !dados2[1].equals("-1")) {
                                itemEsporte = new Esportes();
                                itemEsporte.Id = funcoes.tentaParaInteger(dados2[1]);
                                itemEsporte.Nome = dados2[2];
                                adpEsportes.addItem(itemEsporte);
                                // The default sport comes only from the first record, and only
                                // when that record passes the filter; otherwise
                                // variaveis.EsporteId keeps its previous value.
                                if (i == 0) variaveis.EsporteId = itemEsporte.Id;
                            }
                        }
                    }
                }
            }
            // With no usable sport a single placeholder item is shown, left with the default id of
            // a new Esportes.
            if (adpEsportes.getCount() == 0){
                itemEsporte = new Esportes();
                itemEsporte.Nome = "Nenhum esporte encontrado";
                adpEsportes.addItem(itemEsporte);
            }else{
                // When the company allows live betting, an extra entry with id 201 is appended;
                // the selection handler maps ids above 200 to live mode.
                if (Config.Permite_Vivo == 1) {
                    itemEsporte = new Esportes();
                    itemEsporte.Id = 201;
                    itemEsporte.Nome = "Futebol (ao vivo)";
                    adpEsportes.addItem(itemEsporte);
                }
            }
            spnEsportes.setAdapter(adpEsportes);

            spnEsportes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Ids above 200 mean live: 201 becomes sport 1 with Vivo = 1. Any other id is
                    // used as is with Vivo = 0.
                    if (adpEsportes.getItem(position).Id > 200) {
                        variaveis.EsporteId = adpEsportes.getItem(position).Id - 200;
                        variaveis.Vivo = 1;
                    }else {
                        variaveis.EsporteId = adpEsportes.getItem(position).Id;
                        variaveis.Vivo = 0;
                    }
                    // Forces an immediate reload for the new sport by clearing the throttle before
                    // calling atualizarDados.
                    contatorAtual = 0;
                    atualizarDados();
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == constantes.JAN_LOGIN){
            if (variaveis.Autenticou) {
                atualizarEsportes();
                // The login screen returns the user name in the "ult_user" extra, which is saved
                // with the server and URL parts so the next start can reuse them.
                String loginAtual = data.getStringExtra("ult_user");
                configLocal.Login = loginAtual;
                configLocal.Servidor = variaveis.Servidor;
                configLocal.Ws_Ult_Url = variaveis.URLServer;
                configLocal.Ws_Ult_Prot = variaveis.URLProtocol;

                variaveis.ultLogin = loginAtual;
                // Persists the updated local config row through the repository.
                repConfigLocal.alterar(configLocal);

                atualizarDados();
            }
        }
        if (requestCode == constantes.JAN_MAIS_APOSTAS && resultCode == RESULT_OK) {
            // Every extra falls back to 0 or 0.0 when missing, and the check below then skips the
            // insert; for example, a result without "jogo_odd_tx" gives 0.0 and nothing is added.
            int camp_jog_id = data.getIntExtra("camp_jog_id", 0);
            int group_position = data.getIntExtra("group_position", 0);
            int child_position = data.getIntExtra("child_position", 0);
            long jogo_odd_id = data.getLongExtra("jogo_odd_id", 0);
            double jogo_odd_tx = data.getDoubleExtra("jogo_odd_tx", 0.0);
            String jogo_odd_key_tag = data.getStringExtra("jogo_odd_key_tag");
            String jogo_odd_desc = data.hasExtra("jogo_odd_desc") ? data.getStringExtra("jogo_odd_desc") : "";
            if (camp_jog_id > 0 && jogo_odd_id > 0 && jogo_odd_tx > 0.0) {
                CampJogos item;
                // The game is fetched again by the group and child positions recorded when the
                // extra-odds screen was opened, so the list must not have been rebuilt with a
                // different filter or data in the meantime.
                item = expAdpJogos.getChild(group_position, child_position);
                // Passes 0 as the odd type, unlike the main-list buttons, which pass their tag
                // type.
                variaveis.bilhete.insert(item, jogo_odd_id, jogo_odd_tx, jogo_odd_desc, 0, variaveis.EsporteId, jogo_odd_key_tag);
                atualizaTela();
            }
        }
        // Any return from a child screen lifts the live-odds pause set before it opened.
        timerRodando = 0;
    }

    /**
     * Copies the stake text into the slip and redraws the game count, the total prize and the
     * list. The stake is parsed with tentaParaDouble, so the totals follow whatever that helper
     * returns for text that is not a number.
     */
    private void atualizaTela() {
        try {
            double vlAposta = funcoes.tentaParaDouble(editAposta.getText().toString());
            variaveis.bilhete.vlAposta = vlAposta;
            txtNJogos.setText("N. Jogos: " + variaveis.bilhete.nJogos());
            txtPremio.setText("Prêmio: " + funcoes.formatoMoeda(variaveis.bilhete.premioTotal()));
            // The list adapter is null until the first game load, so the redraw is skipped before
            // then.
            if (expAdpJogos != null) expAdpJogos.notifyDataSetChanged();
        }catch (Exception ex) {
            messageBox.toast(this, ex.getMessage());
        }
    }
    /**
     * Fires every 90 seconds; it only raises pesquisarAtualizacao on the UI thread, so the version
     * check waits for the next reload that atualizarDados allows.
     */
    class TimerTaskUpdateClass extends TimerTask {
        @Override
        public void run() {
            ActPrin.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pesquisarAtualizacao = true;
                }
            });
        }
    }
    /**
     * Fires every 20 seconds while live mode is on. It starts a refresh only when timerRodando is
     * 0 and sets it to 1 first, so ticks never overlap. PegaDadosResposta sets it back to 0 when
     * the response is handled.
     */
    class TimerTaskLiveOddsClass extends TimerTask {
        @Override
        public void run() {
            ActPrin.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (timerRodando == 0){
                        timerRodando = 1;
                        buscarDados();
                    }
                }
            });
        }
    }
    /**
     * Entry point for reloads, gated by login, by atualizando and by the contatorAtual throttle.
     * When allowed, it either checks the app version, if the 90-second flag is up, or loads the
     * games. For example, with contatorAtual at 3 a call loads nothing and leaves it at 2. With it
     * at 0 the call loads, sets it to 10 and then leaves it at 9.
     */
    private void atualizarDados(){
        if (variaveis.Autenticou) {
            try {
                if (!atualizando) {
                    // Clears the live pause whenever no other request is in flight, even when the
                    // throttle then skips the load.
                    timerRodando = 0;
                    if (contatorAtual <= 0) {
                        contatorAtual = 10;
                        atualizando = true;
                        // The version check takes the place of a game load; UpdateResposta calls
                        // back here with the flag cleared when no download is needed.
                        if (pesquisarAtualizacao) {
                            wsAplic = new WebService("http://ws.example/", "PesquisarVersao");
                            wsAplic.addProperty("aplicativo", "betmobile2");
                            wsAplic.setMetodoCallBack(UpdateResposta);
                            wsAplic.executar();
                        } else {
                            // A full reload always removes the date or championship filter.
                            filtroCampId = 0;
                            progressDialog = ProgressDialog.show(this, getResources().getString(R.string.msg_efetuando_conexao), "Carregando jogos", true);
                            buscarDados();
                            // The 90-second version timer is created once per activity and kept
                            // running until onDestroy.
                            if (timer == null) {
                                timer = new Timer();
                                timerTask = new TimerTaskUpdateClass();
                                timer.schedule(timerTask, 90000L, 90000L);
                            }
                        }
                    }
                    // Runs on every non-busy call, including the one that just loaded.
                    --contatorAtual;
                }
            } catch (Exception e) {
                messageBox.toast(this, e.getMessage());
            }
        }
    }
    /**
     * Loads the config and balance through buscarDados3 and then requests the games for the
     * current sport and mode. Sport ids above 100 use the per-participant endpoint; the others use
     * the event list, or the live list when Vivo is 1.
     */
    public void buscarDados(){
        buscarDados3();

        try {
            String UrlServer = "";
            // This endpoint returns championships with participants rather than matches, and
            // PegaDadosRespostaInd parses that shape.
            if (variaveis.EsporteId > 100) {
                UrlServer = variaveis.URLProtocol + "://" + variaveis.URLServer + "/futebolapi/api/CampJogosInd";
                restClient = new RestClient(UrlServer);
                restClient.setMetodoCallBack(PegaDadosRespostaInd);
                restClient.AddHeader("AUTHTOKEN", variaveis.usrToken);
                restClient.AddHeader("ID", String.valueOf(variaveis.UsrId));
                // The same fixed header values are sent on every request in this class.
                restClient.AddHeader("IP", "::2");
                restClient.AddHeader("Content-Type", "application/json");
                // Both game requests ask for a gzip-encoded response.
                restClient.AddHeader("Accept-Encoding", "gzip");
                restClient.executar(RestClient.RequestMethod.GET);
            } else {
                UrlServer = variaveis.URLProtocol + "://" + variaveis.URLServer + "/futebolapi/api/CampJogo/getEvents2/" + String.valueOf(variaveis.EsporteId);
                // Live mode replaces the per-sport URL with the live events endpoint, which has no
                // sport id in its path.
                if (variaveis.Vivo == 1) {
                    UrlServer = variaveis.URLProtocol + "://" + variaveis.URLServer + "/futebolapi/api/CampJogosLive/getEvents";
                }
                restClient = new RestClient(UrlServer);
                restClient.setMetodoCallBack(PegaDadosResposta);
                restClient.AddHeader("AUTHTOKEN", variaveis.usrToken);
                restClient.AddHeader("ID", String.valueOf(variaveis.UsrId));
                restClient.AddHeader("IP", "::2");
                restClient.AddHeader("Content-Type", "application/json");
                restClient.AddHeader("Accept-Encoding", "gzip");
                restClient.executar(RestClient.RequestMethod.GET);

                // The live-odds timer exists only while live mode is on: it is created the first
                // time a live load starts and cancelled and cleared on the first non-live load.
                if (variaveis.Vivo == 1) {
                    if (timerLiveOdds == null) {
                        timerLiveOdds = new Timer();
                        timerLiveOddsTask = new TimerTaskLiveOddsClass();
                        timerLiveOdds.schedule(timerLiveOddsTask, 20000L, 20000L);
                    }
                } else {
                    if (timerLiveOdds != null) {
                        timerLiveOdds.cancel();
                        timerLiveOdds = null;
                    }
                }
            }
        } catch (Exception ex) {
            messageBox.toast(this, "7: " + ex.getMessage());
        }
    }
    /**
     * Rebuilds the visible list from listaJogos: it sorts the games, applies filtroCampId and
     * hands a new adapter to the list view.
     */
    private void carregarListaJogos(){
        try {
            // Orders games by championship name, ignoring case, and by start time within the same
            // championship. Names are tested with exact equals first, so two names that differ
            // only in case are ordered by compareToIgnoreCase, which returns 0 for them.
            Collections.sort(listaJogos, new Comparator<CampJogos>() {
                @Override
                public int compare(CampJogos o1, CampJogos o2) {
                    if (o1.Campeonato.equals(o2.Campeonato)) return o1.Dt_Jogo.compareTo(o2.Dt_Jogo);
                    else return o1.Campeonato.compareToIgnoreCase(o2.Campeonato);
                }
            });

            expAdpJogos = new ExpandableCampJogosAdapter(this);
            Calendar cal = Calendar.getInstance();
            Campeonatos camp;
            // Today and tomorrow are formatted the same way as Dt_Ini (day/month/two-digit year),
            // so the date filters work by plain string comparison.
            Format formatter = new SimpleDateFormat("dd/MM/yy");
            String hoje = formatter.format(cal.getTime());
            cal.add(Calendar.DATE, 1);
            String amanha = formatter.format(cal.getTime());

            for (CampJogos item : listaJogos) {
                if (filtroCampId != 0){
                    // A positive filter keeps only games of that championship id; -2 and -3
                    // compare dates, and -1 or any other negative value keeps everything.
                    if (filtroCampId > 0) {
                        if (item.Camp_Id != filtroCampId) continue;
                    }
                    else if (filtroCampId != -1) {
                        if (filtroCampId == -2) {
                            if (!item.Dt_Ini.equals(hoje)) continue;
                        } else if (filtroCampId == -3) {
                            if (!item.Dt_Ini.equals(amanha)) continue;
                        }
                    }
                }
                // A new group object is created for every game and added before its item, so
                // grouping depends on how the adapter handles repeated championship ids.
                camp = new Campeonatos();
                camp.Camp_Id = item.Camp_Id;
                camp.Campeonato = item.Campeonato;
                expAdpJogos.addGroup(camp);
                expAdpJogos.addItem(camp.Camp_Id, item);
            }
            // Replacing the adapter resets the list view, which is why positions taken from older
            // tags can no longer be trusted after this call.
            listView1.setAdapter(expAdpJogos);
        }catch (Exception ex) {
            messageBox.toast(this, ex.getMessage());
        }
    }
    /**
     * Requests the company config and user balance for the current user and sport, with empty
     * championship and date filters; PegaDadosResposta3 handles the answer.
     */
    public void buscarDados3() {
        try{
            wsMain = new WebService("http://ws.example/", "PegarJogos3");
            wsMain.addProperty("UsId", String.valueOf(variaveis.UsrId));
            wsMain.addProperty("EspId", String.valueOf(variaveis.EsporteId));
            wsMain.addProperty("campId", "");
            wsMain.addProperty("data", "");
            wsMain.setMetodoCallBack(PegaDadosResposta3);
            wsMain.executar();
        } catch (Exception ex) {
            messageBox.toast(this, ex.getMessage());
        }
    }
    /**
     * Reads the config and balance response. Records are separated by ';' and fields by ','. A
     * record with code "9" ends the session, and a first record with code "1" fills the static
     * Config values.
     */
    private Runnable PegaDadosResposta3 = new Runnable() {
        @Override
        public void run() {
            try {
                String[] dados, dados2;
                String resultado = wsMain.getResultado();
                if (!resultado.isEmpty()) {
                    dados = resultado.split(";");
                    if (dados.length > 0) {
                        for (int i = 0; i < dados.length; i++) {
                            if (!dados[i].isEmpty()) {
                                dados2 = dados[i].split(",");
                                // Code "9" marks the session as no longer valid: the message in
                                // field 1 is shown, the login flag is cleared and the activity
                                // closes as cancelled.
                                if (dados2[0].equals("9")){
                                    messageBox.toast(ActPrin.this, dados2[1]);
                                    variaveis.Autenticou = false;
                                    setResult(RESULT_CANCELED);
                                    finish();
                                }
                                else if (dados2[0].equals("1")){
                                    // Only the first record carries the config; later records with
                                    // code "1" are ignored here.
                                    if (i == 0){
                                        // Field positions are fixed. Fields 1 to 25 and 27 to 29
                                        // and 33 to 41 fill Config; 30 to 32 are not read.
                                        Config.Conf_Id = funcoes.tentaParaInteger(dados2[1]);
                                        Config.Emp_Nome = dados2[2];
                                        Config.Emp_Fone = dados2[3];
                                        Config.Desc_Casa = dados2[4];
                                        Config.Desc_Emp = dados2[5];
                                        Config.Desc_Fora = dados2[6];
                                        Config.Desc_C_M_1 = dados2[7];
                                        Config.Desc_C_M_1_5 = dados2[8];
                                        Config.Desc_F_M_1 = dados2[9];
                                        Config.Desc_F_M_1_5 = dados2[10];
                                        Config.Desc_CE = dados2[11];
                                        Config.Desc_CF = dados2[12];
                                        Config.Desc_FE = dados2[13];
                                        Config.Desc_GM = dados2[14];
                                        Config.Desc_Dpl = dados2[15];
                                        Config.Msg1 = dados2[16];
                                        Config.Msg2 = dados2[17];
                                        Config.Msg3 = dados2[18];
                                        // These limits drive the bet checks in onClick: stake
                                        // range, maximum prize, prize multiplier and game count
                                        // range.
                                        Config.Vl_Min_Apost_Fut = funcoes.tentaParaDouble(dados2[19]);
                                        Config.Vl_Max_Apost_Fut = funcoes.tentaParaDouble(dados2[20]);
                                        Config.Vl_Max_Premio_Fut = funcoes.tentaParaDouble(dados2[21]);
                                        Config.Multiplic_Max_Premio = funcoes.tentaParaDouble(dados2[22]);
                                        Config.N_Min_Jogos = funcoes.tentaParaInteger(dados2[23]);
                                        Config.N_Max_Jogos = funcoes.tentaParaInteger(dados2[24]);
                                        Config.Acao_Prem_Max = funcoes.tentaParaInteger(dados2[25]);
                                        Config.Desc_Mais_2_5 = dados2[27];
                                        Config.Desc_Menos_2_5 = dados2[28];
                                        Config.Desc_Ambos = dados2[29];
                                        Config.MaisApostas = funcoes.tentaParaInteger(dados2[33]);
                                        Config.Temp_Limite_Cancel_Fut = funcoes.tentaParaInteger(dados2[34]);
                                        Config.Permite_Solic_Cancel = funcoes.tentaParaInteger(dados2[35]);
                                        Config.Permite_Reimp = funcoes.tentaParaInteger(dados2[36]);
                                        Config.Permite_Reimp_Camb = funcoes.tentaParaInteger(dados2[37]);
                                        Config.Imp_Cod_Barra = funcoes.tentaParaInteger(dados2[38]);
                                        Config.Bloq_Reimp_Apos_Ini = funcoes.tentaParaInteger(dados2[39]);
                                        Config.Bt_Lot = funcoes.tentaParaInteger(dados2[40]);
                                        // Senha_Caixa equal to 1 makes the cash screen and the
                                        // results screen ask for the user's password in
                                        // onOptionsItemSelected.
                                        Config.Senha_Caixa = funcoes.tentaParaInteger(dados2[41]);
                                        // The balance sits in field 26, between the config fields,
                                        // and is shown below.
                                        variaveis.SaldoAtual = funcoes.tentaParaDouble(dados2[26]);
                                    }
                                }
                            }
                        }
                    }
                    atualizaTela();
                }
                // The balance label is written even when the response is empty, showing whatever
                // balance was stored last.
                txtSaldo.setText("Saldo: " + funcoes.formatoMoeda(variaveis.SaldoAtual));
            }catch (Exception ex){
                messageBox.toast(ActPrin.this, ex.getMessage());
            }
        }
    };
    /**
     * Parses the per-participant response. Each championship in the array has a PARTICIPANTES
     * list, and every participant becomes one entry with only a home side. listaJogos is emptied
     * first, so a failed request leaves the list empty.
     */
    private Runnable PegaDadosRespostaInd = new Runnable() {
        @Override
        public void run() {
            JSONArray jsonArray = null;
            listaJogos.clear();
            int resultCode = restClient.getResponseCode();
            if (resultCode == 200) {

                try {
                    jsonArray = new JSONArray(restClient.getResponse());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONArray jsonJogos = null;
                            CampJogos itemJogo;
                            // A JSONException for one championship skips the rest of its
                            // participants, but later championships are still read.
                            jsonJogos = ((JSONObject) jsonArray.get(i)).optJSONArray("PARTICIPANTES");

                            for (int p=0; p<jsonJogos.length(); p++){
                                itemJogo = new CampJogos();

                                JSONArray jsonOdds = ((JSONObject) jsonJogos.get(p)).optJSONArray("Odds");
                                // Championship id, name, start time and sport come from the parent
                                // object and are copied into every participant entry.
                                itemJogo.Camp_Id = ((JSONObject) jsonArray.get(i)).getInt("CAMP_ID");
                                itemJogo.Campeonato = ((JSONObject) jsonArray.get(i)).getString("CAMP_NOME");

                                String dataStr = ((JSONObject) jsonArray.get(i)).getString("DT_INI");
                                // The start time is cut by fixed offsets: year at characters 0-3,
                                // month 5-6, day 8-9, hour 11-12 and minute 14-15, with seconds
                                // fixed at 0. The month is reduced by one before getDate. A string
                                // shorter than 16 characters throws and skips the championship.
                                Date data = funcoes.getDate(funcoes.tentaParaInteger(dataStr.substring(0, 4)),
                                        funcoes.tentaParaInteger(dataStr.substring(5, 7)) - 1,
                                        funcoes.tentaParaInteger(dataStr.substring(8, 10)),
                                        funcoes.tentaParaInteger(dataStr.substring(11, 13)),
                                        funcoes.tentaParaInteger(dataStr.substring(14, 16)),
                                        0);
                                SimpleDateFormat fmtData = new SimpleDateFormat("dd/MM/yy");
                                SimpleDateFormat fmtHora = new SimpleDateFormat("HH:mm");
                                itemJogo.Camp_Jog_Id = ((JSONObject) jsonJogos.get(p)).getInt("ID");
                                itemJogo.Dt_Ini = fmtData.format(data);
                                itemJogo.Hr_Ini = fmtHora.format(data);
                                itemJogo.Casa_Time_Id = ((JSONObject) jsonJogos.get(p)).getInt("TIME_ID");
                                itemJogo.Casa_Time = ((JSONObject) jsonJogos.get(p)).getString("TIME_NOME");
                                itemJogo.Esporte_Id = ((JSONObject) jsonArray.get(i)).getInt("ESPORTE_ID");

                                // Only the first odd is read. It fills the home rate and id when
                                // its ODD_TIPO is 99101; otherwise, or when the list is missing,
                                // the entry keeps default rates.
                                int odd_tipo = 0;
                                try{ odd_tipo = ((JSONObject) jsonOdds.get(0)).getInt("ODD_TIPO");} catch (Exception e) {}
                                if (odd_tipo == 99101){
                                    itemJogo.Taxa_C = ((JSONObject) jsonOdds.get(0)).getDouble("TAXA");
                                    itemJogo.oddIDCasa = ((JSONObject) jsonOdds.get(0)).getInt("ID");
                                }
                                // With Qtd_Odds at 0 the extra-odds button on this entry does
                                // nothing.
                                itemJogo.Qtd_Odds = 0;
                                listaJogos.add(itemJogo);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                atualizaTela();
            } else {
                // On a non-200 status the error and the server's "Message" value are shown, and
                // the list below is rebuilt empty.
                messageBox.toast(ActPrin.this, restClient.getErrorMessage() + " - " + restClient.getResponseValue("Message"));
            }
            carregarListaJogos();

            // Reload cycle ends here: the loading dialog closes and new requests are allowed
            // again.
            progressDialog.dismiss();
            atualizando = false;
        }
    };
    /**
     * Parses the event list for both normal and live mode and keeps only games that have a home or
     * away rate. It then rebuilds the list, closes the dialog and clears both atualizando and the
     * live pause, which lets the next live tick run.
     */
    private Runnable PegaDadosResposta = new Runnable() {
        @Override
        public void run() {
            JSONArray jsonArray = null;
            JSONObject jsonEvento;
            listaJogos.clear();
            int resultCode = restClient.getResponseCode();
            if (resultCode == 200) {

                try {
                    jsonArray = new JSONArray(restClient.getResponse());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            // Live elements are plain objects; in normal mode each element holds
                            // its event as a JSON string in "Value", which is parsed a second
                            // time.
                            if (variaveis.Vivo == 1) {
                                jsonEvento = (JSONObject) jsonArray.get(i);
                            }
                            else {
                                jsonEvento = new JSONObject(((JSONObject) jsonArray.get(i)).getString("Value"));
                            }

                            CampJogos itemJogo = new CampJogos();
                            itemJogo.Camp_Id = jsonEvento.getInt("camp_id");
                            itemJogo.Campeonato = jsonEvento.getString("camp_nome");

                            // dt_hr_ini is cut by the same fixed offsets as in the per-participant
                            // parser, with the month reduced by one.
                            String dataStr = jsonEvento.getString("dt_hr_ini");
                            Date data = funcoes.getDate(funcoes.tentaParaInteger(dataStr.substring(0, 4)),
                                    funcoes.tentaParaInteger(dataStr.substring(5, 7)) - 1,
                                    funcoes.tentaParaInteger(dataStr.substring(8, 10)),
                                    funcoes.tentaParaInteger(dataStr.substring(11, 13)),
                                    funcoes.tentaParaInteger(dataStr.substring(14, 16)),
                                    0);
                            SimpleDateFormat fmtData = new SimpleDateFormat("dd/MM/yy");
                            SimpleDateFormat fmtHora = new SimpleDateFormat("HH:mm");
                            itemJogo.Camp_Jog_Id = jsonEvento.getInt("camp_jog_id");
                            // Dt_Jogo is kept as a Date so the list sort can order games by start
                            // time within a championship.
                            itemJogo.Dt_Jogo = data;
                            itemJogo.Casa_Time_Id = jsonEvento.getInt("casa_time_id");
                            itemJogo.Casa_Time = jsonEvento.getString("casa_time");
                            itemJogo.Visit_Time_Id = jsonEvento.getInt("visit_time_id");
                            itemJogo.Visit_Time = jsonEvento.getString("visit_time");
                            itemJogo.Dt_Ini = fmtData.format(data);
                            itemJogo.Hr_Ini = fmtHora.format(data);
                            // Events without esporte_id are treated as sport 1.
                            try{ itemJogo.Esporte_Id = jsonEvento.getInt("esporte_id"); } catch (Exception e) { itemJogo.Esporte_Id = 1;}

                            // Live events carry their three rates, ids and key tags directly, and
                            // event_id replaces camp_jog_id as the game id.
                            if (variaveis.Vivo == 1){
                                itemJogo.Camp_Jog_Id = jsonEvento.getInt("event_id");
                                itemJogo.Taxa_C = jsonEvento.getDouble("taxa_c");
                                itemJogo.oddIDCasa = jsonEvento.getInt("taxa_c_id");
                                itemJogo.oddKeyTagCasa = jsonEvento.getString("taxa_c_key_tag");

                                itemJogo.Taxa_E = jsonEvento.getDouble("taxa_e");
                                itemJogo.oddIDEmp = jsonEvento.getInt("taxa_e_id");
                                itemJogo.oddKeyTagEmp = jsonEvento.getString("taxa_e_key_tag");

                                itemJogo.Taxa_F = jsonEvento.getDouble("taxa_f");
                                itemJogo.oddIDFora = jsonEvento.getInt("taxa_f_id");
                                itemJogo.oddKeyTagFora = jsonEvento.getString("taxa_f_key_tag");

                                itemJogo.Vivo = 1;
                                itemJogo.tm = jsonEvento.getInt("tm");
                                itemJogo.md = jsonEvento.getInt("md");
                                itemJogo.Placar_C_Str = jsonEvento.getString("placar_c");
                                itemJogo.Placar_F_Str = jsonEvento.getString("placar_f");
                            } else {
                                // Normal events list their odds; each odd is matched by its
                                // key_tag against three fixed sets of eleven tags, whose endings
                                // are ",1,,", ",X,," and ",2,,". A match fills home, draw or away
                                // respectively, and a later match in the same list replaces an
                                // earlier one.
                                JSONArray jsonOdds = jsonEvento.getJSONArray("Odds");
                                for (int p=0; p<jsonOdds.length(); p++) {
                                    String key_tag = "";
                                    // An odd without key_tag gets an empty tag, which matches none
                                    // of the sets.
                                    try{ key_tag = ((JSONObject) jsonOdds.get(p)).getString("key_tag"); } catch (Exception e) {}
                                    if (key_tag.equals("100101,1,,") || key_tag.equals("120101,1,,") || key_tag.equals("140101,1,,") ||
                                            key_tag.equals("160101,1,,") || key_tag.equals("180101,1,,") || key_tag.equals("200101,1,,") ||
                                            key_tag.equals("220101,1,,") || key_tag.equals("240101,1,,") || key_tag.equals("260101,1,,") ||
                                            key_tag.equals("280101,1,,") || key_tag.equals("300101,1,,")){
                                        itemJogo.Taxa_C = ((JSONObject) jsonOdds.get(p)).getDouble("taxa");
                                        itemJogo.oddIDCasa = ((JSONObject) jsonOdds.get(p)).getInt("jog_odd_id");
                                        itemJogo.oddKeyTagCasa = key_tag;
                                    }
                                    if (key_tag.equals("100101,X,,") || key_tag.equals("120101,X,,") || key_tag.equals("140101,X,,") ||
                                            key_tag.equals("160101,X,,") || key_tag.equals("180101,X,,") || key_tag.equals("200101,X,,") ||
                                            key_tag.equals("220101,X,,") || key_tag.equals("240101,X,,") || key_tag.equals("260101,X,,") ||
                                            key_tag.equals("280101,X,,") || key_tag.equals("300101,X,,")){
                                        itemJogo.Taxa_E = ((JSONObject) jsonOdds.get(p)).getDouble("taxa");
                                        itemJogo.oddIDEmp = ((JSONObject) jsonOdds.get(p)).getInt("jog_odd_id");
                                        itemJogo.oddKeyTagEmp = key_tag;
                                    }
                                    if (key_tag.equals("100101,2,,") || key_tag.equals("120101,2,,") || key_tag.equals("140101,2,,") ||
                                            key_tag.equals("160101,2,,") || key_tag.equals("180101,2,,") || key_tag.equals("200101,2,,") ||
                                            key_tag.equals("220101,2,,") || key_tag.equals("240101,2,,") || key_tag.equals("260101,2,,") ||
                                            key_tag.equals("280101,2,,") || key_tag.equals("300101,2,,")){
                                        itemJogo.Taxa_F = ((JSONObject) jsonOdds.get(p)).getDouble("taxa");
                                        itemJogo.oddIDFora = ((JSONObject) jsonOdds.get(p)).getInt("jog_odd_id");
                                        itemJogo.oddKeyTagFora = key_tag;
                                    }
                                }
                            }

                            // A missing qtd_odds becomes 0, which disables the extra-odds button
                            // for that game.
                            try{ itemJogo.Qtd_Odds = jsonEvento.getInt("qtd_odds"); } catch (Exception e) { itemJogo.Qtd_Odds = 0; }
                            // A game with neither a home nor an away rate above zero is left out,
                            // even when it has a draw rate.
                            if (itemJogo.Taxa_C > 0.0 || itemJogo.Taxa_F > 0.0)
                                listaJogos.add(itemJogo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                atualizaTela();
            } else {
                // The numbered prefix in this and the other error toasts shows which request
                // failed.
                messageBox.toast(ActPrin.this, "9: resultCode(" + resultCode + ") " + restClient.getErrorMessage() + " - " + restClient.getResponseValue("Message"));
            }
            // Runs after errors as well, so a failed load shows an empty list.
            carregarListaJogos();

            // The dialog may be null here because live-timer refreshes call buscarDados without
            // opening one.
            if (progressDialog != null) progressDialog.dismiss();
            atualizando = false;
            timerRodando = 0;
        }
    };

    /**
     * Handles the version check. Code "9" ends the session. Code "1" compares the server's major,
     * minor and build numbers with the constants and downloads the new package when needed. Any
     * other code goes on to a normal game load.
     */
    private Runnable UpdateResposta = new Runnable() {
        @Override
        public void run() {
            try {
                String[] dados;
                String resultado = wsAplic.getResultado();
                if (!resultado.isEmpty()) {
                    // This response is a single comma-separated record, not ';'-separated records.
                    dados = resultado.split(",");
                    if (dados[0].equals("9")){
                        messageBox.toast(ActPrin.this, dados[1]);
                        variaveis.Autenticou = false;
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                    else if (dados[0].equals("1")){
                        int verMaior = funcoes.tentaParaInteger(dados[1]);
                        int verMenor = funcoes.tentaParaInteger(dados[2]);
                        int verRevisao = funcoes.tentaParaInteger(dados[3]);
                        String dir = dados[4];
                        // An update is needed when the build number differs in either direction,
                        // or when the server's minor or major number is higher. For example, a
                        // local 2.3 build 15 against 2,3,16 downloads, while against 2,2,15 it
                        // does not.
                        boolean atualizar = (verRevisao != constantes.BUILDNUMBER || verMenor > constantes.MINORVERSION || verMaior > constantes.MAJORVERSION);
                        if (atualizar == true){
                            // The package is fetched from the folder named in field 4 on the
                            // current server, with the same protocol.
                            String url = variaveis.URLProtocol +"://"+ variaveis.URLServer +"/"+ dir +"/betmobile2.apk";
                            progressDialog = new ProgressDialog(ActPrin.this);
                            progressDialog.setMessage("Baixando atualização. Por favor aguarde...");
                            progressDialog.setIndeterminate(false);
                            progressDialog.setMax(100);
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            progressDialog.setCancelable(true);

                            // execute this when the downloader must be fired
                            DownloadRunApk downloadTask = new DownloadRunApk();
                            // The download task gets this activity and the horizontal progress
                            // dialog, which it uses to show progress.
                            downloadTask.setActivity(ActPrin.this);
                            downloadTask.setProgressDialog(progressDialog);
                            downloadTask.execute(url);
                        } else {
                            // No update is needed, so the flags and the throttle are cleared and a
                            // game load starts right away.
                            pesquisarAtualizacao = false;
                            atualizando = false;
                            contatorAtual = 0;
                            atualizarDados();
                        }
                    }
                    else{
                        pesquisarAtualizacao = false;
                        atualizando = false;
                        contatorAtual = 0;
                        atualizarDados();
                    }
                }
                // Both flags end cleared after every branch that did not throw.
                pesquisarAtualizacao = false;
                atualizando = false;
            }catch (Exception ex){
                messageBox.toast(ActPrin.this, ex.getMessage());
            }
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) timer.cancel();
        if (timerLiveOdds != null) timerLiveOdds.cancel();
        variaveis.imp2.disconnectPrinter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (variaveis.Autenticou) {

        }
    }
    /**
     * Empties both input fields, resets the two totals and clears the shared slip; any exception
     * is silently ignored.
     */
    public void limpar() {
        try {
            editCliente.setText("");
            editAposta.setText("");
            txtNJogos.setText("N. Jogos: 0");
            txtPremio.setText("Prêmio: 0");
            variaveis.bilhete.limpar();
        }catch (Exception ex){}
    }

    @Override
    public void onClick(View v) {
        if (v == btConfirmar){
            // The checks run in a fixed order and the first failure shows its message and stops:
            // at least one game, minimum and maximum game count, stake above zero, minimum and
            // maximum stake, maximum prize, and prize multiplier.
            if (variaveis.bilhete.nJogos() > 0) {
                if (variaveis.bilhete.nJogos() >= Config.N_Min_Jogos) {
                    if (variaveis.bilhete.nJogos() <= Config.N_Max_Jogos) {
                        double vlAposta = funcoes.tentaParaDouble(editAposta.getText().toString());
                        // The stake is written into the slip before the prize checks so
                        // premioTotal uses the current amount.
                        variaveis.bilhete.vlAposta = vlAposta;
                        if (vlAposta > 0) {
                            if (vlAposta >= Config.Vl_Min_Apost_Fut) {
                                if (vlAposta <= Config.Vl_Max_Apost_Fut) {
                                    if (variaveis.bilhete.premioTotal() <= Config.Vl_Max_Premio_Fut) {
                                        // A multiplier of zero or below turns this cap off. With a
                                        // stake of 10 and a multiplier of 500 the cap is 5000, so
                                        // a slip worth 6000 is refused.
                                        if (Config.Multiplic_Max_Premio > 0) {
                                            double maiorPremio = vlAposta * Config.Multiplic_Max_Premio;
                                            if (variaveis.bilhete.premioTotal() > maiorPremio){
                                                messageBox.showAlert(this, "Não permitido", "O valor do prêmio líquido para este valor de aposta não deve ultrapassar " + funcoes.formatoMoeda(maiorPremio));
                                                return;
                                            }
                                        }
                                        // The previous bet code is cleared so the print button
                                        // cannot reuse an old slip before the new save answers.
                                        variaveis.ultCodAposta = "";
                                        ConfirmarAposta();
                                    } else {
                                        messageBox.showAlert(this, "Não permitido", "O valor do prêmio líquido não deve ultrapassar " + funcoes.formatoMoeda(Config.Vl_Max_Premio_Fut) + ".");
                                    }
                                } else
                                    messageBox.showAlert(this, "Valor acima do limite", "O valor máximo de aposta permitido é de " + funcoes.formatoMoeda(Config.Vl_Max_Apost_Fut) + ".");
                            } else
                                messageBox.showAlert(this, "Valor insuficiente", "O valor mínimo de aposta deve ser de " + funcoes.formatoMoeda(Config.Vl_Min_Apost_Fut) + ".");
                        } else
                            messageBox.showAlert(this, "Valor inválido", "Informe o valor da aposta.");
                    } else
                        messageBox.showAlert(this, "Qtd. acima do limite", "O limite máximo de jogos por aposta é de " + Config.N_Max_Jogos + ".");
                } else
                    messageBox.showAlert(this, "Qtd. de jogos insuficiente", "O número mínimo de jogos por aposta é de " + Config.N_Min_Jogos + ".");

            } else
                messageBox.showAlert(this, "Nenhuma aposta realizada", "Escolha alguma cotação antes de prosseguir.");

        } else if (v == fab_plus) {
            // Toggles the three filter buttons: they animate in or out, become clickable or not,
            // and their labels are shown or hidden along with them.
            if (isOpen) {
                fab_today.startAnimation(FabClose);
                fab_tomorrow.startAnimation(FabClose);
                fab_all.startAnimation(FabClose);
                fab_plus.startAnimation(FabRAntiClockWise);
                fab_today.setClickable(false);
                fab_tomorrow.setClickable(false);
                fab_all.setClickable(false);
                txtToday.setVisibility(View.INVISIBLE);
                txtTomorrow.setVisibility(View.INVISIBLE);
                txtAll.setVisibility(View.INVISIBLE);
                isOpen = false;
            } else {
                fab_today.startAnimation(FabOpen);
                fab_tomorrow.startAnimation(FabOpen);
                fab_all.startAnimation(FabOpen);
                fab_plus.startAnimation(FabRClockWise);
                fab_today.setClickable(true);
                fab_tomorrow.setClickable(true);
                fab_all.setClickable(true);
                txtToday.setVisibility(View.VISIBLE);
                txtTomorrow.setVisibility(View.VISIBLE);
                txtAll.setVisibility(View.VISIBLE);
                isOpen = true;
            }
        } else if (v == fab_today) {
            // Clicking fab_plus again closes the open menu, then the list is refiltered locally
            // from listaJogos.
            onClick(fab_plus);
            filtroCampId = -2;
            carregarListaJogos();
        } else if (v == fab_tomorrow) {
            onClick(fab_plus);
            filtroCampId = -3;
            carregarListaJogos();
        } else if (v == fab_all){
            onClick(fab_plus);
            filtroCampId = -1;
            carregarListaJogos();
        } else {
            String tag;
            // Odd buttons carry a tag of the form "type;group;child", for example "<type>;2;0" for
            // the first game of the third group. Views without a string tag fall back to an empty
            // tag.
            try {tag = (String) v.getTag(); } catch (Exception e) {tag = "";}

            if (!tag.isEmpty()) {
                String[] valTag = tag.split(";");
                int oddTipo = funcoes.tentaParaInteger(valTag[0]);
                int group_position = funcoes.tentaParaInteger(valTag[1]);
                int child_position = funcoes.tentaParaInteger(valTag[2]);
                // The tag must have a nonzero type and non-negative positions; otherwise nothing
                // is added, though the totals are still redrawn.
                if (oddTipo != 0 && group_position >= 0 && child_position >= 0) {
                    CampJogos jogo = expAdpJogos.getChild(group_position, child_position);
                    int jogo_odd_id = 0;
                    double jogo_odd_tx = 0;
                    String jogo_odd_desc = "";
                    String keyTag = "";
                    // The extra-odds screen opens only when the game reports more odds, and the
                    // game id and list positions travel with it so onActivityResult can find the
                    // game again.
                    if (oddTipo == constantes.TAG_MAIS){//Ver mais apostas
                        if (jogo.Qtd_Odds > 0) {
                            Intent I = new Intent(this, ActMaisApostas.class);
                            I.putExtra("desc_jogo", jogo.toString() + " - " + jogo.getDtHr());
                            I.putExtra("camp_jog_id", jogo.Camp_Jog_Id);
                            I.putExtra("group_position", group_position);
                            I.putExtra("child_position", child_position);
                            startActivityForResult(I, constantes.JAN_MAIS_APOSTAS);
                        }
                    }
                    else {
                        // Home, draw and away each take the matching odd id, rate and key tag from
                        // the game, with a fixed label for the slip.
                        if (oddTipo == constantes.TAG_CASA) {
                            jogo_odd_id = jogo.oddIDCasa;
                            jogo_odd_tx = jogo.Taxa_C;
                            keyTag = jogo.oddKeyTagCasa;
                            jogo_odd_desc = "Casa";
                        }
                        if (oddTipo == constantes.TAG_EMP) {
                            jogo_odd_id = jogo.oddIDEmp;
                            jogo_odd_tx = jogo.Taxa_E;
                            keyTag = jogo.oddKeyTagEmp;
                            jogo_odd_desc = "Empate";
                        }
                        if (oddTipo == constantes.TAG_FORA) {
                            jogo_odd_id = jogo.oddIDFora;
                            jogo_odd_tx = jogo.Taxa_F;
                            keyTag = jogo.oddKeyTagFora;
                            jogo_odd_desc = "Fora";
                        }
                        // A game without an odd id for this type is added through the shorter
                        // insert overload, with only the type and sport.
                        if (jogo_odd_id > 0) {
                            variaveis.bilhete.insert(jogo, jogo_odd_id, jogo_odd_tx, jogo_odd_desc, oddTipo, variaveis.EsporteId, keyTag);
                        } else {
                            variaveis.bilhete.insert(jogo, oddTipo, variaveis.EsporteId);
                        }
                    }
                }
                // Any valid tag ends with a redraw, so the totals and the list reflect the slip
                // change.
                atualizaTela();
            }
        }
    }
    /**
     * Shows the saved-bet dialog, reusing the confirmation layout with its first label renamed to
     * "Código" so that field shows the bet code. It offers sharing by WhatsApp, closing, or
     * printing.
     */
    protected void ConfirmarImpressao() {
        LayoutInflater layoutInflater = getLayoutInflater();
        View viewLayout = layoutInflater.inflate(R.layout.act_aposta, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light));
        builder.setTitle("Bilhete salvo com sucesso");
        builder.setView(viewLayout);

        TextView lbNJogos = (TextView) viewLayout.findViewById(R.id.lbNJogos);
        lbNJogos.setText("Código");

        final TextView txtNJogos = (TextView) viewLayout.findViewById(R.id.txtActApostaNJogos);
        final TextView txtPremio = (TextView) viewLayout.findViewById(R.id.txtActApostaVLPremio);
        final TextView txtValorAposta = (TextView) viewLayout.findViewById(R.id.txtActApostaVlAposta);
        ListView lstAposte = (ListView) viewLayout.findViewById(R.id.lstActAposta);
        // The stake and prize come from the slip, so this dialog must be built before limpar
        // empties it.
        txtNJogos.setText(String.valueOf(variaveis.ultCodAposta));

        txtValorAposta.setText(funcoes.formatoValor(variaveis.bilhete.vlAposta));
        txtPremio.setText(funcoes.formatoValor(variaveis.bilhete.premioTotal()));

        builder.setNegativeButton("Enviar por WhatsApp", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String ext;
                // The receipt page extension depends on the server name: four exact names use
                // "html" and all others "aspx".
                if (variaveis.Servidor.equals("apostas-a.example") || variaveis.Servidor.equals("www.apostas-a.example") || variaveis.Servidor.equals("apostas-b.example") || variaveis.Servidor.equals("www.apostas-b.example")){
                    ext = "html";
                }
                else{
                    ext = "aspx";
                }
                // Spaces are stripped from the code in the link, so a code shown as "AB 12"
                // becomes "AB12".
                String urlBilhete = variaveis.Protocolo +"://"+ variaveis.Servidor +"/bilhete."+ ext +"?cod="+ variaveis.ultCodAposta.replace(" ", "");
                funcoes.enviarWhatsApp(ActPrin.this, urlBilhete);
            }
        });
        builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton("Imprimir", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Printing starts only while the printer reports a connection and a bet code is
                // present.
                if (variaveis.imp2.isConnected() && variaveis.ultCodAposta != "") {
                    pegarImprimirBilhete();
                } else {
                    messageBox.toast(ActPrin.this, "Impressora não conectada.");
                }
            }
        });
        // The saved-bet dialog hides the game list and shows only the code and totals.
        lstAposte.setVisibility(View.GONE);
        builder.setCancelable(false);
        builder.show();
    }
    /**
     * Starts a print: it needs a connected printer and no other request in flight, sets
     * atualizando and shows a dialog. PegaBilheteResposta clears both when it finishes.
     */
    private void pegarImprimirBilhete(){
        if (variaveis.imp2.isConnected() && !atualizando) {
            atualizando = true;
            progressDialog = ProgressDialog.show(this, getResources().getString(R.string.msg_efetuando_conexao), "Aguarde impressão", true);
            buscarBilhete();
        }
    }

    /**
     * Shows the bet summary with its games. On confirm it posts the slip as JSON with the customer
     * name, stake, origin and version, and SalvaApostaResposta handles the answer.
     */
    protected void ConfirmarAposta() {
        // Pauses the live-odds refresh while the summary is open; "Voltar" lifts the pause, and
        // after a save atualizarDados lifts it when no request is in flight.
        timerRodando = 1;
        LayoutInflater layoutInflater = getLayoutInflater();
        View viewLayout = layoutInflater.inflate(R.layout.act_aposta, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light));
        builder.setTitle("Confirmação do bilhete");
        builder.setView(viewLayout);

        final TextView txtNJogos = (TextView) viewLayout.findViewById(R.id.txtActApostaNJogos);
        final TextView txtPremio = (TextView) viewLayout.findViewById(R.id.txtActApostaVLPremio);
        final TextView txtValorAposta = (TextView) viewLayout.findViewById(R.id.txtActApostaVlAposta);
        ListView lstAposte = (ListView) viewLayout.findViewById(R.id.lstActAposta);
        txtNJogos.setText(String.valueOf(variaveis.bilhete.nJogos()));

        txtValorAposta.setText(funcoes.formatoValor(variaveis.bilhete.vlAposta));
        txtPremio.setText(funcoes.formatoValor(variaveis.bilhete.premioTotal()));

        builder.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A second tap while a request is in flight is ignored.
                if (!atualizando) {
                    atualizando = true;
                    if (variaveis.Autenticou) {
                        progressDialog = ProgressDialog.show(ActPrin.this, getResources().getString(R.string.msg_efetuando_conexao), "Enviando dados...", true);
                        String UrlServer = "";
                        UrlServer = variaveis.URLProtocol +"://"+ variaveis.URLServer + "/futebolapi/api/Aposta/";

                        Gson gson = new Gson();
                        JogoBilheteModel jogoBilhete;
                        ArrayList<JogoBilheteModel> jogos = new ArrayList<JogoBilheteModel>();
                        // Live bets go to their own endpoint, and each item is sent with the odd
                        // id, game id, description and key tag in the later constructor slots;
                        // normal bets fill only the first two slots and the sport.
                        if (variaveis.Vivo == 1) {
                            UrlServer = variaveis.URLProtocol +"://"+ variaveis.URLServer + "/futebolapi/api/Aposta/ApostaLive/";
                            for (BilheteItem item : variaveis.bilhete.getItens()) {
                                jogoBilhete = new JogoBilheteModel(0, 0, item.Esporte_id, item.Jog_Odd_Id, item.Camp_Jog_Id, item.Desc_Jogo, item.KeyTag);
                                jogos.add(jogoBilhete);
                            }
                        } else {
                            for (BilheteItem item : variaveis.bilhete.getItens()) {
                                jogoBilhete = new JogoBilheteModel(item.Jog_Odd_Id, item.Camp_Jog_Id, item.Esporte_id, 0, 0, "", "");
                                jogos.add(jogoBilhete);
                            }
                        }
                        String jsonJogos = gson.toJson(jogos);
                        restClient = new RestClient(UrlServer);
                        restClient.setMetodoCallBack(SalvaApostaResposta);
                        restClient.AddHeader("AUTHTOKEN", variaveis.usrToken);
                        restClient.AddHeader("ID", String.valueOf(variaveis.UsrId));
                        restClient.AddHeader("IP", "::2");
                        restClient.AddHeader("Accept", "application/json");
                        restClient.AddHeader("Content-Type", "application/json");

                        // The stake is sent as typed in the field, not as the parsed value held in
                        // the slip.
                        restClient.AddParam("NomeCli", editCliente.getText().toString());
                        restClient.AddParam("Origem", "2");
                        restClient.AddParam("VlAposta", editAposta.getText().toString());
                        restClient.AddParam("jogos", jsonJogos);
                        restClient.AddParam("Versao", constantes.Versao());
                        restClient.executar(RestClient.RequestMethod.POST);
                    }
                }
            }
        });
        builder.setNegativeButton("Voltar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                timerRodando = 0;
            }
        });
        // The confirmation lists every slip item through its own adapter so the user can review
        // the games before sending.
        BilheteItensArrayAdapter bilheteAdp = new BilheteItensArrayAdapter(this);
        for(BilheteItem item : variaveis.bilhete.getItens()){
            bilheteAdp.addItem(item);
        }
        lstAposte.setAdapter(bilheteAdp);
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Handles the bet submission. A 200 status with a positive ID means the bet was saved: its
     * code is kept, the printer is reconnected if needed, the saved-bet dialog opens and the slip
     * is cleared. Every other outcome only shows a message.
     */
    private Runnable SalvaApostaResposta = new Runnable() {
        @Override
        public void run() {
            int resultCode = restClient.getResponseCode();
            if (resultCode == 200) {
                if (!restClient.getResponse().isEmpty()) {
                    // The response values are read by name; an ID of 0 or below (or one that does
                    // not parse) counts as not saved, and no message is shown for it.
                    int ID = funcoes.tentaParaInteger(restClient.getResponseValue("ID"));
                    if (ID > 0) {
                        variaveis.ultCodAposta = restClient.getResponseValue("Codigo");
                        if (!variaveis.imp2.isConnected()) {
                            variaveis.imp2.connectPrinter();
                        }

                        // The dialog is built before limpar so it still shows the stake and prize
                        // of the bet just saved.
                        ConfirmarImpressao();
                        limpar();
                    }
                }
            } else {
                messageBox.toast(ActPrin.this, restClient.getErrorMessage() + " - " + restClient.getResponseValue("Message"));
            }
            progressDialog.dismiss();
            atualizando = false;
            // Requests a reload after every outcome; it loads only if the throttle allows, and
            // otherwise just lifts the live pause and counts down.
            atualizarDados();
        }
    };

    /**
     * Fetches the full detail of the last saved bet by code, sent in the COD header, for printing;
     * PegaBilheteResposta prints it.
     */
    public void buscarBilhete() {
        try{
            String UrlServer = variaveis.URLProtocol + "://"+ variaveis.URLServer + "/futebolapi/api/Caixa/DetalheAposta/0";
            restClient = new RestClient(UrlServer);
            restClient.setMetodoCallBack(PegaBilheteResposta);
            restClient.AddHeader("AUTHTOKEN", variaveis.usrToken);
            restClient.AddHeader("ID", String.valueOf(variaveis.UsrId));
            restClient.AddHeader("COD", variaveis.ultCodAposta);
            restClient.AddHeader("INT", "1");
            restClient.AddHeader("Accept", "application/json");
            restClient.AddHeader("Content-Type", "application/json");
            restClient.executar(RestClient.RequestMethod.GET);
        } catch (Exception ex) {
            messageBox.toast(this, "13: " + ex.getMessage());
        }
    }

    /**
     * Prints the bet detail on the Bluetooth printer. The order is: company header, date, customer
     * and operator, the selections grouped by championship, the totals, the bet code and the
     * closing messages. It ends by closing the dialog and clearing atualizando on both the normal
     * and the exception path.
     */
    private Runnable PegaBilheteResposta = new Runnable() {
        @Override
        public void run() {
            try {
                int resultCode = restClient.getResponseCode();
                if (resultCode == 200) {
                    // The printer link is checked again here because it can drop between the
                    // request and the response.
                    if (variaveis.imp2.isConnected()) {
                        JSONObject json = null, jsonAposta;
                        JSONArray jsonItens;
                        try {
                            json = new JSONObject(restClient.getResponse());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (json != null) {
                            try {
                                jsonAposta = json.getJSONObject("aposta");
                                jsonItens = json.getJSONArray("itens");
                                String dt_reimp = json.getString("data_reimp");
                                // Any JSONException from a missing key skips the whole print but
                                // still reaches the cleanup below.
                                if (jsonAposta != null && jsonItens != null) {

                                    // Models 2 and 3 switch to small print. Models 0 and 2 use the
                                    // widest separator rule, 1 and 3 a medium one and 4 the
                                    // shortest, so the rules follow the paper width. Any other
                                    // model prints no rule.
                                    if (variaveis.Mod_Imp == 2 || variaveis.Mod_Imp == 3)
                                        variaveis.imp2.small(true);
                                    if (variaveis.Mod_Imp == 0 || variaveis.Mod_Imp == 2)
                                        variaveis.imp2.printData("================================================");
                                    else if (variaveis.Mod_Imp == 1 || variaveis.Mod_Imp == 3)
                                        variaveis.imp2.printData("================================");
                                    else if (variaveis.Mod_Imp == 4)
                                        variaveis.imp2.printData("========================");

                                    // The company name prints in tall, centred text, and the tall
                                    // mode is switched off right after so the rest prints at
                                    // normal height.
                                    variaveis.imp2.high(true);
                                    variaveis.imp2.center();
                                    variaveis.imp2.printData(Config.Emp_Nome);
                                    variaveis.imp2.high(false);
                                    if (!Config.Emp_Fone.isEmpty()){
                                        variaveis.imp2.center();
                                        variaveis.imp2.printData("Fone: "+ Config.Emp_Fone);
                                    }

                                    if (variaveis.Mod_Imp == 0 || variaveis.Mod_Imp == 2)
                                        variaveis.imp2.printData("================================================");
                                    else if (variaveis.Mod_Imp == 1 || variaveis.Mod_Imp == 3)
                                        variaveis.imp2.printData("================================");
                                    else if (variaveis.Mod_Imp == 4)
                                        variaveis.imp2.printData("========================");

                                    variaveis.imp2.left();
                                    // dt_cad is cut by the same fixed offsets as the game times
                                    // and reprinted as day/month/year and hour:minute.
                                    String dt_cad = jsonAposta.getString("dt_cad");
                                    Date data = funcoes.getDate(funcoes.tentaParaInteger(dt_cad.substring(0, 4)),
                                            funcoes.tentaParaInteger(dt_cad.substring(5, 7)) - 1,
                                            funcoes.tentaParaInteger(dt_cad.substring(8, 10)),
                                            funcoes.tentaParaInteger(dt_cad.substring(11, 13)),
                                            funcoes.tentaParaInteger(dt_cad.substring(14, 16)),
                                            0);

                                    SimpleDateFormat fmtData = new SimpleDateFormat("dd/MM/yy - HH:mm");
                                    dt_cad = fmtData.format(data);
                                    String cliente = jsonAposta.getString("cliente");
                                    String operador = jsonAposta.getString("login");
                                    String n_jogos = jsonAposta.getString("n_jogos");
                                    String vl_aposta = jsonAposta.getString("vl_aposta");
                                    String vl_premio = jsonAposta.getString("vl_premio");
                                    String vl_premioD = jsonAposta.getString("vl_premioD");
                                    String codigo = jsonAposta.getString("codigo");
                                    String taxa = jsonAposta.getString("taxa");
                                    // A positive impresso means the slip was printed before, which
                                    // selects the reprint layout for the code below.
                                    int impresso = funcoes.tentaParaInteger(jsonAposta.getString("impresso"));
                                    variaveis.imp2.printData("DATA....: " + dt_cad);
                                    variaveis.imp2.printData("CLIENTE.: " + cliente);
                                    variaveis.imp2.printData("OPERADOR: " + operador);
                                    if (variaveis.Mod_Imp == 0 || variaveis.Mod_Imp == 2)
                                        variaveis.imp2.printData("================================================");
                                    else if (variaveis.Mod_Imp == 1 || variaveis.Mod_Imp == 3)
                                        variaveis.imp2.printData("================================");
                                    else if (variaveis.Mod_Imp == 4)
                                        variaveis.imp2.printData("========================");

                                    variaveis.imp2.center();
                                    variaveis.imp2.printData("SUAS SELEÇÕES");
                                    variaveis.imp2.left();
                                    // campID starts at 0, so the first item always prints its
                                    // championship name, and later items print it only when the id
                                    // differs from the item before. Two runs of the same
                                    // championship split by another one therefore print the name
                                    // twice.
                                    for (int i = 0, campID=0; i < jsonItens.length(); i++) {
                                        JSONObject item = (JSONObject) jsonItens.get(i);

                                        String jogo = item.getString("casa_nome") +" x "+ item.getString("visit_nome");
                                        String odd_desc = item.getString("odd_desc");
                                        String esporte = item.getString("esporte");
                                        int vivo = funcoes.tentaParaInteger(item.getString("vivo"));

                                        String dt_jogo = item.getString("dt_jogo");
                                        data = funcoes.getDate(funcoes.tentaParaInteger(dt_jogo.substring(0, 4)),
                                                funcoes.tentaParaInteger(dt_jogo.substring(5, 7)) - 1,
                                                funcoes.tentaParaInteger(dt_jogo.substring(8, 10)),
                                                funcoes.tentaParaInteger(dt_jogo.substring(11, 13)),
                                                funcoes.tentaParaInteger(dt_jogo.substring(14, 16)),
                                                0);
                                        SimpleDateFormat fmtData2 = new SimpleDateFormat("dd/MM/yy - HH:mm");
                                        dt_jogo = fmtData2.format(data);
                                        // Live selections get a marker appended to their date
                                        // line.
                                        if (vivo == 1) dt_jogo += " - (vivo)";

                                        double taxa2 = funcoes.tentaParaDouble(item.getString("taxa"));
                                        int camp_id = item.getInt("camp_id");
                                        if (camp_id != campID){
                                            String campeonato = item.getString("camp_nome");
                                            variaveis.imp2.printData(campeonato);
                                            campID = camp_id;
                                        }
                                        variaveis.imp2.printData(jogo +"("+esporte+")");
                                        variaveis.imp2.printData(dt_jogo);
                                        // Printed without a line break (the false argument) so the
                                        // bold pick and rate follow on the same line.
                                        variaveis.imp2.printData("Vencedor: ", false);

                                        variaveis.imp2.bold(true);
                                        variaveis.imp2.printData(odd_desc +" - "+ funcoes.formatoMoeda(taxa2));
                                        variaveis.imp2.bold(false);

                                        if (variaveis.Mod_Imp == 0 || variaveis.Mod_Imp == 2)
                                            variaveis.imp2.printData("------------------------------------------------");
                                        else if (variaveis.Mod_Imp == 1 || variaveis.Mod_Imp == 3)
                                            variaveis.imp2.printData("--------------------------------");
                                        else if (variaveis.Mod_Imp == 4)
                                            variaveis.imp2.printData("------------------------");
                                    }

                                    double vlAposta = funcoes.tentaParaDouble(vl_aposta);
                                    double cotacao = funcoes.tentaParaDouble(taxa);
                                    double premioLiquido = funcoes.tentaParaDouble(vl_premio);
                                    double premioJogador = funcoes.tentaParaDouble(vl_premioD);
                                    variaveis.imp2.printData("QTD. JOGOS....: "+ n_jogos);
                                    variaveis.imp2.printData("TOTAL APOSTADO: "+ funcoes.formatoMoeda(vlAposta));
                                    // The total odds line is left out when the server name
                                    // contains a particular substring.
                                    if (variaveis.Servidor.indexOf("casa-c") < 0) {
                                        variaveis.imp2.printData("COTACAO TOTAL.: " + funcoes.formatoMoeda(cotacao));
                                    }
                                    variaveis.imp2.printData("PRÊMIO LÍQUIDO: "+ funcoes.formatoMoeda(premioLiquido));
                                    // The amount the player receives is printed only when it is
                                    // above zero.
                                    if (premioJogador > 0)
                                        variaveis.imp2.printData("JOGADOR RECEBE: "+ funcoes.formatoMoeda(premioJogador));
                                    if (variaveis.Mod_Imp == 0 || variaveis.Mod_Imp == 2)
                                        variaveis.imp2.printData("================================================");
                                    else if (variaveis.Mod_Imp == 1 || variaveis.Mod_Imp == 3)
                                        variaveis.imp2.printData("================================");
                                    else if (variaveis.Mod_Imp == 4)
                                        variaveis.imp2.printData("========================");

                                    variaveis.imp2.center();
                                    variaveis.imp2.printData("CÓDIGO DO BILHETE");
                                    // A reprint shows the code at normal size followed by a
                                    // second-copy line with the reprint date. A first print shows
                                    // the code tall and wide, then resets both modes.
                                    if (impresso > 0) {
                                        variaveis.imp2.center();
                                        variaveis.imp2.printData(codigo);
                                        variaveis.imp2.center();
                                        variaveis.imp2.printData("2a V I A - "+ dt_reimp);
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
                                    // Each of the three custom footer messages from Config prints
                                    // only when not empty.
                                    if (!Config.Msg1.isEmpty()) {
                                        variaveis.imp2.center();
                                        variaveis.imp2.printData(""+ Config.Msg1);
                                    }
                                    if (!Config.Msg2.isEmpty()) {
                                        variaveis.imp2.center();
                                        variaveis.imp2.printData("" + Config.Msg2);
                                    }
                                    if (!Config.Msg3.isEmpty()) {
                                        variaveis.imp2.center();
                                        variaveis.imp2.printData("" + Config.Msg3);
                                    }
                                    // Feeds three blank lines after the receipt.
                                    variaveis.imp2.newLine(3);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    else {
                        messageBox.toast(ActPrin.this, "Impressora não conectada.");
                    }
                } else {
                    messageBox.toast(ActPrin.this, "14: resultCode(" + resultCode + ") " + restClient.getErrorMessage() + " - " + restClient.getResponseValue("Message"));
                }
                progressDialog.dismiss();
                atualizando = false;
            }catch (Exception e){
                messageBox.toast(ActPrin.this, "15: " + e.getMessage());
                progressDialog.dismiss();
                atualizando = false;
            }
        }
    };

    private Runnable PegaBilheteResposta2 = new Runnable() {
        @Override
        public void run() {
            try {
                String[] dados, dados2;
                String resultado = wsAplic.getResultado();
                if (!resultado.isEmpty()) {
                    dados = resultado.split(";");
                    if (dados.length > 0){
                        String[] dados3 = dados[0].split(",");
                        String vl_premio = dados3[6];
                        if (funcoes.tentaParaDouble(vl_premio) >0) {
                            if (variaveis.imp2.isConnected()) {

                                        if (variaveis.Mod_Imp == 2 || variaveis.Mod_Imp == 3)
                                            variaveis.imp2.small(true);
                                        if (variaveis.Mod_Imp == 0 || variaveis.Mod_Imp == 2)
                                            variaveis.imp2.printData("================================================");
                                        else if (variaveis.Mod_Imp == 1 || variaveis.Mod_Imp == 3)
                                            variaveis.imp2.printData("================================");
                                        else if (variaveis.Mod_Imp == 4)
                                            variaveis.imp2.printData("========================");

                                        variaveis.imp2.high(true);
                                        variaveis.imp2.center();
                                        variaveis.imp2.printData(Config.Emp_Nome);
                                        variaveis.imp2.high(false);
                                        if (!Config.Emp_Fone.isEmpty()){
                                            variaveis.imp2.center();
                                            variaveis.imp2.printData("Fone: "+ Config.Emp_Fone);
                                        }

                                        if (variaveis.Mod_Imp == 0 || variaveis.Mod_Imp == 2)
                                            variaveis.imp2.printData("================================================");
                                        else if (variaveis.Mod_Imp == 1 || variaveis.Mod_Imp == 3)
                                            variaveis.imp2.printData("================================");
                                        else if (variaveis.Mod_Imp == 4)
                                            variaveis.imp2.printData("========================");
                                        variaveis.imp2.left();

                                        String dt_cad = "";
                                        String cliente = "";
                                        String operador = "";
                                        String n_jogos = "";
                                        String vl_aposta = "";
                                        String codigo = "";
                                        String taxa = "";
                                        String vl_premioD = "";
                                        int impresso = 0;
                                        String dt_reimp = "";
                                        for (int i = 0; i < dados.length; i++) {
                                            if (!dados[i].isEmpty()) {
                                                dados2 = dados[i].split(",");
                                                if (dados2[0].equals("9")) {
                                                    messageBox.toast(ActPrin.this, dados2[1]);
                                                    variaveis.Autenticou = false;
                                                    setResult(RESULT_CANCELED);
                                                    finish();
                                                } else if (dados2[0].equals("1")) {
                                                    if (i == 0) {
                                                        dt_cad = dados2[1];
                                                        cliente = dados2[2];
                                                        operador = dados2[3];
                                                        n_jogos = dados2[4];
                                                        vl_aposta = dados2[5];
                                                        vl_premio = dados2[6];
                                                        vl_premioD = dados2[15];
                                                        codigo = dados2[7];
                                                        taxa = dados2[8];
                                                        dt_reimp = dados2[14];
                                                        impresso = funcoes.tentaParaInteger(dados2[9]);
                                                        variaveis.imp2.printData("DATA....: " + dt_cad);
                                                        variaveis.imp2.printData("CLIENTE.: " + cliente);
                                                        variaveis.imp2.printData("OPERADOR: " + operador);
                                                        if (variaveis.Mod_Imp == 0 || variaveis.Mod_Imp == 2)
                                                            variaveis.imp2.printData("================================================");
                                                        else if (variaveis.Mod_Imp == 1 || variaveis.Mod_Imp == 3)
                                                            variaveis.imp2.printData("================================");
                                                        else if (variaveis.Mod_Imp == 4)
                                                            variaveis.imp2.printData("========================");

                                                        variaveis.imp2.center();
                                                        variaveis.imp2.printData("SUAS SELEÇÕES");
                                                        variaveis.imp2.left();
                                                    } else {
                                                        String jogo = dados2[1];
                                                        String odd_desc = dados2[2];
                                                        String odd_tx = dados2[3];
                                                        String dt_jogo = dados2[4];
                                                        String esporte = dados2[8];
                                                        double taxa2 = funcoes.tentaParaDouble(odd_tx);

                                                        variaveis.imp2.printData(jogo +"("+esporte+")");
                                                        variaveis.imp2.printData(dt_jogo);
                                                        variaveis.imp2.printData("Vencedor: ", false);

                                                        variaveis.imp2.bold(true);
                                                        variaveis.imp2.printData(odd_desc +" - "+ funcoes.formatoMoeda(taxa2));
                                                        variaveis.imp2.bold(false);

                                                        if (variaveis.Mod_Imp == 0 || variaveis.Mod_Imp == 2)
                                                            variaveis.imp2.printData("------------------------------------------------");
                                                        else if (variaveis.Mod_Imp == 1 || variaveis.Mod_Imp == 3)
                                                            variaveis.imp2.printData("--------------------------------");
                                                        else if (variaveis.Mod_Imp == 4)
                                                            variaveis.imp2.printData("------------------------");
                                                    }
                                                }
                                            }
                                        }
                                        double vlAposta = funcoes.tentaParaDouble(vl_aposta);
                                        double cotacao = funcoes.tentaParaDouble(taxa);
                                        double premioLiquido = funcoes.tentaParaDouble(vl_premio);
                                        double premioJogador = funcoes.tentaParaDouble(vl_premioD);
                                        variaveis.imp2.printData("QTD. JOGOS....: "+ n_jogos);
                                        variaveis.imp2.printData("TOTAL APOSTADO: "+ funcoes.formatoMoeda(vlAposta));
                                        if (variaveis.Servidor.indexOf("casa-c") < 0) {
                                            variaveis.imp2.printData("COTACAO TOTAL.: " + funcoes.formatoMoeda(cotacao));
                                        }
                                        variaveis.imp2.printData("PRÊMIO LÍQUIDO: "+ funcoes.formatoMoeda(premioLiquido));
                                        if (premioJogador > 0)
                                            variaveis.imp2.printData("JOGADOR RECEBE: "+ funcoes.formatoMoeda(premioJogador));
                                        if (variaveis.Mod_Imp == 0 || variaveis.Mod_Imp == 2)
                                            variaveis.imp2.printData("================================================");
                                        else if (variaveis.Mod_Imp == 1 || variaveis.Mod_Imp == 3)
                                            variaveis.imp2.printData("================================");
                                        else if (variaveis.Mod_Imp == 4)
                                            variaveis.imp2.printData("========================");

                                        variaveis.imp2.center();
                                        variaveis.imp2.printData("CÓDIGO DO BILHETE");
                                        if (impresso > 0) {
                                            variaveis.imp2.center();
                                            variaveis.imp2.printData(codigo);
                                            variaveis.imp2.center();
                                            variaveis.imp2.printData("2a V I A - "+ dt_reimp);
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
                                        if (!Config.Msg1.isEmpty()) {
                                            variaveis.imp2.center();
                                            variaveis.imp2.printData(""+ Config.Msg1);
                                        }
                                        if (!Config.Msg2.isEmpty()) {
                                            variaveis.imp2.center();
                                            variaveis.imp2.printData("" + Config.Msg2);
                                        }
                                        if (!Config.Msg3.isEmpty()) {
                                            variaveis.imp2.center();
                                            variaveis.imp2.printData("" + Config.Msg3);
                                        }
                                        variaveis.imp2.newLine(3);
                            }
                            else {
                                messageBox.toast(ActPrin.this, "Impressora não conectada.");
                            }
                        }
                    }
                } else {
                    messageBox.showAlert(ActPrin.this, "Erro", "A conexão falhou! Tente novamente.");
                }

                progressDialog.dismiss();
                atualizando = false;
            }catch (Exception ex){
                messageBox.toast(ActPrin.this, ex.getMessage());
                if (String.valueOf(ex.getMessage()).toUpperCase().indexOf("BROKEN PIPE") >= 0) {
                    variaveis.imp2.disconnectPrinter();
                    variaveis.imp2.connectPrinter();
                }
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_act_main, menu);
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (variaveis.Servidor.indexOf("192.168.") >= 0 || variaveis.Servidor.indexOf("casa-d") >= 0) {
            MenuItem mnuItem = menu.findItem(R.id.item_menu_centena);
            mnuItem.setVisible(true);
        }
        menu.findItem(R.id.item_menu_apuracao).setVisible(variaveis.UsrNivel == 1 || variaveis.UsrNivel == 5 || variaveis.UsrNivel == 10);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        timerRodando = 1;
        // Opening the menu pauses the live refresh; returning from a child screen, or the next
        // allowed reload, lifts it.
        int id = item.getItemId();
        if (id == R.id.item_caixa) {
            if (Config.Senha_Caixa == 1) {
                LayoutInflater layoutInflater = getLayoutInflater();
                View viewLayout = layoutInflater.inflate(R.layout.act_senha, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light));
                builder.setTitle("Confirmação do senha");
                builder.setView(viewLayout);

                final EditText editSenha = (EditText) viewLayout.findViewById(R.id.editSenhaSenha);

                builder.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String senha = editSenha.getText().toString();
                        // The typed password is compared with the one kept from login; an empty
                        // entry or a mismatch shows a message and nothing opens.
                        if (senha.isEmpty())
                            messageBox.toast(ActPrin.this, "Informe sua senha.");
                        else if (senha.equals(variaveis.UsrSenha)) {
                            Intent a = new Intent(ActPrin.this, ActCaixa2.class);
                            a.putExtra("usr_nome", variaveis.UsrLogin);
                            startActivity(a);
                        }
                        else
                            messageBox.toast(ActPrin.this, "Senha incorreta.");
                    }
                });
                builder.setNegativeButton("Voltar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.setCancelable(false);
                builder.show();
            } else {
                Intent a = new Intent(this, ActCaixa2.class);
                a.putExtra("usr_nome", variaveis.UsrLogin);
                startActivity(a);
            }
        } else if (id == R.id.item_menu_limpar) {
            limpar();
        } else if (id == R.id.item_menu_atualizar) {
            // Clears the throttle so this manual refresh loads right away, unless a request is
            // already in flight.
            contatorAtual = 0;
            atualizarDados();
        } else if (id == R.id.item_tabelas) {
            Intent a = new Intent(this, ActTabelas.class);
            startActivity(a);
        } else if (id == R.id.item_menu_imp) {
            Intent a = new Intent(this, ActCadConfig.class);
            startActivity(a);
        } else if (id == R.id.item_menu_solic) {
            Intent a = new Intent(this, ActSolic.class);
            startActivity(a);
        } else if (id == R.id.item_menu_sair) {
            // Logging out clears the session flag and closes the activity as cancelled.
            variaveis.Autenticou = false;
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.item_menu_apuracao) {
            // The level rule is checked again here, on top of the menu visibility, before the
            // results screen opens.
            if (variaveis.UsrNivel == 1 || variaveis.UsrNivel == 5 || variaveis.UsrNivel == 10) {
                if (Config.Senha_Caixa == 1) {
                    LayoutInflater layoutInflater = getLayoutInflater();
                    View viewLayout = layoutInflater.inflate(R.layout.act_senha, null);

                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light));
                    builder.setTitle("Confirmação do senha");
                    builder.setView(viewLayout);

                    final EditText editSenha = (EditText) viewLayout.findViewById(R.id.editSenhaSenha);

                    builder.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String senha = editSenha.getText().toString();
                            if (senha.isEmpty())
                                messageBox.toast(ActPrin.this, "Informe sua senha.");
                            else if (senha.equals(variaveis.UsrSenha)) {
                                Intent a = new Intent(ActPrin.this, ActApuracao.class);
                                startActivity(a);
                            } else
                                messageBox.toast(ActPrin.this, "Senha incorreta.");
                        }
                    });
                    builder.setNegativeButton("Voltar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                } else {
                    Intent a = new Intent(this, ActApuracao.class);
                    startActivity(a);
                }
            }
        } else if (id == R.id.item_menu_bilhete) {
            Intent a = new Intent(this, ActBilhete.class);
            startActivity(a);
        } else if (id == R.id.item_menu_result) {
            Intent a = new Intent(this, ActResultados.class);
            startActivity(a);
        } else if (id == R.id.item_menu_centena) {
            // The server-name rule from onPrepareOptionsMenu is checked again before this screen
            // opens.
            if (variaveis.Servidor.indexOf("192.168.") >= 0 || variaveis.Servidor.indexOf("casa-d") >= 0) {
                Intent a = new Intent(this, ActCentenas.class);
                startActivity(a);
            }
        } else if (id == R.id.item_menu_loteria) {
            Intent a = new Intent(this, ActLoteria.class);
            startActivity(a);
        } else if (id == R.id.item_menu_mudarsenha) {
            Intent a = new Intent(this, ActMudarSenha.class);
            startActivity(a);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns a watcher that recomputes the totals after each edit, so the prize tracks the stake
     * as it is typed.
     */
    private TextWatcher editApostaWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                atualizaTela();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }
}
