/*
 * Offers one setting, the first day of the week. Tapping the row opens a themed list dialog built
 * from the weekdays_full string array. Picking an entry converts its position into a day number,
 * dismisses the dialog and stores the number through Prefs.setWeekStartDay.
 */
package de.allara.shiftschedule.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.allara.shiftschedule.R;
import de.allara.shiftschedule.preferences.Prefs;
import de.allara.shiftschedule.util.TypefaceCache;

public class GeneralSettingsFragment extends Fragment implements View.OnClickListener{
	View view;
	RelativeLayout weekStartDay;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	    super.onCreateView(inflater, container, savedInstanceState);
	    view = inflater.inflate(R.layout.general_settings_fragment, container, false);
	    
	    initViews();
	    setContentToViews();
	    
	    return view;
	}
	
	private void initViews() {
		weekStartDay = (RelativeLayout) view.findViewById(R.id.rl_weekday_chooser);
		
		((TextView)view.findViewById(R.id.tv_weekday_desc)).setTypeface(TypefaceCache.getTypeface("RobotoSlab-Light.ttf"));
		((TextView)view.findViewById(R.id.tv_weekday_title)).setTypeface(TypefaceCache.getTypeface("RobotoSlab-Bold.ttf"));
	}

	private void setContentToViews() {
		weekStartDay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String[] listContent = getResources().getStringArray(R.array.weekdays_full);
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.weekday_list_item, listContent);
		
		// The ContextThemeWrapper applies the AlertDialogCustom style to this dialog only, not to
		// the activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
		builder.setTitle(getString(R.string.weekday_title));
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A position maps to a day number in 1..7. Positions 0 to 5 become 2 to 7, and
				// position 6 gives 8, which wraps to 1.
				int index = which + 2;
				if(index == 8) index = 1;
				dialog.dismiss();
				Prefs.setWeekStartDay(index);
			}
		});
		builder.show();
	}
}
