/*
 * Fetches one channel's schedule from the backend as a JSON array and shows each entry as "start -
 * title". A Program is kept for each row, in the same order, so a tap can find the event behind
 * it. A progress bar shows while the request runs. A failed request, or any error while reading
 * the answer, hides the bar and swaps the background for an error image; an empty answer shows a
 * short toast.
 */
package br.com.melledex.ltv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the programs of the channel in the "id_canal" extra by start time and title; tapping a
 * row opens ProgramActivity for that event.
 */
public class ChannelProgramationActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {

	private ListView listView;
	private RelativeLayout relativeLayout;
	private ArrayAdapter<String> adapter;
	private ProgressBar progressBar;
	private Context context;

	/**
	 * Grows in step with the adapter, so index i here is row i of the list, which onItemClick
	 * depends on.
	 */
	private List<Program> programs = new ArrayList<Program>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_proximas_exibicoes);
		getSupportActionBar().setTitle("Grade do canal");

		context = this;
		relativeLayout = (RelativeLayout) findViewById(R.id.layout);
		// Set here so the error path can later replace it with the error drawable on the same
		// layout.
		relativeLayout.setBackgroundResource(R.color.bg_telas);

		progressBar = (ProgressBar) findViewById(R.id.loading);
		listView = (ListView) findViewById(R.id.list_exibicoes);
		listView.setOnItemClickListener(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);

		// The extra is concatenated into the path as it is, e.g. "12" gives grade/canal/12.
		getProgramas(getIntent().getStringExtra("id_canal"));

		// Analytics
		Tracker t = ((AppApplication) this.getApplication())
				.getTracker(AppApplication.TrackerName.APP_TRACKER);
		t.setScreenName("Grade do Canal");
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	private void getProgramas(String idCanal) {
		progressBar.setVisibility(View.VISIBLE);
		Ion.with(this)
		.load(LtvSettings.getBackendUrl("grade/canal/" + idCanal))
		.asJsonArray()
		.setCallback(new FutureCallback<JsonArray>() {

			@Override
			public void onCompleted(Exception e, JsonArray result) {
				try {
					// Rethrowing sends network and parse errors into the same catch as errors from
					// reading fields below, so every failure ends in the error background.
					if (e != null) throw e;

					progressBar.setVisibility(View.GONE);
					if (result.size() == 0) {
						Toast.makeText(context, "Nenhum programa encontrado.", Toast.LENGTH_SHORT).show();
					}
					for (int i = 0; i < result.size(); i++) {
						JsonObject prog = (JsonObject) result.get(i);

						Program program = new Program();
						// toString on a JSON string gives its JSON text with quotes, and removing
						// every double quote leaves the bare value, e.g. "\"20:00\"" becomes
						// 20:00. A missing key makes get return null, and the NullPointerException
						// lands in the catch below.
						program.setIdEvento(prog.get("id").toString().replace("\"", ""));
						program.setTitulo(prog.get("titulo").toString().replace("\"", ""));
						program.setHoraInicio(prog.get("inicio").toString().replace("\"", ""));

						programs.add(program);
						// Added only after the Program is stored, so both lists keep the same
						// length.
						adapter.add(program.getHoraInicio() + " - " + program.getTitulo());
					}
				}
				catch (Exception e1) {
					// Rows added before the failing entry stay in the list alongside the error
					// background.
					progressBar.setVisibility(View.GONE);
					relativeLayout.setBackgroundResource(R.drawable.internet_error);
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row position indexes programs directly; this is valid because both lists were filled
		// in the same loop.
		Program program = programs.get(position);

		Intent it = new Intent(context, ProgramActivity.class);
		it.putExtra("id_evento", program.getIdEvento());
		it.putExtra("titulo", program.getTitulo());
		context.startActivity(it);
	}
}
