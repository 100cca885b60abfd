/*
 * A championship id and name; toString returns only the name.
 */
package br.com.sl7.betmobile.entidades;

public class Campeonatos {
	public int Camp_Id;
	public String Campeonato;	
	
	public Campeonatos() {
		Camp_Id = 0;
		Campeonato = "";
	}
	
	@Override
	public String toString() {
		return Campeonato;
	}
}
