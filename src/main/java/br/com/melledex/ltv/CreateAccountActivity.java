/*
 * Collects name, e-mail and password, refuses an empty field with an alert, and posts the three as
 * multipart fields to the backend's cadastro method while a progress dialog waits. An answer whose
 * code is 200 carries the new user, which is stored through User before the grid opens in a fresh
 * task. Any other code shows the backend's own message, and a failed request shows a connection
 * error.
 */
package br.com.melledex.ltv;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

/**
 * Account creation; on success it stores the new user in a User and replaces the whole task with
 * ProgramationActivity, as LoginActivity does.
 */
public class CreateAccountActivity extends ActionBarActivity {

	private EditText edtNome, edtEmail, edtSenha;
	private User localUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_create_account);
		getSupportActionBar().setTitle("Criar Conta");

		edtNome = (EditText) this.findViewById(R.id.edt_nome);
		edtEmail = (EditText) this.findViewById(R.id.edt_email);
		edtSenha = (EditText) this.findViewById(R.id.edt_senha);
		Button btnCriar = (Button) this.findViewById(R.id.criar);

		btnCriar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Fields are checked in the order name, e-mail, password; only the first empty one
				// is reported, and nothing is sent. Text is compared with "" untrimmed, so a field
				// holding only spaces passes.
				if (edtNome.getText().toString().equals("")) {
					showMessage("Digite o seu nome!");
				}
				else if (edtEmail.getText().toString().equals("")) {
					showMessage("Digite o seu e-mail!");
				}
				else if (edtSenha.getText().toString().equals("")) {
					showMessage("Digite sua senha!");
				}
				else {
					// The dialog is dismissed at the start of the callback whatever the outcome,
					// so it never outlives the request.
					final ProgressDialog dialog = ProgressDialog.show(
							CreateAccountActivity.this, "", "Aguarde...", true);
					Ion.with(getApplication())
							.load(LtvSettings.getBackendUrl("cadastro"))
							.setMultipartParameter("nome", edtNome.getText().toString())
							.setMultipartParameter("email", edtEmail.getText().toString())
							.setMultipartParameter("senha", edtSenha.getText().toString())
							.asJsonObject().setCallback(new FutureCallback<JsonObject>() {

								@Override
								public void onCompleted(Exception e, JsonObject result) {
									dialog.dismiss();
									// A null result with no exception is treated the same as a
									// failed connection.
									if (e != null || result == null) {
										showMessage("Erro ao conectar ao servidor. Tente mais tarde.");
										return;
									}
									// The code is parsed from its JSON text, so an unquoted 200
									// takes the success branch and any other number shows the
									// message.
									if (Integer.valueOf(result.get("code").toString()).equals(200)) {
										JsonObject user = result.getAsJsonObject("user");

										// Setting values on a User stores them on the device; the
										// tests read them back through a new User built on the
										// application.
										localUser = new User(getApplication());
										localUser.setNome(user.get("nome").toString().replace("\"", ""));
										localUser.setEmail(user.get("email").toString().replace("\"", ""));
										localUser.setId(user.get("id").toString().replace("\"", ""));

										// CLEAR_TASK together with NEW_TASK removes this screen
										// and everything under it, so Back from the grid does not
										// return here.
										Intent intent = new Intent(getApplicationContext(), ProgramationActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
												| Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(intent);
										finish();
									}
									else {
										// The backend's message is shown with its quotes stripped,
										// e.g. the duplicate e-mail text the test waits for.
										showMessage(result.get("message").toString().replace("\"", ""));
									}
								}
							});
				}
			}
		});

		// Analytics
		Tracker t = ((AppApplication) this.getApplication())
				.getTracker(AppApplication.TrackerName.APP_TRACKER);
		t.setScreenName("Criar Conta");
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	/**
	 * A plain alert whose only button closes it; tests find these messages through the latest
	 * alert dialog.
	 */
	private void showMessage(String message) {
		new AlertDialog.Builder(this)
		.setTitle("Atenção")
		.setMessage(message)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.show();
	}
}
