/*
 * Draws a translucent overlay above the calendar grid: a pulsing circle behind the focused cell,
 * and a popup with delete, add and note buttons placed above a chosen cell. CalendarView must call
 * init with itself before anything is drawn, because cell bounds come from its getBoundForCell.
 * Cell positions are shifted by absolute_padding_y, an offset learned once through notifyPosition.
 * Popup button clicks are forwarded with the cell and listener last passed to showPopup.
 */
package de.allara.shiftschedule.view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.LinearLayout;

import de.allara.shiftschedule.R;
import de.allara.shiftschedule.ShiftSchedule;
import de.allara.shiftschedule.util.MetricsCalculator;

public class CalendarCanvasView extends ViewGroup {


    /**
     * Peak scale of the grow phase started in onDraw; the animation listener then shrinks the
     * overlay to 0.8.
     */
    public static final float ANIMATION_FACTOR = 1.25f;
    private Paint paint;
    private CalendarView calendarView;
    private Cell focusCell;
    private Cell popupCell;
    private int widthMeasureSpec;
    private int heightMeasureSpec;
    /**
     * Half the popup width, and the popup height less 10dp, both recomputed by onMeasure;
     * showPopup uses them to centre the popup over the cell and may adjust the x value near the
     * edges.
     */
    private int popup_padding_x;
    private int popup_padding_y;
    /**
     * Vertical offset from calendar coordinates to this view's coordinates; 0 means not yet known,
     * so notifyPosition fills it in.
     */
    private int absolute_padding_y = 0;
    private LinearLayout popup;
    private CalendarView.OnCellTouchListener mOnCellTouchListener;
    private ViewPropertyAnimator animation;
    private Animator.AnimatorListener animationListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator anim) {
            // Second phase: after growing for two thirds of DELAY_LONG_CLICK, the overlay shrinks
            // to 0.8 over the last third, so with 750 ms the phases take 500 + 250 ms.
            CalendarCanvasView.this.animation = CalendarCanvasView.this.animate()
                    .scaleX(0.8f)
                    .scaleY(0.8f)
                    .setDuration(CalendarView.DELAY_LONG_CLICK / 3);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    public CalendarCanvasView(Context context) {
        super(context);
    }

    public CalendarCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalendarCanvasView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CalendarCanvasView() {
        this(ShiftSchedule.getAppContext());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The specs are kept so that showPopup can run measure again outside a layout pass.
        this.widthMeasureSpec = widthMeasureSpec;
        this.heightMeasureSpec = heightMeasureSpec;
        if (popup != null) {
            measureChild(popup, widthMeasureSpec, heightMeasureSpec);
            popup_padding_x = popup.getMeasuredWidth() / 2;
            // Subtracting 10dp means the popup's bottom edge reaches 10dp below the top of the
            // cell it is placed over.
            popup_padding_y = popup.getMeasuredHeight()
                    - (int) MetricsCalculator.convertDpToPixel(10, this.calendarView.getContext());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (popup != null) {
            // The fixed slot only gives the popup its measured size; showPopup then moves it with
            // setX and setY, which work relative to this layout.
            popup.layout(100,100,100 + popup.getMeasuredWidth(),100 + popup.getMeasuredHeight());
        }
    }

    /**
     * Prepares the paint and, on the first call only, inflates the popup and adds it; later calls
     * just hide it. The button listeners read popupCell and mOnCellTouchListener at click time, so
     * they act on whatever showPopup last set.
     */
    void init(CalendarView calendarView) {
        this.calendarView = calendarView;
        paint = new Paint();
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setAlpha(128);
        // ViewGroup skips onDraw by default; this enables it so the focus circle gets painted.
        setWillNotDraw(false);
        if (popup == null) {
            this.popup = (LinearLayout) LayoutInflater.from(calendarView.getContext()).inflate(R.layout.date_popup, null);
            popup.findViewById(R.id.popup_delete).setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (CalendarCanvasView.this.mOnCellTouchListener != null) {
                        CalendarCanvasView.this.mOnCellTouchListener.onDelete(popupCell);
                    }
                }
            });
            popup.findViewById(R.id.popup_add).setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (mOnCellTouchListener != null) {
                        mOnCellTouchListener.onAdd(popupCell);
                    }
                }
            });
            popup.findViewById(R.id.popup_note).setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (mOnCellTouchListener != null) {
                        mOnCellTouchListener.onNote(popupCell);
                    }
                }
            });
            addView(popup);
        } else {
            clearPopup();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (focusCell != null) {
            Rect r = calendarView.getBoundForCell(focusCell);
            int centerx = (r.centerX());
            int centery = r.centerY();


            // The radius equals the cell width, so the circle spills over neighbouring cells; the
            // scale pivot is set to the circle centre so the pulse grows around it.
            canvas.drawCircle(centerx, absolute_padding_y + centery, r.width(), paint);
            // Scale is reset to 1 first, so every grow animation starts from normal size.
            setScaleX(1);
            setScaleY(1);
            setPivotX(centerx);
            setPivotY(absolute_padding_y + centery);
            animation = animate()
                    .scaleX(ANIMATION_FACTOR)
                    .scaleY(ANIMATION_FACTOR)
                    .setDuration(CalendarView.DELAY_LONG_CLICK * 2 / 3)
                    .setListener(animationListener);
        }
    }

    public void setFocusCell(Cell focusCell) {
        this.focusCell = focusCell;
        invalidate();
    }

    /**
     * Clears the focus only if the given cell is the focused one, but in every case stops the
     * pulse and returns the overlay to normal scale.
     */
    public void unfocus(Cell cell) {
        if (focusCell == cell) {
            focusCell = null;
        }
        if (animation != null) {
            // Without the listener, cancelling starts no shrink after the reset below.
            animation.setListener(null).cancel();
        }
        setScaleX(1);
        setScaleY(1);
        invalidate();
    }

    /**
     * A cell whose first background colour is non-zero gets the popup; any other non-null cell
     * goes straight to onAdd. Calling measure first resets popup_padding_x to half the width, so
     * edge adjustments from an earlier call do not add up.
     */
    public void showPopup(Cell cell, CalendarView.OnCellTouchListener mOnCellTouchListener) {
        this.popupCell = cell;
        this.mOnCellTouchListener = mOnCellTouchListener;
        Rect r = calendarView.getBoundForCell(popupCell);
        int centerx = (r.centerX());
        int topy = r.top;

        if (focusCell != null) {
            // The focused cell loses its highlight while the popup takes over.
            focusCell.setFocused(false);
        }
        if (cell != null && cell.getBgColors().size() > 0
            && cell.getBgColors().get(0) != 0) {
            measure(widthMeasureSpec, heightMeasureSpec);

            // Keeps the popup 5 px inside the left edge and slides the nose so it still points at
            // the cell: with centerx 40 and half-width 100, the nose moves by -65, popup_padding_x
            // becomes 35, and the popup starts at x 5.
            if (centerx - popup_padding_x < 5) {
                popup.findViewById(R.id.nose).setTranslationX((centerx - popup_padding_x) - 5);
                popup_padding_x = centerx - 5;
            } else if (centerx + popup_padding_x > getWidth() - 5) {
                int versatz = ((centerx + popup_padding_x) + 5) - getWidth();
                popup.findViewById(R.id.nose).setTranslationX(versatz);
                popup_padding_x += versatz;
            } else {
                popup.findViewById(R.id.nose).setTranslationX(0);
            }
            popup.setVisibility(VISIBLE);
            popup.setX(centerx - popup_padding_x);
            popup.setY(absolute_padding_y + topy - popup_padding_y);
            // With the popup flag set, CalendarView treats the next touch as closing the popup
            // rather than starting a gesture.
            calendarView.setPopupOpened(true);
            invalidate();
        } else if (mOnCellTouchListener != null && cell != null) {
            mOnCellTouchListener.onAdd(popupCell);
        }
    }

    /**
     * Hides the popup and clears CalendarView's popup flag; init must already have created the
     * popup.
     */
    public void clearPopup() {
        popup.setVisibility(GONE);
        calendarView.setPopupOpened(false);
        invalidate();
    }

    /**
     * Only the first non-zero result is kept. The offset is the calendar's window y minus this
     * view's screen y.
     */
    public void notifyPosition(int y) {
        if (absolute_padding_y == 0) {
            int[] position = new int[2];
            getLocationOnScreen(position);
            absolute_padding_y = y - position[1];
        }
    }
}
