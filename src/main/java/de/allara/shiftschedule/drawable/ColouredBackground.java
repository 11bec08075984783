/*
 * Background that draws a month's bitmap, looked up by a resource name built from the identifier
 * and month, and returns that month's seasonal bubble colour. The first setMonth shows its bitmap
 * at once. Later calls decode the next bitmap and start a 20-frame animation in draw: alpha falls
 * to 155, the bitmap is swapped at frame 10, then alpha rises back to 255. Each draw invalidates
 * itself while frames remain, which drives the animation forward one frame per draw.
 */
package de.allara.shiftschedule.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.DrawableRes;

import de.allara.shiftschedule.ShiftSchedule;
import de.allara.shiftschedule.view.AbstractBackground;

public class ColouredBackground extends AbstractBackground
{
  private static final int FRAMES = 20;

  /**
   * bitmap is what draw shows; newBitmap holds the next one until the swap frame.
   */
  Bitmap bitmap, newBitmap;
  /**
   * Inserted into both the drawable and the colour resource names.
   */
  String identifier;
  private Paint paint;

  private boolean hasUpdated = false;

  private RectF main = new RectF();
  private int framesLeft;

  public ColouredBackground(String identifier)
  {
    this.identifier = identifier;
    paint = new Paint();
  }

  @Override
  public int setMonth(int month)
  {
    // First call: no transition, the bitmap is shown directly.
    if (bitmap == null)
      bitmap = BitmapFactory.decodeResource(ShiftSchedule.getAppContext().getResources(), getDrawableResId(month));
    else
    {
      newBitmap = BitmapFactory.decodeResource(ShiftSchedule.getAppContext().getResources(), getDrawableResId(month));
      framesLeft = FRAMES;
    }
    return getColor(month);
  }

  @DrawableRes
  public int getDrawableResId(int month)
  {
    // Zero-based month becomes a two-digit number: 0 gives "01", 10 gives "11".
    month++;
    String monthString = String.valueOf(month);
    if (month < 10)
      monthString = "0" + monthString;

    // getIdentifier returns 0 when no resource of that name exists.
    return ShiftSchedule.getAppContext().getResources().getIdentifier("background_" + identifier + "_" + monthString, "drawable", "de.allara.shiftschedule");
  }

  public int getColor(int month)
  {
    String season;

    // month is zero-based (0 = January)
    switch (month)
    {
    case 11:
    case 0:
    case 1:
      season = "winter";
      break;
    case 2:
    case 3:
    case 4:
      season = "spring";
      break;
    case 5:
    case 6:
    case 7:
      season = "summer";
      break;
    // Covers 8 to 10 and also any out-of-range month.
    default:
      season = "autumn";
      break;
    }

    Resources resources = ShiftSchedule.getAppContext().getResources();
    // Resolves a colour named bubbles_<identifier>_<season>.
    int colorRes = resources.getIdentifier("bubbles_" + identifier + "_" + season, "color", "de.allara.shiftschedule");
    return resources.getColor(colorRes);
  }

  @Override
  public void draw(Canvas canvas)
  {
    super.draw(canvas);
    
    if (bitmap != null)
    {
      main.set(0, 0, canvas.getWidth(), canvas.getHeight());
      // Frames 20 to 11 give alpha 245 down to 155 (20: 255 - 100/10 = 245; 11: 255 - 100/1 =
      // 155).
      if (framesLeft > 10)
      {
        paint.setAlpha(255 - (100/(framesLeft-10)));
        framesLeft--;
      }
      else if (framesLeft == 10)
      {
        // Swap frame: the new bitmap is drawn with the alpha left from frame 11.
        bitmap = newBitmap;
        framesLeft--;        
      }
      else if(framesLeft >0)
      {
        // Frames 9 to 1 raise alpha from 166 (155 + 100/9) to 255 (155 + 100/1).
        paint.setAlpha(155 + (100/framesLeft));
        framesLeft--;
      }
      canvas.drawBitmap(bitmap, null, main, paint);
      // Requests the next frame until the counter reaches zero.
      if (framesLeft > 0)
        invalidateSelf();
    }
  }
}
