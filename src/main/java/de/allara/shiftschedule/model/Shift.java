/*
 * ORMLite-mapped shift with name, color, sort order, note, start hour and minute, duration, alarm
 * flag and offset, and an all-day flag, plus the column name constants used in queries. Identity
 * is the database id: equals and hashCode look only at id, so two Shift objects loaded separately
 * for the same row compare equal, which the indexOf lookups in Event.getShifts rely on. Most
 * fields have setters with the "m" prefix kept in their names; isAllDay has only a getter here, so
 * it is set only by ORMLite from its column.
 */
package de.allara.shiftschedule.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = Shift.TABLE_NAME)
public class Shift  {

	public static final String TABLE_NAME = "shift";
	public static final String ID_FIELD_NAME = "_id";
	public static final String NAME_FIELD_NAME = "name";
	public static final String COLOR_FIELD_NAME = "color";
	public static final String NOTE_FIELD_NAME = "note";
	public static final String SORT_ORDER_FIELD_NAME = "sortOrder";
	public static final String START_TIME_HOUR_FIELD_NAME = "startTimeHour";
	public static final String START_TIME_MIN_FIELD_NAME = "startTimeMinute";
	public static final String DURATION_FIELD_NAME = "duration";
	public static final String HAS_ALARM_FIELD_NAME = "hasAlarm";
	public static final String ALARM_OFFSET_FIELD_NAME = "alarmOffset";
	public static final String IS_ALL_DAY_FIELD_NAME = "isAllDay";

	/**
	 * Generated by the database, so it stays null until ORMLite inserts the row.
	 */
	@DatabaseField(generatedId = true, columnName = ID_FIELD_NAME)
	private Long id;

	@DatabaseField(columnName = NAME_FIELD_NAME)
	private String mName;

	@DatabaseField(columnName = COLOR_FIELD_NAME)
	private int mColor;

	@DatabaseField(columnName = SORT_ORDER_FIELD_NAME)
	private int mSortOrder;

	@DatabaseField(columnName = NOTE_FIELD_NAME)
	private String mNote;

	@DatabaseField(columnName = START_TIME_HOUR_FIELD_NAME)
	private int mStartTimeHour;

	@DatabaseField(columnName = START_TIME_MIN_FIELD_NAME)
	private int mStartTimeMinute;

	@DatabaseField(columnName = DURATION_FIELD_NAME)
	private int duration;

	@DatabaseField(columnName = HAS_ALARM_FIELD_NAME)
	private boolean hasAlarm;

	@DatabaseField(columnName = ALARM_OFFSET_FIELD_NAME)
	private int alarmOffset;

	@DatabaseField(columnName = IS_ALL_DAY_FIELD_NAME)
	private boolean isAllDay;

	/**
	 * No-argument constructor needed by ORMLite to build shifts from rows.
	 */
	public Shift() {
	}

	public Shift(String name, int color) {
		this.mName = name;
		this.mColor = color;
	}

	/**
	 * Fields not passed here keep Java defaults: start minute 0, sort order 0, no alarm, not all
	 * day.
	 */
	public Shift(String name, int color, int startHour, int duration) {
		this.mName = name;
		this.mColor = color;
		this.mStartTimeHour = startHour;
		this.duration = duration;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return mName;
	}

	public void setmName(String mName) {
		this.mName = mName;
	}

	public void setmColor(int mColor) {
		this.mColor = mColor;
	}

	/**
	 * ShiftListEditFragment.onItemMoved sets this to the shift's list index before saving it.
	 */
	public void setmSortOrder(int mSortOrder) {
		this.mSortOrder = mSortOrder;
	}

	public void setmNote(String mNote) {
		this.mNote = mNote;
	}

	public void setmStartTimeHour(int mStartTimeHour) {
		this.mStartTimeHour = mStartTimeHour;
	}

	public void setmStartTimeMinute(int mStartTimeMinute) {
		this.mStartTimeMinute = mStartTimeMinute;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setHasAlarm(boolean hasAlarm) {
		this.hasAlarm = hasAlarm;
	}

	public void setAlarmOffset(int alarmOffset) {
		this.alarmOffset = alarmOffset;
	}

	public int getColor() {
		return mColor;
	}

	public int getSortOrder() {
		return mSortOrder;
	}

	public String getNote() {
		return mNote;
	}

	public int getStartTimeHour() {
		return mStartTimeHour;
	}

	public int getStartTimeMinute() {
		return mStartTimeMinute;
	}

	public int getDuration() {
		return duration;
	}

	public boolean isHasAlarm() {
		return hasAlarm;
	}

	public int getAlarmOffset() {
		return alarmOffset;
	}

	public boolean isAllDay() {
		return isAllDay;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Shift shift = (Shift) o;

		// Only the ids are compared, so a renamed or recolored copy of a shift still equals the
		// stored one.
		return id.equals(shift.id);

	}

	@Override
	public int hashCode() {
		// Uses id alone, matching equals, so equal shifts hash alike in sets and maps.
		return id.hashCode();
	}
}
