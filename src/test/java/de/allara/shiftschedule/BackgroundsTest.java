/*
 * Robolectric tests with native graphics for the calendar background. The free choice is saved and
 * drawn from the month's image, with the matching bubble colour. With nothing saved, the month's
 * gradient is drawn. A paid choice is saved only after a purchase is reported.
 */
package de.allara.shiftschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static de.allara.shiftschedule.Steps.idle;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import de.allara.shiftschedule.activities.ChooseBackgroundActivity;
import de.allara.shiftschedule.activities.MainActivity;
import de.allara.shiftschedule.preferences.Prefs;
import de.allara.shiftschedule.view.BackgroundBubbleView;
import de.allara.shiftschedule.view.BackgroundChooserView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundsTest {

	/**
	 * Season per Calendar.MONTH index, used to build the bubble colour name; index 6 (July) gives
	 * bubbles_default_summer.
	 */
	private static final String[] SEASONS = { "winter", "winter", "spring", "spring", "spring", "summer", "summer",
			"summer", "autumn", "autumn", "autumn", "winter" };

	/** Draws the calendar's background until its change of month has faded in. */
	private static Bitmap calendarBackground() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(100);
		Drawable background = main.findViewById(R.id.dismiss_popup).getBackground();
		// Explicit bounds size the drawable to this 100 by 200 bitmap it is drawn into.
		Bitmap bitmap = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
		background.setBounds(0, 0, 100, 200);
		// Each pass repaints the same bitmap, so only the 25th frame remains in it.
		for (int frame = 0; frame < 25; frame++) background.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static void assertColour(int expected, int actual) {
		// Each channel may differ by less than 8, and alpha is ignored. For example, expected
		// 336699 against actual 386B9E differs by 5 in each channel and passes. The failure
		// message is the actual colour in hex.
		assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 8
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 8 && Math.abs(Color.blue(expected) - Color.blue(actual)) < 8);
	}

	@Test
	public void freeBackgroundIsSavedAndDrawnWithTheMonthsImageAndBubbles() {
		ChooseBackgroundActivity screen = Robolectric.buildActivity(ChooseBackgroundActivity.class).setup().get();
		// With no other choice made, tapping the title saves default and closes the screen, as the
		// next lines assert.
		screen.findViewById(R.id.tv_choose_background_title).performClick();
		assertTrue(screen.isFinishing());
		assertEquals("default", Prefs.getString(ChooseBackgroundActivity.KEY_BACKGROUND, null));

		Bitmap drawn = calendarBackground();
		int month = Calendar.getInstance().get(Calendar.MONTH);
		Resources resources = screen.getResources();
		// The resource name takes the month counted from 1 with two digits: Calendar.MONTH 2 gives
		// background_default_03.
		Bitmap image = ((android.graphics.drawable.BitmapDrawable) resources.getDrawable(resources.getIdentifier(
				String.format("background_default_%02d", month + 1), "drawable", screen.getPackageName()))).getBitmap();
		// The image's top-left pixel is compared with the centre of the drawn background.
		assertColour(image.getPixel(0, 0), drawn.getPixel(50, 100));
		assertEquals(resources.getColor(resources.getIdentifier("bubbles_default_" + SEASONS[month], "color",
				screen.getPackageName())), BackgroundBubbleView.bubbleBaseColour);
	}

	@Test
	public void withNothingSavedTheMonthlyGradientIsDrawn() {
		// Each Robolectric test starts with empty preferences, so no background is chosen here.
		Bitmap drawn = calendarBackground();
		int month = Calendar.getInstance().get(Calendar.MONTH);
		int[] arrays = { R.array.backgroundJanuary, R.array.backgroundFebruary, R.array.backgroundMarch,
				R.array.backgroundApril, R.array.backgroundMay, R.array.backgroundJune, R.array.backgroundJuly,
				R.array.backgroundAugust, R.array.backgroundSeptember, R.array.backgroundOctober,
				R.array.backgroundNovember, R.array.backgroundDecember };
		int[] gradient = org.robolectric.RuntimeEnvironment.getApplication().getResources().getIntArray(arrays[month]);
		// The top row must match the first colour of the month's array and the bottom row (y 199)
		// the last, so the gradient runs downwards.
		assertColour(gradient[0], drawn.getPixel(50, 0));
		assertColour(gradient[gradient.length - 1], drawn.getPixel(50, 199));
	}

	@Test
	public void paidBackgroundStaysUnsavedUntilAPurchaseIsReported() {
		ChooseBackgroundActivity screen = Robolectric.buildActivity(ChooseBackgroundActivity.class).setup().get();
		LinearLayout container = (LinearLayout) screen.findViewById(R.id.ll_choose_background_container);
		// The second child of the container is expected to be the paid seasons option.
		BackgroundChooserView paid = (BackgroundChooserView) container.getChildAt(1);
		assertEquals("seasons", paid.getIdentifier());

		paid.performClick();
		// The first tap on an unpurchased option only reveals its purchase button.
		assertTrue(paid.isPurchaseButtonVisible());
		screen.findViewById(R.id.tv_choose_background_title).performClick();
		// Confirming an unpurchased choice shows this toast and keeps the screen open.
		assertEquals(screen.getString(R.string.choose_background_toast_not_available), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		// the second tap goes to billing, which finds no store here
		paid.performClick();
		idle(100);
		assertFalse(paid.isPurchased());
		// Cleared so the next assertion can only see a toast from the following tap.
		ShadowToast.reset();
		screen.findViewById(R.id.tv_choose_background_title).performClick();
		assertEquals(screen.getString(R.string.choose_background_toast_not_available), ShadowToast.getTextOfLatestToast());
		assertNull(Prefs.getString(ChooseBackgroundActivity.KEY_BACKGROUND, null));

		// Reporting the purchase by its SKU both marks the option purchased and saves it, with no
		// further confirm tap.
		screen.onProductPurchased(paid.getGooglePlaySku(), null);
		assertTrue(paid.isPurchased());
		assertEquals("seasons", Prefs.getString(ChooseBackgroundActivity.KEY_BACKGROUND, null));
		screen.findViewById(R.id.tv_choose_background_title).performClick();
		assertTrue(screen.isFinishing());
	}
}
