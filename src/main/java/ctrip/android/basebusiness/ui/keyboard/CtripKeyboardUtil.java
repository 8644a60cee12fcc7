/*
 * Connects a Keyboard layout loaded from XML to a CtripKeyboardView found inside a parent view,
 * and edits the target EditText as keys arrive. Delete removes the character before the cursor,
 * and the done key calls an optional IKeyDownListener. A key code of -99 does nothing, and any
 * other code is inserted as upper-cased text at the cursor or over the selection. The second
 * constructor and every X input are recorded through UBTLogUtil.
 */
package ctrip.android.basebusiness.ui.keyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import ctrip.android.basebusinessui.R;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

public class CtripKeyboardUtil {

    private static final int KEYBOARD_SYMBOL_X = 120;// 'x' 键的键值

    private EditText mEditText;
    private Keyboard mKeyboard;
    private CtripKeyboardView mKeyboardView;
    private IKeyDownListener mKeyDownListener;

    /**
     * Always uses keyboard_view and looks up its delete key, so that view draws through its
     * delete-key path.
     */
    public CtripKeyboardUtil(Context context, View parent, EditText edit,
                             int xmlResId) {
        mEditText = edit;
        mKeyboardView = (CtripKeyboardView) parent
                .findViewById(R.id.keyboard_view);
        mKeyboardView.setVisibility(View.VISIBLE);
        mKeyboard = new Keyboard(context, xmlResId);
        mKeyboardView.setKeyboard(mKeyboard);
        mKeyboardView.setEnabled(true);
        mKeyboardView.setOnKeyboardActionListener(listener);
        mKeyboardView.initDeleteKey();
    }

    public CtripKeyboardUtil(Context context, View parent, EditText edit,
                             int xmlResId, CtripKeyboardType keyboardType, IKeyDownListener keyDownListener) {
        mEditText = edit;
        mKeyboard = new Keyboard(context, xmlResId);

        // Types other than SOFT_KEYBOARD_IDENTITY use keyboard_view_v2 with no delete-key lookup,
        // so that view keeps mDeleteKey null and draws disabled keys and labels itself. A null
        // type takes keyboard_view.
        if (keyboardType != null && keyboardType != CtripKeyboardType.SOFT_KEYBOARD_IDENTITY) {
            //非SOFT_KEYBOARD_IDENTITY类型，使用v2版本
            mKeyboardView = (CtripKeyboardView) parent
                    .findViewById(R.id.keyboard_view_v2);
            mKeyboardView.setKeyboard(mKeyboard);
        } else {
            //老版本
            mKeyboardView = (CtripKeyboardView) parent
                    .findViewById(R.id.keyboard_view);
            mKeyboardView.setKeyboard(mKeyboard);
            mKeyboardView.initDeleteKey();
        }

        mKeyboardView.setVisibility(View.VISIBLE);
        mKeyboardView.setEnabled(true);
        mKeyboardView.setOnKeyboardActionListener(listener);
        mKeyDownListener = keyDownListener;
        logKeyboardShow(keyboardType);
    }

    public void logKeyboardShow(CtripKeyboardType keyboardType) { // 是数字字母混合键盘
        // Records mode flight_number for NUMBER_ABC and figure for every other type, including
        // null.
        boolean isFlight = (keyboardType == CtripKeyboardType.NUMBER_ABC ? true : false);
        Map<String, String> logMap = new HashMap<>();
        logMap.put("mode", isFlight ? "flight_number" : "figure");
        UBTLogUtil.logTrace("o_platform_keyboard_call", logMap);
    }

    private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {

        @Override
        public void swipeUp() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            Editable editable = mEditText.getText();
            // The selection offsets are read on every key press. With no cursor, both are -1.
            int start = mEditText.getSelectionStart();
            int end = mEditText.getSelectionEnd();
            // 数字键对照KeyEvent.KEYCODE_XX可转换，以下加上返回，删除事件
            // KeyEvent对应键值Keyboard对应primaryCode
            switch (primaryCode) {
                case -99: // 不可用键
                    break;
                case -5: // 回删 Keyboard.KEYCODE_DELETE
                    if (editable == null || editable.length() <= 0) {
                        break;
                    }
                    // Deletes the character before the cursor and ignores any selection end. With
                    // the cursor at 0 nothing is deleted; with no cursor, the whole text is cleared.
                    if (start > 0) {
                        editable.delete(start - 1, start);
                    } else if (start < 0) {
                        editable.clear();
                    }
                    break;
                case -4: // Keyboard.KEYCODE_DONE
                    if (mKeyDownListener != null) {
                        mKeyDownListener.keyDown();
                    }
                    break;
                default: // 输入键盘值
                    // Any other code is cast to a char and inserted. The X trace runs after the
                    // insert, so for code 120 editable_value already contains the new X.
                    insertKey(editable, primaryCode, start, end);

                    //输入X时记录埋点
                    if (primaryCode == CtripKeyboardUtil.KEYBOARD_SYMBOL_X) {
                        Map<String, String> map = new HashMap<>();
                        map.put("X_value", (Character.toString((char) primaryCode).toUpperCase()));
                        map.put("editable_value", editable.toString());
                        UBTLogUtil.logDevTrace("o_ctrip_keyboard_X", map);
                    }
                    break;
            }
        }
    };

    private void insertKey(Editable editable, int primaryCode, int start, int end) {
        try {
            // With a selection, the range is replaced and the cursor is placed just after the new
            // character. For example, in abcd with b through c selected (start 1, end 3) and code
            // 120, the text becomes aXd with the cursor at 2.
            if (mEditText != null && mEditText.hasSelection()) {
                //edittext中有已选定的字符串
                editable.replace(start, end, Character.toString((char) primaryCode).toUpperCase());
                mEditText.setSelection(start + 1);
            } else {
                // Without a selection, the upper-cased character goes in at start. A start of -1
                // makes insert throw; the catch logs it and the text stays unchanged.
                editable.insert(start, Character.toString((char) primaryCode).toUpperCase());
            }
        } catch (Exception e) {
            LogUtil.e("CtripKeyboardUtil", "insertKey exception.");
            e.printStackTrace();
        }
    }

    /**
     * Called when the done key is pressed.
     */
    public static interface IKeyDownListener {
        public void keyDown();
    }
}
