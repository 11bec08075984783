package de.allara.shiftschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TableRow;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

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
import de.allara.shiftschedule.view.CalendarView;
import de.allara.shiftschedule.view.Cell;

@RunWith(RobolectricTestRunner.class)
public class CalendarSyncTest {

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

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
		CalendarSyncActivity screen = Robolectric.buildActivity(CalendarSyncActivity.class).setup().get();
		((Switch) screen.findViewById(R.id.sw_csf_sync_activated)).setChecked(on);
		ShadowToast.reset();
		screen.onBackPressed();
		for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(25);
			idle(10);
		}
		assertEquals(screen.getString(R.string.calendar_sync_saved), ShadowToast.getTextOfLatestToast());
	}

	private static List<String> rows(Uri table, String... columns) {
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(table, columns, null, null, "_id");
		List<String> rows = new ArrayList<>();
		while (cursor.moveToNext()) {
			StringBuilder row = new StringBuilder();
			for (int i = 0; i < columns.length; i++) row.append(i == 0 ? "" : " ").append(cursor.getString(i));
			rows.add(row.toString());
		}
		cursor.close();
		return rows;
	}

	@Test
	public void syncWritesEachPaintedShiftIntoTheAppsCalendarAndRemovesThem() throws Exception {
		Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues account = new ContentValues();
		account.put(CalendarContract.Calendars.ACCOUNT_NAME, "anna@example.org");
		account.put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.google");
		account.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "anna@example.org");
		resolver.insert(CalendarContract.Calendars.CONTENT_URI, account);

		Shift early = withAlarm(0, 30);
		Shift night = new ShiftHelper(RuntimeEnvironment.getApplication()).getSortedShifts().get(2);
		EventHelper events = new EventHelper(RuntimeEnvironment.getApplication());
		Calendar date = Calendar.getInstance();
		date.set(2027, Calendar.MARCH, 3);
		Event day = new Event(date.getTime());
		events.createOrUpdateEvent(day);
		events.createOrUpdateShiftInEvent(new ShiftInEvent(early, day));
		events.createOrUpdateShiftInEvent(new ShiftInEvent(night, day));

		setSync(true);
		List<String> calendars = rows(CalendarContract.Calendars.CONTENT_URI, "_id", "calendar_displayName");
		assertEquals("2 " + RuntimeEnvironment.getApplication().getString(R.string.app_name), calendars.get(1));
		long earlyStart = new DateTime(date.getTime()).withHourOfDay(6).withMinuteOfHour(0).getMillis();
		long nightStart = new DateTime(date.getTime()).withHourOfDay(22).withMinuteOfHour(0).getMillis();
		List<String> written = rows(CalendarContract.Events.CONTENT_URI, "calendar_id", "title", "dtstart", "dtend");
		assertTrue(written.contains("2 " + early.getName() + " " + earlyStart + " " + (earlyStart + 480 * 60000L)));
		assertTrue(written.contains("2 " + night.getName() + " " + nightStart + " " + (nightStart + 360 * 60000L)));
		assertEquals(2, written.size());
		List<String> reminders = rows(CalendarContract.Reminders.CONTENT_URI, "event_id", "minutes");
		assertEquals(1, reminders.size());
		assertTrue(reminders.get(0).endsWith(" 30"));

		// renaming a synced shift rewrites its entries
		Intent edit = new Intent(RuntimeEnvironment.getApplication(), ShiftEditActivity.class)
				.putExtra(ShiftEditFragment.INTENT_SHIFT_ID, night.getId());
		ShiftEditActivity screen = Robolectric.buildActivity(ShiftEditActivity.class, edit).setup().get();
		((EditText) screen.findViewById(R.id.et_shift_name)).setText("Long night");
		screen.findViewById(R.id.bt_ok).performClick();
		for (int i = 0; i < 200 && !rows(CalendarContract.Events.CONTENT_URI, "title").contains("Long night"); i++) {
			Thread.sleep(25);
			idle(10);
		}
		assertEquals(2, rows(CalendarContract.Events.CONTENT_URI, "title").size());
		assertTrue(rows(CalendarContract.Events.CONTENT_URI, "title").contains("Long night"));

		setSync(false);
		assertTrue(rows(CalendarContract.Events.CONTENT_URI, "_id").isEmpty());
		assertTrue(rows(CalendarContract.Reminders.CONTENT_URI, "_id").isEmpty());
	}

	@Test
	public void alarmOfAPaintedFutureShiftNotifiesAndComesBackAfterABoot() {
		Shift early = withAlarm(0, 45);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.calendar_next).performClick();
		idle(1000);
		CalendarView calendar = (CalendarView) main.findViewById(R.id.calendar);
		Cell cell = (Cell) ((TableRow) calendar.getChildAt(2)).getChildAt(3);
		int[] at = new int[2];
		cell.getLocationInWindow(at);
		long down = SystemClock.uptimeMillis();
		main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
		idle(50);
		main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
		idle(100);

		Calendar month = Calendar.getInstance();
		month.set(calendar.getYear(), calendar.getMonth(), 15);
		Event painted = EventHelper.getEventByDay(new EventHelper(main).getAllEventsInMonth(month), cell.getDayOfMonth());
		long alarmTime = new DateTime(painted.getDate()).withHourOfDay(6).withMinuteOfHour(0).getMillis() - 45 * 60000L;
		Context context = RuntimeEnvironment.getApplication();
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertNotNull(alarm);
		assertEquals(alarmTime, alarm.getTriggerAtMs());

		PendingIntent operation = alarm.operation;
		context.sendBroadcast(shadowOf(operation).getSavedIntent());
		idle(100);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals(early.getName(), shadowOf(notification).getContentTitle().toString());

		// alarms don't survive a reboot
		alarms.cancel(operation);
		assertEquals(null, shadowOf(alarms).getNextScheduledAlarm());
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle(100);
		assertEquals(alarmTime, shadowOf(alarms).getNextScheduledAlarm().getTriggerAtMs());
	}
}
