/*
 * Reads and writes the single local configuration record kept in the CONFIG_LOCAL table, through
 * the SQLiteDatabase handed in by the caller. buscarConfig loads the first row into a ConfigLocal,
 * and alterar writes that object's fields back to the row whose _id matches its Conf_Id. The
 * object from buscarConfig supplies the id that alterar needs, so callers normally read, change
 * fields, then write.
 */
package br.com.sl7.betmobile.repositorios;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.sl7.betmobile.entidades.ConfigLocal;

public class RepConfigLocal 
{
	//conexao usada para fazer operacoes do Banco de Dados
	private SQLiteDatabase conn;

	//Metodo Construtor da Classe
	public RepConfigLocal(SQLiteDatabase conn){
		// The connection is owned by the caller; this class neither opens nor closes it.
		this.conn = conn;
	}
	
	/**
	 * Altera todos dados de ConfigLocal pelo id enviado por parametro
	 * 
	 * @param configLocal Dados para alteracao
	 * @return void
	 */	
	public void alterar(ConfigLocal configLocal)
	{
		// Columns not put here keep their stored values; _id is used only in the WHERE clause.
		ContentValues registro = new ContentValues();
		registro.put("MOD_IMP", configLocal.Mod_Imp);
		registro.put("CHAVE", configLocal.Chave);
		registro.put("LOGIN", configLocal.Login);
		registro.put("MAC_IMP", configLocal.Mac_Imp);
		registro.put("SERV", configLocal.Serv);
		registro.put("VELOC_IMP_RED", configLocal.Veloc_Imp_Red);
		// The Servidor field is stored in the WS_URL column, and buscarConfig maps it back the
		// same way.
		registro.put("WS_URL", configLocal.Servidor);
		registro.put("WS_ULT_URL", configLocal.Ws_Ult_Url);
		registro.put("WS_ULT_PROT", configLocal.Ws_Ult_Prot);

		// If no row has this _id, nothing is written and no row is inserted.
		conn.update("CONFIG_LOCAL", registro, "_id = ?", new String[]{String.valueOf(configLocal.Conf_Id)});
	}
	
	/**
	 * Busca os dados de ConfigLocal
	 * 
	 * @return ConfigLocal
	 */
	public ConfigLocal buscarConfig()
	{
		// The query has no filter or ordering, so with several rows whichever the cursor returns
		// first is used.
		Cursor cursor = conn.query("CONFIG_LOCAL", null, null, null, null, null, null);
	    
		// On an empty table this default object is returned as is, with none of the defaults below
		// applied.
		ConfigLocal configLocal = new ConfigLocal();
	    if(cursor.getCount() > 0) 
	    {
	    	cursor.moveToFirst();

			configLocal.Conf_Id =  cursor.getInt(cursor.getColumnIndex("_id"));
			configLocal.Mod_Imp =  cursor.getInt(cursor.getColumnIndex("MOD_IMP"));
			configLocal.Chave =  cursor.getString(cursor.getColumnIndex("CHAVE"));
			configLocal.Login =  cursor.getString(cursor.getColumnIndex("LOGIN"));
			configLocal.Mac_Imp =  cursor.getString(cursor.getColumnIndex("MAC_IMP"));
			configLocal.Serv =  cursor.getString(cursor.getColumnIndex("SERV"));
			configLocal.Veloc_Imp_Red =  cursor.getInt(cursor.getColumnIndex("VELOC_IMP_RED"));
			configLocal.Servidor =  cursor.getString(cursor.getColumnIndex("WS_URL"));
			configLocal.Ws_Ult_Url =  cursor.getString(cursor.getColumnIndex("WS_ULT_URL"));
			configLocal.Ws_Ult_Prot =  cursor.getString(cursor.getColumnIndex("WS_ULT_PROT"));

			// Null last-URL and last-protocol columns become empty strings so callers can compare
			// or concatenate them without null checks.
			if (configLocal.Ws_Ult_Url == null)
				configLocal.Ws_Ult_Url = "";
			if (configLocal.Ws_Ult_Prot == null)
				configLocal.Ws_Ult_Prot = "";

	    }
	    
	    // Closed on both paths, after all values have been copied out of the cursor.
	    cursor.close();
	    
	    return configLocal;
	}
}
