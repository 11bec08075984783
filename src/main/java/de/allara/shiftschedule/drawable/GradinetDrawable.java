/*
 * GradientDrawable with a bottom-to-top gradient, rectangle shape, stroke and corner radius. The
 * constructors take three colours, any colour array, or one colour. The one-colour form gives a
 * flat fill with a 1-pixel stroke of the same colour and 5dp corners.
 */
package de.allara.shiftschedule.drawable;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import de.allara.shiftschedule.util.MetricsCalculator;

public class GradinetDrawable extends GradientDrawable
{
  public GradinetDrawable(int pStartColor, int pCenterColor, int pEndColor, int pStrokeWidth, int pStrokeColor, float radius)
  {
    super(Orientation.BOTTOM_TOP, new int[] { pStartColor, pCenterColor, pEndColor });
    setStroke(pStrokeWidth, pStrokeColor);
    this.setShape(GradientDrawable.RECTANGLE);
    this.setCornerRadius(radius);
  }

  /**
   * The stroke colour comes before the stroke width here, the reverse of the first constructor.
   */
  public GradinetDrawable(int[] colors, int pStrokeColor, int pStrokeWidth, float cornerRadius)
  {
    super(Orientation.BOTTOM_TOP, colors);
    setStroke(pStrokeWidth, pStrokeColor);
    this.setShape(GradientDrawable.RECTANGLE);
    this.setCornerRadius(cornerRadius);
  }

  public GradinetDrawable(int color, Context ctx)
  {
    // The same colour at both stops gives a flat fill.
    super(Orientation.BOTTOM_TOP, new int[] { color, color });
    setStroke(1, color);
    this.setShape(GradientDrawable.RECTANGLE);
    this.setCornerRadius(MetricsCalculator.convertDpToPixel(5f, ctx));
  }
}
