/*
 * Wraps an ORMLite DAO for Shift rows: loads all shifts ordered by sortOrder, looks one up by id,
 * creates or updates, deletes and counts. getSortedShifts writes its result into a static list.
 * getCachedSortedShifts returns that list, or runs the query on the application context while it
 * is still null. SQLException is caught everywhere, with an empty list, null or zero returned
 * instead. Creating, updating or deleting a shift does not refresh the cached list; only another
 * getSortedShifts call does.
 */
package de.allara.shiftschedule.db;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import de.allara.shiftschedule.ShiftSchedule;
import de.allara.shiftschedule.model.Shift;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ShiftHelper
{
  Dao<Shift, Integer> shiftDao;
  private static final String TAG = ShiftHelper.class.getSimpleName();
  
  /**
   * Static, so every ShiftHelper and the static getter see the same list.
   */
  private static List<Shift> sortedShifts;

  public ShiftHelper(Context ctx)
  {
    try
    {
      // On failure shiftDao stays null.
      shiftDao = new DatabaseHelper(ctx).getShiftDao();
    }
    catch (SQLException e)
    {
      e.printStackTrace();
    }
  }

  public List<Shift> getSortedShifts()
  {
    List<Shift> shifts = new ArrayList<Shift>();
    QueryBuilder<Shift, Integer> queryBuilder = shiftDao.queryBuilder();
    // Ascending on the sortOrder column, so callers can rely on list position as display order.
    queryBuilder.orderBy("sortOrder", true);
    try
    {
      shifts = queryBuilder.query();
    }
    catch (SQLException e)
    {
      e.printStackTrace();
    }
    // Overwritten even when the query failed, in which case the cached list is empty.
    sortedShifts = shifts;
    return shifts;
  }

  public static List<Shift> getCachedSortedShifts()
  {
    if (sortedShifts == null)
    {
      return new ShiftHelper(ShiftSchedule.getAppContext()).getSortedShifts();
    }
    else
    {
      return sortedShifts;
    }
  }

  public Shift getShiftById(long id)
  {
    Shift shift = null;
    try
    {
      // The long id is narrowed to int to match the DAO's Integer key.
      shift = shiftDao.queryForId((int) id);
    }
    catch (SQLException e)
    {
      e.printStackTrace();
    }
    return shift;
  }

  public void createOrUpdateShift(Shift shift)
  {
    try
    {
      Dao.CreateOrUpdateStatus status = shiftDao.createOrUpdate(shift);
      // Logs whether the row was inserted or updated and how many rows changed.
      Log.d(TAG, "DaoShift, Created: " + status.isCreated() + ", Updated: " + status.isUpdated() + ", Lines changed: " + status.getNumLinesChanged());
    }
    catch (SQLException e)
    {
      e.printStackTrace();
    }
  }

  public void deleteShiftById(int id)
  {
    try
    {
      shiftDao.deleteById(id);
    }
    catch (SQLException e)
    {
      e.printStackTrace();
    }
  }
  
  public int getNumberOfEntries()
  {
    int count = 0;
    try
    {
      // The long count is truncated to int.
      count = (int) shiftDao.countOf();
    }
    catch (SQLException e)
    {
      e.printStackTrace();
    }
    return count;
  }
}
