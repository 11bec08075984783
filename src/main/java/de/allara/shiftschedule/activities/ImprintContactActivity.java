/*
 * Shows the imprint and contact screen. The address text becomes one non-underlined link, and
 * tapping it opens a geo: search in a map app. Each URL span already in the links text is swapped
 * for a non-underlined one over the same range, and then the screen's fonts are set.
 */
package de.allara.shiftschedule.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import de.allara.shiftschedule.R;
import de.allara.shiftschedule.drawable.URLSpanNoUnderline;
import de.allara.shiftschedule.util.TypefaceCache;

public class ImprintContactActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imprint_contact_activity);

		//correct style of address span
		TextView tvAddress = (TextView) findViewById(R.id.tv_address);
        SpannableString spannableString = new SpannableString(getString(R.string.imprint_address));
        URLSpanNoUnderline span = new URLSpanNoUnderline(spannableString.toString());
        // The span covers the whole address string, so the full text is styled as a single link.
        spannableString.setSpan(span, 0, spannableString.length(), 0);
        tvAddress.setText(spannableString);
        tvAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	// A geo:0,0 URI with a q parameter asks the map app to search for the given text
            	// instead of showing the zero coordinates.
            	String uri = "geo:0,0?q=Example Street 1, 12345 Example City";
            	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
            }
        });
        
        
        //correct style of links span
        TextView tv_links = (TextView) findViewById(R.id.tv_links);
        // The cast needs the view's text to already be a Spannable. Its spans are then edited in
        // place, so no setText call follows.
        Spannable spannable = (Spannable)tv_links.getText();
        URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        
        for (URLSpan urlSpan: spans) {
            int start = spannable.getSpanStart(urlSpan);
            int end = spannable.getSpanEnd(urlSpan);
            // Each old span is removed before its replacement is set at the same start and end, so
            // every link keeps its range and URL without being doubled.
            spannable.removeSpan(urlSpan);
            URLSpan newSpan = new URLSpanNoUnderline(urlSpan.getURL());
            spannable.setSpan(newSpan, start, end, 0);
        }
		
		setFonts();
	}
	
	/**
	 * Uses bold for the tv_imprint heading and thin for every other text view, with both typefaces
	 * loaded through TypefaceCache.
	 */
	private void setFonts()
	{
		Typeface tfThin = TypefaceCache.getTypeface("RobotoSlab-Thin.ttf");
		Typeface tfBold = TypefaceCache.getTypeface("RobotoSlab-Bold.ttf");
		
		((TextView) findViewById(R.id.tv_imprint)).setTypeface(tfBold);
		((TextView) findViewById(R.id.tv_imprint_title)).setTypeface(tfThin);
		((TextView) findViewById(R.id.tv_address)).setTypeface(tfThin);
		((TextView) findViewById(R.id.tv_links)).setTypeface(tfThin);
		((TextView) findViewById(R.id.tv_imprint_text)).setTypeface(tfThin);
	}
}
