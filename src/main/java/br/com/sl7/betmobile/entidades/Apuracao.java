/*
 * Holds one settlement line per user login with its supervisor, and derives net values from the
 * stake, the payouts and the commissions.
 */
package br.com.sl7.betmobile.entidades;

public class Apuracao {

    public int Supervisor_Id;
    public String Supervisor_Nome;
    public int Us_Cad;
    public String Login;
    public int N_Jogos;
    public int Qtd_Apostas;
    public double Vl_Aposta;
    public double Vl_Comissao_User;
    public double Vl_Comissao_Superv;
    public double Vl_Pago;

    /**
     * Example: Vl_Aposta 100, Vl_Pago 30 and Vl_Comissao_User 10 give 60; getVl_Liq then subtracts
     * a Vl_Comissao_Superv of 5 for 55.
     */
    public double getVl_LiqCamb() {
        return Vl_Aposta - Vl_Pago - Vl_Comissao_User;
    }

    public double getVl_Liq() {
        return getVl_LiqCamb() - Vl_Comissao_Superv;
    }

    public Apuracao() {
        Supervisor_Id = 0;
        Supervisor_Nome = "";
        Us_Cad = 0;
        Login = "";
        N_Jogos = 0;
        Qtd_Apostas = 0;
        Vl_Aposta = 0;
        Vl_Comissao_User = 0;
        Vl_Comissao_Superv = 0;
        Vl_Pago = 0;
    }
}
