package de.allara.shiftschedule.view.colourpicker;

import android.content.Context;

/***
 * A placeholder element without appearance or behaviour
 */
public class TransparentColourPickerElement extends AbstractColourPickerElement {

    public TransparentColourPickerElement(Context context) {
        super(context);
    }

    @Override
    public void setActive(boolean active) {
        // do nothing
    }

    /**
     * No drawable or listener is set, so the slot stays blank and handles no clicks.
     */
    @Override
    public void init() {

    }
}
