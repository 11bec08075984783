/*
 * Creates or edits one shift: its name, start and end time, reminder switch and offset, and
 * colour. onCreateView loads the shift by id, or builds a blank one with a random colour, then
 * fills the widgets and attaches listeners that update the shift or the time fields and set
 * hasChanges. saveAndFinish checks the name and warns about reminder changes and duplicate
 * colours. It then calls saveShift, which copies the name and times into the shift and, on a
 * background thread, stores it and passes each of its events to
 * CalendarHelper.createOrUpdateEvent. When setShiftId is used, it must come before view creation.
 */
package de.allara.shiftschedule.fragments;

import android.app.TimePickerDialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import de.allara.shiftschedule.R;
import de.allara.shiftschedule.ShiftSchedule;
import de.allara.shiftschedule.adapter.ColourPickerAdapter;
import de.allara.shiftschedule.db.DatabaseHelper;
import de.allara.shiftschedule.db.EventHelper;
import de.allara.shiftschedule.db.ShiftColourHelper;
import de.allara.shiftschedule.db.ShiftHelper;
import de.allara.shiftschedule.model.Event;
import de.allara.shiftschedule.model.Shift;
import de.allara.shiftschedule.model.ShiftColour;
import de.allara.shiftschedule.util.CalendarHelper;
import de.allara.shiftschedule.util.TypefaceCache;

import java.util.List;
import java.util.Random;

