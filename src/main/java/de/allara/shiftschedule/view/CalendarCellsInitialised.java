/*
 * Callback run after CalendarView has finished building its cells.
 */
package de.allara.shiftschedule.view;

public interface CalendarCellsInitialised {
    void initialised();
}
