/*
 * Holds app-wide string constants: a newsletter API base URL and a billing key.
 */
package de.allara.shiftschedule;

public class ShiftScheduleConstants {
	//Constants
	public static final String MAIN_URL = "http://api.shiftplanner.example/newsletter/";
	public static final String GOOGLE_PLAY_BILLING_KEY = "not_yet_known";
	
}
