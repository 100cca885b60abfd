/*
 * Lets the user choose a start date, end date and bet status, sends them with the logged-in user
 * id to the "Apuracao" web service, and lists the result grouped by supervisor. The chosen Date
 * values, statusAtual and wsApuracao are shared fields. onClick fills them into the request, and
 * the ApuraResposta callback reads wsApuracao's result to build the list. The progress dialog
 * opened in onClick is closed only by that callback. Tapping a view whose tag holds "id;name"
 * opens ActCaixa2 for that user with the same dates and status.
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

import br.com.sl7.betmobile.adaptadores.ApuracaoArrayAdapter;
import br.com.sl7.betmobile.entidades.Apuracao;
import br.com.sl7.betmobile.util.WebService;
import br.com.sl7.betmobile.util.funcoes;
import br.com.sl7.betmobile.util.variaveis;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ActApuracao extends AppCompatActivity implements View.OnClickListener {
    /**
     * The text fields only display the dates; dataIni and dataFim hold the values actually sent.
     */
    EditText dtIni, dtFim;
    Button btDtIni, btDtFim;
    Button btPesq;
    ListView lstApura;
    ProgressDialog progressDialog;
    ApuracaoArrayAdapter adpApuracao;
    ArrayAdapter<String> adpStatus;
    /**
     * Both start as today and change only through the date pickers; they are read when a search is
     * sent and when ActCaixa2 is opened.
     */
    Date dataIni, dataFim;
    Spinner spnStatus;
    WebService wsApuracao;

    int statusAtual = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_apuracao);
        dtIni = (EditText) findViewById(R.id.dtIni);
        dtFim = (EditText) findViewById(R.id.dtFim);
        // One listener serves both date buttons; exibeData tells them apart by comparing the view
        // with btDtIni and btDtFim.
        ExibeDataListener edl = new ExibeDataListener();
        dtIni.setText(funcoes.dataAtualStr());
        // A null key listener stops typing into the field, so the text cannot drift away from the
        // Date fields, which only the pickers update.
        dtIni.setKeyListener(null);
        dtFim.setText(funcoes.dataAtualStr());
        dtFim.setKeyListener(null);
        // Set alongside the text above, so a search sent without touching the pickers uses today
        // for both ends of the range.
        dataIni=funcoes.dataAtual();
        dataFim=funcoes.dataAtual();

        btDtIni = (Button) findViewById(R.id.btDtIni);
        btDtFim = (Button) findViewById(R.id.btDtFim);
        btDtIni.setOnClickListener(edl);
        btDtFim.setOnClickListener(edl);

        btPesq = (Button) findViewById(R.id.btPesq);
        btPesq.setOnClickListener(this);

        lstApura = (ListView) findViewById(R.id.lstApura);

        adpStatus = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        adpStatus.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The order and prefixes here matter: the selection handler reads the status code from the
        // first two characters of each entry.
        adpStatus.add("Todos");
        adpStatus.add("1 - Aberto");
        adpStatus.add("2 - Processado");
        adpStatus.add("4 - Proc. Parcial");
        adpStatus.add("5 - Premiado");
        adpStatus.add("6 - Pago");
        adpStatus.add("7 - Perdeu");

        spnStatus = (Spinner) findViewById(R.id.spnStatus);
        spnStatus.setAdapter(adpStatus);
        spnStatus.setSelection(0);
        spnStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int posicao, long id) {
                String str = adpStatus.getItem(posicao);
                try {
                    statusAtual = Integer.parseInt(str.substring(0,2).trim());
                } catch (Exception e) {
                    statusAtual = 0;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Besides the search button, any other view that routes its clicks here is treated as a
        // list row and handled through its tag.
        if (v == btPesq) {
            // Dismissed in ApuraResposta once the service answers.
            progressDialog = ProgressDialog.show(ActApuracao.this, getResources().getString(R.string.msg_efetuando_conexao), "Buscando dados", true);
            Format formatter;
            // Dates go to the service as two-digit day, two-digit month and four-digit year with
            // no separators.
            formatter = new SimpleDateFormat("ddMMyyyy");
            String dtIniP = formatter.format(dataIni);
            String dtFimP = formatter.format(dataFim);

            wsApuracao = new WebService("http://webservice.example/", "Apuracao");
            wsApuracao.addProperty("UsId", String.valueOf(variaveis.UsrId));
            wsApuracao.addProperty("dtIni", dtIniP);
            wsApuracao.addProperty("dtFim", dtFimP);
            wsApuracao.addProperty("statusAtual", String.valueOf(statusAtual));

            // The callback must be set before executar; ApuraResposta then reads the answer
            // through wsApuracao.getResultado.
            wsApuracao.setMetodoCallBack(ApuraResposta);
            wsApuracao.executar();
        } else {
            String tagMsg = "";
            try {
                // A tag that is not a String throws ClassCastException here. The catch then leaves
                // tagMsg empty, so the click is ignored.
                tagMsg = (String) v.getTag();
            } catch (Exception e) {
            }
            if (!tagMsg.isEmpty()) {
                // The tag must have the form "id;name" with at least one semicolon. The first part
                // is the user id and the second the user name.
                String[] itens = tagMsg.split(";");
                int usrIdP = funcoes.tentaParaInteger(itens[0]);
                String usrNomeP = itens[1];
                // Ids that parse to zero or less open nothing.
                if (usrIdP>0) {
                    Format formatter;
                    formatter = new SimpleDateFormat("ddMMyyyy");
                    // Hands the current filter to ActCaixa2, so the detail screen uses the same
                    // date range and status as this list.
                    Intent i = new Intent(ActApuracao.this, ActCaixa2.class);
                    i.putExtra("usr_id", usrIdP);
                    i.putExtra("usr_nome", usrNomeP);
                    i.putExtra("dt_ini", formatter.format(dataIni));
                    i.putExtra("dt_fim", formatter.format(dataFim));
                    i.putExtra("status", statusAtual);
                    startActivity(i);
                }
            }
        }
    }

    /**
     * Both the click and the gained-focus event lead to the same date dialog.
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
     * Seeds the dialog with the date already chosen for that button. For any other view the
     * calendar keeps the current time and no dialog is shown.
     */
    private void exibeData(View v) {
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
            new DatePickerDialog(this, new SelecionaDataListener(), ano, mes, dia).show();
        } else if (v == btDtFim) {
            new DatePickerDialog(this, new SelecionaDataListener2(), ano, mes, dia).show();
        }
    }

    /**
     * Handles the end-date dialog. The month is the zero-based value DatePickerDialog reports,
     * passed unchanged to funcoes, and both the Date field and the shown text are updated
     * together.
     */
    private class SelecionaDataListener2 implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int dia) {
            String data = funcoes.dateToString(year, month, dia);
            dataFim = funcoes.getDate(year, month, dia);
            dtFim.setText(data);
        }
    }

    /**
     * Start-date counterpart of SelecionaDataListener2; it updates dataIni and dtIni.
     */
    private class SelecionaDataListener implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int dia) {
            String data = funcoes.dateToString(year, month, dia);
            dataIni = funcoes.getDate(year, month, dia);
            dtIni.setText(data);
        }
    }

    /**
     * Rebuilds the list from scratch on each answer. The response is records separated by ';',
     * each with comma-separated fields in the order given below. Rows must arrive ordered by
     * supervisor. Running totals are kept per supervisor, and when the supervisor id changes, a
     * summary row with the previous group's totals is added after that group's rows.
     */
    private Runnable ApuraResposta = new Runnable() {
        @Override
        public void run() {
            adpApuracao = new ApuracaoArrayAdapter(ActApuracao.this);
            String resposta = "";
            String dados[];
            resposta = wsApuracao.getResultado();
            if (!resposta.isEmpty()) {
                dados=resposta.split(";");
                if (dados.length>0) {
                    String xSupervisor_Nome = "";
                    double xVl_Pago = 0.0, xVl_Aposta = 0.0, xVl_Comissao_User = 0.0, xVl_Comissao_Superv = 0.0;
                    // xSupervisor_Id starts at 0, so the first record with a nonzero supervisor
                    // starts a new group. Nothing is flushed then, because the totals are still
                    // zero.
                    int xQtd_Apostas = 0, xN_Jogos = 0, xSupervisor_Id=0;
                    for (int i = 0; i < dados.length; i += 1) {
                        if (!dados[i].isEmpty()) {
                            String[] dto = dados[i].split(",");
                            // Records whose first field is "0" are skipped entirely and count
                            // toward no total. Each other record needs at least eleven fields.
                            if (!dto[0].equals("0")) {
                                Apuracao ps = new Apuracao();
                                // campos: id, supervisor id, supervisor, usuario id, login, qtd. apostas,
                                // n. jogos, vl. apostas, comissao usuario, comissao supervisor, vl. pago
                                ps.Supervisor_Id = funcoes.tentaParaInteger(dto[1]);
                                ps.Supervisor_Nome = dto[2];
                                if (xSupervisor_Id!=ps.Supervisor_Id) {
                                    // A group whose bet count sums to zero gets no summary row.
                                    // Example: two records for supervisor 3 with 2 and 5 bets,
                                    // then one for supervisor 4 with 1 bet. The third record adds
                                    // a summary with 7 bets for supervisor 3 and resets the
                                    // totals; the loop's end adds one with 1 bet for supervisor 4.
                                    if (xQtd_Apostas>0) {
                                        Apuracao psSuper = new Apuracao();
                                        psSuper.Supervisor_Id = xSupervisor_Id;
                                        psSuper.Supervisor_Nome = xSupervisor_Nome;
                                        psSuper.Qtd_Apostas = xQtd_Apostas;
                                        psSuper.N_Jogos = xN_Jogos;
                                        psSuper.Vl_Aposta = xVl_Aposta;
                                        psSuper.Vl_Comissao_User = xVl_Comissao_User;
                                        psSuper.Vl_Comissao_Superv = xVl_Comissao_Superv;
                                        psSuper.Vl_Pago = xVl_Pago;
                                        adpApuracao.addSectionHeaderItem(psSuper);
                                    }
                                    xSupervisor_Id = ps.Supervisor_Id;
                                    xSupervisor_Nome=ps.Supervisor_Nome;
                                    xVl_Pago = 0;
                                    xQtd_Apostas = 0;
                                    xN_Jogos = 0;
                                    xVl_Aposta = 0;
                                    xVl_Comissao_User = 0;
                                    xVl_Comissao_Superv = 0;
                                }
                                ps.Us_Cad = funcoes.tentaParaInteger(dto[3]);
                                ps.Login = dto[4];
                                ps.Qtd_Apostas = funcoes.tentaParaInteger(dto[5]);
                                ps.N_Jogos = funcoes.tentaParaInteger(dto[6]);
                                ps.Vl_Aposta = funcoes.tentaParaDouble(dto[7]);
                                ps.Vl_Comissao_User = funcoes.tentaParaDouble(dto[8]);
                                ps.Vl_Comissao_Superv = funcoes.tentaParaDouble(dto[9]);
                                ps.Vl_Pago = funcoes.tentaParaDouble(dto[10]);

                                // Totals are added after the possible reset above, so each record
                                // counts toward its own supervisor's group.
                                xQtd_Apostas += ps.Qtd_Apostas;
                                xN_Jogos += ps.N_Jogos;
                                xVl_Aposta += ps.Vl_Aposta;
                                xVl_Comissao_User += ps.Vl_Comissao_User;
                                xVl_Comissao_Superv += ps.Vl_Comissao_Superv;
                                xVl_Pago += ps.Vl_Pago;
                                adpApuracao.addItem(ps);
                            }
                        }
                    }
                    // Flushes the last group, which no later change of supervisor id would close.
                    if (xQtd_Apostas>0) {
                        Apuracao psSuper = new Apuracao();
                        psSuper.Supervisor_Id = xSupervisor_Id;
                        psSuper.Supervisor_Nome = xSupervisor_Nome;
                        psSuper.Qtd_Apostas = xQtd_Apostas;
                        psSuper.N_Jogos = xN_Jogos;
                        psSuper.Vl_Aposta = xVl_Aposta;
                        psSuper.Vl_Comissao_User = xVl_Comissao_User;
                        psSuper.Vl_Comissao_Superv = xVl_Comissao_Superv;
                        psSuper.Vl_Pago = xVl_Pago;
                        adpApuracao.addSectionHeaderItem(psSuper);
                    }
                }
            }
            // An empty, "0"-only or unparseable answer still shows a single placeholder row
            // instead of a blank list.
            if (adpApuracao.getCount()==0) {
                Apuracao ps = new Apuracao();
                ps.Login = "Nenhum item encontrado.";
                adpApuracao.addItem(ps);
            }
            lstApura.setAdapter(adpApuracao);
            // Closes the dialog opened by the search click, whatever the answer was.
            progressDialog.dismiss();
        }
    };
}
