/*
 * Shows one month as a grid of day cells and lets the user assign shifts to days by tapping,
 * dragging and popup actions. Each change is written to the database through EventHelper and
 * mirrored through CalendarHelper. Sorted shifts are cached in shifts, and the shown month's
 * events in eventsThisMonth; that cache is re-read after most writes, and updateEvents repaints
 * every day cell from it. Month changes from the buttons or from MonthFlingedEvent posts on the
 * EventBus run animateCalendar, which switches the month at the end of a slide-out and then
 * refreshes the title and cells. An open shift overview or the lock toggle passes a locked flag to
 * the calendar view. onCreateView must run before the lifecycle and touch callbacks, because it
 * creates the helpers and the caches they use.
 */
package de.allara.shiftschedule.fragments;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import de.allara.shiftschedule.R;
import de.allara.shiftschedule.activities.MainActivity;
import de.allara.shiftschedule.db.DatabaseHelper;
import de.allara.shiftschedule.db.EventHelper;
import de.allara.shiftschedule.db.ShiftHelper;
import de.allara.shiftschedule.model.Event;
import de.allara.shiftschedule.model.Shift;
import de.allara.shiftschedule.model.ShiftInEvent;
import de.allara.shiftschedule.preferences.Prefs;
import de.allara.shiftschedule.util.CalendarHelper;
import de.allara.shiftschedule.util.ImmersiveModeHelper;
import de.allara.shiftschedule.util.TypefaceCache;
import de.allara.shiftschedule.view.BackgroundBubbleView;
import de.allara.shiftschedule.view.CalendarCanvasView;
import de.allara.shiftschedule.view.CalendarCellsInitialised;
import de.allara.shiftschedule.view.CalendarView;
import de.allara.shiftschedule.view.Cell;
import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Receives cell-initialisation and shift-deletion callbacks, touch events for the previous and
 * next buttons (used for pressed-state alpha), and navigation drawer movement.
 */
