/*
 * A dialog for creating a reminder. The user types a filter and ticks at least one of three
 * moments to be reminded; Salvar then posts these with the user's id to the backend's lembretes
 * method. The host activity must implement AddItemListener and receives the filter text once the
 * server returns a non-null body, after which the dialog closes. A filter passed to setFilter
 * before the dialog is built prefills the field. Failed validation or a failed request keeps the
 * dialog open and shows a toast.
 */
package br.com.melledex.ltv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

public class NewRememberDialog extends DialogFragment implements DialogInterface.OnClickListener {

	private EditText filtro;
	private ProgressBar progressBar;
	private CheckBox lembrar30, lembrar15, lembrar0;
	/**
	 * Set in onAttach from the host activity; it is notified only when a save succeeds.
	 */
	private AddItemListener listener;
	/**
	 * Kept from onAttach and used for the toast in the request's catch block.
	 */
	private Context context;
	private String filter;
	private User localUser;
	
	public interface AddItemListener {
		void onAddItem(String item);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		
		// Throwing here guarantees that listener is non-null for the rest of the dialog's life.
		if (!(activity instanceof AddItemListener)) {
			throw new RuntimeException("Activity deve implementar AddItemListener");
		}
		
		listener = (AddItemListener) activity;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = this.getActivity().getLayoutInflater();
		View v = inflater.inflate(R.layout.novo_lembrete_dialog, null);
		
		// A new User is built each time the dialog is created. Its id is used in both the URL and
		// the idUser parameter.
		localUser = new User(this.getActivity());
		
		progressBar = (ProgressBar) v.findViewById(R.id.loading);
		filtro = (EditText) v.findViewById(R.id.edt_filtro);
		lembrar30 = (CheckBox) v.findViewById(R.id.check_faltam_30);
		lembrar15 = (CheckBox) v.findViewById(R.id.check_faltam_15);
		lembrar0 = (CheckBox) v.findViewById(R.id.check_faltam_0);
		
		// The field is prefilled only if setFilter ran before onCreateDialog.
		if (filter != null) {
			filtro.setText(filter);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		builder.setView(v)
		.setTitle("Novo Lembrete")
		.setPositiveButton("Salvar", null)
		.setNegativeButton("Cancelar", this);
		
		final AlertDialog dialog = builder.create();
		
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			
		    @Override
		    public void onShow(final DialogInterface dialogInterface) {
		        // The handler is set here because the button is only available once the dialog is
		        // shown.
		        Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		        b.setOnClickListener(new Button.OnClickListener() {
		            @Override
		            public void onClick(View view) {
		                //Dismiss once everything is OK.
		            	if (filtro.getText().toString().equals("")) {
		    				Toast.makeText(getActivity(), "Digite um filtro!", Toast.LENGTH_LONG).show();
		    			}
		    			else if (filtro.getText().toString().length() < 3) {
		    				Toast.makeText(getActivity(), "O filtro deve ter pelo menos 3 letras!", Toast.LENGTH_LONG).show();
		    			}
		    			else if (!lembrar30.isChecked() && !lembrar15.isChecked() && !lembrar0.isChecked()) {
		    				Toast.makeText(getActivity(), "Escolha quando quer ser lembrado!", Toast.LENGTH_LONG).show();
		    			}
		    			else {
		    				progressBar.setVisibility(View.VISIBLE);
		    				// Each checkbox is sent as "1" or "0". The user id appears both in the
		    				// path and as idUser.
		    				Ion.with(getActivity())
		    				.load(LtvSettings.getBackendUrl("lembretes/id/" + localUser.getId()))
		    				.setMultipartParameter("action", "insert")
		    				.setMultipartParameter("filtro", filtro.getText().toString())
		    				.setMultipartParameter("idUser", localUser.getId())
		    				.setMultipartParameter("lembrar_30", lembrar30.isChecked() ? "1" : "0")
		    				.setMultipartParameter("lembrar_15", lembrar15.isChecked() ? "1" : "0")
		    				.setMultipartParameter("lembrar_inicio", lembrar0.isChecked() ? "1" : "0")
		    				.asJsonObject().setCallback(new FutureCallback<JsonObject>() {

		    					@Override
		    					public void onCompleted(Exception e, JsonObject result) {
		    						try {
		    							// Rethrowing the error sends request failures to the same
		    							// catch as any other exception.
		    							if (e != null) throw e;
		    							
		    							// Any non-null body counts as success, and its contents
		    							// are not inspected. The progress bar is left visible
		    							// because the dialog closes.
		    							if (result != null) {
		    								// The listener receives the field text as it is when
		    								// the reply arrives.
		    								listener.onAddItem(filtro.getText().toString());
				    						dialogInterface.dismiss();
				    						Toast.makeText(getActivity(), "Lembrete adicionado!", Toast.LENGTH_LONG).show();
		    							}
		    							else {
		    								progressBar.setVisibility(View.GONE);
		    								Toast.makeText(getActivity(), "Erro ao adicionar o lembrete!", Toast.LENGTH_LONG).show();
		    							}
		    						} catch (Exception e1) {
		    							progressBar.setVisibility(View.GONE);
										Toast.makeText(context, "Erro ao conectar ao servidor. Tente mais tarde.", Toast.LENGTH_LONG).show();
									}
		    					}
		    				});
		    			}
		            }
		        });
		    }
		});
		
		// Analytics
		Tracker t = ((AppApplication) getActivity().getApplication())
				.getTracker(AppApplication.TrackerName.APP_TRACKER);
		t.setScreenName("Novo Lembrete");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		return dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == AlertDialog.BUTTON_POSITIVE) {
			
		}
		else if (which == AlertDialog.BUTTON_NEGATIVE) {
			// Cancelar only closes the dialog; no request is made.
			dialog.dismiss();
		}
	}
	
	/**
	 * Must be called before the dialog is shown, because onCreateDialog is where the value is
	 * copied into the field.
	 */
	public void setFilter(String filter) {
		this.filter = filter;
	}
}
