/*
 * Converts between dp and pixels using the density of the context's resources, with 160 dpi as the
 * baseline where 1 dp equals 1 px.
 */
package de.allara.shiftschedule.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class MetricsCalculator
{
    public static float convertDpToPixel(float dp, Context context)
    {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // E.g. densityDpi 480 gives a factor of 3, so 10 dp becomes 30 px.
        return dp * (metrics.densityDpi / 160f);
    }

    public static float convertPixelToDp(float px, Context context)
    {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / (metrics.densityDpi / 160f);
    }
}
