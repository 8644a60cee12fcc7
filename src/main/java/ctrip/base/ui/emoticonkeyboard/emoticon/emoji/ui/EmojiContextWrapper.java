package ctrip.base.ui.emoticonkeyboard.emoticon.emoji.ui;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.Window;

/**
 * The context of the input panel dialog: it wraps the activity and knows the dialog's window, so
 * the emoji grid can put its long-press preview on the dialog's decor view.
 */
public class EmojiContextWrapper extends ContextWrapper {
    private Window mWindow;

    public EmojiContextWrapper(Context base) {
        super(base);
    }

    public void attach(Window window) {
        mWindow = window;
    }

    public Window getWindow() {
        return mWindow;
    }

    /** The wrapper a view's context is, or wraps; null when there is none. */
    public static EmojiContextWrapper getEmojiContextWrapper(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof EmojiContextWrapper) {
                return (EmojiContextWrapper) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
