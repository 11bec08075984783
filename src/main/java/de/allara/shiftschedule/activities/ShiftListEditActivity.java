/*
 * Only sets the shift list editing layout as its content view and adds no behaviour of its own.
 */
package de.allara.shiftschedule.activities;

import android.os.Bundle;

import de.allara.shiftschedule.R;

public class ShiftListEditActivity extends BaseActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shift_list_edit_activity);
	}
	
}
