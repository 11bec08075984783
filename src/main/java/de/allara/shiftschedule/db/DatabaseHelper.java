/*
 * ORMLite open helper that owns the SQLite file and creates four tables, for events, shifts,
 * shift-to-event links and shift colours. It seeds four default shifts on first creation and hands
 * out lazily created, cached DAOs. onCreate runs for a fresh database, while onUpgrade runs for
 * files of an older version and adds only the colour table.
 */
package de.allara.shiftschedule.db;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import de.allara.shiftschedule.R;
import de.allara.shiftschedule.ShiftSchedule;
import de.allara.shiftschedule.model.Event;
import de.allara.shiftschedule.model.Shift;
import de.allara.shiftschedule.model.ShiftColour;
import de.allara.shiftschedule.model.ShiftInEvent;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	// name of the database file
	private static final String DATABASE_NAME = "data.db";
	// any time you make changes to your database objects, you may have to
	// increase the database version
	private static final int DATABASE_VERSION = 2;

	// cached DAO objects
	private Dao<Event, Integer> eventDao = null;
	private Dao<Shift, Integer> shiftDao = null;
	private Dao<ShiftInEvent, Integer> shiftInEventDao = null;
	private Dao<ShiftColour, Integer> shiftColourDao = null;

	/**
	 * The null argument is the cursor factory, so SQLite's default is used.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {
		try {
			Log.i(DatabaseHelper.class.getName(), "onCreate");

			TableUtils.createTable(connectionSource, Event.class);
			TableUtils.createTable(connectionSource, Shift.class);
			TableUtils.createTable(connectionSource, ShiftInEvent.class);
			TableUtils.createTable(connectionSource, ShiftColour.class);
			// Defaults are inserted only here, so they appear in new databases but not in ones
			// upgraded from version 1.
			createDefaultShifts();
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
			// Rethrowing unchecked lets the failure propagate out of the call that opened the
			// database instead of leaving it half built.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		Log.i(DatabaseHelper.class.getName(), "onUpgrade");
		// Version 1 files lack only the colour table, so upgrading from 1 to 2 creates it and
		// leaves existing rows untouched. A failure is only printed, and the upgrade still
		// completes.
		if (oldVersion < 2) {
			try {
				TableUtils.createTable(connectionSource, ShiftColour.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Returns the Database Access Object (DAO) for the Event class. It
	 * will create it or just give the cached value.
	 */
	public Dao<Event, Integer> getEventDao() throws SQLException {
		if (eventDao == null) {
			eventDao = getDao(Event.class);
		}
		return eventDao;
	}

	/**
	 * Same lazy caching as getEventDao: getDao can throw only while the field is still null, and
	 * later calls return the cached instance.
	 */
	public Dao<ShiftInEvent, Integer> getShiftInEventDao() throws SQLException {
		if (shiftInEventDao == null) {
			shiftInEventDao = getDao(ShiftInEvent.class);
		}
		return shiftInEventDao;
	}

	public Dao<ShiftColour, Integer> getShiftColourDao() throws SQLException {
		if (shiftColourDao == null) {
			shiftColourDao = getDao(ShiftColour.class);
		}
		return shiftColourDao;
	}
	
	public Dao<Shift, Integer> getShiftDao() throws SQLException {
		if (shiftDao == null) {
			shiftDao = getDao(Shift.class);
		}
		return shiftDao;
	}

	/**
	 * Close the database connections and clear the cached event and shift DAOs.
	 */
	@Override
	public void close() {
		super.close();
        eventDao = null;
		shiftDao = null;
	}

	private void createDefaultShifts() throws SQLException {
		Dao<Shift, Integer> dao = getShiftDao();

		// Strings come from the application context because the helper keeps no context of its
		// own, so the names follow the device language at the time the database is created.
		Resources r = ShiftSchedule.getAppContext().getResources();
		Shift s1 = new Shift(r.getString(R.string.default_shifts_early),
				Color.rgb(255, 102, 0), 6, 480);
		Shift s2 = new Shift(r.getString(R.string.default_shifts_late),
				Color.rgb(81, 227, 180), 17, 480);
		Shift s3 = new Shift(r.getString(R.string.default_shifts_night),
				Color.rgb(136, 136, 136), 22, 360);
		Shift s4 = new Shift(r.getString(R.string.default_shifts_holiday),
				Color.rgb(48, 170, 69), 0, 1439);

		// createIfNotExists inserts a row only when no row with that object's id exists yet.
		dao.createIfNotExists(s1);
		dao.createIfNotExists(s2);
		dao.createIfNotExists(s3);
		dao.createIfNotExists(s4);
	}

}
