/*
 * Builds a dialog in code: a white-text box on a translucent black panel, with a confirm label
 * below it. On confirm, the typed words are wrapped in a CTImageEditText and handed on. The dialog
 * closes either way. show empties the box each time, so one dialog can be reused for several
 * texts.
 */
package ctrip.business.pic.edit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctrip.android.commoncomponent.R;
import ctrip.base.commoncomponent.language.ComponentLanguageData;
import ctrip.base.commoncomponent.language.ComponentLanguageManager;

/**
 * Asks for the words of a text to put on the picture; the callback gets them when the user
 * confirms, unless they are empty.
 */
public class CTImageEditTextEditDialog extends Dialog {

    public interface Callback {
        void onText(CTImageEditText text);
    }

    /**
     * May be null; confirming then only dismisses.
     */
    private final Callback mCallback;
    private EditText mEditText;

    public CTImageEditTextEditDialog(Context context, Callback callback) {
        super(context, R.style.CTImageEditDialogStyle);
        mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Black at about 80 percent opacity.
        layout.setBackgroundColor(0xcc000000);
        mEditText = new EditText(getContext());
        mEditText.setTextColor(Color.WHITE);
        layout.addView(mEditText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView done = new TextView(getContext());
        done.setText(ComponentLanguageManager.getLanguageText(ComponentLanguageData.getSelectImageConfirmData()));
        done.setTextColor(Color.WHITE);
        done.setGravity(Gravity.CENTER);
        // These are 24 raw pixels above and below, not dp, so the gap looks smaller on denser
        // screens.
        done.setPadding(0, 24, 0, 24);
        done.setOnClickListener(v -> {
            // Uses the one-argument constructor, so the text always gets the default white color.
            CTImageEditText text = new CTImageEditText(mEditText.getText().toString());
            if (!text.isEmpty() && mCallback != null) {
                mCallback.onText(text);
            }
            // This runs on every confirm, whether or not the text was passed on.
            dismiss();
        });
        layout.addView(done, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    @Override
    public void show() {
        super.show();
        // Cleared after super.show, because the first show runs onCreate, which creates mEditText.
        // Before that it is null.
        mEditText.setText("");
    }
}
