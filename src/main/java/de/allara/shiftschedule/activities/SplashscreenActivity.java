/*
 * Shows the splash layout with its fonts, then after a short delay starts either the tutorial
 * intro or the main activity, depending on Prefs, and finishes itself. The started intent always
 * carries the rate-dialog flag from Prefs under SHOULD_SHOW_RATE_DIALOG.
 */
package de.allara.shiftschedule.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import de.allara.shiftschedule.R;
import de.allara.shiftschedule.preferences.Prefs;
import de.allara.shiftschedule.util.TypefaceCache;

public class SplashscreenActivity extends Activity {

	/**
	 * Extra key for the boolean from Prefs.shouldShowRateDialog, put on whichever activity the
	 * splash starts.
	 */
	public static final String SHOULD_SHOW_RATE_DIALOG = "shouldShowRateDialog";

	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreeen_activity);
		// Fills the typeface cache before initTextViewFonts looks fonts up in it.
		TypefaceCache.initTypefaces(this);
		initTextViewFonts();
	}

	private void initTextViewFonts() {
		((TextView) findViewById(R.id.tv_app_name)).setTypeface(TypefaceCache
				.getTypeface("RobotoSlab-Thin.ttf"));
		((TextView) findViewById(R.id.tv_have_plan)).setTypeface(TypefaceCache
				.getTypeface("RobotoSlab-Bold.ttf"));
	}

	@Override
	protected void onResume() {
		super.onResume();

		// This posts again on every resume, so a splash brought back from the background waits
		// another 500 ms; onPause drops the earlier post.
		handler.postDelayed(new Runnable() {
			public void run() {
				Intent intent;
				if (Prefs.shouldShowTutorial()) {
					intent = new Intent(SplashscreenActivity.this,
							TutorialIntro.class);
				} else {
					intent = new Intent(SplashscreenActivity.this,
							MainActivity.class);
				}

				intent.putExtra(SHOULD_SHOW_RATE_DIALOG,
						Prefs.shouldShowRateDialog());

				startActivity(intent);
				// Finishing after startActivity keeps the splash off the back stack, so going back
				// from the next screen does not show it again.
				SplashscreenActivity.this.finish();
			}
		}, 500);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A null token removes every pending callback and message on this handler, including the
		// delayed navigation.
		handler.removeCallbacksAndMessages(null);
	}

}
