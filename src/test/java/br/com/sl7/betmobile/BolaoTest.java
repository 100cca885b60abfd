package br.com.sl7.betmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import servidor.Casa;

public class BolaoTest extends TesteBase {

    /** The host starts ActBolao (nothing in the app does) once the operator is logged in. */
    private ActBolao bolao(int posicao) {
        entrar();
        ActBolao tela = Robolectric.buildActivity(ActBolao.class).setup().get();
        Spinner boloes = tela.findViewById(R.id.spnBolao);
        boloes.setSelection(posicao);
        ate("os jogos do bolão", () -> tela.adpVCadBolaoDet != null && tela.posicaoAtual == posicao);
        return tela;
    }

    private static View evento(ActBolao tela, int pos) {
        ListView lista = tela.findViewById(R.id.listView1);
        return lista.getAdapter().getView(pos, null, lista);
    }

    private static void placar(View linha, int campo, String gols) {
        EditText e = linha.findViewById(campo);
        e.setText(gols);
        e.getOnFocusChangeListener().onFocusChange(e, false);
    }

    private static void preBilhete(ActBolao tela, String codigo) {
        shadowOf(tela).clickMenuItem(R.id.item_menu_bolao_pre_bil);
        ((EditText) dialogo().findViewById(R.id.editCodigo)).setText(codigo);
        botao(AlertDialog.BUTTON_POSITIVE);
        aguardarServidor();
    }

    private Casa.Aposta apostaNoBolao() {
        Casa.Aposta a = new Casa.Aposta();
        a.bolao = casa().bolao(1);
        a.cliente = "Lia";
        for (int det : new int[] {11, 12}) {
            Casa.Palpite p = new Casa.Palpite();
            p.det = det;
            p.resultado = "2";
            a.palpites.put(det, p);
        }
        casa().apostarBolao(a, casa().usuario(7));
        casa().gravar(a);
        return a;
    }

    @Test
    public void palpitesVencedorSalvosEImpressos() throws Exception {
        ligarImpressora();
        ActBolao tela = bolao(0);
        assertTrue(((Spinner) tela.findViewById(R.id.spnBolao)).getItemAtPosition(0).toString().startsWith("Bolão da Rodada - "));
        assertEquals("Palmeiras", ((TextView) evento(tela, 0).findViewById(R.id.txtBolaoRowCasa)).getText().toString());

        assertTrue(evento(tela, 0).findViewById(R.id.txtBolaoRowCasa).performClick());
        clicar(tela, R.id.btSalvar);
        assertEquals("Placar inválido", toast());
        assertTrue(evento(tela, 1).findViewById(R.id.txtBolaoRowEmp).performClick());
        digitar(tela, R.id.editCliente, "Ana");
        clicar(tela, R.id.btSalvar);
        botao(AlertDialog.BUTTON_POSITIVE);
        aguardarServidor();

        Casa.Aposta a = casa().aposta(br.com.sl7.betmobile.util.variaveis.ultCodAposta, 'B');
        assertEquals("1", a.palpites.get(11).resultado);
        assertEquals("X", a.palpites.get(12).resultado);
        assertEquals(990, casa().usuario(7).saldo, 0.001);
        assertEquals("", texto(tela, R.id.editCliente));
        assertEquals("Imprimir aposta", shadowOf(dialogo()).getTitle().toString());
        botao(AlertDialog.BUTTON_POSITIVE);
        aguardarServidor();
        String ticket = impresso();
        assertTrue(ticket, ticket.contains("Palmeiras x Santos"));
        assertTrue(ticket, ticket.contains("Vencedor do encontro: \u001b!\u0008Casa"));
        assertTrue(ticket, ticket.contains("Vencedor do encontro: \u001b!\u0008Empate"));
        assertTrue(ticket, ticket.contains("PREMIO LIQUIDO: \u001b!\u00081010.00"));
        assertTrue(ticket, ticket.contains(a.codigo));
    }

    @Test
    public void placarExatoDigitado() {
        ActBolao tela = bolao(1);
        View jogo1 = evento(tela, 0);
        placar(jogo1, R.id.edittBolaoRowCasa, "2");
        placar(jogo1, R.id.edittBolaoRowFora, "1");
        View jogo2 = evento(tela, 1);
        placar(jogo2, R.id.edittBolaoRowCasa, "0");
        placar(jogo2, R.id.edittBolaoRowFora, "0");
        clicar(tela, R.id.btSalvar);
        botao(AlertDialog.BUTTON_POSITIVE);
        aguardarServidor();
        Casa.Aposta a = casa().aposta(br.com.sl7.betmobile.util.variaveis.ultCodAposta, 'B');
        assertEquals(2, a.palpites.get(21).placarC);
        assertEquals(1, a.palpites.get(21).placarF);
        assertEquals(0, a.palpites.get(22).placarF);
        assertEquals(995, casa().usuario(7).saldo, 0.001);
    }

