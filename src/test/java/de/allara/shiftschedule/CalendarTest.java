/*
 * Robolectric tests that drive the main screen's calendar with synthetic touch events and check
 * two things: how the cells are drawn and what EventHelper has stored. Each test gets a fresh
 * MainActivity from startMainScreen, which also caches the sorted shift list that assertions index
 * by position. stopMainScreen then takes that activity through pause, stop and destroy. Gestures
 * are built from press, tap, longPress and drag. These send down, move and up events to a cell's
 * centre under one shared down time and idle between steps. stored and storedEvent read the day
 * back from the database for the month currently shown.
 */
package de.allara.shiftschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static de.allara.shiftschedule.Steps.idle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import de.allara.shiftschedule.activities.MainActivity;
import de.allara.shiftschedule.db.DatabaseHelper;
import de.allara.shiftschedule.db.EventHelper;
import de.allara.shiftschedule.db.ShiftHelper;
import de.allara.shiftschedule.model.Event;
import de.allara.shiftschedule.model.Shift;
import de.allara.shiftschedule.view.CalendarView;
import de.allara.shiftschedule.view.Cell;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

	/**
	 * Kept as a field so stopMainScreen and the restart test drive the lifecycle of the activity
	 * that start() last built.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private CalendarView calendar;
	/**
	 * In getSortedShifts order; the tap cycle and the dialog item indices used below follow this
	 * order, so shifts.get(i) is the i-th choice.
	 */
	private List<Shift> shifts;

	@Before
	public void startMainScreen() {
		// The activity must exist first, because ShiftHelper takes it as its context.
		start();
		shifts = new ShiftHelper(main).getSortedShifts();
	}

	private void start() {
		// setup() runs create, start and resume, so the views can be found and touched right away.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		calendar = (CalendarView) main.findViewById(R.id.calendar);
		// Lets posted layout work run before the first gesture reaches a cell.
		idle(100);
	}

	@After
	public void stopMainScreen() {
		// In the restart test, start() replaces controller, so this tears down the second
		// activity; the first was destroyed inside the test.
		controller.pause().stop().destroy();
	}

	/** A day of the second week, which lies in the shown month; columns 1 to 5 keep off the drawer's edge. */
	private Cell day(int column) {
		// Row 0 holds the weekday titles, so child 2 is the second week row.
		return (Cell) ((TableRow) calendar.getChildAt(2)).getChildAt(column);
	}

	private static void touch(int action, View view, long downTime) {
		// Every touch lands at the view's centre, in the view's own coordinates.
		Steps.touch(view, action, downTime, view.getWidth() / 2f, view.getHeight() / 2f);
	}

	private void press(View view, long millis) {
		// Down and up share one down time so they form a single gesture; the hold between them (50
		// ms for tap, 800 for longPress) is what separates a tap from a long press.
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, view, down);
		idle(millis);
		touch(MotionEvent.ACTION_UP, view, down);
		idle(100);
	}

	private void tap(View view) {
		press(view, 50);
	}

	/** Taps a button of the top menu, which "+" slides out first. */
	private void tapTopMenu(int button) {
		// The slide-out needs 500 ms before its buttons are at their touchable place.
		tap(main.findViewById(R.id.bt_top_menu_open_close));
		idle(500);
		tap(main.findViewById(button));
	}

	private void longPress(Cell cell) {
		press(cell, 800);
	}

	private void drag(Cell from, Cell... over) {
		// The down goes to the start cell and is held 200 ms. Each move is then sent to the next
		// cell at that cell's centre, and the up goes to the last cell. over needs at least one
		// cell, or the index at the release is -1.
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, from, down);
		idle(200);
		for (Cell cell : over) {
			touch(MotionEvent.ACTION_MOVE, cell, down);
			idle(50);
		}
		touch(MotionEvent.ACTION_UP, over[over.length - 1], down);
		idle(100);
	}

	/** The names of the shifts stored on the cell's day, in their order. */
	private List<String> stored(Cell cell) {
		Event event = storedEvent(cell);
		List<String> names = new ArrayList<>();
		// A day with no event gives an empty list rather than null.
		if (event != null) for (Shift shift : event.getShifts(shifts)) names.add(shift.getName());
		return names;
	}

	private Event storedEvent(Cell cell) {
		Calendar month = Calendar.getInstance();
		// Day 15 lies inside every month, so this selects the month on screen whatever its length.
		month.set(calendar.getYear(), calendar.getMonth(), 15);
		return EventHelper.getEventByDay(new EventHelper(main).getAllEventsInMonth(month), cell.getDayOfMonth());
	}

	private String title() {
		return ((TextView) main.findViewById(R.id.calendar_month)).getText() + " "
				+ ((TextView) main.findViewById(R.id.calendar_year)).getText();
	}

	/**
	 * Uses the same default locale as the screen, so "MMMM yyyy" matches month text, a space, then
	 * year text.
	 */
	private static String title(Calendar month) {
		return new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(month.getTime());
	}

	@Test
	public void monthChangesByButtonsFlingAndBackToToday() {
		// The screen opens on the current month.
		Calendar month = Calendar.getInstance();
		assertEquals(title(month), title());

		// the buttons are tapped where they are drawn: after a month change the grid stays below them
		tap(main.findViewById(R.id.calendar_next));
		idle(1000);
		month.add(Calendar.MONTH, 1);
		assertEquals(title(month), title());

		tap(main.findViewById(R.id.calendar_prev));
		idle(1000);
		tap(main.findViewById(R.id.calendar_prev));
		idle(1000);
		// One next and two previous taps leave the calendar one month before the start.
		month.add(Calendar.MONTH, -2);
		assertEquals(title(month), title());

		// "Back to today" resets the month, which is why the fling below starts from the current
		// month.
		tapTopMenu(R.id.bt_top_menu_cur_date);
		idle(1000);
		assertEquals(title(Calendar.getInstance()), title());

		// an upward fling over the calendar shows the next month
		long down = SystemClock.uptimeMillis();
		// The events go through the decor view in window coordinates, so whichever view handles
		// the fling gets them as a real touch would.
		View root = main.getWindow().getDecorView();
		int[] at = new int[2];
		calendar.getLocationInWindow(at);
		float x = at[0] + calendar.getWidth() / 2f;
		// The down is 10 px above the calendar's bottom edge and the up 10 px below its top, about
		// 100 ms later: a fast upward swipe across nearly the whole grid.
		root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, at[1] + calendar.getHeight() - 10, 0));
		idle(100);
		root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, at[1] + 10, 0));
		idle(1000);
		month = Calendar.getInstance();
		month.add(Calendar.MONTH, 1);
		assertEquals(title(month), title());
	}

	@Test
	public void tapsWalkThroughTheShiftsAndTheLockBlocksThem() {
		// Tapping an empty day stores the first shift.
		Cell cell = day(2);
		tap(cell);
		assertEquals(Collections.singletonList(shifts.get(0).getName()), stored(cell));
		assertEquals(Collections.singletonList(shifts.get(0).getColor()), cell.getBgColors());

		// Each further tap replaces the day's single shift with the next one in sorted order.
		for (int i = 1; i < shifts.size(); i++) {
			tap(cell);
			assertEquals(Collections.singletonList(shifts.get(i).getName()), stored(cell));
			assertEquals(Collections.singletonList(shifts.get(i).getColor()), cell.getBgColors());
		}
		// A tap after the last shift clears the day: no event is left, and the cell keeps one
		// background colour of 0.
		tap(cell);
		assertNull(storedEvent(cell));
		assertEquals(Collections.singletonList(0), cell.getBgColors());

		// With the lock on, a tap shows the locked toast and stores nothing.
		tapTopMenu(R.id.bt_top_menu_lock);
		tap(cell);
		assertEquals(main.getString(R.string.calendar_locked), ShadowToast.getTextOfLatestToast());
		assertNull(storedEvent(cell));
	}

	private static void check(AlertDialog dialog, int... items) {
		// Each index toggles that entry of the multi-choice list; the positive button then applies
		// the whole selection.
		for (int item : items) shadowOf(dialog).clickOnItem(item);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
	}

	/**
	 * Native graphics mode makes drawing into the Bitmap below produce real pixels, which getPixel
	 * needs.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void popupAddsAndDeletesShiftsAndKeepsANote() {
		Cell cell = day(3);
		// a long press on an empty day offers every shift to add
		longPress(cell);
		// On an empty day the list offers every shift, so items 0, 1 and 2 add the first three
		// shifts in that order.
		check(ShadowAlertDialog.getLatestAlertDialog(), 0, 1, 2);
		assertEquals(Arrays.asList(shifts.get(0).getName(), shifts.get(1).getName(), shifts.get(2).getName()), stored(cell));
		assertEquals(Arrays.asList(shifts.get(0).getColor(), shifts.get(1).getColor(), shifts.get(2).getColor()), cell.getBgColors());

		// a press highlights the day in white over all its colours
		long down = SystemClock.uptimeMillis();
		// The down is held without a release, so the cell shows its pressed state while the
		// background is drawn.
		touch(MotionEvent.ACTION_DOWN, cell, down);
		idle(200);
		// The centre pixel of the drawn background must be white even though the day carries three
		// colours.
		Bitmap drawn = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
		cell.getBackground().draw(new Canvas(drawn));
		assertEquals(Color.WHITE, drawn.getPixel(cell.getWidth() / 2, cell.getHeight() / 2));
		// released, it is a tap, which on a day with several shifts opens the popup; the tap that
		// closes it paints nothing
		touch(MotionEvent.ACTION_UP, cell, down);
		idle(100);
		// popup_delete stands for the whole popup; its visibility tells whether the popup is open.
		View popup = main.findViewById(R.id.popup_delete);
		assertTrue(popup.isShown());
		// A tap on another day only closes the popup; day 4 stays without an event.
		tap(day(4));
		assertFalse(popup.isShown());
		assertNull(storedEvent(day(4)));

		// delete offers the day's shifts
		longPress(cell);
		tap(popup);
		check(ShadowAlertDialog.getLatestAlertDialog(), 0);
		assertEquals(Arrays.asList(shifts.get(1).getName(), shifts.get(2).getName()), stored(cell));

		// deleting all of them clears the day, which then takes new shifts again
		longPress(cell);
		tap(popup);
		// Checking both remaining entries removes the last shifts, and with them the day's event.
		check(ShadowAlertDialog.getLatestAlertDialog(), 0, 1);
		assertNull(storedEvent(cell));
		longPress(cell);
		// Back on an empty day, the long press offers the full add list again, so item 2 is the
		// third shift.
		check(ShadowAlertDialog.getLatestAlertDialog(), 2);
		assertEquals(Collections.singletonList(shifts.get(2).getName()), stored(cell));

		longPress(cell);
		tap(main.findViewById(R.id.popup_note));
		AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(note).getView()).setText("Bring the keys");
		note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertEquals("Bring the keys", storedEvent(cell).getNote());
		assertTrue(cellHasNote(cell));

		longPress(cell);
		tap(main.findViewById(R.id.popup_note));
		// The neutral button empties the note to "" but leaves the event and its shift in place.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle(100);
		assertEquals("", storedEvent(cell).getNote());
		assertFalse(cellHasNote(cell));
		assertEquals(Collections.singletonList(shifts.get(2).getName()), stored(cell));
	}

	private static boolean cellHasNote(Cell cell) {
		try {
			// hasNote is a private field of the cell's background drawable, read through
			// reflection.
			java.lang.reflect.Field note = cell.getBackground().getClass().getDeclaredField("hasNote");
			note.setAccessible(true);
			return note.getBoolean(cell.getBackground());
		} catch (ReflectiveOperationException e) {
			// A missing field fails the test as an assertion error rather than as a test error.
			throw new AssertionError(e);
		}
	}

	@Test
	public void dragCopiesTheStartDaysShiftsOrClearsFromAnEmptyDay() {
		Cell start = day(1);
		longPress(start);
		// The start day gets the second and fourth shifts.
		check(ShadowAlertDialog.getLatestAlertDialog(), 1, 3);
		List<String> startShifts = stored(start);

		// Day 3 gets the first shift before the drag, to show that a painted day keeps what it
		// has.
		tap(day(3));
		// The drag runs from the start day across days 2 and 3; both take the start day's shifts.
		drag(start, day(2), day(3));
		assertEquals(startShifts, stored(day(2)));
		// a painted day keeps its shifts and gets the start day's beside them
		assertEquals(Arrays.asList(shifts.get(0).getName(), shifts.get(1).getName(), shifts.get(3).getName()), stored(day(3)));
		assertEquals(start.getBgColors(), day(2).getBgColors());

		// A drag that starts on an empty day clears every day it passes over, while the start day
		// keeps its shifts.
		drag(day(4), day(3), day(2));
		assertNull(storedEvent(day(2)));
		assertNull(storedEvent(day(3)));
		assertEquals(startShifts, stored(start));
	}

	@Test
	public void lockSurvivesARestartAndTheLegendListsEveryShift() {
		tapTopMenu(R.id.bt_top_menu_lock);
		// A full teardown and a fresh activity, so the lock can only survive through stored state.
		controller.pause().stop().destroy();
		start();
		// the database helper that the first screen shared was given back, so the second gets an open one
		assertTrue(OpenHelperManager.getHelper(main, DatabaseHelper.class).isOpen());
		OpenHelperManager.releaseHelper();
		Cell cell = day(2);
		tap(cell);
		assertEquals(main.getString(R.string.calendar_locked), ShadowToast.getTextOfLatestToast());
		assertNull(storedEvent(cell));

		tapTopMenu(R.id.bt_top_menu_help);
		// Waits 600 ms for the legend to finish sliding in.
		idle(600);
		TableLayout legend = (TableLayout) main.findViewById(R.id.tl_shift_overview);
		assertTrue(legend.isShown());
		List<String> names = new ArrayList<>();
		// Rows are read left to right and top to bottom. Empty cells pad the table and are
		// skipped, so the result must equal the shift names in sorted order.
		for (int row = 0; row < legend.getChildCount(); row++) {
			TableRow cells = (TableRow) legend.getChildAt(row);
			for (int i = 0; i < cells.getChildCount(); i++) {
				String name = ((Cell) cells.getChildAt(i)).getText().toString();
				if (!name.isEmpty()) names.add(name);
			}
		}
		List<String> expected = new ArrayList<>();
		for (Shift shift : shifts) expected.add(shift.getName());
		assertEquals(expected, names);

		// a touch on the calendar closes it
		touch(MotionEvent.ACTION_DOWN, cell, SystemClock.uptimeMillis());
		idle(600);
		assertFalse(legend.isShown());
	}
}
