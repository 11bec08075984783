/*
 * getContrastColor returns white for every input color.
 */
package de.allara.shiftschedule.util;

import android.graphics.Color;

public class ColorHelper
{
	public static float GAMMA = 2.2f;
	public static String TAG = ColorHelper.class.getSimpleName();

	public static int getContrastColor(int color)
	{
		return Color.WHITE;
	}
}
