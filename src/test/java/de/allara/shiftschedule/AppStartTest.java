/*
 * Robolectric checks of where the splash screen leads: the tutorial on the first start, the main
 * screen once MainActivity has been created, and when the rate dialog extra turns true.
 */
package de.allara.shiftschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import de.allara.shiftschedule.activities.MainActivity;
import de.allara.shiftschedule.activities.SplashscreenActivity;
import de.allara.shiftschedule.activities.TutorialIntro;
import de.allara.shiftschedule.preferences.Prefs;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/**
	 * Asserts that the splash starts nothing at once, advances the main looper by 500 ms, then
	 * expects it to be finishing and returns the intent it started.
	 */
	private static Intent startSplash() {
		SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
		assertEquals(null, shadowOf(splash).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstStartOpensTheTutorialAndLaterStartsTheMainScreen() {
		Intent first = startSplash();
		assertEquals(TutorialIntro.class.getName(), first.getComponent().getClassName());
		// On the first start only the extra's presence is checked, not its value.
		assertTrue(first.hasExtra(SplashscreenActivity.SHOULD_SHOW_RATE_DIALOG));

		// leaving the tutorial reaches the main screen
		Robolectric.buildActivity(MainActivity.class, new Intent()).setup();

		Intent later = startSplash();
		assertEquals(MainActivity.class.getName(), later.getComponent().getClassName());
		// With the default true, this passes only if the extra is there and set to false.
		assertFalse(later.getBooleanExtra(SplashscreenActivity.SHOULD_SHOW_RATE_DIALOG, true));
	}

	@Test
	public void rateDialogIsDueFromTheTenthStartOnceThreeDaysHavePassed() {
		// The same preference file and key that Prefs reads, so the test can move the install time
		// back.
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Prefs", Context.MODE_PRIVATE);
		for (int start = 1; start < 10; start++) {
			// Each call stands for one start. The nine calls in the loop stay false, although from
			// the second call on the install lies four days back.
			assertFalse(Prefs.shouldShowRateDialog());
			prefs.edit().putLong("appInstallTimestamp", System.currentTimeMillis() - Duration.ofDays(4).toMillis()).apply();
		}
		prefs.edit().putLong("appInstallTimestamp", System.currentTimeMillis() - Duration.ofDays(2).toMillis()).apply();
		// On the tenth call, with only two days passed, it is still false; at three days the next
		// call is true.
		assertFalse(Prefs.shouldShowRateDialog());
		prefs.edit().putLong("appInstallTimestamp", System.currentTimeMillis() - Duration.ofDays(3).toMillis()).apply();
		assertTrue(Prefs.shouldShowRateDialog());
		assertTrue(startSplash().getBooleanExtra(SplashscreenActivity.SHOULD_SHOW_RATE_DIALOG, false));
	}
}
