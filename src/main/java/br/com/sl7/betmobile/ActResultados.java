/*
 * Lets the user search finished game results by team name and a date range, and shows them in a
 * list. Two read-only date fields start at today's date. The user changes them only through date
 * pickers opened by their buttons, and these update dataIni and dataFim. The search button shows a
 * progress dialog, then sends the user id, both dates and the team name to the PegaResutlados web
 * service method. WsResultadosResposta parses the reply into CampJogos rows, binds them to
 * lstResult and dismisses that dialog, so the dialog must exist before executar is called.
 */
package br.com.sl7.betmobile;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import br.com.sl7.betmobile.adaptadores.ResultadosArrayAdapter;
import br.com.sl7.betmobile.entidades.CampJogos;
import br.com.sl7.betmobile.util.WebService;
import br.com.sl7.betmobile.util.funcoes;
import br.com.sl7.betmobile.util.messageBox;
import br.com.sl7.betmobile.util.variaveis;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ActResultados extends AppCompatActivity implements View.OnClickListener {

    EditText dtIni, dtFim, txtTimeNome;
    Button btDtIni, btDtFim, btPesq;
    ListView lstResult;
    WebService wsResultados;
    ProgressDialog progressDialog;
    /**
     * These hold the search range that is actually sent, formatted as dd/MM/yyyy; the text fields
     * only display it, and both ends start at today's date.
     */
    Date dataIni, dataFim;
    ResultadosArrayAdapter adpResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_resultados);

        dtIni = (EditText) findViewById(R.id.dtIni);
        dtFim = (EditText) findViewById(R.id.dtFim);

        txtTimeNome = (EditText) findViewById(R.id.txtTimeNome);

        ExibeDataListener listener = new ExibeDataListener();
        dtIni.setText(funcoes.dataAtualStr());
        // With the key listener removed nothing can be typed into the field, so its text changes
        // only through the date picker and stays in step with the stored Date.
        dtIni.setKeyListener(null);
        dtFim.setText(funcoes.dataAtualStr());
        dtFim.setKeyListener(null);

        dataIni = funcoes.dataAtual();
        dataFim = funcoes.dataAtual();

        btDtIni = (Button) findViewById(R.id.btDtIni);
        btDtFim = (Button) findViewById(R.id.btDtFim);

        // One shared listener serves both buttons, and exibeData tells them apart by comparing the
        // clicked view with each button.
        btDtIni.setOnClickListener(listener);
        btDtFim.setOnClickListener(listener);

        btPesq = (Button) findViewById(R.id.btPesq);
        btPesq.setOnClickListener(this);

        lstResult = (ListView) findViewById(R.id.lstResult);
    }

    @Override
    public void onClick(View v) {
        if (v == btPesq) {
            String nome = txtTimeNome.getText().toString();
            // Names shorter than three characters get an alert and no request is made: "ab" is
            // rejected, while "abc" is sent.
            if ( nome.length() >= 3 ) {
                // The dialog is kept in a field because the response callback is the one that
                // dismisses it.
                progressDialog = ProgressDialog.show(this, getResources().getString(R.string.msg_efetuando_conexao), "Buscando dados", true);

                SimpleDateFormat fm = new SimpleDateFormat("dd/MM/yyyy");

                wsResultados = new WebService("http://apostas.example/", "PegaResutlados");
                wsResultados.addProperty("UsId", String.valueOf(variaveis.UsrId));

                wsResultados.addProperty("dtIni", fm.format(dataIni));
                wsResultados.addProperty("dtFim", fm.format(dataFim));
                wsResultados.addProperty("TimeNome", nome);

                // The callback reads getResultado from the wsResultados field, so each search
                // replaces the instance that the callback will read.
                wsResultados.setMetodoCallBack(WsResultadosResposta);
                wsResultados.executar();
            } else {
                messageBox.showAlert(this, "Nome do time", "Informe pelo menos 3 letras.");
            }
        }
    }

    /**
     * Opens a picker preset to the date held for the clicked button: btDtIni uses dataIni with
     * SelecionaDataListener, and btDtFim uses dataFim with SelecionaDataListener2. Calendar.MONTH
     * is zero-based, the same convention DatePickerDialog takes, so the month passes through
     * unchanged. Any other view only reads the current time and shows no dialog.
     */
    private void exibeData(View v) {
        Calendar c = Calendar.getInstance();

        if (v == btDtIni) {
            c.setTime(dataIni);
        } else if (v == btDtFim) {
            c.setTime(dataFim);
        }

        int ano = c.get(Calendar.YEAR);
        int mes = c.get(Calendar.MONTH);
        int dia = c.get(Calendar.DAY_OF_MONTH);

        if (v == btDtIni) {
            new DatePickerDialog(this, new SelecionaDataListener(), ano, mes, dia).show();
        } else if (v == btDtFim) {
            new DatePickerDialog(this, new SelecionaDataListener2(), ano, mes, dia).show();
        }
    }

    /**
     * Sends clicks and focus gains to exibeData; a focus loss is ignored, so leaving a field does
     * not reopen the picker.
     */
    private class ExibeDataListener implements View.OnClickListener,
            View.OnFocusChangeListener {
        public void onClick(View v) {
            exibeData(v);
        }

        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus)
                exibeData(v);
        }
    }

    private class SelecionaDataListener implements DatePickerDialog.OnDateSetListener{
        /**
         * Stores the picked start date and writes it as text into dtIni, so the displayed and the
         * sent value match.
         */
        public void onDateSet(DatePicker picker, int ano, int mes, int dia) {
            String sData = funcoes.dateToString(ano, mes, dia);
            dataIni = funcoes.getDate(ano, mes, dia);
            dtIni.setText(sData);
        }
    }

    private class SelecionaDataListener2 implements DatePickerDialog.OnDateSetListener{
        /**
         * Same as the start listener, but for dataFim and dtFim.
         */
        public void onDateSet(DatePicker picker, int ano, int mes, int dia) {
            String sData = funcoes.dateToString(ano, mes, dia);
            dataFim = funcoes.getDate(ano, mes, dia);
            dtFim.setText(sData);
        }
    }

    /**
     * A new adapter is built on every reply, so the results of an earlier search are discarded.
     */
    private Runnable WsResultadosResposta = new Runnable() {
        @Override
        public void run() {
            adpResult = new ResultadosArrayAdapter(ActResultados.this);
            String result = wsResultados.getResultado();

            // An empty reply skips parsing and binds the new empty adapter, which clears the list.
            if ( !result.isEmpty() ) {
                String[] d = result.split(";"); //seu delimitador de campos, separar os dados
                String[] dados = null;

                if (d.length > 0) {
                    for (int x = 0; x < d.length; x++) {
                        if (!d[x].isEmpty()) {
                            // The -1 limit keeps trailing empty fields. For example,
                            // "1,12,d,h,A,B,," yields 8 fields with the last two empty; without
                            // the limit it yields 6, and dados[6] would be out of range.
                            dados = d[x].split(",", -1); //seu delimitador de campos internos, separar por campo dados
                            // registros com "0" no primeiro campo são ignorados
                            if ( !dados[0].equals("0")) {
                                CampJogos campJogos = new CampJogos();  //Montar a entidade

                                // Fields by position: 1 the game id, 2 the date, 3 the time, 4
                                // Casa_Time, 5 Visit_Time, 6 and 7 the two score texts; field 0
                                // only decides whether the record is skipped.
                                campJogos.Camp_Jog_Id = funcoes.tentaParaInteger(dados[1]);
                                campJogos.Dt_Ini = dados[2];
                                campJogos.Hr_Ini = dados[3];
                                campJogos.Casa_Time = dados[4];
                                campJogos.Visit_Time = dados[5];
                                campJogos.Placar_C_Str = dados[6];
                                campJogos.Placar_F_Str = dados[7];

                                adpResult.addItem(campJogos); //Adiciona novo registro
                            }
                        }
                    }
                }
            }
            // Binding and dismissing also run when nothing was parsed, so an empty result still
            // closes the progress dialog.
            lstResult.setAdapter(adpResult);
            progressDialog.dismiss();
        }
    };
}
