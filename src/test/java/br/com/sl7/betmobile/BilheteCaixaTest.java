package br.com.sl7.betmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.LocalDateTime;

import org.junit.Test;

import servidor.Casa;

public class BilheteCaixaTest extends TesteBase {

    /** An open bet of the user, made on the server as the app's save does. */
    private Casa.Aposta apostaAberta(int usuario, int... odds) {
        Casa.Aposta a = new Casa.Aposta();
        a.tipo = 'F';
        a.cliente = "Beto";
        a.vlAposta = 10;
        for (int id : odds) {
            Casa.Item it = new Casa.Item();
            it.odd = casa().odds.get(id);
            it.taxa = it.odd.taxa;
            a.itens.add(it);
        }
        casa().validarFutebol(a, casa().usuario(usuario));
        casa().calcularPremio(a);
        casa().gravar(a);
        return a;
    }

    private static ActBilhete bilhete(ActPrin prin, String codigo) {
        shadowOf(prin).clickMenuItem(R.id.item_menu_bilhete);
        ActBilhete tela = seguir(prin);
        digitar(tela, R.id.editCodigo, codigo);
        clicar(tela, R.id.btActBilhetePesq);
        aguardarServidor();
        return tela;
    }

    private static boolean visivel(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String linha(ListView lista, int pos, int id) {
        return ((TextView) lista.getAdapter().getView(pos, null, lista).findViewById(id)).getText().toString();
    }

    @Test
    public void consultaBilhetePremiadoEPagaORestante() {
        ActBilhete tela = bilhete(entrar(), "F900");
        assertEquals("Marcos", texto(tela, R.id.txtActBilheteCliente));
        assertEquals("Premiado", texto(tela, R.id.txtActBilheteStatus));
        assertEquals("20.00", texto(tela, R.id.txtActBilheteVlPremio));
        ListView itens = tela.findViewById(R.id.lstBilheteItens);
        assertEquals("Corinthians x São Paulo(Futebol)", linha(itens, 0, R.id.txtBilheteRowDesc));
        assertEquals("Ganhou - 2 - 1", linha(itens, 0, R.id.txtBilheteRowSituacao));
        assertTrue(visivel(tela, R.id.btActBilheteReimp));
        assertTrue(visivel(tela, R.id.layActBilhetePagar));
        assertEquals("20.00", texto(tela, R.id.editPagar));

        digitar(tela, R.id.editPagar, "12,50");
        clicar(tela, R.id.btActBilhetePagar);
        botao(AlertDialog.BUTTON_POSITIVE);
        aguardarServidor();
        assertEquals("Pagamento registrado. Total pago: 12.50", toast());
        assertTrue(!visivel(tela, R.id.layActBilhetePagar));
        assertEquals(12.5, casa().aposta("F900", 'F').vlPago, 0.001);

        digitar(tela, R.id.editCodigo, "NAOEXISTE");
        clicar(tela, R.id.btActBilhetePesq);
        aguardarServidor();
        assertEquals("", texto(tela, R.id.txtActBilheteCliente));
        assertEquals(0, itens.getAdapter().getCount());
    }

    @Test
    public void reimpressaoSegueNivelEConfiguracao() throws Exception {
        casa().config.addProperty("Permite_Reimp_Camb", 0);
        Casa.Aposta a = apostaAberta(7, 5001);
        ActBilhete tela = bilhete(entrar(), a.codigo);
        assertEquals("Aberto", texto(tela, R.id.txtActBilheteStatus));
        assertTrue(!visivel(tela, R.id.btActBilheteReimp));

        processoNovo();
        casa().config.addProperty("Permite_Reimp_Camb", 0);
        ligarImpressora();
        a = apostaAberta(7, 5001);
        a.impresso = 1;
        tela = bilhete(entrar("carla", "c123"), a.codigo);
        assertTrue(visivel(tela, R.id.btActBilheteReimp));
        clicar(tela, R.id.btActBilheteReimp);
        botao(AlertDialog.BUTTON_POSITIVE);
        aguardarServidor();
        String ticket = impresso();
        assertTrue(ticket, ticket.contains("OPERADOR: joao"));
        assertTrue(ticket, ticket.contains("Flamengo x Vasco(Futebol)"));
        assertTrue(ticket, ticket.contains(a.codigo + "\n\u001ba\u00012a V I A - "));
        assertEquals(2, a.impresso);

        // cancelled meanwhile: the server refuses with a short error line and the screen is freed
        a.statusGravado = 2;
        clicar(tela, R.id.btActBilheteReimp);
        botao(AlertDialog.BUTTON_POSITIVE);
        aguardarServidor();
        assertEquals(2, a.impresso);
    }

    @Test
    public void cancelamentoNoPrazoImprimeOComprovante() throws Exception {
        ligarImpressora();
        Casa.Aposta a = apostaAberta(7, 5001, 5011);
        ActPrin prin = entrar();
        ActBilhete tela = bilhete(prin, a.codigo);
        assertTrue(visivel(tela, R.id.btActBilheteSolicCancel));
        clicar(tela, R.id.btActBilheteSolicCancel);
        botao(AlertDialog.BUTTON_POSITIVE);
        aguardarServidor();
        assertEquals(2, casa().status(a));
        assertEquals(1000, casa().usuario(7).saldo, 0.001);
        assertEquals("Impressão de comprovante", shadowOf(dialogo()).getTitle().toString());
        botao(AlertDialog.BUTTON_POSITIVE);
        String recibo = impresso();
        assertTrue(recibo, recibo.contains("COMPROVANTE DE CANCELAMENTO"));
        assertTrue(recibo, recibo.contains(a.codigo));

        Casa.Aposta antiga = apostaAberta(7, 5001);
        antiga.dtCad = LocalDateTime.now().minusMinutes(20);
        assertTrue(!visivel(bilhete(prin, antiga.codigo), R.id.btActBilheteSolicCancel));
    }

    @Test
    public void preBilheteEfetivado() {
        ActBilhete tela = bilhete(entrar(), "PRE100");
        assertEquals("Pré-bilhete", texto(tela, R.id.txtActBilheteStatus));
        assertTrue(visivel(tela, R.id.btActBilheteEfetivar));
        clicar(tela, R.id.btActBilheteEfetivar);
        botao(AlertDialog.BUTTON_POSITIVE);
        aguardarServidor();
        assertEquals("Bilhete salvo com sucesso", shadowOf(dialogo()).getTitle().toString());
        assertEquals("PRE100", ((TextView) dialogo().findViewById(R.id.txtActApostaNJogos)).getText().toString());
        assertEquals("10.00", ((TextView) dialogo().findViewById(R.id.txtActApostaVlAposta)).getText().toString());
        assertEquals("73.50", ((TextView) dialogo().findViewById(R.id.txtActApostaVLPremio)).getText().toString());
        Casa.Aposta a = casa().aposta("PRE100", 'F');
        assertEquals(0, casa().status(a));
        assertEquals("joao", a.usuario.login);
        assertEquals(990, a.usuario.saldo, 0.001);
        assertTrue(!visivel(tela, R.id.btActBilheteEfetivar));
    }

    @Test
    public void caixaSomaOsBilhetesDoPeriodoEAbreOCodigo() {
        ActPrin prin = entrar();
        shadowOf(prin).clickMenuItem(R.id.item_caixa);
        ActCaixa2 caixa = seguir(prin);
        assertEquals("7 - joao", texto(caixa, R.id.txtNomeUser));
        escolherData(caixa, R.id.txtIni, 1);
        clicar(caixa, R.id.btPesq);
        aguardarServidor();
        assertEquals("Qtd.: 2", texto(caixa, R.id.txtQtd));
        assertEquals("Bruto: 15.00", texto(caixa, R.id.txtVlBruto));
        assertEquals("Comissão: 1.50", texto(caixa, R.id.txtVlComissao));
        assertEquals("Líq.: 13.50", texto(caixa, R.id.txtVlLiq));

        ListView lista = caixa.findViewById(R.id.lstCaixa);
        assertEquals("Perdeu", linha(lista, 1, R.id.txtStatus));
        assertTrue(lista.getAdapter().getView(0, null, lista).findViewById(R.id.txtCodigo).performClick());
        ActBilhete tela = seguir(caixa);
        aguardarServidor();
        assertEquals("F900", texto(tela, R.id.txtActBilheteCodigo));
        assertEquals("Marcos", texto(tela, R.id.txtActBilheteCliente));
    }

    @Test
    public void caixaPedeASenhaQuandoAConfiguracaoManda() {
        casa().config.addProperty("Senha_Caixa", 1);
        ActPrin prin = entrar();
        shadowOf(prin).clickMenuItem(R.id.item_caixa);
        ((TextView) dialogo().findViewById(R.id.editSenhaSenha)).setText("999");
        botao(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Senha incorreta.", toast());
        assertNull(shadowOf(prin).getNextStartedActivity());

        shadowOf(prin).clickMenuItem(R.id.item_caixa);
        ((TextView) dialogo().findViewById(R.id.editSenhaSenha)).setText("123");
        botao(AlertDialog.BUTTON_POSITIVE);
        assertEquals(ActCaixa2.class.getName(), shadowOf(prin).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void apuracaoPorOperadorComTotalDoSupervisor() {
        ActPrin prin = entrar("carla", "c123");
        shadowOf(prin).clickMenuItem(R.id.item_menu_apuracao);
        ActApuracao apuracao = seguir(prin);
        escolherData(apuracao, R.id.btDtIni, 1);
        clicar(apuracao, R.id.btPesq);
        aguardarServidor();
        ListView lista = apuracao.findViewById(R.id.lstApura);
        ListAdapter adp = lista.getAdapter();
        assertEquals(3, adp.getCount());
        assertEquals("joao", linha(lista, 0, R.id.layApuraRow_Cambista));
        assertEquals("15.00", linha(lista, 0, R.id.layApuraRow_VlAposta));
        assertEquals("pedro", linha(lista, 1, R.id.layApuraRow_Cambista));
        assertEquals("carla", linha(lista, 2, R.id.layApuraHeader_Cambista));
        assertEquals("3", linha(lista, 2, R.id.layApuraHeader_QtdBilhetes));
        assertEquals("35.00", linha(lista, 2, R.id.layApuraHeader_VlAposta));

        assertTrue(lista.getAdapter().getView(1, null, lista).findViewById(R.id.layApuraRow_Cod).performClick());
        ActCaixa2 caixa = seguir(apuracao);
        aguardarServidor();
        assertEquals("8 - pedro", texto(caixa, R.id.txtNomeUser));
        assertEquals("Qtd.: 1", texto(caixa, R.id.txtQtd));
        assertEquals("Bruto: 20.00", texto(caixa, R.id.txtVlBruto));

        // opened for one status, the cash of the operator keeps it on a new search
        apostaAberta(8, 5001);
        ((Spinner) apuracao.findViewById(R.id.spnStatus)).setSelection(6);
        clicar(apuracao, R.id.btPesq);
        aguardarServidor();
        assertEquals("7 - Perdeu", ((Spinner) apuracao.findViewById(R.id.spnStatus)).getSelectedItem().toString());
        assertTrue(lista.getAdapter().getView(1, null, lista).findViewById(R.id.layApuraRow_Cod).performClick());
        ActCaixa2 perdidos = seguir(apuracao);
        aguardarServidor();
        clicar(perdidos, R.id.btPesq);
        aguardarServidor();
        assertEquals("Qtd.: 1", texto(perdidos, R.id.txtQtd));
        assertEquals("Bruto: 20.00", texto(perdidos, R.id.txtVlBruto));
    }

    @Test
    public void operadorNaoAbreApuracao() {
        ActPrin prin = entrar();
        shadowOf(prin).clickMenuItem(R.id.item_menu_apuracao);
        assertNull(shadowOf(prin).getNextStartedActivity());
    }
}
