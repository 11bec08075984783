package de.allara.shiftschedule;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import calendarprovider.CalendarProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in Robolectric as Android would: the manifest's launcher activity, then each
 * activity that the shown one starts. For each screen it prints the activity's name and visible
 * texts and writes target/screens/NN-Name.png. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// The provider is registered before any activity is built, so calendar calls made during
		// setup reach the in-memory tables.
		Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		File dir = new File("target/screens");
		dir.mkdirs();
		// The cap of 20 ends the walk if activities keep starting one another in a cycle.
		for (int screen = 1; intent != null && screen <= 20; screen++) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			// This runs the main-thread work that was posted during setup, so the texts and
			// drawing show the settled screen.
			shadowOf(Looper.getMainLooper()).idle();
			View decor = activity.getWindow().getDecorView();
			StringBuilder texts = new StringBuilder();
			collectTexts(decor, texts);
			System.out.println("== " + type.getSimpleName() + texts);
			// The size comes from the layout that setup did, and Bitmap.createBitmap throws if the
			// width or height is zero.
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", screen, type.getSimpleName())))) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			// Delayed posts of up to two seconds run here, so that an activity started by a timer
			// is recorded as the next one.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			intent = shadowOf(activity).getNextStartedActivity();
			// An implicit intent names no class to build, so it ends the walk.
			if (intent != null && intent.getComponent() == null) intent = null;
		}
	}

	private static void collectTexts(View view, StringBuilder texts) {
		// Hidden subtrees are skipped as a whole, because isShown is false when the view or any of
		// its ancestors is not visible.
		if (!view.isShown()) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
