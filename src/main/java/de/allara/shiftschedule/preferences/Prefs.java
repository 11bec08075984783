/*
 * Stores app settings and small pieces of state in one private SharedPreferences file, and keeps
 * the device calendar in step when some of them change. Every method opens the same file through
 * the application context, so all keys share one namespace. The getters and setters for sync and
 * calendar id also drive CalendarHelper, which reads them back: setting the calendar id deletes
 * events, stores the id and then saves events again. The rate dialog methods share an install
 * timestamp and a start counter that together gate the dialog.
 */
package de.allara.shiftschedule.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import de.allara.shiftschedule.ShiftSchedule;
import de.allara.shiftschedule.db.ShiftHelper;
import de.allara.shiftschedule.model.Shift;
import de.allara.shiftschedule.util.CalendarHelper;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class Prefs
{
	/**
	 * The SharedPreferences file is named after this class's simple name, "Prefs". Renaming the
	 * class would silently start a new, empty settings file.
	 */
	private static final String MS_PREFS = Prefs.class.getSimpleName();
	private static final String TAG = Prefs.class.getSimpleName();

	private static final String SYNC_ACTIVATED = "syncActivated";

	private static final String RATE_DIALOG_SHOWN = "rateDialogShown";
	private static final String TUTORIAL_SHOWN = "tutorialShown";

	private static final String APP_INSTALL_TIMESTAMP = "appInstallTimestamp";
	private static final String APP_START_COUNT = "appStartCount";

	private static final String CALENDAR_ID = "calendarId";
	private static final String SEPARATE_CALENDAR = "separateCalendar";
	private static final String CALENDAR_LOCKED = "calendarLocked";
	/**
	 * The stored key is the literal "getWeekStartDay". Changing it would orphan values already
	 * saved on devices.
	 */
	private static final String WEEK_START_DAY = "getWeekStartDay";

	public static boolean getIsSyncActivated()
	{
		SharedPreferences sharedPreferences = ShiftSchedule.getAppContext().getSharedPreferences(MS_PREFS, Context.MODE_PRIVATE);
		boolean syncActivated = sharedPreferences.getBoolean(SYNC_ACTIVATED, false);

		return syncActivated;
	}

	/**
	 * The flag is written before the calendar work because CalendarHelper.createOrUpdateEvent only
	 * inserts rows while getIsSyncActivated returns true. apply() updates the in-memory value at
	 * once, so that read already sees the new value. Turning sync off deletes every stored event
	 * row and resets each entry's calendar id to -1.
	 */
	public static void setIsSyncActivated(boolean syncActivated)
	{
		SharedPreferences sharedPreferences = ShiftSchedule.getAppContext().getSharedPreferences(MS_PREFS, Context.MODE_PRIVATE);
		sharedPreferences.edit().putBoolean(SYNC_ACTIVATED, syncActivated).apply();
		if (syncActivated)
		{
			ShiftHelper sh = new ShiftHelper(ShiftSchedule.getAppContext());
			List<Shift> shifts = sh.getSortedShifts();

			CalendarHelper.saveAllEventsToCalendar(shifts);
		}
		else
		{
			CalendarHelper.deleteAllEvents();
		}
	}

	/**
	 * Only enabling does extra work: it forces a fresh lookup or creation of the app-named
	 * calendar and stores its id through setCalendarId. Disabling changes just the flag.
	 */
	public static void setUseSeparateCalendar(boolean useSeparateCalendar)
	{
		SharedPreferences sharedPreferences = ShiftSchedule.getAppContext().getSharedPreferences(MS_PREFS, Context.MODE_PRIVATE);
		sharedPreferences.edit().putBoolean(SEPARATE_CALENDAR, useSeparateCalendar).apply();
		if (useSeparateCalendar)
		{
			CalendarHelper.getCalendarIdOrCreateCalendar(true);
		}
	}

	/**
	 * Call one records the install time and sets the counter to 1. Calls two to ten raise it to
	 * 10, and after that it stops changing. From call eleven on, it returns true once at least
	 * three days have passed since the stored timestamp. Once rateDialogShown has run, it always
	 * returns false and touches nothing.
	 */
	public static boolean shouldShowRateDialog()
	{
		boolean show = false;
		SharedPreferences sharedPreferences = ShiftSchedule.getAppContext().getSharedPreferences(MS_PREFS, Context.MODE_PRIVATE);

		if (!sharedPreferences.getBoolean(RATE_DIALOG_SHOWN, false))
		{
			int appStartCount = sharedPreferences.getInt(APP_START_COUNT, 0);
			if (appStartCount == 0)
			{
				Calendar cal = Calendar.getInstance();
				sharedPreferences.edit().putLong(APP_INSTALL_TIMESTAMP, cal.getTimeInMillis()).putInt(APP_START_COUNT, 1).apply();
			}
			else if (appStartCount < 10)
			{
				sharedPreferences.edit().putInt(APP_START_COUNT, ++appStartCount).apply();
			}
			else
			{
				Calendar cal = Calendar.getInstance();
				// 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, which still fits in an int.
				if (cal.getTimeInMillis() - sharedPreferences.getLong(APP_INSTALL_TIMESTAMP, 0) >= 3 * 24 * 60 * 60 * 1000)
				{
					show = true;
				}
			}
		}

		return show;
	}

	public static void postponeRateDialog()
	{
		SharedPreferences sharedPreferences = ShiftSchedule.getAppContext().getSharedPreferences(MS_PREFS, Context.MODE_PRIVATE);
		Calendar cal = Calendar.getInstance();
		// Backdating the timestamp by one day means the three-day check passes again two days from
		// now, since the counter is already at 10.
		long timestamp = cal.getTimeInMillis() - 1 * 24 * 60 * 60 * 1000;

		sharedPreferences.edit().putLong(APP_INSTALL_TIMESTAMP, timestamp).apply();
	}

	public static void rateDialogShown()
	{
		SharedPreferences sharedPreferences = ShiftSchedule.getAppContext().getSharedPreferences(MS_PREFS, Context.MODE_PRIVATE);
		sharedPreferences.edit().putBoolean(RATE_DIALOG_SHOWN, true).apply();
	}

	public static boolean shouldShowTutorial()
	{
		SharedPreferences sharedPreferences = ShiftSchedule.getAppContext().getSharedPreferences(MS_PREFS, Context.MODE_PRIVATE);
		return !sharedPreferences.getBoolean(TUTORIAL_SHOWN, false);
	}

	public static void tutorialShown()
	{
		SharedPreferences sharedPreferences = ShiftSchedule.getAppContext().getSharedPreferences(MS_PREFS, Context.MODE_PRIVATE);
		sharedPreferences.edit().putBoolean(TUTORIAL_SHOWN, true).apply();
	}

	public static boolean isCalendarLocked()
	{
		SharedPreferences sharedPreferences = ShiftSchedule.getAppContext().getSharedPreferences(MS_PREFS, Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(CALENDAR_LOCKED, false);
	}

	public static void setCalendarLocked(boolean locked)
	{
		SharedPreferences sharedPreferences = ShiftSchedule.getAppContext().getSharedPreferences(MS_PREFS, Context.MODE_PRIVATE);
		sharedPreferences.edit().putBoolean(CALENDAR_LOCKED, locked).apply();
	}

	/**
	 * -1 means no calendar has been chosen, and getCalendarIdOrCreateCalendar treats it as the
	 * signal to look one up or create one.
	 */
	public static long getCalendarId()
	{
		SharedPreferences sharedPreferences = ShiftSchedule.getAppContext().getSharedPreferences(MS_PREFS, Context.MODE_PRIVATE);
		return sharedPreferences.getLong(CALENDAR_ID, -1L);
	}

	/**
	 * The order matters. Events are deleted while the old id is still stored, and the new id is
	 * written before saving. This is because createOrUpdateEvent reads the calendar id back
	 * through getCalendarIdOrCreateCalendar.
	 */
	public static void setCalendarId(long id)
	{
		// delete events from the old calendar
		if (Prefs.getIsSyncActivated())
		{
			CalendarHelper.deleteAllEvents();
		}

		SharedPreferences sharedPreferences = ShiftSchedule.getAppContext().getSharedPreferences(MS_PREFS, Context.MODE_PRIVATE);
		sharedPreferences.edit().putLong(CALENDAR_ID, id).apply();

		// save events to the new calendar
		if (Prefs.getIsSyncActivated())
		{
			List<Shift> shifts = ShiftHelper.getCachedSortedShifts();
			CalendarHelper.saveAllEventsToCalendar(shifts);
		}
	}

	public static boolean isSeparateCalendar()
	{
		SharedPreferences sharedPreferences = ShiftSchedule.getAppContext().getSharedPreferences(MS_PREFS, Context.MODE_PRIVATE);
		// Defaults to true when nothing was stored.
		return sharedPreferences.getBoolean(SEPARATE_CALENDAR, true);
	}

	public static void setWeekStartDay(int firstDayOfWeek)
	{
		SharedPreferences sharedPreferences = ShiftSchedule.getAppContext().getSharedPreferences(MS_PREFS, Context.MODE_PRIVATE);
		sharedPreferences.edit().putInt(WEEK_START_DAY, firstDayOfWeek).apply();
	}

	/**
	 * On the first read, the locale's first weekday (a Calendar.SUNDAY to SATURDAY constant) is
	 * stored. Later locale changes then leave it unchanged.
	 */
	public static int getWeekStartDay()
	{
		int firstDayOfWeek;

		SharedPreferences sharedPreferences = ShiftSchedule.getAppContext().getSharedPreferences(MS_PREFS, Context.MODE_PRIVATE);
		if (!sharedPreferences.contains(WEEK_START_DAY))
		{
			// set default according to locale
			firstDayOfWeek = Calendar.getInstance(Locale.getDefault()).getFirstDayOfWeek();
			setWeekStartDay(firstDayOfWeek);
		}
		else
		{
			// The key is known to exist here.
			firstDayOfWeek = sharedPreferences.getInt(WEEK_START_DAY, Calendar.MONDAY);
		}
		return firstDayOfWeek;
	}

	/**
	 * These generic accessors use the same file as the fixed keys above, so a caller's key must
	 * not clash with them. BackgroundFactory, for example, uses "background".
	 */
	public static String getString(String key, String defaultValue)
	{
		SharedPreferences sharedPreferences = ShiftSchedule.getAppContext().getSharedPreferences(MS_PREFS, Context.MODE_PRIVATE);
		return sharedPreferences.getString(key, defaultValue);
	}

	public static void putString(String key, String value)
	{
		SharedPreferences sharedPreferences = ShiftSchedule.getAppContext().getSharedPreferences(MS_PREFS, Context.MODE_PRIVATE);
		sharedPreferences.edit().putString(key, value).apply();
	}
}
