package ctrip.business.pic.edit;

import android.graphics.Color;
import android.text.TextUtils;

/**
 * A text put on the picture in the editor: its words and colour.
 */
public class CTImageEditText {
    private String text;
    private int color = Color.WHITE;

    public CTImageEditText(String text) {
        this.text = text;
    }

    public CTImageEditText(String text, int color) {
        this.text = text;
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public int getColor() {
        return color;
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(text);
    }
}
