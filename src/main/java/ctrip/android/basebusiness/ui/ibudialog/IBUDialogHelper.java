/*
 * Builds and shows a Dialog whose content is chosen by prefix and suffix tests on config.type,
 * then applies the config's cancel flags and returns the shown dialog. Edit and select types get
 * their own views, each given a click listener that dismisses the dialog. Every other type,
 * including null or unknown ones, gets the inflated text layout. In that layout each button first
 * dismisses the dialog and then runs the matching config listener.
 */
package ctrip.android.basebusiness.ui.ibudialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctrip.android.basebusinessui.R;

/**
 * Shows an IBU dialog whose body is chosen by config.type: text with two buttons side by side
 * ("TEXT_BOTTOM_HORIZONTAL_TYPE") or stacked ("TEXT_BOTTOM_VERTICAL_TYPE"), each also with a
 * scrolling message ("..._SCROLL"); an input ("EDIT_..."); or a list of choices ("SELECT_...").
 */
public class IBUDialogHelper {

    public static Dialog showIBUDialogwithConfig(Context context, IBUDialogConfig config) {
        // Returns null and shows nothing when either argument is missing.
        if (context == null || config == null) {
            return null;
        }
        final Dialog dialog = new Dialog(context);
        // Called before setContentView, because requesting a window feature after the content is
        // set throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        IBUDialogInterface.ButtonClickListener close = new IBUDialogInterface.ButtonClickListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
            }
        };
        // A null type counts as empty and falls through to the horizontal, non-scrolling text
        // layout.
        String type = config.type == null ? "" : config.type;
        View body;
        if (type.startsWith("EDIT")) {
            IBUEditDialogView view = new IBUEditDialogView(context);
            view.initConfig(config);
            view.setClickListener(close);
            body = view;
        } else if (type.startsWith("SELECT")) {
            IBUSelectDialogView view = new IBUSelectDialogView(context);
            view.initConfig(config);
            view.setClickListener(close);
            body = view;
        } else {
            // Example: "TEXT_BOTTOM_VERTICAL_TYPE_SCROLL" gives vertical true and scroll true,
            // while "TEXT_BOTTOM_HORIZONTAL_TYPE" gives both false.
            body = createTextView(context, config, type.startsWith("TEXT_BOTTOM_VERTICAL"), type.endsWith("_SCROLL"), close);
        }
        dialog.setContentView(body);
        dialog.setCancelable(config.cancelable);
        dialog.setCanceledOnTouchOutside(config.canceledOnTouchOutside);
        dialog.show();
        return dialog;
    }

    private static View createTextView(Context context, final IBUDialogConfig config, boolean vertical, boolean scroll,
                                       final IBUDialogInterface.ButtonClickListener close) {
        View view = View.inflate(context, R.layout.common_basebusinessui_baseview_view_dialog_text, null);
        TextView title = view.findViewById(R.id.tv_title);
        TextView message = view.findViewById(R.id.tv_message);
        TextView positive = view.findViewById(R.id.tv_confirm);
        TextView negative = view.findViewById(R.id.tv_cancel);
        ((LinearLayout) view.findViewById(R.id.ll_buttons)).setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        if (TextUtils.isEmpty(config.title)) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(config.title);
        }
        message.setText(config.message);
        if (scroll) {
            // a long message scrolls inside a fixed number of lines
            message.setMaxLines(10);
            message.setMovementMethod(new ScrollingMovementMethod());
        }
        // With an empty positive text the button keeps the label from the layout.
        if (!TextUtils.isEmpty(config.textPositive)) {
            positive.setText(config.textPositive);
        }
        // The negative button is hidden only when it has neither text nor a listener; a listener
        // alone shows it with the layout's own label.
        if (TextUtils.isEmpty(config.textNegative) && config.textNegativeListener == null) {
            negative.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(config.textNegative)) {
            negative.setText(config.textNegative);
        }
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the listener runs means a dialog the listener opens is not
                // closed by this same click.
                close.onClick();
                if (config.textPositiveListener != null) {
                    config.textPositiveListener.onClick();
                }
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close.onClick();
                if (config.textNegativeListener != null) {
                    config.textNegativeListener.onClick();
                }
            }
        });
        return view;
    }
}