    @Test
    public void preBilheteCarregadoEEfetivado() {
        ActBolao tela = bolao(1);
        preBilhete(tela, "PB500");
        assertEquals("Ana", texto(tela, R.id.editCliente));
        assertFalse(tela.findViewById(R.id.editCliente).isEnabled());
        assertEquals(0, ((Spinner) tela.findViewById(R.id.spnBolao)).getSelectedItemPosition());
        assertEquals("X", tela.adpVCadBolaoDet.getItem(1).RESULTADO_TMP);

        clicar(tela, R.id.btSalvar);
        assertEquals("Deseja efetivar esta aposta agora?", shadowOf(dialogo()).getMessage().toString());
        botao(AlertDialog.BUTTON_POSITIVE);
        aguardarServidor();
        Casa.Aposta a = casa().aposta("PB500", 'B');
        assertEquals("joao", a.usuario.login);
        assertEquals(990, a.usuario.saldo, 0.001);

        shadowOf(tela).clickMenuItem(R.id.item_menu_limpar);
        assertTrue(tela.findViewById(R.id.editCliente).isEnabled());
        assertEquals("", tela.adpVCadBolaoDet.getItem(1).RESULTADO_TMP);
    }

    @Test
    public void preBilheteDeBolaoEncerradoNaoCarrega() {
        casa().bolao(1).fim = java.time.LocalDateTime.now().minusHours(1);
        ActBolao tela = bolao(0);
        preBilhete(tela, "PB500");
        assertEquals("", texto(tela, R.id.editCliente));
        assertTrue(tela.findViewById(R.id.editCliente).isEnabled());
    }

    @Test
    public void caixaDoBolaoSomaEAbreOBilhete() {
        Casa.Aposta a = apostaNoBolao();
        ActBolao tela = bolao(0);
        clicar(tela, R.id.btPesqCaixa);
        aguardarServidor();
        assertEquals("1", texto(tela, R.id.txtQtd));
        assertEquals("10.00", texto(tela, R.id.txtBruto));
        assertEquals("1.00", texto(tela, R.id.txtComissao));
        assertEquals("9.00", texto(tela, R.id.txtLiquido));
        ListView lista = tela.findViewById(R.id.lstCaixa);
        assertTrue(lista.getAdapter().getView(0, null, lista).findViewById(R.id.txtCaixaBolaoRowCodigo).performClick());
        Intent aberto = shadowOf(tela).getNextStartedActivity();
        assertEquals(ActBilheteBolao.class.getName(), aberto.getComponent().getClassName());
        assertEquals(a.codigo, aberto.getStringExtra(ActBilheteBolao.EXTRA_COD_BILHETE));
    }

    @Test
    public void bilheteDoBolaoMostraEReimprime() throws Exception {
        ligarImpressora();
        entrar();
        Casa.Aposta a = apostaNoBolao();
        a.impresso = 1;
        ActBilheteBolao tela = Robolectric.buildActivity(ActBilheteBolao.class,
                new Intent().putExtra(ActBilheteBolao.EXTRA_COD_BILHETE, a.codigo)).setup().get();
        aguardarServidor();
        assertEquals("Lia", texto(tela, R.id.txtActBilheteCliente));
        assertEquals("Aberto", texto(tela, R.id.txtActBilheteStatus));
        ListView itens = tela.findViewById(R.id.lstBilheteItens);
        assertEquals("Vencedor do encontro: Fora", ((TextView) itens.getAdapter().getView(0, null, itens)
                .findViewById(R.id.txtBilheteRowVencedor)).getText().toString());
        assertEquals(View.VISIBLE, tela.findViewById(R.id.btActBilheteReimp).getVisibility());

        clicar(tela, R.id.btActBilheteReimp);
        botao(AlertDialog.BUTTON_POSITIVE);
        aguardarServidor();
        String ticket = impresso();
        assertTrue(ticket, ticket.contains("CLIENTE.: \u001b!\u0008Lia"));
        assertTrue(ticket, ticket.contains("2a V I A - "));
        assertEquals(2, a.impresso);
    }

    @Test
    public void bilheteDoBolaoEncerradoContaOsAcertos() {
        entrar();
        Casa.Bolao fechado = new Casa.Bolao();
        fechado.tipo = 2;
        int det = 90;
        Casa.Aposta a = new Casa.Aposta();
        for (int jogo : new int[] {90, 91}) {
            Casa.EventoBolao ev = new Casa.EventoBolao();
            ev.det = ++det;
            ev.jogo = casa().jogo(jogo);
            fechado.eventos.add(ev);
            Casa.Palpite p = new Casa.Palpite();
            p.det = det;
            p.resultado = "1";
            a.palpites.put(det, p);
        }
        a.tipo = 'B';
        a.bolao = fechado;
        a.usuario = casa().usuario(7);
        a.cliente = "Rui";
        a.dtCad = java.time.LocalDateTime.now().minusDays(2);
        casa().gravar(a);

        ActBilheteBolao tela = Robolectric.buildActivity(ActBilheteBolao.class,
                new Intent().putExtra(ActBilheteBolao.EXTRA_COD_BILHETE, a.codigo)).setup().get();
        aguardarServidor();
        assertEquals("1", texto(tela, R.id.txtActBilheteQtdAcertos));
        assertEquals("Perdeu", texto(tela, R.id.txtActBilheteStatus));
        assertFalse(tela.findViewById(R.id.btActBilheteReimp).getVisibility() == View.VISIBLE);
    }
}
