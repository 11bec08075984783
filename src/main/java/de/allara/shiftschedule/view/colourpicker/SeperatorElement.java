/*
 * A separator element showing a divider icon. Clicks go to the adapter, and activating the
 * separator moves the adapter's view pager to the page after its own.
 */
package de.allara.shiftschedule.view.colourpicker;

import android.os.Build;

import de.allara.shiftschedule.R;
import de.allara.shiftschedule.ShiftSchedule;

public class SeperatorElement extends AbstractColourPickerElement {

    public SeperatorElement() {
        super(ShiftSchedule.getAppContext());
        // setBackground exists from Jelly Bean (API 16) onward; older devices use
        // setBackgroundDrawable.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            setBackground(ShiftSchedule.getAppContext().getResources().getDrawable(R.drawable.ic_seperator));
        else
            setBackgroundDrawable(ShiftSchedule.getAppContext().getResources().getDrawable(R.drawable.ic_seperator));
    }

    public void setActive(boolean active){
        // Needs adapter and viewpager_index set; on the last page the target index is one past the
        // end.
        if(active)
            adapter.viewPager.setCurrentItem(viewpager_index+1);
    }

    @Override
    public void init() {
        // adapter is set by now, so it can become the click listener.
        setOnClickListener(adapter);
    }
}
