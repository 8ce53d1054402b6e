package br.com.melledex.ltv;

import eu.janmuller.android.dao.api.BaseModel;

/**
 * A reminder stored on the device by RememberService: the event, what to show, when it starts
 * (epoch milliseconds) and which notices the user asked for.
 */
public class Alarms extends BaseModel<Alarms> {

    public int id_evento;
    public String titulo;
    public String canal;
    public long millisecs;
    public boolean lembrar_inicio;
    public boolean lembrar_15;
    public boolean lembrar_30;
}