import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ShiftEditFragment extends Fragment implements ViewPager.OnPageChangeListener,ColourPickerAdapter.OnColourChangedListener, View.OnClickListener, View.OnTouchListener{
	public static final String INTENT_SHIFT_ID = "intent.shift.id";
	private View view;
	private EditText etShiftName;
	private LocalTime startTime;
	private LocalTime endTime;

	private TextView tvShiftStartTime;
	private TextView tvShiftEndTime;
	private Switch swAlarm;
	
	private ImageView ivOk;
	private Shift shift;
	private Spinner spAlarm;
	private ColourPickerAdapter cpAdapter;
	private ViewPager vpShiftColours;
	/**
	 * Counts colour callbacks, so that the first two do not count as user changes.
	 */
	private int count;
	
	private Rect rect;
	ShiftHelper shiftHelper;
	/**
	 * -1 means no id came through setShiftId. onCreateView then reads the id from the intent,
	 * where 0 means a new shift.
	 */
	private long shiftId = -1;
	int[] minBeforeValues;
	DatabaseHelper dbh;
	/**
	 * Cleared by setShiftId to hide the top button row; initViews checks it.
	 */
	private boolean showTopButtons = true;
	/**
	 * Set when the alarm switch or the offset changes, and drives the reminder notice in
	 * saveAndFinish.
	 */
	private boolean reminderChanged = false;
	
	private boolean hasChanges = false;
	
	
	/**
	 * Shift length in minutes, computed by setTimeDifference; saveShift stores it as the duration.
	 */
	private int diffInMinutes = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.shift_edit_fragment, null);
	  
		dbh = new DatabaseHelper(getActivity());
		shiftHelper = new ShiftHelper(getActivity());

		minBeforeValues = getResources().getIntArray(R.array.minutes_before);
		initViews();
		
		// The intent is consulted only when setShiftId was not called. A missing extra yields 0,
		// which is the new-shift case.
		if(shiftId == -1) shiftId = getActivity().getIntent().getLongExtra(INTENT_SHIFT_ID, 0);
		
		if(shiftId != 0){
			shift = shiftHelper.getShiftById(shiftId);
			
			startTime = new LocalTime(shift.getStartTimeHour(),shift.getStartTimeMinute());
			// The end time is the start plus the duration, so a shift past midnight wraps; for
			// example, 22:00 plus 480 minutes gives 06:00.
			endTime = startTime.plusMinutes(shift.getDuration());
			setTimeDifference();
		}else{
			
			shift = new Shift();
			shift.setmName("");
			shift.setmStartTimeHour(0);
			shift.setmStartTimeMinute(0);
			shift.setDuration(0);
			shift.setAlarmOffset(0);
			shift.setHasAlarm(false);
			shift.setmColor(getRandomColor());
			// A new shift is sorted after all existing entries.
			shift.setmSortOrder(shiftHelper.getNumberOfEntries());
			
			startTime = new LocalTime(0, 0);
			endTime = new LocalTime(0, 0);
		}
		
		setContentToViews();
		setListeners();
		
		return view;
	}

	public void setShiftId(long shiftId) {
		this.shiftId = shiftId;
		// Must be called before onCreateView, because that is where shiftId is checked for -1 and
		// where initViews reads showTopButtons.
		this.showTopButtons = false;
	}
	
	private void initViews(){
		ivOk = (ImageView) view.findViewById(R.id.bt_ok);
		
		if(!showTopButtons){
			view.findViewById(R.id.rl_buttons).setVisibility(View.GONE);
		}

		tvShiftStartTime = (TextView) view.findViewById(R.id.tv_shift_start_time);
		tvShiftEndTime = (TextView) view.findViewById(R.id.tv_shift_end_time);
		
		tvShiftStartTime.setTypeface(TypefaceCache.getTypeface("RobotoSlab-Thin.ttf"));
		tvShiftEndTime.setTypeface(TypefaceCache.getTypeface("RobotoSlab-Thin.ttf"));
		((TextView) view.findViewById(R.id.tv_sef_shiftname)).setTypeface(TypefaceCache.getTypeface("RobotoSlab-Bold.ttf"));
		((TextView) view.findViewById(R.id.tv_sef_reminder)).setTypeface(TypefaceCache.getTypeface("RobotoSlab-Thin.ttf"));
		((TextView) view.findViewById(R.id.tv_sef_tstart)).setTypeface(TypefaceCache.getTypeface("RobotoSlab-Thin.ttf"));
		((TextView) view.findViewById(R.id.tv_sef_tstop)).setTypeface(TypefaceCache.getTypeface("RobotoSlab-Thin.ttf"));
		etShiftName = (EditText) view.findViewById(R.id.et_shift_name);
		etShiftName.setTypeface(TypefaceCache.getTypeface("RobotoSlab-Thin.ttf"));
		swAlarm = (Switch) view.findViewById(R.id.sw_alarm);
		spAlarm = (Spinner) view.findViewById(R.id.sp_alarm);

		vpShiftColours = (ViewPager) view.findViewById(R.id.vpShiftColours);
	}
	
	private void setContentToViews(){
		etShiftName.setText(shift.getName());
		tvShiftStartTime.setText(getHumanReadableTime(startTime));
		tvShiftEndTime.setText(getHumanReadableTime(endTime));
		setSpinnerData();
		swAlarm.setChecked(shift.isHasAlarm());
		spAlarm.setOnItemSelectedListener(onSpinnerSelectListener);
		
		cpAdapter = new ColourPickerAdapter(getActivity(), vpShiftColours);
		cpAdapter.setOnColourChangedListener(this);
		vpShiftColours.setAdapter(cpAdapter);
		vpShiftColours.setOnPageChangeListener(this);
		
		cpAdapter.setStartColour(shift.getColor());
	}

	public void onColourChanged(int colour){
		shift.setmColor(colour);
		// Callbacks counted 0 and 1 leave hasChanges untouched, and from the third on a colour
		// change is flagged. The shift colour itself is updated on every call.
		if (count > 1)
			setChanged();
		count++;
	}
	
	private void setChanged(){
		hasChanges = true;
	}

	View.OnClickListener onClickStartTimeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The picker opens at the current start time and follows the device 12/24-hour
			// setting. A chosen time updates the label, recomputes the duration and flags a
			// change; the stop-time listener below does the same for the end.
			TimePickerDialog timePicker = new TimePickerDialog(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom),
					new TimePickerDialog.OnTimeSetListener() {

						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							startTime = new LocalTime(hourOfDay, minute);
							tvShiftStartTime.setText(getHumanReadableTime(startTime));
							
							setTimeDifference();
							setChanged();
						}
					}, startTime.getHourOfDay(), startTime.getMinuteOfHour(),
					android.text.format.DateFormat.is24HourFormat(getActivity()));
			timePicker.show();

		}
	};

	View.OnClickListener onClickStopTimeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TimePickerDialog timePicker = new TimePickerDialog(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom),
					new TimePickerDialog.OnTimeSetListener() {

						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							endTime = new LocalTime(hourOfDay, minute);
							tvShiftEndTime.setText(getHumanReadableTime(endTime));
							
							setTimeDifference();
							setChanged();
						}
					}, endTime.getHourOfDay(), endTime.getMinuteOfHour(),
					android.text.format.DateFormat.is24HourFormat(getActivity()));
			timePicker.show();

		}
	};

	CompoundButton.OnCheckedChangeListener onAlarmStateChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			reminderChanged = true;
			setChanged();
			shift.setHasAlarm(isChecked);
		}
	};

	AdapterView.OnItemSelectedListener onSpinnerSelectListener = new AdapterView.OnItemSelectedListener() {

		int count = 0;
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Android spinners report the initial selection once after layout. count skips that
			// first call, so loading the stored offset does not flag a change.
			if(count > 0){
				reminderChanged = true;
				// Positions map directly onto minBeforeValues, the same array that built the
				// spinner labels.
				shift.setAlarmOffset(minBeforeValues[position]);
				setChanged();
			}
			count++;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private View.OnClickListener onTrashClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			etShiftName.setText("");
		}
	};

	private void setSpinnerData() {
		String[] spinnerContent = new String[minBeforeValues.length];
		
		String minutes_before = getString(R.string.minutes_before);
		String hours_before = getString(R.string.hours_before);
		
		for(int i = 0 ; i < spinnerContent.length; i++){
			// Values over 60 are shown in whole hours by integer division; for example, 120 gives
			// "2" with the hours text. A value of 60 stays in minutes.
			spinnerContent[i] = minBeforeValues[i] > 60 ? minBeforeValues[i]/60 + " " + hours_before : minBeforeValues[i] + " " + minutes_before;
		}
		
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item , spinnerContent);
		spinnerAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
		int spinnerPos = 0;
		// An offset of 0 keeps position 0. Otherwise the last entry equal to the offset wins, and
		// an offset not found in the array also falls back to 0.
		if(shift.getAlarmOffset() != 0){
			for(int i = 0; i < minBeforeValues.length;i++){
				if(minBeforeValues[i] == shift.getAlarmOffset()){
					spinnerPos = i;
				}
			}
		}
		spAlarm.setAdapter(spinnerAdapter);
		spAlarm.setSelection(spinnerPos);
	}
	
	private void setListeners(){
		View rlStart = view.findViewById(R.id.rl_start_time);
		rlStart.setOnClickListener(onClickStartTimeListener); 
		
		View rlStop = view.findViewById(R.id.rl_stop_time);
		rlStop.setOnClickListener(onClickStopTimeListener);
		
		ivOk.setOnClickListener(this);
		ivOk.setOnTouchListener(this);
		
		swAlarm.setOnCheckedChangeListener(onAlarmStateChangeListener);
		
		view.findViewById(R.id.iv_clear_text).setOnClickListener(onTrashClicked);
		view.findViewById(R.id.iv_clear_text).setOnTouchListener(this);
		
		etShiftName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				setChanged();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	private LocalTime setTimeDifference(){
		// Subtracting the start's hours and minutes from the end gives the duration as a time of
		// day that wraps over midnight. With start 22:00 and end 06:00 the result is 08:00, which
		// is 480 minutes.
		LocalTime diff = endTime.minusHours(startTime.getHourOfDay()).minusMinutes(startTime.getMinuteOfHour());
		if(startTime.isAfter(endTime)){
			diff = diff.minusHours(24);
		}
		// Hours and minutes of diff collapse into minutes, so the duration stays below 1440, and
		// equal start and end give 0.
		diffInMinutes = diff.getMinuteOfHour() + (diff.getHourOfDay() * 60);
		return diff;
	}

	private String getHumanReadableTime(LocalTime time){
		// The format follows the device 12/24-hour setting; for example, 13:05 prints as "13:05"
		// or as "01:05 PM".
		DateTimeFormatter formater = DateTimeFormat.forPattern(android.text.format.DateFormat.is24HourFormat(getActivity()) ? "HH:mm" : "hh:mm aa");
		return formater.print(time);
	}
	
	private int getRandomColor() {
	    Random rnd = new Random();
	    // Each channel is drawn from 0 to 255, and Color.rgb returns a fully opaque colour.
	    return Color.rgb(rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The database helper opened in onCreateView is closed together with the view.
		dbh.close();
	}
	
	public void saveShift(){  
		// Widget state is copied into the shift on the UI thread before the background task reads
		// it.
		shift.setmName(etShiftName.getText().toString());
		
		shift.setmStartTimeHour(startTime.getHourOfDay());
		shift.setmStartTimeMinute(startTime.getMinuteOfHour());
		shift.setDuration(diffInMinutes);
		
		//Async because of db and calendar operations
		new AsyncTask<Void, Void, Void>(){

			@Override
			protected Void doInBackground(Void... params) {
				shiftHelper.createOrUpdateShift(shift);
				
				//UPDATE Events with shift
				// The activity may already be finished and the fragment detached by now.
				EventHelper helper = new EventHelper(ShiftSchedule.getAppContext());
				List<Event> events = helper.getAllEventsForShift(shift.getId());
				// The full sorted shift list is fetched once and passed to every event update.
				List<Shift> shifts = shiftHelper.getSortedShifts();
				
				for (Event event : events) {
					CalendarHelper.createOrUpdateEvent(event, shifts);
				}
				
				return null;
			}
		}.execute();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
	        int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		cpAdapter.setItemSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	public boolean hasChanges(){
		return hasChanges;
	}

	@Override
	public void onClick(View v) {
		saveAndFinish();
	}
	
	public void saveAndFinish(){
		// An empty name blocks saving and shows a notice; nothing is stored and the activity stays
		// open.
		if(etShiftName.getText().toString().length() != 0){
			// if an existing shift's reminder was changed, old events keep the old reminder. show info
			if(reminderChanged && (getActivity().getIntent().getLongExtra(INTENT_SHIFT_ID, -1) != -1)){
				Toast.makeText(getActivity(), R.string.reminder_change_for_new_events, Toast.LENGTH_LONG).show(); //show info about reminder
			}
			// check for duplicated colors
			List<Shift> shifts = ShiftHelper.getCachedSortedShifts();
			// Only other shifts are compared. A matching colour just shows a warning, and the save
			// still goes ahead.
			for(Shift tmpShift : shifts){
				if(!tmpShift.getId().equals(shift.getId())){
					if(tmpShift.getColor() == shift.getColor()){
						Toast.makeText(getActivity(), R.string.duplicate_colour, Toast.LENGTH_LONG).show();
						break; //break if a duplicate was found
					}
				}
			}
			
			// do the save
			saveShift();
			// saveShift only starts the background task, so the activity can finish before the
			// database and calendar writes complete.
			getActivity().finish();
		}else{
			Toast.makeText(getActivity(), R.string.shift_name_required, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Gives press feedback. A touch down dims the view to half opacity and records its bounds
		// in parent coordinates. A touch up, a touch outside, or a move out of those bounds
		// restores full opacity.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				v.setAlpha(.5f);
				rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
				break;
				
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_UP :
				v.setAlpha(1f);
				break;

			case MotionEvent.ACTION_MOVE:
				// restore alpha once the finger leaves the view
				if(!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())){
					v.setAlpha(1f);
				}
				break;

			default:
				return false;
		}
		
		// Returning false leaves the event unconsumed, so the click listener on the same view
		// still fires.
		return false;
	}

	/**
	 * Stores the new colour first, sets it on the shift, then rebuilds the pager adapter so the
	 * picker includes the colour and starts at it.
	 */
	public void addCustomColor(int color) {
		ShiftColour shiftColour = new ShiftColour(color);
		new ShiftColourHelper(getActivity()).createOrUpdateColour(shiftColour);
		shift.setmColor(color);
		cpAdapter = new ColourPickerAdapter(getActivity(), vpShiftColours);
		cpAdapter.setOnColourChangedListener(this);
		vpShiftColours.setAdapter(cpAdapter);
		cpAdapter.setStartColour(color);
	}
}
