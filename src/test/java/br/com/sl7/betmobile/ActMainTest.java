/*
 * Robolectric tests of the ActMain screen and the ActCaixa screen opened from its menu, run for a
 * logged-in operator with the TesteBase helpers. telaAntiga logs in, builds ActMain and waits with
 * ate until the games are loaded. jogos turns the game list into strings, so filters can be
 * checked as one string. The tests cover filtering by championship and team, a refresh after a
 * rate change, a game with no odds, and the cash totals for a period.
 */
package br.com.sl7.betmobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import br.com.sl7.betmobile.adaptadores.CampJogosArrayAdapter;

public class ActMainTest extends TesteBase {

    /** The host starts the earlier main screen (nothing in the app does) for a logged-in operator. */
    private ActMain telaAntiga() {
        // entrar must come first, so ActMain starts with an operator already logged in.
        entrar();
        ActMain main = Robolectric.buildActivity(ActMain.class).setup().get();
        // The wait needs more than one entry, so at least a header row and one game are shown.
        ate("os jogos", () -> main.adpJogos != null && !main.atualizando && main.adpJogos.getCount() > 1);
        return main;
    }

    private static List<String> jogos(ActMain main) {
        List<String> r = new ArrayList<String>();
        CampJogosArrayAdapter adp = (CampJogosArrayAdapter) ((ListView) main.findViewById(R.id.listView1)).getAdapter();
        for (int i = 0; i < adp.getCount(); i++)
            r.add(adp.getItem(i).Casa_Time.isEmpty() ? "[" + adp.getItem(i).Campeonato + "]" : adp.getItem(i).toString());
        return r;
    }

    @Test
    public void telaAntigaListaJogosComFiltros() {
        ActMain main = telaAntiga();
        assertEquals(3, ((Spinner) main.findViewById(R.id.spnMainEsporte)).getCount());
        assertEquals("  Saldo: 1000.00", texto(main, R.id.txtSaldo));
        assertEquals("Casa", texto(main, R.id.txtMainCasa));
        assertEquals("[[Brasileirão Série A], Flamengo x Vasco, Palmeiras x Santos, [Copa do Brasil], Grêmio x Internacional]",
                jogos(main).toString());

        ListView camps = main.findViewById(R.id.lstCamp);
        assertEquals(5, camps.getAdapter().getCount());
        assertEquals("Jogos de hoje", camps.getAdapter().getItem(1).toString());
        // Item 1 is "Jogos de hoje" and leaves one game under its header. Item 4 leaves only the
        // Copa do Brasil game.
        camps.performItemClick(null, 1, 1);
        assertEquals("[[Brasileirão Série A], Flamengo x Vasco]", jogos(main).toString());
        camps.performItemClick(null, 4, 4);
        assertEquals("[[Copa do Brasil], Grêmio x Internacional]", jogos(main).toString());

        digitar(main, R.id.editTimeNome, "sa");
        assertEquals(5, jogos(main).size());
        // "sa" keeps 5 entries. "SAN" keeps only Palmeiras x Santos, so the match ignores case.
        digitar(main, R.id.editTimeNome, "SAN");
        assertEquals("[[Brasileirão Série A], Palmeiras x Santos]", jogos(main).toString());

        // Odd 5001 goes to 2.50. The wait ends when item 1's Taxa_C shows that rate after the
        // reload.
        casa().odds.get(5001).taxa = 2.50;
        main.timerTask.run();
        shadowOf(main).clickMenuItem(R.id.item_menu_atualizar);
        ate("a consulta da versão e os jogos recarregados", () -> !main.pesquisarAtualizacao && !main.atualizando
                && main.adpJogos.getItem(1).Taxa_C == 2.50);
    }

    @Test
    public void telaAntigaSemCotacoesDeUmJogo() {
        // Game 102 loses all its odds, and the Copa do Brasil header disappears with it.
        casa().jogo(102).odds.clear();
        assertEquals("[[Brasileirão Série A], Flamengo x Vasco, Palmeiras x Santos]", jogos(telaAntiga()).toString());
    }

    @Test
    public void caixaAntigoSomaOPeriodo() {
        ActMain main = telaAntiga();
        shadowOf(main).clickMenuItem(R.id.item_caixa);
        ActCaixa caixa = seguir(main);
        assertEquals("7 - joao", texto(caixa, R.id.txtActcaixaNomeUser));
        escolherData(caixa, R.id.btDtIni, 1);
        clicar(caixa, R.id.btPesq);
        aguardarServidor();
        assertEquals("2", texto(caixa, R.id.txtNBilhetes));
        assertEquals("15.00", texto(caixa, R.id.txtTotalBruto));
        assertEquals("1.50", texto(caixa, R.id.txtTotalComissao));
        // The net total is gross minus commission: 15.00 minus 1.50 gives 13.50.
        assertEquals("13.50", texto(caixa, R.id.txtTotalLiq));

        ListView lista = caixa.findViewById(R.id.lstCaixa);
        // Clicking the code in row 1 must open ActBilhete with code F901.
        lista.getAdapter().getView(1, null, lista).findViewById(R.id.txtCaixaRowCodigo).performClick();
        assertEquals("F901", shadowOf(caixa).getNextStartedActivity().getStringExtra(ActBilhete.EXTRA_COD_BILHETE));
    }
}
