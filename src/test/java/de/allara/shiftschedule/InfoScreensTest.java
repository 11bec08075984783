/*
 * Robolectric tests for three side screens. The first checks that the week start picked in the
 * general settings reaches the calendar's title row when the main activity resumes. The second
 * checks that the how-to screen steps through its GIF labels on the main looper's clock, finishes
 * on its own, and is no longer registered on the default EventBus once destroyed. The third checks
 * the imprint screen: its links are drawn without underline, and a click on the address asks to
 * view a geo location.
 */
package de.allara.shiftschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.allara.shiftschedule.activities.GeneralSettingsActivity;
import de.allara.shiftschedule.activities.HowToActivity;
import de.allara.shiftschedule.activities.ImprintContactActivity;
import de.allara.shiftschedule.activities.MainActivity;
import de.allara.shiftschedule.drawable.URLSpanNoUnderline;
import de.allara.shiftschedule.view.CalendarView;
import de.allara.shiftschedule.view.Cell;
import de.greenrobot.event.EventBus;

import android.app.AlertDialog;
import android.widget.TableRow;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

	@Test
	public void chosenWeekStartMovesTheCalendarsFirstColumn() {
		// The main screen is built and then paused, so its resume below runs after the setting has
		// changed.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().pause();
		GeneralSettingsActivity settings = Robolectric.buildActivity(GeneralSettingsActivity.class).setup().get();
		settings.findViewById(R.id.rl_weekday_chooser).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// the list runs Monday .. Sunday: Wednesday is the third entry
		shadowOf(dialog).clickOnItem(2);

		// back on the main screen
		CalendarView calendar = (CalendarView) main.resume().get().findViewById(R.id.calendar);
		TableRow titles = (TableRow) calendar.getChildAt(0);
		// With Wednesday first, Tuesday is the seventh column, index 6.
		assertEquals("We", ((Cell) titles.getChildAt(0)).getText().toString());
		assertEquals("Tu", ((Cell) titles.getChildAt(6)).getText().toString());
	}

	@Test
	public void howToShowsEachGifsLabelInTurnAndClosesAfterTheLast() {
		ActivityController<HowToActivity> screen = Robolectric.buildActivity(HowToActivity.class).setup();
		HowToActivity howTo = screen.get();
		TextView label = (TextView) howTo.findViewById(R.id.tv_howto_label);
		List<String> shown = new ArrayList<>();
		// Steps the main looper 100 ms at a time, for at most 300 steps (30 s of looper time),
		// until the screen finishes by itself.
		for (int i = 0; i < 300 && !howTo.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			String text = label.getText().toString();
			// Records a label only when it is non-empty and differs from the previous record, so a
			// label shown over many steps counts once.
			if (!text.isEmpty() && (shown.isEmpty() || !shown.get(shown.size() - 1).equals(text))) shown.add(text);
		}
		assertTrue(howTo.isFinishing());
		// The labels must appear exactly in the order of the string array.
		assertEquals(Arrays.asList(howTo.getResources().getStringArray(R.array.howto_gifs_text)), shown);
		// once closed, it no longer takes the GIF events of a later how-to screen
		screen.pause().stop().destroy();
		assertFalse(EventBus.getDefault().isRegistered(howTo));
	}

	@Test
	public void imprintShowsLinksWithoutUnderlineAndOpensTheAddressOnAMap() {
		ImprintContactActivity imprint = Robolectric.buildActivity(ImprintContactActivity.class).setup().get();
		TextView address = (TextView) imprint.findViewById(R.id.tv_address);
		assertEquals(imprint.getString(R.string.imprint_address), address.getText().toString());

		TextView links = (TextView) imprint.findViewById(R.id.tv_links);
		// Both texts must carry links, and each link must be a URLSpanNoUnderline.
		for (TextView view : new TextView[] { address, links }) {
			Spanned text = (Spanned) view.getText();
			URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
			assertTrue(spans.length > 0);
			for (URLSpan span : spans) {
				assertTrue(span instanceof URLSpanNoUnderline);
				TextPaint paint = new TextPaint();
				paint.setUnderlineText(true);
				// updateDrawState must switch off the underline that was set on the paint.
				span.updateDrawState(paint);
				assertFalse(paint.isUnderlineText());
			}
		}
		// The links text holds exactly two links.
		assertEquals(2, ((Spanned) links.getText()).getSpans(0, links.length(), URLSpan.class).length);

		// A click on the address must start an ACTION_VIEW intent with a geo URI.
		address.performClick();
		Intent map = shadowOf(imprint).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		assertEquals("geo", map.getData().getScheme());
	}
}
