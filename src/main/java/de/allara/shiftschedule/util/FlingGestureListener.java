package de.allara.shiftschedule.util;

import android.view.GestureDetector;
import android.view.MotionEvent;

import de.allara.shiftschedule.fragments.CalendarFragment;
import de.greenrobot.event.EventBus;

import timber.log.Timber;

/**
 * Turns raw touch events passed to onTouchEvent into vertical swipe notifications on the default
 * EventBus.
 */
public class FlingGestureListener extends GestureDetector.SimpleOnGestureListener
{
    /** distance that should be swiped to register as a valid action */
    public static final int MIN_DISTANCE = 200;
    /**
     * Milliseconds allowed between down and up for a swipe; MIN_DISTANCE is in raw pixels, so the
     * same swipe covers less screen on denser displays.
     */
    public static final int DELAY_CLICK = 300;

    /** saves where the swiping started */
    float downY;


    /**
     * Saves the start position of a touch and, when the touch ends quickly after moving far enough
     * vertically, posts a MonthFlingedEvent with the swipe direction.
     *
     * @param ev MotionEvent
     * @return true if the event was handled
     */
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            downY = ev.getY();
        }
        else if (ev.getAction() == MotionEvent.ACTION_UP
                // only short touches count as a swipe
                && (ev.getEventTime() - ev.getDownTime()) < DELAY_CLICK
                // a user is only swiping when moving the finger for a minimum distance
                && Math.abs(ev.getY() - downY) > MIN_DISTANCE)
        {
            Timber.d("Ich hab geswipt!");
            // see in which direction the user swiped (true for UP, false for DOWN)
            EventBus.getDefault().post(new CalendarFragment.MonthFlingedEvent(ev.getY()-downY < 0));
            // After a swipe, an up event without a preceding down is measured from y = 0.
            downY = 0;
        }
        // the touch event is not consumed otherwise
        else
            return false;
        // Down events are consumed too, so the following up can be evaluated.
        return true;
    }
}
