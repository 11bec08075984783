/*
 * Hosts the shift editing fragment, offers to save unsaved changes when back is pressed, and
 * passes custom colours picked in CustomColourChooserActivity on to the fragment. Request code 1
 * links openColourPickerActivity to onActivityResult.
 */
package de.allara.shiftschedule.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;

import de.allara.shiftschedule.R;
import de.allara.shiftschedule.fragments.ShiftEditFragment;

public class ShiftEditActivity extends BaseActivity {
	
	ShiftEditFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shift_edit_activity);
		
		fragment = (ShiftEditFragment) getSupportFragmentManager().findFragmentById(R.id.fr_shiftedit);
		
		// Disable the translucent navigation bar on KitKat and above
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	}
	
	@Override
	public void onBackPressed() {
		// When there are changes, a dialog replaces the default back handling: Yes lets the
		// fragment save and finish, while No finishes without saving. Without changes, back
		// behaves as usual.
		if(fragment.hasChanges())
		{
			AlertDialog.Builder builder  = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
			builder.setTitle(getResources().getString(R.string.save_changes))
				.setPositiveButton(R.string.save_changes_yes, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						fragment.saveAndFinish();
					}
				})
				.setNegativeButton(R.string.save_changes_no, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						finish();
					}
				}).create().show();
		}
		else
			super.onBackPressed();
	}
	
	public void openColourPickerActivity() {
		Intent i = new Intent(this, CustomColourChooserActivity.class);
		// Request code 1 is the value onActivityResult checks before accepting a colour.
		startActivityForResult(i, 1);
	}
	
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // See which child activity is calling us back.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // CustomColourChooserActivity sets the "color" extra whenever it returns
                // RESULT_OK, so the 0 default does not come into play; cancelled results are
                // ignored.
                int color = data.getIntExtra("color", 0);
                fragment.addCustomColor(color);
            }
        }
    }
	
}
