/*
 * Restores reminder alarms after the device boots, since AlarmManager alarms are lost on restart.
 * For each cached shift that has an alarm, it loads that shift's events. For each matching shift
 * entry, it rebuilds the start time and passes it to CalendarHelper.setReminder, which only
 * schedules alarms still in the future.
 */
package de.allara.shiftschedule.receiver;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.allara.shiftschedule.db.EventHelper;
import de.allara.shiftschedule.db.ShiftHelper;
import de.allara.shiftschedule.model.Event;
import de.allara.shiftschedule.model.Shift;
import de.allara.shiftschedule.model.ShiftInEvent;
import de.allara.shiftschedule.util.CalendarHelper;

import java.util.List;

import org.joda.time.DateTime;

/**
 * Receiver that is called when the android system start and restore the alarm set with
 * the alarm manager. (because they don't survive the reboot)
 */
public class BootCompletedReceiver extends BroadcastReceiver
{
	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		List<Shift> shiftList = ShiftHelper.getCachedSortedShifts();
		for (Shift shift : shiftList)
		{
			if (shift.isHasAlarm())
			{
				EventHelper eventHelper = new EventHelper(context);
				List<Event> eventList = eventHelper.getAllEventsForShift(shift.getId());

				for (Event event : eventList)
				{
					for (ShiftInEvent shiftInEvent : event.getShiftInEvents())
					{
						// An event can hold several shifts, so only the entry that belongs to this
						// shift gets this shift's alarm.
						if (shift.getId().equals(shiftInEvent.getShift().getId()))
						{
							// Joda's withHourOfDay and withMinuteOfHour keep the date and the
							// seconds and milliseconds of event.getDate(). Only the hour and
							// minute come from the shift.
							DateTime startTime = new DateTime(event.getDate()).withHourOfDay(shift.getStartTimeHour()).withMinuteOfHour(
									shift.getStartTimeMinute());
							long startMillis = startTime.getMillis();

							CalendarHelper.setReminder(alarmManager, shiftInEvent, shift, startMillis);
						}
					}

				}
			}
		}
	}
}
