/*
 * Shows a cash summary of betting tickets for one user over a date range, optionally filtered by
 * ticket status. onCreate wires the views and fills the status spinner. It then takes the user,
 * dates and status either from the launching Intent, in which case it searches at once, or from
 * the global login and today's date. Pressing search sends the user id, both dates as ddMMyyyy and
 * the status code to the PegaCaixa web service call, and PegaCaixaResposta turns the reply into
 * the list rows and totals. The two date buttons open pickers whose listeners write back into
 * dataIni or dataFim and into the read-only date fields.
 */
package br.com.sl7.betmobile;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.sl7.betmobile.adaptadores.BilhetesArrayAdapter;
import br.com.sl7.betmobile.entidades.Bilhetes;
import br.com.sl7.betmobile.util.WebService;
import br.com.sl7.betmobile.util.funcoes;
import br.com.sl7.betmobile.util.messageBox;
import br.com.sl7.betmobile.util.variaveis;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Listens to the search button and to any other view passed to onClick, which it treats as a
 * ticket code to open.
 */
public class ActCaixa extends AppCompatActivity implements View.OnClickListener {
    TextView txtTotalBruto;
    TextView txtTotalComissao;
    TextView txtTotalPago;
    TextView txtTotalLiq;
    TextView txtNBilhetes;
    TextView txtNomeUser;
    Button btDtIni;
    Button btDtFim;
    EditText dtIni;
    EditText dtFim;
    Button btPesq;
    ProgressDialog progressDialog;
    /**
     * Request of the latest search; PegaCaixaResposta reads its result, so it must be assigned
     * before the callback can run.
     */
    WebService wsCaixa;
    /**
     * Start and end of the search range; the search formats both, and the pickers read and replace
     * them.
     */
    Date dataIni;
    Date dataFim;
    /**
     * Code of the last ticket clicked, kept only until ActBilhete is started.
     */
    String codigoTemp = "";
    ListView lstCaixa;

    BilhetesArrayAdapter adpBilhetes;
    ArrayAdapter<String> adpStatus;

    /**
     * Extra keys a caller uses to open this screen for a given user, range and status; dt_ini and
     * dt_fim are read as ddMMyyyy strings.
     */
    public static final String EXTRA_USR_ID = "usr_id";
    public static final String EXTRA_USR_NOME = "usr_nome";
    public static final String EXTRA_DT_INI = "dt_ini";
    public static final String EXTRA_DT_FIM = "dt_fim";
    public static final String EXTRA_STATUS = "status";

    String Usr_Nome;
    int Usr_Id;
    int statusAtual = 0;

