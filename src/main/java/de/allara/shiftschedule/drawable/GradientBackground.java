/*
 * Fills the canvas with a vertical linear gradient whose colour stops come from a per-month
 * integer array resource, and returns that month's bubble colour. setMonth passes the stops to
 * initGradient. initGradient keeps the current stops, or the blend on screen during a transition,
 * as coloursOld, stores the new ones and starts a 20-frame transition only when old stops exist.
 * While frames remain, draw builds a gradient from getTransitionArray each time, which blends old
 * towards new by framesLeft, then decrements and invalidates. At zero, draw builds one gradient
 * from coloursNew and reuses it. getTransitionArray resamples the shorter array to the longer
 * length in place, so afterwards both arrays have the same length.
 */
package de.allara.shiftschedule.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import de.allara.shiftschedule.R;
import de.allara.shiftschedule.ShiftSchedule;
import de.allara.shiftschedule.view.AbstractBackground;

public class GradientBackground extends AbstractBackground
{

  private Paint paint;
  private LinearGradient backgroundGradient;

  /**
   * Length of a transition in frames; each frame is one draw call.
   */
  private static int FRAMES = 20;
  /**
   * Zero means no transition is running.
   */
  private int framesLeft = 0;

  private int[] coloursOld;

  private int[] coloursNew;

  public GradientBackground()
  {
    paint = new Paint();
  }