public class CalendarFragment extends Fragment implements CalendarCellsInitialised, ShiftListEditFragment.ShiftsDeletedListener,
        View.OnTouchListener, DrawerLayout.DrawerListener {

    private static final String TAG = CalendarFragment.class.getName();
    /**
     * Action codes for animateCalendar: ACTION_NEXT_MONTH slides the grid upward, and both other
     * codes slide it downward.
     */
    private static final int ACTION_PREVIOUS_MONTH = 0;
    private static final int ACTION_NEXT_MONTH = 1;
    private static final int ACTION_CURRENT_MONTH = 2;

    private View rootView;

    //Views
    private CalendarView mCalendar;
    private CalendarCanvasView mCanvas;
    private BackgroundBubbleView mBackgroundBubbleView;
    private TextView mTitleMonth;
    private TextView mTitleYear;
    private ToggleButton mPlus;
    private ImageButton btHelp;
    private ImageButton btCurDate;
    private ToggleButton btLock;
    private LinearLayout mTitle;
    private LinearLayout llShiftOverview;
    private TableLayout tlShiftOverview;

    //Helper for background calculations
    private EventHelper eventHelper;
    private ShiftHelper shiftHelper;
    private DatabaseHelper databaseHelper;
    /**
     * Read directly by onDelete, onAdd and onNote without a reload, so every write path refreshes
     * it before those popups can run.
     */
    private List<Event> eventsThisMonth;
    /**
     * Sorted list from ShiftHelper; its order sets the cycling order of a single tap and the index
     * order used in the dialogs.
     */
    private List<Shift> shifts;

    /**
     * While true, taps and drags are ignored and the calendar is locked. It is set when the
     * overview opens and cleared only when the closing animation ends.
     */
    private boolean shiftOverviewOpened = false;
    /**
     * Tracks whether the top buttons are slid out, so the plus button knows which direction to
     * move them.
     */
    private boolean isButtonMenuOpen = false;
    private boolean calendarLocked;
    /**
     * Offset that keeps the shift overview off screen; it grows by the navigation bar height in
     * immersive mode.
     */
    private int translationShiftOverview = 0;
    /**
     * Bounds of the pressed button, captured on ACTION_DOWN so ACTION_MOVE can tell when the
     * finger leaves it.
     */
    private Rect rect;


    private View.OnClickListener mOnMenuButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleMenu();
        }
    };

    private View.OnClickListener mOnClickPlusButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opening moves help by one button width, lock by two and current date by three, so
            // they line up in a row; closing moves them back by the same amounts. For example,
            // with 48 px buttons the current-date button travels 144 px.
            if(isButtonMenuOpen) {
                btHelp.animate().xBy(btHelp.getWidth());
                btLock.animate().xBy(btLock.getWidth() * 2);
                btCurDate.animate().xBy(btCurDate.getWidth() * 3);
                isButtonMenuOpen = false;
            }
            else {
                btHelp.animate().xBy(btHelp.getWidth() * -1);
                btLock.animate().xBy(btLock.getWidth() * -2);
                btCurDate.animate().xBy(btCurDate.getWidth() * -3);
                isButtonMenuOpen = true;
            }

        }
    };

    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeLock = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Stored in the field and in Prefs, so initViews can restore the state the next time
            // the view is created.
            calendarLocked = isChecked;
            Prefs.setCalendarLocked(isChecked);
            updateCalendarStatusInView();
        }
    };

    private View.OnClickListener mOnDownButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCalendar != null) {
                animateCalendar(ACTION_NEXT_MONTH);
            }
        }
    };

    private View.OnClickListener mOnClickCurrDateButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCalendar != null) {
                // Skips the animation when the current month is already shown.
                if(!mCalendar.isCurrentMonth()) {
                    animateCalendar(ACTION_CURRENT_MONTH);
                }
            }
        }
    };

    private View.OnClickListener mOnUpButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCalendar != null) {
                animateCalendar(ACTION_PREVIOUS_MONTH);
            }
        }
    };

    private View.OnClickListener mOnClickHelpButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Rebuilds the table on each opening, two shift cells per row, so the overview
            // reflects the current shift list.
            if(!shiftOverviewOpened) {
                llShiftOverview.setVisibility(View.VISIBLE);
                llShiftOverview.setTranslationY(tlShiftOverview.getHeight());
                tlShiftOverview.removeAllViews();
                TableRow tr = null;
                int margin = (int) getResources().getDimension(R.dimen.shift_overview_item_margin);
                int height = (int) getResources().getDimension(R.dimen.shift_overview_item_height);

                int max;
                // Rounds the cell count up to an even number so the last row is full. For example,
                // 5 shifts give max 6: three rows, where the sixth cell has an empty name and
                // colour 0.
                if(shifts.size() % 2 == 0) {
                    max = shifts.size();
                } else {
                    max = shifts.size() + 1;
                }

                for(int i = 0; i < max; i++) {
                    // Every even index starts a new row, so index i goes into row i / 2.
                    if(i % 2 == 0) {
                        tr = new TableRow(getActivity());
                        tr.setLayoutParams(new TableLayout.LayoutParams(0, height));
                        tlShiftOverview.addView(tr);
                    }
                    Cell c = new Cell(getActivity());

                    TableRow.LayoutParams lp = new TableRow.LayoutParams(0, height, 1.0f);
                    // The left cell gets a right margin and the right cell a left margin, leaving
                    // a 2 × margin gap between the two columns.
                    if(i % 2 == 0) {
                        lp.setMargins(0, 0, margin, margin);
                    } else {
                        lp.setMargins(margin, 0, 0, margin);
                    }
                    c.setLayoutParams(lp);
                    if(i < shifts.size()) {
                        c.initHelpCell(shifts.get(i).getName());
                        c.setBgColor(shifts.get(i).getColor());
                    } else {
                        c.initHelpCell("");
                        c.setBgColor(0);
                    }
                    tr.addView(c);
                }

                // Starts from the off-screen offset and slides to 0 over 500 ms.
                llShiftOverview.setTranslationY(translationShiftOverview);

                llShiftOverview.animate().translationY(0.0f).setDuration(500).setListener(null);
                shiftOverviewOpened = true;
                // Locks the calendar while the overview covers it.
                updateCalendarStatusInView();
            }
        }
    };

    private CalendarView.OnCellTouchListener mOnCellTouchListener = new CalendarView.OnCellTouchListener() {
        @Override
        public void onTouch(Cell cell) {
            // A tap on a day cycles its shift. With shifts [A, B, C], an empty day becomes A, a
            // day with B becomes C, and a day with C loses its event. Taps are refused when no
            // shifts exist or the lock is on.
            if (!shiftOverviewOpened) {
                if (cell != null) {
                    if (shifts.size() == 0) {
                        Toast.makeText(getActivity(), R.string.no_shift_entered, Toast.LENGTH_LONG).show();
                    } else {
                        if (btLock.isChecked()) {
                            Toast.makeText(getActivity(), R.string.calendar_locked, Toast.LENGTH_SHORT).show();
                        } else {
                            int year = mCalendar.getYear();
                            int month = mCalendar.getMonth();
                            int day = cell.getDayOfMonth();

                            // Cells reported as transparent are not edited.
                            if (!cell.isTransparent()) {
                                Calendar curViewCal = Calendar.getInstance();
                                curViewCal.set(year, month, day);
                                // Reloads the month's events before deciding, so the decision uses
                                // stored data rather than a stale cache.
                                eventsThisMonth = eventHelper.getAllEventsInMonth(curViewCal);

                                if (EventHelper.containEvent(eventsThisMonth, day)) {
                                    Event curEvent = EventHelper.getEventByDay(eventsThisMonth, day);
                                    List<Shift> curShifts = curEvent.getShifts(shifts);
                                    // Only a single-shift day cycles. Its ShiftInEvent is
                                    // retargeted to the next shift in sorted order, and the last
                                    // shift wraps to deleting the whole event.
                                    if (curShifts.size() == 1) { //single shift: switch to the next one
                                        int index = shifts.indexOf(curShifts.get(0));
                                        if (index < shifts.size() - 1) {
                                            ShiftInEvent sie = curEvent.getShiftInEvents().get(0);
                                            sie.setShift(shifts.get(index + 1));

                                            eventHelper.createOrUpdateShiftInEvent(sie);
                                            mCalendar.updateCell(cell, getShiftColorsForEvent(curEvent), (curEvent.getNote() != null && !curEvent.getNote().isEmpty()));
                                            CalendarHelper.createOrUpdateEvent(curEvent, shifts);
                                        } else { //delete event
                                            deleteEventEverywhere(cell, curEvent);
                                        }
                                    } else if (curShifts.size() > 1) {
                                        onLongTouch(cell);
                                    }
                                } else {
                                    Calendar cal = Calendar.getInstance();
                                    cal.set(year, month, day);
                                    // The event is stored before the ShiftInEvent that refers to
                                    // it is created.
                                    Event newEvent = new Event(cal.getTime());
                                    eventHelper.createOrUpdateEvent(newEvent);
                                    ShiftInEvent sie = new ShiftInEvent(shifts.get(0), newEvent);
                                    eventHelper.createOrUpdateShiftInEvent(sie);
                                    List<Integer> colors = new ArrayList<Integer>();
                                    colors.add(shifts.get(0).getColor());
                                    mCalendar.updateCell(cell, colors, false);
                                    CalendarHelper.createOrUpdateEvent(newEvent, shifts);
                                    // Refreshes the cache so that the new event is seen by later
                                    // popup actions.
                                    eventsThisMonth = eventHelper.getAllEventsInMonth(curViewCal);
                                }
                                mCalendar.invalidate();
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onLongTouch(Cell cell) {
            System.out.println("Longclick");
            // The popup needs at least one shift to offer, so with an empty list only a notice is
            // shown.
            if (shifts.size() == 0) {
                Toast.makeText(getActivity(), R.string.no_shift_entered, Toast.LENGTH_LONG).show();
            } else {
                mCalendar.showPopup(cell);
            }
        }

        @Override
        public void onDrag(Cell initiator, Cell cell) {
            // Copies the initiator day's shifts onto the day the drag reaches; this is ignored
            // while the overview is open and for transparent cells.
            if (!shiftOverviewOpened && !cell.isTransparent() && initiator != null) {
                int year = mCalendar.getYear();
                int month = mCalendar.getMonth();
                int day = cell.getDayOfMonth();
                int initDay = initiator.getDayOfMonth();
                Calendar curViewCal = Calendar.getInstance();
                curViewCal.set(year, month, day);
                eventsThisMonth = eventHelper.getAllEventsInMonth(curViewCal);
                Event initEvent = EventHelper.getEventByDay(eventsThisMonth, initDay);

                //copy shifts into event, if existing, otherwise create event
                if (EventHelper.containEvent(eventsThisMonth, day)) {
                    Event curEvent = EventHelper.getEventByDay(eventsThisMonth, day);
                    // Dragging from a day without an event clears the target day entirely.
                    if (initEvent == null) {
                        //delete event entirely
                        deleteEventEverywhere(cell, curEvent);
                    } else {
                        // Merges the initiator's shifts into the existing target event, then
                        // repaints with the resulting colours and note flag.
                        eventHelper.addShifts(initEvent, curEvent, shifts);
                        mCalendar.updateCell(cell, getShiftColorsForEvent(curEvent), (curEvent.getNote() != null && !curEvent.getNote().isEmpty()));
                        CalendarHelper.createOrUpdateEvent(curEvent, shifts);
                    }
                } else {
                    Calendar cal = Calendar.getInstance();
                    cal.set(year, month, day);
                    // An empty target is created only when the initiator has an event; dragging
                    // from an empty day to an empty day changes nothing.
                    if (initEvent != null) {
                        Event newEvent = new Event(cal.getTime());
                        eventHelper.createOrUpdateEvent(newEvent);
                        eventHelper.copyShifts(initEvent, newEvent, shifts);
                        CalendarHelper.createOrUpdateEvent(newEvent, shifts);
                        mCalendar.updateCell(cell, getShiftColorsForEvent(newEvent), (newEvent.getNote() != null && !newEvent.getNote().isEmpty()));
                    }
                }

                mCalendar.invalidate();
                // Reloads the cache after the write, so the next drag step sees the new or changed
                // event.
                eventsThisMonth = eventHelper.getAllEventsInMonth(curViewCal);
            }

        }

        @Override
        public void onDelete(Cell cell) {
            // Looks the day up in the cached month events; no event or no shifts both show the
            // same "empty" notice.
            Event e = EventHelper.getEventByDay(eventsThisMonth, cell.getDayOfMonth());
            if (e == null) {
                Toast.makeText(getActivity(), R.string.popup_dialog_empty, Toast.LENGTH_LONG).show();
            } else {
                final List<Shift> cellShifts = e.getShifts(shifts);
                if (cellShifts.size() == 0) {
                    Toast.makeText(getActivity(), R.string.popup_dialog_empty, Toast.LENGTH_LONG).show();
                } else if (cellShifts.size() == 1) {
                    deleteEventEverywhere(cell, e);
                    mCalendar.clearPopup();
                } else {
                    showCheckboxDialog(cell, e, cellShifts, false);
                }
            }

        }

        @Override
        public void onAdd(Cell cell) {
            List<Shift> spareShifts;
            Event e = EventHelper.getEventByDay(eventsThisMonth, cell.getDayOfMonth());

            // The spare shifts are those not on the day yet. With no event this is the shifts list
            // itself, so every shift is offered.
            if (e == null) {
                spareShifts = shifts;
            } else {
                spareShifts = new ArrayList<>();
                List<Shift> cellShifts = e.getShifts(shifts);
                for (Shift shift : shifts) {
                    if (!cellShifts.contains(shift)) {
                        spareShifts.add(shift);
                    }
                }
            }

            // When every shift is already on the day there is nothing to add, so only a notice is
            // shown.
            if (spareShifts.size() == 0) {
                Toast.makeText(getActivity(), R.string.popup_dialog_all_added, Toast.LENGTH_LONG).show();
            } else {
                showCheckboxDialog(cell, e, spareShifts, true);
            }
        }

        @Override
        public void onNote(Cell cell) {
            // e is null for a day without an event; showNoteDialog treats that as a new note.
            Event e = EventHelper.getEventByDay(eventsThisMonth, cell.getDayOfMonth());
            showNoteDialog(e);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // initViews must run before setListeners, because the listeners attach to the views it
        // looks up.
        rootView = inflater.inflate(R.layout.calendar_fullscreen, container, false);
        initViews();
        setListeners();

        // The ORMLite helper is obtained once per fragment and released in onDestroy.
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        }
        this.eventHelper = new EventHelper(getActivity());
        this.shiftHelper = new ShiftHelper(getActivity());
        this.shifts = shiftHelper.getSortedShifts();
        // The first cache holds today's month, matching where the calendar starts.
        this.eventsThisMonth = eventHelper.getAllEventsInMonth(Calendar.getInstance());

        // The calendar reports back through initialised(), registered in setListeners, which
        // paints the cells through updateEvents.
        mCalendar.init();
        updateTitle();
        updateCalendarStatusInView();
        // Registers with the EventBus only when no subscriber for MonthFlingedEvent exists yet.
        if (!EventBus.getDefault().hasSubscriberForEvent(MonthFlingedEvent.class)) {
             EventBus.getDefault().register(this);
        }
        return rootView;
    }

    /**
     * Called by the EventBus for MonthFlingedEvent posts; isNextMonth chooses forward or backward
     * navigation.
     */
    public void onEvent(MonthFlingedEvent event) {
        animateCalendar(event.isNextMonth ? ACTION_NEXT_MONTH : ACTION_PREVIOUS_MONTH);
    }

    /**
     * Passes motion events from the EventBus to the background bubble view.
     */
    public void onEvent(MotionEvent event) {
        mBackgroundBubbleView.onEvent(event);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so the destroyed view no longer receives
        // bus events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The calendar is reset only on API levels above 15.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            mCalendar.reset();
        }
        //update shift and event data in case it has changed
        this.shifts = shiftHelper.getSortedShifts();
        // Shifts are reloaded first, so the background and the repainted cells use the current
        // shift colours.
        mBackgroundBubbleView.refreshBackground();
        updateEvents();

    }

    @Override
    public void shiftsDeleted() {
        // Another screen removed shifts, so the shift list is reloaded and every cell repainted
        // without the deleted ones.
        this.shifts = shiftHelper.getSortedShifts();
        updateEvents();
    }

    private void initViews() {
        // Read before setListeners, which applies it to the lock toggle.
        calendarLocked = Prefs.isCalendarLocked();
        btHelp = (ImageButton) rootView.findViewById(R.id.bt_top_menu_help);
        btLock = (ToggleButton) rootView.findViewById(R.id.bt_top_menu_lock);
        btCurDate = (ImageButton) rootView.findViewById(R.id.bt_top_menu_cur_date);
        tlShiftOverview = (TableLayout) rootView.findViewById(R.id.tl_shift_overview);
        llShiftOverview = (LinearLayout) rootView.findViewById(R.id.ll_shift_overview);

        TextView tvColorcode = (TextView) rootView.findViewById(R.id.tv_colourcode);
        tvColorcode.setTypeface(TypefaceCache.getTypeface("RobotoSlab-Bold.ttf"));

        mPlus = (ToggleButton) rootView.findViewById(R.id.bt_top_menu_open_close);
        mTitle = (LinearLayout) rootView.findViewById(R.id.calendar_title);
        mTitleMonth = (TextView) rootView.findViewById(R.id.calendar_month);
        mTitleYear = (TextView) rootView.findViewById(R.id.calendar_year);
        mTitleMonth.setTypeface(TypefaceCache.getTypeface("RobotoSlab-Light.ttf"));
        mTitleYear.setTypeface(TypefaceCache.getTypeface("RobotoSlab-Light.ttf"));
        mCalendar = (CalendarView) rootView.findViewById(R.id.calendar);
        mCanvas = (CalendarCanvasView) rootView.findViewById(R.id.calendar_canvas);
        // Any press on the canvas while the overview is open closes it. Returning false lets the
        // same touch reach other handlers.
        mCanvas.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (shiftOverviewOpened) {
                        closeShiftOverview();
                    }
                }
                return false;
            }
        });
        mBackgroundBubbleView = (BackgroundBubbleView) rootView.findViewById(R.id.dismiss_popup);
        mBackgroundBubbleView.init(mCanvas);
        // Default hiding offset, replaced below when immersive mode applies.
        translationShiftOverview = (int) getResources().getDimension(R.dimen.shift_overview_height);

        //Add padding to layout when in immersive mode
        ImmersiveModeHelper.addPadding(rootView.findViewById(R.id.ll_calendarscreen_main), getActivity());
        ImmersiveModeHelper.addPadding(mCanvas, getActivity());
        ImmersiveModeHelper.addBottomPadding(llShiftOverview, getActivity());
        //Changes shift overview layout params in immersive mode
        if (ImmersiveModeHelper.hasImmersive(getActivity())) {
            ViewGroup.LayoutParams params = llShiftOverview.getLayoutParams();
            params.height = getResources().getDimensionPixelSize(R.dimen.shift_overview_height) +
                    getResources().getDimensionPixelSize(getResources().getIdentifier("navigation_bar_height","dimen", "android"));
            translationShiftOverview = params.height;
            llShiftOverview.setLayoutParams(params);
        }
    }

    private void setListeners() {
        btCurDate.setOnClickListener(mOnClickCurrDateButton);
        btHelp.setOnClickListener(mOnClickHelpButton);
        // The checked state is restored before the change listener is attached, so restoring does
        // not write Prefs again.
        btLock.setChecked(calendarLocked);


        mPlus.setOnClickListener(mOnClickPlusButton);

        rootView.findViewById(R.id.menu_btn).setOnClickListener(mOnMenuButtonClicked);
        rootView.findViewById(R.id.calendar_prev).setOnClickListener(mOnUpButtonClicked);
        // The fragment itself handles touches on both arrow buttons for the pressed alpha; clicks
        // still go to the navigation listeners because onTouch returns false.
        rootView.findViewById(R.id.calendar_prev).setOnTouchListener(this);
        rootView.findViewById(R.id.calendar_next).setOnClickListener(mOnDownButtonClicked);
        rootView.findViewById(R.id.calendar_next).setOnTouchListener(this);
        btLock.setOnCheckedChangeListener(mOnCheckedChangeLock);
        mCalendar.setOnCellTouchListener(mOnCellTouchListener);
        mCalendar.setCalendarCellsInitialised(this);
        mCalendar.setCanvasView(mCanvas);
        // Registered through a static setter, so this fragment is notified when shifts are deleted
        // elsewhere.
        ShiftListEditFragment.setShiftsDeletedListener(this);
        ((MainActivity) getActivity()).registerDrawerListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the helper only if one was obtained, then clears the field so the release
        // cannot repeat.
        if (databaseHelper != null) {
            // release the helper when done
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

    @Override
    public void initialised() {
        updateEvents();
    }

    public void updateCalendarStatusInView() {
        // Editing is refused while the overview is open or while the lock is on.
        mCalendar.setCalendarLocked(shiftOverviewOpened || calendarLocked);
    }

    /**
     * Handles the three calendar animations, previous/next Month or go on
     * the current month
     * @param action either ACTION_PREVIOUS_MONTH, ACTION_NEXT_MONTH or ACTION_CURRENT_MONTH
     */
    private void animateCalendar(final int action) {
        // The title fades out and the grid slides 1000 px up for the next month or down otherwise,
        // both over 200 ms.
        mTitle.animate().alpha(0f).setDuration(200);
        mCalendar.animate().y(action == ACTION_NEXT_MONTH ? -1000 : 1000).setDuration(200).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The month is switched only after the grid is off screen, so the swap is not
                // visible.
                switch (action) {
                    case ACTION_PREVIOUS_MONTH:
                        mCalendar.previousMonth();
                        break;

                    case ACTION_NEXT_MONTH:
                        mCalendar.nextMonth();
                        break;

                    case ACTION_CURRENT_MONTH:
                        mCalendar.goToday();
                        break;

                }
                // The title and cells are refreshed for the new month before the grid reappears.
                updateTitle();
                updateEvents();
                // The grid restarts at y 0, invisible and at double size, then grows back to
                // normal size while fading in over 450 ms, giving a zoom-in effect.
                mCalendar.setAlpha(0);
                mCalendar.setY(0);
                mCalendar.setScaleX(2);
                mCalendar.setScaleY(2);
                mCalendar.animate().alpha(1).scaleX(1).scaleY(1).setDuration(450).y(0).setListener(null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }


            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void toggleMenu() {
        ((MainActivity) getActivity()).toggleMenu();
    }



    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking strips the pointer-index bits, so pointer actions compare against the plain
        // action codes.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(0.5f);
                // The rect is in parent coordinates, while event x and y are relative to the view.
                // The check below adds left and top: a button at left 10 with a touch at x 5 tests
                // point 15.
                rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                break;
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
                // Releasing restores the resting alpha of 0.7 from the pressed 0.5.
                v.setAlpha(0.7f);
                break;
            case MotionEvent.ACTION_MOVE:
                //finger left the button bounds
                if(!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())){
                    v.setAlpha(0.7f);
                }
                break;
        }
        // Returning false leaves the touch unconsumed, so the button's click listener still fires.
        return false;
    }

    private void closeShiftOverview() {
        // Slides the overview back down by the hiding offset over 500 ms. It is hidden and the
        // calendar unlocked only at the end, so edits stay blocked during the slide.
        llShiftOverview.animate().translationY(translationShiftOverview).setDuration(500).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                llShiftOverview.setVisibility(View.GONE);
                shiftOverviewOpened = false;
                updateCalendarStatusInView();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Updates title with current year and month
     */
    private void updateTitle() {
        // Formats the full month name and the four-digit year in the default locale, then fades
        // the title in to undo the fade-out in animateCalendar.
        final Date date = mCalendar.getCurrentDate();
        final String month = "MMMM";
        final String year = "yyyy";
        SimpleDateFormat df_month = new SimpleDateFormat(month, Locale.getDefault());
        SimpleDateFormat df_year = new SimpleDateFormat(year, Locale.getDefault());

        mTitleMonth.setText(df_month.format(date));
        mTitleYear.setText(df_year.format(date));

        mTitle.animate().alpha(1f).setDuration(500).setListener(null);
    }

    private void updateEvents() {
        // Repaints from scratch. First every day from 1 to the month's actual length is cleared
        // with colour 0 (28 days for a non-leap February), then only days with events are painted.
        // This keeps a removed event from leaving its old colours behind.
        Calendar curCalendar = Calendar.getInstance();
        curCalendar.setTime(mCalendar.getCurrentDate());

        //Clear Events of current month
        List<Integer> transparent = new ArrayList<>();
        transparent.add(0);
        for (int i = 1; i <= curCalendar.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
            mCalendar.updateCell(i, transparent, false);
        }

        // Refreshes the cache for the shown month, which may differ from today's month after
        // navigation.
        eventsThisMonth = eventHelper.getAllEventsInMonth(curCalendar);

        //Set new Events of current month
        for (Event e : eventsThisMonth) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(e.getDate());
            // Cells are addressed by day of month, taken from each event's stored date.
            mCalendar.updateCell(cal.get(Calendar.DAY_OF_MONTH), getShiftColorsForEvent(e), (e.getNote() != null && !e.getNote().isEmpty()));
        }
        mCalendar.invalidate();
        // Keeps the background view in step with the month now shown.
        mBackgroundBubbleView.setMonth(mCalendar.getMonth());
    }

    /**
     * Returns a list of colours in the passed event.
     */
    private List<Integer> getShiftColorsForEvent(Event e) {
        // A null event gives an empty list. Otherwise there is one colour per shift on the event,
        // in the order e.getShifts returns them.
        List<Shift> eventShifts;
        List<Integer> colours;
        if (e == null) {
            colours = new ArrayList<>();
        } else {
            eventShifts = e.getShifts(shifts);
            colours = new ArrayList<>();
            for (Shift shift : eventShifts) {
                colours.add(getShiftColourForId(shift.getId()));
            }
        }
        return colours;
    }

    /**
     * Returns the colour(int) of the shift with the given id
     * @param id id of the shift
     * @return int represantation of the colour, 0 if no shift has this id
     */
    private int getShiftColourForId(long id) {
        for(Shift shift : shifts) {
            if(shift.getId().equals(id)) {
                return shift.getColor();
            }
        }
        return 0;
    }

    /**
     * Delete event from the calendar and database, also update calendar
     * @param cell cell to change
     * @param e event to delete
     */
    private void deleteEventEverywhere(Cell cell, Event e) {
        // The calendar mirror is removed first, then the database row; the cell is painted with a
        // single colour 0, and the cache is reloaded so later popups no longer find the event.
        CalendarHelper.deleteEvent(e, false);
        eventHelper.deleteEvent(e);
        List<Integer> colors = new ArrayList<>();
        colors.add(0);
        mCalendar.updateCell(cell, colors, false);
        Calendar curCalendar = Calendar.getInstance();
        curCalendar.setTime(mCalendar.getCurrentDate());
        eventsThisMonth = eventHelper.getAllEventsInMonth(curCalendar);
    }

    /**
     * Display a Dialog
     * shows text and text-edit
     * @param e event note is assigned to
     */
    private void showNoteDialog(final Event e) {
        // A note counts as new when there is no event, no note or an empty one; deleting sets the
        // note to "", so it becomes new again.
        final boolean isNew = e == null || e.getNote() == null || e.getNote().isEmpty();
        final EditText editText = new EditText(getActivity());
        editText.setText(isNew ? "" : e.getNote());
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));

        builder.setTitle(getResources().getString(isNew ? R.string.note_new : R.string.note_edit)).setView(editText).setPositiveButton(R.string.note_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = editText.getText().toString();
                // Without an event for the day the text is not stored, and only the popup closes.
                if (e != null) {
                    e.setNote(text);
                    eventHelper.createOrUpdateEvent(e);
                    updateEvents();
                    Toast.makeText(getActivity(), R.string.note_created, Toast.LENGTH_LONG).show();
                }
                mCalendar.clearPopup();
            }

        }).setNegativeButton(R.string.newsletter_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mCalendar.clearPopup();
            }
        });

        // Delete is offered only for an existing note, so e is not null inside this handler.
        if (!isNew) {
            builder.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    e.setNote("");
                    eventHelper.createOrUpdateEvent(e);
                    updateEvents();
                    Toast.makeText(getActivity(), R.string.note_deleted, Toast.LENGTH_LONG).show();
                    mCalendar.clearPopup();
                }
            });
        }

        final AlertDialog dialog = builder.create();
        dialog.show();

        // For a new note the field takes focus after the dialog is shown, and the focus listener
        // then forces the soft keyboard to appear.
        if (isNew) {
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        dialog.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
            });
            editText.requestFocus();
        }
    }


    private void showCheckboxDialog(final Cell cell, final Event event, final List<Shift> shiftList, final boolean isAddOperation) {
        // Dialog rows follow shiftList order, so a ticked row index maps directly back to a shift.
        CharSequence[] items = new CharSequence[shiftList.size()];
        for (int i = 0; i < shiftList.size(); i++) {
            items[i] = shiftList.get(i).getName();
        }


        // Holds ticked row indices. Removing by indexOf gives remove(int) a position, so the entry
        // is removed rather than the element at that index.
        final List<Integer> selectedIndizes = new ArrayList<>();
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
        builder.setTitle(getResources().getString(isAddOperation ? R.string.popup_dialog_add : R.string.popup_dialog_delete));
        builder.setMultiChoiceItems(items, null, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int indexSelected,
                                boolean isChecked) {
                if (isChecked) {
                    selectedIndizes.add(indexSelected);
                } else if (selectedIndizes.contains(indexSelected)) {
                    selectedIndizes.remove(selectedIndizes.indexOf(indexSelected));
                }
            }
        }).setPositiveButton(getString(R.string.popup_okay), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Event e = event;
                        if(isAddOperation) {
                            // In add mode an event is created only for a day without one and only
                            // when something is ticked. It is stored before the ShiftInEvents that
                            // refer to it.
                            if(e == null && selectedIndizes.size() > 0) {
                                Calendar cal = Calendar.getInstance();
                                cal.set(mCalendar.getYear(), mCalendar.getMonth(), cell.getDayOfMonth());
                                e = new Event(cal.getTime());
                                eventHelper.createOrUpdateEvent(e);
                                Calendar curCalendar = Calendar.getInstance();
                                curCalendar.setTime(mCalendar.getCurrentDate());
                                eventsThisMonth = eventHelper.getAllEventsInMonth(curCalendar);
                            }

                            for(Integer index : selectedIndizes) {
                                ShiftInEvent sie = new ShiftInEvent(shiftList.get(index), e);
                                eventHelper.createOrUpdateShiftInEvent(sie);
                            }
                        } else {
                            // In delete mode each ticked shift removes the first ShiftInEvent with
                            // the same shift id, from the database and from the calendar mirror by
                            // its calendar id.
                            for(Integer index : selectedIndizes) {
                                for(ShiftInEvent shiftInEvent : e.getShiftsCollection()) {
                                    if(shiftInEvent.getShift().getId().equals(shiftList.get(index).getId())) {
                                        eventHelper.deleteShiftInEvent(shiftInEvent);
                                        CalendarHelper.deleteCalendarId(shiftInEvent.getCalendarId());
                                        break;
                                    }
                                }
                            }
                            // Ticking every listed shift deletes the event from the database
                            // and from the month's cache.
                            if(selectedIndizes.size() == shiftList.size()) {
                                eventHelper.deleteEvent(e);
                                eventsThisMonth.remove(e);
                            }
                        }
                        mCalendar.clearPopup();
                        // e stays null when add mode ticked nothing on an empty day, and then no
                        // cell is repainted.
                        if(e != null)
                        {
                            mCalendar.updateCell(cell, getShiftColorsForEvent(e), (e.getNote() != null && !e.getNote().isEmpty()));
                            CalendarHelper.createOrUpdateEvent(e, shifts);
                        }

                    }
                }).setNegativeButton(getString(isAddOperation ? R.string.popup_cancel : R.string.popup_remove_all), new DialogInterface.OnClickListener() {
                    // The negative button only closes the dialog in add mode. In delete mode,
                    // labelled remove all, it deletes the whole event.
                    public void onClick(DialogInterface dialog, int id) {
                        mCalendar.clearPopup();
                        selectedIndizes.clear();
                        for (int i = 0; i < shiftList.size(); i++) {
                            selectedIndizes.add(i);
                        }
                        if (!isAddOperation) {
                            deleteEventEverywhere(cell, event);
                        }
                    }
                }
        );
        final AlertDialog dialog = builder.create();
        // Tapping outside dismisses the dialog without a choice, like the add-mode cancel.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void onDrawerSlide(View view, float slideOffset) {
        // Bubble animation pauses while the drawer moves and resumes in onDrawerClosed. Past a 10%
        // slide, a pending long click on a cell is cancelled.
        mBackgroundBubbleView.setAnimationStatus(false);
        if(slideOffset >= 0.1) {
            mCalendar.cancelLongClickHandler();
        }
    }

    @Override
    public void onDrawerOpened(View view) {

    }

    @Override
    public void onDrawerClosed(View view) {
        mBackgroundBubbleView.setAnimationStatus(true);
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    /**
     * Posted on the EventBus when a month is flung; isNextMonth true moves forward, false moves
     * back.
     */
    public static class MonthFlingedEvent {
        public boolean isNextMonth;

        public MonthFlingedEvent(boolean isNextMonth){
            this.isNextMonth = isNextMonth;
        }
    }
}
