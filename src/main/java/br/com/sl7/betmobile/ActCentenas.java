/*
 * Lets the user enter one number and submit it as a bet through a web service, then optionally
 * print a receipt for it. A Save tap asks for confirmation, and the confirm listener validates the
 * number, shows a progress dialog and calls SalvarCentena, whose reply is handled by
 * SalvarCentResposta. When the printer reports itself active, that handler offers a second
 * confirmation whose listener calls ImprimirCentena with the returned bet code, and the
 * ImprimirCentena runnable builds the receipt text and sends it to the printer. Both requests
 * share the wsSalvarCentena and progressDialog fields, so each callback reads whichever request
 * was started last.
 */
package br.com.sl7.betmobile;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import br.com.sl7.betmobile.entidades.Config;
import br.com.sl7.betmobile.util.WebService;
import br.com.sl7.betmobile.util.funcoes;
import br.com.sl7.betmobile.util.messageBox;
import br.com.sl7.betmobile.util.variaveis;

public class ActCentenas extends AppCompatActivity implements View.OnClickListener {
    Button btCentenasSalvar;
    EditText editCentenasNumero;
    /**
     * Reassigned for both the save and the print request; each callback reads getResultado from
     * the instance assigned most recently.
     */
    WebService wsSalvarCentena;
    /**
     * Bet code taken from the second comma field of a successful save reply and sent as Cod by the
     * print request; empty until a save succeeds.
     */
    String codUltAposta = "";
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_centenas);

        btCentenasSalvar = (Button) findViewById(R.id.btCentenasSalvar);
        btCentenasSalvar.setOnClickListener(this);
        editCentenasNumero = (EditText) findViewById(R.id.editCentenasNumero);
    }

    @Override
    public void onClick(View v) {
        if (v == btCentenasSalvar) {
            // Nothing is sent until the user confirms; the actual submission lives in
            // listenerSalvarCentena.
            messageBox.showConfirm(this, "Salvar", "Deseja enviar esta aposta agora?", listenerSalvarCentena);
        }
    }

    private DialogInterface.OnClickListener listenerSalvarCentena = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            int Valor = funcoes.tentaParaInteger(editCentenasNumero.getText().toString());
            // Only values above zero are sent, so "0" or a negative number falls through to the
            // toast and no request is made.
            if (Valor > 0) {
                // Stays on screen until the SalvarCentResposta callback dismisses it.
                progressDialog = ProgressDialog.show(ActCentenas.this, getResources().getString(R.string.msg_efetuando_conexao), "Enviando dados...", true);
                wsSalvarCentena = new WebService("http://webservice.example/", "SalvarCentena");
                wsSalvarCentena.addProperty("UsId", String.valueOf(variaveis.UsrId));
                wsSalvarCentena.addProperty("Dados", String.valueOf(Valor));
                wsSalvarCentena.setMetodoCallBack(SalvarCentResposta);
                wsSalvarCentena.executar();
            } else {
                messageBox.toast(ActCentenas.this, "Valor inválido!!!");
            }
        }
    };

    private DialogInterface.OnClickListener listenerImprimirCentena = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            progressDialog = ProgressDialog.show(ActCentenas.this, getResources().getString(R.string.msg_efetuando_conexao), "Recebendo dados...", true);
            wsSalvarCentena = new WebService("http://webservice.example/", "ImprimirCentena");
            wsSalvarCentena.addProperty("UsId", String.valueOf(variaveis.UsrId));
            // Uses the code stored by the preceding SalvarCentResposta, so this listener is
            // offered only after a save reply that was not rejected.
            wsSalvarCentena.addProperty("Cod", String.valueOf(codUltAposta));
            wsSalvarCentena.setMetodoCallBack(ImprimirCentena);
            wsSalvarCentena.executar();
        }
    };

    /**
     * The save reply is comma-separated: a first field of "0" means rejection with the second
     * field holding the message to show, any other first field means success with the second field
     * holding the bet code.
     */
    private Runnable SalvarCentResposta = new Runnable() {
        @Override
        public void run() {
            String Resultado = wsSalvarCentena.getResultado();
            if (!Resultado.isEmpty()) {
                String[] vResult = Resultado.split(",");
                if (!vResult[0].equals("0")) {
                    codUltAposta = vResult[1];
                    // The print offer appears only when the printer reports itself active;
                    // otherwise the flow ends after clearing the input.
                    if (variaveis.imp.ativa()) {
                        messageBox.showConfirm(ActCentenas.this, "Imprimir", "Deseja imprimir agora?", listenerImprimirCentena);
                    }
                }
                else {
                    messageBox.toast(ActCentenas.this, vResult[1]);
                    progressDialog.dismiss();
                }
                // Runs for any non-empty reply, accepted or rejected, so the field is emptied and
                // focused for the next number.
                editCentenasNumero.setText("");
                editCentenasNumero.requestFocus();
            }
            // An empty reply skips all parsing and only closes the progress dialog.
            progressDialog.dismiss();
        }
    };

    /**
     * Builds the receipt from the print reply: field 0 carries the same success flag, and fields 2
     * through 8 hold, by position, the code, number, value, bet draw date, contest date, contest
     * number and footer.
     */
    private Runnable ImprimirCentena = new Runnable() {
        @Override
        public void run() {
            String Resultado = wsSalvarCentena.getResultado();
            if (!Resultado.isEmpty()) {
                String[] vResult = Resultado.split(",");
                if (!vResult[0].equals("0")) {
                    StringBuffer conteudo = new StringBuffer();

                    // Mod_Imp 0 uses the longer separator line and 1 the shorter one; any other
                    // value prints no header, not even the company name.
                    if (variaveis.Mod_Imp == 0) {
                        conteudo.append("{reset}" + "================================================" + "{br}");
                        conteudo.append("{reset}" + "{center}" + "{w}{h}" + Config.Emp_Nome + "{br}");
                        // The phone line is added only when a phone is configured.
                        if (!Config.Emp_Fone.isEmpty())
                            conteudo.append("{reset}" + "{center}" + "Fone: " + "{b}" + Config.Emp_Fone + "{br}");
                        conteudo.append("{reset}" + "================================================" + "{br}");
                    } else if (variaveis.Mod_Imp == 1) {
                        conteudo.append("{reset}" + "================================" + "{br}");
                        conteudo.append("{reset}" + "{center}" + "{w}{h}" + Config.Emp_Nome + "{br}");
                        if (!Config.Emp_Fone.isEmpty())
                            conteudo.append("{reset}" + "{center}" + "Fone: " + "{b}" + Config.Emp_Fone + "{br}");
                        conteudo.append("{reset}" + "================================" + "{br}");
                    }
                    String _Cod = vResult[2];
                    String _Numero = vResult[3];
                    String sValor = vResult[4];
                    String _Dt_Sorteio = vResult[5];
                    String _Dt_Concurso = vResult[6];
                    String _NrConcurso = vResult[7];
                    String _Rodape = vResult[8];
                    // Parsed to a double so formatoValor can format it for the Valor line.
                    double _Valor = funcoes.tentaParaDouble(sValor);
                    conteudo.append("{reset}Dt_Sorteio da aposta: " + _Dt_Sorteio + "{br}");
                    conteudo.append("{reset}Numero Concurso: " + _NrConcurso + "{br}");
                    conteudo.append("{reset}Dt_Sorteio Concurso: " + _Dt_Concurso + "{br}");

                    conteudo.append("{reset}{center}Numero{br}");
                    conteudo.append("{reset}{center}{w}{h}" + _Numero + "{br}");
                    conteudo.append("{reset}Valor: " + funcoes.formatoValor(_Valor) + "{br}");

                    conteudo.append("{reset}" + _Rodape + "{br}");

                    // Closing separator matching the header width; in mode 1 it carries no {reset}
                    // prefix.
                    if (variaveis.Mod_Imp == 0) {
                        conteudo.append("{reset}" + "================================================" + "{br}");
                    } else if (variaveis.Mod_Imp == 1) {
                        conteudo.append("================================" + "{br}");
                    }
                    conteudo.append("{reset}" + "{center}CÓDIGO DO BILHETE{br}");
                    conteudo.append("{reset}" + "{center}{w}{h}" + _Cod + "{br}");
                    conteudo.append("{reset}" + "{center}CONFIRA SEU BILHETE{br}");
                    conteudo.append("{reset}" + "{center}PRÊMIO VÁLIDO SOMENTE COM{br}");
                    conteudo.append("{reset}" + "{center}APRESENTAÇÃO DO COMPROVANTE{br}");
                    // If the error message contains "BROKEN PIPE" in any letter case, the printer
                    // is reconnected and the same text is printed once more; any other error, or a
                    // failed retry, only shows a toast.
                    try {
                        variaveis.imp.imprimir(conteudo.toString(), true);
                    } catch (Exception e) {
                        if (String.valueOf(e.getMessage()).toUpperCase().indexOf("BROKEN PIPE") >= 0) {
                            try {
                                messageBox.toast(ActCentenas.this, "Tentando reconectar a impressora...");
                                variaveis.imp.reconectar();
                                variaveis.imp.imprimir(conteudo.toString(), true);
                            } catch (Exception e2) {
                                messageBox.toast(ActCentenas.this, "Erro na impressora: " + e2.getMessage());
                            }
                        } else {
                            messageBox.toast(ActCentenas.this, "Erro na impressora: " + e.getMessage());
                        }
                    }
                }
            }
            // Closes the dialog whether the reply was empty, rejected or printed.
            progressDialog.dismiss();
        }
    };

}
