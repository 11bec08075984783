/*
 * A touch-driven colour picker in which vertical position selects hue (0 to 360, top to bottom)
 * and horizontal position selects value (0 to 1, left to right). Saturation comes only from the
 * colour given to init. The view fills its background with the current colour and draws a marker
 * at the matching point: a white ring of radius 40 around a disc of radius 25 in the picked
 * colour. Width and height are cached in onLayout for both touch mapping and drawing.
 */
package de.allara.shiftschedule.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CustomColourPickerView extends View {

    public int background;
    Paint background_paint;
    Paint white_paint;
    Context ctx;

    public CustomColourPickerView(Context context) {
        super(context);
        init(context);
    }

    public CustomColourPickerView(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    public CustomColourPickerView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        init(context);
    }

    int w, h;
    float[] hsv = new float[3];

    private void init(Context ctx){
        this.ctx = ctx;
        // some default value
        init(Color.HSVToColor(new float[]{ 180, 0.9f, 0.5f  }));
    }

    /**
     * The colour is converted to HSV once here. Touches later overwrite hue and value but leave
     * this saturation in place.
     */
    public void init(int c) {
        Color.RGBToHSV(Color.red(c), Color.green(c), Color.blue(c), hsv);
        white_paint = new Paint();
        white_paint.setColor(Color.WHITE);

        setBackgroundColor(c);
    }

   @Override
    public void setBackgroundColor(int color) {
       super.setBackgroundColor(color);

       background = color;
       background_paint = new Paint();
       background_paint.setColor(background);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Until the first layout both values are 0, so a touch before then divides by zero.
        w = getWidth();
        h = getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: with h = 720 and w = 400, a touch at y = 360, x = 100 gives hue 180 and value
        // 0.25.
        hsv[0] = event.getY() / h * 360;
        hsv[2] = event.getX() / w;

        setBackgroundColor(Color.HSVToColor(hsv));
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The inverse of the touch mapping, so the marker sits under the last touch point.
        int circle_x = (int) (hsv[2] * w);
        int circle_y = (int) (hsv[0] / 360 * h);

        canvas.drawCircle(circle_x, circle_y, 40, white_paint);
        canvas.drawCircle(circle_x, circle_y, 25, background_paint);
    }

}
