/*
 * Process-wide settings held in static fields and read without an instance; the prize caps in
 * Bilhetes.premioTotal come from here.
 */
package br.com.sl7.betmobile.entidades;

public class Config {

	public static int Conf_Id;
	public static String Emp_Nome = "";
	public static String Emp_Fone = "";
	public static int Senha_Caixa;
	
	public static int N_Max_Jogos;
	public static int N_Min_Jogos;
	public static int Bloq_Reimp_Apos_Ini;
	public static int Temp_Limite_Cancel_Fut;
	
	public static double Vl_Min_Apost_Fut;
	public static double Vl_Max_Apost_Fut;
	/**
	 * Absolute prize cap, applied by Bilhetes.premioTotal only when Acao_Prem_Max is 1.
	 */
	public static double Vl_Max_Premio_Fut;
	
	public static String Desc_C_M_1 = "";
	public static String Desc_C_M_1_5 = "";
	public static String Desc_F_M_1 = "";
	public static String Desc_F_M_1_5 = "";
	public static String Desc_CE = "";
	public static String Desc_CF = "";
	public static String Desc_FE = "";
	public static String Desc_GM = "";
	public static String Desc_Dpl = "";
	public static String Desc_Ambos = "";

    public static String Desc_Fora = "";
    public static String Desc_Emp = "";
    public static String Desc_Casa = "";

	public static String Desc_Mais_2_5 = "";
	public static String Desc_Menos_2_5 = "";
	
	/**
	 * Starts at 1, while the other int settings start at 0.
	 */
	public static int MaisApostas = 1;
	
	public static int Imp_Cod_Barra;
	public static int Bt_Lot;
	
	// Solicitação de Cancelamento
	public static int Permite_Solic_Cancel;
	
	// Máximo de Ganhos
	public static double Multiplic_Max_Premio;
	
	// Permite Reimprimir
	public static int Permite_Reimp;
	
	public static int Permite_Reimp_Camb;
	
	/**
	 * Only the value 1 turns on both prize caps in Bilhetes.premioTotal; any other value,
	 * including the default 0, leaves the prize uncapped.
	 */
	public static int Acao_Prem_Max;
	
	// Mensagens
	public static String Msg1 = "";
	public static String Msg2 = "";
	public static String Msg3 = "";

	public static int Permite_Vivo;

}
