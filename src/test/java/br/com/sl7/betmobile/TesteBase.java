package br.com.sl7.betmobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.sl7.betmobile.database.Database;
import br.com.sl7.betmobile.entidades.Config;
import br.com.sl7.betmobile.entidades.ConfigLocal;
import br.com.sl7.betmobile.repositorios.RepConfigLocal;
import br.com.sl7.betmobile.util.variaveis;
import host.AppHost;
import servidor.Casa;
import servidor.ServidorCasa;

/** The app as a fresh process against the seeded house server, with helpers to drive its screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class TesteBase {

    static final String MAC = "00:11:22:33:44:55";
    ServidorCasa servidor;
    private final List<ActPrin> telas = new ArrayList<ActPrin>();
    private final ByteArrayOutputStream impressora = new ByteArrayOutputStream();
    private InputStream saidaImpressora;

    @Before
    public void processoNovo() throws Exception {
        servidor = AppHost.servidor();
        servidor.reiniciar();
        // the statics of a new process
        variaveis.imp2 = null;
        variaveis.imp = null;
        variaveis.bilhete = null;
        variaveis.ultLogin = variaveis.ultCodAposta = variaveis.UsrLogin = variaveis.UsrSenha = "";
        variaveis.URLProtocol = variaveis.URLServer = variaveis.Servidor = "";
        variaveis.usrToken = "tkteste";
        variaveis.Vivo = variaveis.UsrId = variaveis.Veloc_Imp_Red = variaveis.Mod_Imp = variaveis.UsrNivel = 0;
        variaveis.EsporteId = 1;
        variaveis.Autenticou = variaveis.JanLoginAberta = false;
        variaveis.Lista.clear();
        variaveis.SaldoAtual = 0;
        Config.Emp_Nome = "";
        Config.MaisApostas = 1;
        Config.Permite_Vivo = 0;
        for (Class<?> c : new Class<?>[] {ActPrin.class, ActMain.class}) {
            Field f = c.getDeclaredField("contatorAtual");
            f.setAccessible(true);
            f.setInt(null, c == ActPrin.class ? 10 : 5);
        }
    }

    /** The process ends with the test: ActPrin's refresh timers stop with it. */
    @After
    public void fimDoProcesso() {
        for (ActPrin prin : telas) {
            if (prin.timer != null) prin.timer.cancel();
            if (prin.timerLiveOdds != null) prin.timerLiveOdds.cancel();
        }
    }

    Casa casa() {
        return servidor.casa;
    }

    static void ate(String oQue, BooleanSupplier condicao) {
        AppHost.ate(oQue, condicao);
    }

    static <T extends Activity> T seguir(Activity origem) {
        return AppHost.seguir(origem);
    }

    static void digitar(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void clicar(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
    }

    /** Picks a date some days back in the date picker that the given view opens. */
    static void escolherData(Activity tela, int campo, int diasAtras) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.add(java.util.Calendar.DATE, -diasAtras);
        clicar(tela, campo);
        ((android.app.DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(c.get(java.util.Calendar.YEAR),
                c.get(java.util.Calendar.MONTH), c.get(java.util.Calendar.DAY_OF_MONTH));
        botao(AlertDialog.BUTTON_POSITIVE);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The alert on top (progress dialogs aside). */
    static AlertDialog dialogo() {
        List<Dialog> ds = ShadowDialog.getShownDialogs();
        for (int i = ds.size() - 1; i >= 0; i--)
            if (ds.get(i) instanceof AlertDialog && !(ds.get(i) instanceof ProgressDialog) && ds.get(i).isShowing())
                return (AlertDialog) ds.get(i);
        return null;
    }

    /** Waits for the progress dialogs of the server calls to close. */
    static void aguardarServidor() {
        ate("a resposta do servidor", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d instanceof ProgressDialog && d.isShowing()) return false;
            return true;
        });
    }

    /** Presses a button of the dialog on top; the dialog runs its listener from the main looper. */
    static void botao(int qual) {
        assertTrue(dialogo().getButton(qual).performClick());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Starts the launcher and logs in the way a user does; ActPrin then shows its games. */
    ActPrin entrar(String usuario, String senha) {
        return entrar("casa-teste", usuario, senha);
    }

    ActPrin entrar(String casa, String usuario, String senha) {
        ActPrin prin = Robolectric.buildActivity(ActPrin.class).setup().get();
        telas.add(prin);
        ActLogin login = seguir(prin);
        digitar(login, R.id.editURL, casa);
        digitar(login, R.id.editUser, usuario);
        digitar(login, R.id.editPass, senha);
        clicar(login, R.id.btAutenticar);
        ate("o login", login::isFinishing);
        shadowOf(prin).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        ate("os jogos", () -> prin.expAdpJogos != null && !prin.atualizando && texto(prin, R.id.txtSaldo).startsWith("Saldo"));
        return prin;
    }

    ActPrin entrar() {
        return entrar("joao", "123");
    }

    /** The row of one game on ActPrin's list, as the list builds it. */
    static View linhaJogo(ActPrin prin, int grupo, int jogo) {
        return prin.expAdpJogos.getChildView(grupo, jogo, false, null, prin.listView1);
    }

    static void guardarConfigLocal(String servidor, String login, String mac) {
        RepConfigLocal rep = new RepConfigLocal(new Database(RuntimeEnvironment.getApplication()).getWritableDatabase());
        ConfigLocal c = rep.buscarConfig();
        c.Servidor = servidor;
        c.Login = login;
        c.Mac_Imp = mac;
        rep.alterar(c);
    }

    static ConfigLocal configLocal() {
        return new RepConfigLocal(new Database(RuntimeEnvironment.getApplication()).getWritableDatabase()).buscarConfig();
    }

    /** A paired Bluetooth printer; what the app sends it is kept for impresso(). */
    BluetoothDevice parearImpressora() throws Exception {
        BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adaptador).setEnabled(true);
        BluetoothDevice d = adaptador.getRemoteDevice(MAC);
        shadowOf(d).setName("Impressora Teste");
        shadowOf(d).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adaptador).setBondedDevices(Collections.singleton(d));
        saidaImpressora = shadowOf(d.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")))
                .getOutputStreamSink();
        Thread leitor = new Thread(() -> {
            try {
                for (int b; (b = saidaImpressora.read()) >= 0; )
                    synchronized (impressora) {
                        impressora.write(b);
                    }
            } catch (Exception fim) {
                // the app closed the connection
            }
        });
        leitor.setDaemon(true);
        leitor.start();
        return d;
    }

    /** Pairs the printer and keeps its address as ActCadConfig does, so ActPrin connects at start. */
    void ligarImpressora() throws Exception {
        parearImpressora();
        guardarConfigLocal("", "", MAC);
    }

    /** The printer drops the link: what the app writes next fails. */
    void desligarImpressora() throws Exception {
        saidaImpressora.close();
    }

    /** What the printer received so far, as text. */
    String impresso() throws Exception {
        ate("a impressora receber tudo", () -> {
            try {
                return saidaImpressora.available() == 0;
            } catch (Exception e) {
                return true;
            }
        });
        Thread.sleep(50);
        synchronized (impressora) {
            return new String(impressora.toByteArray(), StandardCharsets.ISO_8859_1);
        }
    }
}
