package com.ctrip.implus.kit.view.widget.loadinglayout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;

/**
 * The cover of a list while it loads: a spinner, or a line that says why nothing shows (type 2:
 * no data; other types: loading failed), or the hint given.
 */
public class LoadingLayout extends FrameLayout {

    public static final int ERROR_NO_DATA = 2;

    private final ProgressBar progressBar;
    private final TextView errorView;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        errorView = new TextView(context);
        errorView.setGravity(Gravity.CENTER);
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        hideLoading();
        hideError();
    }

    public void showLoading() {
        progressBar.setVisibility(VISIBLE);
    }

    public void hideLoading() {
        progressBar.setVisibility(GONE);
    }

    public void showError(int errorType) {
        showError(errorType, null);
    }

    public void showError(int errorType, String hint) {
        if (TextUtils.isEmpty(hint)) {
            hint = SharkI18NManager.getInstance().getStringById(getContext(),
                    errorType == ERROR_NO_DATA ? R.string.key_implus_no_information : R.string.key_implus_load_failed);
        }
        errorView.setText(hint);
        errorView.setVisibility(VISIBLE);
    }

    public void hideError() {
        errorView.setVisibility(GONE);
    }
}
