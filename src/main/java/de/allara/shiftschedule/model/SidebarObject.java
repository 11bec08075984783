/*
 * Holds one sidebar entry's text, type code and whether it closes its group; genSidebarArray turns
 * a string array into entries sharing one type.
 */
package de.allara.shiftschedule.model;

import java.util.ArrayList;
import java.util.List;

public class SidebarObject {
	private String text;
	private int type;

	private boolean isLastOfGroup = false;

	public SidebarObject(String text, int type, boolean isLastOfGroup) {
		this.text = text;
		this.type = type;
		this.isLastOfGroup = isLastOfGroup;
	}

	public String getText() {
		return text;
	}

	public int getType() {
		return type;
	}

	public static List<SidebarObject> genSidebarArray(String[] array, int type) {
		List<SidebarObject> temp = new ArrayList<SidebarObject>();

		for (int i = 0; i < array.length; i++) {
			// Only the final element is flagged: three strings give false, false, true, and an
			// empty array gives an empty list.
			temp.add(new SidebarObject(array[i], type, i == array.length - 1));
		}

		return temp;
	}

	public boolean isLastOfGroup() {
		return isLastOfGroup;
	}

}
