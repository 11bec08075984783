/*
 * Lets the user choose whether shifts sync to a calendar, whether a separate calendar is used, and
 * which existing calendar receives the events. onCreateView inflates the layout, fills the widgets
 * from CalendarHelper and Prefs, and only then attaches listeners that set
 * calendarSettingsChanged. saveSettings is called from outside. It does nothing unless that flag
 * was set; otherwise it reads the widgets on the UI thread and writes Prefs on a background
 * thread.
 */
package de.allara.shiftschedule.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import de.allara.shiftschedule.R;
import de.allara.shiftschedule.ShiftSchedule;
import de.allara.shiftschedule.preferences.Prefs;
import de.allara.shiftschedule.util.CalendarHelper;
import de.allara.shiftschedule.util.TypefaceCache;

import java.util.ArrayList;

public class CalendarSyncFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {
	View view;
	Spinner calendar;
	Switch syncActivated;
	Switch separateCalendar;
	TextView chooseCalendar;

    /**
     * Calendar ids in the same order as the spinner entries, so a spinner position indexes
     * straight into this list when loading and when saving.
     */
    ArrayList<Long> calIds;
	
	/**
	 * Any listener sets this, and saveSettings writes nothing while it is false.
	 */
	private boolean calendarSettingsChanged = false;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.calendar_sync_fragment, container, false);

		initViews();
		setContentToViews();
		// Listeners are attached after setContentToViews, so the setChecked calls there do not set
		// the change flag.
		setListeners();

		return view;
	}

	private void setListeners() {
		calendar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent,View view,int position,
					long id) {
				calendarSettingsChanged = true;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		CompoundButton.OnCheckedChangeListener switchClickListener = new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				calendarSettingsChanged  = true;
			}
		};
		
		syncActivated.setOnCheckedChangeListener(switchClickListener);
		// The separate-calendar switch uses the fragment itself, which flags the change and also
		// hides or shows the spinner. The sync switch only flags the change.
		separateCalendar.setOnCheckedChangeListener(this);
	}

	private void initViews() {
		calendar = (Spinner) view.findViewById(R.id.sp_csf_calendar);
		syncActivated = (Switch) view.findViewById(R.id.sw_csf_sync_activated);
		separateCalendar = (Switch) view.findViewById(R.id.sw_csf_separate_calendar);
		chooseCalendar = (TextView) view.findViewById(R.id.tv_csf_calendar);
		
		((TextView) view.findViewById(R.id.tv_csf_calendar)).setTypeface(TypefaceCache.getTypeface("RobotoSlab-Light.ttf"));
		((TextView) view.findViewById(R.id.tv_csf_sync_activated)).setTypeface(TypefaceCache.getTypeface("RobotoSlab-Light.ttf"));
		((TextView) view.findViewById(R.id.tv_csf_title)).setTypeface(TypefaceCache.getTypeface("RobotoSlab-Bold.ttf"));
		((TextView) view.findViewById(R.id.tv_csf_separate_calendar)).setTypeface(TypefaceCache.getTypeface("RobotoSlab-Light.ttf"));
	}

	private void setContentToViews() {
		String[] spinnerContent = CalendarHelper.getAllCalenders();
		calIds = CalendarHelper.getCalendarIds();
		
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item , spinnerContent);
		spinnerAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
		
		calendar.setAdapter(spinnerAdapter);
		// The stored or newly created calendar id is boxed so that indexOf compares by value,
		// giving the spinner position of that id, selected without animation.
		calendar.setSelection(calIds.indexOf(Long.valueOf(CalendarHelper.getCalendarIdOrCreateCalendar())), false);
		syncActivated.setChecked(Prefs.getIsSyncActivated());
		
		separateCalendar.setChecked(Prefs.isSeparateCalendar());
		// A separate calendar hides the spinner and dims its label to half opacity.
		// onCheckedChanged applies the same rule when the switch flips.
		calendar.setVisibility(separateCalendar.isChecked() ? View.GONE : View.VISIBLE);
		chooseCalendar.setAlpha(separateCalendar.isChecked() ? 0.5f : 1f);
	}
	
	public void saveSettings(){
		if(calendarSettingsChanged){
			new AsyncTask<Void,Void,Void>(){
				
				boolean hasSync;
				boolean hasSeparate;
				long calId;
				
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					
					hasSync = syncActivated.isChecked();
					hasSeparate = separateCalendar.isChecked();
					// Widget state is read here on the UI thread. With no calendars the id becomes
					// -1 instead of indexing an empty list.
					calId = (calIds.size() == 0) ? -1 : calIds.get(calendar.getSelectedItemPosition());
				}
				
				@Override
				protected Void doInBackground(Void... arg0) {
					Prefs.setUseSeparateCalendar(hasSeparate);
					// The chosen calendar id is stored only when no separate calendar is used;
					// otherwise the previously stored id stays.
					if(!hasSeparate)	Prefs.setCalendarId(calId);
					// The sync flag is written only when it differs from the stored value.
					if(Prefs.getIsSyncActivated() !=  hasSync) Prefs.setIsSyncActivated(hasSync);
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					// Reads the stored id after the background writes: -1 shows the no_google
					// message, and any other id shows the saved confirmation.
					Toast.makeText(ShiftSchedule.getAppContext(), (Prefs.getCalendarId() == -1) ? R.string.no_google : R.string.calendar_sync_saved, Toast.LENGTH_LONG).show();
				}
			}.execute();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		calendarSettingsChanged = true;
		calendar.setVisibility(isChecked ? View.GONE : View.VISIBLE);
		chooseCalendar.setAlpha(isChecked ? 0.5f : 1f);
	}
}