    Spinner spnStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_caixa);

        dtIni = (EditText) findViewById(R.id.dtIni);
        dtFim = (EditText) findViewById(R.id.dtFim);
        txtNBilhetes = (TextView) findViewById(R.id.txtNBilhetes);
        txtTotalBruto = (TextView) findViewById(R.id.txtTotalBruto);
        txtTotalComissao = (TextView) findViewById(R.id.txtTotalComissao);
        txtTotalPago = (TextView) findViewById(R.id.txtTotalPago);
        txtTotalLiq = (TextView) findViewById(R.id.txtTotalLiq);
        txtNomeUser = (TextView) findViewById(R.id.txtActcaixaNomeUser);
        btDtIni = (Button) findViewById(R.id.btDtIni);
        btDtFim = (Button) findViewById(R.id.btDtFim);
        btPesq = (Button) findViewById(R.id.btPesq);
        btPesq.setOnClickListener(this);
        lstCaixa = (ListView) findViewById(R.id.lstCaixa);

        Intent it = getIntent();

        // pegando o nome do usuario
        if (it.hasExtra(EXTRA_USR_NOME)) {
            Usr_Nome = it.getStringExtra(EXTRA_USR_NOME);
        }

        // instanciando o spinner
        adpStatus = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        adpStatus.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Entries are ordered so each position equals the number in its label, which lets a status
        // extra go straight to setSelection.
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

        spnStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                String xItem = adpStatus.getItem(position);

                try {
                    statusAtual = Integer.parseInt(xItem.substring(0, 2).trim());
                } catch (Exception x) {
                    statusAtual = 0;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // A user id in the Intent turns the screen into a preset query: dates and status come from
        // the extras and the search runs before the user touches anything; without it the
        // logged-in user and today for both dates are used.
        if (it.hasExtra(EXTRA_USR_ID)) {
            Usr_Id = it.getIntExtra(EXTRA_USR_ID, 0);

            if (it.hasExtra(EXTRA_DT_INI)) {
                String xDtIni = it.getStringExtra(EXTRA_DT_INI);
                // The extra is ddMMyyyy: characters 4 to 8 are the year, 2 to 4 the month and 0 to
                // 2 the day; the month is lowered by one so it is zero-based, the same form the
                // picker listeners pass to getDate.
                dataIni = funcoes.getDate
                        (funcoes.tentaParaInteger(xDtIni.substring(4, 8)),              // ano
                                funcoes.tentaParaInteger(xDtIni.substring(2, 4)) - 1,     // mes
                                funcoes.tentaParaInteger(xDtIni.substring(0, 2))          // dia
                        );
            }

            if (it.hasExtra(EXTRA_DT_FIM)) {
                String xDtFim = it.getStringExtra(EXTRA_DT_FIM);
                dataFim = funcoes.getDate
                        (funcoes.tentaParaInteger(xDtFim.substring(4, 8)),              // ano
                                funcoes.tentaParaInteger(xDtFim.substring(2, 4)) - 1,     // mes
                                funcoes.tentaParaInteger(xDtFim.substring(0, 2))          // dia
                        );
            }

            if (it.hasExtra(EXTRA_STATUS)) {
                // A fixed status also locks the spinner so the preset query cannot be changed.
                statusAtual = it.getIntExtra(EXTRA_STATUS, 0);
                spnStatus.setSelection(statusAtual);
                spnStatus.setEnabled(false);
            }

            // Runs the search at once; it formats dataIni and dataFim, so the date extras must be
            // parsed before this call.
            onClick(btPesq);
        } else {
            Usr_Id = variaveis.UsrId;
            Usr_Nome = variaveis.UsrLogin;
            dataIni = funcoes.dataAtual();
            dataFim = funcoes.dataAtual();
        }

        // Without a key listener the date fields are read-only, so dates change only through the
        // pickers.
        dtIni.setKeyListener(null);
        dtFim.setKeyListener(null);

        ExibeDataListener edl = new ExibeDataListener();
        btDtIni.setOnClickListener(edl);
        btDtFim.setOnClickListener(edl);

        txtNomeUser.setText(Usr_Id + " - " + Usr_Nome);

        dtIni.setText(funcoes.dateToString(dataIni));
        dtFim.setText(funcoes.dateToString(dataFim));
    }

    /**
     * Callback the web service runs once PegaCaixa answers. The reply is records split by ';' and
     * fields split by ','; each record whose first field is not "0" becomes a Bilhetes with fields
     * 1 to 9 mapped in order. A fresh adapter replaces the list on every search.
     */
    private Runnable PegaCaixaResposta = new Runnable() {
        @Override
        public void run() {
            adpBilhetes = new BilhetesArrayAdapter(ActCaixa.this);
            Bilhetes objBilhete;
            String xResp = wsCaixa.getResultado();

            // An empty reply is treated as a failed connection; the progress dialog is dismissed
            // in both branches.
            if (!xResp.isEmpty()) {

                String[] Resp = xResp.split(";");
                if (Resp.length > 0) {

                    for (int r = 0; r < Resp.length; r++) {
                        // Skips the empty piece that a trailing or doubled ';' leaves.
                        if (!Resp[r].isEmpty()) {
                            String[] itens = Resp[r].split(",");

                            // registros com "0" no primeiro campo sao ignorados
                            if (!itens[0].equals("0")) {
                                objBilhete = new Bilhetes(ActCaixa.this);

                                objBilhete.codigoFormatado = itens[1];
                                objBilhete.cliente = itens[2];
                                objBilhete.StoredNJogos = funcoes.tentaParaInteger(itens[3]);
                                objBilhete.vlAposta = funcoes.tentaParaDouble(itens[4]);
                                objBilhete.StoredVlPremio = funcoes.tentaParaDouble(itens[5]);
                                objBilhete.StoredVlComissao = funcoes.tentaParaDouble(itens[6]);
                                objBilhete.status = funcoes.tentaParaInteger(itens[7]);
                                objBilhete.statusCalc = itens[8];
                                objBilhete.StoredVlPago = funcoes.tentaParaDouble(itens[9]);

                                adpBilhetes.addItem(objBilhete);
                            }
                        }
                    }

                    double xBruto = 0;
                    double xComissao = 0;
                    double xPago = 0;
                    // Tickets with status 2 are left out of the totals but still counted in the
                    // ticket number. Example: stakes 10 and 20, commissions 1 and 2, and 5 paid
                    // give gross 30, commission 3, paid 5 and net 30 - 3 - 5 = 22.
                    for (int x = 0; x < adpBilhetes.getCount(); x++) {
                        // nao entra na soma se o status for 2=Processado
                        if (adpBilhetes.getItem(x).status != 2) {
                            xBruto += adpBilhetes.getItem(x).vlAposta;
                            xComissao += adpBilhetes.getItem(x).StoredVlComissao;
                            xPago += adpBilhetes.getItem(x).StoredVlPago;
                        }
                    }

                    txtNBilhetes.setText(String.valueOf(adpBilhetes.getCount()));
                    txtTotalBruto.setText(funcoes.formatoMoeda(xBruto));
                    txtTotalComissao.setText(funcoes.formatoMoeda(xComissao));
                    txtTotalPago.setText(funcoes.formatoMoeda(xPago));
                    txtTotalLiq.setText(funcoes.formatoMoeda(xBruto - xComissao - xPago));
                }

                // When no record survives, a single placeholder row carries the message and the
                // totals are blanked so an earlier search's figures do not stay on screen.
                if (adpBilhetes.getCount() == 0) {
                    objBilhete = new Bilhetes(ActCaixa.this);
                    objBilhete.cliente = "Nenhum jogo encontrado.";
                    adpBilhetes.addItem(objBilhete);
                    txtNBilhetes.setText("");
                    txtTotalBruto.setText("");
                    txtTotalComissao.setText("");
                    txtTotalPago.setText("");
                    txtTotalLiq.setText("");
                }

                // enviando para a listview
                lstCaixa.setAdapter(adpBilhetes);
            } else {
                messageBox.showAlert(ActCaixa.this, "Erro", "A conexão falhou! Tente novamente.");
            }

            progressDialog.dismiss();
        }
    };

    @Override
    public void onClick(View v) {
        if (v == btPesq) {
            // Indeterminate dialog that stays up until PegaCaixaResposta dismisses it.
            progressDialog = ProgressDialog.show(this, getResources().getString(R.string.msg_efetuando_conexao), "Buscando dados", true);
            // Dates go out as ddMMyyyy, the same layout the date extras use.
            Format formato = new SimpleDateFormat("ddMMyyyy");

            wsCaixa = new WebService("http://servicos.example/", "PegaCaixa");
            wsCaixa.addProperty("UsId", String.valueOf(Usr_Id));
            wsCaixa.addProperty("dtIni", formato.format(dataIni));
            wsCaixa.addProperty("dtFim", formato.format(dataFim));
            wsCaixa.addProperty("statusAtual", String.valueOf(statusAtual));
            wsCaixa.setMetodoCallBack(PegaCaixaResposta);
            wsCaixa.executar();
        } else {
            // clicando no codigo do bilhete
            codigoTemp = ((TextView) v).getText().toString();

            Intent it = new Intent(this, ActBilhete.class);
            it.putExtra("cod_bilh", codigoTemp);

            startActivity(it);
        }
    }

    /**
     * Opens the date picker for the view it gets; the focus callback reacts only when focus is
     * gained, not when it is lost.
     */
    private class ExibeDataListener implements View.OnClickListener, View.OnFocusChangeListener {
        @Override
        public void onClick(View v) {
            exibeData(v);
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // exibe o seletor apenas quando a view recebe o foco
            if (hasFocus) {
                exibeData(v);
            }
        }
    }

    /**
     * Stores the picked start date; the month arrives zero-based from the picker and is passed to
     * getDate unchanged.
     */
    private class SelecionaDataListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int ano, int mes, int dia) {
            String CurrentDate = funcoes.dateToString(ano, mes, dia);
            dataIni = funcoes.getDate(ano, mes, dia);
            dtIni.setText(CurrentDate);
        }
    }

    /**
     * Same as SelecionaDataListener but stores the end date in dataFim and dtFim.
     */
    private class SelecionaDataListener2 implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int ano, int mes, int dia) {
            String CurrentDate = funcoes.dateToString(ano, mes, dia);
            dataFim = funcoes.getDate(ano, mes, dia);
            dtFim.setText(CurrentDate);
        }
    }

    /**
     * Seeds the picker with the stored date of the pressed button and attaches the listener that
     * writes that date back. A view that is neither date button leaves the calendar on the current
     * time and shows no picker.
     */
    private void exibeData(View v) {
        // pega o ano, mes e dia da data selecionada
        Calendar calendar = Calendar.getInstance();
        if (v == btDtIni) {
            calendar.setTime(dataIni);
        } else if (v == btDtFim) {
            calendar.setTime(dataFim);
        }
        int ano = calendar.get(Calendar.YEAR);
        int mes = calendar.get(Calendar.MONTH);
        int dia = calendar.get(Calendar.DAY_OF_MONTH);

        if (v == btDtIni) {
            DatePickerDialog dpd = new DatePickerDialog(this, new SelecionaDataListener(), ano, mes, dia);
            dpd.show();
        } else if (v == btDtFim) {
            DatePickerDialog dpd = new DatePickerDialog(this, new SelecionaDataListener2(), ano, mes, dia);
            dpd.show();
        }
    }
}
