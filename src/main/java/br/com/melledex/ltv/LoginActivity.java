/*
 * Signs a user in. The button handler checks that both fields are filled, then posts the e-mail
 * and password as multipart parameters to the backend's login method and handles the JSON reply in
 * the callback. A reply with code 200 fills a User from its user object, starts GCM registration
 * on a separate thread and replaces the task with ProgramationActivity. Any other code, a request
 * error or a null reply shows an alert instead. The forgotten-password link opens
 * RecoverPasswordDialog, and onCreate sends a screen view to the app tracker.
 */
package br.com.melledex.ltv;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

public class LoginActivity extends ActionBarActivity {

	private EditText edtEmail, edtSenha;
	private Button btnLogar;
	private TextView recSenha;
	private User localUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);
		getSupportActionBar().setTitle("Fazer Login");

		edtEmail = (EditText) this.findViewById(R.id.edt_email);
		edtSenha = (EditText) this.findViewById(R.id.edt_senha);
		btnLogar = (Button) this.findViewById(R.id.logar);
		recSenha = (TextView) this.findViewById(R.id.esqueci_senha);
		
		btnLogar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The e-mail is checked before the password, so only one message appears. The text
				// is not trimmed, so a field holding only spaces counts as filled.
				if (edtEmail.getText().toString().equals("")) {
					showMessage("Digite o seu e-mail!");
				}
				else if (edtSenha.getText().toString().equals("")) {
					showMessage("Digite sua senha!");
				}
				else {
					// Indeterminate and shown before the request, so every branch of the callback
					// must dismiss it.
					final ProgressDialog dialog = ProgressDialog.show(
							LoginActivity.this, "", "Aguarde...", true);
					// The field values are read when the button is tapped, and the reply arrives
					// later through the callback.
					Ion.with(getApplication())
							.load(LtvSettings.getBackendUrl("login"))
							.setMultipartParameter("senha", edtSenha.getText().toString())
							.setMultipartParameter("email", edtEmail.getText().toString())
							.asJsonObject().setCallback(new FutureCallback<JsonObject>() {
								
								@Override
								public void onCompleted(Exception e, JsonObject result) {
									// The early return stops the code before anything is read from
									// result, so a null reply cannot reach the code lookup below.
									if (e != null || result == null) {
										dialog.dismiss();
										showMessage("Erro ao conectar ao servidor. Tente mais tarde.");
										return;
									}
									// The code is read from the element's JSON text, so it must be
									// a bare number such as 200. A quoted "200" would make
									// Integer.valueOf throw.
									if (Integer.valueOf(result.get("code").toString()).equals(200)) {
										JsonObject user = result.getAsJsonObject("user");
										
										localUser = new User(getApplication());
										// The toString of a JSON string keeps its quotes, so
										// replace strips them: "Ana" in quotes becomes Ana. A JSON
										// null becomes the text null.
										localUser.setNome(user.get("nome").toString().replace("\"", ""));
										localUser.setEmail(user.get("email").toString().replace("\"", ""));
										localUser.setAniversario(user.get("aniversario").toString().replace("\"", ""));
										localUser.setEstado(user.get("estado").toString().replace("\"", ""));
										localUser.setOperadora(user.get("operadora").toString().replace("\"", ""));
										localUser.setId(user.get("id").toString().replace("\"", ""));
										
										// Registra o usuário na plataforma GCM
										Thread thread = new Thread(new Runnable() {
											
											@Override
											public void run() {
												new GcmHelper(LoginActivity.this);
											}
										});
										// The thread is started but never joined, so the screen
										// switch below does not wait for the GcmHelper
										// constructor.
										thread.start();
										
										Intent intent = new Intent(getApplicationContext(), ProgramationActivity.class);
										// CLEAR_TASK together with NEW_TASK makes
										// ProgramationActivity the only activity in a fresh task,
										// so Back will not return to this login screen.
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
										    | Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(intent);
										// The progress dialog is dismissed before finish() so it
										// is not left attached to a closing activity.
										dialog.dismiss();
										finish();
									}
									else {
										dialog.dismiss();
										showMessage("E-mail e/ou senha incorretos!");
									}
								}
							});
				}
			}
		});
		
		recSenha.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentManager fm = getSupportFragmentManager();
				// A new dialog instance is created on each tap and shown under the tag
				// RecoverPass.
				RecoverPasswordDialog recoverPass = new RecoverPasswordDialog();
				recoverPass.show(fm, "RecoverPass");
			}
		});
		
		// Analytics
		Tracker t = ((AppApplication) this.getApplication())
				.getTracker(AppApplication.TrackerName.APP_TRACKER);
		// A screen view is sent on every onCreate, so a recreated activity sends another one.
		t.setScreenName("Login");
		t.send(new HitBuilders.AppViewBuilder().build());
	}
	
	/**
	 * Shows an alert titled Atenção whose OK button only closes it. It is used for both validation
	 * errors and server errors.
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating a menu, so no items are added here.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The action_settings item is consumed without doing anything; every other id goes to the
		// superclass.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
