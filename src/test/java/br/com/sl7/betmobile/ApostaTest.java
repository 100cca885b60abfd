package br.com.sl7.betmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import br.com.sl7.betmobile.adaptadores.MaisApostasArrayAdapter;
import br.com.sl7.betmobile.entidades.Bilhetes;
import br.com.sl7.betmobile.entidades.CampJogos;
import br.com.sl7.betmobile.entidades.Config;
import br.com.sl7.betmobile.util.variaveis;
import servidor.Casa;
import servidor.ServidorCasa;

public class ApostaTest extends TesteBase {

    private static void odd(ActPrin prin, int grupo, int jogo, int celula) {
        assertTrue(linhaJogo(prin, grupo, jogo).findViewById(celula).performClick());
    }

    private static String titulo(AlertDialog d) {
        return shadowOf(d).getTitle().toString();
    }

    /** Confirmar, then the confirm dialog's Confirmar: the slip goes to the server. */
    private static void confirmarAposta(ActPrin prin) {
        clicar(prin, R.id.btConfirmar);
        assertEquals("Confirmação do bilhete", titulo(dialogo()));
        botao(AlertDialog.BUTTON_POSITIVE);
        aguardarServidor();
    }

    @Test
    public void tocarNasCotacoesMontaOBilhete() {
        ActPrin prin = entrar();
        odd(prin, 0, 0, R.id.txtCasa);
        digitar(prin, R.id.editAposta, "10");
        assertEquals("N. Jogos: 1", texto(prin, R.id.txtNJogos));
        assertEquals("Prêmio: 21.00", texto(prin, R.id.txtPremio));

        odd(prin, 0, 0, R.id.txtEmp);
        assertEquals("N. Jogos: 1", texto(prin, R.id.txtNJogos));
        assertEquals("Prêmio: 32.00", texto(prin, R.id.txtPremio));

        odd(prin, 0, 1, R.id.txtFora);
        assertEquals("N. Jogos: 2", texto(prin, R.id.txtNJogos));
        assertEquals("Prêmio: 134.40", texto(prin, R.id.txtPremio));

        odd(prin, 0, 0, R.id.txtEmp);
        assertEquals("N. Jogos: 1", texto(prin, R.id.txtNJogos));
        assertEquals("Fora", variaveis.bilhete.getItens().get(0).Desc_Campo);

        shadowOf(prin).clickMenuItem(R.id.item_menu_limpar);
        assertEquals("N. Jogos: 0", texto(prin, R.id.txtNJogos));
        assertEquals("", texto(prin, R.id.editAposta));
    }

    @Test
    public void maisApostasDevolveOMercadoEscolhido() {
        casa().odds.get(5006).descricao = "";
        ActPrin prin = entrar();
        odd(prin, 0, 0, R.id.txtMais);
        ActMaisApostas mais = seguir(prin);
        ListView lista = mais.findViewById(R.id.listView1Mais);
        ate("os mercados", () -> lista.getAdapter() != null);
        assertTrue(texto(mais, R.id.txtMainJogoMais).startsWith("Flamengo x Vasco - "));
        MaisApostasArrayAdapter mercados = (MaisApostasArrayAdapter) lista.getAdapter();
        assertEquals(6, mercados.getCount());
        int gols = 0;
        while (!mercados.getItem(gols).Descricao.equals("Mais de 2.5 gols")) gols++;
        int vazio = 0;
        while (!mercados.getItem(vazio).Descricao.isEmpty()) vazio++;
        android.view.View reusada = mercados.getView(vazio, mercados.getView(gols, null, lista), lista);
        assertEquals("", ((TextView) reusada.findViewById(R.id.txtMaisApostasTaxa)).getText().toString());
        reusada.findViewById(R.id.txtMaisApostasTaxa).performClick();
        assertFalse(mais.isFinishing());
        assertTrue(mercados.getView(gols, null, lista).findViewById(R.id.txtMaisApostasDesc).performClick());
        assertTrue(mais.isFinishing());

        shadowOf(prin).receiveResult(mais.getIntent(), shadowOf(mais).getResultCode(), shadowOf(mais).getResultIntent());
        assertEquals("Mais de 2.5 gols", variaveis.bilhete.getItens().get(0).Desc_Campo);
        assertEquals("GOLS,+,2.5,", variaveis.bilhete.getItens().get(0).KeyTag);
        assertEquals(5004, variaveis.bilhete.getItens().get(0).Jog_Odd_Id);
    }

