/*
 * Inflates the info screen layout and sets three Roboto Slab weights from TypefaceCache on its app
 * name, headline and message text views. With a null root the inflater does not apply the layout
 * root's own layout parameters; the view is returned for the host to attach.
 */
package de.allara.shiftschedule.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.allara.shiftschedule.R;
import de.allara.shiftschedule.util.TypefaceCache;

public class TutorialIntroFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.info_screen, null);
		((TextView) view.findViewById(R.id.tv_app_name)).setTypeface(TypefaceCache.getTypeface("RobotoSlab-Thin.ttf"));
		((TextView) view.findViewById(R.id.tv_have_plan)).setTypeface(TypefaceCache.getTypeface("RobotoSlab-Bold.ttf"));
		((TextView) view.findViewById(R.id.tv_message)).setTypeface(TypefaceCache.getTypeface("RobotoSlab-Light.ttf"));
		return view;
	}

}
