/*
 * One odd offered for a game: its id, owning game, type, description, rate, category, scope and
 * key tag, all zero or empty until filled.
 */
package br.com.sl7.betmobile.entidades;

public class JogoOdds {

    public long Jog_Odd_Id;
    public int Camp_Jog_Id;
    public int Odd_Tipo;
    public String Descricao;
    public double Taxa;
    public int Cat_Id;
    public int Escopo;
    public String Key_Tag;

    public JogoOdds() {
        Jog_Odd_Id = 0;
        Camp_Jog_Id = 0;
        Odd_Tipo = 0;
        Descricao = "";
        Taxa = 0;
        Cat_Id = 0;
        Escopo = 0;
        Key_Tag = "";
    }

}
