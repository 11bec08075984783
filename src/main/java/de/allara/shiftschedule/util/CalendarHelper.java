package de.allara.shiftschedule.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.util.Log;

import de.allara.shiftschedule.R;
import de.allara.shiftschedule.ShiftSchedule;
import de.allara.shiftschedule.db.EventHelper;
import de.allara.shiftschedule.model.Event;
import de.allara.shiftschedule.model.Shift;
import de.allara.shiftschedule.model.ShiftInEvent;
import de.allara.shiftschedule.preferences.Prefs;
import de.allara.shiftschedule.receiver.NotificationReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;

public class CalendarHelper
{
	/**
	 * Indexes into EVENT_PROJECTION; keep them in column order.
	 */
	private static final int PROJECTION_ID_INDEX = 0;
	private static final int PROJECTION_ACCOUNT_NAME_INDEX = 1;
	private static final int PROJECTION_DISPLAY_NAME_INDEX = 2;
	private static final String TAG = CalendarHelper.class.getSimpleName();

	/**
	 * Last resolved calendar id, -1 while none is known. googleAccount keeps the account name of
	 * the first calendar row seen for the life of the process.
	 */
	private static long calID = -1;
	private static String googleAccount;
	private static ArrayList<Long> calendarIds;

	private static final String[] EVENT_PROJECTION = new String[] {
			Calendars._ID,
			Calendars.ACCOUNT_NAME,
			Calendars.CALENDAR_DISPLAY_NAME,
			Calendars.OWNER_ACCOUNT
	};

	/**
	 * Returns the ID of the newest entry in the
	 * Calendar Event Table.
	 * (we need to use the latest id as our new reference number)
	 * @return highest id as long
	 */
	public static long getIDForLatestEntry()
	{
		// This local calID hides the static field of the same name.
		long calID = getCalendarIdOrCreateCalendar();

		String[] EVENT_PROJECTION = new String[] {
				Events._ID,
		};

		ContentResolver cr = ShiftSchedule.getAppContext().getContentResolver();
		Uri uri = Events.CONTENT_URI;

		String selection = Events.CALENDAR_ID + " = ?";
		String order = Events._ID + " DESC";

		// The newest event is taken to be the highest _ID in the app's calendar. An empty calendar
		// yields 0.
		Cursor cur = cr.query(uri, EVENT_PROJECTION, selection, new String[]{"" + calID}, order);

		if (!cur.moveToFirst())
		{
			cur.close();
			return 0;
		}

		long id = cur.getLong(0);
		cur.close();

		return id;
	}

	/**
	 * Returns the ID of the newest entry in the
	 * Calendar Reminders Table.
	 * (we need to use the latest id as our new reference number)
	 * @return highest id as long
	 */
	public static long getIDForLatestReminder()
	{
		String[] EVENT_PROJECTION = new String[]
				{
						Reminders._ID,
				};

		ContentResolver cr = ShiftSchedule.getAppContext().getContentResolver();
		Uri uri = Reminders.CONTENT_URI;
		String order = Reminders._ID + " DESC";

		// Highest reminder id across every calendar, not only the app's.
		Cursor cur = cr.query(uri, EVENT_PROJECTION, null, null, order);
		cur.moveToFirst();
		long id = cur.getLong(0);
		cur.close();
		return id;
	}

	/**
	 * Returns a calendar id, if a calendar with the name of the application already exists
	 * or create a new and return the id
	 * @return calendar id
	 */
	public static long getCalendarIdOrCreateCalendar()
	{
		return getCalendarIdOrCreateCalendar(false);
	}

