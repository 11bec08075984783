package de.allara.shiftschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import de.allara.shiftschedule.activities.MainActivity;
import de.allara.shiftschedule.activities.SplashscreenActivity;
import de.allara.shiftschedule.activities.TutorialIntro;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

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
		assertTrue(first.hasExtra(SplashscreenActivity.SHOULD_SHOW_RATE_DIALOG));

		// leaving the tutorial reaches the main screen
		Robolectric.buildActivity(MainActivity.class, new Intent()).setup();

		Intent later = startSplash();
		assertEquals(MainActivity.class.getName(), later.getComponent().getClassName());
		assertFalse(later.getBooleanExtra(SplashscreenActivity.SHOULD_SHOW_RATE_DIALOG, true));
	}
}
