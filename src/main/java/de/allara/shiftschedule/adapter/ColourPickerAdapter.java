/*
 * Supplies a horizontally scrolling colour strip in which several elements share the screen. In
 * order come transparent padding, an element that shows a colour chooser, the user's stored
 * colours from ShiftColourHelper, a separator, thirteen built-in colours and padding again. Each
 * element keeps viewpager_index, its list index minus COLOURS_PER_SIDE, so setting the pager to
 * that index places the element COLOURS_PER_SIDE slots from the left edge, the centre when
 * COLOURS_ON_SCREEN is odd. setItemSelected maps a pager position back to an element, marks it
 * active and reports its colour. Long clicks toggle delete mode on stored colours, and
 * removedCustomColour shifts the indices of everything after a deleted one.
 */
package de.allara.shiftschedule.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import de.allara.shiftschedule.R;
import de.allara.shiftschedule.ShiftSchedule;
import de.allara.shiftschedule.db.ShiftColourHelper;
import de.allara.shiftschedule.model.ShiftColour;
import de.allara.shiftschedule.view.colourpicker.AbstractColourPickerElement;
import de.allara.shiftschedule.view.colourpicker.CustomColourElement;
import de.allara.shiftschedule.view.colourpicker.DefaultColourElement;
import de.allara.shiftschedule.view.colourpicker.SeperatorElement;
import de.allara.shiftschedule.view.colourpicker.ShowColourChooserElement;
import de.allara.shiftschedule.view.colourpicker.TransparentColourPickerElement;

import java.util.ArrayList;
import java.util.List;

public class ColourPickerAdapter extends PagerAdapter implements View.OnClickListener, View.OnLongClickListener{

	/**
	 * Static, so every instance shares the values the latest constructor read from resources.
	 */
	private static int COLOURS_ON_SCREEN = 1;
	private static int COLOURS_PER_SIDE = 0;
	private boolean deleteMode;

    public ViewPager viewPager;

    ArrayList<Integer> colours = new ArrayList<Integer>();
	List<ShiftColour> ownColours = new ArrayList<ShiftColour>();
    ArrayList<AbstractColourPickerElement> elements = new ArrayList<AbstractColourPickerElement>();

    /**
     * Element index, padding included, of the active element; -1 until the first selection.
     */
    int current_position = -1;

    /**
     * Element index of the first built-in colour; posOwnColours is that of the first stored
     * colour.
     */
    private int posDefaultColours;
	private int posOwnColours;
    private OnColourChangedListener onColourChangedListener;

    public ColourPickerAdapter(Context ctx, ViewPager vp){
        viewPager = vp;
		COLOURS_ON_SCREEN = ShiftSchedule.getAppContext().getResources().getInteger(R.integer.colours_on_screen);
		// Integer division: 5 on screen gives 2 per side, and 4 gives 2 as well.
		COLOURS_PER_SIDE = COLOURS_ON_SCREEN / 2;

        colours.add(Color.rgb(194,66,240));//Lila
        colours.add(Color.rgb(51,137,247));//Blau
        colours.add(Color.rgb(81,227,180));//Grün hell
		colours.add(Color.rgb(255,39,100));//Rot
        colours.add(Color.rgb(136, 136, 136));//Grau
        colours.add(Color.rgb(48, 170, 69));//Grün

        colours.add(Color.rgb(255, 186, 0));//Orange1
        colours.add(Color.rgb(255,102,0));//Orange2
        colours.add(Color.rgb(0, 204, 255));//Hellblau
        colours.add(Color.rgb(34, 144, 140));//Türkis
        colours.add(Color.rgb(215,188,163));//betrüblich vernebelter Holzdeckel

		colours.add(Color.rgb(97,242,0));//Edelgrün
		colours.add(Color.rgb(255,0,246));//Majenta

		posOwnColours = COLOURS_PER_SIDE + 1;

		ownColours = new ShiftColourHelper(ctx).getColours();
		// The +1 skips the separator: with side 2 and two stored colours, 3 + 2 + 1 = 6.
		posDefaultColours = posOwnColours + ownColours.size() + 1;

        int size = getCount();
        // Element layout is the side padding, the add element, the own colours, a separator, the
        // default colours, then the side padding again. With 2 own colours, 13 colours and
        // COLOURS_PER_SIDE 2 that gives 21 elements: 0–1 padding, 2 add, 3–4 own colours,
        // 5 separator, 6–18 colours, 19–20 padding.
        for (int i = 0; i < size; i++){
			if (i < COLOURS_PER_SIDE){
				elements.add(new TransparentColourPickerElement(ctx));
			}
			else if (i < posOwnColours){
				elements.add(new ShowColourChooserElement(ctx));
			}
			else if (i < posDefaultColours - 1){
				elements.add(new CustomColourElement(ctx, ownColours.get(i - posOwnColours), i - posOwnColours));
			}
			else if (i < posDefaultColours){
				elements.add(new SeperatorElement());
			}
			else if (i < posDefaultColours + colours.size()){
				elements.add(new DefaultColourElement(colours.get(i - posDefaultColours), i - posDefaultColours));
			}
			else {
				elements.add(new TransparentColourPickerElement(ctx));
			}
            // Padding at the start gets negative indices, for example -2 and -1 with side 2.
            elements.get(i).viewpager_index = i - COLOURS_PER_SIDE;
            elements.get(i).adapter = this;
            elements.get(i).init();
        }
    }