	/**
	 * Returns a calendar id, if a calendar with the name of the application already exists
	 * or create a new and return the id
	 * @param forceDefault - forces to set the default calendar id
	 * @return calendar id
	 */
	public static long getCalendarIdOrCreateCalendar(boolean forceDefault)
	{
		// first try to get
		if (!forceDefault)
		{
			// Without forceDefault, a stored id other than -1 is returned without querying the
			// provider.
			calID = Prefs.getCalendarId();
			if (calID != -1)
			{
				return calID;
			}
		}

		// if no id is there, look for an existing calendar
		calID = -1;
		String app_name = ShiftSchedule.getAppContext().getResources().getString(R.string.app_name);

		ContentResolver cr = ShiftSchedule.getAppContext().getContentResolver();
		Uri uri = Calendars.CONTENT_URI;
		Cursor cur = cr.query(uri, EVENT_PROJECTION, null, null, null);

		if (cur != null)
		{
			while (cur.moveToNext())
			{
				if (googleAccount == null)
				{
					googleAccount = cur.getString(PROJECTION_ACCOUNT_NAME_INDEX);
				}

				String displayName = cur.getString(PROJECTION_DISPLAY_NAME_INDEX);

				// If several calendars carry the app name, the last one in cursor order wins.
				if (displayName.equals(app_name))
				{
					calID = cur.getLong(PROJECTION_ID_INDEX);
				}
			}

			cur.close();
		}

		// if no calendar was found, create new calender and get new id
		if ((calID == -1) && (googleAccount != null))
		{
			// Reached only while calID is still -1 and some calendar row supplied an account name.
			// With no calendars at all, -1 is returned.
			Uri calUri = Calendars.CONTENT_URI;
			ContentValues cv = new ContentValues();
			cv.put(Calendars.ACCOUNT_NAME, googleAccount);
			cv.put(Calendars.ACCOUNT_TYPE, "LOCAL");
			cv.put(Calendars.NAME, app_name);
			cv.put(Calendars.CALENDAR_DISPLAY_NAME, app_name);
			cv.put(Calendars.CALENDAR_COLOR, Color.BLUE);
			cv.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
			cv.put(Calendars.OWNER_ACCOUNT, googleAccount);
			cv.put(Calendars.VISIBLE, 1);
			cv.put(Calendars.SYNC_EVENTS, 1);

			// Make sure to call the Calendar API as a sync adapter by specifying the
			// ACCOUNT_NAME and ACCOUNT_TYPE query parameters
			calUri = calUri.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true").appendQueryParameter(Calendars.ACCOUNT_NAME, googleAccount).appendQueryParameter(Calendars.ACCOUNT_TYPE, "LOCAL").build();

			// The inserted row's id is not read here. The recursive call rescans and finds it by
			// name, provided no id is stored yet.
			ShiftSchedule.getAppContext().getContentResolver().insert(calUri, cv);

			return CalendarHelper.getCalendarIdOrCreateCalendar();
		}
		else
		{
			if (googleAccount != null)
			{
				// Prefs.setCalendarId also deletes and re-saves every event when sync is on, so
				// resolving the calendar can rewrite its contents.
				Prefs.setCalendarId(calID);
			}

			return CalendarHelper.calID;
		}
	}

