package de.allara.shiftschedule.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import de.allara.shiftschedule.activities.HowToActivity;
import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows a GIF resource and plays it once. When it has played, an OnGifFinishedEvent goes out on
 * the default EventBus. The length is the sum of the GIF's own frame delays, so the event comes
 * even where Movie can't decode the file; then the first frame is shown still.
 */
public class GifView extends View {

	private Movie movie;
	private Bitmap firstFrame;
	private long movieStart;
	private final Rect bounds = new Rect();

	private final Runnable finished = new Runnable() {
		@Override
		public void run() {
			EventBus.getDefault().post(new HowToActivity.OnGifFinishedEvent());
		}
	};

	public GifView(Context context) {
		super(context);
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public void loadGIFResource(Context context, int resId) {
		byte[] gif = readResource(context, resId);
		movie = Movie.decodeByteArray(gif, 0, gif.length);
		firstFrame = movie == null ? BitmapFactory.decodeByteArray(gif, 0, gif.length) : null;
		movieStart = 0;
		removeCallbacks(finished);
		postDelayed(finished, getDuration(gif));
		invalidate();
	}

	private static byte[] readResource(Context context, int resId) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = context.getResources().openRawResource(resId)) {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}

	/**
	 * Adds up the delays of the graphic control extensions, given in hundredths of a second, and
	 * returns milliseconds. The walk follows the GIF89a block layout and stops at the trailer.
	 */
	static int getDuration(byte[] gif) {
		int duration = 0;
		// 6 bytes signature and version, 7 bytes logical screen descriptor
		int pos = 13;
		if (gif.length < pos) return 0;
		if ((gif[10] & 0x80) != 0) pos += 3 << ((gif[10] & 7) + 1);
		while (pos < gif.length) {
			int block = gif[pos] & 0xff;
			if (block == 0x21 && pos + 1 < gif.length) {
				if ((gif[pos + 1] & 0xff) == 0xf9 && pos + 5 < gif.length) {
					duration += ((gif[pos + 4] & 0xff) | (gif[pos + 5] & 0xff) << 8) * 10;
				}
				pos = skipSubBlocks(gif, pos + 2);
			} else if (block == 0x2c && pos + 9 < gif.length) {
				int packed = gif[pos + 9] & 0xff;
				pos += 10;
				if ((packed & 0x80) != 0) pos += 3 << ((packed & 7) + 1);
				// one byte LZW minimum code size before the image data
				pos = skipSubBlocks(gif, pos + 1);
			} else {
				break;
			}
		}
		return duration;
	}

	private static int skipSubBlocks(byte[] gif, int pos) {
		while (pos < gif.length && gif[pos] != 0) {
			pos += (gif[pos] & 0xff) + 1;
		}
		return pos + 1;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (movie != null && movie.width() > 0 && movie.height() > 0) {
			long now = SystemClock.uptimeMillis();
			if (movieStart == 0) movieStart = now;
			int time = (int) Math.min(now - movieStart, movie.duration());
			movie.setTime(time);
			float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
			canvas.save();
			canvas.scale(scale, scale);
			movie.draw(canvas, (getWidth() / scale - movie.width()) / 2, (getHeight() / scale - movie.height()) / 2);
			canvas.restore();
			if (time < movie.duration()) invalidate();
		} else if (firstFrame != null) {
			float scale = Math.min((float) getWidth() / firstFrame.getWidth(), (float) getHeight() / firstFrame.getHeight());
			int w = (int) (firstFrame.getWidth() * scale);
			int h = (int) (firstFrame.getHeight() * scale);
			bounds.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
			canvas.drawBitmap(firstFrame, null, bounds, null);
		}
	}
}
