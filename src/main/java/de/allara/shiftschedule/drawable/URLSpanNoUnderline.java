package de.allara.shiftschedule.drawable;

import android.text.TextPaint;
import android.text.style.URLSpan;

/**
 * A link span drawn like a URLSpan, but without the underline.
 */
public class URLSpanNoUnderline extends URLSpan {

	public URLSpanNoUnderline(String url) {
		super(url);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setUnderlineText(false);
	}
}