	/**
	 * Creates or updates the given appointment in the calendar
	 * @param event event to save
	 * @param shifts list of shifts used in the event
	 */
	public static void createOrUpdateEvent(Event event, List<Shift> shifts)
	{
		// The ContentValues below are created once and reused for every shift in the event, so
		// keys set in one iteration stay for the next.
		AlarmManager alarmManager = (AlarmManager) ShiftSchedule.getAppContext().getSystemService(Context.ALARM_SERVICE);
		EventHelper eventHelper = new EventHelper(ShiftSchedule.getAppContext());
		ContentResolver cr = ShiftSchedule.getAppContext().getContentResolver();
		ContentValues values = new ContentValues();
		ContentValues reminderValues = new ContentValues();
		Uri calUri = Events.CONTENT_URI;
		Uri reminderUri = Reminders.CONTENT_URI;

		long calID = CalendarHelper.getCalendarIdOrCreateCalendar();

		for (ShiftInEvent shiftInEvent : event.getShiftsCollection())
		{
			// find the correct shift
			Shift shift = null;
			for (Shift sh : shifts)
			{
				// Every shift referenced by the event must be in shifts; otherwise shift stays
				// null and the next step throws.
				if (sh.getId().equals(shiftInEvent.getShift().getId()))
				{
					shift = sh;
				}
			}

			// set start and end date
			DateTime startTime = new DateTime(event.getDate()).withHourOfDay(shift.getStartTimeHour()).withMinuteOfHour(
					shift.getStartTimeMinute());
			long startMillis = startTime.getMillis();
			// Duration is in minutes: a 06:00 start with 480 ends at 14:00.
			long endMillis = startTime.plusMinutes(shift.getDuration()).getMillis();

			// set common values
			values.put(Events.DTSTART, startMillis);
			values.put(Events.DTEND, endMillis);
			values.put(Events.TITLE, shift.getName());
			values.put(Events.HAS_ALARM, (shift.isHasAlarm()) ? 1 : 0);

			reminderValues.put(Reminders.METHOD, Reminders.METHOD_DEFAULT);
			reminderValues.put(Reminders.MINUTES, shift.getAlarmOffset());

			// CREATE NEW APPOINTMENT
			if (shiftInEvent.getCalendarId() == -1)
			{
				// A calendar id of -1 marks an entry not yet in the calendar.
				values.put(Events.CALENDAR_ID, calID);
				values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

				// With sync off or no calendar, nothing is written to the provider and the entry
				// keeps id -1. A local alarm is still set below.
				if (Prefs.getIsSyncActivated() && (calID != -1))
				{
					cr.insert(calUri, values);

					// set calendar id of the latest entry
					shiftInEvent.setCalendarId(getIDForLatestEntry());
				}

				// create corresponding alarm
				if (shift.isHasAlarm())
				{
					// Without sync this is still -1, and no reminder row is inserted.
					reminderValues.put(Reminders.EVENT_ID, shiftInEvent.getCalendarId());

					if (Prefs.getIsSyncActivated() && (calID != -1))
					{
						cr.insert(reminderUri, reminderValues);
						shiftInEvent.setReminderId(getIDForLatestReminder());
					}

					setReminder(alarmManager, shiftInEvent, shift, startMillis);
				}

				if (Prefs.getIsSyncActivated() && (calID != -1))
				{
					// The new ids are persisted only when provider rows were written.
					eventHelper.createOrUpdateShiftInEvent(shiftInEvent);
				}
			}
			// UPDATE APPOINTMENT
			else
			{
				String selection = Events._ID + " = ?";
				String selectionReminders = Reminders._ID + " = ?";

				if (Prefs.getIsSyncActivated() && (calID != -1))
				{
					// Uses the event id stored on the entry by an earlier insert.
					cr.update(calUri, values, selection, new String[] { String.valueOf(shiftInEvent.getCalendarId()) });
					reminderValues.put(Reminders.EVENT_ID, shiftInEvent.getCalendarId());
				}

				// CREATE NEW ALARM
				if ((shiftInEvent.getReminderId() == -1) && shift.isHasAlarm())
				{
					// The alarm was switched on for an existing entry; the new reminder id is
					// persisted right away.
					if (Prefs.getIsSyncActivated() && (calID != -1))
					{
						cr.insert(reminderUri, reminderValues);
						shiftInEvent.setReminderId(getIDForLatestReminder());
						eventHelper.createOrUpdateShiftInEvent(shiftInEvent);
					}

					setReminder(alarmManager, shiftInEvent, shift, startMillis);
				}
				// DELETE ALARM
				else if ((shiftInEvent.getReminderId() != -1) && !shift.isHasAlarm())
				{
					// Switching the alarm off removes the reminder row and cancels the matching
					// PendingIntent; the stored reminder id goes back to -1, so a later alarm
					// inserts a new row.
					if (Prefs.getIsSyncActivated() && (calID != -1))
					{
						cr.delete(reminderUri, selectionReminders, new String[] { String.valueOf(shiftInEvent.getReminderId()) });
						shiftInEvent.setReminderId(-1);
						eventHelper.createOrUpdateShiftInEvent(shiftInEvent);
					}

					PendingIntent pendingIntent = createPendingIntentForEvent(shiftInEvent, shift);
					alarmManager.cancel(pendingIntent);
				}
				// UPDATE ALARM
				else if ((shiftInEvent.getReminderId() != -1) && shift.isHasAlarm())
				{
					if (Prefs.getIsSyncActivated() && (calID != -1))
					{
						cr.update(reminderUri, reminderValues, selectionReminders,
								new String[] { String.valueOf(shiftInEvent.getReminderId()) });
					}

					setReminder(alarmManager, shiftInEvent, shift, startMillis);
				}
			}
		}
	}

	/**
	 * Set reminder for shift
	 * @param alarmManager alarm manager
	 * @param shiftInEvent the shift
	 * @param shift shift to add reminder
	 * @param startMillis start of event
	 */
	public static void setReminder(AlarmManager alarmManager, ShiftInEvent shiftInEvent, Shift shift, long startMillis)
	{
		// The offset is in minutes before the start: a 06:00 start with offset 30 fires at 05:30.
		// Times already past are skipped.
		long alarmTime = startMillis - (shift.getAlarmOffset() * 1000 * 60);
		if (alarmTime > Calendar.getInstance().getTimeInMillis())
		{
			PendingIntent pendingIntent = CalendarHelper.createPendingIntentForEvent(shiftInEvent, shift);
			// RTC does not wake the device; the broadcast is delivered at the next wake-up after
			// that time.
			alarmManager.set(AlarmManager.RTC, alarmTime,
					pendingIntent);
		}
	}

