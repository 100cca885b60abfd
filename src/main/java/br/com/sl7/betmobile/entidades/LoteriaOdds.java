/*
 * One lottery payout option, a quantity with its rate.
 */
package br.com.sl7.betmobile.entidades;

import br.com.sl7.betmobile.util.funcoes;

public class LoteriaOdds {
    public int Id;
    public int Qtd;
    public double Taxa;

    public LoteriaOdds() {
        Id = 0;
        Qtd = 0;
        Taxa = 0;
    }

    @Override
    public String toString() {
        // Renders the quantity, then " - R$ ", then the rate as formatted by funcoes.formatoMoeda.
        return String.valueOf(Qtd) + " - R$ " + funcoes.formatoMoeda(Taxa);
    }
}
