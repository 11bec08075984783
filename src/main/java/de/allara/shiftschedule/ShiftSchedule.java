package de.allara.shiftschedule;

import android.app.Application;
import android.content.Context;

/**
 * The application, named in the manifest. It keeps the application context for the helpers,
 * views and preferences that have no activity at hand.
 */
public class ShiftSchedule extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getAppContext() {
		return context;
	}
}
