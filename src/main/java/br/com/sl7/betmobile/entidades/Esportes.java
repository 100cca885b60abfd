/*
 * A sport id and name; toString returns only the name.
 */
package br.com.sl7.betmobile.entidades;

public class Esportes {
    public int Id;
    public String Nome;

    public Esportes() {
        Id = 0;
        Nome = "";
    }

    @Override
    public String toString() {
        return Nome;
    }
}
