package br.com.sl7.betmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;

import br.com.sl7.betmobile.util.variaveis;
import servidor.Casa;

public class LoteriaCentenasTest extends TesteBase {

    private ActLoteria loteria(ActPrin prin) {
        shadowOf(prin).clickMenuItem(R.id.item_menu_loteria);
        ActLoteria tela = seguir(prin);
        aguardarServidor();
        ate("as cotações", () -> ((Spinner) tela.findViewById(R.id.spnLoteriaOdds)).getAdapter() != null);
        return tela;
    }

    private static void dezena(ActLoteria tela, int numero) {
        GridView grade = tela.findViewById(R.id.gridView1);
        assertTrue(grade.performItemClick(grade.getAdapter().getView(numero - 1, null, grade), numero - 1, numero - 1));
    }

    @Test
    public void apostaNaLoteriaImprimeComCodigoDeBarras() throws Exception {
        casa().config.addProperty("Imp_Cod_Barra", 1);
        ligarImpressora();
        ActLoteria tela = loteria(entrar());
        Spinner sorteios = tela.findViewById(R.id.spnLoteriaSorteio);
        assertEquals(1, sorteios.getCount());
        assertTrue(sorteios.getItemAtPosition(0).toString().startsWith("Loteria Teste - "));
        assertEquals("3 - R$ 50.00", ((Spinner) tela.findViewById(R.id.spnLoteriaOdds)).getItemAtPosition(0).toString());
        assertEquals(25, ((GridView) tela.findViewById(R.id.gridView1)).getAdapter().getCount());

        clicar(tela, R.id.btSalvar);
        assertEquals("Escolha 3 dezenas.", toast());
        dezena(tela, 10);
        dezena(tela, 1);
        dezena(tela, 5);
        dezena(tela, 7);
        assertEquals("O número máximo de dezenas já foi selecionado.", toast());
        assertEquals("1, 5, 10", texto(tela, R.id.txtNumerosEscolhidos));
        assertEquals("Qtd. escolhidos: 3 / 3", texto(tela, R.id.txtQtdEscolhidos));

        clicar(tela, R.id.btSalvar);
        assertEquals("Informe o valor da aposta.", toast());
        digitar(tela, R.id.editValor, "150");
        clicar(tela, R.id.btSalvar);
        assertEquals("O valor máximo de aposta é 100.00", toast());
        digitar(tela, R.id.editCliente, "Zé");
        digitar(tela, R.id.editValor, "2");
        assertEquals("100.00", texto(tela, R.id.txtPremio));
        clicar(tela, R.id.btSalvar);
        botao(AlertDialog.BUTTON_POSITIVE);
        aguardarServidor();
        assertEquals("", texto(tela, R.id.txtNumerosEscolhidos));

        Casa.Aposta aposta = casa().apostas.get(casa().apostas.size() - 1);
        assertEquals(java.util.Arrays.asList(1, 5, 10), aposta.dezenas);
        assertEquals(100, aposta.vlPremio, 0.001);
        assertEquals(998, casa().usuario(7).saldo, 0.001);
        botao(AlertDialog.BUTTON_POSITIVE);
        String ticket = impresso();
        assertTrue(ticket, ticket.contains("Loteria Teste - 123"));
        assertTrue(ticket, ticket.contains("01 05 10"));
        assertTrue(ticket, ticket.contains("CLIENTE.: \u001b!\u0008Ze"));
        assertTrue(ticket, ticket.contains("\u001dkE" + (char) aposta.codigo.length() + aposta.codigo));
    }

    @Test
    public void surpresinhaCompletaELimparApaga() {
        ActLoteria tela = loteria(entrar());
        dezena(tela, 3);
        shadowOf(tela).clickMenuItem(R.id.item_menu_supresa);
        assertEquals(3, variaveis.Lista.size());
        assertTrue(variaveis.Lista.contains(2));
        shadowOf(tela).clickMenuItem(R.id.item_menu_limpar);
        assertEquals(0, variaveis.Lista.size());
        assertEquals("", texto(tela, R.id.txtNumerosEscolhidos));
    }

