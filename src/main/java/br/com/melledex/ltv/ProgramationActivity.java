/*
 * Main program grid. It loads the channels of a category, each with its programs, from the backend
 * into ChannelGrid and Program lists, and shows them through ProgramationAdapter. On creation it
 * asks for the user's state and then the operator through dialogs when they are missing, loads
 * category "All" without waiting for the dialogs, and starts RememberService if it is not already
 * running. The action-bar search fetches title suggestions into a MatrixCursor; picking one opens
 * ProgramActivity by program id, and submitting opens the next-showings list. The filter menu
 * returns chosen categories that reload the grid, and a new grid load cancels the one still in
 * flight.
 */
package br.com.melledex.ltv;

import android.app.ActivityManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

public class ProgramationActivity extends ActionBarActivity implements StateSelectDialog.OnStateChoose, OperatorSelectDialog.OnOperadoraChoose{

    /**
     * Kept in a field because inside the anonymous callbacks below, this refers to the callback
     * and not to the activity.
     */
    private Context               context = this;
    private ListView              gridProgramacao;
    /**
     * The same list object is handed to each adapter, and it is cleared at the start of every
     * load.
     */
    private List<ChannelGrid>     canais  = new ArrayList<ChannelGrid>();
    private ProgramationAdapter   adapter;
    private ProgressBar           progressBar;
    private RelativeLayout        relativeLayout;
    /**
     * Replaced on each non-empty suggestion response and read by the suggestion click listener, so
     * a click position always indexes the latest rows.
     */
    private MatrixCursor          cursor;
    /**
     * The latest grid request; getProgramas cancels it before starting another.
     */
    private Future<JsonArray>     loading;
    private User                  localUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is set, so this comes before
        // super.onCreate and setContentView.
        this.supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_programation);

        this.progressBar    = (ProgressBar) findViewById(R.id.loading);
        this.gridProgramacao= (ListView) findViewById(R.id.gridprogramacao);
        this.relativeLayout = (RelativeLayout) findViewById(R.id.layout);
        this.relativeLayout.setBackgroundResource(R.color.bg_telas);
        this.localUser      = new User(this);

        Log.i("LTV", "Estado: " + localUser.getEstado());
        // The state is asked for first. If it is missing, the operator is asked for later, through
        // onChooseState once a state is chosen; the operator dialog shows here only when the state
        // is already known.
        if(localUser.getEstado().equals("")){
            FragmentManager fm = getSupportFragmentManager();
            StateSelectDialog dialog = new StateSelectDialog();
            dialog.show(fm,"EscolherEstado");
        }else if(localUser.getOperadora().equals("")){
            FragmentManager fm = getSupportFragmentManager();
            OperatorSelectDialog dialog = new OperatorSelectDialog();
            dialog.show(fm,"EscolherOperadora");
        }

        this.getProgramas("All");

        // Enviando analytics
        Tracker t = ((AppApplication) getApplication()).getTracker(
                AppApplication.TrackerName.APP_TRACKER);
        t.setScreenName("Programação");
        t.send(new HitBuilders.AppViewBuilder().build());


        // The service is started only when isMyServiceRunning does not find it among the running
        // services.
        if(!isMyServiceRunning(RememberService.class)){
            startService(new Intent(getApplicationContext(), RememberService.class));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_programation, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Declared final because the query listener and the suggestion response below both use it.
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                boolean ret = true;
                // A query of two or more characters opens the next-showings list. A shorter query
                // returns false, which leaves the submit to the SearchView's default handling.
                if(s.length() > 1) {
                    Intent it = new Intent(context, NextExibitionsActivity.class);
                    it.putExtra("filter", s);
                    startActivity(it);
                }else{
                    ret = false;
                }
                return ret;
            }

            @Override
            public boolean onQueryTextChange(final String s) {
                // Every change of three or more characters sends a request. Shorter text sends
                // none and leaves the earlier suggestions in place.
                if(s.length() >= 3){
                    Ion.with(context)
                            .load(LtvSettings.getBackendUrl("busca/filtro/"+URLEncoder.encode(s)))
                            .asJsonArray().setCallback(new FutureCallback<JsonArray>() {
                        @Override
                        public void onCompleted(Exception e, JsonArray prog) {
                            try {
                                if(e != null){
                                    throw e;
                                }
                                // An empty result keeps the previous suggestions adapter.
                                if(prog.size() > 0){
                                    // CursorAdapter requires a column named "_id", so the program
                                    // id goes there, with the title beside it.
                                    String[] columnNames = {"_id", "titulo"};
                                    cursor = new MatrixCursor(columnNames);
                                    String[] temp = new String[2];

                                    for(int i=0; i < prog.size(); i++){
                                        JsonObject pg = (JsonObject)prog.get(i);
                                        System.out.println("Retorno: " + pg);
                                        // Quotes are stripped from the JSON text, so "12" becomes
                                        // 12. A missing key throws here, and the error is only
                                        // logged.
                                        temp[0] = pg.get("id").toString().replace("\"","");
                                        temp[1] = pg.get("titulo").toString().replace("\"","");
                                        cursor.addRow(temp);
                                    }
                                    final String [] from = new String[] {"titulo"};
                                    final int[] to       = new int[] {android.R.id.text1};
                                    // Maps the title column onto text1 of the stock one-line
                                    // layout; flag 0 registers no content observer.
                                    final CursorAdapter searchResultAdapter =  new SimpleCursorAdapter(context,
                                            android.R.layout.simple_list_item_1, cursor,
                                            from, to, 0);
                                    searchView.setSuggestionsAdapter(searchResultAdapter);
                                }
                            }catch(Exception e1){
                                // A failed suggestion request is only logged, and the suggestions
                                // stay as they were.
                                Log.e("ltv", e1.getMessage());
                            }
                        }
                    });
                }
                return true;
            }
        });

        // Suggestion taps are caught on the support SearchView's inner text field; if that field
        // is not found, no click handler is set.
        SearchView.SearchAutoComplete autoCompleteTextView =
                (SearchView.SearchAutoComplete)searchView.findViewById(
                        R.id.search_src_text);
        if(autoCompleteTextView != null) {
            autoCompleteTextView.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            // The position indexes the current cursor. Its "_id" is sent as
                            // id_programa, so ProgramActivity loads by program and shows no event
                            // times.
                            cursor.moveToPosition(position);
                            Intent it = new Intent(context, ProgramActivity.class);
                            it.putExtra("id_programa", cursor.getString(0));
                            it.putExtra("titulo", cursor.getString(1));
                            context.startActivity(it);
                        }
                    });
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.action_lembretes) {
            startActivity(new Intent(this, RememberActivity.class));
        }else if(id == R.id.action_filtrar){
            // Request code 1 is matched in onActivityResult below.
            startActivityForResult(new Intent(this, CategoriesActivity.class), 1);
        }else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // Only result code 1 carries a selection, and its "selecionados" text is used directly
            // as the category path; an empty selection leaves the grid unchanged.
            if(resultCode == 1){
                String selecionados = data.getStringExtra("selecionados");
                if(!selecionados.equals("")){
                    getProgramas(selecionados);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void getProgramas(String categoria){
        this.progressBar.setVisibility(View.VISIBLE);
        // The old rows are cleared and the adapter detached before the request, so nothing stale
        // shows while loading. A request still loading is cancelled, so its rows don't mix with
        // these, and the grid and background that a failed load replaced come back.
        this.canais.clear();
        gridProgramacao.setAdapter(null);
        gridProgramacao.setVisibility(View.VISIBLE);
        relativeLayout.setBackgroundResource(R.color.bg_telas);
        if (loading != null) {
            loading.cancel();
        }
        // For example, the category "All" requests grade/categoria/All.
        loading = Ion.with(this)
                .load(LtvSettings.getBackendUrl("grade/categoria/"+categoria))
                .asJsonArray().setCallback(new FutureCallback<JsonArray>() {
            @Override
            public void onCompleted(Exception e, JsonArray canal) {
                // A cancelled request returns without touching any view, because the newer request
                // now owns the spinner and the list.
                if (e instanceof CancellationException) {
                    return;
                }
                try {
                    if (e != null) {
                        throw e;
                    }
                    // The response is an array of channels. Each channel has "canal", "logo" and a
                    // "programas" array whose items carry titulo, sub_titulo, id, inicio, termino
                    // and duracao.
                    if (canal.size() > 0) {
                        for (int i = 0; i < canal.size(); i++) {
                            JsonObject c = (JsonObject) canal.get(i);
                            ChannelGrid cg = new ChannelGrid();
                            cg.setNome(c.get("canal").toString().replace("\"", ""));
                            cg.setLogo(c.get("logo").toString().replace("\"", ""));
                            List<Program> progs = new ArrayList<Program>();
                            JsonArray programas = (JsonArray) c.get("programas");
                            for (int j = 0; j < programas.size(); j++) {
                                JsonObject p = (JsonObject) programas.get(j);
                                Program pr = new Program();
                                pr.setTitulo(p.get("titulo").toString().replace("\"", ""));
                                pr.setSubTitulo(p.get("sub_titulo").toString().replace("\"", ""));
                                // The grid item's "id" becomes the event id, so tapping a block
                                // opens ProgramActivity in event mode with the elapsed bar.
                                pr.setIdEvento(p.get("id").toString().replace("\"", ""));
                                pr.setHoraInicio(p.get("inicio").toString().replace("\"", ""));
                                pr.setHoraFim(p.get("termino").toString().replace("\"", ""));
                                // The duration must be an integer; the adapter uses it to size the
                                // program's block.
                                pr.setDuracao(Integer.valueOf(p.get("duracao").toString().replace("\"", "")));
                                progs.add(pr);
                            }
                            cg.setPrograms(progs);
                            canais.add(cg);
                        }
                        progressBar.setVisibility(View.GONE);
                        // A new adapter is built on the same canais list for each load.
                        adapter = new ProgramationAdapter(context, canais);
                        gridProgramacao.setAdapter(adapter);
                    } else {
                        progressBar.setVisibility(View.GONE);
                        // An empty array shows a short message and leaves the list empty.
                        Toast.makeText(context, "Nenhum programa encontrado.", Toast.LENGTH_SHORT).show();
                    }
                }catch(Exception e1){
                    // Any failure, including a missing key or a duration that isn't a number,
                    // hides the list and shows the error background. Channels parsed before the
                    // failure stay in canais, but no adapter is set for them.
                    progressBar.setVisibility(View.GONE);
                    gridProgramacao.setVisibility(View.GONE);
                    relativeLayout.setBackgroundResource(R.drawable.internet_error);
                }
            }
        });
    }

    @Override
    public void onChooseState() {
        // After a state is chosen, the operator dialog is shown only if no operator is stored yet.
        if(localUser.getOperadora().equals("")){
            FragmentManager fm = getSupportFragmentManager();
            OperatorSelectDialog dialog = new OperatorSelectDialog();
            dialog.show(fm,"EscolherOperadora");
        }
    }

    @Override
    public void onChooseOperadora() {

    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Compares the class name of every running service with the requested one;
        // Integer.MAX_VALUE asks for the whole list.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
