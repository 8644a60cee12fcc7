/*
 * Process-wide cache from raw resource id to Typeface. The first request copies the resource to a
 * file in the cache dir and builds the font from that file; later requests return the cached
 * object. The method is synchronized, so concurrent first calls for one id copy it only once.
 */
package ctrip.android.basebusiness.iconfont;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Loads icon fonts kept as raw resources, once per resource.
 */
public class CtripIconFont {

    private static final CtripIconFont INSTANCE = new CtripIconFont();
    private final SparseArray<Typeface> typefaces = new SparseArray<>();

    public static CtripIconFont instance() {
        return INSTANCE;
    }

    /**
     * Returns the font in raw resource resId, or null when it can not be read.
     */
    public synchronized Typeface parseIconFont(Context context, int resId) {
        if (context == null || resId == 0) {
            return null;
        }
        Typeface typeface = typefaces.get(resId);
        if (typeface != null) {
            return typeface;
        }
        // The font is built from a file path, so the raw stream is written to iconfont_<id>.ttf,
        // overwritten on each first load.
        File file = new File(context.getCacheDir(), "iconfont_" + resId + ".ttf");
        try (InputStream in = context.getResources().openRawResource(resId); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            // Failures are not cached, so the next call tries the copy again.
            return null;
        }
        typeface = Typeface.createFromFile(file);
        typefaces.put(resId, typeface);
        return typeface;
    }
}
