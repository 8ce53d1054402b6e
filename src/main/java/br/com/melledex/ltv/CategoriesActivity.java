/*
 * Shows the names from the categorias array resource as a multiple-choice list and, when the
 * confirm button is pressed, hands the checked names back to the caller and closes. List positions
 * map one to one onto that array, which the click handler relies on to turn checked positions back
 * into names.
 */
package br.com.melledex.ltv;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user check the categories to show in the grid. Confirming returns result code 1 with
 * "selecionados": the checked names joined by commas, as grade/categoria takes them ("" when none
 * is checked).
 */
public class CategoriesActivity extends ActionBarActivity {

	private ListView listView;
	private String[] categorias;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_categorias);
		getSupportActionBar().setTitle("Filtrar categorias");

		// Kept in a field because the click handler reads names by position from the same array
		// the adapter shows.
		categorias = getResources().getStringArray(R.array.categorias);
		listView = (ListView) findViewById(R.id.list_categorias);
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, categorias));

		Button confirmar = (Button) findViewById(R.id.confirmar);
		confirmar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				List<String> selecionados = new ArrayList<String>();
				SparseBooleanArray checked = listView.getCheckedItemPositions();
				// Walks every position in array order, so the joined string keeps that order
				// whatever order the user checked in; checking the third and then the first item
				// gives "first,third".
				for (int i = 0; i < categorias.length; i++) {
					if (checked.get(i)) {
						selecionados.add(categorias[i]);
					}
				}
				Intent data = new Intent();
				data.putExtra("selecionados", TextUtils.join(",", selecionados));
				// The result code is 1, not RESULT_OK (which is -1), so a caller that tests for
				// RESULT_OK will not see this result.
				setResult(1, data);
				finish();
			}
		});

		// Analytics
		Tracker t = ((AppApplication) this.getApplication())
				.getTracker(AppApplication.TrackerName.APP_TRACKER);
		t.setScreenName("Categorias");
		t.send(new HitBuilders.AppViewBuilder().build());
	}
}
