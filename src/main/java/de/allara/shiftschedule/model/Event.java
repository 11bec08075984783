/*
 * ORMLite entity for one date's event, with a note and a foreign collection of ShiftInEvent links
 * to shifts. getShifts resolves those links against a caller's list of all shifts and keeps that
 * list's order, while getShiftInEvents copies the links into a plain list. Both methods iterate
 * shiftsCollection, which ORMLite fills when an event is loaded; on an Event made with a
 * constructor it is null until setShiftsCollection is called.
 */
package de.allara.shiftschedule.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName = Event.TABLENAME)
public class Event {
	private final static String TAG = Event.class.getSimpleName();

	@DatabaseField(generatedId = true, columnName = ID_FIELD_NAME)
	private Long id;
	
	@DatabaseField(columnName = DATE_FIELD_NAME)
	private Date date;
	
	@ForeignCollectionField(columnName = FK_SHIFTS_FIELD_NAME, foreignFieldName = "event")
	private ForeignCollection<ShiftInEvent> shiftsCollection;

	@DatabaseField(columnName = NOTE_FIELD_NAME)
	private String note;
	
	/**
	 * No-argument constructor used by ORMLite when it builds events from rows.
	 */
	public Event() {
	}
	
	public Event(Date date){
		this.date = date;
	}

	public Long getId() {
		return id;
	}

	public static final String TABLENAME = "event";
	public static final String ID_FIELD_NAME = "_id";
	public static final String DATE_FIELD_NAME = "date";
	public static final String FK_SHIFTS_FIELD_NAME = "fk_shifts";
	public static final String NOTE_FIELD_NAME = "note";

	public Date getDate() {
		return date;
	}

	public ForeignCollection<ShiftInEvent> getShiftsCollection() {
		return shiftsCollection;
	}

	public void setShiftsCollection(ForeignCollection<ShiftInEvent> shiftsCollection) {
		this.shiftsCollection = shiftsCollection;
	}
	
	/**
	 * Each link is matched by shift id to the first equal entry in allShifts, and links with no
	 * match are skipped. The result follows allShifts' order: with allShifts [A, B, C] and links
	 * to C and A, it returns [A, C].
	 */
	public List<Shift> getShifts(final List<Shift> allShifts) {
		
		List<Shift> shifts = new ArrayList<Shift>();
		for (ShiftInEvent sie : this.shiftsCollection) {
			for(Shift allShift : allShifts){
				if (allShift.getId().equals(sie.getShift().getId())){
					shifts.add(allShift);
					break;
				}
			}
		}
		Collections.sort(shifts,new Comparator<Shift>() {

			@Override
			public int compare(Shift lhs, Shift rhs) {
				// indexOf goes through Shift.equals, so positions are found by id.
				return Integer.valueOf(allShifts.indexOf(lhs)).compareTo(allShifts.indexOf(rhs));
			}
		});
		return shifts;
		
	}
	
	public List<ShiftInEvent> getShiftInEvents() {
		
		List<ShiftInEvent> shiftInEvents = new ArrayList<ShiftInEvent>();
		for (ShiftInEvent shift : this.shiftsCollection) {
			shiftInEvents.add(shift);
		}
		return shiftInEvents;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

}
