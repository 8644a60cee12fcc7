/*
 * TextView that centers a single glyph and drops font padding so the icon sits tightly in its
 * bounds. The font comes from CtripIconFont and is shared between views by resource id.
 */
package ctrip.android.basebusiness.iconfont;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;

import android.widget.TextView;

/**
 * A glyph of an icon font shown as text: setCode takes the glyph's character, setFamily the name
 * the raw font resource that holds it.
 */
public class IconFontView extends TextView {

    public IconFontView(Context context) {
        this(context, null);
    }

    public IconFontView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconFontView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        setIncludeFontPadding(false);
    }

    public void setCode(String code) {
        setText(code);
    }

    /**
     * @param family the raw resource id of the icon font
     */
    public void setFamily(int family) {
        Typeface typeface = CtripIconFont.instance().parseIconFont(getContext(), family);
        // When the font can not be loaded, the current typeface stays and the code is drawn in it.
        if (typeface != null) {
            setTypeface(typeface);
        }
    }
}
