/*
 * Robolectric tests of two ways shifts leave the app: sync into a device calendar, and alarms. The
 * first runs a CalendarProvider and turns sync on through the settings screen. It then checks the
 * entries and reminders written, their rewrite after editing a shift, and their removal when sync
 * goes off. The second paints shifts into the next month's calendar and checks the scheduled
 * alarms. It fires one into a notification, cancels all, and sends a boot broadcast to see them
 * set again. The helpers edit shifts through their own screen and read provider tables and alarms
 * as sorted strings.
 */
package de.allara.shiftschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static de.allara.shiftschedule.Steps.idle;
import static de.allara.shiftschedule.Steps.tap;
import static de.allara.shiftschedule.Steps.waitFor;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TableRow;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import calendarprovider.CalendarProvider;
import de.allara.shiftschedule.activities.CalendarSyncActivity;
import de.allara.shiftschedule.activities.MainActivity;
import de.allara.shiftschedule.activities.ShiftEditActivity;
import de.allara.shiftschedule.fragments.ShiftEditFragment;
import de.allara.shiftschedule.db.EventHelper;
import de.allara.shiftschedule.db.ShiftHelper;
import de.allara.shiftschedule.model.Event;
import de.allara.shiftschedule.model.Shift;
import de.allara.shiftschedule.model.ShiftInEvent;
import de.allara.shiftschedule.receiver.NotificationReceiver;
import de.allara.shiftschedule.view.CalendarView;
import de.allara.shiftschedule.view.Cell;

@RunWith(RobolectricTestRunner.class)
public class CalendarSyncTest {

	/**
	 * Turns on the alarm of the shift at this index of the sorted list, with the given offset in
	 * minutes, saves it and returns that same object.
	 */
	private static Shift withAlarm(int index, int offset) {
		ShiftHelper shifts = new ShiftHelper(RuntimeEnvironment.getApplication());
		Shift shift = shifts.getSortedShifts().get(index);
		shift.setHasAlarm(true);
		shift.setAlarmOffset(offset);
		shifts.createOrUpdateShift(shift);
		shifts.getSortedShifts();
		return shift;
	}

	private static void setSync(boolean on) throws InterruptedException {
		// Sync is saved on leaving the screen; the toast is cleared first so the wait below can't
		// end on an older one.
		CalendarSyncActivity screen = Robolectric.buildActivity(CalendarSyncActivity.class).setup().get();
		((Switch) screen.findViewById(R.id.sw_csf_sync_activated)).setChecked(on);
		ShadowToast.reset();
		screen.onBackPressed();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(screen.getString(R.string.calendar_sync_saved), ShadowToast.getTextOfLatestToast());
	}

	/** Changes the shift on its edit screen and taps OK; the save runs on a thread of its own. */
	private static ActivityController<ShiftEditActivity> edit(Shift shift, Consumer<ShiftEditActivity> change) {
		// The shift's id tells the edit screen which shift to load.
		Intent edit = new Intent(RuntimeEnvironment.getApplication(), ShiftEditActivity.class)
				.putExtra(ShiftEditFragment.INTENT_SHIFT_ID, shift.getId());
		ActivityController<ShiftEditActivity> screen = Robolectric.buildActivity(ShiftEditActivity.class, edit).setup();
		change.accept(screen.get());
		tap(screen.get().findViewById(R.id.bt_ok));
		// Returned so a caller can drive the screen's lifecycle after the tap.
		return screen;
	}

	private static List<String> rows(Uri table, String... columns) {
		// Ordered by _id, so the calendar the test inserts comes before the one the app creates.
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(table, columns, null, null, "_id");
		List<String> rows = new ArrayList<>();
		while (cursor.moveToNext()) {
			StringBuilder row = new StringBuilder();
			// Columns are joined by single spaces, so calendar_id, title, dtstart and dtend give
			// '2 <title> <start> <end>'.
			for (int i = 0; i < columns.length; i++) row.append(i == 0 ? "" : " ").append(cursor.getString(i));
			rows.add(row.toString());
		}
		cursor.close();
		return rows;
	}

