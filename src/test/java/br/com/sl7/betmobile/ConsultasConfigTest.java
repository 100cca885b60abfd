/*
 * Robolectric tests for the app's query, printing, Bluetooth printer choice, credit request and
 * password change screens, run against the in-process server data returned by casa(). Most tests
 * log in, open a screen from the main screen's menu through abrir, type into fields and click,
 * then call aguardarServidor wherever a server reply must arrive before asserting. The checks read
 * toasts and dialogs, list adapters, the accumulated printer output, the stored ConfigLocal, the
 * static fields in variaveis and the server's own records, so one test's steps depend on the state
 * left by the steps before it.
 */
package br.com.sl7.betmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.Robolectric;

import br.com.sl7.betmobile.util.constantes;
import br.com.sl7.betmobile.util.variaveis;
import servidor.Casa;

public class ConsultasConfigTest extends TesteBase {

    /**
     * T is inferred from the caller's variable, so asking for the wrong screen fails with a
     * ClassCastException where the result is assigned, not here.
     */
    private static <T extends Activity> T abrir(ActPrin prin, int item) {
        shadowOf(prin).clickMenuItem(item);
        return seguir(prin);
    }

    @Test
    public void resultadosPorTimeEPeriodo() {
        ActResultados tela = abrir(entrar(), R.id.item_menu_result);
        digitar(tela, R.id.txtTimeNome, "fl");
        clicar(tela, R.id.btPesq);
        // "fl" has only two letters, so the search is refused on the device before any request is
        // sent, which is why no aguardarServidor call precedes this check.
        assertEquals("Informe pelo menos 3 letras.", shadowOf(dialogo()).getMessage().toString());

        escolherData(tela, R.id.btDtIni, 2);
        // The search is typed in capitals yet is expected to find Fluminense, so the team match
        // must not depend on case.
        digitar(tela, R.id.txtTimeNome, "FLU");
        clicar(tela, R.id.btPesq);
        aguardarServidor();
        ListView lista = tela.findViewById(R.id.lstResult);
        assertEquals(1, lista.getAdapter().getCount());
        android.view.View linha = lista.getAdapter().getView(0, null, lista);
        assertEquals("Botafogo", ((TextView) linha.findViewById(R.id.txtResultadosRowCasa)).getText().toString());
        assertEquals("0", ((TextView) linha.findViewById(R.id.txtResultadosRowPlacarF)).getText().toString());
        assertEquals("Fluminense", ((TextView) linha.findViewById(R.id.txtResultadosRowFora)).getText().toString());

        // played, but its score not yet given: listed with the score blank
        casa().jogo(91).placarC = casa().jogo(91).placarF = null;
        // Searching again sends a new request, so the game whose score was just cleared on the
        // server is read fresh rather than taken from the previous result.
        clicar(tela, R.id.btPesq);
        aguardarServidor();
        linha = lista.getAdapter().getView(0, null, lista);
        assertEquals("Botafogo", ((TextView) linha.findViewById(R.id.txtResultadosRowCasa)).getText().toString());
        // A missing score is shown as an empty field, not as text such as "null", while the row
        // itself still appears.
        assertEquals("", ((TextView) linha.findViewById(R.id.txtResultadosRowPlacarF)).getText().toString());
    }

    @Test
    public void tabelasImprimemJogosEResultados() throws Exception {
        ActTabelas sem = abrir(entrar(), R.id.item_tabelas);
        aguardarServidor();
        clicar(sem, R.id.btImpCamp);
        // With the printer off, the print button answers with a toast at once and nothing is sent
        // to the server.
        assertEquals("A impressora está inativa.", toast());

        processoNovo();
        ligarImpressora();
        ActTabelas tela = abrir(entrar(), R.id.item_tabelas);
        aguardarServidor();
        Spinner camps = tela.findViewById(R.id.spnCamp);
        // The spinner lists four championships, more than the two groups the main screen shows.
        assertEquals(4, camps.getCount());
        assertEquals("Brasileirão Série A", camps.getItemAtPosition(0).toString());
        clicar(tela, R.id.btImpCamp);
        aguardarServidor();
        String tabela = impresso();
        assertTrue(tabela, tabela.contains("TABELA DE JOGOS"));
        assertTrue(tabela, tabela.contains("Flamengo x Vasco"));
        assertTrue(tabela, tabela.contains("Casa: 2.10  Empate: 3.20  Fora: 3.40"));
        // Corinthians appears only in the results printout below, so the games table leaves that
        // game out.
        assertFalse(tabela, tabela.contains("Corinthians"));

        ((RadioButton) tela.findViewById(R.id.rbImpResult)).setChecked(true);
        escolherData(tela, R.id.editDataIni, 1);
        clicar(tela, R.id.btImpData);
        aguardarServidor();
        // impresso() returns everything printed so far, so cutting off the first job's length
        // leaves only the results printout.
        String resultados = impresso().substring(tabela.length());
        assertTrue(resultados, resultados.contains("RESULTADOS"));
        // Results print as "home score x score away".
        assertTrue(resultados, resultados.contains("Corinthians 2 x 1 Sao Paulo"));
        assertTrue(resultados, resultados.contains("Botafogo 0 x 0 Fluminense"));
        assertFalse(resultados, resultados.contains("Cruzeiro"));
    }

