package br.com.sl7.betmobile.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database extends SQLiteOpenHelper {
	
	//Nome do BD
	// Configurações Locais
	// Últimos dados de impressão (Modelo), últimos dados (Login e Chave), velocidade, etc 
	public static final String DB_NAME = "betmobiledb";
	//Versão do BD
	public static final int DB_VERSION = 4;

	public Database(Context ctx) {
		super(ctx, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(ScriptSQL.getCreateConfigLocal());
		// Seeds the single config row, with MOD_IMP 0.
		db.execSQL(ScriptSQL.getInsertConfigLocal());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every upgrade replays all statements from getCampos, whatever oldVersion is. Splitting
		// on ';' means no statement may contain a semicolon of its own.
		String[] sqlCommands = ScriptSQL.getCampos().split(";");
		for (int i = 0; i < sqlCommands.length; i++) {
			// Falhas (ex.: coluna já existente) são ignoradas
			try {
				db.execSQL(sqlCommands[i]);
			} catch (Exception ignored) {
			}
		}
    }
}