	@Test
	public void syncWritesEachPaintedShiftIntoTheAppsCalendarAndRemovesThem() throws Exception {
		// Registers the provider under the calendar authority so the app's calendar queries reach
		// it.
		Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// An account calendar inserted first takes _id 1, so the calendar the app creates is
		// expected as the second row, with _id 2.
		ContentValues account = new ContentValues();
		account.put(CalendarContract.Calendars.ACCOUNT_NAME, "anna@example.org");
		account.put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.google");
		account.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "anna@example.org");
		resolver.insert(CalendarContract.Calendars.CONTENT_URI, account);

		// The first sorted shift gets a 30 minute alarm; the third is used as it is, without an
		// alarm set here.
		Shift early = withAlarm(0, 30);
		Shift night = new ShiftHelper(RuntimeEnvironment.getApplication()).getSortedShifts().get(2);
		EventHelper events = new EventHelper(RuntimeEnvironment.getApplication());
		Calendar date = Calendar.getInstance();
		date.set(2027, Calendar.MARCH, 3);
		// One day carries both shifts, so two calendar entries are expected from it.
		Event day = new Event(date.getTime());
		events.createOrUpdateEvent(day);
		events.createOrUpdateShiftInEvent(new ShiftInEvent(early, day));
		events.createOrUpdateShiftInEvent(new ShiftInEvent(night, day));

		setSync(true);
		List<String> calendars = rows(CalendarContract.Calendars.CONTENT_URI, "_id", "account_type", "calendar_displayName");
		assertEquals("2 LOCAL " + RuntimeEnvironment.getApplication().getString(R.string.app_name), calendars.get(1));
		// Expected entries: the early shift from 6:00 for 480 minutes (8 hours), and the night one
		// from 22:00 for 360 minutes, ending at 4:00 the next day.
		long earlyStart = new DateTime(date.getTime()).withHourOfDay(6).withMinuteOfHour(0).getMillis();
		long nightStart = new DateTime(date.getTime()).withHourOfDay(22).withMinuteOfHour(0).getMillis();
		List<String> written = rows(CalendarContract.Events.CONTENT_URI, "calendar_id", "title", "dtstart", "dtend");
		assertTrue(written.contains("2 " + early.getName() + " " + earlyStart + " " + (earlyStart + 480 * 60000L)));
		assertTrue(written.contains("2 " + night.getName() + " " + nightStart + " " + (nightStart + 360 * 60000L)));
		assertEquals(2, written.size());
		List<String> reminders = rows(CalendarContract.Reminders.CONTENT_URI, "event_id", "minutes");
		// Only the shift with an alarm gets a reminder, and its minutes equal the 30 minute
		// offset.
		assertEquals(1, reminders.size());
		assertTrue(reminders.get(0).endsWith(" 30"));

		// renaming a synced shift rewrites its entries, also when the save runs after its screen is gone
		List<Runnable> saves = new ArrayList<>();
		// AsyncTask work is collected in the list instead of being run, so the screen can be
		// destroyed before the save executes.
		ShadowPausedAsyncTask.overrideExecutor(saves::add);
		edit(night, screen -> ((EditText) screen.findViewById(R.id.et_shift_name)).setText("Long night")).pause().stop().destroy();
		ShadowPausedAsyncTask.overrideExecutor(null);
		// Runs the held saves only now, with the edit screen already destroyed.
		saves.forEach(Runnable::run);
		waitFor(() -> rows(CalendarContract.Events.CONTENT_URI, "title").contains("Long night"));
		// Still two entries: the rename replaces the night entry rather than adding one.
		assertEquals(2, rows(CalendarContract.Events.CONTENT_URI, "title").size());