	/**
	 * Creates pending intent to broadcast the notification to the application
	 * @param shiftInEvent shift
	 * @param shift shift
	 * @return pending intent
	 */
	private static PendingIntent createPendingIntentForEvent(ShiftInEvent shiftInEvent, Shift shift)
	{
		// The request code is the ShiftInEvent's own id cast to int. Broadcasts with the same
		// action and request code map to one PendingIntent, so a new alarm for that entry replaces
		// the earlier one and cancel finds it. FLAG_UPDATE_CURRENT gives an existing PendingIntent
		// the new extras.
		Intent notificationIntent = new Intent();
		notificationIntent.setAction(NotificationReceiver.BROADCAST_URI);
		notificationIntent.putExtra(NotificationReceiver.EXTRA_CALENDAR_URI, shiftInEvent.getCalendarId());
		notificationIntent.putExtra(NotificationReceiver.EXTRA_TITLE, shift.getName());

		PendingIntent pendingIntent = PendingIntent.getBroadcast(ShiftSchedule.getAppContext(), shiftInEvent.getId().intValue(),
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingIntent;
	}

	/**
	 * Deletes an event
	 * @param curEvent - Event to be deleted
	 */
	public static void deleteEvent(Event curEvent, boolean updateShiftInEvent)
	{
		// Only entries with a calendar id are removed. With updateShiftInEvent, the id is reset to
		// -1 and persisted, so a later save inserts a new entry.
		EventHelper eventHelper = new EventHelper(ShiftSchedule.getAppContext());

		for (ShiftInEvent shiftInEvent : curEvent.getShiftsCollection())
		{
			// only delete if we have an id of the entry
			if (shiftInEvent.getCalendarId() != -1)
			{
				ContentResolver cr = ShiftSchedule.getAppContext().getContentResolver();
				Uri calUri = Events.CONTENT_URI;
				String selection = Events._ID + " = ?";
				cr.delete(calUri, selection, new String[] { "" + shiftInEvent.getCalendarId() });

				Log.i(TAG, "remove event " + shiftInEvent.getCalendarId());

				if (updateShiftInEvent)
				{
					shiftInEvent.setCalendarId(-1);
					eventHelper.createOrUpdateShiftInEvent(shiftInEvent);
				}
			}
		}
	}

	/**
	 * Deletes all events from the calendar
	 */
	public static void deleteAllEvents()
	{
		// Runs regardless of the sync flag; each event is persisted after its entries are removed.
		EventHelper eventHelper = new EventHelper(ShiftSchedule.getAppContext());
		List<Event> eventList = eventHelper.getAllEvents();

		for (Event event : eventList)
		{
			CalendarHelper.deleteEvent(event, true);
			eventHelper.createOrUpdateEvent(event);
		}
	}

	/**
	 * Saves all Events into the calendar
	 */
	public static void saveAllEventsToCalendar(List<Shift> shifts)
	{
		// Each event is persisted after createOrUpdateEvent, since that may have set new calendar
		// and reminder ids on its entries.
		EventHelper eventHelper = new EventHelper(ShiftSchedule.getAppContext());
		List<Event> eventList = eventHelper.getAllEvents();

		for (Event event : eventList)
		{
			CalendarHelper.createOrUpdateEvent(event, shifts);
			eventHelper.createOrUpdateEvent(event);
		}
	}

	/**
	 * Returns a array of Strings with readable names of the calendar
	 * It also saves the id's of the calendars to calendarIds
	 * @return array of Strings
	 */
	public static String[] getAllCalenders()
	{
		// Both lists are filled in the same order, so index i of the result matches
		// getCalendarIds().get(i). calendarIds is replaced on each call.
		ArrayList<String> calendars = new ArrayList<String>();
		calendarIds = new ArrayList<Long>();
		ContentResolver cr = ShiftSchedule.getAppContext().getContentResolver();
		Uri uri = Calendars.CONTENT_URI;

		Cursor cur = cr.query(uri, EVENT_PROJECTION, null, null, null);

		while (cur.moveToNext())
		{
			calendars.add(cur.getString(PROJECTION_DISPLAY_NAME_INDEX));
			calendarIds.add(cur.getLong(PROJECTION_ID_INDEX));
		}

		// close
		cur.close();

		return calendars.toArray(new String[calendars.size()]);
	}

	/**
	 * Null until getAllCalenders has run.
	 */
	public static ArrayList<Long> getCalendarIds()
	{
		return calendarIds;
	}

	public static void deleteCalendarId(long calendarId)
	{
		// Removes the one row from the Events table whose _ID equals the argument.
		ContentResolver cr = ShiftSchedule.getAppContext().getContentResolver();
		Uri calUri = Events.CONTENT_URI;
		String selection = Events._ID + " = ?";
		cr.delete(calUri, selection, new String[] { "" + calendarId });
	}
}
