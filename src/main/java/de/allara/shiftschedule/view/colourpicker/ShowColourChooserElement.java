/*
 * An "add" element in the colour picker, shown as a plus icon, that forwards clicks to the
 * adapter. When activated inside ShiftEditActivity it opens the full colour picker activity. In
 * any other host, activation only records the flag.
 */
package de.allara.shiftschedule.view.colourpicker;

import android.content.Context;
import android.os.Build;

import de.allara.shiftschedule.R;
import de.allara.shiftschedule.ShiftSchedule;
import de.allara.shiftschedule.activities.ShiftEditActivity;

public class ShowColourChooserElement extends AbstractColourPickerElement {

    Context ctx;

    public ShowColourChooserElement(Context ctx) {
        super(ctx);
        // Kept so setActive can check which activity hosts the element.
        this.ctx = ctx;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
        // Only activation on the shift edit screen opens the picker; in the tutorial it does nothing.
        if(active && ctx instanceof ShiftEditActivity)
            ((ShiftEditActivity) ctx).openColourPickerActivity();
    }

    @Override
    public void init() {
        // setBackground exists from Jelly Bean (API 16) onward; older devices use
        // setBackgroundDrawable.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            setBackground(ShiftSchedule.getAppContext().getResources().getDrawable(R.drawable.ic_add));
        else
            setBackgroundDrawable(ShiftSchedule.getAppContext().getResources().getDrawable(R.drawable.ic_add));
        // adapter must be assigned before init so the click reaches it.
        setOnClickListener(adapter);
    }
}
