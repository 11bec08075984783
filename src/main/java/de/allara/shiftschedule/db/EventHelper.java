/*
 * Wraps the event, shift and shift-to-event DAOs for reading and changing a schedule: finding
 * events by month or shift, creating and deleting events, and copying or merging one event's
 * shifts into another. Shifts are tied to events through ShiftInEvent rows, so deletions remove
 * those rows before the events. Methods that change the rows refresh the affected Event so its
 * shifts collection reloads. SQL errors are printed and swallowed, and read methods then return
 * null or an empty list as noted.
 */
package de.allara.shiftschedule.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import de.allara.shiftschedule.model.Event;
import de.allara.shiftschedule.model.Shift;
import de.allara.shiftschedule.model.ShiftInEvent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EventHelper {

	private static final String TAG = EventHelper.class.getSimpleName();

	Dao<Event, Integer> eventDao;

	Dao<ShiftInEvent, Integer> shiftInEventDao;

	Dao<Shift, Integer> shiftDao;

	/**
	 * Each DAO comes from a separate DatabaseHelper instance; if one getter throws, the remaining
	 * DAO fields stay null.
	 */
	public EventHelper(Context ctx) {
		try {
			eventDao = new DatabaseHelper(ctx).getEventDao();
			shiftInEventDao = new DatabaseHelper(ctx).getShiftInEventDao();
			shiftDao = new DatabaseHelper(ctx).getShiftDao();

		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns null, not an empty list, when the query fails.
	 */
	public List<Event> getAllEvents() {
		QueryBuilder<Event, Integer> queryBuilder = eventDao.queryBuilder();
		List<Event> events = null;
		try {
			events = queryBuilder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return events;
	}

	public List<Event> getAllEventsInMonth(Calendar date) {

		// Calculate first day and last day of date's month for selecting from db

		List<Event> eventsInMonth = new ArrayList<Event>();
		Calendar smallestDate = Calendar.getInstance();
		Calendar greatestDate = Calendar.getInstance();

		// Day 0 rolls back to the last day of the previous month, and set() keeps the current time
		// of day. For a date in March 2024 queried at 10:00, the range runs from 29 Feb 10:00 to
		// 31 Mar 10:00, inclusive.
		smallestDate.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH),
				date.getActualMinimum(Calendar.DAY_OF_MONTH) - 1);

		greatestDate.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH),
				date.getActualMaximum(Calendar.DAY_OF_MONTH));

		QueryBuilder<Event, Integer> queryBuilder = eventDao.queryBuilder();
		try {
			eventsInMonth = queryBuilder.where()
					.between("date", smallestDate.getTime(),
							greatestDate.getTime()).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// On failure the empty list created at the start is returned.
		return eventsInMonth;
	}

	public List<Event> getAllEventsForShift(long shiftId) {

		List<Event> events = new ArrayList<Event>();
		List<ShiftInEvent> shiftInEvents = new ArrayList<ShiftInEvent>();

		QueryBuilder<ShiftInEvent, Integer> sieQueryBuilder = shiftInEventDao
				.queryBuilder();
		try {
			// The shift column is matched against the raw id, and one event is added per matching
			// link row, in query order.
			shiftInEvents = sieQueryBuilder.where().eq("shift", shiftId)
					.query();
		} catch (Exception e) {
			e.printStackTrace();
			return events; // events are still empty => return it
		}

		for (ShiftInEvent shiftInEvent : shiftInEvents) {
			events.add(shiftInEvent.getEvent());

		}

		return events;

	}

	public void createOrUpdateEvent(Event event) {
		try {
			eventDao.createOrUpdate(event);
			eventDao.getEmptyForeignCollection("fk_shifts");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void createOrUpdateShiftInEvent(ShiftInEvent shiftInEvent) {
		try {
			shiftInEventDao.createOrUpdate(shiftInEvent);
			// Reloads the event so its shifts collection includes the new link.
			eventDao.refresh(shiftInEvent.getEvent());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void deleteShiftInEvent(ShiftInEvent shiftInEvent) {
		try {
			shiftInEventDao.delete(shiftInEvent);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Delete Event and its related records in the Table ShiftInEvent
	 * 
	 * @param event
	 */
	public void deleteEvent(Event event) {

		try {
			// Links are removed first so that no ShiftInEvent row keeps pointing at the deleted
			// event. A failed link deletion is printed inside deleteShiftInEvent, and the loop
			// continues.
			for (ShiftInEvent shiftInEvent : event.getShiftsCollection()) {
				deleteShiftInEvent(shiftInEvent);
			}
			eventDao.delete(event);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Delete all events in which $shift is included. Also delete corresponding
	 * records in the Table ShiftInEvent.
	 * 
	 * @param shift
	 */
	public void deleteEventWhichContainsShift(Shift shift) {

		// Zuerst: Lösche alle ShiftInEvent mit der ausgewählten $shift
		// Dann: Lösche alle Events, welche keinen Eintrag in der ShiftInEvent Tabelle mehr haben

		try {
			
			DeleteBuilder<ShiftInEvent, Integer> db = shiftInEventDao
					.deleteBuilder();
			db.where().eq("shift", shift);
			int sum = db.delete();
			
			QueryBuilder<ShiftInEvent, Integer> qb = shiftInEventDao
					.queryBuilder();
			// Every remaining link row is read and its event id collected, and events outside that
			// set are deleted. This also removes events that never had a shift: with A linked to
			// shifts 1 and 2, B to shift 1 and C to none, deleting shift 1 leaves ids {A}, so B
			// and C are deleted.
			List<ShiftInEvent> items = qb.query();
			
			Set<Long> ids = new HashSet<Long>();
			
			for (ShiftInEvent item : items) {
				Event e = item.getEvent();
				// Links whose event is null contribute no id.
				if(e != null)
					ids.add(e.getId());
			}
			
			DeleteBuilder<Event, Integer> eqb = eventDao
					.deleteBuilder();
			eqb.where().notIn("_id", ids);
			int sum2 = eqb.delete();
			
			Log.d(TAG, sum + " shiftInEvents and " + sum2 + " Events deleted!!!");
			
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Compares only the day of month, so the list should hold one month's events, as
	 * getAllEventsInMonth returns; otherwise day 3 matches both 3 March and 3 April.
	 */
	public static boolean containEvent(List<Event> events, int day) {
		boolean contains = false;
		for (Event e : events) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(e.getDate());
			if (cal.get(Calendar.DAY_OF_MONTH) == day) {
				contains = true;
				break;
			}
		}
		return contains;
	}

	/**
	 * Returns the first event in list order whose day of month equals day, or null; containEvent
	 * is true exactly when this is non-null.
	 */
	public static Event getEventByDay(List<Event> events, int day) {
		for (Event e : events) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(e.getDate());
			if (cal.get(Calendar.DAY_OF_MONTH) == day)
				return e;
		}
		return null;
	}

	/**
	 * Replaces e2's shifts with e1's: all links of e2 are deleted, then one link is created for
	 * each shift that e1.getShifts returns. A null e1 just clears e2, and e2 must not be null.
	 */
	public void copyShifts(Event e1, Event e2, List<Shift> allShifts) {
		try {
			shiftInEventDao.delete(e2.getShiftsCollection());
			if (e1 != null) {
				List<Shift> shifts_e1 = e1.getShifts(allShifts);
				for (Shift shift : shifts_e1) {
					ShiftInEvent sie = new ShiftInEvent(shift, e2);
					shiftInEventDao.create(sie);
				}
			}
			eventDao.refresh(e2);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Merges e1's shifts into e2, creating links only for shifts that e2's list does not already
	 * contain. A null e2 does nothing, and a null e1 clears e2, as copyShifts does.
	 */
	public void addShifts(Event e1, Event e2, List<Shift> allShifts) {
		if (e2 == null)
			return;
		try {
			if (e1 != null) {
				List<Shift> shifts_e1 = e1.getShifts(allShifts);
				List<Shift> shifts_e2 = e2.getShifts(allShifts);
				for (Shift shift : shifts_e1) {
					if (!shifts_e2.contains(shift)) {
						ShiftInEvent sie = new ShiftInEvent(shift, e2);
						shiftInEventDao.create(sie);
					}
				}
			} else {
				shiftInEventDao.delete(e2.getShiftsCollection());
			}
			eventDao.refresh(e2);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reloads e from the database so its fields and shifts collection match the stored rows.
	 */
	public void refresh(Event e) {
		try {
			eventDao.refresh(e);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
	}
}
