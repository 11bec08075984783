package de.allara.shiftschedule.view.colourpicker;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import de.allara.shiftschedule.adapter.ColourPickerAdapter;

/**
 * Base for items in the colour picker pager. Subclasses decide what activation does and set up
 * their look in init.
 */
public abstract class AbstractColourPickerElement extends View {

    // corresponding viewpager index
    public int viewpager_index;

    // the number of the element inside its viewpager
    public int internal_index;

    // parent adapter
    public ColourPickerAdapter adapter;

    // the colour if there is one
    public int colour = Color.WHITE;

    protected boolean active;

    /**
     * Indices stay 0 and adapter stays null here. adapter must be assigned before init, because
     * subclasses register it as the click listener.
     */
    public AbstractColourPickerElement(Context context){
        super(context);
    }

    public AbstractColourPickerElement(Context context, int viewpager_index, int internal_index, ColourPickerAdapter adapter) {
        super(context);
        this.viewpager_index = viewpager_index;
        this.adapter = adapter;
        this.internal_index = internal_index;
    }

    public abstract void setActive(boolean active);

    /**
     * Names the element type and its position, for example in logs.
     */
    public String toString(){
        return getClass().getName()+" at index "+viewpager_index+" ("+internal_index+")";
    }

    /***
     * sets up the element's appearance and listeners
     */
    public abstract void init();
}
