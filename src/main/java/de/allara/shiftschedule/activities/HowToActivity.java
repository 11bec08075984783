/*
 * Plays a series of how-to GIFs with captions, one after another, then closes itself. Each
 * OnGifFinishedEvent received on the default EventBus advances current_index and fades the GIF
 * out. When the fade-out starts, the caption is set; when it ends, runnable is scheduled a second
 * later. runnable then either loads the next GIF and fades it in, or finishes the activity once
 * the index is past the last GIF. onDestroy unregisters from the bus and drops any pending
 * runnable.
 */
package de.allara.shiftschedule.activities;

import android.animation.Animator;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import de.allara.shiftschedule.R;
import de.allara.shiftschedule.ShiftSchedule;
import de.allara.shiftschedule.util.TypefaceCache;
import de.allara.shiftschedule.view.GifView;
import de.greenrobot.event.EventBus;

public class HowToActivity extends BaseActivity{

    /**
     * Starts at -1 so that the first event, sent from onCreate, moves it to 0, the first GIF.
     */
    private int current_index = -1;
    private GifView gifView;
	private TypedArray gifsArray;
    private String[] strings;
    private TextView label;

    private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_howto);
        gifsArray = ShiftSchedule.getAppContext().getResources().obtainTypedArray(R.array.howto_gifs);
        strings = ShiftSchedule.getAppContext().getResources().getStringArray(R.array.howto_gifs_text);
        gifView = (GifView) findViewById(R.id.gifView);
        label = (TextView) findViewById(R.id.tv_howto_label);
        label.setTypeface(TypefaceCache.getTypeface("RobotoSlab-Light.ttf"));
        // Sent directly, before registering with the bus, so the first GIF starts without waiting
        // for any event.
        onEvent(new OnGifFinishedEvent());
        gifView.setAlpha(0f);
        EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		handler.removeCallbacks(runnable);
	}
	
	public static class OnGifFinishedEvent {}

    public void onEvent(OnGifFinishedEvent event) {
        current_index++;
        gifView.animate().alpha(0f).setDuration(500).setListener(fadedOutListener);
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // An index equal to the GIF count means every GIF has been shown. For example, with 3
            // GIFs the fourth event raises the index to 3 and closes the screen.
            if(current_index==gifsArray.length()) finish();
            else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The drawable passed here is only the fallback used when the array entry
                        // holds no resource id.
                        gifView.loadGIFResource(HowToActivity.this, gifsArray.getResourceId(current_index, R.drawable.sw_schichtanlegen));
                        gifView.animate().alpha(1f).setDuration(500).setListener(null);
                    }
                });
            }
        }
    };

    private Animator.AnimatorListener fadedOutListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            // This guard lets the caption array be shorter than the GIF array; where a caption is
            // missing, the previous text stays on screen.
            if(current_index<strings.length)
                label.setText(strings[current_index]);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Waits one second between the end of the fade-out and loading the next GIF.
            handler.postDelayed(runnable, 1000);
        }
        @Override
        public void onAnimationCancel(Animator animation) {}
        @Override
        public void onAnimationRepeat(Animator animation) {}
    };

}
