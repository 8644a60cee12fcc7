/*
 * Bottom-anchored dialog that hosts the app's own keyboard for one CtripKeyboardEditText. onCreate
 * inflates the layout, wires a key-down listener that finishes input and closes the dialog, and
 * may relabel some keys. show tells the field, then scrolls rootView up by whatever the keyboard
 * would cover. dismiss scrolls back by that same stored amount before closing and telling the
 * field, so the scrolled field ties show and dismiss together.
 */
package ctrip.android.basebusiness.ui.keyboard;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.inputmethodservice.Keyboard;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.List;

/**
 * The app's own keyboard for a CtripKeyboardEditText, shown at the bottom of the screen without
 * taking focus from the field. While it is up, the page (rootView) is moved up if the keyboard
 * would cover the field.
 */
public class CtripKeyboardDialog extends Dialog {

    private final int layoutRes;
    private final CtripKeyboardEditText editText;
    private final View rootView;
    private final int keyboardRes;
    private final CtripKeyboardType keyboardType;
    private final List<String> textList;
    private int scrolled;

    public CtripKeyboardDialog(Context context, int themeResId, int layoutRes, CtripKeyboardEditText editText, View rootView,
                               int keyboardRes, CtripKeyboardType keyboardType, List<String> textList) {
        super(context, themeResId);
        this.layoutRes = layoutRes;
        this.editText = editText;
        this.rootView = rootView;
        this.keyboardRes = keyboardRes;
        this.keyboardType = keyboardType;
        this.textList = textList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View content = View.inflate(getContext(), layoutRes, null);
        setContentView(content);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // NOT_FOCUSABLE keeps input focus in the field behind the dialog. NOT_TOUCH_MODAL lets
            // touches outside the keyboard reach the page, so other views there can still be
            // tapped.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
        // The CtripKeyboardUtil instance is not stored. The listener it receives finishes input on
        // the field before dismissing, so the field is told about the end of input before it hears
        // that the keyboard closed.
        new CtripKeyboardUtil(getContext(), content, editText, keyboardRes, keyboardType,
                new CtripKeyboardUtil.IKeyDownListener() {
                    @Override
                    public void keyDown() {
                        editText.onInputFinish();
                        dismiss();
                    }
                });
        // A null type or SOFT_KEYBOARD_IDENTITY uses the keyboard_view layout; every other type
        // uses keyboard_view_v2.
        CtripKeyboardView view = content.findViewById(keyboardType == null || keyboardType == CtripKeyboardType.SOFT_KEYBOARD_IDENTITY
                ? ctrip.android.basebusinessui.R.id.keyboard_view : ctrip.android.basebusinessui.R.id.keyboard_view_v2);
        if (textList != null && view != null && view.getKeyboard() != null) {
            // the letters of a letters-and-digits field go on the keys that have no digit
            int next = 0;
            // Keys whose first code is -99 take textList entries in list order, one entry per key,
            // and each such key's code becomes the first character of its text. Once the list runs
            // out, any later -99 keys keep their own labels.
            for (Keyboard.Key key : view.getKeyboard().getKeys()) {
                if (key.codes[0] == -99 && next < textList.size() && textList.get(next) != null && !textList.get(next).isEmpty()) {
                    key.label = textList.get(next);
                    key.codes = new int[]{textList.get(next).charAt(0)};
                    next++;
                }
            }
        }
    }

    @Override
    public void show() {
        super.show();
        editText.onShowNotify();
        final View content = getWindow() == null ? null : getWindow().getDecorView();
        if (rootView != null && content != null) {
            // Posted so the heights are read after the shown window has been laid out. Example: a
            // root height of 1920 and a keyboard window of 600 give keyboardTop 1320. A field
            // bottom of 1500 then gives a scroll of 180, and any field bottom above 1320 gives 0.
            content.post(new Runnable() {
                @Override
                public void run() {
                    Rect field = new Rect();
                    editText.getGlobalVisibleRect(field);
                    int keyboardTop = rootView.getRootView().getHeight() - content.getHeight();
                    scrolled = Math.max(0, field.bottom - keyboardTop);
                    rootView.scrollBy(0, scrolled);
                }
            });
        }
    }

    @Override
    public void dismiss() {
        // Undoes the scroll before the window goes, and resets it so that a second dismiss does
        // not scroll the page again.
        if (rootView != null && scrolled > 0) {
            rootView.scrollBy(0, -scrolled);
            scrolled = 0;
        }
        super.dismiss();
        editText.onDismissNotify();
    }
}
