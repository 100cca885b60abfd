/*
 * Stand-in for the Android device (stubs/server): Robolectric hosts the app. It starts the house
 * server (servidor.ServidorCasa) on port 80, starts the launcher activity named in the manifest as
 * Android would, logs in the way a user does (server, user and password typed into ActLogin, then
 * Autenticar) and prints what each screen shows. Run: mvn -q test -Dtest=AppHost
 * (-Dcasa=, -Dusuario=, -Dsenha= choose the login; the tests use its helpers too).
 */
package host;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import br.com.sl7.betmobile.R;
import servidor.ServidorCasa;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    private static ServidorCasa servidor;

    /** The house server of this JVM, started once on port 80 (the app's origin hosts point here). */
    public static synchronized ServidorCasa servidor() throws Exception {
        if (servidor == null) {
            servidor = new ServidorCasa(ServidorCasa.SEMENTE);
            servidor.iniciar(80);
        }
        return servidor;
    }

    /** Runs the main looper until the condition holds, as the device would while network calls finish. */
    public static void ate(String oQue, BooleanSupplier condicao) {
        long fim = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < fim) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("Esperou demais: " + oQue);
    }

    /** The activity the given one started last, created and shown as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T seguir(Activity origem) {
        Intent it = shadowOf(origem).getNextStartedActivity();
        if (it == null) fail(origem.getClass().getSimpleName() + " não abriu nenhuma tela");
        try {
            return (T) Robolectric.buildActivity((Class<T>) Class.forName(it.getComponent().getClassName()), it).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Title and visible texts of the screen, and of the dialog on top of it. */
    public static String tela(Activity a) {
        StringBuilder s = new StringBuilder("== ").append(a.getTitle()).append('\n');
        textos(a.getWindow().getDecorView(), s);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            s.append("-- diálogo\n");
            textos(d.getWindow().getDecorView(), s);
        }
        return s.toString();
    }

    private static void textos(View v, StringBuilder s) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t.length() == 0 && v instanceof EditText) t = "[" + ((EditText) v).getHint() + "]";
            if (t.length() > 0) s.append(t).append('\n');
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) textos(((ViewGroup) v).getChildAt(i), s);
    }

    @Test
    public void iniciar() throws Exception {
        servidor();
        Intent lancador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(lancador, 0).get(0);
        lancador.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
        @SuppressWarnings("unchecked")
        Activity prin = Robolectric.buildActivity((Class<Activity>) Class.forName(ri.activityInfo.name), lancador).setup().get();
        System.out.println(tela(prin));
        Activity login = seguir(prin);
        System.out.println(tela(login));

        ((EditText) login.findViewById(R.id.editURL)).setText(System.getProperty("casa", "casa-teste"));
        ((EditText) login.findViewById(R.id.editUser)).setText(System.getProperty("usuario", "joao"));
        ((EditText) login.findViewById(R.id.editPass)).setText(System.getProperty("senha", "123"));
        login.findViewById(R.id.btAutenticar).performClick();
        ate("a resposta do login", () -> login.isFinishing() || ShadowDialog.getLatestDialog() == null
                || !ShadowDialog.getLatestDialog().isShowing());
        System.out.println(tela(login));
        if (!login.isFinishing()) return;
        shadowOf(prin).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        ate("os jogos", () -> ((android.widget.ExpandableListView) prin.findViewById(R.id.expandableListView)).getAdapter() != null);
        System.out.println(tela(prin));
    }
}
