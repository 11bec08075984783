package de.allara.shiftschedule;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** How the tests drive the app: the main looper's clock, touches on laid-out views, and waiting for other threads. */
final class Steps {

	private Steps() {
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Waits for work on another thread, such as an AsyncTask, while the main looper runs. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			idle(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/** A touch at (x, y) of the view, given to its window as a finger gives it. */
	static void touch(View view, int action, long down, float x, float y) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at[0] + x, at[1] + y, 0);
		view.getRootView().dispatchTouchEvent(event);
		event.recycle();
	}

	static void tap(View view) {
		long down = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, down, view.getWidth() / 2f, view.getHeight() / 2f);
		touch(view, MotionEvent.ACTION_UP, down, view.getWidth() / 2f, view.getHeight() / 2f);
		idle(100);
	}
}
