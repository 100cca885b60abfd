/*
 * Sends a balance request for an amount typed by the user to the SolicitarSaldo web service
 * method. A click on the confirm button parses the amount, and only a positive value opens a
 * confirmation dialog. Its listener shows a progress dialog and sends the user id with the amount.
 * SolicResposta then shows the reply message, clears the input and closes that dialog.
 */
package br.com.sl7.betmobile;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import br.com.sl7.betmobile.util.WebService;
import br.com.sl7.betmobile.util.funcoes;
import br.com.sl7.betmobile.util.messageBox;
import br.com.sl7.betmobile.util.variaveis;

public class ActSolic extends AppCompatActivity implements View.OnClickListener {

    Button btConfirmarSolic;
    EditText editSolicSaldo;
    double vlSolic = 0;
    WebService wsSolic;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_solic);

        btConfirmarSolic = (Button) findViewById(R.id.btConfirmarSolic);
        btConfirmarSolic.setOnClickListener(this);

        editSolicSaldo = (EditText) findViewById(R.id.editSolicSaldo);
    }

    @Override
    public void onClick(View v) {

        if (v == btConfirmarSolic) {
            // Input that does not parse to a value above zero, including zero itself, gets the
            // "Valor inválido." toast instead of the confirmation dialog.
            vlSolic = funcoes.tentaParaDouble(editSolicSaldo.getText().toString());

            if ( vlSolic > 0 ) {
                messageBox.showConfirm(this,
                        "Enviar solicitação",
                        "Deseja enviar esta solicitação agora?",
                        listenerEnviarSolic);
            } else {
                messageBox.toast(this, "Valor inválido.");
            }
        }
    }

    /**
     * The listener ignores which button was pressed and sends vlSolic as it was parsed on the last
     * confirm click.
     */
    private DialogInterface.OnClickListener listenerEnviarSolic = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            progressDialog = ProgressDialog.show(
                    ActSolic.this,
                    getResources().getString(R.string.msg_efetuando_conexao),
                    "Enviando dados...",
                    true);

            wsSolic = new WebService("http://apostas.example/", "SolicitarSaldo");
            wsSolic.addProperty("UsId", String.valueOf(variaveis.UsrId));
            wsSolic.addProperty("Dados", String.valueOf(vlSolic));

            wsSolic.setMetodoCallBack(SolicResposta);
            wsSolic.executar();
        }
    };

    private Runnable SolicResposta = new Runnable() {
        @Override
        public void run() {
            String result = wsSolic.getResultado();

            if ( !result.isEmpty() ) {
                String[] d;
                // The reply is comma-separated and only its second field is used, as the toast
                // text. A reply with a single field would leave d[1] out of range.
                d = result.split(",");

                messageBox.toast(ActSolic.this, d[1]);
                editSolicSaldo.setText("");
            }

            // This sits outside the check, so an empty reply also closes the dialog.
            progressDialog.dismiss();
        }
    };
}
