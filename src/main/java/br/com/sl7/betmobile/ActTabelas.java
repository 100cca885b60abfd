/*
 * Prints game tables or results on the connected printer, for one championship picked in a spinner
 * or for all championships in a date range. On creation the championship list is requested from
 * PegaCampAtivos, and preencherSpinner fills the spinner with it. Each print button calls
 * PegarJogos2 with parameters taken from the radio buttons and the dates. pegaDadosTabela parses
 * the reply into adpJogos and prints it either as the odds table or as the score list. Both date
 * fields are read-only and set through pickers that keep the start no later than the end, and
 * every request shows a progress dialog that its callback dismisses.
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
import android.widget.RadioButton;
import android.widget.Spinner;

import br.com.sl7.betmobile.adaptadores.CampJogosArrayAdapter;
import br.com.sl7.betmobile.adaptadores.CampeonatosArrayAdapter;
import br.com.sl7.betmobile.entidades.CampJogos;
import br.com.sl7.betmobile.entidades.Campeonatos;
import br.com.sl7.betmobile.entidades.Config;
import br.com.sl7.betmobile.util.WebService;
import br.com.sl7.betmobile.util.funcoes;
import br.com.sl7.betmobile.util.messageBox;
import br.com.sl7.betmobile.util.variaveis;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ActTabelas extends AppCompatActivity implements View.OnClickListener {

    Button btImpCamp, btImpData;
    Spinner spnCamp;
    /**
     * Championship chosen for the last print; 0 means none, and the date button always sets it to
     * 0.
     */
    int CampId;

    RadioButton rbImpTab, rbImpResult;

    CampeonatosArrayAdapter adpCamp;
    CampJogosArrayAdapter adpJogos;
    WebService wsCamp;
    WebService wsJogos;

    ProgressDialog progressDialog;

    EditText editDataIni, editDataFim;
    Date dataIni, dataFim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_tabelas);

        btImpCamp = (Button) findViewById(R.id.btImpCamp);
        btImpData = (Button) findViewById(R.id.btImpData);

        btImpCamp.setOnClickListener(this);
        btImpData.setOnClickListener(this);

        rbImpTab = (RadioButton) findViewById(R.id.rbImpTabela);
        rbImpResult = (RadioButton) findViewById(R.id.rbImpResult);

        // Both ends of the range start at today's date and are sent in ddMMyyyy form.
        dataIni = funcoes.dataAtual();
        dataFim = funcoes.dataAtual();

        editDataIni = (EditText) findViewById(R.id.editDataIni);
        // Only click listeners are registered here; setKeyListener(null) blocks typing, so the
        // text changes only through the pickers.
        editDataIni.setOnClickListener(new ExibeDataListenerIni());
        editDataIni.setKeyListener(null);
        editDataIni.setText(funcoes.dataAtualStr());

        editDataFim = (EditText) findViewById(R.id.editDataFim2);
        editDataFim.setOnClickListener(new ExibeDataListenerFim());
        editDataFim.setKeyListener(null);
        editDataFim.setText(funcoes.dataAtualStr());

        spnCamp = (Spinner) findViewById(R.id.spnCamp);
        // This only starts the request; the spinner is filled later, when preencherSpinner runs.
        atualizarCampeonatos();
    }

    /**
     * The progress dialog is shown before the request because preencherSpinner dismisses it when
     * the reply arrives.
     */
    private void atualizarCampeonatos() {
        progressDialog = ProgressDialog.show(this, getResources().getString(R.string.msg_efetuando_conexao), "Carregando campeonatos", true);
        wsCamp = new WebService("http://apostas.example/", "PegaCampAtivos");
        wsCamp.setMetodoCallBack(preencherSpinner);
        wsCamp.executar();
    }

    @Override
    public void onClick(View v) {
        // Nothing is requested while the printer is disconnected, since the reply is used only for
        // printing.
        if (variaveis.imp2.isConnected()) {
            // Dates are sent without separators: two-digit day, two-digit month, then four-digit
            // year.
            SimpleDateFormat fm = new SimpleDateFormat("ddMMyyyy");

            if (v == btImpCamp) {
                // Any failure while reading the selection falls back to 0, which is refused below:
                // an empty spinner gives null and so a NullPointerException, and an item of
                // another type gives a ClassCastException.
                try {
                    CampId = ( (Campeonatos) spnCamp.getSelectedItem() ).Camp_Id;
                } catch (Exception ex) {
                    CampId = 0;
                }
    
                if (CampId != 0) {
                    progressDialog = ProgressDialog.show(this, getResources().getString(R.string.msg_efetuando_conexao), "Aguarde a impressão", true);
                    wsJogos = new WebService("http://apostas.example/", "PegarJogos2");
                    wsJogos.addProperty("UsId", String.valueOf(variaveis.UsrId));
                    wsJogos.addProperty("campId", String.valueOf(CampId));
    
                    // The table option sends "0" for both dates and for abertoFechado; the results
                    // option sends the chosen range with "1".
                    if (rbImpTab.isChecked()) {
                        wsJogos.addProperty("dataIni","0");
                        wsJogos.addProperty("dataFim", "0");
                        wsJogos.addProperty("abertoFechado", "0");
                    } else {
                        wsJogos.addProperty("dataIni", fm.format(dataIni));
                        wsJogos.addProperty("dataFim",   fm.format(dataFim));
                        wsJogos.addProperty("abertoFechado", "1");
                    }
    
                    wsJogos.setMetodoCallBack(pegaDadosTabela);
                    wsJogos.executar();
                } else {
                    messageBox.toast(this, "Campeonato inválido.");
                }
            } else if (v == btImpData) {
                // This button ignores the spinner. It sends campId "0" and always sends the range,
                // and only abertoFechado follows the radio buttons.
                CampId = 0;
                progressDialog = ProgressDialog.show(this, getResources().getString(R.string.msg_efetuando_conexao), "Aguarde a impressão", true);
                wsJogos = new WebService("http://apostas.example/", "PegarJogos2");
                wsJogos.addProperty("UsId", String.valueOf(variaveis.UsrId));
                wsJogos.addProperty("campId", "0");
                wsJogos.addProperty("dataIni", fm.format(dataIni));
                wsJogos.addProperty("dataFim",   fm.format(dataFim));
    
                if (rbImpTab.isChecked()) {
                    wsJogos.addProperty("abertoFechado", "0");
                } else {
                    wsJogos.addProperty("abertoFechado", "1");
                }
    
                wsJogos.setMetodoCallBack(pegaDadosTabela);
                wsJogos.executar();
            }
        } else {
            messageBox.toast(this, getResources().getString(R.string.msg_imp_inativa));
        }
    }

    /**
     * Presets the picker to the stored start date; Calendar.MONTH is zero-based, like the month
     * DatePickerDialog expects.
     */
    private void exibeDataIni(View v) {
        Calendar c = Calendar.getInstance();

        c.setTime(dataIni);

        int ano = c.get(Calendar.YEAR);
        int mes = c.get(Calendar.MONTH);
        int dia = c.get(Calendar.DAY_OF_MONTH);

        new DatePickerDialog(this, new SelecionaDataListenerIni(), ano, mes, dia).show();
    }

    /**
     * Same as exibeDataIni, but for the end date and its own listener.
     */
    private void exibeDataFim(View v) {
        Calendar c = Calendar.getInstance();

        c.setTime(dataFim);

        int ano = c.get(Calendar.YEAR);
        int mes = c.get(Calendar.MONTH);
        int dia = c.get(Calendar.DAY_OF_MONTH);

        new DatePickerDialog(this, new SelecionaDataListenerFim(), ano, mes, dia).show();
    }

    /**
     * Opens the start-date picker on a click, or when the view gains focus.
     */
    private class ExibeDataListenerIni implements View.OnClickListener, View.OnFocusChangeListener {
        public void onClick(View v) {
            exibeDataIni(v);
        }

        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus)
                exibeDataIni(v);
        }
    }

    private class ExibeDataListenerFim implements View.OnClickListener, View.OnFocusChangeListener {
        public void onClick(View v) {
            exibeDataFim(v);
        }

        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus)
                exibeDataFim(v);
        }
    }


    /**
     * Keeps the range in order: if the new start is after the end, the end moves to the same day.
     * With the end on the 5th, picking the 10th as start sets both to the 10th. Afterwards both
     * fields refer to one Date object.
     */
    private class SelecionaDataListenerIni implements DatePickerDialog.OnDateSetListener {
        public void onDateSet(DatePicker picker, int ano, int mes, int dia) {
            String sData = funcoes.dateToString(ano, mes, dia);
            dataIni = funcoes.getDate(ano, mes, dia);
            editDataIni.setText(sData);
            if (dataIni.after(dataFim)) {
                dataFim = dataIni;
                editDataFim.setText(funcoes.dateToString(dataFim));
            }
        }
    }

    /**
     * Mirror of the start listener: an end earlier than the start pulls the start back to it.
     * Together the two listeners keep dataIni no later than dataFim.
     */
    private class SelecionaDataListenerFim implements DatePickerDialog.OnDateSetListener {
        public void onDateSet(DatePicker picker, int ano, int mes, int dia) {
            String sData = funcoes.dateToString(ano, mes, dia);
            dataFim = funcoes.getDate(ano, mes, dia);
            editDataFim.setText(sData);
            if (dataFim.before(dataIni)) {
                dataIni = dataFim;
                editDataIni.setText(funcoes.dateToString(dataIni));
            }
        }
    }

    /**
     * Prints the odds lines; pegaDadosTabela calls it when rbImpTab is checked.
     */
    public void imprimirTabela() {
        imprimirJogos("TABELA DE JOGOS", false);
    }

    /**
     * Prints the score lines; pegaDadosTabela calls it when the results option is chosen.
     */
    public void imprimirResult() {
        imprimirJogos("RESULTADOS", true);
    }

    // The loaded games by championship: the odds of open games, or the scores of finished ones.
    private void imprimirJogos(String titulo, boolean resultado) {
        // Any printing error stops the printout and shows the exception message in a toast, even
        // if the header has already been printed.
        try {
            imprimirCabecalho(titulo);
            // campId starts at 0, so a first game with a nonzero Camp_Id prints its championship
            // name. After that a name prints only when Camp_Id changes between neighbouring games,
            // so the grouping depends on the reply order: ids 7, 7, 9 print two headings.
            for (int i = 0, campId = 0; i < adpJogos.getCount(); i++) {
                CampJogos jogo = adpJogos.getItem(i);
                if (jogo.Camp_Id != campId) {
                    variaveis.imp2.printData(jogo.Campeonato);
                    campId = jogo.Camp_Id;
                }
                // The odds form appends the game's toString to the date and time on the same line;
                // the results form prints the date and time alone.
                variaveis.imp2.printData(jogo.getDtHr() + (resultado ? "" : "  " + jogo.toString()));
                // Bold covers only the teams with their scores, or the three odds, and is turned
                // off before the separator line.
                variaveis.imp2.bold(true);
                if (resultado)
                    variaveis.imp2.printData(jogo.Casa_Time + " " + jogo.Placar_C_Str + " x " + jogo.Placar_F_Str + " " + jogo.Visit_Time);
                else
                    variaveis.imp2.printData(Config.Desc_Casa + ": " + funcoes.formatoValor(jogo.Taxa_C) + "  "
                            + Config.Desc_Emp + ": " + funcoes.formatoValor(jogo.Taxa_E) + "  "
                            + Config.Desc_Fora + ": " + funcoes.formatoValor(jogo.Taxa_F));
                variaveis.imp2.bold(false);
                imprimirLinha("-");
            }
            // Three new lines end the printout after the last separator.
            variaveis.imp2.newLine(3);
        } catch (Exception ex) {
            messageBox.toast(this, ex.getMessage());
        }
    }

    // Same head as the ticket: company name between two full-width lines.
    private void imprimirCabecalho(String titulo) throws IOException {
        // Models 2 and 3 switch to small type before anything is printed; the other models skip
        // this call.
        if (variaveis.Mod_Imp == 2 || variaveis.Mod_Imp == 3)
            variaveis.imp2.small(true);
        imprimirLinha("=");
        variaveis.imp2.high(true);
        // The company name prints centred and tall, the title centred at normal height, and left
        // alignment is restored for the game lines that follow.
        variaveis.imp2.center();
        variaveis.imp2.printData(Config.Emp_Nome);
        variaveis.imp2.high(false);
        variaveis.imp2.printData(titulo);
        imprimirLinha("=");
        variaveis.imp2.left();
    }

    // Printer models 0 and 2 have 48 columns, 1 and 3 have 32, 4 has 24.
    private void imprimirLinha(String c) throws IOException {
        // Any model value other than 1, 3 or 4 gets 48 columns. For model 3 the width is 32, so a
        // string of 32 NUL characters becomes 32 copies of c.
        int colunas = (variaveis.Mod_Imp == 1 || variaveis.Mod_Imp == 3) ? 32 : (variaveis.Mod_Imp == 4 ? 24 : 48);
        variaveis.imp2.printData(new String(new char[colunas]).replace("\0", c));
    }


    /**
     * Builds the spinner adapter from the PegaCampAtivos reply; the new adapter replaces any
     * earlier list.
     */
    private Runnable preencherSpinner = new Runnable() {
        @Override
        public void run() {
            adpCamp = new CampeonatosArrayAdapter(ActTabelas.this);
            String result = wsCamp.getResultado();

            if ( !result.isEmpty() ) {
                String[] d = result.split(";"); //seu delimitador de campos, separar os dados
                String[] dados = null;

                if (d.length > 0) {
                    for (int x = 0; x < d.length; x++) {
                        if (!d[x].isEmpty()) {
                            // Without a limit, trailing empty fields are dropped. Each record must
                            // still yield at least three fields: 0 the skip flag, 1 the id and 2
                            // the name.
                            dados = d[x].split(","); //seu delimitador de campos internos, separar por campo dados
                            // ignora registros com "0" no primeiro campo ou id "-1"
                            if ( !dados[0].equals("0") && !dados[1].equals("-1") ) {
                                Campeonatos campeonato = new Campeonatos();  //Montar a entidade
                                campeonato.Camp_Id = funcoes.tentaParaInteger(dados[1]);
                                campeonato.Campeonato = dados[2];

                                adpCamp.addItem(campeonato); //Adiciona novo registro
                            }
                        }
                    }
                }
            }
            // An empty result still gives the spinner one entry, the placeholder text, so the
            // spinner is never blank; its Camp_Id is not assigned here.
            if (adpCamp.getCount() == 0) {
                Campeonatos campeonato = new Campeonatos();
                campeonato.Campeonato = "Nenhum campeonato encontrado";
                adpCamp.addItem(campeonato);
            }

            spnCamp.setAdapter(adpCamp);
            progressDialog.dismiss();
        }
    };

    private Runnable pegaDadosTabela = new Runnable() {
        @Override
        public void run() {
            // A new adapter is built per reply, so each printout holds only the games from this
            // request.
            adpJogos = new CampJogosArrayAdapter(ActTabelas.this);
            String result = wsJogos.getResultado();

            if ( !result.isEmpty() ) {
                String[] d = result.split(";"); //seu delimitador de campos, separar os dados
                String[] dados = null;

                if (d.length > 0) {
                    CampJogos campJogos;
    
                    for (int x = 0; x < d.length; x++) {
                        if (!d[x].isEmpty()) {
                            dados = d[x].split(","); //seu delimitador de campos internos, separar por campo dados
    
                            // registros com "0" no primeiro campo são ignorados
                            if (dados[0].equals("0")) continue;
    
                            // o primeiro registro não é um jogo
                            if ( x != 0) {
                                campJogos = new CampJogos();  //Montar a entidade

                                // Fields by position: 1 the game id, 2 the championship id, 3 its
                                // name, 4 the date, 5 the time, 6 to 9 the two team ids and names,
                                // 10 to 26 the rates, 29 and 30 the scores. Fields 27 and 28 are
                                // not read, and each game record needs at least 31 fields.
                                campJogos.Camp_Id = funcoes.tentaParaInteger(dados[2]);
                                campJogos.Campeonato = dados[3];
                                campJogos.Camp_Jog_Id = funcoes.tentaParaInteger(dados[1]);
                                campJogos.Dt_Ini = dados[4];
                                campJogos.Hr_Ini = dados[5];
                                campJogos.Casa_Time_Id = funcoes.tentaParaInteger(dados[6]);
                                campJogos.Casa_Time = dados[7];
                                campJogos.Visit_Time_Id = funcoes.tentaParaInteger(dados[8]);
                                campJogos.Visit_Time = dados[9];
                                campJogos.Taxa_C = funcoes.tentaParaDouble(dados[10]);
                                campJogos.Taxa_E = funcoes.tentaParaDouble(dados[11]);
                                campJogos.Taxa_F = funcoes.tentaParaDouble(dados[12]);
                                campJogos.Taxa_C_M_1 = funcoes.tentaParaDouble(dados[13]);
                                campJogos.Taxa_C_M_1_5 = funcoes.tentaParaDouble(dados[14]);
                                campJogos.Taxa_F_M_1 = funcoes.tentaParaDouble(dados[15]);
                                campJogos.Taxa_F_M_1_5 = funcoes.tentaParaDouble(dados[16]);
                                campJogos.Taxa_CE = funcoes.tentaParaDouble(dados[17]);
                                campJogos.Taxa_CF = funcoes.tentaParaDouble(dados[18]);
                                campJogos.Taxa_FE = funcoes.tentaParaDouble(dados[19]);
                                campJogos.TaxaGM = funcoes.tentaParaDouble(dados[20]);
                                campJogos.TaxaDpl = funcoes.tentaParaDouble(dados[21]);
                                campJogos.CampTaxaGM = dados[22];
                                campJogos.CampTaxaDpl = dados[23];
                                campJogos.Taxa_Mais_2_5 = funcoes.tentaParaDouble(dados[24]);
                                campJogos.Taxa_Menos_2_5 = funcoes.tentaParaDouble(dados[25]);
                                campJogos.Taxa_Ambas = funcoes.tentaParaDouble(dados[26]);
                                campJogos.Placar_C_Str = dados[29];
                                campJogos.Placar_F_Str = dados[30];
    
                                adpJogos.addItem(campJogos); //Adiciona novo registro
                            }
                        }
                    }
                }
            }

            // An empty list gets a toast instead of a printout; otherwise the same radio button
            // that shaped the request chooses the print layout.
            if (adpJogos.getCount() == 0) {
                messageBox.toast(ActTabelas.this, "Nenhum jogo encontrado.");
            } else {
                if (rbImpTab.isChecked()) {
                    imprimirTabela();
                } else {
                    imprimirResult();
                }
            }

            // Dismissed last, so the progress dialog stays up during printing and also after a
            // failed printout.
            progressDialog.dismiss();
        }
    };
}
