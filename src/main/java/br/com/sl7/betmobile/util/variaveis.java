/*
 * Global mutable state shared through public static fields: session login data, the server address
 * found by funcoes, the printer instances and printing options. Any class can read or write them.
 */
package br.com.sl7.betmobile.util;

import br.com.sl7.betmobile.entidades.Bilhetes;

import java.util.ArrayList;

public class variaveis {

    public static final String ServTmp = "";

    public static BluetoothPrinter imp2 = null;
    public static impressoraBluetooth imp = null;

	public static Bilhetes bilhete = null;

    public static String ultLogin = "", ultCodAposta ="", usrToken = "tkteste";

    /**
     * Veloc_Imp_Red selects how impressoraBluetooth.imprimir sends text: 0 all at once, 1 piece by
     * piece with pauses.
     */
    public static int Vivo = 0, UsrId = 0, EsporteId = 1, Veloc_Imp_Red = 0, Mod_Imp = 0;

    public static boolean Autenticou = false, JanLoginAberta = false;

    public static ArrayList<Integer> Lista = new ArrayList<Integer>();

    public static String UsrLogin = "", UsrSenha = "";

    public static String URLProtocol = "", URLServer = "";

    public static String Servidor = "", Protocolo = "http";

    public static double SaldoAtual = 0;

    public static int UsrNivel = 0;
    
}
