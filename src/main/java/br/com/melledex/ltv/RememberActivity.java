/*
 * Shows the user's reminder filters, loaded from the backend path "lembretes/id/<user id>" into a
 * string list. Tapping a filter opens NextExibitionsActivity with it as the "filter" extra. A long
 * press asks for confirmation, removes the filter from the list at once and posts a delete request
 * to the same path. The add menu item, and the empty-state background when there are no filters,
 * open NewRememberDialog; onAddItem, this activity's AddItemListener method, appends a new filter
 * and undoes the empty state.
 */
package br.com.melledex.ltv;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.ion.Ion;

public class RememberActivity extends ActionBarActivity
        implements AdapterView.OnItemClickListener, NewRememberDialog.AddItemListener,
        AdapterView.OnItemLongClickListener {

    private ListView listView;
    private ArrayAdapter<String> adapter;
    /**
     * Built from this activity; its getId is placed in every backend path and delete request
     * below.
     */
    private User localUser;
    private ProgressBar progressBar;
    private RelativeLayout relativeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must supply the ids layout, list_lembretes and loading looked up below.
        setContentView(R.layout.activity_lembretes);

        //pega usuário local
        localUser = new User(this);

        //layout layout
        relativeLayout = (RelativeLayout) findViewById(R.id.layout);
        relativeLayout.setBackgroundResource(R.color.bg_telas);

        //list lembretes
        listView = (ListView) findViewById(R.id.list_lembretes);

        //progress bar
        progressBar = (ProgressBar) findViewById(R.id.loading);

        //array de lembretes
        adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1);

        //busca lembretes
        getLembretes();

        //adiciona adapter
        listView.setLongClickable(true);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setAdapter(adapter);

        //GA
        Tracker t = ((AppApplication) getApplication()).getTracker(AppApplication.TrackerName.APP_TRACKER);
        t.setScreenName("Meus Lembretes");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lembretes_add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Logs the id of every selected menu item at error level.
        Log.e("ltv", "Menu -> " + id);

        if (id == R.id.action_add) {

            FragmentManager fm = getSupportFragmentManager();
            NewRememberDialog dialog = new NewRememberDialog();
            // Tagged "NovoLembrete"; the same dialog is opened from the empty-state click handler
            // in getLembretes.
            dialog.show(fm, "NovoLembrete");

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void getLembretes() {
        progressBar.setVisibility(View.VISIBLE);
        Ion.with(this).load(LtvSettings.getBackendUrl("lembretes/id/" + localUser.getId())).asJsonArray().setCallback(new com.koushikdutta.async.future.FutureCallback<JsonArray>() {
            @Override
            public void onCompleted(Exception e, JsonArray array) {
                try {
                    // Rethrowing sends request failures to the same catch block as parse and cast
                    // errors.
                    if (e != null)
                        throw e;

                    if (array.size() > 0) {

                        for (int i = 0; i < array.size(); i++) {
                            JsonObject prog = (JsonObject) array.get(i);
                            // toString of a JSON string keeps its quotes, so replace strips every
                            // double quote, e.g. "\"Futebol\"" becomes Futebol; quotes inside the
                            // value are removed too.
                            adapter.add(prog.get("filtro").toString().replace("\"", ""));
                        }

                        progressBar.setVisibility(View.GONE);

                    } else {
                        progressBar.setVisibility(View.GONE);
                        // Empty state: the list is hidden, the background becomes an image, and a
                        // tap anywhere on the layout opens the add dialog.
                        listView.setVisibility(View.GONE);

                        relativeLayout.setBackgroundResource(R.drawable.nenhum_lembrete);
                        relativeLayout.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                FragmentManager fm = getSupportFragmentManager();
                                NewRememberDialog dialog = new NewRememberDialog();
                                dialog.show(fm, "NovoLembrete");
                            }
                        });
                    }
                } catch (Exception e1) {
                    // Any failure lands here, including a network error or an element that is not
                    // an object. Items added before the failure stay in the list.
                    progressBar.setVisibility(View.GONE);
                    relativeLayout.setBackgroundResource(R.drawable.internet_error);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The displayed text, with quotes already stripped, is what gets passed on as the filter.
        String item = adapter.getItem(position);

        Intent it = new Intent(this, NextExibitionsActivity.class);
        it.putExtra("filter", item);
        startActivity(it);

    }

    @Override
    public void onAddItem(String txt) {
        adapter.add(txt);
        // Reverses the empty state set in getLembretes: the list shows again, the layout click
        // handler is removed, and the plain background is restored.
        listView.setVisibility(View.VISIBLE);
        relativeLayout.setOnClickListener(null);
        relativeLayout.setBackgroundResource(R.color.bg_telas);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

        new AlertDialog.Builder(this)
                .setTitle("Remover lembrete")
                .setMessage("Tem certeza que deseja remover " + adapter.getItem(position) + " dos seus lembretes?")
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The item is read again by position when "Sim" is pressed, which is the
                        // same row the message named.
                        final String item = adapter.getItem(position);

                        //remove local
                        adapter.remove(item);
                        adapter.notifyDataSetChanged();

                        //remove do servidor
                        Ion.with(getApplicationContext()).load(LtvSettings.getBackendUrl(""
                                + "lembretes/id/" + localUser.getId())).setMultipartParameter("action", "delete")
                                .setMultipartParameter("filtro", item)
                                .setMultipartParameter("idUser", localUser.getId()).asString().setCallback(null);

                    }
                })
                .setNegativeButton("Não", null)
                .show();

        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }
}
