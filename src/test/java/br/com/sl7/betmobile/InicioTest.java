/*
 * Robolectric tests of start-up, login and the main screen's game list. ActPrin is the launcher:
 * without a session it leads to ActLogin, which seguir returns, while entrar() gives back a
 * logged-in ActPrin. Checks read the login fields, the stored ConfigLocal, the static Config
 * fields and the groups and children of expAdpJogos, which are grouped by championship and change
 * with the sport spinner and the today and tomorrow buttons.
 */
package br.com.sl7.betmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import br.com.sl7.betmobile.entidades.Config;
import br.com.sl7.betmobile.entidades.ConfigLocal;

public class InicioTest extends TesteBase {

    @Test
    public void lancadorAbreLoginComServidorEUsuarioGuardados() {
        // Stores a server and a user before launch, so the login screen can be checked for both
        // values coming back.
        guardarConfigLocal("casa-teste", "joao", "");
        ActPrin prin = Robolectric.buildActivity(ActPrin.class).setup().get();
        ActLogin login = seguir(prin);
        assertEquals("casa-teste", texto(login, R.id.editURL));
        // A server taken from storage is shown locked, so the user cannot edit it.
        assertFalse(login.findViewById(R.id.editURL).isEnabled());
        assertEquals("joao", texto(login, R.id.editUser));
        assertEquals("Versão - 1.7.10", texto(login, R.id.txtVersao));
    }

    @Test
    public void loginMostraJogosPorCampeonatoSaldoECasa() {
        ActPrin prin = entrar();
        assertEquals("Saldo: 1000.00", texto(prin, R.id.txtSaldo));
        assertEquals("Casa Teste", Config.Emp_Nome);
        // The games fall into two championship groups, and each child's text is "home x away".
        assertEquals(2, prin.expAdpJogos.getGroupCount());
        assertEquals("Brasileirão Série A", prin.expAdpJogos.getGroup(0).toString());
        assertEquals("Flamengo x Vasco", prin.expAdpJogos.getChild(0, 0).toString());
        assertEquals("Palmeiras x Santos", prin.expAdpJogos.getChild(0, 1).toString());
        assertEquals("Grêmio x Internacional", prin.expAdpJogos.getChild(1, 0).toString());
        View linha = linhaJogo(prin, 0, 0);
        assertEquals("2.10", ((TextView) linha.findViewById(R.id.txtCasa)).getText().toString());
        assertEquals("+ 3", ((TextView) linha.findViewById(R.id.txtMais)).getText().toString());
    }

    @Test
    public void jogoSemCotacoesPrincipaisFicaForaDaLista() {
        // Clearing game 102's odds removes Grêmio x Internacional, and its group disappears once
        // empty, which leaves one group with two games.
        casa().jogo(102).odds.clear();
        ActPrin prin = entrar();
        assertEquals(1, prin.expAdpJogos.getGroupCount());
        assertEquals(2, prin.expAdpJogos.getChildrenCount(0));
    }

    @Test
    public void loginRecusadoFicaNaTelaComAMensagem() {
        ActPrin prin = Robolectric.buildActivity(ActPrin.class).setup().get();
        ActLogin login = seguir(prin);

        // The checks run in order: server address, then user and password, then the connection
        // data. Each empty field stops the login with its own message.
        clicar(login, R.id.btAutenticar);
        assertEquals("Por favor, informe o endereço do servidor.", toast());

        digitar(login, R.id.editURL, "casa-inexistente");
        clicar(login, R.id.btAutenticar);
        assertEquals("Informe o usuário e a senha!", toast());

        digitar(login, R.id.editUser, "joao");
        digitar(login, R.id.editPass, "123");
        clicar(login, R.id.btAutenticar);
        // An unknown server fails before any credential check, with no server reply to wait for.
        assertEquals("Não foi possível obter os dados da conexão inicial.", toast());

        digitar(login, R.id.editURL, "casa-teste");
        digitar(login, R.id.editPass, "errada");
        clicar(login, R.id.btAutenticar);
        aguardarServidor();
        assertEquals("Usuário ou Senha inválidos.", toast());
        // A refused login clears the password field and keeps the screen open.
        assertEquals("", texto(login, R.id.editPass));
        assertFalse(login.isFinishing());
    }

