/*
 * Keeps loaded Roboto Slab typefaces in a static table keyed by file name, loading them from the
 * assets folder "fonts/". initTypefaces must run before getTypeface, because a key that was never
 * loaded returns null.
 */
package de.allara.shiftschedule.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class TypefaceCache
{
    public static final String FONT_RS_THIN = "RobotoSlab-Thin.ttf";
    public static final String FONT_RS_LIGHT = "RobotoSlab-Light.ttf";
    public static final String FONT_RS_REGULAR = "RobotoSlab-Regular.ttf";
    public static final String FONT_RS_BOLD = "RobotoSlab-Bold.ttf";

    private static Hashtable<String, Typeface> sFontCache = new Hashtable<>();

    public static Typeface getTypeface(String key) {
        return sFontCache.get(key);
    }

    /**
     * Loads fonts into the cache.
     *
     * @param context context used to access the assets
     */
    public static void initTypefaces(Context context) {
        initTypeface(context, FONT_RS_BOLD);
        initTypeface(context, FONT_RS_LIGHT);
        initTypeface(context, FONT_RS_REGULAR);
        initTypeface(context, FONT_RS_THIN);
    }

    private static void initTypeface(Context context, String path) {
        // A font already in the table is not loaded again, so repeated initTypefaces calls cost
        // only a lookup.
        Typeface typeface = sFontCache.get(path);

        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(),
                    "fonts/" + path);

            sFontCache.put(path, typeface);
        }
    }
}
