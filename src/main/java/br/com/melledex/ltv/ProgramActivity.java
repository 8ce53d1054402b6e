/*
 * Shows the details of one TV program or airing. The id to show comes from the launching intent
 * and goes into a single Program instance; the screen then requests that program's details from
 * the backend for this id and the local user, and copies the JSON fields into the Program and the
 * views. processIntent runs on creation and again on each new intent, and it always ends in
 * getInfos, so every intent reloads the screen. Only when the intent carried an event id are the
 * start and end times and the elapsed bar shown. The share, next-showings, reminder and
 * channel-grid handlers all read the fields that the last load stored in the Program.
 */
package br.com.melledex.ltv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nirhart.parallaxscroll.views.ParallaxScrollView;

public class ProgramActivity extends ActionBarActivity implements NewRememberDialog.AddItemListener{

    private User localUser;
    /**
     * The one Program reused for every intent: processIntent sets its ids, the load callback fills
     * in the rest, and the button handlers read from it.
     */
    private Program program = new Program();
    private ImageView   image;
    private TextView    titulo,
                        classificacao,
                        numCanal,
                        nomeCanal,
                        horaInicio,
                        horaFim,
                        sinopse;
    private Context     context;
    /**
     * progressBar is the loading spinner; tempoPassado shows how much of the airing has passed,
     * with its maximum set to the duration.
     */
    private ProgressBar progressBar, tempoPassado;
    private LinearLayout linearLayout;
    /**
     * Holds the start time, end time and elapsed bar, and is visible only for an event.
     */
    private RelativeLayout prog_progress;
    /**
     * Its background switches between the screen colour and the error image, depending on how the
     * last load ended.
     */
    private ParallaxScrollView parallaxScrollView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_programa);

        this.context            = this;
        this.parallaxScrollView = (ParallaxScrollView) findViewById(R.id.layout);
        this.parallaxScrollView.setBackgroundResource(R.color.bg_telas);
        this.linearLayout       = (LinearLayout)findViewById(R.id.content);
        this.prog_progress      = (RelativeLayout)findViewById(R.id.prog_progress);
        this.localUser          = new User(this);
        this.image              = (ImageView)findViewById(R.id.prog_image);
        this.numCanal           = (TextView)findViewById(R.id.txt_num_canal);
        this.nomeCanal          = (TextView)findViewById(R.id.txt_canal);
        this.titulo             = (TextView) findViewById(R.id.txt_title);
        this.classificacao      = (TextView) findViewById(R.id.txt_classificacao);
        this.sinopse            = (TextView) findViewById(R.id.txt_sinopse);
        this.progressBar        = (ProgressBar)findViewById(R.id.loading);
        this.tempoPassado       = (ProgressBar) findViewById(R.id.tempo_passado);
        this.horaInicio         = (TextView)findViewById(R.id.txt_horaInicio);
        this.horaFim            = (TextView)findViewById(R.id.txt_horaFim);

        // All views are bound above this line because getInfos shows and hides them at once.
        this.processIntent(getIntent());

        // The analytics screen view is sent once per creation; a new intent reloads the screen
        // without sending another.
        Tracker t = ((AppApplication) getApplication()).getTracker(
                AppApplication.TrackerName.APP_TRACKER);
        t.setScreenName("Ver Programa");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is handled directly.
        this.processIntent(intent);
        // setIntent is not called, so getIntent still returns the intent that created the
        // activity.
        super.onNewIntent(intent);
    }

    private void processIntent(Intent intent){
        getSupportActionBar().setTitle(intent.getStringExtra("titulo"));
        if(intent.hasExtra("id_evento")) {
            // The event id may arrive as a String extra or as an int extra. For an int extra
            // getStringExtra gives null, so the int is read and turned into text; for example, the
            // int 42 becomes "42".
            String id_evento = intent.getStringExtra("id_evento") != null
                    ? intent.getStringExtra("id_evento")
                    : String.valueOf(intent.getIntExtra("id_evento", 0));
            this.program.setIdEvento(id_evento);
            Log.v("GCM", "Programa: " + intent.getStringExtra("titulo") + " Evento: " + id_evento);
        }else{
            // The same Program instance serves every intent, so an earlier intent's event id is
            // cleared here; the request and the event check then see only the program.
            this.program.setIdEvento(null);
            this.program.setIdPrograma(intent.getStringExtra("id_programa"));
        }
        this.getInfos();
    }

    private void getInfos(){
        progressBar.setVisibility(View.VISIBLE);
        // An earlier failed load hid the content behind the error background.
        linearLayout.setVisibility(View.VISIBLE);
        parallaxScrollView.setBackgroundResource(R.color.bg_telas);

        // String concatenation writes a null id as the text "null". For example, a program-only
        // intent with program id 7 requests evento/id_evento/null/id_programa/7/user/ followed by
        // the user id.
        Ion.with(this)
                .load(LtvSettings.getBackendUrl("evento/id_evento/"+ this.program.getIdEvento() +"/id_programa/"+this.program.getIdPrograma()+"/user/"+this.localUser.getId()))
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject prog) {
                try {
                    // A network or parsing error is rethrown here so that every failure takes the
                    // same catch path to the error screen.
                    if(e != null) {
                        throw e;
                    }

                    progressBar.setVisibility(View.GONE);
                    // text() gives a value's own text, unescaped, and a JSON null as empty. A
                    // missing key makes get() return null, and the NullPointerException lands in
                    // the catch below.
                    program.setTitulo(text(prog.get("titulo")));
                    program.setSubTitulo(text(prog.get("sub_titulo")));
                    program.setImageUrl(text(prog.get("imagem")));
                    program.setIdCanal(text(prog.get("idCanal")));
                    // The program id from the response replaces the one from the intent, and the
                    // channel-grid handler later uses the channel id read next to it.
                    program.setIdPrograma(text(prog.get("idPrograma")));
                    program.setHoraInicio(text(prog.get("inicio")));
                    program.setHoraFim(text(prog.get("termino")));
                    program.setSinopse(text(prog.get("sinopse")));
                    program.setClassificacao(text(prog.get("classificacao")));
                    program.setIdSerie(text(prog.get("serie_key")));
                    program.setDiretor(text(prog.get("diretor")));
                    program.setAno(text(prog.get("ano")));
                    program.setPais(text(prog.get("pais")));
                    program.setAvaliacao(text(prog.get("avaliacao")));
                    program.setCategorias(text(prog.get("categorias")));
                    program.setAtores(text(prog.get("atores")));
                    program.setNumeroCanal(text(prog.get("numero_canal")));
                    program.setCanal(text(prog.get("nome_canal")));
                    String sp = " ";
                    // The separator is ": " only when there is a subtitle. "Jornal" with subtitle
                    // "Edição 1" shows "Jornal: Edição 1"; with no subtitle it shows "Jornal "
                    // with a trailing space.
                    if(!program.getSubTitulo().equals("")){
                        sp = ": ";
                    }
                    // The user's stored operator name goes in front of the channel number.
                    numCanal.setText(localUser.getOperadora() + " " + program.getNumeroCanal());
                    nomeCanal.setText(program.getCanal());
                    titulo.setText(program.getTitulo()+sp+program.getSubTitulo());
                    classificacao.setText(program.getClassificacao());
                    sinopse.setText(program.getSinopse());

                    // The event id checked here is the one processIntent set; the response never
                    // changes it.
                    if(program.getIdEvento() != null) {
                        prog_progress.setVisibility(View.VISIBLE);
                        // Both numbers are read through their JSON text with quotes stripped, so
                        // 90 and "90" both give 90. A missing key or text that isn't an integer
                        // throws, which leads to the error screen.
                        program.setDuracao(Integer.valueOf(prog.get("duracao").toString().replace("\"", "")));
                        program.setPassou(Integer.valueOf(prog.get("passou").toString().replace("\"", "")));
                        horaInicio.setText(program.getHoraInicio());
                        horaFim.setText(program.getHoraFim());
                        tempoPassado.setIndeterminate(false);
                        // For example, duracao 60 and passou 15 fill a quarter of the bar.
                        tempoPassado.setMax(program.getDuracao());
                        tempoPassado.setProgress(program.getPassou());
                    }else{
                        prog_progress.setVisibility(View.GONE);
                    }

                    // The image loads asynchronously; the placeholder shows while it loads and
                    // stays if the load fails.
                    Ion.with(image).placeholder(R.drawable.grid_noimage).error(R.drawable.grid_noimage).load(program.getImageUrl());
                }catch(Exception e1){
                    // Any failure hides the spinner and the content and shows the error
                    // background; the next getInfos call puts them back.
                    Log.e("ltv", e1.toString());
                    progressBar.setVisibility(View.GONE);
                    linearLayout.setVisibility(View.GONE);
                    parallaxScrollView.setBackgroundResource(R.drawable.internet_error);
                }
            }
        });
    }

    /**
     * The text of a JSON value: a string without its JSON escapes, a JSON null as empty.
     */
    private static String text(JsonElement value) {
        // A JSON number such as 2010 comes back as its text, "2010".
        return value.isJsonNull() ? "" : value.getAsString();
    }

    /**
     * Builds the share text from the loaded fields. Title "A", subtitle "B" and channel "C" give
     * "Assista A: B no canal C!" followed by the site address; without a subtitle the separator is
     * empty, and without a channel the channel part is left out.
     */
    public void share(View view){
        String sp = "";
        String canal = "";
        if(!program.getSubTitulo().equals("")){
            sp = ": ";
        }
        if(!program.getCanal().equals("")){
            canal = " no canal "+ program.getCanal();
        }
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Assista "+program.getTitulo()+sp+program.getSubTitulo()+canal+"! http://www.programguide.example");
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.compartilhar_via)));
    }

    /**
     * Opens the next-showings list with the loaded title as its filter.
     */
    public void proximasExib(View view){
        Intent it = new Intent(this, NextExibitionsActivity.class);
        it.putExtra("filter", program.getTitulo());
        startActivity(it);
    }

    /**
     * Opens the reminder dialog prefilled with the title; the dialog reports back through
     * onAddItem, which ignores the text.
     */
    public void addLembrete(View view){
        FragmentManager fm = getSupportFragmentManager();
        NewRememberDialog dialog = new NewRememberDialog();
        dialog.setFilter(program.getTitulo());
        dialog.show(fm, "NovoLembrete");
    }

    @Override
    public void onAddItem(String txt) {
    }

    /**
     * Opens the channel's own grid using the channel id that the last load stored.
     */
    public void gradeCanal(View view){
        Intent it = new Intent(this, ChannelProgramationActivity.class);
        it.putExtra("id_canal", program.getIdCanal());
        startActivity(it);
    }
}
