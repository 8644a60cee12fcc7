// Stand-in for the React-Native host (no JS engine, no layout engine): the typefaces text views
// use, by font family and style.
package com.facebook.react.views.text;

import android.graphics.Typeface;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public class ReactFontManager {
    private static ReactFontManager instance;
    private final Map<String, SparseArray<Typeface>> fonts = new HashMap<>();

    public static synchronized ReactFontManager getInstance() {
        if (instance == null) instance = new ReactFontManager();
        return instance;
    }

    public synchronized Typeface getTypeface(String fontFamilyName, int style) {
        SparseArray<Typeface> styles = fonts.get(fontFamilyName);
        Typeface typeface = styles == null ? null : styles.get(style);
        // Falls straight to Typeface.create; React Native's manager first looks for the family's
        // font file under assets/fonts.
        return typeface != null ? typeface : Typeface.create(fontFamilyName, style);
    }

    public synchronized void setTypeface(String fontFamilyName, int style, Typeface typeface) {
        if (typeface == null) return;
        SparseArray<Typeface> styles = fonts.get(fontFamilyName);
        if (styles == null) fonts.put(fontFamilyName, styles = new SparseArray<>());
        styles.put(style, typeface);
    }

    /** The fork's: drops a family's typefaces, so a new font file under that name is read again. */
    public synchronized void removeCache(String fontFamilyName) {
        fonts.remove(fontFamilyName);
    }
}