    @Test
    public void confirmarVerificaQuantidadeValorEPremio() {
        casa().config.addProperty("N_Min_Jogos", 2);
        casa().config.addProperty("N_Max_Jogos", 2);
        casa().config.addProperty("Acao_Prem_Max", 0);
        casa().config.addProperty("Vl_Max_Premio_Fut", 100);
        casa().config.addProperty("Multiplic_Max_Premio", 2);
        ActPrin prin = entrar();

        clicar(prin, R.id.btConfirmar);
        assertEquals("Nenhuma aposta realizada", titulo(dialogo()));
        odd(prin, 0, 0, R.id.txtCasa);
        clicar(prin, R.id.btConfirmar);
        assertEquals("Qtd. de jogos insuficiente", titulo(dialogo()));
        odd(prin, 0, 1, R.id.txtCasa);
        odd(prin, 1, 0, R.id.txtCasa);
        clicar(prin, R.id.btConfirmar);
        assertEquals("Qtd. acima do limite", titulo(dialogo()));
        odd(prin, 1, 0, R.id.txtCasa);

        String[][] casos = {{"", "Informe o valor da aposta."}, {"1", "O valor mínimo de aposta deve ser de 2.00."},
                {"600", "O valor máximo de aposta permitido é de 500.00."},
                {"100", "O valor do prêmio líquido não deve ultrapassar 100.00."},
                {"20", "O valor do prêmio líquido para este valor de aposta não deve ultrapassar 40.00"}};
        for (String[] c : casos) {
            digitar(prin, R.id.editAposta, c[0]);
            clicar(prin, R.id.btConfirmar);
            assertEquals(c[0], c[1], shadowOf(dialogo()).getMessage().toString());
        }
    }

    @Test
    public void premioRespeitaOsLimitesDaCasa() {
        CampJogos jogo = new CampJogos();
        jogo.Camp_Jog_Id = 1;
        jogo.Casa_Time = "A";
        Bilhetes b = new Bilhetes(RuntimeEnvironment.getApplication());
        b.insert(jogo, 10, 8.0, "Casa", 1, 1, "");
        b.vlAposta = 100;
        Config.Vl_Max_Premio_Fut = 500;
        Config.Multiplic_Max_Premio = 3;
        Config.Acao_Prem_Max = 0;
        assertEquals(800, b.premioTotal(), 0.001);
        Config.Acao_Prem_Max = 1;
        assertEquals(300, b.premioTotal(), 0.001);
        Config.Multiplic_Max_Premio = 0;
        assertEquals(500, b.premioTotal(), 0.001);
        b.insert(jogo, 10, 8.0, "Casa", 1, 1, "");
        assertEquals(0, b.premioTotal(), 0.001);
    }

    @Test
    public void salvarMostraOCodigoEImprimeOBilhete() throws Exception {
        ligarImpressora();
        ActPrin prin = entrar();
        odd(prin, 0, 0, R.id.txtCasa);
        odd(prin, 0, 1, R.id.txtEmp);
        digitar(prin, R.id.editCliente, "Ana \"Bia\"");
        digitar(prin, R.id.editAposta, "10");
        confirmarAposta(prin);

        AlertDialog salvo = dialogo();
        assertEquals("Bilhete salvo com sucesso", titulo(salvo));
        String codigo = ((TextView) salvo.findViewById(R.id.txtActApostaNJogos)).getText().toString();
        Casa.Aposta aposta = casa().aposta(codigo, 'F');
        assertEquals("Ana \"Bia\"", aposta.cliente);
        assertEquals(73.5, aposta.vlPremio, 0.001);
        assertEquals(990, casa().usuario(7).saldo, 0.001);
        assertEquals("N. Jogos: 0", texto(prin, R.id.txtNJogos));

        botao(AlertDialog.BUTTON_POSITIVE);
        aguardarServidor();
        String ticket = impresso();
        assertTrue(ticket, ticket.contains("Casa Teste"));
        assertTrue(ticket, ticket.contains("CLIENTE.: Ana"));
        assertTrue(ticket, ticket.contains("Flamengo x Vasco(Futebol)"));
        assertTrue(ticket, ticket.contains("Empate - 3.50"));
        assertTrue(ticket, ticket.contains("PREMIO LIQUIDO: 73.50"));
        assertTrue(ticket, ticket.contains("CODIGO DO BILHETE"));
        assertTrue(ticket, ticket.contains("\u001b!\u0030\u001ba\u0001" + codigo));
        assertEquals(1, aposta.impresso);
    }

