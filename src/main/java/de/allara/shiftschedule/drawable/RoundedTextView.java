/*
 * Drawable that fills an inset rounded rectangle with one colour or a vertical gradient built from
 * a colour list. It can square off its left or right half so it joins its neighbours, shows a
 * full-size white pill when focused, and draws a small translucent white dot when a note is set.
 * setSize creates the rectangles, so it must be called before draw or setFocused. setColors only
 * updates the paint once a width is known; colours given earlier are applied when setSize runs.
 * Focus and fill share mPaint, and setFocused(false) restores the fill through setColors.
 */
package de.allara.shiftschedule.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import de.allara.shiftschedule.ShiftSchedule;
import de.allara.shiftschedule.util.MetricsCalculator;

import java.util.List;

public class RoundedTextView extends Drawable
{
  private Paint   mPaint      = null;

  private int     canvas_width;

  private int     canvas_height;

  /**
   * When false, draw squares off that half so the shape meets the neighbouring cell.
   */
  private boolean rounded_left = true;

  private boolean rounded_right = true;

  private boolean focused     = false;

  private float   radius;

  private float   PADDING_X_DP   = 2.5f;
  private int     PADDING_X;
  private float   PADDING_Y_DP   = 2.5f;
  private int     PADDING_Y;

  private RectF   rect;

  private RectF   rect_l;

  private RectF   rect_r;

  private List<Integer>  colors;

  private boolean hasNote;

  private Paint notePaint;

  /**
   * Radius of the note dot.
   */
  private float _2dp;

  public RoundedTextView(List<Integer> colors)
  {
    this.colors = colors;
    PADDING_X = (int) MetricsCalculator.convertDpToPixel(PADDING_X_DP, ShiftSchedule.getAppContext());
    PADDING_Y = (int) MetricsCalculator.convertDpToPixel(PADDING_Y_DP, ShiftSchedule.getAppContext());
    
    mPaint = new Paint();
    mPaint.setStrokeWidth(2);
    mPaint.setStyle(Paint.Style.FILL);
    
    notePaint = new Paint();
    notePaint.setColor(Color.WHITE);
    notePaint.setAlpha(128);
    
    radius = MetricsCalculator.convertDpToPixel(4, ShiftSchedule.getAppContext());
    
    _2dp = MetricsCalculator.convertDpToPixel(2, ShiftSchedule.getAppContext());
  }

  @Override
  public void draw(final Canvas canvas)
  {
    if(focused)
    {
      mPaint.setColor(Color.WHITE);

      // Radii of half the width and height round the ends fully, giving a pill.
      canvas.drawRoundRect(rect, canvas_width / 2, canvas_height / 2, mPaint);
    }
    else
    {
      canvas.drawRoundRect(rect, radius, radius, mPaint);

      if (!rounded_left)
        canvas.drawRect(rect_l, mPaint);
      if (!rounded_right)
        canvas.drawRect(rect_r, mPaint);
    }
    
    if(hasNote)
    {
      // The dot is centred horizontally at 85% of the height; height 40 gives y 34.
      canvas.drawCircle(canvas_width / 2, (float) (canvas_height * 0.85), _2dp, notePaint);
    }
  }

  @Override
  public void setAlpha(int alpha)
  {}

  @Override
  public void setColorFilter(ColorFilter cf)
  {}

  @Override
  public int getOpacity()
  {
    return PixelFormat.TRANSLUCENT;
  }

  public void setColors(List<Integer> colors)
  {
    this.colors = colors;
    
    // Before setSize the width is 0, so the list is only stored.
    if(canvas_width != 0)
    {
      if(colors.size() == 0)
      {
        // An empty list gives colour 0, which is fully transparent.
        mPaint.setShader(null);
        mPaint.setColor(0);
      }
      else if (colors.size() == 1)
      {
        mPaint.setShader(null);
        mPaint.setColor(colors.get(0));
      }
      else
      {
        int[] colorArray = new int[colors.size()];
        for(int i = 0; i < colors.size(); i++)
        {
          colorArray[i] = colors.get(i);
        }
        
        // Replacing mPaint keeps FILL style but drops the stroke width set in the constructor.
        // Later single-colour lists use this new paint.
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        // The gradient runs from y 0 over rect.height(), and MIRROR repeats it reversed beyond
        // that.
        mPaint.setShader(new LinearGradient(0, 0, 0, rect.height(), colorArray, null, Shader.TileMode.MIRROR));
      }
      invalidateSelf();
    }
  }
  
  public void setRoundedLeft(boolean rounded_left)
  {
    this.rounded_left = rounded_left;
    invalidateSelf();
  }

  public void setRoundedRight(boolean rounded_right)
  {
    this.rounded_right = rounded_right;
    invalidateSelf();
  }

  public void setFocused(boolean focused)
  {
    this.focused = focused;
    if(focused)
    {
      // Focus fills the whole bounds, and the shader is cleared so the plain white shows.
      rect.set(0, 0, canvas_width, canvas_height);
      mPaint.setShader(null);
      mPaint.setColor(Color.WHITE);
    }
    else
    {
      rect.set(PADDING_X, PADDING_Y, canvas_width - PADDING_X, canvas_height - PADDING_Y);
      // Re-applies the colours, replacing the white paint.
      setColors(colors);
    }
    invalidateSelf();
  }

  public void setSize(int measuredWidth, int measuredHeight)
  {
    this.canvas_width = measuredWidth;
    this.canvas_height = measuredHeight;
    
    // Inset on every side; width 50 with a PADDING_X of 5 spans x 5 to 45.
    rect = new RectF(PADDING_X, PADDING_Y, canvas_width - PADDING_X, canvas_height - PADDING_Y);
    
    rect_l = new RectF(0, PADDING_Y, canvas_width / 2, canvas_height - PADDING_Y);
    rect_r = new RectF(canvas_width / 2, PADDING_Y, canvas_width, canvas_height - PADDING_Y);
    
    // Applies colours that were stored before any size was known.
    setColors(colors);
  }

  public void setNote(boolean note)
  {
    hasNote = note;
    invalidateSelf();
  }

}
