/*
 * A swatch for a user-saved ShiftColour in the colour picker. Normally clicks and long clicks go
 * to the adapter. In delete mode the element handles its own clicks instead: it deletes the
 * colour's database row by id and then asks the adapter to remove the element. The background
 * drawable exists only after init, which needs adapter to be assigned first.
 */
package de.allara.shiftschedule.view.colourpicker;

import android.content.Context;
import android.view.View;

import de.allara.shiftschedule.ShiftSchedule;
import de.allara.shiftschedule.db.ShiftColourHelper;
import de.allara.shiftschedule.drawable.ColourPickerDrawable;
import de.allara.shiftschedule.model.ShiftColour;

public class CustomColourElement extends AbstractColourPickerElement implements View.OnClickListener {

    protected boolean active;
    private ColourPickerDrawable background;
    private ShiftColour shiftColour;
    private Context ctx;

    public CustomColourElement(Context ctx, ShiftColour colour, int internal_index) {
        // The view is built on the application context. The passed context is kept only for the
        // database helper.
        super(ShiftSchedule.getAppContext());
        this.ctx = ctx;
        this.internal_index = internal_index;
        this.colour = colour.color;
        this.shiftColour = colour;
    }

    @Override
    public void init(){
        // This constructor never sets adapter, so it must be assigned before init, or the
        // listeners registered here are null.
        background = new ColourPickerDrawable(colour, getContext());
        setBackgroundDrawable(background);
        setOnClickListener(adapter);
        setOnLongClickListener(adapter);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if(background != null)
            background.setSize(getMeasuredWidth(), getMeasuredHeight());
    }

    public void setActive(boolean active){
        this.active = active;
        if(background != null)
            background.setFocused(active);
    }

    /**
     * Needs init to have run, since the drawable is created there.
     */
    public void enterDeleteMode(){
        setOnClickListener(this);
        background.setDeleteMode(true);
    }

    public void leaveDeleteMode(){
        setOnClickListener(adapter);
        background.setDeleteMode(false);
    }

    @Override
    public void onClick(View v) {
        // The row is deleted first, then the adapter drops the element.
        new ShiftColourHelper(ctx).deleteColourById(shiftColour.id.intValue());
        adapter.removedCustomColour(this);
    }
}
