package de.allara.shiftschedule.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Background of the calendar screen. setMonth shows the given month (0 = January) and returns the
 * colour the bubbles take in that month.
 */
public abstract class AbstractBackground extends Drawable {

	public abstract int setMonth(int month);

	@Override
	public void draw(Canvas canvas) {
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.OPAQUE;
	}
}
