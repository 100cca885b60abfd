/*
 * Runs the main betting screen, where games with their home, draw and away odds are listed,
 * filtered by team name or league, and used to size a ticket's prize. A sports request fills the
 * spinner, and selecting a sport forces atualizarDados, which starts two requests. One web service
 * call returns company settings and the balance, and a REST call returns JSON games. Their
 * callbacks fill listaJogos and the league list, then carregarListaJogos filters what is shown and
 * atualizaComponentes hides the bet options that have no label. The state they share is the
 * atualizando guard, the static contatorAtual countdown, the pesquisarAtualizacao flag set by a
 * 90-second timer, and static values in variaveis and Config.
 */
package br.com.sl7.betmobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.sl7.betmobile.adaptadores.CampJogosArrayAdapter;
import br.com.sl7.betmobile.adaptadores.CampeonatosArrayAdapter;
import br.com.sl7.betmobile.adaptadores.EsportesArrayAdapter;
import br.com.sl7.betmobile.database.Database;
import br.com.sl7.betmobile.entidades.Bilhetes;
import br.com.sl7.betmobile.entidades.CampJogos;
import br.com.sl7.betmobile.entidades.Campeonatos;
import br.com.sl7.betmobile.entidades.Config;
import br.com.sl7.betmobile.entidades.ConfigLocal;
import br.com.sl7.betmobile.entidades.Esportes;
import br.com.sl7.betmobile.repositorios.RepConfigLocal;
import br.com.sl7.betmobile.util.DownloadRunApk;
import br.com.sl7.betmobile.util.RestClient;
import br.com.sl7.betmobile.util.WebService;
import br.com.sl7.betmobile.util.constantes;
import br.com.sl7.betmobile.util.funcoes;
import br.com.sl7.betmobile.util.messageBox;
import br.com.sl7.betmobile.util.variaveis;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActMain extends AppCompatActivity implements View.OnClickListener{
	/**
	 * Labels for each bet option and for the ticket summary; atualizaComponentes fills the option
	 * labels from the Config descriptions.
	 */
	TextView txtCasa, txtEmp, txtFora,
	txtCM1, txtCM15, txtFM1, txtFM15, txtCE, txtCF, txtFE, txtGM, txtDpl,
	txtMais25, txtMenos25, txtAmbos, txtSaldo, txtNJogos, txtPremio;
	/**
	 * Each option label sits in its own layout so the whole option can be hidden with GONE;
	 * layMainPesq and layMainCamp hold the name search and the league list.
	 */
	LinearLayout layCasa, layEmp, layFora,
	layCM1, layCM15, layFM1, layFM15, layCE, layCF, layFE, layGM, layDpl,
	layMais25, layMenos25, layAmbos, layMainPesq, layMainCamp;
	Spinner spnEsportes;
	EditText editCliente, editAposta, editTimeNome;
	Button btConfirmar, btUltCli;
	ListView listView1, listCamp;
	String ultimoCli;
	/**
	 * Writable database opened in onCreate and handed to RepConfigLocal, which stores the last
	 * login and the printer settings.
	 */
	SQLiteDatabase conn;
	Database db;
    RepConfigLocal repConfigLocal;
	ConfigLocal configLocal;
	Menu menu;
    /**
     * wsMain carries the games/config call and the save call, and its callbacks read the reply
     * from whatever instance is current. wsMain2 loads the sports and wsAplic checks the version.
     */
    WebService wsMain, wsMain2, wsAplic;
    EsportesArrayAdapter adpEsportes;
    CampJogosArrayAdapter adpJogos;
    CampeonatosArrayAdapter adpCamp;
    RestClient restClient;
    RestClient restConfig;
    ProgressDialog progressDialog;
    /**
     * atualizando is true while a refresh request is in flight, and the response callbacks clear
     * it; atualizarDados does nothing while it is set. pesquisarAtualizacao makes the next refresh
     * check the version instead of loading games.
     */
    boolean atualizando = false, pesquisarAtualizacao;
    /**
     * Full unfiltered game list from the last REST reply; carregarListaJogos filters it into
     * adpJogos.
     */
    ArrayList<CampJogos> listaJogos = new ArrayList<CampJogos>();
    int filtroCampId = 0;
    /**
     * Created once, on the first games load, and cancelled in onDestroy.
     */
    Timer timer;
    TimerTaskClass timerTask;
    /**
     * Countdown that lets only every fifth atualizarDados call fetch data; callers set it to 0 to
     * force a fetch. Because it is static, it keeps its value across instances of this activity.
     */
    private static int contatorAtual = 5;

    /**
     * Parses the sports reply as records separated by ";" with fields separated by ",". For
     * example, "1,3,Futebol;1,4,Basquete" gives two items and makes Id 3 the default sport.
     */
    private Runnable preencherSpinner = new Runnable() {
        public void run() {
            adpEsportes = new EsportesArrayAdapter(ActMain.this);
            String result = wsMain2.getResultado();
            // An empty reply skips parsing, so the placeholder item below is used.
            if (!result.isEmpty()) {
				String[] itens = result.split(";");

				if (itens.length > 0) {
					for(int i = 0; i < itens.length; i++) {
						if (!itens[i].isEmpty()) {
							String[] it = itens[i].split(",");
							//0-Erro;1-esp_id;2-nome

							if (!it[0].equals("0") && !it[1].equals("-1")) {
								Esportes itemEsporte = new Esportes();
								itemEsporte.Id = funcoes.tentaParaInteger(it[1]);
								itemEsporte.Nome = it[2];
								adpEsportes.addItem(itemEsporte);
								// Only the record at index 0 sets the default sport, and only if
								// it passed the filter above.
								if (i == 0) {
									variaveis.EsporteId = itemEsporte.Id;
								}
							}
						}
					}
				}
            }

			// The placeholder keeps the spinner from being empty; its Id is whatever Esportes sets
			// by default.
			if (adpEsportes.getCount() == 0) {
				Esportes itemEsporte = new Esportes();
				itemEsporte.Nome = "Nenhum esporte encontrado";
				adpEsportes.addItem(itemEsporte);
			}
            
			// Attaching the adapter and the listener lets the spinner report its selection, and
			// that selection is what triggers the first real games load.
			spnEsportes.setAdapter(adpEsportes);
			spnEsportes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
				
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Zeroing the countdown forces atualizarDados to fetch at once for the newly
					// chosen sport.
					variaveis.EsporteId = adpEsportes.getItem(position).Id;
					contatorAtual = 0;
					atualizarDados();
				}
            });
        }
    };

	static final int progress_bar_type = 0; 
	
	/**
	 * Dialog button listener that hands off to pegarImprimirBilhete.
	 */
	private DialogInterface.OnClickListener listenerImprimirAposta = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			pegarImprimirBilhete();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_main);
		setTitle(getResources().getString(R.string.app_name) + " - " + constantes.Versao() + " - " + Config.Emp_Nome);
		listView1 = (ListView) findViewById(R.id.listView1);
		listCamp = (ListView) findViewById(R.id.lstCamp);
		spnEsportes = (Spinner) findViewById(R.id.spnMainEsporte);

		// Starts the sports request before the rest of the views are bound; the games load only
		// happens later, from the spinner selection.
		atualizarEsportes();
		
		editTimeNome = (EditText) findViewById(R.id.editTimeNome);
		editTimeNome.addTextChangedListener(timeNomeWatcher());

		listCamp.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a league clears the name search first. Otherwise the text watcher's
                // reset of filtroCampId would discard the league just picked.
                editTimeNome.setText("");
                filtroCampId = adpCamp.getItem(position).Camp_Id;
                carregarListaJogos();
            }
        });
		
		btConfirmar = (Button) findViewById(R.id.btConfirmar);
		btConfirmar.setOnClickListener(this);
		btConfirmar.requestFocus();
		
		btUltCli = (Button) findViewById(R.id.btUltCli);
		btUltCli.setOnClickListener(this);
		
		// Keeps the soft keyboard closed when the screen opens, both right away and through the
		// window's input mode.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(btConfirmar.getWindowToken(), 0);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		editCliente = (EditText) findViewById(R.id.editCliente);
		editAposta = (EditText) findViewById(R.id.editAposta);
		editAposta.addTextChangedListener(editApostaWatcher());
		editCliente.setOnFocusChangeListener(null);
		
		layCasa = (LinearLayout) findViewById(R.id.layMainCasa);
		layEmp = (LinearLayout) findViewById(R.id.layMainEmp);
		layFora = (LinearLayout) findViewById(R.id.layMainFora);
		layCM1 = (LinearLayout) findViewById(R.id.layMainCM1);
		layCM15 = (LinearLayout) findViewById(R.id.layMainCM15);
		layFM1 = (LinearLayout) findViewById(R.id.layMainFM1);
		layFM15 = (LinearLayout) findViewById(R.id.layMainFM15);
		layCE = (LinearLayout) findViewById(R.id.layMainCE);
		layCF = (LinearLayout) findViewById(R.id.layMainCF);
		layFE = (LinearLayout) findViewById(R.id.layMainFE);
		layGM = (LinearLayout) findViewById(R.id.layMainGM);
		layDpl = (LinearLayout) findViewById(R.id.layMainDpl);
		layMais25 = (LinearLayout) findViewById(R.id.layMainMais25);
		layMenos25 = (LinearLayout) findViewById(R.id.layMainMenso25);
		layAmbos = (LinearLayout) findViewById(R.id.layMainAmbos);
		layMainPesq = (LinearLayout) findViewById(R.id.layMainPesq);
		layMainCamp = (LinearLayout) findViewById(R.id.layMainCamp);
		
		txtCasa = (TextView) findViewById(R.id.txtMainCasa);
		txtEmp = (TextView) findViewById(R.id.txtMainEmp);
		txtFora = (TextView) findViewById(R.id.txtMainFora);
		txtCM1 = (TextView) findViewById(R.id.txtMainCM1);
		txtCM15 = (TextView) findViewById(R.id.txtMainCM15);
		txtFM1 = (TextView) findViewById(R.id.txtMainFM1);
		txtFM15 = (TextView) findViewById(R.id.txtMainFM15);
		txtCE = (TextView) findViewById(R.id.txtMainCE);
		txtCF = (TextView) findViewById(R.id.txtMainCF);
		txtFE = (TextView) findViewById(R.id.txtMainFE);
		txtGM = (TextView) findViewById(R.id.txtMainGM);
		txtDpl = (TextView) findViewById(R.id.txtMainDpl);
		txtMais25 = (TextView) findViewById(R.id.txtMainMais25);
		txtMenos25 = (TextView) findViewById(R.id.txtMainMenos25);
		txtAmbos = (TextView) findViewById(R.id.txtMainAmbos);
		
		txtSaldo = (TextView) findViewById(R.id.txtSaldo);
		txtNJogos = (TextView) findViewById(R.id.txtNJogos);
		txtPremio = (TextView) findViewById(R.id.txtPremio);

        // The database must be opened before RepConfigLocal can read the saved login and printer
        // settings.
        db = new Database(this);
        conn = db.getWritableDatabase();
		
		repConfigLocal = new RepConfigLocal(conn);
		
		configLocal = repConfigLocal.buscarConfig();
		// Only a non-empty saved login replaces variaveis.ultLogin.
		if (configLocal.Login != null && !configLocal.Login.isEmpty())
			variaveis.ultLogin = configLocal.Login;
		
		variaveis.Mod_Imp = configLocal.Mod_Imp;
        variaveis.Veloc_Imp_Red = configLocal.Veloc_Imp_Red;

        // The ticket is shared through variaveis, so it survives this activity being recreated.
        if (variaveis.bilhete == null)
    		variaveis.bilhete = new Bilhetes(this);

		// If the user is not signed in, the login screen is opened unless it is already open, and
		// no data is loaded here. If signed in, the login passed in the "ult_user" extra is saved
		// locally.
		if (!variaveis.Autenticou) {
			if (!variaveis.JanLoginAberta){
				Intent login = new Intent(this, ActLogin.class);
				startActivityForResult(login, constantes.JAN_LOGIN);
			}
		}else{
			Intent mainIntent = getIntent();

			if (mainIntent.hasExtra("ult_user")) {
				configLocal.Login = mainIntent.getStringExtra("ult_user");
				variaveis.ultLogin = configLocal.Login;
				repConfigLocal.alterar(configLocal);
			}
		
			// With contatorAtual at its start value of 5, this call only counts down; the spinner
			// selection is what forces the load.
			atualizarDados();

			try {
			// Any failure here is ignored; onPrepareOptionsMenu also sets this item's visibility
			// from the same user levels (1, 5, 10).
			MenuItem item = (MenuItem) findViewById(R.id.item_menu_apuracao);
			int nivel = variaveis.UsrNivel;
			if (!(nivel == 1 || nivel == 5 || nivel == 10))
				item.setVisible(false);
			} catch (Exception e) {}
		}
	}
    /**
     * Sends the sports request; preencherSpinner reads wsMain2 when the reply arrives.
     */
    private void atualizarEsportes() {

        wsMain2 = new WebService("http://namespace.example/", "PegaEsportes");
        wsMain2.setMetodoCallBack(preencherSpinner);
        wsMain2.executar();
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the 90-second task so it no longer posts to this activity once it is gone.
		if (timer != null) timer.cancel();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			// Reapplies the search and league panel visibility for the new orientation; errors are
			// ignored.
			testarOrientacao(newConfig.orientation);
		} catch (Exception ex) {

		}
	}
	
	/**
	 * Acts only when Config.MaisApostas is 0. Landscape shows the search and league panels and
	 * portrait hides them; any other MaisApostas value leaves them as they are.
	 */
	private void testarOrientacao(int orientacao){
		if (Config.MaisApostas == 0){
			if (orientacao == Configuration.ORIENTATION_LANDSCAPE){ //Modo Paisagem (Landscape)
				layMainPesq.setVisibility(View.VISIBLE);
				layMainCamp.setVisibility(View.VISIBLE);
			}
			else { //Modo Retrato (Portrait)
				layMainPesq.setVisibility(View.GONE);
				layMainCamp.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Opens the device list and waits for its result under REQUEST_GET_DEVICE.
	 */
	public synchronized void waitForConnection() {
		Intent i = new Intent(ActMain.this, ActDeviceList.class);
		startActivityForResult(i, constantes.REQUEST_GET_DEVICE);
	}
	
	/**
	 * Resets the client, the stake, the summary labels and the shared ticket. Any exception is
	 * swallowed.
	 */
	public void limpar(){
		try {
			editCliente.setText("");
			editAposta.setText("");
			txtNJogos.setText("N. Jogos: " + 0);
            txtPremio.setText("Prêmio: " + 0);
            variaveis.bilhete.limpar();
			// Setting adpJogos again makes the list redraw its rows from the now empty ticket.
			listView1.setAdapter(adpJogos);
		} catch (Exception e) {

		}
	}
	
	
	protected void ConfirmarAposta(){
	}
	
	protected void ConfirmarImpressao() {

		// Reuses the bet-summary layout to confirm a saved ticket. The games-count label is
		// relabelled "Código" and shows variaveis.ultCodAposta, and the game list is hidden.
		final View view = getLayoutInflater().inflate(R.layout.act_aposta, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light));

		builder.setTitle("Bilhete salvo com sucesso");
		builder.setView(view);

		TextView nJogos = (TextView) view.findViewById(R.id.lbNJogos);
		nJogos.setText("Código");

		TextView txtJogos = (TextView) view.findViewById(R.id.txtActApostaNJogos);

		TextView txtPremio = (TextView) view.findViewById(R.id.txtActApostaVLPremio);

		TextView txtAposta = (TextView) view.findViewById(R.id.txtActApostaVlAposta);

		ListView listView1 = (ListView) view.findViewById(R.id.lstActAposta);

		txtJogos.setText(String.valueOf(variaveis.ultCodAposta));
		// The stake and prize are read here, which is why SalvaApostaResposta calls this before
		// limpar() clears the ticket.
		txtAposta.setText(funcoes.formatoValor(variaveis.bilhete.vlAposta));
		txtPremio.setText(funcoes.formatoValor(variaveis.bilhete.premioTotal()));

        builder.setNegativeButton("Enviar por WhatsApp", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String ext = "aspx";

                // Four listed host names get a ".html" ticket page; every other server gets
                // ".aspx".
                if (variaveis.Servidor.equals("site-a.example") || variaveis.Servidor.equals("www.site-a.example")
                        || variaveis.Servidor.equals("site-b.example") || variaveis.Servidor.equals("www.site-b.example")) {
                    ext = "html";
                }

                String link = variaveis.Protocolo + "://" + variaveis.Servidor + "/bilhete." + ext + "?cod="  +  variaveis.ultCodAposta.replace(" ","");

                funcoes.enviarWhatsApp(ActMain.this, link);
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

            }
        });

        listView1.setVisibility(View.GONE);
        // Not cancelable, so the dialog closes only through one of its three buttons.
        builder.setCancelable(false);
        builder.show();
    }

	public void salvarAposta(){
	}
	
	/**
	 * Handles the save reply "status,text". Status "9" signs the user out and closes the screen,
	 * "1" stores the ticket code, shows the confirmation and clears the ticket, and anything else
	 * shows the text as an error. An empty reply is reported as a failed connection.
	 */
	private Runnable SalvaApostaResposta = new Runnable() {
		public void run() {
			String resultado = wsMain.getResultado();
			if (!resultado.isEmpty()) {
    			String[] reg = resultado.split(",");

    			if (reg[0].equals("9")) {
                    messageBox.toast(ActMain.this, reg[1]);
    				variaveis.Autenticou = false;
    				setResult(RESULT_CANCELED);
    				finish();
    			}
    			else if (reg[0].equals("1")) {
    				// The code must be stored before ConfirmarImpressao, which reads it into the
    				// dialog and the share link.
    				variaveis.ultCodAposta = reg[1];
    				
    				ConfirmarImpressao();
    				limpar();
    			}
    			else {
                    messageBox.showAlert(ActMain.this, "Erro ao salvar", reg[1]);
    			}
			}
			else {
                messageBox.showAlert(ActMain.this, "Erro", "A conexão falhou! Tente novamente.");
			}
			// The progress dialog and the guard are cleared in every branch. atualizarDados then
			// counts down, or fetches if the counter has reached zero.
			progressDialog.dismiss();
			atualizando = false;
			atualizarDados();
		}
	};
	
	/**
	 * Does nothing unless the user is signed in and no refresh is in flight. When contatorAtual is
	 * 0 or less, the counter is reset and the guard is set, then either the version check or the
	 * games load starts. The counter is decremented on every pass.
	 */
	private void atualizarDados() {
		if (variaveis.Autenticou) {
			try {
				if (!atualizando) {
					// Example: after a fetch the counter is reset to 5 and at once decremented to
					// 4, so the fetch happens again on the fifth following call unless a caller
					// zeroes it.
					if (contatorAtual <= 0) {
						contatorAtual = 5;
						atualizando = true;

						// The timer only sets this flag, so the version check replaces one games
						// refresh. UpdateResposta then chains back into a games load.
						if (pesquisarAtualizacao){
							wsAplic = new WebService("http://namespace.example/", "PesquisarVersao");
				        	wsAplic.addProperty("aplicativo", "betmobile2");
							wsAplic.setMetodoCallBack(UpdateResposta);
							wsAplic.executar();
						}
						else {
							// A full reload clears the league and name filters, so the new list is
							// shown unfiltered.
							filtroCampId = 0;
							editTimeNome.setText("");
							progressDialog = ProgressDialog.show(this,getResources().getString(R.string.msg_efetuando_conexao), "Carregando jogos", true);
							buscarDados();

							// The timer starts once, after the first load, and first fires 90
							// seconds (90000 ms) later.
							if (timer == null) {
								timer = new Timer();
								timerTask = new TimerTaskClass();
								timer.schedule(timerTask, 90000, 90000);
							}
						}
					}

					// Runs after a fetch too, so the counter leaves this method one below its
					// reset value.
					contatorAtual--;
				}
			} catch (Exception e) {
                messageBox.toast(this, e.getMessage());
			}
		}
	}
	
	/**
	 * Reads the version reply "status,major,minor,build,folder". Status "9" signs the user out.
	 * For status "1", a download is started unless the build numbers are equal and the server's
	 * minor and major are not above this app's. In the other cases the flags are cleared and a
	 * games load is forced.
	 */
	private Runnable UpdateResposta = new Runnable() {
		public void run() {
			try {
	  			String resultado = wsAplic.getResultado();
	  			if (!resultado.isEmpty()) {
	  				String[] reg = resultado.split(",");

	  				if (reg[0].equals("9")) {
                        messageBox.toast(ActMain.this, reg[1]);
	  					variaveis.Autenticou = false;
	  					setResult(RESULT_CANCELED);
	  					finish();
	  				}
	  				else if (reg[0].equals("1")) {
	  					int vMai = funcoes.tentaParaInteger(reg[1]);
	  					int vMen = funcoes.tentaParaInteger(reg[2]);
	  					int vMic = funcoes.tentaParaInteger(reg[3]);
	  					String dir = reg[4];

	  					boolean update = false;
	  					// Any differing build number counts as an update. For example, server
	  					// 2,3,15 against app 2.3.15 gives no update, while server 2,3,14 does give
	  					// one.
	  					if (vMic == constantes.BUILDNUMBER && vMen <= constantes.MINORVERSION && vMai <= constantes.MAJORVERSION) {
	  						update = false;
	  					}
	  					else {
	  						update = true;
	  					}
	  					
	  					if (update) {
	  						// The package is fetched from the folder named in the reply, on the
	  						// main server address; DownloadRunApk reports through progressDialog.
	  						String url = variaveis.URLProtocol + "://" + variaveis.URLServer + "/" + dir + "/betmobile2.apk";
	  						DownloadRunApk d = new DownloadRunApk();
	  						d.setActivity(ActMain.this);
					    	d.setProgressDialog(progressDialog);
	  						d.execute(url);
	  					}
	  					else {
							// No update is needed, so the flags and counter are reset and
							// atualizarDados loads the games at once.
							pesquisarAtualizacao = false;
							atualizando = false;
							contatorAtual = 0;
							atualizarDados();
	  					}	
	  				}
	  				else {
						pesquisarAtualizacao = false;
						atualizando = false;
						contatorAtual = 0;
						atualizarDados();
	  				}
	  			}
				// Also reached after an empty reply, which clears the flags without starting a
				// games load.
				pesquisarAtualizacao = false;
				atualizando = false;
			} catch (Exception e) {
                messageBox.toast(ActMain.this, e.getMessage());
			}
		}
	};

	/**
	 * Builds the horizontal 0–100 download progress dialog for progress_bar_type and stores it in
	 * progressDialog; any other id returns null.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
            switch (id) {
            case progress_bar_type: // we set this to 0
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage("Baixando atualização. Por favor aguarde...");
                    progressDialog.setIndeterminate(false);
                    progressDialog.setMax(100);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setCancelable(true);
                    progressDialog.show();
                    return progressDialog;
            default:
                    return null;
            }
    }
    
    /**
     * Copies the typed stake into the shared ticket, then recomputes the game count and the prize
     * shown at the bottom. The adapter is notified so the rows reflect the ticket's selections.
     */
    private void atualizaTela() {
    	try {
    		// Text that tentaParaDouble cannot parse becomes whatever value that helper returns on
    		// failure.
    		double vlAposta = funcoes.tentaParaDouble(editAposta.getText().toString());
    		variaveis.bilhete.vlAposta = vlAposta;

    		txtNJogos.setText("N. Jogos: " + variaveis.bilhete.nJogos());
            txtPremio.setText("Prêmio: " + funcoes.formatoMoeda(variaveis.bilhete.premioTotal()));

    		if (adpJogos != null)
    			adpJogos.notifyDataSetChanged();
     	} catch (Exception e) {
             messageBox.toast(ActMain.this, e.getMessage());
     	}
	}
    
    /**
     * Each edit clears the league filter and rebuilds the list, so the name search always runs
     * over all leagues.
     */
    private TextWatcher timeNomeWatcher(){
    	return new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
				filtroCampId = 0;
                carregarListaJogos();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

	/**
	 * Recomputes the prize on every keystroke in the stake field.
	 */
	private TextWatcher editApostaWatcher(){
		return new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
				atualizaTela();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    /**
     * Rebuilds the visible game list from listaJogos and inserts a header whenever the league
     * changes from the previous kept game. Headers are therefore correct only if games arrive
     * grouped by league. For example, games in leagues 7, 7 and 9 give header 7, game, game,
     * header 9, game.
     */
    private void carregarListaJogos(){
		try {
            adpJogos = new CampJogosArrayAdapter(ActMain.this);

			int lastCampId = 0;
            int filtro = -99;
			Format formatter;
			Date myDate;
			// Today's and tomorrow's dates are formatted as dd/MM/yy, the same pattern
			// PegaDadosResposta uses for Dt_Ini, so the plain string comparisons below work.
			formatter = new SimpleDateFormat("dd/MM/yy");

			Calendar c = Calendar.getInstance();

			myDate = c.getTime();
			String dia0 = formatter.format(myDate);

            c.setTime(myDate);
			c.add(Calendar.DAY_OF_MONTH, 1);
            myDate = c.getTime();
            String dia1 = formatter.format(myDate);

			// The name search is uppercased and trimmed. Fewer than three characters are ignored,
			// so "FL" shows everything.
			String timeNome = editTimeNome.getText().toString().toUpperCase().trim();
			if (timeNome.length() < 3)
				timeNome = "";

			// filtro starts at 0 (keep) and becomes the position of the name in the home team, or
			// else in the away team. -1 drops the game.
			for (CampJogos jog : listaJogos) {
				filtro = 0;
				if (!timeNome.isEmpty()) {
					filtro = jog.Casa_Time.toUpperCase().indexOf(timeNome);
					if (filtro < 0)
						filtro = jog.Visit_Time.toUpperCase().indexOf(timeNome);
				}
				// The league filter applies only to games that passed the name test. A
				// filtroCampId below -3 leaves filtro unchanged.
				if (filtro >= 0 && filtroCampId != 0) {
					if (filtroCampId > 0)
						filtro = (jog.Camp_Id == filtroCampId ? 0 : -1);
					else if (filtroCampId == -1) // Todos
						filtro = 0;
					else if (filtroCampId == -2) //Jogos de hoje
						filtro = (jog.Dt_Ini.equals(dia0) ? 0 : -1);
					else if (filtroCampId == -3) //Jogos de amanhã
						filtro = (jog.Dt_Ini.equals(dia1) ? 0 : -1);
				}
				if(filtro >= 0){
					if (lastCampId != jog.Camp_Id) {
						CampJogos campJogos = new CampJogos();
						campJogos.Camp_Id = jog.Camp_Id;
						campJogos.Campeonato = jog.Campeonato;

						adpJogos.addSectionHeaderItem(campJogos);
						lastCampId = jog.Camp_Id;
					}

					adpJogos.addItem(jog);
				}
			}
			
			// The placeholder row has Camp_Id 0 and only the "nothing found" text.
			if (adpJogos.getCount() == 0) {
				CampJogos campJogos = new CampJogos();
				campJogos.Campeonato = "Nenhum jogo encontrado.";
				adpJogos.addItem(campJogos);
			}
			
			listView1.setAdapter(adpJogos);
		} catch (Exception e) {
            messageBox.toast(ActMain.this, e.getMessage());
		}
    }

	/**
	 * Starts the config/balance call first, then the REST games request. The two replies arrive
	 * independently through PegaDadosResposta3 and PegaDadosResposta.
	 */
	public void buscarDados() {
        buscarDados3();
		try {
			String url = variaveis.URLProtocol + "://" + variaveis.URLServer + "/futebolapi/api/V_CAMP_JOGOS2/getAll2";
			restClient = new RestClient(url);
			restClient.setMetodoCallBack(PegaDadosResposta);
			// The REST service is authenticated with the user's token and id in headers; the sport
			// is sent as the ESPID query parameter.
			restClient.AddHeader("AUTHTOKEN", variaveis.usrToken);
			restClient.AddHeader("ID", String.valueOf(variaveis.UsrId));
			restClient.AddHeader("IP", "::2");
			restClient.AddHeader("Content-Type", "application/json");
			restClient.AddHeader("Accept-Encoding", "gzip");

            restClient.AddParam("ESPID", String.valueOf(variaveis.EsporteId));
			restClient.executar(RestClient.RequestMethod.GET);
		} catch (Exception e) {
            messageBox.toast(this, e.getMessage());
		}
	}

	/**
	 * Requests company settings and balance for the current user and sport; campId and data are
	 * sent empty.
	 */
	public void buscarDados3() {
		try {
        	wsMain = new WebService("http://namespace.example/", "PegarJogos3");
			wsMain.addProperty("UsId", String.valueOf(variaveis.UsrId));
			wsMain.addProperty("EspId", String.valueOf(variaveis.EsporteId));
			wsMain.addProperty("campId", "");
			wsMain.addProperty("data", "");
			wsMain.setMetodoCallBack(PegaDadosResposta3);
			wsMain.executar();
		} catch (Exception e) {
            messageBox.toast(this, e.getMessage());
		}
	}
	
	/**
	 * Turns the REST JSON array into listaJogos and the league list. On any response it then
	 * refreshes the visible list, panels and labels, and ends the refresh begun in atualizarDados.
	 */
	private Runnable PegaDadosResposta = new Runnable() {
		public void run() {
			// The list is cleared first, so a failed request or unparseable body leaves no games
			// rather than stale ones.
			listaJogos.clear();
			adpCamp = new CampeonatosArrayAdapter(ActMain.this);
			
			if (restClient.getResponseCode() == 200) {            	
				JSONArray jogosJson = null;
				try {
					jogosJson = new JSONArray(restClient.getResponse());
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
					
            	// The three pseudo-leagues come first and carry the special filter codes -1, -2
            	// and -3 that carregarListaJogos understands.
            	if (jogosJson != null) {
            		Campeonatos ca0 = new Campeonatos();
            		ca0.Camp_Id = -1;
            		ca0.Campeonato = "Todos";
	    			adpCamp.addItem(ca0);

					Campeonatos ca1 = new Campeonatos();
					ca1.Camp_Id = -2;
					ca1.Campeonato = "Jogos de hoje";
					adpCamp.addItem(ca1);

					Campeonatos ca2 = new Campeonatos();
					ca2.Camp_Id = -3;
					ca2.Campeonato = "Jogos de amanhã";
					adpCamp.addItem(ca2);
            		
	            	// A JSONException inside one game skips only that game. The loop continues
	            	// with the next one.
	            	for (int x = 0; x < jogosJson.length(); x++) {
	            		try {
                            JSONArray odds2 = null;
                            odds2 = ((JSONObject) jogosJson.get(x)).getJSONArray("Odds");

                            CampJogos jogos = new CampJogos();
							jogos.Camp_Id = ((JSONObject) jogosJson.get(x)).getInt("camp_id");
							jogos.Campeonato = ((JSONObject) jogosJson.get(x)).getString("camp_nome");

							String dataStr = ((JSONObject) jogosJson.get(x)).getString("dt_hr_ini");
							// dt_hr_ini is read by fixed positions: year 0–4, month 5–7, day 8–10,
							// hour 11–13, minute 14–16. One is subtracted from the month because
							// Calendar months start at 0.
							Date dt = funcoes.getDate(funcoes.tentaParaInteger(dataStr.substring(0, 4)), funcoes.tentaParaInteger(dataStr.substring(5, 7)) - 1,
									funcoes.tentaParaInteger(dataStr.substring(8, 10)), funcoes.tentaParaInteger(dataStr.substring(11, 13)),
									funcoes.tentaParaInteger(dataStr.substring(14, 16)), 0);
                            Format formatterDt;
                            Format formatterHr;
                            formatterDt = new SimpleDateFormat("dd/MM/yy");
                            formatterHr = new SimpleDateFormat("HH:mm");

							jogos.Camp_Jog_Id = ((JSONObject) jogosJson.get(x)).getInt("camp_jog_id");
							jogos.Dt_Ini = formatterDt.format(dt);
							jogos.Hr_Ini = formatterHr.format(dt);
							jogos.Casa_Time_Id = ((JSONObject) jogosJson.get(x)).getInt("casa_time_id");
							jogos.Casa_Time = ((JSONObject) jogosJson.get(x)).getString("casa_time");
							jogos.Visit_Time_Id = ((JSONObject) jogosJson.get(x)).getInt("visit_time_id");
							jogos.Visit_Time = ((JSONObject) jogosJson.get(x)).getString("visit_time");

                            // Each odd fills the home, draw or away rate and odd id; a later odd
                            // for the same slot overwrites an earlier one.
                            for (int i = 0; i < odds2.length(); i++) {
                                int oddTipo = 0;
                                try{
                                    oddTipo = ((JSONObject) odds2.get(i)).getInt("odd_tipo");
                                }catch (Exception ex){
                                    oddTipo = 0;
                                }

                                // A missing odd_tipo, odd_type or odd_subtype counts as 0.
                                // odd_type 2 is folded into 1, so both use the subtype mapping.
                                int oddType = 0;
                                try{
                                    oddType = ((JSONObject) odds2.get(i)).getInt("odd_type");
                                    if (oddType == 2)
                                        oddType = 1;
                                }catch (Exception ex){
                                    oddType = 0;
                                }

                                int oddSubType = 0;
                                try{
                                    oddSubType = ((JSONObject) odds2.get(i)).getInt("odd_subtype");
                                }catch (Exception ex){
                                    oddSubType = 0;
                                }

                                // odd_tipo 1/2/3 is checked first. Only when it matches none does
                                // odd_type 1 with subtype 1/2/3 pick the slot. For example,
                                // {odd_type:2, odd_subtype:3} sets Taxa_F.
                                if (oddTipo == 1) {
                                    jogos.Taxa_C = ((JSONObject) odds2.get(i)).getDouble("taxa");
                                    jogos.oddIDCasa = ((JSONObject) odds2.get(i)).getInt("jog_odd_id");
                                } else if (oddTipo == 2) {
                                    jogos.Taxa_E = ((JSONObject) odds2.get(i)).getDouble("taxa");
                                    jogos.oddIDEmp = ((JSONObject) odds2.get(i)).getInt("jog_odd_id");
                                } else if (oddTipo == 3) {
                                    jogos.Taxa_F = ((JSONObject) odds2.get(i)).getDouble("taxa");
                                    jogos.oddIDFora = ((JSONObject) odds2.get(i)).getInt("jog_odd_id");
                                }else if (oddType == 1) {
                                    if (oddSubType == 1){
                                        jogos.Taxa_C = ((JSONObject) odds2.get(i)).getDouble("taxa");
                                        jogos.oddIDCasa = ((JSONObject) odds2.get(i)).getInt("jog_odd_id");
                                    }else if ( oddSubType == 2){
                                        jogos.Taxa_E = ((JSONObject) odds2.get(i)).getDouble("taxa");
                                        jogos.oddIDEmp = ((JSONObject) odds2.get(i)).getInt("jog_odd_id");
                                    } else if (oddSubType == 3){
                                        jogos.Taxa_F = ((JSONObject) odds2.get(i)).getDouble("taxa");
                                        jogos.oddIDFora = ((JSONObject) odds2.get(i)).getInt("jog_odd_id");
                                    }
                                }
                            }

							jogos.Placar_C_Str = ((JSONObject) jogosJson.get(x)).getString("placar_c");
							jogos.Placar_F_Str = ((JSONObject) jogosJson.get(x)).getString("placar_f");

							// qtd_odds is optional and defaults to 0.
							try{
								jogos.Qtd_Odds = ((JSONObject) jogosJson.get(x)).getInt("qtd_odds");
							}catch (Exception e){
								jogos.Qtd_Odds = 0;
							}
							
							listaJogos.add(jogos);

							// A league entry is added for every game kept, after the three
							// pseudo-leagues.
							Campeonatos ca = new Campeonatos();
							ca.Camp_Id = jogos.Camp_Id;
							ca.Campeonato = jogos.Campeonato;
							adpCamp.addItem(ca);
	            		} catch (JSONException e) {
	            			e.printStackTrace();
	            		}
	            	}
            	}

            	// Recomputes the prize against the freshly loaded games.
            	atualizaTela();
            } else {
                messageBox.toast(ActMain.this, restClient.getErrorMessage() + " - " +
                        restClient.getResponseValue("Message"));
            }
			
			// These steps run after both success and failure, so the screen always leaves the
			// loading state.
			listCamp.setAdapter(adpCamp);
			
			carregarListaJogos();
			
			testarOrientacao(getResources().getConfiguration().orientation);
			
			atualizaComponentes();
			
			// Clearing atualizando here lets the next atualizarDados call run.
			progressDialog.dismiss();
			atualizando = false;
		}
	};

	private Runnable BuscarConfigResposta = new Runnable() {
		public void run() {
			if (restConfig.getResponseCode() == 200) {
				JSONArray configJson = restConfig.getResponseArray("config");
				String saldo = restConfig.getResponseValue("saldo");

				if (configJson != null) {
					for (int x = 0; x < configJson.length(); x++) {
						try {
							Config.Conf_Id = ((JSONObject) configJson.get(x)).getInt("CONF_ID");
							Config.Emp_Nome = ((JSONObject) configJson.get(x)).getString("EMP_NOME");
							try {
								Config.Emp_Fone = ((JSONObject) configJson.get(x)).getString("EMP_FONE");
							} catch (Exception e) {
							}
							Config.Desc_Casa = ((JSONObject) configJson.get(x)).getString("DESC_CASA");
							Config.Desc_Emp = ((JSONObject) configJson.get(x)).getString("DESC_EMP");
							Config.Desc_Fora = ((JSONObject) configJson.get(x)).getString("DESC_FORA");

							Config.Msg1 = ((JSONObject) configJson.get(x)).getString("MSG1");
							Config.Msg2 = ((JSONObject) configJson.get(x)).getString("MSG2");
							Config.Msg3 = ((JSONObject) configJson.get(x)).getString("MSG3");

							Config.Vl_Min_Apost_Fut = ((JSONObject) configJson.get(x)).getDouble("VL_MIN_APOST_FUT");
							Config.Vl_Max_Apost_Fut = ((JSONObject) configJson.get(x)).getDouble("VL_MAX_APOST_FUT");
							Config.Vl_Max_Premio_Fut = ((JSONObject) configJson.get(x)).getDouble("VL_MAX_PREMIO_FUT");
							Config.Multiplic_Max_Premio = ((JSONObject) configJson.get(x)).getDouble("MULTIPLIC_MAX_PREMIO");
							Config.N_Min_Jogos = ((JSONObject) configJson.get(x)).getInt("N_MIN_JOGOS");
							Config.N_Max_Jogos = ((JSONObject) configJson.get(x)).getInt("N_MAX_JOGOS");
							Config.Acao_Prem_Max = ((JSONObject) configJson.get(x)).getInt("ACAO_PREM_MAX");

							Config.MaisApostas = 1;

							Config.Temp_Limite_Cancel_Fut = ((JSONObject) configJson.get(x)).getInt("TEMP_LIMITE_CANCEL_FUT");
							Config.Permite_Solic_Cancel = 1;
							Config.Permite_Reimp = ((JSONObject) configJson.get(x)).getInt("PERMITE_REIMP");
							Config.Permite_Reimp_Camb = ((JSONObject) configJson.get(x)).getInt("PERMITE_REIMP_CAMB");
							Config.Imp_Cod_Barra = ((JSONObject) configJson.get(x)).getInt("IMP_COD_BARRA");
							Config.Bloq_Reimp_Apos_Ini = ((JSONObject) configJson.get(x)).getInt("BLOQ_REIMP_APOS_INI");
							Config.Bt_Lot = ((JSONObject) configJson.get(x)).getInt("BT_LOT");

							MenuItem item = menu.findItem(R.id.item_menu_loteria);

							if (Config.Bt_Lot == 1){
								item.setVisible(true);
							}
							else{
								item.setVisible(false);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				variaveis.SaldoAtual = funcoes.tentaParaDouble(saldo);
				txtSaldo.setText("  Saldo: " + funcoes.formatoMoeda(variaveis.SaldoAtual));

				buscarDados3();
				atualizaTela();
			} else {
				messageBox.toast(ActMain.this, restConfig.getErrorMessage() + " - " +
						restConfig.getResponseValue("Message"));
			}
		}
	};

	/**
	 * Reads the config reply: records separated by ";", fields by ",". A record with status "9"
	 * anywhere signs the user out and closes the screen. Only the first record, when its status is
	 * "1", is read as settings and balance.
	 */
	private Runnable PegaDadosResposta3 = new Runnable() {
		public void run() {
			try {
				String result = wsMain.getResultado();

				if (!result.isEmpty()) {
					String[] itens = result.split(";");

					if (itens.length > 0) {
						for(int i = 0; i < itens.length; i++) {
							if (!itens[i].isEmpty()) {
								String[] it = itens[i].split(",");
								if (it[0].equals("9")){
									messageBox.toast(ActMain.this, it[1]);
									variaveis.Autenticou = false;
									setResult(RESULT_CANCELED);
									finish();
								}
								else if (it[0].equals("1") && i == 0) {
									// Fields are read by fixed position, so the reply must have at
									// least 41 fields.
									Config.Conf_Id = funcoes.tentaParaInteger(it[1]);
									Config.Emp_Nome = it[2];
									Config.Emp_Fone = it[3];

									Config.Desc_Casa = it[4];
									Config.Desc_Emp = it[5];
									Config.Desc_Fora = it[6];
									Config.Desc_C_M_1 = it[7];
									Config.Desc_C_M_1_5 = it[8];
									Config.Desc_F_M_1 = it[9];
									Config.Desc_F_M_1_5 = it[10];
									Config.Desc_CE = it[11];
									Config.Desc_CF = it[12];
									Config.Desc_FE = it[13];
									Config.Desc_GM = it[14];
									Config.Desc_Dpl = it[15];

									Config.Msg1 = it[16];
									Config.Msg2 = it[17];
									Config.Msg3 = it[18];

									Config.Vl_Min_Apost_Fut = funcoes.tentaParaDouble(it[19]);
									Config.Vl_Max_Apost_Fut = funcoes.tentaParaDouble(it[20]);
									Config.Vl_Max_Premio_Fut = funcoes.tentaParaDouble(it[21]);
									Config.Multiplic_Max_Premio = funcoes.tentaParaDouble(it[22]);
									Config.N_Min_Jogos = funcoes.tentaParaInteger(it[23]);
									Config.N_Max_Jogos = funcoes.tentaParaInteger(it[24]);
									Config.Acao_Prem_Max = funcoes.tentaParaInteger(it[25]);

									// Field 26 is the balance, set at the end; fields 30 to 32 are
									// not read.
									Config.Desc_Mais_2_5 = it[27];
									Config.Desc_Menos_2_5 = it[28];
									Config.Desc_Ambos = it[29];

									// MaisApostas decides whether testarOrientacao and
									// atualizaComponentes use the reduced layout.
									Config.MaisApostas = funcoes.tentaParaInteger(it[33]);

									Config.Temp_Limite_Cancel_Fut = funcoes.tentaParaInteger(it[34]);
									Config.Permite_Solic_Cancel = funcoes.tentaParaInteger(it[35]);
									Config.Permite_Reimp = funcoes.tentaParaInteger(it[36]);
									Config.Permite_Reimp_Camb = funcoes.tentaParaInteger(it[37]);
									Config.Imp_Cod_Barra = funcoes.tentaParaInteger(it[38]);
									Config.Bloq_Reimp_Apos_Ini = funcoes.tentaParaInteger(it[39]);
									Config.Bt_Lot = funcoes.tentaParaInteger(it[40]);

									// menu is the one kept by onCreateOptionsMenu; the lottery
									// item is shown only when Bt_Lot is 1.
									MenuItem item = menu.findItem(R.id.item_menu_loteria);

									if (Config.Bt_Lot == 1){
										item.setVisible(true);
									}
									else{
										item.setVisible(false);
									}

									variaveis.SaldoAtual = funcoes.tentaParaDouble(it[26]);
								}
							}
						}
					}
					atualizaTela();
				}
				// The balance label is refreshed even after an empty reply, showing the last known
				// value.
				txtSaldo.setText("  Saldo: " + funcoes.formatoMoeda(variaveis.SaldoAtual));
			} catch (Exception ex) {
                messageBox.toast(ActMain.this, ex.getMessage());
			}

		}
	};

	/**
	 * Applies the loaded settings to the title and the bet-option layouts; nothing happens until
	 * Conf_Id is positive. Layouts are only ever set to GONE here, so an option hidden once stays
	 * hidden for the life of the activity.
	 */
	private void atualizaComponentes(){
		try {
			if (Config.Conf_Id > 0) {
				setTitle(getResources().getString(R.string.app_name) + " - " + constantes.Versao() + " - " + Config.Emp_Nome);
				if (Config.Desc_Casa.isEmpty())
					layCasa.setVisibility(View.GONE);
				else
					txtCasa.setText(Config.Desc_Casa);
				
				if (Config.Desc_Emp.isEmpty())
					layEmp.setVisibility(View.GONE);
				else
					txtEmp.setText(Config.Desc_Emp);
				
				if (Config.Desc_Fora.isEmpty())
					layFora.setVisibility(View.GONE);
				else
					txtFora.setText(Config.Desc_Fora);

				// With MaisApostas 1, every extra market except Menos25 and Ambos is hidden, and
				// those two labels are given fixed texts.
				if (Config.MaisApostas == 1) {
					layGM.setVisibility(View.GONE);
					layDpl.setVisibility(View.GONE);
					layCM1.setVisibility(View.GONE);
					layCM15.setVisibility(View.GONE);
					layFM1.setVisibility(View.GONE);
					layFM15.setVisibility(View.GONE);
					layCE.setVisibility(View.GONE);
					layCF.setVisibility(View.GONE);
					layFE.setVisibility(View.GONE);
					layMais25.setVisibility(View.GONE);
					txtMenos25.setText("+");
					txtAmbos.setText("Escolhido");
					txtAmbos.setTextSize(18);
				}
				else {
					// When both GM and Dpl are empty, the seven other markets are shown one by
					// one, each hidden if its description is empty. Otherwise those seven are
					// hidden and only GM and Dpl are considered.
					if (Config.Desc_GM.isEmpty() && Config.Desc_Dpl.isEmpty()) {
						layGM.setVisibility(View.GONE);
						layDpl.setVisibility(View.GONE);

						if (Config.Desc_C_M_1.isEmpty())
							layCM1.setVisibility(View.GONE);
						else
							txtCM1.setText(Config.Desc_C_M_1);

						if (Config.Desc_C_M_1_5.isEmpty())
							layCM15.setVisibility(View.GONE);
						else
							txtCM15.setText(Config.Desc_C_M_1_5);

						if (Config.Desc_F_M_1.isEmpty())
							layFM1.setVisibility(View.GONE);
						else
							txtFM1.setText(Config.Desc_F_M_1);

						if (Config.Desc_F_M_1_5.isEmpty())
							layFM15.setVisibility(View.GONE);
						else
							txtFM15.setText(Config.Desc_F_M_1_5);

						if (Config.Desc_CE.isEmpty())
							layCE.setVisibility(View.GONE);
						else
							txtCE.setText(Config.Desc_CE);

						if (Config.Desc_CF.isEmpty())
							layCF.setVisibility(View.GONE);
						else
							txtCF.setText(Config.Desc_CF);

						if (Config.Desc_FE.isEmpty())
							layFE.setVisibility(View.GONE);
						else
							txtFE.setText(Config.Desc_FE);
					}
					else {
						layCM1.setVisibility(View.GONE);
						layCM15.setVisibility(View.GONE);
						layFM1.setVisibility(View.GONE);
						layFM15.setVisibility(View.GONE);
						layCE.setVisibility(View.GONE);
						layCF.setVisibility(View.GONE);
						layFE.setVisibility(View.GONE);

						if (Config.Desc_GM.isEmpty())
							layGM.setVisibility(View.GONE);
						else
							txtGM.setText(Config.Desc_GM);

						if (Config.Desc_Dpl.isEmpty())
							layDpl.setVisibility(View.GONE);
						else
							txtDpl.setText(Config.Desc_Dpl);
					}

					if (Config.Desc_Mais_2_5.isEmpty())
						layMais25.setVisibility(View.GONE);
					else
						txtMais25.setText(Config.Desc_Mais_2_5);

					if (Config.Desc_Menos_2_5.isEmpty())
						layMenos25.setVisibility(View.GONE);
					else
						txtMenos25.setText(Config.Desc_Menos_2_5);

					if (Config.Desc_Ambos.isEmpty())
						layAmbos.setVisibility(View.GONE);
					else
						txtAmbos.setText(Config.Desc_Ambos);
				}
			}
		} catch (Exception e) {
            messageBox.toast(ActMain.this, e.getMessage());
		}
	}
	
	public void buscarBilhete() {
	}
	
	/**
	 * Runs on the timer thread and posts the flag change to the UI thread, where atualizarDados
	 * reads it. It does not start a refresh itself.
	 */
	class TimerTaskClass extends TimerTask {
		public void run() {
	    	  	runOnUiThread(new Runnable() {
	    	  		public void run() {
						pesquisarAtualizacao = true;
			  		}
		      	});
	  		}
	  }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_act_main, menu);
		// Kept so the config callbacks can show or hide the lottery item later.
		this.menu=menu;
		
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		// The centena item is shown when the server address contains "192.168." or the listed
		// host. It is never hidden here.
		if (variaveis.Servidor.indexOf("192.168.") >= 0 || variaveis.Servidor.indexOf("site-c.example") >= 0) {
            MenuItem item = menu.findItem(R.id.item_menu_centena);
            item.setVisible(true);
        }
        // Apuração is visible only for user levels 1, 5 and 10, the same test used when the item
        // is selected.
        menu.findItem(R.id.item_menu_apuracao).setVisible(variaveis.UsrNivel == 1 || variaveis.UsrNivel == 5 || variaveis.UsrNivel == 10);

        return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
	    switch (item.getItemId()) {
	    	case R.id.item_caixa:
                Intent caixa = new Intent(this, ActCaixa.class);
                caixa.putExtra("usr_nome", variaveis.UsrLogin);
                startActivity(caixa);
                break;
	        case R.id.item_menu_limpar:
	        	limpar();
	            break;
	        case R.id.item_menu_atualizar:
				// A manual refresh zeroes the countdown so the fetch happens now, unless one is
				// already in flight.
				contatorAtual = 0;
	        	atualizarDados();
	            break;
	        case R.id.item_tabelas:
	        	startActivity(new Intent(this, ActTabelas.class));
	            break;
	        case R.id.item_menu_imp:
	        	startActivity(new Intent(this, ActCadConfig.class));
	            break;
	        case R.id.item_menu_solic:
	        	startActivity(new Intent(this, ActSolic.class));
	            break;
	        case R.id.item_menu_sair:
	        	// Signing out clears the shared flag and returns RESULT_CANCELED to the caller.
	        	variaveis.Autenticou = false;
	        	setResult(RESULT_CANCELED);
				finish();
	            break;
	        case R.id.item_menu_apuracao:
	        	int nivel = variaveis.UsrNivel;
				// The level is checked again here, so the screen opens only for levels 1, 5 and
				// 10.
				if (nivel == 1 || nivel == 5 || nivel == 10)
					startActivity(new Intent(this, ActApuracao.class));
	            break;
	        case R.id.item_menu_bilhete:
		        startActivity(new Intent(this, ActBilhete.class));
		        break;
	        case R.id.item_menu_result:
		        startActivity(new Intent(this, ActResultados.class));
		        break;
	        case R.id.item_menu_centena:
				// The same server test as in onPrepareOptionsMenu guards opening ActCentenas.
				if (variaveis.Servidor.indexOf("192.168.") >= 0 || variaveis.Servidor.indexOf("site-c.example") >= 0) {
					startActivity(new Intent(this, ActCentenas.class));
				}
		        break;
	        case R.id.item_menu_loteria:
		        startActivity(new Intent(this, ActLoteria.class));
		        break;
	    }

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	private void pegarImprimirBilhete() {
	}

}
