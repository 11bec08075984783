/*
 * Draws one rounded, coloured swatch for a colour picker. Its size depends on state: when active
 * or in delete mode it fills the shorter side minus a small inset. Otherwise it is inset further
 * and drawn with alpha 200, unless the colour is fully transparent. In delete mode a cancel icon
 * is drawn over the swatch. draw uses the dimensions passed to setSize, not the canvas bounds, so
 * setSize must be called with the measured view size before the first draw. setColor, setFocused
 * and setDeleteMode redraw at once, while setSize does not.
 */
package de.allara.shiftschedule.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import de.allara.shiftschedule.R;
import de.allara.shiftschedule.ShiftSchedule;
import de.allara.shiftschedule.util.MetricsCalculator;

public class ColourPickerDrawable extends Drawable
{
  private final Paint mPaint   = new Paint();

  private int         color;

  private boolean     active   = false;

  private int         canvas_width;

  private int         canvas_height;

  private int         PADDING;
  private int         PADDING_INACTIVE;

  /**
   * Converted to pixels in the constructor; changing these later has no effect.
   */
  private float       PADDING_DP          = 3;
  private float       PADDING_INACTIVE_DP = 10;

  private boolean     deleteMode           = false;

  private Drawable    kreuz;

  public ColourPickerDrawable(int color, Context ctx)
  {
    this.color = color;
    this.PADDING = (int) MetricsCalculator.convertDpToPixel(PADDING_DP, ShiftSchedule.getAppContext());
    // The inactive inset already includes PADDING, so it is the sum of both converted values.
    this.PADDING_INACTIVE = ((int) MetricsCalculator.convertDpToPixel(PADDING_INACTIVE_DP, ShiftSchedule.getAppContext())) + PADDING;

    // The icon comes from the given context, while dp conversions use the application context.
    this.kreuz = ctx.getResources().getDrawable(R.drawable.ic_cancel);
  }

  public ColourPickerDrawable(int r, int g, int b, Context ctx)
  {
    this(Color.rgb(r, g, b), ctx);
  }

  @Override
  public void draw(final Canvas canvas)
  {
    mPaint.setStrokeWidth(2);
    mPaint.setStyle(Paint.Style.FILL);
    // setColor also resets alpha to the colour's own alpha, undoing the 200 applied by an earlier
    // inactive draw.
    mPaint.setColor(color);

    float radius = MetricsCalculator.convertDpToPixel(4, ShiftSchedule.getAppContext());
    
    // The swatch is square, sized from the shorter side. For example, width 100, height 80 and
    // PADDING 6 give size 74 and rect (13, 3, 87, 77).
    int short_s = canvas_width > canvas_height ? canvas_height : canvas_width;
    int long_s = canvas_width > canvas_height ? canvas_width : canvas_height;
    
    RectF rect;
    if (active || deleteMode)
    {
      int size = short_s - PADDING;
      rect = new RectF((canvas_width - size) / 2, (canvas_height - size) / 2, canvas_width - (canvas_width - size) / 2, canvas_height - (canvas_height - size) / 2);

      canvas.drawRoundRect(rect, radius, radius, mPaint);

      // The icon size comes from the width alone, minus the larger inset, and the icon is centred
      // the same way as the swatch.
      size = canvas_width - PADDING_INACTIVE;
      
      if (deleteMode)
      {
        kreuz.setBounds((canvas_width - size) / 2, (canvas_height - size) / 2, canvas_width - (canvas_width - size) / 2, canvas_height - (canvas_height - size) / 2);
        kreuz.draw(canvas);
      }
    }
    else
    {
      // After setColor, a fully transparent colour has alpha 0 and stays invisible instead of
      // being raised to 200.
      if(mPaint.getAlpha() != 0)
        mPaint.setAlpha(200);
      
      int size = short_s - PADDING_INACTIVE;
      rect = new RectF((canvas_width - size) / 2, (canvas_height - size) / 2, canvas_width - (canvas_width - size) / 2, canvas_height - (canvas_height - size) / 2);

      canvas.drawRoundRect(rect, radius, radius, mPaint);
    }

  }

  /**
   * Alpha and colour filter requests are ignored; transparency comes only from the colour and the
   * inactive state.
   */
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

  public void setColor(int color)
  {
    this.color = color;
    invalidateSelf();
  }

  public void setFocused(boolean active)
  {
    this.active = active;
    invalidateSelf();
  }
  
  /**
   * Only stores the size; the next draw picks it up.
   */
  public void setSize(int measuredWidth, int measuredHeight)
  {
    this.canvas_width = measuredWidth;
    this.canvas_height = measuredHeight;
  }

  public void setDeleteMode(boolean deleteMode)
  {
    this.deleteMode = deleteMode;
    invalidateSelf();
  }

}
