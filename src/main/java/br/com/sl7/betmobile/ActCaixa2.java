/*
 * Shows a betting-ticket cash summary for a user, date range and status, built from the PegaCaixa
 * web service reply. A user id extra makes it a preset query that runs at once; otherwise the
 * logged-in user and today's date are used. The activity itself is the click and date-set
 * listener: tapping a date label records in tipoData which date is being edited before the picker
 * opens, and onDateSet reads that field to store the choice. The reply also carries who registered
 * and who paid each ticket, and the paid total counts only tickets where those two match.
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
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.sl7.betmobile.adaptadores.Bilhetes2ArrayAdapter;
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
 * Single listener for the date labels, the search button and any ticket view, and the one callback
 * for every date picker it opens.
 */
public class ActCaixa2 extends AppCompatActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
    TextView txtNomeUser;
    TextView txtIni;
    TextView txtFim;
    Button btPesq;
    ProgressDialog progressDialog;
    WebService wsCaixa;
    Date dataIni;
    Date dataFim;
    ListView lstCaixa;

    TextView txtQtd;

    TextView txtVlBruto;
    TextView txtVlPago;
    TextView txtVlComissao;
    TextView txtVlLiq;

    Bilhetes2ArrayAdapter adpBilhetes;
    ArrayAdapter<String> adpStatus;

    public static final String EXTRA_USR_ID = "usr_id";
    public static final String EXTRA_USR_NOME = "usr_nome";
    public static final String EXTRA_DT_INI = "dt_ini";
    public static final String EXTRA_DT_FIM = "dt_fim";
    public static final String EXTRA_STATUS = "status";

    String Usr_Nome;
    int Usr_Id;
    int statusAtual = 0;

    /**
     * Tells onDateSet which date the open picker edits; onClick sets it just before each picker is
     * shown.
     */
    private enum TipoData {INICIAL, FINAL}

    TipoData tipoData;
    Spinner spnStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_caixa2);

        txtIni = (TextView) findViewById(R.id.txtIni);
        txtFim = (TextView) findViewById(R.id.txtFim);
        txtNomeUser = (TextView) findViewById(R.id.txtNomeUser);
        txtQtd = (TextView) findViewById(R.id.txtQtd);

        txtVlBruto = (TextView) findViewById(R.id.txtVlBruto);
        txtVlComissao = (TextView) findViewById(R.id.txtVlComissao);
        txtVlPago = (TextView) findViewById(R.id.txtVlPago);
        txtVlLiq = (TextView) findViewById(R.id.txtVlLiq);

        btPesq = (Button) findViewById(R.id.btPesq);
        btPesq.setOnClickListener(this);
        lstCaixa = (ListView) findViewById(R.id.lstCaixa);

        adpStatus = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        adpStatus.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Entries are ordered so each position equals its status number, which lets the status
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

        Intent it = getIntent();

        // pegando o nome do usuario
        if (it.hasExtra(EXTRA_USR_NOME)) {
            Usr_Nome = it.getStringExtra(EXTRA_USR_NOME);
        }

        // Preset query from the Intent: dates and status come from extras and the search runs
        // immediately; otherwise the logged-in user and today for both dates are used.
        if (it.hasExtra(EXTRA_USR_ID)) {
            Usr_Id = it.getIntExtra(EXTRA_USR_ID, 0);

            if (it.hasExtra(EXTRA_DT_INI)) {
                String xDtIni = it.getStringExtra(EXTRA_DT_INI);
                // The extra is ddMMyyyy: characters 4 to 8 hold the year, 2 to 4 the month and 0
                // to 2 the day; the month is lowered by one to the zero-based form onDateSet also
                // passes to getDate.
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
                statusAtual = it.getIntExtra(EXTRA_STATUS, 0);
                // A fixed status locks the spinner so the preset query cannot be changed.
                spnStatus.setSelection(statusAtual);
                spnStatus.setEnabled(false);
            }

            // Searches at once, so both dates must already be parsed from the extras.
            onClick(btPesq);
        } else {
            Usr_Id = variaveis.UsrId;
            Usr_Nome = variaveis.UsrLogin;
            dataIni = funcoes.dataAtual();
            dataFim = funcoes.dataAtual();
        }

        // The date labels open pickers through onClick; they show the full date format while the
        // service receives ddMMyyyy.
        txtIni.setOnClickListener(this);
        txtFim.setOnClickListener(this);

        txtIni.setText(funcoes.dateToStringFull(dataIni));
        txtFim.setText(funcoes.dateToStringFull(dataFim));

        txtNomeUser.setText(Usr_Id + " - " + Usr_Nome);
    }

    /**
     * Callback the web service runs once PegaCaixa answers. Records are split by ';' and fields by
     * ','; each record whose first field is not "0" becomes a Bilhetes with fields 1 to 11 mapped
     * in order, the last two being the registering and paying user ids. A fresh adapter replaces
     * the list on every search.
     */
    private Runnable PegaCaixaResposta = new Runnable() {
        @Override
        public void run() {
            adpBilhetes = new Bilhetes2ArrayAdapter(ActCaixa2.this);
            Bilhetes objBilhete;
            String xResp = wsCaixa.getResultado();

            // An empty reply is treated as a failed connection; the progress dialog is dismissed
            // in both branches.
            if (!xResp.isEmpty()) {

                String[] Resp = xResp.split(";");
                if (Resp.length > 0) {

                    for (int r = 0; r < Resp.length; r++) {
                        if (!Resp[r].isEmpty()) {
                            // Each kept record must have at least 12 fields, since indexes up to
                            // 11 are read.
                            String[] itens = Resp[r].split(",");

                            // registros com "0" no primeiro campo sao ignorados
                            if (!itens[0].equals("0")) {
                                objBilhete = new Bilhetes(ActCaixa2.this);

                                objBilhete.codigoFormatado = itens[1];
                                objBilhete.cliente = itens[2];
                                objBilhete.StoredNJogos = funcoes.tentaParaInteger(itens[3]);
                                objBilhete.vlAposta = funcoes.tentaParaDouble(itens[4]);
                                objBilhete.StoredVlPremio = funcoes.tentaParaDouble(itens[5]);
                                objBilhete.StoredVlComissao = funcoes.tentaParaDouble(itens[6]);
                                objBilhete.status = funcoes.tentaParaInteger(itens[7]);
                                objBilhete.statusCalc = itens[8];
                                objBilhete.StoredVlPago = funcoes.tentaParaDouble(itens[9]);
                                objBilhete.usCad = funcoes.tentaParaInteger(itens[10]);
                                objBilhete.usPag = funcoes.tentaParaInteger(itens[11]);

                                adpBilhetes.addItem(objBilhete);
                            }
                        }
                    }

                    double xBruto = 0;
                    double xComissao = 0;
                    double xPago = 0;
                    // Status 2 tickets are left out of every total. Paid is added only when usCad
                    // equals usPag: a ticket with stake 10, commission 1 and 8 paid, registered by
                    // user 3 but paid by user 4, adds 10 and 1 and no paid amount, giving net 9.
                    for (int x = 0; x < adpBilhetes.getCount(); x++) {
                        // nao entra na soma se o status for 2=Processado
                        if (adpBilhetes.getItem(x).status != 2) {
                            xBruto += adpBilhetes.getItem(x).vlAposta;
                            xComissao += adpBilhetes.getItem(x).StoredVlComissao;
                            // so soma o pago quando quem cadastrou tambem pagou
                            if (adpBilhetes.getItem(x).usCad == adpBilhetes.getItem(x).usPag){
                                xPago += adpBilhetes.getItem(x).StoredVlPago;
                            }
                        }
                    }

                    txtQtd.setText("Qtd.: " + String.valueOf(adpBilhetes.getCount()));
                    txtVlBruto.setText("Bruto: " + funcoes.formatoMoeda(xBruto));
                    txtVlComissao.setText("Comissão: " + funcoes.formatoMoeda(xComissao));
                    txtVlPago.setText("Pago: " + funcoes.formatoMoeda(xPago));
                    txtVlLiq.setText("Líq.: " + funcoes.formatoMoeda(xBruto - xComissao - xPago));
                }

                // With no kept record, a placeholder row carries the message and every total shows
                // 0 instead of an earlier search's figures.
                if (adpBilhetes.getCount() == 0) {
                    objBilhete = new Bilhetes(ActCaixa2.this);
                    objBilhete.cliente = "Nenhum jogo encontrado.";
                    adpBilhetes.addItem(objBilhete);
                    txtQtd.setText("Qtd.: 0");
                    txtVlBruto.setText("Bruto: 0");
                    txtVlComissao.setText("Comissão: 0");
                    txtVlPago.setText("Pago: 0");
                    txtVlLiq.setText("Líq.: 0");
                }

                // enviando para a listview
                lstCaixa.setAdapter(adpBilhetes);
            } else {
                messageBox.showAlert(ActCaixa2.this, "Erro", "A conexão falhou! Tente novamente.");
            }

            progressDialog.dismiss();
        }
    };

    @Override
    public void onClick(View v) {
        // The chosen label decides both the date the picker starts on and, through tipoData, where
        // onDateSet stores the result.
        if (v == txtIni || v == txtFim) {
            // pega o ano, mes e dia da data selecionada
            Calendar calendar = Calendar.getInstance();
            if (v == txtIni) {
                tipoData = TipoData.INICIAL;
                calendar.setTime(dataIni);
            } else if (v == txtFim) {
                tipoData = TipoData.FINAL;
                calendar.setTime(dataFim);
            }
            int ano = calendar.get(Calendar.YEAR);
            int mes = calendar.get(Calendar.MONTH);
            int dia = calendar.get(Calendar.DAY_OF_MONTH);

            // The activity is passed as the listener, so the same onDateSet serves both dates.
            DatePickerDialog dpd = new DatePickerDialog(this, this, ano, mes, dia);
            dpd.show();
        } else if (v == btPesq) {
            // Indeterminate dialog that stays up until PegaCaixaResposta dismisses it.
            progressDialog = ProgressDialog.show(this, getResources().getString(R.string.msg_efetuando_conexao), "Buscando dados", true);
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
            String codigoTemp = ((TextView) v).getText().toString();

            Intent it = new Intent(this, ActBilhete.class);
            it.putExtra("cod_bilh", codigoTemp);

            startActivity(it);
        }
    }

    /**
     * Writes the picked date, month zero-based from the picker, to whichever field tipoData names;
     * while tipoData is still null nothing changes.
     */
    @Override
    public void onDateSet(DatePicker view, int ano, int mes, int dia) {
        if (tipoData == TipoData.INICIAL) {
            dataIni = funcoes.getDate(ano, mes, dia);
            txtIni.setText(funcoes.dateToStringFull(dataIni));
        } else if (tipoData == TipoData.FINAL) {
            dataFim = funcoes.getDate(ano, mes, dia);
            txtFim.setText(funcoes.dateToStringFull(dataFim));
        }
    }
}
