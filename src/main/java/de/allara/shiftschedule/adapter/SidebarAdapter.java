/*
 * Feeds the side menu list. The constructor flattens string resources into SidebarObject rows:
 * each group title is followed by that group's entries, with shift overview, settings, additional
 * info and social networks for the first four titles. getView picks one of three row layouts from
 * the row's type, reusing convertView only when its tag holds the matching holder. The ELEMENT_
 * constants name positions in this flat list, title rows included, and the plus icon and social
 * network icons are chosen by comparing positions with them.
 */
package de.allara.shiftschedule.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.allara.shiftschedule.R;
import de.allara.shiftschedule.ShiftSchedule;
import de.allara.shiftschedule.model.SidebarObject;
import de.allara.shiftschedule.util.TypefaceCache;

import java.util.ArrayList;
import java.util.List;

public class SidebarAdapter extends BaseAdapter {

	/**
	 * Row positions in the flat list from generateObjects, counting title rows. handleContentView
	 * and handleSocialNetworkView compare positions with them, so each one matches its entry only
	 * while the resource arrays keep the lengths that place it there.
	 */
	public static final int ELEMENT_EDIT_SHIFTS = 1;
	public static final int ELEMENT_ADD_SHIFT = 2;
	public static final int ELEMENT_GENERAL_SETTINGS = 4;
	public static final int ELEMENT_GCALENDAR = 5;
	public static final int ELEMENT_BACKGROUNDS = 6;
	public static final int ELEMENT_TUTORIAL = 8;
	public static final int ELEMENT_IMPRINT_CONTACT = 9;
	public static final int ELEMENT_FEEDBACK = 10;
	public static final int ELEMENT_NEWSLETTER = 11;
	public static final int ELEMENT_SHARE = 12;
    public static final int ELEMENT_FACEBOOK = 14;
    public static final int ELEMENT_YOUTUBE = 15;
    public static final int ELEMENT_WEBSITE = 16;



    /**
     * Values returned by SidebarObject.getType; getItemViewType passes them straight through and
     * getView switches on them.
     */
    public static final int TYPE_TITLE = 0;
	public static final int TYPE_SETTINGS = 1;
	public static final int TYPE_EXTRAS = 2;
	public static final int TYPE_ADDITIONAL = 3;
	public static final int TYPE_SOCIAL_NETWORK = 4;
	public static final int TYPE_SHIFT = 5;

	private Activity context;
	private LayoutInflater mInflater;

	private String[] titles;
	private String[] extrasContent;
    private String[] settingsContent;
	private String[] additionalContent;
	private String[] socialNetworkContent;
	private String[] shiftContent;
	private int[] socialNetworkIcons;
	private List<SidebarObject> listContent;


	public SidebarAdapter(Activity c) {
		super();
		context = c;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listContent = generateObjects();
	}

	private List<SidebarObject> generateObjects() {
		List<SidebarObject> temp = new ArrayList<SidebarObject>();

		shiftContent = context.getResources().getStringArray(R.array.shiftoverview_titles);
		titles = context.getResources().getStringArray(R.array.itemtitles);
		settingsContent = context.getResources().getStringArray(R.array.settingsContent);
		extrasContent = context.getResources().getStringArray(R.array.extrasContent);
		additionalContent = context.getResources().getStringArray(R.array.addInfoContent);
		socialNetworkContent = context.getResources().getStringArray(R.array.socialNetworkContent);
		// Ordered like ELEMENT_FACEBOOK, ELEMENT_YOUTUBE and ELEMENT_WEBSITE, since
		// handleSocialNetworkView indexes it by pos - ELEMENT_FACEBOOK: position 15 gives index 1,
		// the ic_youtube drawable.
		socialNetworkIcons = new int[] { R.drawable.ic_facebook,
				R.drawable.ic_youtube, R.drawable.ic_web };

		// Only titles 0 to 3 get entries; any further title becomes a bare title row.
		for (int i = 0; i < titles.length; i++) {
			temp.add(new SidebarObject(titles[i],
                    TYPE_TITLE, false));
			if (i == 0) {
				temp.addAll(SidebarObject.genSidebarArray(shiftContent,
						TYPE_SHIFT));

			} else if (i == 1) {
				temp.addAll(SidebarObject.genSidebarArray(settingsContent,
						TYPE_SETTINGS));
			} else if (i == 2) {
				temp.addAll(SidebarObject.genSidebarArray(additionalContent,
						TYPE_ADDITIONAL));
			} else if (i == 3) {
				temp.addAll(SidebarObject.genSidebarArray(socialNetworkContent,
						TYPE_SOCIAL_NETWORK));
			}
		}

		return temp;
	}

