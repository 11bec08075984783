/*
 * Shows a colour picker and, when back is pressed, hands the picked colour back to the calling
 * activity.
 */
package de.allara.shiftschedule.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import de.allara.shiftschedule.R;
import de.allara.shiftschedule.view.CustomColourPickerView;

public class CustomColourChooserActivity extends BaseActivity {
	
	CustomColourPickerView picker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_colour_picker);
		
		picker = (CustomColourPickerView) findViewById(R.id.custom_colour_picker);
		
	}
	
	@Override
	public void onBackPressed() {
		Intent returnIntent = new Intent();
		
		// A background equal to HSV(180, 0.9, 0.5) counts as no choice and returns
		// RESULT_CANCELED; any other colour is returned under the "color" extra with RESULT_OK.
		if (picker.background != Color.HSVToColor(new float[]{180f,0.9f,0.5f})) {
			returnIntent.putExtra("color", picker.background);
			setResult(RESULT_OK, returnIntent);		
		}
		else {
			setResult(RESULT_CANCELED, returnIntent);
		}
		
		finish();
	}
	
}
