/*
 * Robolectric tests for creating and editing shifts: the four-page tutorial, the drag-and-drop
 * shift list with swipe-to-delete and undo, the shift edit screen with its time pickers and alarm,
 * and the colour pager with its own colours. Gestures go through Steps.touch, Steps.tap and
 * Steps.idle. Results that are saved off the main thread are awaited with Steps.waitFor, polling
 * storedNames until the expected list appears. Every check of persisted state reads the shifts
 * again through a new ShiftHelper, so it sees what the database holds rather than what a screen
 * shows.
 */
package de.allara.shiftschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static de.allara.shiftschedule.Steps.idle;
import static de.allara.shiftschedule.Steps.tap;
import static de.allara.shiftschedule.Steps.touch;
import static de.allara.shiftschedule.Steps.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import de.allara.shiftschedule.activities.CustomColourChooserActivity;
import de.allara.shiftschedule.activities.MainActivity;
import de.allara.shiftschedule.activities.ShiftEditActivity;
import de.allara.shiftschedule.activities.ShiftListEditActivity;
import de.allara.shiftschedule.activities.TutorialViewPager;
import de.allara.shiftschedule.db.EventHelper;
import de.allara.shiftschedule.db.ShiftColourHelper;
import de.allara.shiftschedule.db.ShiftHelper;
import de.allara.shiftschedule.fragments.ShiftEditFragment;
import de.allara.shiftschedule.model.Event;
import de.allara.shiftschedule.model.Shift;
import de.allara.shiftschedule.model.ShiftInEvent;
import de.allara.shiftschedule.view.CalendarView;
import de.allara.shiftschedule.view.Cell;
import de.allara.shiftschedule.view.colourpicker.AbstractColourPickerElement;
import de.allara.shiftschedule.view.colourpicker.CustomColourElement;
import de.allara.shiftschedule.view.colourpicker.DefaultColourElement;
import de.allara.shiftschedule.view.colourpicker.SeperatorElement;
import de.allara.shiftschedule.view.colourpicker.ShowColourChooserElement;

@RunWith(RobolectricTestRunner.class)
public class ShiftsTest {

	private static List<String> storedNames() {
		List<String> names = new ArrayList<>();
		// A new helper on each call, so the names reflect the database at the moment of the call,
		// in sorted order.
		for (Shift shift : new ShiftHelper(RuntimeEnvironment.getApplication()).getSortedShifts()) names.add(shift.getName());
		return names;
	}

	@Test
	public void tutorialStoresAllFourPagesAndOpensTheMainScreen() throws Exception {
		TutorialViewPager tutorial = Robolectric.buildActivity(TutorialViewPager.class).setup().get();
		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.tutorial_pager);
		List<String> names = Arrays.asList("Morning", "Evening", "Nights", "Free");
		// Each page must be current before it is filled in; the footer click saves it and moves to
		// the next, and after the fourth the main screen is started.
		for (int page = 0; page < 4; page++) {
			assertEquals(page, pager.getCurrentItem());
			View fragment = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(page).getView();
			((EditText) fragment.findViewById(R.id.et_shift_name)).setText(names.get(page));
			// the colour pager's add element opens nothing here
			((ViewPager) fragment.findViewById(R.id.vpShiftColours)).setCurrentItem(0);
			// The pause after the click lets the pager's page change settle before the next page
			// is read.
			tutorial.findViewById(R.id.fl_tutorial_footer).performClick();
			idle(500);
		}
		// The shifts are saved asynchronously, so the names are polled instead of read once.
		waitFor(() -> storedNames().equals(names));
		assertEquals(MainActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
	}

