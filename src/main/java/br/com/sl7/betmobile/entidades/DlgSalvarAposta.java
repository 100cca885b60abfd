/*
 * Three text lines grouped as one object, empty by default or set together through the second
 * constructor.
 */
package br.com.sl7.betmobile.entidades;

public class DlgSalvarAposta {
	public String Txt1;
	public String Txt2;
	public String Txt3;

	public DlgSalvarAposta() {
		Txt1 = "";
		Txt2 = "";
		Txt3 = "";
	}

	public DlgSalvarAposta(String tx1, String tx2, String tx3) {
		Txt1 = tx1;
		Txt2 = tx2;
		Txt3 = tx3;
	}			
}
