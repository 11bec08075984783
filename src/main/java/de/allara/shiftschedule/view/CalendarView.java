/*
 * Month calendar grid built as a TableLayout of seven rows: a weekday title row followed by six
 * week rows of Cell views, all collected in cells, where index 7 * row + column gives a cell's
 * place. MonthDisplayHelper supplies the day numbers. init or reset builds the grid, and month
 * navigation refills the same rows through initCells. Touches become tap, long-press and drag
 * callbacks on OnCellTouchListener, while the shared CalendarCanvasView draws focus pulses and the
 * action popup over the grid.
 */
package de.allara.shiftschedule.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.MonthDisplayHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

import de.allara.shiftschedule.R;
import de.allara.shiftschedule.ShiftSchedule;
import de.allara.shiftschedule.preferences.Prefs;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarView extends TableLayout implements View.OnLongClickListener {

	/**
	 * DELAY_CLICK is both the press time before the touched cell is focused and the minimum time
	 * before a move counts as a drag; DELAY_LONG_CLICK is the press time before onLongTouch fires.
	 */
	public static int DELAY_CLICK = 150;
	static int DELAY_LONG_CLICK = 750;
	private static final String TAG = "CalendarView";


	MonthDisplayHelper mHelper;
	private Calendar mRightNow = null;
	private Cell mToday = null;
	/**
	 * Static, so every CalendarView shares one overlay; it must be set through setCanvasView
	 * before initCells runs.
	 */
	static CalendarCanvasView canvasView;

	private OnCellTouchListener mOnCellTouchListener = null;
	private CalendarCellsInitialised calendarCellsInitialised;

	/**
	 * Holds a Calendar day constant such as Calendar.SUNDAY and decides both the title order and
	 * the helper's row layout.
	 */
	private int weekStartDay = Calendar.SUNDAY;
	private boolean mTitleWasCreated = false;
	/**
	 * True once the six week rows exist as children 1 to 6, so later initCells calls reuse them
	 * instead of inflating new ones.
	 */
	private boolean tableRowsInflated = false;

	private boolean calendarLocked = false;
	private boolean popupOpen;
    private List<Cell> cells = new ArrayList<>();


    public CalendarView(Context context) {
		super(context);
		this.setWillNotDraw(false);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setWillNotDraw(false);
		this.weekStartDay = Prefs.getWeekStartDay();
	}

	public CalendarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		this.setWillNotDraw(false);
		this.weekStartDay = Prefs.getWeekStartDay();
	}

	public void setCanvasView(CalendarCanvasView canvasView) {
		CalendarView.canvasView = canvasView;
	}

	public CalendarView() {
		this(ShiftSchedule.getAppContext());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Every cell is told a seventh of the grid height, and the overlay receives the grid's
		// window y so it can convert cell bounds into its own coordinates.
		super.onLayout(changed, l, t, r, b);
		for (Cell cell : cells) {
			cell.tellHeight(this.getHeight() / 7);
		}

		int[] position = new int[2];
		this.getLocationInWindow(position);
        if (canvasView != null) {
            canvasView.notifyPosition(position[1]);
        }
	}

	/**
	 * Rebuilds the grid from scratch for the month on display, picking up the current week-start
	 * setting; init must have run first, since this reads the old helper's year and month.
	 */
	public void reset() {
		// The week start may have changed in the settings since init.
		weekStartDay = Prefs.getWeekStartDay();
		mHelper = new MonthDisplayHelper(mHelper.getYear(), mHelper.getMonth(), weekStartDay);
		mTitleWasCreated = false;
		tableRowsInflated = false;
		this.removeAllViews();
        this.cells.clear();
		createTitleRow();
		initCells();
        if (calendarCellsInitialised != null) {
            calendarCellsInitialised.initialised();
        }
	}

	/**
	 * Builds the grid for the current month; the canvas view must already be set, because
	 * initCells initialises it.
	 */
	public void init () {
		this.setOnLongClickListener(this);

        weekStartDay = Prefs.getWeekStartDay();
        mRightNow = Calendar.getInstance();
        mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR), mRightNow.get(Calendar.MONTH),
                weekStartDay);

        createTitleRow();
        initCells();
        if (calendarCellsInitialised != null) {
            calendarCellsInitialised.initialised();
        }
    }

    public void setCalendarCellsInitialised (CalendarCellsInitialised calendarCellsInitialised) {
         this.calendarCellsInitialised = calendarCellsInitialised;
    }

	public void setOnCellTouchListener(OnCellTouchListener listener) {
		mOnCellTouchListener = listener;
	}

	/**
	 * Fills the six week rows for the helper's month. Each slot gets the helper's digit and a flag
	 * saying whether it lies in that month, which picks between the two Cell.init forms. Today's
	 * cell is marked only when the displayed month is the current one.
	 */
	public void initCells() {

		MonthDay[][] days = new MonthDay[6][7];
		int[] digits;
		for (int row = 0; row < days.length; row++) {
			digits = mHelper.getDigitsForRow(row);
			for (int column = 0; column < digits.length; column++) {
				if (mHelper.isWithinCurrentMonth(row, column)) {
					days[row][column] = new MonthDay(digits[column], true);
				} else {
					days[row][column] = new MonthDay(digits[column]);
				}
			}
		}

		Calendar today = Calendar.getInstance();
		// day stays 0 outside the current month, so no cell matches it as today.
		int day = 0;
		mToday = null;
		if (mHelper.getYear() == today.get(Calendar.YEAR)
				&& mHelper.getMonth() == today.get(Calendar.MONTH)) {
			day = today.get(Calendar.DAY_OF_MONTH);
		}

		TableRow tablerow;

		for (int row = 0; row < 6; row++) {
			if (!tableRowsInflated) {
				// inflate calendar table rows
				tablerow = (TableRow) ((LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.table_row, this, false);
				// each row takes a seventh of the calendar height, as the title row does
				tablerow.setLayoutParams(new LayoutParams(0, this.getHeight() / 7));
			} else {
				// Child 0 is the title row, so week row n is child n + 1.
				tablerow = (TableRow) this.getChildAt(row + 1);
			}
			for (int column = 0; column < 7; column++) {
                Cell cell;
				if (days[row][column].thisMonth) {
					cell = (Cell) tablerow.getChildAt(column);
					cell.init(days[row][column].day);
				} else {
					cell = (Cell) tablerow.getChildAt(column);
					cell.init(days[row][column].day, true);
				}
                cells.add(cell);
				if (days[row][column].day == day && days[row][column].thisMonth) {
					// Adding 1 to the row skips the seven title cells at the start of cells: row
					// 0, column 3 gives index 10.
					mToday = cells.get((row + 1) * 7 + column);
					mToday.setToday();
					this.invalidate();
				}
			}
			if (!tableRowsInflated) {
				// add table row to the calendar table
				this.addView(tablerow);
			}
		}
		tableRowsInflated = true;
		// Each refill also re-initialises the overlay, which hides any open popup.
		canvasView.init(CalendarView.this);
	}

	/**
	 * Rotates the weekday names so the week-start day comes first; with weekStartDay 2, entry 2
	 * lands in column 0 and entry 1 in column 6. It runs once until reset clears the flag.
	 */
	private void createTitleRow() {
		if (!mTitleWasCreated) {
			String[] orgWeekdays = getResources().getStringArray(R.array.weekdays);
			String[] weekdays = new String[7];
			for (int i=0; i<orgWeekdays.length; i++){
				weekdays[(i-weekStartDay+7) % 7] = orgWeekdays[i];
			}
			TableRow tr = (TableRow) ((LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.table_row, this, false);
			for (int column = 0; column < weekdays.length; column++) {
				Cell c = (Cell) tr.getChildAt(column);
				c.initTextCell(weekdays[column]);
				cells.add(c);
			}
			this.addView(tr);
			mTitleWasCreated = true;
		}
	}

	/**
	 * A day number shown in the grid and whether it belongs to the
	 * displayed month.
	 */
	class MonthDay {
		int day;
		boolean thisMonth;

		public MonthDay(int day) {
			this(day, false);
		}

		public MonthDay(int day, boolean thisMonth) {
			this.day = day;
			this.thisMonth = thisMonth;
		}
	}




	public int getYear() {
		return mHelper.getYear();
	}

	public int getMonth() {
		return mHelper.getMonth();
	}

	public void nextMonth() {
		mHelper.nextMonth();
		initCells();
		this.invalidate();
	}

	public void previousMonth() {
		mHelper.previousMonth();
		initCells();
		this.invalidate();
	}

	public void goToday() {
		mRightNow = Calendar.getInstance();
		mHelper = new MonthDisplayHelper(mRightNow.get(Calendar.YEAR),
                mRightNow.get(Calendar.MONTH), weekStartDay);
		 initCells();
		 this.invalidate();
	}

	/**
	 * Compares against mRightNow, the time captured by init or goToday, not the current clock.
	 */
	public boolean isCurrentMonth() {
		return mHelper.getMonth() == mRightNow.get(Calendar.MONTH)
				&& mHelper.getYear() == mRightNow.get(Calendar.YEAR);
	}

	public Date getCurrentDate() {
		Calendar c = Calendar.getInstance();
		// The day is set to 15 before year and month so a month switch cannot roll over, as a 31st
		// moved into February would.
		c.set(Calendar.DAY_OF_MONTH, 15);
		c.set(Calendar.YEAR, mHelper.getYear());
		c.set(Calendar.MONTH, mHelper.getMonth());
		return c.getTime();
	}

    /**
     * Consumes long clicks; long presses are handled instead by the timed runnable in
     * onTouchEvent.
     */
    @Override public boolean onLongClick(View v){
		return true;
	}
	

	public static interface OnCellTouchListener {
		public void onTouch(Cell cell);
		public void onLongTouch(Cell cell);
		public void onDrag(Cell initiator, Cell cell);
		public void onDelete(Cell cell);
		public void onAdd(Cell cell);
        public void onNote(Cell cell);
	}

	/**
	 * The cell where the current press began; it is the drag source and the target of the focus
	 * and long-press callbacks.
	 */
	private Cell initiator;
	Handler longClickHandler = new Handler();
	/**
	 * Fires onLongTouch once per press if nothing has cancelled the gesture, then marks it
	 * cancelled so the following UP sends no tap and later moves send no drag.
	 */
	Runnable longClickRunnable = new Runnable() {
		@Override
		public void run() {
			if (!eventCancelled) {
				if (mOnCellTouchListener != null) {
					mOnCellTouchListener.onLongTouch(initiator);
				}
				eventCancelled = true;
			}
		}
	};
    /**
     * The last cell reported through onDrag, so moving within one cell calls onDrag only once.
     */
    private Cell lastElement;

    public Handler triggerFirstElementHandler = new Handler();
	public Runnable triggerFirstElementRunnable = new Runnable() {
		@Override
		public void run() {
			if (!eventCancelled && mOnCellTouchListener != null && initiator != null) {
				initiator.setFocused(true);
			}
		}
	};
	/**
	 * eventCancelled stops the current gesture's callbacks; hasMoved records that the finger
	 * reached another cell, which suppresses the tap on UP.
	 */
	boolean eventCancelled = false;
	boolean hasMoved = false;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean hit = true;
		// Touches go to EventBus only while no popup is open; this is checked before DOWN closes
		// the popup.
		if (!popupOpen) {
            EventBus.getDefault().post(event);
        }
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (calendarLocked) { // trigger jump to day.
					if (mOnCellTouchListener != null) {
						mOnCellTouchListener.onTouch(getCell(event.getX(),
								event.getY()));
					}
				} else if (!popupOpen) {
					// Schedules the long press after DELAY_LONG_CLICK and the focus highlight
					// after DELAY_CLICK; an UP or a drag before then removes the long press.
					longClickHandler.postDelayed(longClickRunnable, DELAY_LONG_CLICK);
					triggerFirstElementHandler.postDelayed(triggerFirstElementRunnable, DELAY_CLICK);
					initiator = getCell(event.getX(), event.getY());
					eventCancelled = false;
					hasMoved = false;
				} else {
					// The tap that closes the popup starts no gesture, so its UP paints nothing.
					eventCancelled = true;
				}
				// Every DOWN closes the popup.
				clearPopup();
				break;
			case MotionEvent.ACTION_UP:
				if (!calendarLocked && !popupOpen) {
					if (mOnCellTouchListener != null) {
						Cell element = getCell(event.getX(), event.getY());
						// Removes the pending long press and drops the initiator's highlight
						// before any tap is reported.
						cancelLongClickHandler();
						if (!hasMoved && element != null && !eventCancelled) {
							initiator = null;
							mOnCellTouchListener.onTouch(element);
						}
					}
					lastElement = null;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!calendarLocked && !eventCancelled && !popupOpen) {
					Cell element = getCell(event.getX(), event.getY());
					if (element != null && element != initiator
                            && element != lastElement) {
						cancelLongClickHandler();
						hasMoved = true;
						// Reaching another cell less than DELAY_CLICK after DOWN cancels the whole
						// gesture: leaving the first cell after 100 ms with the default 150 gives
						// neither drag nor tap, while after 200 ms it becomes a drag.
						if (event.getEventTime() - event.getDownTime() < DELAY_CLICK) {
							eventCancelled = true;
							return hit;
						}
                        lastElement = element;
						if (mOnCellTouchListener != null && !eventCancelled) {
							mOnCellTouchListener.onDrag(initiator, element);
						}
					}
				}
		}
		// The parent's handling still runs for every event, and its result is returned.
		hit = super.onTouchEvent(event);
		return hit;
	}

	public void cancelLongClickHandler() {
		longClickHandler.removeCallbacks(longClickRunnable);
		if (initiator != null) {
			initiator.setFocused(false);
		}
	}

	/**
	 * Maps a cell's index in cells to its pixel box, with each column a seventh of the width and
	 * each row a seventh of the height; the box is sizex tall. For example, index 10 on a 700x700
	 * grid gives left 300, top 100, right 400, bottom 200.
	 */
	Rect getBoundForCell(Cell c) {
		int sizex = getWidth() / 7;
		int sizey = getHeight() / 7;
		int listid = cells.indexOf(c);
		int row = listid / 7;
		int column = listid % 7;

		return new Rect(sizex * column, sizey * row, sizex * (column + 1),
				sizey * row + sizex);
	}

	/**
	 * The reverse of getBoundForCell: integer division of the touch point picks the row and
	 * column. The title row, a missing or short row, and a transparent cell all give null.
	 */
	private Cell getCell(float x, float y) {
		int sizex = getWidth() / 7;
		int sizey = getHeight() / 7;
		int column = (int) (x / sizex);
		int row = (int) (y / sizey);
        Cell element;
		if (row == 0) {
			element = null;
		} else {
			TableRow tablerow = (TableRow) getChildAt(row);
			if (tablerow == null || tablerow.getChildCount() < 7) {
				element = null;
			} else {

				element = (Cell) tablerow.getChildAt(column);
				if (element != null && element.isTransparent()) {
					element = null;
				}
			}
		}
		return element;
	}

	/**
	 * Updates the first non-transparent cell showing that day number; a number that is not shown
	 * changes nothing.
	 */
	public void updateCell(int pos, List<Integer> colors, boolean hasNote) {
		for (Cell cell : cells) {
			if (cell.getDayOfMonth() == pos && !cell.isTransparent()) {
				updateCell(cell, colors, hasNote);
				break;
			}
		}
	}

	/**
	 * Sets the colours and note, then joins the cell with its neighbours in the same row: equal
	 * colour lists remove the rounded corners on the shared side, and different ones restore them.
	 * Column 0 skips the left check and column 6 the right, so index 14 is compared only with 15.
	 */
	public void updateCell(Cell cell, List<Integer> colors, boolean hasNote) {
		cell.setBgColors(colors);
		int index = cells.indexOf(cell);
		cell.setNote(hasNote);

		// Rounded Cells handling
		if (index % 7 != 0) { //left Wall
			if (cell.getBgColors().equals(cells.get(index - 1).getBgColors())) { // same
				// color
				// join
				cell.setRoundedLeft(false);
				cells.get(index - 1).setRoundedRight(false);
			} else {
				cell.setRoundedLeft(true);
				cells.get(index - 1).setRoundedRight(true);
			}
		}
		if ((index + 1) % 7 != 0) { // right Wall
			if (cell.getBgColors().equals(cells.get(index + 1).getBgColors())) { // same
				// color
				// join
				cell.setRoundedRight(false);
				cells.get(index + 1).setRoundedLeft(false);
			} else {
				cell.setRoundedRight(true);
				cells.get(index + 1).setRoundedLeft(true);
			}
		}
	}

	public void setCalendarLocked(boolean locked) {
		calendarLocked = locked;
		Log.d(TAG, "calender lock " + (locked ? "activated" : "removed"));
        // Also drops a queued focus, so a press already in progress is not highlighted after the
        // lock changes.
        this.triggerFirstElementHandler.removeCallbacks(triggerFirstElementRunnable);
    }

	public void setPopupOpened(boolean opened) {
		this.popupOpen = opened;
		Log.d(TAG, "popup open lock " + (opened ? "activated" : "removed"));
	}

	public void showPopup(Cell cell) {
		// Hands over the current listener so the popup buttons report to it.
		canvasView.showPopup(cell, mOnCellTouchListener);
	}

	public void clearPopup() {
		canvasView.clearPopup();
	}
}