	private static List<String> listed(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tv_shift_name);
			// Only visible rows that have a name view count, so a row showing its undo state is
			// left out.
			if (name != null && name.isShown()) names.add(name.getText().toString());
		}
		return names;
	}

	private static void swipe(View row) {
		long down = SystemClock.uptimeMillis();
		float y = row.getHeight() / 2f;
		// The swipe starts 10 px from the left edge at mid height and moves right in 40 px steps,
		// 10 ms apart, until it reaches the row's full width, where it is released.
		touch(row, MotionEvent.ACTION_DOWN, down, 10, y);
		for (int x = 40; x <= row.getWidth(); x += 40) {
			idle(10);
			touch(row, MotionEvent.ACTION_MOVE, down, x, y);
		}
		touch(row, MotionEvent.ACTION_UP, down, row.getWidth(), y);
		idle(1000);
	}

	/** The main screen's cell of the month's last day. */
	private static Cell lastDay(MainActivity main) {
		CalendarView calendar = (CalendarView) main.findViewById(R.id.calendar);
		int last = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
		// Row 0 holds the weekday titles. Transparent cells belong to a neighbouring month, so
		// skipping them finds this month's last day.
		for (int row = 1; row < calendar.getChildCount(); row++) {
			for (int column = 0; column < 7; column++) {
				Cell cell = (Cell) ((TableRow) calendar.getChildAt(row)).getChildAt(column);
				if (cell.getDayOfMonth() == last && !cell.isTransparent()) return cell;
			}
		}
		throw new AssertionError("no cell for day " + last);
	}

	@Test
	public void shiftListReordersDeletesWithUndoAndOpensTheEditScreen() throws Exception {
		// the late shift is painted on the month's last day, which the main screen shows
		Shift late = new ShiftHelper(RuntimeEnvironment.getApplication()).getSortedShifts().get(1);
		EventHelper events = new EventHelper(RuntimeEnvironment.getApplication());
		Calendar last = Calendar.getInstance();
		last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH));
		Event day = new Event(last.getTime());
		// The event and its shift link are stored before the main screen starts, so its last day
		// is drawn with that shift's colour.
		events.createOrUpdateEvent(day);
		events.createOrUpdateShiftInEvent(new ShiftInEvent(late, day));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(100);
		assertEquals(Arrays.asList(late.getColor()), lastDay(main).getBgColors());

		ShiftListEditActivity screen = Robolectric.buildActivity(ShiftListEditActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.lv_shift_dragdrop);
		idle(100);
		assertEquals(Arrays.asList("Early", "Late", "Night", "Holiday"), listed(list));

		// a swipe with undo keeps the shift
		swipe(list.getChildAt(1));
		// Undo is pressed while the row shows its undo button.
		list.getChildAt(1).findViewById(R.id.undo_row_undobutton).performClick();
		// The undo countdown runs on the wall clock, so the test sleeps 3.5 s and also idles the
		// looper 4 s; the shift must still be stored after both.
		Thread.sleep(3500);
		idle(4000);
		assertEquals(Arrays.asList("Early", "Late", "Night", "Holiday"), storedNames());

		// a swipe deletes it once the undo time is over, with the events that hold it
		swipe(list.getChildAt(1));
		// the undo countdown runs on the wall clock
		waitFor(() -> storedNames().size() == 3);
		assertEquals(Arrays.asList("Early", "Night", "Holiday"), storedNames());
		// Deleting the shift also removes the only event, which held just that shift.
		assertTrue(events.getAllEvents().isEmpty());
		assertEquals(Arrays.asList("Early", "Night", "Holiday"), listed(list));
		// The main screen, still alive, redraws its last day with no colour.
		assertEquals(Arrays.asList(0), lastDay(main).getBgColors());

		// a long press lifts the first row, a move below the second drops it there
		View first = list.getChildAt(0);
		long down = SystemClock.uptimeMillis();
		// Holding the down for 1000 ms lifts the row for dragging.
		touch(first, MotionEvent.ACTION_DOWN, down, 20, first.getHeight() / 2f);
		idle(1000);
		float y = first.getHeight() / 2f;
		// The row is moved in 10 px steps from its middle down to 1.6 times its height, past the
		// second row's middle, then dropped there.
		for (; y <= first.getHeight() * 1.6f; y += 10) {
			touch(first, MotionEvent.ACTION_MOVE, down, 20, y);
			idle(10);
		}
		touch(first, MotionEvent.ACTION_UP, down, 20, y);
		idle(1000);
		// The first two rows swap places, both in the database and in the list.
		assertEquals(Arrays.asList("Night", "Early", "Holiday"), storedNames());
		assertEquals(Arrays.asList("Night", "Early", "Holiday"), listed(list));

		list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
		Intent edit = shadowOf(screen).getNextStartedActivity();
		assertEquals(ShiftEditActivity.class.getName(), edit.getComponent().getClassName());
		// The edit intent carries the id of the shift now at index 1.
		assertEquals(new ShiftHelper(screen).getSortedShifts().get(1).getId().longValue(),
				edit.getLongExtra(ShiftEditFragment.INTENT_SHIFT_ID, 0));
	}

	private static void setTime(Activity screen, int row, int hour, int minute) {
		screen.findViewById(row).performClick();
		// The row click opens a TimePickerDialog; the time is set and then confirmed with the
		// positive button.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
	}

	@Test
	public void shiftEditStoresANewShiftRefusesAnEmptyNameAndAsksOnBack() throws Exception {
		ShiftEditActivity screen = Robolectric.buildActivity(ShiftEditActivity.class).setup().get();
		// With the name still empty, OK only shows the toast, and the screen stays open.
		tap(screen.findViewById(R.id.bt_ok));
		assertEquals(screen.getString(R.string.shift_name_required), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		((EditText) screen.findViewById(R.id.et_shift_name)).setText("Weekend night");
		setTime(screen, R.id.rl_start_time, 22, 30);
		// The shift runs from 22:30 to 6:00, across midnight: 90 minutes until midnight plus 360
		// after it gives a duration of 450.
		setTime(screen, R.id.rl_stop_time, 6, 0);
		((Switch) screen.findViewById(R.id.sw_alarm)).setChecked(true);
		((Spinner) screen.findViewById(R.id.sp_alarm)).setSelection(2);
		idle(100);
		tap(screen.findViewById(R.id.bt_ok));
		assertTrue(screen.isFinishing());
		// The new shift is the fifth stored, sorted after the four default ones.
		waitFor(() -> storedNames().size() == 5);
		Shift stored = new ShiftHelper(screen).getSortedShifts().get(4);
		assertEquals("Weekend night", stored.getName());
		assertEquals(22, stored.getStartTimeHour());
		assertEquals(30, stored.getStartTimeMinute());
		assertEquals(450, stored.getDuration());
		assertTrue(stored.isHasAlarm());
		// The spinner position indexes the minutes_before array, so selection 2 gives that array's
		// third value.
		assertEquals(screen.getResources().getIntArray(R.array.minutes_before)[2], stored.getAlarmOffset());

		Intent existing = new Intent(RuntimeEnvironment.getApplication(), ShiftEditActivity.class)
				.putExtra(ShiftEditFragment.INTENT_SHIFT_ID, stored.getId());
		ShiftEditActivity again = Robolectric.buildActivity(ShiftEditActivity.class, existing).setup().get();
		assertEquals("Weekend night", ((EditText) again.findViewById(R.id.et_shift_name)).getText().toString());
		((EditText) again.findViewById(R.id.et_shift_name)).setText("Saturday night");
		// Back with an unsaved change asks first; the positive answer saves the new name and
		// closes the screen.
		again.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		assertTrue(again.isFinishing());
		waitFor(() -> storedNames().contains("Saturday night"));
	}

	private static <T> T shown(ViewPager pager, Class<T> type) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Only the pager's current child views are searched, so the wanted element must be
			// among the pages laid out around the current item.
			if (type.isInstance(pager.getChildAt(i))) return type.cast(pager.getChildAt(i));
		}
		throw new AssertionError("no " + type.getSimpleName() + " in the pager");
	}

	@Test
	public void ownColourIsPickedStoredSelectedAndDeleted() throws Exception {
		ShiftEditActivity screen = Robolectric.buildActivity(ShiftEditActivity.class).setup().get();
		ViewPager pager = (ViewPager) screen.findViewById(R.id.vpShiftColours);
		idle(100);
		tap(shown(pager, ShowColourChooserElement.class));
		idle(500);
		// Tapping the show-chooser element starts CustomColourChooserActivity for a result.
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(CustomColourChooserActivity.class.getName(), pick.getComponent().getClassName());

		CustomColourChooserActivity chooser = Robolectric.buildActivity(CustomColourChooserActivity.class, pick).setup().get();
		View picker = chooser.findViewById(R.id.custom_colour_picker);
		long down = SystemClock.uptimeMillis();
		// One touch at a quarter of the width and a third of the height picks a colour.
		touch(picker, MotionEvent.ACTION_DOWN, down, picker.getWidth() / 4f, picker.getHeight() / 3f);
		touch(picker, MotionEvent.ACTION_UP, down, picker.getWidth() / 4f, picker.getHeight() / 3f);
		// Back returns RESULT_OK with the picked colour in the "color" extra.
		chooser.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		int colour = shadowOf(chooser).getResultIntent().getIntExtra("color", 0);
		assertEquals(Color.HSVToColor(new float[] { 120, 0.9f, 0.25f }), colour);

		// Handing the result back stores the colour as the first own colour and selects its
		// element in the rebuilt pager.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		idle(500);
		assertEquals(colour, new ShiftColourHelper(screen).getColours().get(0).color);
		CustomColourElement own = shown(pager, CustomColourElement.class);
		assertEquals(colour, own.colour);
		assertEquals(own.viewpager_index, pager.getCurrentItem());

		// the separator after the own colours moves on to the first default colour
		SeperatorElement separator = shown(pager, SeperatorElement.class);
		tap(separator);
		idle(500);
		// Tapping the separator moves on to the element right after it.
		assertEquals(separator.viewpager_index + 1, pager.getCurrentItem());

		// the rebuilt pager still hands a chosen colour on to the shift
		DefaultColourElement other = shown(pager, DefaultColourElement.class);
		other.performClick();
		idle(500);
		((EditText) screen.findViewById(R.id.et_shift_name)).setText("Green");
		tap(screen.findViewById(R.id.bt_ok));
		waitFor(() -> storedNames().contains("Green"));
		// The new shift is the fifth in sorted order and takes the default colour that was
		// clicked.
		assertEquals(other.colour, new ShiftHelper(screen).getSortedShifts().get(4).getColor());

		int count = pager.getAdapter().getCount();
		// A long click followed by a click deletes the own colour.
		own.performLongClick();
		own.performClick();
		idle(500);
		assertTrue(new ShiftColourHelper(screen).getColours().isEmpty());
		// Deleting removes the colour from the database and one element from the pager's adapter.
		assertEquals(count - 1, pager.getAdapter().getCount());
		// No attached own-colour element with the deleted colour may be left among the pager's
		// children.
		for (int i = 0; i < pager.getChildCount(); i++) {
			assertFalse(pager.getChildAt(i) instanceof CustomColourElement && pager.getChildAt(i).getParent() != null
					&& ((AbstractColourPickerElement) pager.getChildAt(i)).colour == colour);
		}
	}
}
