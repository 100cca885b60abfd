/*
 * One selection on a betting slip, built and edited by Bilhetes.insert and update, with every
 * field zero or empty until filled.
 */
package br.com.sl7.betmobile.entidades;

public class BilheteItem {
	
	public int Camp_Jog_Id;
	/**
	 * Zero when the selection was added by tag from a CampJogos rate rather than by odd id.
	 */
	public long Jog_Odd_Id;
	public int Tag_Campo;
	public String Desc_Jogo;
	public String Desc_Campo;
	public double Taxa;
	public int Vivo;
	public String DtHr;

	public String SitCalc;
	public String Placar;

	public String Esporte;
	
    public String KeyTag;
	public int Esporte_id;
	
	public BilheteItem() {
		Camp_Jog_Id = 0;
		Jog_Odd_Id = 0;
		Tag_Campo = 0;
		Desc_Jogo = "";
		Desc_Campo = "";
		Taxa = 0;
		DtHr = "";
		SitCalc = "";
		Placar = "";
		Esporte = "";
		KeyTag = "";
		Esporte_id = 0;
	}

}
