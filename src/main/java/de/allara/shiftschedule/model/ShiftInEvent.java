package de.allara.shiftschedule.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links one shift to one event. calendarId and reminderId are the ids of the entry and its
 * reminder in the device calendar, -1 while there is none.
 */
@DatabaseTable(tableName = ShiftInEvent.TABLE_NAME)
public class ShiftInEvent {

	public static final String TABLE_NAME = "shift_in_event";
	public static final String ID_FIELD_NAME = "_id";
	public static final String SHIFT_FIELD_NAME = "shift";
	public static final String EVENT_FIELD_NAME = "event";
	public static final String CALENDAR_ID_FIELD_NAME = "calendarId";
	public static final String REMINDER_ID_FIELD_NAME = "reminderId";

	@DatabaseField(generatedId = true, columnName = ID_FIELD_NAME)
	private Long id;

	@DatabaseField(foreign = true, columnName = SHIFT_FIELD_NAME)
	private Shift shift;

	/**
	 * The field name must stay "event": Event's foreign collection refers to it.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = EVENT_FIELD_NAME)
	private Event event;

	@DatabaseField(columnName = CALENDAR_ID_FIELD_NAME)
	private long calendarId = -1;

	@DatabaseField(columnName = REMINDER_ID_FIELD_NAME)
	private long reminderId = -1;

	public ShiftInEvent() {
	}

	public ShiftInEvent(Shift shift, Event event) {
		this.shift = shift;
		this.event = event;
	}

	public Long getId() {
		return id;
	}

	public Shift getShift() {
		return shift;
	}

	public void setShift(Shift shift) {
		this.shift = shift;
	}

	public Event getEvent() {
		return event;
	}

	public long getCalendarId() {
		return calendarId;
	}

	public void setCalendarId(long calendarId) {
		this.calendarId = calendarId;
	}

	public long getReminderId() {
		return reminderId;
	}

	public void setReminderId(long reminderId) {
		this.reminderId = reminderId;
	}
}