    @Test
    public void segundoInicioUsaOQueOLoginGuardou() throws Exception {
        entrar().finish();
        ConfigLocal guardado = configLocal();
        assertEquals("joao", guardado.Login);
        assertEquals("casa-teste", guardado.Servidor);
        // Login also stores the last web service host and protocol.
        assertEquals("localhost", guardado.Ws_Ult_Url);
        assertEquals("http", guardado.Ws_Ult_Prot);

        // After a new process, the login screen is filled in from what the first login stored.
        processoNovo();
        ActLogin login = seguir(Robolectric.buildActivity(ActPrin.class).setup().get());
        assertEquals("casa-teste", texto(login, R.id.editURL));
        assertEquals("joao", texto(login, R.id.editUser));
    }

    @Test
    public void botoesFiltramJogosDeHojeEAmanha() {
        ActPrin prin = entrar();
        // fab_plus opens the filter buttons with their labels. It is pressed again before each
        // choice below.
        clicar(prin, R.id.fab_plus);
        assertEquals(View.VISIBLE, prin.findViewById(R.id.txtToday).getVisibility());
        // The "today" filter leaves one group with one game.
        clicar(prin, R.id.fab_today);
        assertEquals(1, prin.expAdpJogos.getGroupCount());
        assertEquals(1, prin.expAdpJogos.getChildrenCount(0));
        assertEquals("Flamengo x Vasco", prin.expAdpJogos.getChild(0, 0).toString());

        clicar(prin, R.id.fab_plus);
        clicar(prin, R.id.fab_tomorrow);
        assertEquals("Palmeiras x Santos", prin.expAdpJogos.getChild(0, 0).toString());
        assertEquals(1, prin.expAdpJogos.getGroupCount());

        clicar(prin, R.id.fab_plus);
        clicar(prin, R.id.fab_all);
        // "All" brings back both championship groups.
        assertEquals(2, prin.expAdpJogos.getGroupCount());
    }

    @Test
    public void futebolAoVivoEEsportesIndividuais() {
        ActPrin prin = entrar();
        Spinner esportes = prin.findViewById(R.id.spnPrinEsporte);
        assertEquals(4, esportes.getCount());
        assertEquals("Futebol (ao vivo)", esportes.getItemAtPosition(3).toString());

        esportes.setSelection(3);
        // The live list loads asynchronously, so the test waits until the refresh has ended and
        // one group is present.
        ate("os jogos ao vivo", () -> prin.expAdpJogos.getGroupCount() == 1 && !prin.atualizando);
        assertEquals("Bahia x Vitória", prin.expAdpJogos.getChild(0, 0).toString());
        // A live game's time field ends with the match minute and the current score.
        assertTrue(((TextView) linhaJogo(prin, 0, 0).findViewById(R.id.txtHora)).getText().toString().endsWith("' - 1 x 0"));

        esportes.setSelection(2);
        // For tennis, each child is a single player's name rather than a "home x away" pair.
        ate("o torneio de tênis", () -> !prin.atualizando && prin.expAdpJogos.getGroupCount() == 1
                && prin.expAdpJogos.getGroup(0).toString().equals("Aberto de Tênis"));
        assertEquals("Ana Souza", prin.expAdpJogos.getChild(0, 0).toString());
        assertEquals("Bia Lima", prin.expAdpJogos.getChild(0, 1).toString());
    }

    @Test
    public void semAoVivoQuandoOLoginNaoPermite() {
        // This user gets no live football entry (three sports instead of four) and has a balance
        // of 300.
        ActPrin prin = entrar("pedro", "456");
        assertEquals(3, ((Spinner) prin.findViewById(R.id.spnPrinEsporte)).getCount());
        assertEquals("Saldo: 300.00", texto(prin, R.id.txtSaldo));
    }
}
