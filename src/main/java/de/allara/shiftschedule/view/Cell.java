/*
 * A calendar cell that is a TextView drawn on a rounded, possibly multi-coloured background. The
 * cell shows a day number, a blank, or a free text for headings and help labels. init and the two
 * text initialisers set up its content and typeface; setBgColors creates the RoundedTextView
 * background on first use. The setters for rounding, focus and notes all go through that
 * background, so setBgColors (which init calls) must run before them. Focus changes are also
 * reported to the static CalendarView.canvasView.
 */
package de.allara.shiftschedule.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import de.allara.shiftschedule.R;
import de.allara.shiftschedule.drawable.RoundedTextView;
import de.allara.shiftschedule.util.ColorHelper;
import de.allara.shiftschedule.util.TypefaceCache;

import java.util.ArrayList;
import java.util.List;

public class Cell extends TextView {

	private static final String TAG = "Cell";
	protected int mDayOfMonth = 1;
	protected List<Integer> mBgColors = new ArrayList<Integer>();
	private RoundedTextView background;
	private boolean transparent;
	private boolean isText;
	private String text;
	private boolean sizeSet = false;

	public Cell(Context context) {
        super(context);
        setText("10");
    }

    public Cell(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("10");
    }

    public Cell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setText("10");
    }
    
    public void initTextCell(String day){
    	isText = true;
    	transparent = true;
    	text = day;
    	setText(day);
    	setTextAppearance(getContext(), R.style.TitleCell);
    	setGravity(Gravity.CENTER);
    }
    
    public void initHelpCell(String shiftname){
    	isText = true;
    	transparent = true;
    	text = shiftname;
    	setText(shiftname);
    	setTextSize(15);
    	setTypeface(TypefaceCache.getTypeface("RobotoSlab-Light.ttf"));
    	setGravity(Gravity.CENTER);
    }
	
	public void init(int dayOfMon) {
        init(dayOfMon, false);
	}

	public void init(int dayOfMon, boolean transparent) {
		setShadowLayer(0, 0, 0, Color.TRANSPARENT);
		mDayOfMonth  = dayOfMon;
		this.transparent = transparent;
		
        setGravity(Gravity.CENTER);
        // A transparent cell shows an empty string but still keeps mDayOfMonth, so getDayOfMonth
        // and toString report the day.
        setText(transparent ? "" : "" + dayOfMon);
        setTextAppearance(getContext(), R.style.DateCell);
        setTypeface(TypefaceCache.getTypeface("RobotoSlab-Light.ttf"));
        
        // This call also creates the background drawable when none exists. It sets a contrast text
        // colour, which the next line then replaces with white.
        setBgColor(Color.TRANSPARENT);
        setTextColor(Color.WHITE);
	}

	public boolean isTransparent(){
		return transparent;
	}

	public boolean isTextCell() {
		return isText;
	}
	
	public int getDayOfMonth() {
		return mDayOfMonth;
	}

	@Override
	public String toString() {
		return String.valueOf(mDayOfMonth);
	}

	public void setBgColor(int color) {

		List<Integer> colors = new ArrayList<Integer>();
		colors.add(color);
		setBgColors(colors);
	}
	
	/**
	 * The caller's list is stored as given, not copied. An empty list leaves the background with
	 * no colour and falls back to white text. Otherwise the text colour contrasts with the first
	 * colour only.
	 */
	public void setBgColors(List<Integer> bgColors) {
		mBgColors = bgColors;
		if(background == null)
			background = new RoundedTextView(bgColors);
		background.setColors(bgColors);
		setBackgroundDrawable(background);
		if(bgColors.size() > 0)
			setTextColor(ColorHelper.getContrastColor(bgColors.get(0)));
		else
			setTextColor(Color.WHITE);
	}
	
	/**
	 * background is null until setBgColors has run, so this and the other background setters need
	 * init or setBgColors called first.
	 */
	public void setRoundedLeft(boolean roundedLeft){
		background.setRoundedLeft(roundedLeft);
	}	
	public void setRoundedRight(boolean roundedRight){
		background.setRoundedRight(roundedRight);
	}

	public List<Integer> getBgColors() {
		return mBgColors;
	}

	/**
	 * The shared canvas view is told about the focus change before the drawable shows it.
	 */
	public void setFocused(boolean focused) {
		if(focused){
			CalendarView.canvasView.setFocusCell(this);
		}
		else
		{
			CalendarView.canvasView.unfocus(this);
		}
		
		background.setFocused(focused);
	}

	/**
	 * Only the first height is applied; later calls are ignored, even with a different value.
	 */
	public void tellHeight(int height) {
		if(!sizeSet){
			setHeight(height);
			sizeSet = true;
		}
		
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Keeps the drawable the same size as the measured view. The check covers layouts that
		// happen before any background colour is set.
		if(background != null)
			background.setSize(getMeasuredWidth(), getMeasuredHeight());
	}

	/**
	 * Marks today with a bold face and a half-opaque white glow (alpha 128, radius 25). init
	 * clears this glow again with a zero shadow layer.
	 */
	public void setToday() {
		setTypeface(TypefaceCache.getTypeface("RobotoSlab-Bold.ttf"));
		setShadowLayer(25, 0, 0, Color.argb(128, 255, 255, 255));
	}

	public void setNote(boolean hasNote) {
		background.setNote(hasNote);
	}
}
