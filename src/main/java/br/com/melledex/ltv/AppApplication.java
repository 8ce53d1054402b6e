package br.com.melledex.ltv;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import eu.janmuller.android.dao.api.GenericModel;

import java.util.HashMap;

/**
 * The app's Application: one analytics Tracker per TrackerName, and the database the DAO keeps
 * the reminders (Alarms) in.
 */
public class AppApplication extends Application {

	public enum TrackerName {
		APP_TRACKER
	}

	private final HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();
		GenericModel.setDatabase(openOrCreateDatabase("ltv.db", MODE_PRIVATE, null));
	}

	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!trackers.containsKey(trackerId)) {
			trackers.put(trackerId, GoogleAnalytics.getInstance(this)
					.newTracker(getString(R.string.ga_tracking_id)));
		}
		return trackers.get(trackerId);
	}
}
