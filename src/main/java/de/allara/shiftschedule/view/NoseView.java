/*
 * Draws a one-line divider along the bottom edge of the view with a triangular notch rising to the
 * top centre. The colour and stroke width come from resources, and the width is rounded up to a
 * whole pixel. onLayout stores the measured size and requests a redraw, and onDraw builds the four
 * line segments from that size.
 */
package de.allara.shiftschedule.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import de.allara.shiftschedule.R;

public class NoseView extends View {

    private Context ctx;
    private int color;
    private Paint mPaint;
    private int canvas_width;
    private int canvas_height;

    public NoseView(Context context) {
        super(context);
        init(context);
    }

    public NoseView(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    public NoseView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        init(context);
    }

    private void init(Context ctx) {
        this.ctx = ctx;
        this.color = ctx.getResources().getColor(R.color.list_divider);
        mPaint = new Paint();
        // The lines use this stroke width; the FILL style has no effect on drawLine.
        mPaint.setStrokeWidth((float) Math.ceil(ctx.getResources().getDimension(R.dimen.list_divider_stroke_width)));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(color);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        canvas_width = getMeasuredWidth();
        canvas_height = getMeasuredHeight();

        // Redraw so onDraw uses the new size.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The notch base is about twice the view height. Example: height 32 gives 63, so with
        // width 320 the left length is 160 - 31 = 129. The notch then runs from x = 129 up to
        // (160, 0) and down to x = 191.
        int nose_length = (int) (canvas_height * 2 * 0.984375);
        int length = (canvas_width/2) - nose_length/2;

        // left side
        canvas.drawLine(0, canvas_height-1, length, canvas_height-1, mPaint);

        // left descending
        canvas.drawLine( length, canvas_height-1, (int) (canvas_width/2d), 0, mPaint);

        // right ascending
        canvas.drawLine( (int) (canvas_width/2d), 0, canvas_width - length, canvas_height-1, mPaint);

        // right side
        canvas.drawLine( canvas_width - length, canvas_height-1, canvas_width, canvas_height-1, mPaint);
    }
}