    @Test
    public void impressoraEscolhidaFicaGuardadaEConectada() throws Exception {
        parearImpressora();
        ActCadConfig config = abrir(entrar(), R.id.item_menu_imp);
        // Opening the settings screen immediately starts the device list for a result, as the next
        // test also checks through REQUEST_GET_DEVICE.
        ActDeviceList lista = seguir(config);
        ListView dispositivos = lista.findViewById(R.id.devices_list);
        assertEquals(1, dispositivos.getAdapter().getCount());
        assertEquals("Impressora Teste", ((DeviceNode) dispositivos.getAdapter().getItem(0)).getName());
        // The click needs no real row view; position 0 is the single paired printer, and picking
        // it finishes the list.
        dispositivos.performItemClick(null, 0, 0);
        assertTrue(lista.isFinishing());
        // Robolectric does not hand a finished activity's result back on its own, so it is passed
        // to the settings screen here.
        shadowOf(config).receiveResult(lista.getIntent(), shadowOf(lista).getResultCode(), shadowOf(lista).getResultIntent());
        assertEquals(MAC, configLocal().Mac_Imp);
        assertTrue(variaveis.imp2.isConnected());
        assertTrue(variaveis.imp.ativa());

        ((Spinner) config.findViewById(R.id.spnModImp)).setSelection(1);
        // The spinner's selection reaches the app only after its handler runs, so the test waits
        // until the static model becomes 1.
        ate("o modelo", () -> variaveis.Mod_Imp == 1);
        clicar(config, R.id.ckVelocImpRed);
        assertEquals(1, configLocal().Mod_Imp);
        assertEquals(1, configLocal().Veloc_Imp_Red);
        // Saving the model and the speed option leaves the stored printer address as it was.
        assertEquals(MAC, configLocal().Mac_Imp);
    }

    @Test
    public void listaDeDispositivosAceitaEnderecoDigitadoEVoltarNaoMudaNada() throws Exception {
        parearImpressora();
        ActCadConfig config = Robolectric.buildActivity(ActCadConfig.class).setup().get();
        Intent pedido = shadowOf(config).peekNextStartedActivityForResult().intent;
        assertEquals(constantes.REQUEST_GET_DEVICE, shadowOf(config).peekNextStartedActivityForResult().requestCode);
        ActDeviceList lista = seguir(config);
        // Leaving the list with the back key must return no address.
        lista.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(config).receiveResult(pedido, shadowOf(lista).getResultCode(), shadowOf(lista).getResultIntent());
        // Both a null and an empty address count as nothing being stored.
        assertEquals("", configLocal().Mac_Imp == null ? "" : configLocal().Mac_Imp);

        ActDeviceList outra = Robolectric.buildActivity(ActDeviceList.class).setup().get();
        clicar(outra, R.id.scan);
        BluetoothDevice nova = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:FF");
        shadowOf(nova).setName("Outra Impressora");
        // A device found during the scan is added to the list through the ACTION_FOUND broadcast,
        // the way the adapter reports it.
        outra.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, nova));
        outra.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        ate("a procura", () -> "Selecione um dispositivo para conectar".equals(outra.getTitle().toString()));
        ListView achados = outra.findViewById(R.id.devices_list);
        // Index 1 because the paired printer occupies index 0.
        assertEquals("Outra Impressora", ((DeviceNode) achados.getAdapter().getItem(1)).getName());
        digitar(outra, R.id.device_address, "AA:BB:CC:DD:EE:FF");
        clicar(outra, R.id.connect);
        assertEquals("AA:BB:CC:DD:EE:FF", shadowOf(outra).getResultIntent().getStringExtra(ActDeviceList.EXTRA_DEVICE_ADDRESS));
    }

    @Test
    public void solicitacaoDeSaldo() {
        ActPrin prin = entrar();
        ActSolic tela = abrir(prin, R.id.item_menu_solic);
        // Text that is not a number is rejected on the device with a toast.
        digitar(tela, R.id.editSolicSaldo, "abc");
        clicar(tela, R.id.btConfirmarSolic);
        assertEquals("Valor inválido.", toast());

        digitar(tela, R.id.editSolicSaldo, "50");
        clicar(tela, R.id.btConfirmarSolic);
        botao(AlertDialog.BUTTON_POSITIVE);
        aguardarServidor();
        // 1000 + 50 = 1050, the balance shown and stored on the server.
        assertEquals("Crédito de 50.00 aprovado. Saldo atual: 1050.00", toast());
        assertEquals(1050, casa().usuario(7).saldo, 0.001);
    }

    @Test
    public void mudarSenhaValeNoProximoLogin() throws Exception {
        ActMudarSenha tela = abrir(entrar(), R.id.item_menu_mudarsenha);
        digitar(tela, R.id.editOldPass, "123");
        clicar(tela, R.id.btAtualizar);
        // Only the old password is filled in, so the form is reported incomplete before the two
        // new fields are compared.
        assertEquals("Dados incompletos.", toast());
        digitar(tela, R.id.editNewPass, "nova1");
        digitar(tela, R.id.editNewPass2, "nova2");
        clicar(tela, R.id.btAtualizar);
        assertEquals("A confirmação de senha está diferente.", toast());
        // The confirmation now matches, but the old password is wrong, so the rejection comes from
        // the server.
        digitar(tela, R.id.editOldPass, "000");
        digitar(tela, R.id.editNewPass2, "nova1");
        clicar(tela, R.id.btAtualizar);
        aguardarServidor();
        assertEquals("Usuário ou Senha inválidos.", toast());
        digitar(tela, R.id.editOldPass, "123");
        clicar(tela, R.id.btAtualizar);
        aguardarServidor();
        assertTrue(tela.isFinishing());

        // After the change, the server no longer accepts the old password.
        assertEquals(null, casa().login("joao", "123"));
        processoNovoMesmoServidor();
        entrar("joao", "nova1");
    }

    /** A new process of the app against the same running server (its data kept). */
    private void processoNovoMesmoServidor() throws Exception {
        // The server data is taken before processoNovo and put back after it, so the changed
        // password is still there for the next login.
        Casa dados = casa();
        processoNovo();
        servidor.casa = dados;
    }
}