    @Test
    public void semImpressoraAvisaEServidorRecusaSaldoInsuficiente() {
        ActPrin prin = entrar("pedro", "456");
        odd(prin, 0, 0, R.id.txtCasa);
        digitar(prin, R.id.editAposta, "400");
        confirmarAposta(prin);
        assertEquals("Bad Request - Saldo insuficiente.", toast());
        assertTrue(casa().apostas.stream().noneMatch(a -> a.usuario != null && a.usuario.id == 8 && a.vlAposta == 400));

        digitar(prin, R.id.editAposta, "40");
        confirmarAposta(prin);
        botao(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Impressora não conectada.", toast());
    }

    @Test
    public void enviarPorWhatsApp() {
        ActPrin prin = entrar();
        odd(prin, 0, 0, R.id.txtCasa);
        digitar(prin, R.id.editAposta, "10");
        confirmarAposta(prin);
        String codigo = ((TextView) dialogo().findViewById(R.id.txtActApostaNJogos)).getText().toString();
        botao(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("WhatsApp não está instalado", toast());
        assertNull(shadowOf(prin).getNextStartedActivity());

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(prin.getPackageManager()).installPackage(whatsapp);
        odd(prin, 0, 0, R.id.txtCasa);
        digitar(prin, R.id.editAposta, "10");
        confirmarAposta(prin);
        String codigo2 = ((TextView) dialogo().findViewById(R.id.txtActApostaNJogos)).getText().toString();
        botao(AlertDialog.BUTTON_NEGATIVE);
        Intent envio = shadowOf(prin).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertEquals("com.whatsapp", envio.getPackage());
        assertEquals("http://casa-teste/bilhete.aspx?cod=" + codigo2, envio.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(codigo.equals(codigo2));
    }

    @Test
    public void apostaAoVivoComMercadoDeMaisApostas() {
        ActPrin prin = entrar();
        ((Spinner) prin.findViewById(R.id.spnPrinEsporte)).setSelection(3);
        ate("os jogos ao vivo", () -> !prin.atualizando && prin.expAdpJogos.getGroupCount() == 1
                && prin.expAdpJogos.getGroup(0).toString().equals("Brasileirão Série A") && variaveis.Vivo == 1
                && prin.expAdpJogos.getChild(0, 0).Vivo == 1);
        odd(prin, 0, 0, R.id.txtMais);
        ActMaisApostas mais = seguir(prin);
        ListView lista = mais.findViewById(R.id.listView1Mais);
        ate("os mercados ao vivo", () -> lista.getAdapter() != null);
        MaisApostasArrayAdapter mercados = (MaisApostasArrayAdapter) lista.getAdapter();
        int gols = 0;
        while (!mercados.getItem(gols).Descricao.equals("Mais de 2.5 gols")) gols++;
        mercados.getView(gols, null, lista).findViewById(R.id.txtMaisApostasTaxa).performClick();
        shadowOf(prin).receiveResult(mais.getIntent(), shadowOf(mais).getResultCode(), shadowOf(mais).getResultIntent());
        assertEquals("N. Jogos: 1", texto(prin, R.id.txtNJogos));

        digitar(prin, R.id.editAposta, "10");
        confirmarAposta(prin);
        String codigo = ((TextView) dialogo().findViewById(R.id.txtActApostaNJogos)).getText().toString();
        Casa.Aposta aposta = casa().aposta(codigo, 'F');
        assertEquals(9004, aposta.itens.get(0).odd.id);
        assertTrue(aposta.itens.get(0).odd.jogo.vivo);
    }

    @Test
    public void apostaEmEsporteIndividual() {
        ActPrin prin = entrar();
        ((Spinner) prin.findViewById(R.id.spnPrinEsporte)).setSelection(2);
        ate("o torneio de tênis", () -> !prin.atualizando && prin.expAdpJogos.getGroupCount() == 1
                && prin.expAdpJogos.getGroup(0).toString().equals("Aberto de Tênis"));
        odd(prin, 0, 1, R.id.txtCasa);
        digitar(prin, R.id.editAposta, "10");
        assertEquals("Prêmio: 21.50", texto(prin, R.id.txtPremio));
        confirmarAposta(prin);
        String codigo = ((TextView) dialogo().findViewById(R.id.txtActApostaNJogos)).getText().toString();
        assertEquals(7002, casa().aposta(codigo, 'F').itens.get(0).odd.id);
    }

    @Test
    public void versaoNovaBaixaEAbreOInstalador() throws Exception {
        ActPrin prin = entrar();
        casa().odds.get(5001).taxa = 2.50;
        prin.timerTask.run();
        shadowOf(prin).clickMenuItem(R.id.item_menu_atualizar);
        ate("a consulta da versão e os jogos recarregados", () -> !prin.pesquisarAtualizacao && !prin.atualizando
                && ((TextView) linhaJogo(prin, 0, 0).findViewById(R.id.txtCasa)).getText().toString().equals("2.50"));
        assertNull(shadowOf(prin).getNextStartedActivity());

        casa().versao.addProperty("revisao", 11);
        prin.timerTask.run();
        shadowOf(prin).clickMenuItem(R.id.item_menu_atualizar);
        ate("o instalador", () -> shadowOf(prin).peekNextStartedActivity() != null);
        Intent instalar = shadowOf(prin).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, instalar.getAction());
        assertEquals("application/vnd.android.package-archive", instalar.getType());
        File apk = new File(instalar.getData().getPath());
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(
                ServidorCasa.SEMENTE.resolveSibling("atualizacao").resolve("betmobile2.apk")), Files.readAllBytes(apk.toPath())));
    }

    @Test
    public void sairEncerraASessao() {
        ActPrin prin = entrar();
        shadowOf(prin).clickMenuItem(R.id.item_menu_sair);
        assertTrue(prin.isFinishing());
        assertFalse(variaveis.Autenticou);
    }
}