    @Override
    public int getCount() {
        // Padding on both ends lets the first and last colour scroll into the middle. The add
        // element and the separator frame the own colours.
        return colours.size() + ownColours.size() + 2 + 2 * COLOURS_PER_SIDE;
    }
    
    @Override
    public int getItemPosition(Object object) {
        // Removed elements report POSITION_NONE so the pager discards their views. Every other
        // element reports viewpager_index + COLOURS_PER_SIDE, which after removedCustomColour
        // equals its new list index.
        return (elements.indexOf(object) == -1 ? POSITION_NONE : ((AbstractColourPickerElement) object).viewpager_index + COLOURS_PER_SIDE);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = elements.get(position);
        // A View can have only one parent, so a view still attached elsewhere is detached before
        // addView.
        if (v.getParent() != null) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public float getPageWidth(int position) {
        // Every element takes the same fraction, for example 0.2 of the width with 5 on screen.
        return (float) (1.0 / COLOURS_ON_SCREEN);
    }

    public void setItemSelected(int i) {
        // Adds the padding offset back: with side 2, pager position 4 means element 6, the first
        // built-in colour in the example above.
        i += COLOURS_PER_SIDE;
        if (current_position != -1) elements.get(current_position).setActive(false);
        elements.get(i).setActive(true);

        // Elements whose colour is -1 become active, but nothing is reported.
        if (onColourChangedListener != null && elements.get(i).colour != -1) onColourChangedListener.onColourChanged(elements.get(i).colour);

        current_position = i;
    }

    @Override
    public void onClick(View v) {
        viewPager.setCurrentItem(((AbstractColourPickerElement) v).viewpager_index);
    }

    public void setOnColourChangedListener(OnColourChangedListener listener){
		onColourChangedListener = listener;
	}

    public void setStartColour(int colour){
        for (AbstractColourPickerElement element : elements){
            // The first match in list order wins, so a stored colour equal to a built-in one is
            // chosen over it.
            if (element.colour == colour){
                viewPager.setCurrentItem(element.viewpager_index);
                return;
            }
        }
        // With no matching colour, this selects the first default colour.
        viewPager.setCurrentItem(posDefaultColours - COLOURS_PER_SIDE);
    }

	public void removedCustomColour(CustomColourElement element){
		ownColours.remove(element.internal_index);

		int index = elements.indexOf(element);
		elements.remove(element);		//removing this element from views

		//decreasing values for all colours after the removed colour
		posDefaultColours--;
		for (int i = index; i < elements.size(); i++) {
			elements.get(i).viewpager_index--;
			if (elements.get(i) instanceof CustomColourElement ){
				elements.get(i).internal_index--;
			}
		}
		// Makes the pager query getItemPosition for each shown element.
		notifyDataSetChanged();
	}

	@Override
	public boolean onLongClick(View v) {
		// Every stored-colour element switches together, then the flag flips, so a second long
		// click undoes the first.
		for (int i = posOwnColours; i < posOwnColours + ownColours.size(); i++) {
			if (deleteMode){
				((CustomColourElement) elements.get(i)).leaveDeleteMode();
			}
			else {
				((CustomColourElement) elements.get(i)).enterDeleteMode();
			}
		}
		deleteMode = !deleteMode;
		return true;
	}

	public interface OnColourChangedListener {
        public void onColourChanged(int colour);
    }
}
