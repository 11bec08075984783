/*
 * ORMLite table of color values, one int per row with a generated id; callers read and write the
 * public fields directly.
 */
package de.allara.shiftschedule.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = ShiftColour.TABLE_NAME)
public class ShiftColour {

	public static final String TABLE_NAME = "shift_colour";
	public static final String ID_FIELD_NAME = "_id";
	public static final String COLOR_FIELD_NAME = "color";

	@DatabaseField(generatedId = true, columnName = ID_FIELD_NAME)
	public Long id;

	@DatabaseField(columnName = COLOR_FIELD_NAME)
	public int color;

	/**
	 * No-argument constructor used by ORMLite when reading rows.
	 */
	public ShiftColour() {
	}

	public ShiftColour(int color) {
		this.color = color;
	}
}
