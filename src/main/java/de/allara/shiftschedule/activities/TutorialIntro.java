/*
 * Shows the tutorial's opening screen with a bold footer text. Tapping the footer opens
 * TutorialViewPager and finishes this activity, so going back from the pager does not return here.
 */
package de.allara.shiftschedule.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import de.allara.shiftschedule.R;
import de.allara.shiftschedule.util.TypefaceCache;

public class TutorialIntro extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial_intro);

		((TextView) findViewById(R.id.tutorial_bottomtext)).setTypeface(TypefaceCache.getTypeface("RobotoSlab-Bold.ttf"));
		findViewById(R.id.fl_tutorial_footer).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent (TutorialIntro.this, TutorialViewPager.class);
				startActivity(intent);
				finish();
			}
		});

	}
}
