/*
 * A swatch for one of the built-in colours, selectable by click only. init draws it with a
 * ColourPickerDrawable and routes clicks to the adapter. onLayout sizes the drawable, and
 * setActive toggles its focus highlight.
 */
package de.allara.shiftschedule.view.colourpicker;

import android.content.Context;

import de.allara.shiftschedule.ShiftSchedule;
import de.allara.shiftschedule.drawable.ColourPickerDrawable;

public class DefaultColourElement extends AbstractColourPickerElement {

    protected boolean active;
    private ColourPickerDrawable background;

    /**
     * adapter is not set here; it must be assigned before init so the click listener is not null.
     */
    public DefaultColourElement(int colour, int internal_index) {
        super(ShiftSchedule.getAppContext());
        this.internal_index = internal_index;
        this.colour = colour;
    }

    public DefaultColourElement(Context context) {
        super(context);
    }

    @Override
    public void init(){
        background = new ColourPickerDrawable(colour, getContext());
        setBackgroundDrawable(background);
        setOnClickListener(adapter);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if(background != null)
            background.setSize(getMeasuredWidth(), getMeasuredHeight());
    }

    public void setActive(boolean active){
        this.active = active;
        // Before init there is no drawable, so only the flag is recorded.
        if(background != null)
            background.setFocused(active);
    }
}