  @Override
  public void draw(Canvas canvas)
  {
    if (framesLeft == 0)
    {
      // Built here because the canvas height is only known at draw time; it is cached until
      // initGradient clears it. Without stops the paint has no shader and draws its plain colour.
      if (backgroundGradient == null && coloursNew != null)
      {
        backgroundGradient = new LinearGradient(0, 0, 0, canvas.getHeight(), coloursNew, null, Shader.TileMode.CLAMP);

        paint.setShader(backgroundGradient);
      }
      canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
    }
    else
    {
      int[] transition = getTransitionArray();
      // A new gradient is built every transition frame, since the stops change each frame.
      paint.setShader(new LinearGradient(0, 0, 0, canvas.getHeight(), transition, null, Shader.TileMode.CLAMP));

      canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);

      // Decremented after drawing, so the first frame shows the old stops (20/20) and the last
      // shows 1/20 old.
      framesLeft--;
      invalidateSelf();
    }
  }

  /**
   * Berechnet aus zwei verschiednen großen Arrays ein neues Array mit Zwischenfarbwerten um einen Übergang zu ermöglichen
   */
  private int[] getTransitionArray()
  {
    // Requires coloursOld to be non-null. initGradient only starts a transition when it is. A
    // shorter old array is resampled in coloursNew's place and swapped back below.
    boolean swapped = coloursOld.length < coloursNew.length;
    if (swapped)
    {
      int[] tmp = coloursOld.clone();
      coloursOld = coloursNew;
      coloursNew = tmp;
    }

    // Resamples the shorter array to the longer length. Both ends are kept exactly and middle
    // entries are interpolated between neighbours; arrays of equal length stay as they are. For
    // example, with lengths 3 and 2, index 1 becomes 0.5 * tmp[1] + 0.5 * tmp[0].
    int[] tmp = coloursNew.clone();
    coloursNew = new int[coloursOld.length];

    for (int i = 0; i < coloursOld.length; i++)
    {
      if (i == 0)
      {
        coloursNew[0] = tmp[0];
      }
      else if (i == coloursOld.length - 1)
      {
        coloursNew[coloursOld.length - 1] = tmp[tmp.length - 1];
      }
      else if (tmp.length == coloursOld.length)
      {
        coloursNew[i] = tmp[i];
      }
      else
      {
        double ratio = (double) (tmp.length - i) / (coloursOld.length - 1);
        
        int clampedIndex = i;
        // Indices past the end of the shorter array use its last entry, so tmp[clampedIndex - 1]
        // stays in range.
        if(i >= tmp.length)
        {
          clampedIndex = tmp.length-1;
        }
        coloursNew[i] = Color.rgb((int) Math.round(Color.red(tmp[clampedIndex]) * ratio + (1 - ratio) * Color.red(tmp[clampedIndex - 1])), (int) Math.round(Color.green(tmp[clampedIndex]) * ratio + (1 - ratio) * Color.green(tmp[clampedIndex - 1])),
            (int) Math.round(Color.blue(tmp[clampedIndex]) * ratio + (1 - ratio) * Color.blue(tmp[clampedIndex - 1])));
      }
    }
    // Restores the roles of the two arrays; both now have the same length, so later frames take
    // the plain copy branch.
    if (swapped)
    {
      tmp = coloursOld;
      coloursOld = coloursNew;
      coloursNew = tmp;
    }
    
    int length = coloursNew.length;
    int[] trans = new int[length];
    for (int i = 0; i < length; i++)
    {
      int newColour;
      if(coloursNew.length > i)
        newColour = coloursNew[i];
      else
        newColour = coloursNew[i-1];
      
      int oldColour;
      if(coloursOld.length > i)
        oldColour = coloursOld[i];
      else
        oldColour = coloursOld[i-1];
      
      // Integer weighted average per channel. For example, framesLeft 15, old red 200 and new red
      // 40 give (15*200 + 5*40) / 20 = 160.
      trans[i] = Color.rgb(
          (framesLeft * Color.red(oldColour)   + (FRAMES-framesLeft) * Color.red(newColour))   / FRAMES,
          (framesLeft * Color.green(oldColour) + (FRAMES-framesLeft) * Color.green(newColour)) / FRAMES,
          (framesLeft * Color.blue(oldColour)  + (FRAMES-framesLeft) * Color.blue(newColour))  / FRAMES);
    }
    
    return trans;
  }

  @SuppressWarnings("ResourceType")
  @Override
  public int setMonth(int month)
  {
    Context context = ShiftSchedule.getAppContext();

    int r_gradient = 0;
    int r_bubbles = 0;
    
    // A month outside 0 to 11 leaves both ids at 0, so the lookups below throw NotFoundException.
    switch (month)
    {
    case 0:
      r_gradient = R.array.backgroundJanuary;
      r_bubbles = R.color.bubblesWinter;
      break;
    case 1:
      r_gradient = R.array.backgroundFebruary;
      r_bubbles = R.color.bubblesWinter;
      break;
    case 2:
      r_gradient = R.array.backgroundMarch;
      r_bubbles = R.color.bubblesSpring;
      break;
    case 3:
      r_gradient = R.array.backgroundApril;
      r_bubbles = R.color.bubblesSpring;
      break;
    case 4:
      r_gradient = R.array.backgroundMay;
      r_bubbles = R.color.bubblesSpring;
      break;
    case 5:
      r_gradient = R.array.backgroundJune;
      r_bubbles = R.color.bubblesSummer;
      break;
    case 6:
      r_gradient = R.array.backgroundJuly;
      r_bubbles = R.color.bubblesSummer;
      break;
    case 7:
      r_gradient = R.array.backgroundAugust;
      r_bubbles = R.color.bubblesSummer;
      break;
    case 8:
      r_gradient = R.array.backgroundSeptember;
      r_bubbles = R.color.bubblesAutumn;
      break;
    case 9:
      r_gradient = R.array.backgroundOctober;
      r_bubbles = R.color.bubblesAutumn;
      break;
    case 10:
      r_gradient = R.array.backgroundNovember;
      r_bubbles = R.color.bubblesAutumn;
      break;
    case 11:
      r_gradient = R.array.backgroundDecember;
      r_bubbles = R.color.bubblesWinter;
      break;
    }
    
    int color = 0;
    try
    {
      // The colours are read before initGradient, so a missing resource leaves the current
      // gradient and animation untouched and 0 is returned.
      int[] gradientColours = context.getResources().getIntArray(r_gradient);
      color = context.getResources().getColor(r_bubbles);
      initGradient(gradientColours);
    }
    catch (Resources.NotFoundException e)
    {
      e.printStackTrace();
      color = 0;
    }
    return color;
  }

  private void initGradient(int[] colours)
  {    
    // During a transition, the blend currently shown becomes the starting point, so a quick second
    // change continues from what is on screen.
    if(framesLeft == 0)
    {
      coloursOld = coloursNew;
    }
    else
    {
      coloursOld = getTransitionArray();
    }

    // Copied because getTransitionArray later replaces and resamples these arrays.
    coloursNew = colours.clone();
    // Forces draw to rebuild the final gradient from the new stops.
    backgroundGradient = null;
    paint.setShader(null);
    
    // The first call has no old stops, so its gradient appears without a transition.
    if(coloursOld != null)
      framesLeft = FRAMES;
  }
}
