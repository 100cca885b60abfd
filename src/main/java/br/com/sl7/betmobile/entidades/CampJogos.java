/*
 * Describes one match with its championship, teams, start date and time, the rate for each market,
 * and the odd ids and key tags of the three main results. Bilhetes reads the rates by tag and uses
 * toString as the item's game label.
 */
package br.com.sl7.betmobile.entidades;

import java.util.Date;

public class CampJogos
{
	public int Camp_Jog_Id;
	public int Camp_Id;
	public String Campeonato;
	/**
	 * Defaults to the moment of construction, while Dt_Ini and Hr_Ini start empty.
	 */
	public Date Dt_Jogo;
	public String Dt_Ini;
	public String Hr_Ini;
	public int Casa_Time_Id;
	public String Casa_Time;
	public int Visit_Time_Id;
	public String Visit_Time;
	public double Taxa_C;
	public double Taxa_E;
	public double Taxa_F;
	public double Taxa_C_M_1;
	public double Taxa_C_M_1_5;
	public double Taxa_F_M_1;
	public double Taxa_F_M_1_5;
	public double Taxa_CE;
	public double Taxa_CF;
	public double Taxa_FE;
	public double TaxaGM;
	public double TaxaDpl;
	public double Taxa_Mais_2_5;
	public double Taxa_Menos_2_5;
    public double Taxa_Ambas;

	/**
	 * Text that Bilhetes uses as the item label for TAG_GM and TAG_DPL instead of a fixed code.
	 */
	public String CampTaxaGM;
	public String CampTaxaDpl;
	public String Placar_C_Str;
	public String Placar_F_Str;
	
	// qtd odds
	public int Qtd_Odds;	

	public String Escolhido;

	public int oddIDCasa;
	public int oddIDEmp;
	public int oddIDFora;

	public int Vivo;
	public int tm;
	public int md;
	public String oddKeyTagCasa;
	public String oddKeyTagEmp;
	public String oddKeyTagFora;

    // Esporte
    public int Esporte_Id;
	
	public CampJogos() {
		Camp_Jog_Id = 0;
		Camp_Id = 0;
		Campeonato = "";
		Dt_Jogo = new Date();
		Dt_Ini = "";
		Hr_Ini = "";
		Casa_Time_Id = 0;
		Casa_Time = "";		
		Visit_Time_Id = 0;
		Visit_Time = "";
		Taxa_C = 0;
		Taxa_E = 0;
		Taxa_F = 0;
		Taxa_C_M_1 = 0;
		Taxa_C_M_1_5 = 0;
		Taxa_F_M_1 = 0;
		Taxa_F_M_1_5 = 0;
		Taxa_CE = 0;
		Taxa_CF = 0;
		Taxa_FE = 0;
		TaxaGM = 0;
		TaxaDpl = 0;
		Taxa_Mais_2_5 = 0;
		Taxa_Menos_2_5 = 0;
        Taxa_Ambas = 0;
		CampTaxaGM = "";
		CampTaxaDpl = "";
		Placar_C_Str = "";
		Placar_F_Str = "";		
		Qtd_Odds = 0;
		Escolhido = "";
		oddIDCasa = 0;
		oddIDEmp = 0;
		oddIDFora = 0;
		Vivo = 0;
		tm = 0;
		md = 0;
		oddKeyTagCasa = "";
		oddKeyTagEmp = "";
		oddKeyTagFora = "";
	}

	@Override
	public String toString() {
		// Example: teams A and B give "A x B"; an empty visitor name gives only the home name.
		if (Visit_Time.isEmpty())
			return Casa_Time;
		else
			return Casa_Time + " x " + Visit_Time;
	}
	
	/**
	 * Joins the two text fields, so Dt_Ini D and Hr_Ini H give "D - H"; with both empty it returns
	 * just the separator.
	 */
	public String getDtHr() {
		return Dt_Ini + " - " + Hr_Ini;
	}
}
