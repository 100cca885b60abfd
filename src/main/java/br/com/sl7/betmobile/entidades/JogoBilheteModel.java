/*
 * Links a chosen odd to its game, sport, bet and event ids, with the team names and the key tag.
 */
package br.com.sl7.betmobile.entidades;

public class JogoBilheteModel {

    public long betid;
    public long jog_odd_id;
    public int camp_jog_id;
    public int esporte_id;
    public int evento_id;

    public String nomeTimes;
    public String key_tag;

    /**
     * Parameter order differs from field order: jog_odd_id comes first and betid fourth, so calls
     * must follow this signature and not the field list.
     */
    public JogoBilheteModel(long jog_odd_id, int camp_jog_id, int esporte_id, long betid, int evento_id, String nomeTimes, String key_tag) {
        this.betid = betid;
        this.jog_odd_id = jog_odd_id;
        this.camp_jog_id = camp_jog_id;
        this.esporte_id = esporte_id;
        this.evento_id = evento_id;
        this.nomeTimes = nomeTimes;
        this.key_tag = key_tag;
    }
}
