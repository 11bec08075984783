/*
 * Models one moving circle of the background animation. draw paints it, then moves it down and
 * right; once it passes the right or bottom edge, reinit spawns it again at the left or top edge
 * with a new size, colour and speed. init must receive the view size before the first draw, since
 * radius and bounds start at zero. The constructor reads static values of BackgroundBubbleView, so
 * those must be set first.
 */
package de.allara.shiftschedule.view;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

public class Bubble
{
    float x, y;
    float diffX, diffY;
    int color;
    int screenX, screenY;
    int radius;
    Random random = new Random();
    Paint paint;

    public Bubble()
    {
        paint = new Paint();
        color = generateColor();
        // Speed is in tenths of a pixel: with maxPixels 16, random(2, 16) / 10 gives 0.2 to 1.5 px
        // per frame.
        diffX = (float) (random(BackgroundBubbleView.minPixels, BackgroundBubbleView.maxPixels) / 10.0);
        diffY = (float) (random(BackgroundBubbleView.minPixels, BackgroundBubbleView.maxPixels) / 10.0);
        paint.setColor(color);
    }

    private int generateColor()
    {
        int base = BackgroundBubbleView.bubbleBaseColour;
        return Color.argb(
                // alpha (wird nicht variiert). Es bleibt der alpha-Anteil der "Basisfarbe"
                Color.alpha(base),
                // rot, grün, blau variieren, sollen um bis zu 20 um die Farbe schwanken.
                clamp( Color.red(base)   + random(-20, 20) ),
                clamp( Color.green(base) + random(-20, 20) ),
                clamp( Color.blue(base)  + random(-20, 20) ) );
    }

    /*
        sollte eine der Farbkomponenten < 0 oder > 255 sein, wird sie angepasst
     */
    private int clamp(int val)
    {
        // e.g. 250 + 20 becomes 255.
        if (val > 255)
            val = 255;
        else if (val < 0)
            val = 0;
        return val;
    }

    public void draw(Canvas canvas)
    {
        canvas.drawCircle(x, y, radius, paint);
        // neue position berechnen
        x += diffX;
        y += diffY;

        // Both steps are positive, so bubbles leave only to the right or bottom; the margin of one
        // diameter lets the blurred edge leave sight before the respawn.
        if (x > (screenX + (radius*2)) || y > (screenY + (radius*2))) {
            reinit();
        }
    }

    private void reinit() {
        color = generateColor();
        radius = random(screenX/200, screenX/12);

        // linke Kante
        if (random.nextInt(2) == 0) {
            // Starting a full diameter beyond the edge lets the bubble drift in rather than pop
            // up.
            x = -2*radius;
            y = random.nextInt(screenY);
        }
        // oder oberkante?
        else {
            x = random.nextInt(screenX);
            y = -2*radius;
        }

        diffX = (float) (random(BackgroundBubbleView.minPixels, BackgroundBubbleView.maxPixels) / 10.0);
        diffY = (float) (random(BackgroundBubbleView.minPixels, BackgroundBubbleView.maxPixels) / 10.0);
        paint.setColor(color);
        paint.setMaskFilter(new BlurMaskFilter(radius/2f, BlurMaskFilter.Blur.NORMAL));
    }

    /**
     * The upper limit is exclusive, and nextInt throws if upper does not exceed lower, e.g.
     * screenX under 12 makes both radius limits 0.
     */
    private int random(int lower_limit, int upper_limit) {
        return random.nextInt(upper_limit - lower_limit) + lower_limit;
    }

    public void init(int screenX, int screenY)
    {
        this.screenX = screenX;
        this.screenY = screenY;
        // Bubbles start anywhere on screen or up to 100 px above or left of it, so the first frame
        // is already filled.
        x = random(-100, screenX);
        y = random(-100, screenY);
        radius = random(screenX/200, screenX/12);

        // The blur is half the radius, e.g. a radius of 40 gives a blur of 20.
        paint.setMaskFilter(new BlurMaskFilter(radius/2f, BlurMaskFilter.Blur.NORMAL));
    }
}