	@Override
	public int getCount() {
		return listContent.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are identified by position alone; getItemId returns the position itself.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		super.getItemViewType(position);
		return listContent.get(position).getType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// TYPE_SETTINGS, TYPE_EXTRAS, TYPE_ADDITIONAL, TYPE_SHIFT and any unknown type all share
		// the plain entry layout.
		int type = getItemViewType(position);
		switch (type) {
		case TYPE_TITLE:
			view = handleTitleView(convertView, position);
			break;
		case TYPE_SETTINGS:
		case TYPE_EXTRAS:
		case TYPE_ADDITIONAL:
            view = handleContentView(convertView, position);
            break;
        case TYPE_SHIFT:
			view = handleContentView(convertView, position);
			break;
		case TYPE_SOCIAL_NETWORK:
			view = handleSocialNetworkView(convertView, position);
			break;
		default:
			view = handleContentView(convertView, position);
			break;
		}

		return view;
	}

	private View handleTitleView(View convertView, int pos) {
		TitleHolder titleHolder;
		if (convertView != null
				&& convertView.getTag() instanceof TitleHolder) {
			titleHolder = (TitleHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.title_item, null);
			titleHolder = new TitleHolder(convertView);
		}
		titleHolder.title.setText(listContent.get(pos).getText());
		titleHolder.title.setTypeface(TypefaceCache.getTypeface("RobotoSlab-Bold.ttf"));
		return convertView;
	}

	private View handleContentView(View convertView, int pos) {
		ContentHolder contentHolder;
		if (convertView != null
				&& convertView.getTag() instanceof ContentHolder) {
			contentHolder = (ContentHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.simple_item, null);
			contentHolder = new ContentHolder(convertView);
		}
		contentHolder.content.setText(listContent.get(pos).getText());
		contentHolder.content.setTypeface(TypefaceCache.getTypeface("RobotoSlab-Thin.ttf"));
		// The divider line is hidden under the last entry of a group.
		contentHolder.divider
				.setVisibility(listContent.get(pos).isLastOfGroup() ? View.GONE
						: View.VISIBLE);
		// Only the row at position ELEMENT_ADD_SHIFT, which is 2, shows the plus icon; the test
		// uses the list position, not the row's type.
		contentHolder.plusIcon
				.setVisibility(pos != ELEMENT_ADD_SHIFT ? View.GONE
						: View.VISIBLE);

		return convertView;
	}

	private View handleSocialNetworkView(View convertView, int pos) {
		SocialNetworkHolder snHolder;
		if (convertView != null
				&& convertView.getTag() instanceof SocialNetworkHolder) {
			snHolder = (SocialNetworkHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.social_network_item, null);
			snHolder = new SocialNetworkHolder(convertView);
		}
		snHolder.text.setText(listContent.get(pos).getText());
		snHolder.text.setTypeface(TypefaceCache.getTypeface("RobotoSlab-Thin.ttf"));
		// Picks the icon by offset from ELEMENT_FACEBOOK, so social rows must sit at positions 14
		// to 16 for the index to stay within the three icons.
		snHolder.image.setImageDrawable(ShiftSchedule.getAppContext().getResources()
				.getDrawable(socialNetworkIcons[pos - ELEMENT_FACEBOOK]));

		return convertView;
	}

	/**
	 * Keeps the row's title TextView so it need not be looked up again.
	 */
	class TitleHolder {
		TextView title;

		public TitleHolder(View v) {
			title = (TextView) v.findViewById(R.id.tv_title);
		}
	}

	/**
	 * Keeps the text, divider and plus icon views of an entry row.
	 */
	class ContentHolder {
		TextView content;
		View divider;
		ImageView plusIcon;

		public ContentHolder(View v) {
			content = (TextView) v.findViewById(R.id.tv_content);
			divider = v.findViewById(R.id.v_list_divider);
			plusIcon = (ImageView) v.findViewById(R.id.menu_image_view);

		}
	}

	/**
	 * Keeps the text and icon views of a social network row.
	 */
	class SocialNetworkHolder {
		TextView text;
		ImageView image;

		public SocialNetworkHolder(View v) {
			text = (TextView) v.findViewById(R.id.tv_social_network);
			image = (ImageView) v.findViewById(R.id.iv_social_network);
		}
	}
}
