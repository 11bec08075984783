/*
 * Picks the background from the stored "background" string. A non-null, non-empty value becomes a
 * ColouredBackground; null or empty falls back to GradientBackground.
 */
package de.allara.shiftschedule.util;

import de.allara.shiftschedule.drawable.ColouredBackground;
import de.allara.shiftschedule.drawable.GradientBackground;
import de.allara.shiftschedule.preferences.Prefs;
import de.allara.shiftschedule.view.AbstractBackground;

public class BackgroundFactory
{
	public static AbstractBackground getBackground()
	{
		AbstractBackground background;
		String savedColor = Prefs.getString("background", null);

		if (savedColor != null && !savedColor.equals(""))
		{
			background = new ColouredBackground(savedColor);
		}
		else
		{
			background = new GradientBackground();
		}

		return background;
	}

}
