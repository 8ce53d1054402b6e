package br.com.melledex.ltv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.koushikdutta.ion.Ion;

import br.com.melledex.ltv.gcm.GcmPreferences;

/**
 * Registers the device for push messages and sends its registration id to the backend for the
 * stored user, once per install (GcmPreferences.SENT_TOKEN_TO_SERVER). The work runs on its own
 * thread; REGISTRATION_COMPLETE is broadcast locally when it ends.
 */
public class GcmHelper {

	public GcmHelper(final Context context) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (prefs.getBoolean(GcmPreferences.SENT_TOKEN_TO_SERVER, false)) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String token = GoogleCloudMessaging.getInstance(context)
							.register(context.getString(R.string.gcm_sender_id));
					User localUser = new User(context);
					Ion.with(context.getApplicationContext())
							.load(LtvSettings.getBackendUrl("user/id/" + localUser.getId()))
							.setMultipartParameter("gcm_id", token)
							.asString().get();
					prefs.edit().putBoolean(GcmPreferences.SENT_TOKEN_TO_SERVER, true).apply();
				} catch (Exception e) {
					Log.e("ltv", "GCM: " + e);
				}
				LocalBroadcastManager.getInstance(context)
						.sendBroadcast(new Intent(GcmPreferences.REGISTRATION_COMPLETE));
			}
		}).start();
	}
}
