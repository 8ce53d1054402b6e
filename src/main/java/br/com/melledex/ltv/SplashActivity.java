/*
 * Entry screen that gets the user signed in and then hands off to ProgramationActivity. If User
 * already holds a stored id from an earlier run, login is skipped at once. Otherwise the Facebook
 * LoginButton opens a session, UiLifecycleHelper reports its state to callback, and
 * onSessionStateChange fetches the profile with a Graph "me" request, stores it in User and calls
 * goToProgs. goToProgs sends the stored profile to the backend on a worker thread, sets up GCM,
 * starts the next screen and finishes this one.
 */
package br.com.melledex.ltv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.koushikdutta.ion.Ion;

import java.util.Arrays;

public class SplashActivity extends ActionBarActivity {
	private UiLifecycleHelper uiHelper;
	private User localUser;
	private Context context;
	/**
	 * Set by the first goToProgs call, so navigation, the backend update and GCM setup happen once
	 * even though goToProgs is reachable from onCreate, the session callback, the Graph request
	 * and onResume.
	 */
	private boolean goTo = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		context = this;

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);
		getSupportActionBar().hide();

		// The helper passes session state changes to callback only because every lifecycle method
		// below forwards to it; dropping one of those calls can stop login results from arriving.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);

		localUser = new User(this);
		// A non-empty stored id means a profile was saved earlier. finish() inside goToProgs does
		// not end this method, so the rest of onCreate still runs.
		if (!localUser.getId().equals("")) {
			goToProgs();
		}

		Ion.getDefault(this).configure().setLogging("ltv", Log.DEBUG);

		LoginButton authButton = (LoginButton) findViewById(R.id.authButton);
		authButton.setReadPermissions(Arrays.asList("public_profile", "email"));

		Tracker t = ((AppApplication) getApplication())
				.getTracker(AppApplication.TrackerName.APP_TRACKER);
		t.setScreenName("Splash");
		t.send(new HitBuilders.AppViewBuilder().build());

	}

	private void teste() {
		Log.e("ltv", "teste");
	}

	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			Log.e("StatusCallback", "StatusCallback");
			teste();
			onSessionStateChange(session, state, exception);
		}
	};

	private void onSessionStateChange(final Session session,
			SessionState state, Exception exception) {
		Log.e("ltv", "onSessionStateChange " + state.isOpened());
		// An open session with no stored id needs the profile fetched first; with a stored id the
		// user can go straight on.
		if (state.isOpened()) {

			if (localUser.getId().equals("")) {

				Request.newMeRequest(session,
						new Request.GraphUserCallback() {

							@Override
							public void onCompleted(GraphUser user,
									Response response) {
								if (user != null) {
									// Email is read from the raw graph object rather than
									// GraphUser, and it is only available because the button
									// requests the "email" permission.
									String email = (String) response
											.getGraphObject()
											.getProperty("email");
									// Each setter persists its value, so goToProgs reads the new
									// profile from localUser on its worker thread.
									localUser.setId(user.getId());
									localUser.setNome(user.getName());
									localUser.setEmail(email);
									localUser.setAniversario(user.getBirthday());
									goToProgs();
								} else {
									Toast.makeText(getApplicationContext(),
											"Erro ao logar", Toast.LENGTH_LONG)
											.show();
								}
							}
						}).executeAsync();
			} else {
				goToProgs();
			}

		} else if (state.isClosed()) {
			Toast.makeText(getApplicationContext(), "Erro ao logar",
					Toast.LENGTH_LONG).show();
		}
	}

	private void goToProgs() {
		if (!goTo) {
			goTo = true;
			Log.e("ltv", "goToProgs");

			// atualiza user
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The backend id comes from the stored Facebook id, and the profile fields are
					// posted as multipart parameters; with a null callback the response is not
					// checked here.
					String url = LtvSettings.getBackendUrl("user/id/"
							+ localUser.getId());
					Ion.with(context)
							.load(url)
							.setMultipartParameter("nome", localUser.getNome())
							.setMultipartParameter("email",
									localUser.getEmail())
							.setMultipartParameter("aniversario",
									localUser.getAniversario())
							.setMultipartParameter("operadora",
									localUser.getOperadora())
							.setMultipartParameter("estado",
									localUser.getEstado()).asString()
							.setCallback(null);
				}
			}).start();

			// registra device no gcm
			new GcmHelper(this);

			Intent i = new Intent(this, ProgramationActivity.class);
			startActivity(i);
			// Finishing removes the splash screen from the back stack, so pressing back from the
			// next screen does not return here.
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// On resume the session may already be open or closed without a new callback, so its
		// current state is handled directly; goTo keeps repeated calls harmless.
		Session session = Session.getActiveSession();
		if (session != null && (session.isOpened() || session.isClosed())) {
			onSessionStateChange(session, session.getState(), null);
		}

		uiHelper.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);
		uiHelper.onSaveInstanceState(savedState);
	}

	// onclicks

	public void login(View v) {
		// Starts LoginActivity without finishing this screen, so back returns here.
		Intent i = new Intent(getApplicationContext(), LoginActivity.class);
		startActivity(i);
	}

	public void createAccount(View v) {
		Intent i = new Intent(getApplicationContext(),
				CreateAccountActivity.class);
		startActivity(i);
	}

}
