/*
 * Public-field record for one event line: ids, team and championship names, start time, and a
 * temporary result with two scores.
 */
package br.com.sl7.betmobile.entidades;

public class VCadBolaoDet {

    public int CAD_BOLAO_DET_ID;
    public int CAMP_JOG_ID;
    public int TipoResultado;

    public String CampNome;
    public String CasaTime;
    public String VisitTime;
    public String DtHrIni;
    public String RESULTADO_TMP;
    public int PLACAR_C_TMP;
    public int PLACAR_F_TMP;


    public VCadBolaoDet() {

        CAD_BOLAO_DET_ID = 0;
        CAMP_JOG_ID = 0;
        TipoResultado = 0;

        CampNome = "";
        CasaTime = "";
        VisitTime = "";
        DtHrIni = "";
        RESULTADO_TMP = "";
        // Scores default to -1 rather than 0, so a real score of zero stays distinct from an unset
        // one.
        PLACAR_C_TMP = -1;
        PLACAR_F_TMP = -1;
    }

    /**
     * Sets only the ids and temporary result fields; the name and time strings stay null and
     * TipoResultado stays 0.
     */
    public VCadBolaoDet(int cadbolaodetid, int campjogid, String resultado, int placar_c, int placar_f) {

        CAD_BOLAO_DET_ID = cadbolaodetid;
        CAMP_JOG_ID = campjogid;
        RESULTADO_TMP = resultado;
        PLACAR_C_TMP = placar_c;
        PLACAR_F_TMP = placar_f;
    }
}
