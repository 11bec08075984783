/*
 * Shows the stored shifts in a list where rows can be dragged to reorder them or swiped away with
 * an undo option, and opens ShiftEditActivity to add or edit a shift. onCreateView builds the
 * layout and the add button. onResume reloads the shifts from ShiftHelper, wraps a new
 * MyListAdapter in a ContextualUndoAdapter, and installs the click and move listeners. The
 * fragment is itself the delete callback and the move listener: deleteItem removes the events
 * holding a shift and then the shift, and onItemMoved saves each shift's index in `shifts` as its
 * sort order.
 */
package de.allara.shiftschedule.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhaarman.listviewanimations.ArrayAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.contextualundo.ContextualUndoAdapter;
import com.nhaarman.listviewanimations.widget.DynamicListView;

import de.allara.shiftschedule.R;
import de.allara.shiftschedule.ShiftSchedule;
import de.allara.shiftschedule.activities.ShiftEditActivity;
import de.allara.shiftschedule.db.EventHelper;
import de.allara.shiftschedule.db.ShiftHelper;
import de.allara.shiftschedule.drawable.GradinetDrawable;
import de.allara.shiftschedule.model.Shift;
import de.allara.shiftschedule.util.TypefaceCache;

import java.util.List;

public class ShiftListEditFragment extends Fragment implements ContextualUndoAdapter.DeleteItemCallback, DynamicListView.OnItemMovedListener {
    private static final String TAG = ShiftListEditFragment.class.getSimpleName();
    private ShiftHelper shiftHelper;
    private MyListAdapter mAdapter;
    private DynamicListView shiftListview;
    /**
     * Loaded from ShiftHelper in each onResume; getView reads rows from it and onItemMoved
     * rewrites sort orders from its order.
     */
    List<Shift> shifts;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.shift_list_edit_fragment, null);

        shiftListview = (DynamicListView) view.findViewById(R.id.lv_shift_dragdrop);
        shiftListview.setDivider(null);

        // Without hardware menu and back keys, leave room for the on-screen navigation bar
        boolean hasMenuKey = ViewConfiguration.get(getActivity()).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        if (!hasMenuKey && !hasBackKey && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Looks up the platform's own navigation bar height dimension by name in the "android"
            // package.
            int resourceId = getActivity().getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            // The cast requires the parent of ll_shiftlistedit to be a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.findViewById(R.id.ll_shiftlistedit).getLayoutParams();
            layoutParams.bottomMargin = getActivity().getResources().getDimensionPixelSize(resourceId);
        }

        ((TextView) view.findViewById(R.id.tv_shift_name)).setTypeface(TypefaceCache.getTypeface("RobotoSlab-Thin.ttf"));
        ((TextView) view.findViewById(R.id.tv_shiftlistedit_title)).setTypeface(TypefaceCache.getTypeface("RobotoSlab-Bold.ttf"));

        // Starts ShiftEditActivity with no shift id, the same intent the item click builds when
        // the id is -1.
        view.findViewById(R.id.rl_shifteditlist_add).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ShiftEditActivity.class);
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including the return from ShiftEditActivity, so added or edited
        // shifts show; a fresh helper, list and adapter replace the old ones each time.
        shiftHelper = new ShiftHelper(getActivity());
        shifts = shiftHelper.getSortedShifts();
        mAdapter = new MyListAdapter(getActivity(), shifts);

        // Must follow the assignment of mAdapter, because the undo adapter wraps it.
        setContextualUndoAdapter();

        shiftListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ShiftEditActivity.class);
                // id is the adapter's item id, the shift's database id from
                // MyListAdapter.getItemId; only a value other than -1 is passed on under
                // "intent.shift.id".
                if (id != -1) {
                    intent.putExtra("intent.shift.id", id);
                }

                startActivity(intent);
            }
        });

        shiftListview.setOnItemMovedListener(this);
    }

    private void setContextualUndoAdapter() {
        // 3000 is the auto-delete delay handed to the library; passing this makes deleteItem the
        // callback that performs the removal.
        ContextualUndoAdapter undoAdapter = new ContextualUndoAdapter(mAdapter, R.layout.undo_item, R.id.undo_row_undobutton, 3000, this);
        // Gives the undo adapter the list view whose rows it manages, before it is set as the
        // list's adapter.
        undoAdapter.setAbsListView(shiftListview);
        shiftListview.setAdapter(undoAdapter);
    }

    @Override
    public void deleteItem(int position) {
        // The shift and its id are read before mAdapter.remove, because removing shifts every
        // later position down by one.
        EventHelper eventHelper = new EventHelper(ShiftSchedule.getAppContext());
        Shift delshift = mAdapter.getItem(position);
        // Events holding the shift are deleted before the shift row itself.
        eventHelper.deleteEventWhichContainsShift(delshift);

        shiftHelper.deleteShiftById((int) mAdapter.getItemId(position));
        mAdapter.remove(position);
        mAdapter.notifyDataSetChanged();

        // sdl is static and stays null until setShiftsDeletedListener is called, so the
        // notification is skipped when no listener is set.
        if (sdl != null) {
            sdl.shiftsDeleted();
        }
    }

    class MyListAdapter extends ArrayAdapter<Shift> {
        private final Context mContext;
        /**
         * -1 means no drag is in progress; swapItems sets it and onItemMoved clears it.
         */
        private long draggedId = -1;

        public MyListAdapter(Context context, List<Shift> items) {
            super(items);
            mContext = context;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the shifts' database ids; deleteItem casts them to int for ShiftHelper.
            return getItem(position).getId();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * The list reuses a row's view for the same id, so the dragged row's view moves with it
         * and DynamicListView hides the row that it passes. getView shows every row again but the
         * dragged one, which the hover cell stands for.
         */
        @Override
        public void swapItems(int dragged, int target) {
            super.swapItems(dragged, target);
            // After the swap the dragged shift sits at target, so its id is read there: dragging
            // row 2 onto row 3 calls swapItems(2, 3) and getItemId(3) then returns the dragged
            // shift's id.
            draggedId = getItemId(target);
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.shift_list_item, parent, false);
            }

            // Only the last row hides its divider: with 4 shifts, position 3 hides it and
            // positions 0 to 2 show it.
            if (position == shifts.size() - 1) {
                view.findViewById(R.id.v_list_divider).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.v_list_divider).setVisibility(View.VISIBLE);
            }

            // parent is the list's row: the undo adapter wraps this view in it.
            parent.setVisibility(getItemId(position) == draggedId ? View.INVISIBLE : View.VISIBLE);

            Shift shift = shifts.get(position);
            TextView tv = ((TextView) view.findViewById(R.id.tv_shift_name));
            ImageView iv = (ImageView) view.findViewById(R.id.iv_shift_color);

            tv.setText(shift.getName());
            tv.setTypeface(TypefaceCache.getTypeface("RobotoSlab-Thin.ttf"));
            // A new drawable is made for each bind, from the shift's stored color.
            GradinetDrawable cd = new GradinetDrawable(shift.getColor(), getActivity());
            iv.setImageDrawable(cd);

            return view;
        }
    }

    @Override
    public void onItemMoved(int newPosition) {
        // The drop ends the drag, so clearing draggedId lets getView show every row again.
        mAdapter.draggedId = -1;
        // Every shift is saved, not only the moved one: after the third of three shifts is dragged
        // to the top, the orders 0, 1 and 2 are written to all three.
        for (int i = 0; i < shifts.size(); i++) {
            shifts.get(i).setmSortOrder(i);
            shiftHelper.createOrUpdateShift(shifts.get(i));
        }
    }

    /**
     * Static, so one listener is shared by every instance of this fragment and outlives each of
     * them.
     */
    private static ShiftsDeletedListener sdl;

    public static void setShiftsDeletedListener(ShiftsDeletedListener sdl) {
        ShiftListEditFragment.sdl = sdl;
    }

    public interface ShiftsDeletedListener {
        public void shiftsDeleted();
    }

}
