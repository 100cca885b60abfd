/*
 * Local device settings, mostly matching the CONFIG_LOCAL columns that ScriptSQL creates, and
 * Serializable.
 */
package br.com.sl7.betmobile.entidades;

import java.io.Serializable;

public class ConfigLocal implements Serializable {
	
	public int Conf_Id;
	public int Mod_Imp;
	public String Chave;
	public String Login;
	public String Mac_Imp;
	public String Serv;
	public int Veloc_Imp_Red;
	
	public String Servidor;
	public String Ws_Ult_Url;
	public String Ws_Ult_Prot;

	public ConfigLocal() {
		Conf_Id = 0;
		Mod_Imp = 0;
		Chave = "";
		Login = "";
		Mac_Imp = "";
		Serv = "";
		Veloc_Imp_Red = 0;
		Servidor = "";
		Ws_Ult_Url = "";
		Ws_Ult_Prot = "";
	}
	
	@Override
	public String toString() {
		// Shows only the id, e.g. "1", not the stored values.
		return String.valueOf(Conf_Id);
	}
}
