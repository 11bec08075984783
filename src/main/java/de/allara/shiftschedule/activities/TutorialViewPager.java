/*
 * Walks the user through editing four shifts. A ViewPager holds four ShiftEditFragments, each
 * bound to one of the first four shifts from ShiftHelper's sorted list, with a circle indicator
 * and a footer text per page from a string array. Saving is tied to page changes: selecting page 1
 * to 3 saves the fragment before it, and the footer saves the last page before opening
 * MainActivity. The fragment list lives in the adapter so this activity can reach each fragment by
 * index.
 */
package de.allara.shiftschedule.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;

import de.allara.shiftschedule.R;
import de.allara.shiftschedule.db.ShiftHelper;
import de.allara.shiftschedule.fragments.ShiftEditFragment;
import de.allara.shiftschedule.model.Shift;
import de.allara.shiftschedule.util.TypefaceCache;

import java.util.ArrayList;
import java.util.List;

public class TutorialViewPager extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	ViewPager pager;
    CirclePageIndicator vpi;
	TutorialAdapter adapter;
	ShiftHelper sh;
	FrameLayout footer;
	TextView pagerText;
	String[] vp_titles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial);
		sh = new ShiftHelper(this);
		pager = (ViewPager) findViewById(R.id.tutorial_pager);
		pagerText = (TextView) findViewById(R.id.tutorial_bottomtext);
		pagerText.setTypeface(TypefaceCache.getTypeface("RobotoSlab-Bold.ttf"));
        vpi = (CirclePageIndicator) findViewById(R.id.tutorial_vpi);
        vpi.setStrokeColor(getResources().getColor(R.color.list_divider));
        vpi.setPageColor(getResources().getColor(R.color.list_divider));
		footer = (FrameLayout) findViewById(R.id.fl_tutorial_footer);
		adapter = new TutorialAdapter(getSupportFragmentManager(), sh);
		// One title per page, indexed by page position, so the array needs at least four entries.
		vp_titles = getResources().getStringArray(R.array.tutorial_viewpager_titles);
		pager.setAdapter(adapter);
        vpi.setViewPager(pager);
		pager.setOnPageChangeListener(this);
		footer.setOnClickListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// pager is being dragged, idle or 'settling'
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// swiping, dragging, ...
	}

	@Override
	public void onPageSelected(int position) {
		pagerText.setText(vp_titles[position]);
        vpi.setCurrentItem(position);
        // Selecting page p saves fragment p-1; for example, moving to page 2 saves the second
        // shift. Selecting page 0 saves nothing.
        if (position > 0 && position < 4){
            ((ShiftEditFragment) adapter.fragments.get(position -1)).saveShift();
        }
	}

	private class TutorialAdapter extends FragmentStatePagerAdapter {

		/**
		 * Built once and kept, so getItem hands the pager the same instances that onPageSelected
		 * and onClick call saveShift on.
		 */
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		ShiftHelper sh;

		public TutorialAdapter(FragmentManager fm, ShiftHelper sh) {
			super(fm);
			this.sh = sh;
			fragments.add(new ShiftEditFragment());
			fragments.add(new ShiftEditFragment());
			fragments.add(new ShiftEditFragment());
			fragments.add(new ShiftEditFragment());
			List<Shift> shifts = sh.getSortedShifts();
			// Requires at least four shifts from getSortedShifts, otherwise shifts.get throws;
			// fragment i edits the i-th shift in sorted order.
			for (int i = 0; i < 4; i ++){
				((ShiftEditFragment)fragments.get(i)).setShiftId(shifts.get(i).getId());
			}
		}

		@Override
		public Fragment getItem(int i) {
			return fragments.get(i);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

	}

	@Override
	public void onClick(View v) {
		// Page 3 is the last of four: the footer moves one page forward until then, and from there
		// saves the last page, which no page selection follows, and opens MainActivity.
		if (pager.getCurrentItem() == 3) {
				((ShiftEditFragment) adapter.fragments.get(3)).saveShift();
				Intent intent = new Intent (this, MainActivity.class);
				startActivity(intent);
				finish();
		}
			else {
			// setCurrentItem fires onPageSelected, which saves the page just left when moving
			// forward.
			pager.setCurrentItem(pager.getCurrentItem() + 1);
		}
	}

}
