/*
 * Lists upcoming showings for a search term passed in the filter extra. onCreate displays the term
 * and calls getExibicoes, which fetches a JSON array from the backend's exibicoes/s/ method, turns
 * each object into a Program in programs and binds that list to a NextExibitionsAdapter. Tapping a
 * row opens ProgramActivity with that program's event id and the search term as its title. An
 * empty array closes the screen with a toast, and a failure swaps the background for an error
 * image.
 */
package br.com.melledex.ltv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class NextExibitionsActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {

	private ListView listView;
	private RelativeLayout relativeLayout;
	private NextExibitionsAdapter adapter;
	private TextView textView;
	private ProgressBar progressBar;
	private Context context;
	
	private String filter;
	
	/**
	 * The same list object is handed to the adapter, so row positions and indexes into this list
	 * always match.
	 */
	private List<Program> programs = new ArrayList<Program>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_proximas_exibicoes);
		
		context = this;
		relativeLayout = (RelativeLayout) findViewById(R.id.layout);
		relativeLayout.setBackgroundResource(R.color.bg_telas);
		
		progressBar = (ProgressBar) findViewById(R.id.loading);
		listView = (ListView) findViewById(R.id.list_exibicoes);
		textView = (TextView) findViewById(R.id.txt_busca);
		listView.setOnItemClickListener(this);
		
		// The term is read once here and used for the heading, the request and the title passed to
		// ProgramActivity.
		filter = getIntent().getStringExtra("filter");
		
		textView.setText(filter);
		getExibicoes();
		
		// Analytics
		Tracker t = ((AppApplication) this.getApplication())
				.getTracker(AppApplication.TrackerName.APP_TRACKER);
		t.setScreenName("Próximas Exibições");
		t.send(new HitBuilders.AppViewBuilder().build());
	}
	
	private void getExibicoes() {
		progressBar.setVisibility(View.VISIBLE);
		// Busca as próximas exibições do filtro informado
		Ion.with(this)
		.load(LtvSettings.getBackendUrl("exibicoes/s/" + URLEncoder.encode(filter)))
		.asJsonArray()
		.setCallback(new FutureCallback<JsonArray>() {

			@Override
			public void onCompleted(Exception e, JsonArray result) {
				try {
					// Rethrowing sends request errors to the catch block. A null result also lands
					// there, because result.size() throws on it.
					if (e != null) throw e;
					
					if (result.size() > 0) {

						for (int i = 0; i < result.size(); i++) {
							JsonObject prog = (JsonObject) result.get(i);
							
							Program program = new Program();
							// Each field's JSON text is stripped of its quotes, in the same way as
							// user data at login.
							program.setIdEvento(prog.get("id").toString().replace("\"", ""));
							program.setHoraInicio(prog.get("inicio").toString().replace("\"", ""));
							program.setNumeroCanal(prog.get("numero_canal").toString().replace("\"", ""));
							program.setCanal(prog.get("nome_canal").toString().replace("\"", ""));
							program.setSubTitulo(prog.get("sub_titulo").toString().replace("\"", ""));
							
							programs.add(program);
						}
					}
					else {
						Toast.makeText(context, "Não há informações de próximas exibições para este programa.", Toast.LENGTH_LONG).show();
						// finish() does not end this method, so the lines below still run and bind
						// the empty list.
						finish();
					}
					
					progressBar.setVisibility(View.GONE);
					adapter = new NextExibitionsAdapter(context, programs);
					listView.setAdapter(adapter);
				}
				catch (Exception e1) {
					progressBar.setVisibility(View.GONE);
					// On any failure the list stays empty and the error image is shown as the
					// background.
					relativeLayout.setBackgroundResource(R.drawable.internet_error);
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes programs directly because the adapter reads this same list.
		Program program = programs.get(position);
		
		Intent it = new Intent(context, ProgramActivity.class);
		it.putExtra("id_evento", program.getIdEvento());
		it.putExtra("titulo", filter);
		context.startActivity(it);
	}
}
