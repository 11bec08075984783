package de.allara.shiftschedule.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import de.allara.shiftschedule.R;
import de.allara.shiftschedule.util.TypefaceCache;

/**
 * Diese View stellt ein Background-Icon dar, welches im Auswahlmenü angezeigt wird, um
 * einen Hintergrund festzulegen. Neben dem verwendeten Hintergrund wird auch der Preis
 * des Hintergrunds angezeigt.
 */
public class BackgroundChooserView extends View
{
    // Grundkonfiguration
    private int size;
    /**
     * Pixel value read from a dimension resource.
     */
    private float cornerRadius;
    // Wird angezeigt, wenn ein Hintergrund kostenpflichtig ist
    private String priceString;
    // Textgrenzen für die Zentrierung des Kaufen-Texts
    private final Rect textBounds = new Rect();
    Paint blackPaint;
    Paint whitePaint;

    /* Das abgerundete Vorschaubild des Hintergrunds */
    Paint backgroundPaint;
    private Path backgroundPath;
    Drawable drawable;
    Paint purchaseOverlayPaint;

    /* Die Elemente und Eigenschaften aus den XML-Attributen */
    // Der Text, welcher unterhalb angezeigt wird.
    String text;
    // Die Produkt-ID auf Google Play.
    String googlePlaySku;
    // Der Bezeichner des Hintergrundes.
    String identifier;
    // Der Preis des Hintergrunds.
    float price;
    Paint transparentPaint;
    /* Ein weißes diagonales Band in der oberen rechten Ecke, falls es sich um einen kostenpflichtigen Hintergrund handelt. */
    private Path inappPath;
    /* Das Overlay für die Textbox */
    private Path overlayPath;
    private boolean purchased;
    private boolean purchaseButtonVisible;

    /**
     * Only the constructors that receive attributes call init(); onDraw uses the paints and paths
     * that init() creates.
     */
    public BackgroundChooserView(Context context) {
        super(context);
    }

    public BackgroundChooserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BackgroundChooserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BackgroundChooserView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        // Edge length in px of the square that every path and the thumbnail use. onMeasure is not
        // overridden, so the layout has to give the view at least this size.
        size = getResources().getDimensionPixelSize(R.dimen.choose_background_item_size);
        cornerRadius = getResources().getDimensionPixelSize(R.dimen.choose_background_item_radius);

