/*
 * Wraps an ORMLite DAO for ShiftColour rows so callers can load all colours, look one up by id,
 * create or update, delete and count. getColours stores its result in a static list.
 * getCachedColours returns that list, or loads it through a new helper on the application context
 * when nothing is cached yet. Every database call catches SQLException, prints the stack trace and
 * falls back to an empty list, null or zero. Writes and deletes leave the static list as it is, so
 * the cache holds whatever the last getColours call read.
 */
package de.allara.shiftschedule.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import de.allara.shiftschedule.ShiftSchedule;
import de.allara.shiftschedule.model.ShiftColour;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ShiftColourHelper
{
  private static final String        TAG         = ShiftColourHelper.class.getSimpleName();

  /**
   * Shared by all instances and null until the first getColours call.
   */
  private static List<ShiftColour> colours;

  Dao<ShiftColour, Integer>          colourDao;

  public ShiftColourHelper(Context ctx)
  {
    try
    {
      // If the DAO cannot be obtained, colourDao stays null for the lifetime of this helper.
      colourDao = new DatabaseHelper(ctx).getShiftColourDao();
    }
    catch (SQLException e)
    {
      e.printStackTrace();
    }
  }
  
  public List<ShiftColour> getColours()
  {
    List<ShiftColour> shiftColours = new ArrayList<ShiftColour>();
    QueryBuilder<ShiftColour, Integer> queryBuilder = colourDao.queryBuilder();
    try
    {
      shiftColours = queryBuilder.query();
    }
    catch (SQLException e)
    {
      e.printStackTrace();
    }
    // The cache is replaced even after a failed query, so an empty result is cached too.
    colours = shiftColours;
    return shiftColours;
  }

  public static List<ShiftColour> getCachedColours()
  {
    if (colours == null)
    {
      return new ShiftColourHelper(ShiftSchedule.getAppContext()).getColours();
    }
    else
    {
      return colours;
    }
  }

  public ShiftColour getColourById(long id)
  {
    ShiftColour colour = null;
    try
    {
      // The DAO key type is Integer, so the long id is narrowed to int.
      colour = colourDao.queryForId((int) id);
    }
    catch (SQLException e)
    {
      e.printStackTrace();
    }
    return colour;
  }

  public void createOrUpdateColour(ShiftColour shiftColour)
  {
    try
    {
      colourDao.createOrUpdate(shiftColour);      
    }
    catch (SQLException e)
    {
      e.printStackTrace();
    }
  }

  public void deleteColourById(int id)
  {
    try
    {
      colourDao.deleteById(id);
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
      // countOf returns a long, and the cast keeps only its low 32 bits.
      count = (int) colourDao.countOf();
    }
    catch (SQLException e)
    {
      e.printStackTrace();
    }
    return count;
  }
}
