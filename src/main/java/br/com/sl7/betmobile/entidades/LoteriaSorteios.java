/*
 * One lottery draw with its lottery, number of dezenas, stake and prize limits, and the payout
 * options in Odds.
 */
package br.com.sl7.betmobile.entidades;

import br.com.sl7.betmobile.util.funcoes;

import java.util.ArrayList;
import java.util.Date;

public class LoteriaSorteios {
    public int Lot_Id;
    public String Lot_Descricao;
    public int Qtd_Dezenas;
    public int Sort_Id;
    public int Numero;
    /**
     * Not set by the constructor, so it stays null, and toString passes null to
     * funcoes.dateToString until a date is assigned.
     */
    public Date Dt_Sorteio;

    public double Vl_Min_Apost;
    public double Vl_Max_Apost;
    public double Vl_Max_Premio;

    public ArrayList<LoteriaOdds> Odds;

    public LoteriaSorteios() {
        Lot_Id = 0;
        Lot_Descricao = "";
        Qtd_Dezenas = 0;
        Sort_Id = 0;
        Numero = 0;

        Vl_Min_Apost = 0;
        Vl_Max_Apost= 0;
        Vl_Max_Premio = 0;

        // Starts as an empty list, so callers can add options without a null check.
        Odds = new ArrayList<LoteriaOdds>();
    }

    @Override
    public String toString() {
        return Lot_Descricao + " - " + funcoes.dateToString(Dt_Sorteio);
    }
}
