/*
 * Settings come from the builder in the Bundle during onCreate and are then read by onCreateDialog
 * for key and window handling and by onCreateView for the layout. onCreate must therefore run
 * first, which the fragment lifecycle ensures.
 */
package ctrip.base.component.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ctrip.foundation.util.StringUtil;

/**
 * The progress dialog of the PROGRESS and CLICKABLE_PROGRESS kinds: a spinner with the model's
 * text. The back key, when the business allows cancelling, closes it and calls the single
 * callback and the cancel listener; the clickable kind lets touches through to the page.
 */
public class CtripProcessDialogFragmentV2 extends CtripBaseDialogFragmentV2 {

    public String mBussinessCode;
    /**
     * Stays true until onCreate reads the model, so a fragment without arguments can still be
     * closed with back.
     */
    private boolean bussinessCancleable = true;
    private boolean clickable;
    /**
     * Taken from the builder's transient field, so it is null when the builder arrived through
     * serialization.
     */
    private View.OnClickListener cancelListener;

    public static CtripProcessDialogFragmentV2 getInstance(Bundle bundle) {
        CtripProcessDialogFragmentV2 frag = new CtripProcessDialogFragmentV2();
        frag.setArguments(bundle);
        return frag;
    }

    public void setSingleDialogFragmentCallBack(CtripSingleDialogFragmentCallBack callBack) {
        // Stored in the base field that the back-key handler calls with the dialog tag.
        containerSingleCallBack = callBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.getSerializable(TAG) != null) {
            CtripDialogExchangeModel model = ((CtripDialogExchangeModel.CtripDialogExchangeModelBuilder) bundle.getSerializable(TAG)).creat();
            bussinessCancleable = model.isBussinessCancleable();
            clickable = model.getCtripDialogType() == CtripDialogType.CLICKABLE_PROGRESS;
            cancelListener = model.getCompatibilityCancelListener();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                // Other keys return false and pass on; back ACTION_DOWN returns true so that only
                // ACTION_UP acts, once per press.
                if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
                if (bussinessCancleable) {
                    // Dismissal comes first, then the single callback with mDialogTag, then the
                    // cancel listener with a null view; when not cancellable, the back press is
                    // consumed and the dialog stays.
                    dismissSelf();
                    if (containerSingleCallBack != null) {
                        containerSingleCallBack.onSingleBtnClick(mDialogTag);
                    }
                    if (cancelListener != null) {
                        cancelListener.onClick(null);
                    }
                }
                return true;
            }
        });
        Window window = dialog.getWindow();
        if (clickable && window != null) {
            // NOT_TOUCH_MODAL passes touches outside the dialog to the window behind it; a
            // not-focusable window gets no key events, so the back handling above reaches only the
            // plain progress kind.
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(new ProgressBar(inflater.getContext()));
        // The text row is added only when the content text is non-empty.
        if (!StringUtil.emptyOrNull(mContentTxt.toString())) {
            TextView text = new TextView(inflater.getContext());
            text.setText(mContentTxt);
            text.setGravity(Gravity.CENTER);
            layout.addView(text);
        }
        if (!clickable) {
            // Only the non-clickable kind routes taps on its layout to mSpaceClickListener.
            layout.setOnClickListener(mSpaceClickListener);
        }
        return layout;
    }
}
