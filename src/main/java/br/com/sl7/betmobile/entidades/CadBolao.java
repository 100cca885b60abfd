/*
 * Mutable record with public fields: a description, two amounts, a result type and a list of
 * VCadBolaoDet details, all given zero or empty defaults.
 */
package br.com.sl7.betmobile.entidades;

import java.util.ArrayList;

public class CadBolao {

    public int Id;
    public String Descricao;
    public double Vl_Aposta;
    public int Tipo_Resultado;
    public double Vl_Premio;
    public ArrayList<VCadBolaoDet> ListaEventos;

    public CadBolao() {

        Id = 0;
        Descricao = "";
        Vl_Aposta = 0;
        Tipo_Resultado = 0;
        Vl_Premio = 0;
        // The list starts empty rather than null, so callers can add events at once.
        ListaEventos = new ArrayList<VCadBolaoDet>();
    }

    @Override
    public String toString() {
        // Returns the description, which is an empty string by default.
        return Descricao;
    }
}
