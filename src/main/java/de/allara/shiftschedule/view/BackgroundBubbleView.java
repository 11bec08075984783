package de.allara.shiftschedule.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import de.allara.shiftschedule.R;
import de.allara.shiftschedule.ShiftSchedule;
import de.allara.shiftschedule.util.BackgroundFactory;
import de.allara.shiftschedule.util.FlingGestureListener;

import java.util.ArrayList;

/**
 * Draws BUBBLE_COUNT drifting blurred circles over a month-dependent background. init() must run
 * before the first draw, since onDraw reads BUBBLE_COUNT list entries.
 */
public class BackgroundBubbleView extends View
{
    /** lower bound (in tenths of a pixel per frame) for the bubble movement speed */
    public static int minPixels = 2;
    /** upper bound for the bubble movement speed (set in init(), dependent on screen density) */
    public static int maxPixels;
    /** base colour used to generate random bubble colours */
    public static int bubbleBaseColour;
    /** count how many bubbles should be drawn on screen */
    private static final int BUBBLE_COUNT = 20;

    /** if the animation is paused or not */
    private boolean animationStatus = true;
    /** holds <BUBBLE_COUNT> instances of bubbles */
    private ArrayList<Bubble> bubbles = new ArrayList<>();
    /** since this is an attached view, we need to listen to touch events from the calendar-view too */
    private FlingGestureListener flingDetector = new FlingGestureListener();
    /** CalendarCanvasView instance for hiding the DayPopup when the background is clicked */
    private CalendarCanvasView ccv;
    /** background */
    private AbstractBackground background;

    public BackgroundBubbleView(Context context)
    {
        super(context);
        setup();
    }

    public BackgroundBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public BackgroundBubbleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    public BackgroundBubbleView() {
        this(ShiftSchedule.getAppContext());
        // setup() already ran in the delegated constructor; this call only sets the same layer
        // type again.
        setup();
    }

    /**
     * Blur is not supported for hardware accelerated drawing, so the view uses a software layer.
     *
     * NOTE: doing this will result in a slower drawing performance
     */
    public void setup()
    {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * passes touch events to the FlingGestureListener to detect swipes.
     * @param ev MotionEvent
     */
    public void onEvent(MotionEvent ev)
    {
        flingDetector.onTouchEvent(ev);
    }

    /**
     * initialize this view (create a number of bubbles).
     * this is where the fields are filled.
     */
    public void init(CalendarCanvasView ccv)
    {
        this.ccv = ccv;

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // depending on how pixel dense the screen is, the maximum bubble speed differs
        maxPixels = (int) metrics.xdpi/20;

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BackgroundBubbleView.this.ccv.clearPopup();
            }
        });

        // Set before the bubbles below are built, because each Bubble picks its colour in its
        // constructor.
        bubbleBaseColour = getResources().getColor(R.color.bubblesWinter);
        for (int i = 0; i < BUBBLE_COUNT; i++) {
            bubbles.add(new Bubble());
        }

        // Always resets the background to month 0; setMonth has to be called afterwards to show
        // another month.
        refreshBackground();
    }

    public void refreshBackground() {
        background = BackgroundFactory.getBackground();
        background.setMonth(0);
        setBackgroundDrawable(background);
    }

    /**
     * initialize the bubbles with their size
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // pass the current size of the screen to the bubbles, so they can be initialized randomly
        for (Bubble b : bubbles)
        {
            // Every layout pass re-randomises all bubbles. right serves as the width and bottom -
            // top as the height.
            b.init(right, bottom - top);
        }
    }

    public void setMonth(int month)
    {
        // Only bubbles that respawn after this call pick up the new base colour; bubbles already
        // on screen keep theirs.
        bubbleBaseColour = background.setMonth(month);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (!isInEditMode())
        {
            // order of bubbles in the arraylist equals ordering in which they're drawn
            for (int i = 0; i < BUBBLE_COUNT; i++)
            {
                bubbles.get(i).draw(canvas);
            }
            // Invalidating from onDraw requests the next frame. Bubble.draw also moves each
            // bubble, so the animation speed depends on the frame rate.
            if (animationStatus)
                invalidate();
        }
    }

    /**
     * set if the animation is running or not. if animation hasn't started yet (but will be),
     * invalidate will start it.
     *
     * @param status animation is either running (true) or paused (false)
     */
    public void setAnimationStatus(boolean status) {
        animationStatus = status;
        // Pausing only stops the redraw loop; the last frame stays visible.
        if (animationStatus)
            invalidate();
    }
}
