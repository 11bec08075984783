/*
 * Pads views so their content clears the status bar and, where the display reports less usable
 * area than the real screen, the navigation bar as well. hasImmersive compares real and usable
 * display metrics once, then keeps the answer in static fields; addBottomPadding and addPadding
 * consult it, while addTopPadding checks only the API level. Each padding call replaces all four
 * padding values of the view, setting left and right to zero.
 */
package de.allara.shiftschedule.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public class ImmersiveModeHelper
{
    /**
     * Shared by the whole process, so the Context passed to the first hasImmersive call decides
     * the result for every later call.
     */
    private static boolean hasImmersive;
    private static boolean cached = false;

    public static void addBottomPadding(View v, Context ctx)
    {
        if (hasImmersive(ctx))
        {
            int id = ctx.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            v.setPadding(0, 0, 0, ctx.getResources().getDimensionPixelSize(id));
        }
    }

    public static void addTopPadding(View v, Context ctx)
    {
        // Status bar padding is applied from KitKat on, whether or not a navigation bar difference
        // was found.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            int id = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
            v.setPadding(0, ctx.getResources().getDimensionPixelSize(id), 0, 0);
        }
    }

    public static void addPadding(View v, Context ctx)
    {
        if (hasImmersive(ctx))
        {
            int id1 = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
            int id2 = ctx.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            v.setPadding(0, ctx.getResources().getDimensionPixelSize(id1), 0, ctx.getResources().getDimensionPixelSize(id2));
        }
        else
        {
            // Without a navigation bar difference only the status bar height is added.
            addTopPadding(v, ctx);
        }
    }

    @SuppressLint("NewApi")
    public static boolean hasImmersive(Context ctx)
    {
        if (!cached)
        {
            // Returning early keeps getRealMetrics, the call the NewApi suppression covers, from
            // running on older releases.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            {
                hasImmersive = false;
                cached = true;
                return hasImmersive;
            }

            Display d = ((WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            d.getRealMetrics(realDisplayMetrics);

            int realHeight = realDisplayMetrics.heightPixels;
            int realWidth = realDisplayMetrics.widthPixels;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            d.getMetrics(displayMetrics);

            int displayHeight = displayMetrics.heightPixels;
            int displayWidth = displayMetrics.widthPixels;

            // E.g. real height 1920 and usable height 1776 give true; a width difference, as in
            // landscape, counts too.
            hasImmersive =  (realWidth > displayWidth) || (realHeight > displayHeight);
            cached = true;
        }
        return hasImmersive;
    }
}
