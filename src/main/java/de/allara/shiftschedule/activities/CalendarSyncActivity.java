/*
 * Hosts the calendar sync fragment declared in its layout, and asks that fragment to save its
 * settings whenever the user presses back.
 */
package de.allara.shiftschedule.activities;

import android.os.Bundle;

import de.allara.shiftschedule.R;
import de.allara.shiftschedule.fragments.CalendarSyncFragment;

public class CalendarSyncActivity extends BaseActivity {

	CalendarSyncFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_sync_activity);
		
		fragment = (CalendarSyncFragment) getSupportFragmentManager().findFragmentById(R.id.fr_calendar_sync);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// Runs after the default back handling has started finishing the activity, so the settings
		// are saved on the way out rather than being discarded.
		fragment.saveSettings();
	}
	
	
}