		// switching a shift's alarm off removes its reminder; switching it on again writes a new one
		edit(early, screen -> ((Switch) screen.findViewById(R.id.sw_alarm)).setChecked(false));
		// With the alarm off, the reminder row disappears.
		waitFor(() -> rows(CalendarContract.Reminders.CONTENT_URI, "_id").isEmpty());
		edit(early, screen -> ((Switch) screen.findViewById(R.id.sw_alarm)).setChecked(true));
		waitFor(() -> rows(CalendarContract.Reminders.CONTENT_URI, "_id").size() == 1);

		setSync(false);
		// Switching sync off leaves neither entries nor reminders in the provider.
		assertTrue(rows(CalendarContract.Events.CONTENT_URI, "_id").isEmpty());
		assertTrue(rows(CalendarContract.Reminders.CONTENT_URI, "_id").isEmpty());
	}

	/** The alarm time of the shift on the cell's day of the shown month. */
	private static long alarmTime(CalendarView calendar, Cell cell, int hour, int offset) {
		Calendar month = Calendar.getInstance();
		// Day 15 only selects a day inside the shown month, whose events are then fetched.
		month.set(calendar.getYear(), calendar.getMonth(), 15);
		Event painted = EventHelper.getEventByDay(new EventHelper(RuntimeEnvironment.getApplication()).getAllEventsInMonth(month), cell.getDayOfMonth());
		// The shift's start on that day at the given hour, moved earlier by the offset; hour 22
		// with offset 120 gives 20:00.
		return new DateTime(painted.getDate()).withHourOfDay(hour).withMinuteOfHour(0).getMillis() - offset * 60000L;
	}

	/** Each alarm set: its time and the title it notifies with. */
	private static List<String> alarms(AlarmManager alarms) {
		List<String> set = new ArrayList<>();
		// Sorting the strings sorts by time, as millisecond times near the present all have 13
		// digits.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			set.add(alarm.getTriggerAtMs() + " " + shadowOf(alarm.operation).getSavedIntent().getStringExtra(NotificationReceiver.EXTRA_TITLE));
		}
		Collections.sort(set);
		return set;
	}

	@Test
	public void alarmsOfPaintedFutureShiftsNotifyAndComeBackAfterABoot() {
		// Offsets of 45 and 120 minutes; the shift at index 1 gets no alarm here.
		Shift early = withAlarm(0, 45);
		Shift night = withAlarm(2, 120);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Moves the calendar to the next month before painting.
		tap(main.findViewById(R.id.calendar_next));
		idle(1000);
		CalendarView calendar = (CalendarView) main.findViewById(R.id.calendar);
		// Cells are picked by position, the fourth and fifth of the calendar's third row, so the
		// early day comes first.
		Cell earlyDay = (Cell) ((TableRow) calendar.getChildAt(2)).getChildAt(3);
		Cell nightDay = (Cell) ((TableRow) calendar.getChildAt(2)).getChildAt(4);
		// One tap paints the first shift on the day.
		tap(earlyDay);
		// early, late (without an alarm), night
		for (int i = 0; i < 3; i++) tap(nightDay);

		Context context = RuntimeEnvironment.getApplication();
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		List<String> expected = Arrays.asList(alarmTime(calendar, earlyDay, 6, 45) + " " + early.getName(),
				alarmTime(calendar, nightDay, 22, 120) + " " + night.getName());
		// Only the two shifts with alarms are scheduled, one alarm each.
		assertEquals(expected, alarms(alarms));

		PendingIntent operation = shadowOf(alarms).getNextScheduledAlarm().operation;
		// Fires the alarm's saved intent by hand, as the alarm manager would at its time.
		context.sendBroadcast(shadowOf(operation).getSavedIntent());
		idle(100);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		// The notification's title is the early shift's name, carried in the alarm intent's title
		// extra.
		assertEquals(early.getName(), shadowOf(notification).getContentTitle().toString());

		// alarms don't survive a reboot
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) alarms.cancel(alarm.operation);
		assertTrue(alarms(alarms).isEmpty());
		// The boot broadcast alone sets both alarms again at the same times.
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle(100);
		assertEquals(expected, alarms(alarms));
	}
}
