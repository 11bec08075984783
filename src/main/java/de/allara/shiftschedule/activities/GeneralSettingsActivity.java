/*
 * Only sets the general settings layout as its content view, and leaves back handling to the
 * default behaviour.
 */
package de.allara.shiftschedule.activities;

import android.os.Bundle;

import de.allara.shiftschedule.R;
import de.allara.shiftschedule.fragments.GeneralSettingsFragment;

public class GeneralSettingsActivity extends BaseActivity {
	
	GeneralSettingsFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.general_settings_activity);

	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();


	}

}
