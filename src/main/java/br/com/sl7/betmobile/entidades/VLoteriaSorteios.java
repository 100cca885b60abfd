/*
 * A draw summary with id, number, date, description and count of dezenas, rendered as the
 * description and the formatted date.
 */
package br.com.sl7.betmobile.entidades;

import br.com.sl7.betmobile.util.funcoes;

import java.util.Date;

public class VLoteriaSorteios {
    public int Id;
    public int Numero;
    public Date Data;
    public String Descricao;
    public int Qtd_Dezenas;

    public VLoteriaSorteios() {
        Id = 0;
        Numero = 0;
        // Defaults to the current time, so toString has a date even before one is set.
        Data = new Date();
        Descricao = "";
        Qtd_Dezenas = 0;
    }

    @Override
    public String toString() {
        return Descricao + " - " + funcoes.dateToString(Data);
    }
}