        TypedArray theme = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BackgroundChooserView, 0, 0);

        // A missing price attribute means 0, which counts as free in isPurchased.
        price = theme.getFloat(R.styleable.BackgroundChooserView_price, 0);
        // Formats with the default locale, e.g. 1.99 appears as "1,99 €" under a German locale.
        priceString = String.format("%.2f €", price);

        // Der Text steht unter dem angezeigten Drawable
        text = theme.getString(R.styleable.BackgroundChooserView_text);
        // Das Drawable, also quasi die Zeichnung des Hintergunds
        drawable = theme.getDrawable(R.styleable.BackgroundChooserView_drawable);
        // Identifizierung des Hintergundes
        identifier = theme.getString(R.styleable.BackgroundChooserView_identifier);
        // Aus der Preis-Verwaltung auf Google Play
        googlePlaySku = theme.getString(R.styleable.BackgroundChooserView_googlePlaySku);
        // Wenn ein Drawable übergeben wurde, wird daraus ein abgerundetes Vorschaubild erzeugt.
        if (drawable != null && !isInEditMode())
            createBackground();

        purchaseOverlayPaint = new Paint();
        purchaseOverlayPaint.setColor(getResources().getColor(R.color.background_item_buy_overlay));

        blackPaint = new Paint();
        blackPaint.setColor(Color.BLACK);
        blackPaint.setTextAlign(Paint.Align.CENTER);
        blackPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.fontsize_choose_background_text));
        // If TypefaceCache.initTypefaces has not run yet, this is null and the default typeface is
        // used.
        blackPaint.setTypeface(TypefaceCache.getTypeface(TypefaceCache.FONT_RS_REGULAR));

        whitePaint = new Paint();
        whitePaint.setColor(Color.WHITE);
        whitePaint.setTextAlign(Paint.Align.CENTER);
        whitePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.fontsize_choose_background_text));
        whitePaint.setTypeface(TypefaceCache.getTypeface(TypefaceCache.FONT_RS_REGULAR));

        overlayPath = new Path();
        // Ziel: Rechteck, dessen Kanten unten gerundet sind. (RoundRect rundet alle Kanten...)
        RectF textPath = new RectF(0, size - (size * 0.4f), size, size);
        // 8 Elemente => je Ecke ein x- und ein y-Radius; nur die beiden
        // unteren Ecken werden abgerundet.
        overlayPath.addRoundRect(textPath, new float[]
                { 0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius }, Path.Direction.CW);

        /* Diagonales Band in der oberen rechten Ecke mit dem weißen Hintergrund. */
        inappPath = new Path();
        // With size 200 the corners are (80,0), (130,0), (200,70) and (200,120), forming a 45°
        // strip across the top-right corner.
        inappPath.moveTo(size * 0.4f, 0);
        inappPath.lineTo(size * 0.65f, 0);
        inappPath.lineTo(size, size * 0.35f);
        inappPath.lineTo(size, size * 0.6f);
        inappPath.close();

        transparentPaint = new Paint();
        // Alpha 80 of 255 gives roughly 31% opaque white.
        transparentPaint.setColor(Color.argb(80, 255, 255, 255));
    }

    /* Abgerundetes Bild von Drawable erzeugen */
    private void createBackground()
    {
        // Scales and centre-crops the image to exactly size × size.
        Bitmap bitmap = ThumbnailUtils.extractThumbnail(drawableToBitmap(drawable), size, size);
        backgroundPath = new Path();
        RectF bgPath = new RectF(0, 0, size, size);
        backgroundPath.addRoundRect(bgPath, cornerRadius, cornerRadius, Path.Direction.CW);

        backgroundPaint = new Paint();
        // The bitmap covers the rounded path exactly, so the clamped edge pixels barely show.
        backgroundPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The preview only exists when a drawable was given outside edit mode.
        if (backgroundPaint != null)
            canvas.drawPath(backgroundPath, backgroundPaint);
        canvas.drawPath(overlayPath, transparentPaint);
        // Baseline at 5/6 of the height, e.g. 200 - 33 = 167 for size 200, which falls inside the
        // overlay band.
        canvas.drawText(text, size/2, size - (size / 6), blackPaint);
        // Kostenpflichtig
        if (price > 0 && !purchased) {
            canvas.drawPath(inappPath, whitePaint);
            // Rotates 45° clockwise about the origin so the price runs along the band. The
            // coordinates below are in the rotated frame, which puts the text at about (141, 51)
            // on screen for size 200.
            canvas.rotate(45f);
            canvas.drawText(priceString, size * 0.68f, -size * 0.32f, blackPaint);
            // Undoes the rotation so later drawing uses the normal frame.
            canvas.rotate(-45f);
        }
        if (purchaseButtonVisible) {
            canvas.drawPath(backgroundPath, purchaseOverlayPaint);
            String buy = getResources().getString(R.string.background_buy);
            whitePaint.getTextBounds(buy, 0, buy.length(), textBounds);
            // Subtracting the measured text bounds' negative vertical centre places the text's
            // middle at size/2.
            canvas.drawText(buy, size/2, (size/2) - textBounds.exactCenterY(), whitePaint);
        }
    }

    private Bitmap drawableToBitmap(Drawable drawable)
    {
        Bitmap mBitmap;
        if (drawable instanceof BitmapDrawable) {
            // The drawable's own bitmap is used directly, not a copy.
            mBitmap = ((BitmapDrawable) drawable).getBitmap();
        }
        else {
            // Empty bounds fall back to the intrinsic size. Drawables without one report -1, hence
            // the minimum of 1 pixel below.
            int width = drawable.getBounds().isEmpty() ?
                    drawable.getIntrinsicWidth() : drawable.getBounds().width();

            int height = drawable.getBounds().isEmpty() ?
                    drawable.getIntrinsicHeight() : drawable.getBounds().height();

            mBitmap = Bitmap.createBitmap(width > 0 ? width : 1, height>0 ? height : 1, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mBitmap);
            // This changes the bounds of the same drawable that getDrawable returns.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return mBitmap;
    }

    public Drawable getDrawable() { return drawable; }
    public String getIdentifier() { return identifier; }
    public String getGooglePlaySku() { return googlePlaySku; }
    public void setPurchased(boolean purchased) {
        this.purchased  = purchased;
        // Marking as purchased hides the buy button; clearing the flag shows it again.
        purchaseButtonVisible = !purchased;
        invalidate();
    }
    /** Gibt zurück, ob der Hintergrund schon gekauft wurde / kostenfrei ist oder nicht. */
    public boolean isPurchased() { return (price == 0 || purchased); }
    public boolean isPurchaseButtonVisible() { return purchaseButtonVisible; }
    public void setPurchaseButtonVisible(boolean isVisible) {
        this.purchaseButtonVisible = isVisible;
        invalidate();
    }

    public void setSelectedState(boolean isSelected)
    {
        // Scales about the view's pivot, which is the centre unless it was changed.
        setScaleX(isSelected ? 1.1f : 1.0f);
        setScaleY(isSelected ? 1.1f : 1.0f);
        // Wenn nicht ausgewählt, Kaufen-Button ausschalten
        if (!isSelected)
            setPurchaseButtonVisible(false);
    }
}
