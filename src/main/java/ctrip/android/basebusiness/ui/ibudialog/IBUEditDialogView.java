/*
 * Body of a text-input dialog with a title, an edit field, a tip line and confirm/cancel buttons.
 * init inflates the layout, defers showing the keyboard, and clears the tip once text is typed.
 * initConfig applies the texts and wires the buttons. Confirm either sends the text over the event
 * bus for a CRNDialogEditPositiveOnClickListener and waits for its callback, or calls
 * handleConfirmClick synchronously. On both paths a null tip hides the keyboard and calls
 * clickListener to close the dialog, and a non-null tip is shown in tvTip. onDetachedFromWindow
 * removes the event registration.
 */
package ctrip.android.basebusiness.ui.ibudialog;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import ctrip.android.basebusinessui.R;

public class IBUEditDialogView extends LinearLayout {

    private TextView tvTitle;
    private EditText etMessage;
    private TextView tvConfirm;
    private TextView tvCancel;
    private TextView tvTip;
    /**
     * Host-supplied dismiss hook; while it is null, the buttons still call the config listeners,
     * but nothing closes and the keyboard stays up.
     */
    private IBUDialogInterface.ButtonClickListener clickListener;
    private IBUDialogConfig mConfig;

    public IBUEditDialogView(Context context) {
        super(context);
        init();
    }

    public IBUEditDialogView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IBUEditDialogView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.common_basebusinessio_baseview_view_dialog_edit, this);
        tvTitle = findViewById(R.id.tv_title);
        tvCancel = findViewById(R.id.tv_cancel);
        tvConfirm = findViewById(R.id.tv_confirm);
        tvTip = findViewById(R.id.tv_tip);
        etMessage = findViewById(R.id.et_message);

        // Posted so that focus and showSoftInput run after the view has been attached, not in the
        // middle of inflation.
        etMessage.post(new Runnable() {
            @Override
            public void run() {
                showKeyboard(etMessage);
            }
        });

        etMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clears the tip as soon as the field holds any text; erasing back to empty leaves
                // the current tip as it is.
                if (s.toString().length() != 0) {
                    tvTip.setText("");
                }
            }
        });
    }

    /**
     * The config is kept even when it is null, but then no listeners are bound;
     * handleConfirmClick reads mConfig without a null check.
     */
    public void initConfig(final IBUDialogConfig config) {
        mConfig = config;
        if (config == null) {
            return;
        }
        if (TextUtils.isEmpty(config.title)) {
            tvTitle.setVisibility(GONE);
        } else {
            tvTitle.setText(config.title);
        }

        if (!TextUtils.isEmpty(config.message)) {
            etMessage.setText(config.message);
            // Puts the cursor after the prefilled text; for example, message "abc" gives selection
            // 3.
            etMessage.setSelection(config.message.length());
        }

        if (!TextUtils.isEmpty(config.textPositive)) {
            tvConfirm.setText(config.textPositive);
        }
        if (!TextUtils.isEmpty(config.textNegative)) {
            tvCancel.setText(config.textNegative);
        }

        // Captured once, so the confirm button keeps this listener even if the config field
        // changes later, whereas handleConfirmClick re-reads mConfig each time.
        final IBUDialogInterface.EditPositiveOnClickListener positiveOnClickListener = mConfig.editPositiveOnClickListener;

        // Calls the config's negative listener first, then hides the keyboard and dismisses, but
        // only when a clickListener is set.
        tvCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (config.editNegativeOnClickListener != null) {
                    config.editNegativeOnClickListener.onClick();
                }

                if (clickListener != null) {
                    hideKeyboard(getContext(), etMessage);
                    clickListener.onClick();
                }
            }
        });

        // register event callback
        if (positiveOnClickListener instanceof CRNDialogEditPositiveOnClickListener) {
            ((CRNDialogEditPositiveOnClickListener) config.editPositiveOnClickListener).setCallback(new CRNDialogEditPositiveOnClickListener.Callback() {
                // A null tip from the event reply closes the dialog; any other value is shown, and
                // the dialog stays open for another try.
                @Override
                public void callback(String tip) {
                    if (tip == null) {
                        if (clickListener != null) {
                            hideKeyboard(getContext(), etMessage);
                            clickListener.onClick();
                        }
                    } else {
                        tvTip.setText(tip);
                    }
                }
            });
        }

        // The event-bus listener is routed to sendEvent, because its onClick never carries the
        // result.
        tvConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveOnClickListener instanceof CRNDialogEditPositiveOnClickListener) {
                    ((CRNDialogEditPositiveOnClickListener) positiveOnClickListener).sendEvent(etMessage.getText().toString());
                } else {
                    handleConfirmClick(etMessage.getText().toString());
                }
            }
        });
    }

    /**
     * Example: a listener returning "Required" shows that text and keeps the dialog open;
     * returning null, or having no listener, leaves tip null, so the dialog closes.
     */
    public void handleConfirmClick(String text) {
        String tip = null;
        if (mConfig.editPositiveOnClickListener != null) {
            tip = mConfig.editPositiveOnClickListener.onClick(text);
            if (tip != null) {
                tvTip.setText(tip);
            }
        }
        
        if (clickListener != null && tip == null) {
            hideKeyboard(getContext(), etMessage);
            clickListener.onClick();
        }
    }

    public void setClickListener(IBUDialogInterface.ButtonClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Makes the field focusable in both modes before requesting focus, so that the soft keyboard
     * has a focused target.
     */
    public void showKeyboard(EditText mEditText) {
        if (mEditText != null) {
            mEditText.setFocusable(true);
            mEditText.setFocusableInTouchMode(true);
            mEditText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mEditText, 0);
        }
    }

    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(Context context, View view) {
        // Static so any caller can use it; it hides the keyboard through the window token of
        // whichever view is passed in.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Removes the event handler when the view leaves the window, so replies stop reaching this
     * view's callback; with no config there is no listener to reach.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // unregister
        if (mConfig == null) {
            return;
        }
        IBUDialogInterface.EditPositiveOnClickListener positiveOnClickListener = mConfig.editPositiveOnClickListener;

        if (positiveOnClickListener instanceof CRNDialogEditPositiveOnClickListener) {
            ((CRNDialogEditPositiveOnClickListener) positiveOnClickListener).unregisterCRNEvent();
        }
    }
}