    @Test
    public void caixaDaLoteriaListaSomaEReimprime() throws Exception {
        ligarImpressora();
        ActPrin prin = entrar();
        Casa.Aposta a = casa().apostarLoteria(casa().usuario(7), "Rui", 4, 10, "8,1,2,3,4,5");
        casa().apostarLoteria(casa().usuario(8), "Outro", 9, 10, "7,1,2,3");
        ActLoteria tela = loteria(prin);
        clicar(tela, R.id.btPesqCaixa);
        aguardarServidor();
        ListView lista = tela.findViewById(R.id.lstCaixa);
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("Valor total: 4.00", texto(tela, R.id.txtVlTotal));

        assertTrue(lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0));
        botao(AlertDialog.BUTTON_POSITIVE);
        aguardarServidor();
        String ticket = impresso();
        assertTrue(ticket, ticket.contains(a.codigo + "\n"));
        assertTrue(ticket, ticket.contains("2a V I A"));
        assertTrue(ticket, ticket.contains("01 02 03 04 05"));

        Casa.Aposta cancelada = casa().apostarLoteria(casa().usuario(7), "Ivo", 3, 10, "8,1,2,3,4,6");
        cancelada.statusGravado = 2;
        ((Spinner) tela.findViewById(R.id.spnStatus)).setSelection(3);
        clicar(tela, R.id.btPesqCaixa);
        aguardarServidor();
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals("Valor total: 3.00", texto(tela, R.id.txtVlTotal));
    }

    @Test
    public void codigoDeBarrasQueNaoChegaAImpressoraEAvisado() throws Exception {
        casa().config.addProperty("Imp_Cod_Barra", 1);
        ligarImpressora();
        ActPrin prin = entrar();
        casa().apostarLoteria(casa().usuario(7), "Rui", 4, 10, "8,1,2,3,4,5");
        ActLoteria tela = loteria(prin);
        clicar(tela, R.id.btPesqCaixa);
        aguardarServidor();
        ListView lista = tela.findViewById(R.id.lstCaixa);
        desligarImpressora();
        assertTrue(lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0));
        botao(AlertDialog.BUTTON_POSITIVE);
        aguardarServidor();
        assertTrue(toast(), toast().startsWith("Erro na impressora: "));
    }

    @Test
    public void semSorteioAbertoOValorEASurpresinhaNaoFechamATela() {
        for (Casa.Loteria l : casa().loterias) l.sorteios.clear();
        ActPrin prin = entrar();
        shadowOf(prin).clickMenuItem(R.id.item_menu_loteria);
        ActLoteria tela = seguir(prin);
        aguardarServidor();
        digitar(tela, R.id.editValor, "2");
        shadowOf(tela).clickMenuItem(R.id.item_menu_supresa);
        assertEquals(0, variaveis.Lista.size());
    }

    @Test
    public void centenaSalvaEImprimeOComprovante() throws Exception {
        ligarImpressora();
        ActPrin prin = entrar("casa-demo", "joao", "123");
        prin.supportInvalidateOptionsMenu();
        ate("o menu", () -> prin.menu != null && prin.menu.findItem(R.id.item_menu_centena).isVisible());
        shadowOf(prin).clickMenuItem(R.id.item_menu_centena);
        ActCentenas tela = seguir(prin);

        clicar(tela, R.id.btCentenasSalvar);
        botao(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Valor inválido!!!", toast());

        digitar(tela, R.id.editCentenasNumero, "042");
        clicar(tela, R.id.btCentenasSalvar);
        botao(AlertDialog.BUTTON_POSITIVE);
        aguardarServidor();
        Casa.Aposta centena = casa().apostas.get(casa().apostas.size() - 1);
        assertEquals(42, centena.numero);
        assertEquals(998, casa().usuario(7).saldo, 0.001);
        botao(AlertDialog.BUTTON_POSITIVE);
        aguardarServidor();
        String recibo = impresso();
        assertTrue(recibo, recibo.contains("Numero Concurso: "));
        assertTrue(recibo, recibo.contains("042"));
        assertTrue(recibo, recibo.contains("CODIGO DO BILHETE"));
        assertTrue(recibo, recibo.contains(centena.codigo));
    }

    @Test
    public void centenasSoNasCasasQueATem() {
        ActPrin prin = entrar();
        prin.supportInvalidateOptionsMenu();
        ate("o menu", () -> prin.menu != null);
        assertFalse(prin.menu.findItem(R.id.item_menu_centena).isVisible());
    }
}
