package com.bratetra.bratetra.widgets;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Applies fonts from the app's assets to the Typeface widgets.
 */
public final class TypefaceUtils {

    private static final String FONTS_FOLDER = "fonts/";

    /** Loaded fonts by asset path; null marks a path that is not an asset. */
    private static final Map<String, Typeface> CACHE = new HashMap<String, Typeface>();

    private TypefaceUtils() {
    }

    /**
     * Sets the font that android:fontFamily names, from the view's attributes or else the
     * default style, keeping the view's current style. The value is an asset path such as
     * "fonts/Example.ttf", a file name in "fonts/", or a bare name looked up as
     * "fonts/&lt;name&gt;.ttf". When it names no asset the view keeps its typeface.
     */
    public static void setFont(Context context, AttributeSet attrs, TextView view, int defStyleAttr) {
        String fontFamily;
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.fontFamily},
                defStyleAttr, 0);
        try {
            fontFamily = a.getString(0);
        } finally {
            a.recycle();
        }
        if (fontFamily == null || fontFamily.trim().isEmpty()) {
            return;
        }
        Typeface typeface = load(context.getAssets(), fontFamily.trim());
        if (typeface != null) {
            Typeface current = view.getTypeface();
            view.setTypeface(typeface, current != null ? current.getStyle() : Typeface.NORMAL);
        }
    }

    /** @return the first asset the name can mean, or null when it names none. */
    private static Typeface load(AssetManager assets, String name) {
        String[] paths;
        if (name.lastIndexOf('.') > name.lastIndexOf('/')) {
            paths = new String[]{name, FONTS_FOLDER + name};
        } else {
            paths = new String[]{FONTS_FOLDER + name + ".ttf"};
        }
        for (String path : paths) {
            Typeface typeface = loadAsset(assets, path);
            if (typeface != null) {
                return typeface;
            }
        }
        return null;
    }

    private static Typeface loadAsset(AssetManager assets, String path) {
        synchronized (CACHE) {
            if (CACHE.containsKey(path)) {
                return CACHE.get(path);
            }
            Typeface typeface = null;
            if (assetExists(assets, path)) {
                try {
                    typeface = Typeface.createFromAsset(assets, path);
                } catch (RuntimeException e) {
                    // Not a readable font file; treat it as no asset.
                    typeface = null;
                }
            }
            CACHE.put(path, typeface);
            return typeface;
        }
    }

    private static boolean assetExists(AssetManager assets, String path) {
        try {
            InputStream in = assets.open(path);
            in.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
