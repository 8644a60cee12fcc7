/*
 * Bottom-anchored confirm/cancel dialog built on a plain Dialog rather than a fragment. The
 * constructor stores texts and listeners before inflating, because getDialogView reads those
 * fields to decide what to show, then stretches the window to full width at the bottom. Cancel
 * dismisses before calling its listener while confirm calls its listener first. showNoticeDialog
 * creates and shows one only for Activity contexts.
 */
package com.ctrip.implus.kit.view.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;

/**
 * 底部确认/取消dialog
 */
public class BottomDialog extends Dialog {

    TextView tvTitle;
    TextView tvDesc;
    TextView btnPositiveDesc;
    TextView btnNagativeDesc;
    String title;
    String desc;
    String positiveBtnDesc;
    String nagativeBtnDesc;
    View.OnClickListener cancleListener;
    View.OnClickListener confirmListener;

    /**
     * Passes null button texts, so both buttons keep the labels from the layout.
     */
    public BottomDialog(Context context, String title, String desc, View.OnClickListener cancleListener, View.OnClickListener confirmListener) {
        this(context, title, desc, null, null, cancleListener, confirmListener);
    }

    public BottomDialog(Context context, String title, String desc, String positiveBtnDesc,String nagativeBtnDesc, View.OnClickListener cancleListener, View.OnClickListener confirmListener) {
        super(context, R.style.BottomContentDialog);
        this.title = title;
        this.desc = desc;
        this.positiveBtnDesc = positiveBtnDesc;
        this.nagativeBtnDesc = nagativeBtnDesc;
        this.cancleListener = cancleListener;
        this.confirmListener = confirmListener;
        // Must follow the field assignments above, since getDialogView reads title, desc and the
        // button texts.
        setContentView(getDialogView(context));
        Window dialogWindow = getWindow();
        // Clearing the decor padding lets the MATCH_PARENT width reach the screen edges.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        dialogWindow.setAttributes(lp);
    }

    private View getDialogView(Context context) {
        // Inflated with a null root, so the root's XML layout params are dropped and the window
        // params below decide its size.
        View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.implus_dialog_bottom_content, null);
        tvTitle = view.findViewById(R.id.title);
        tvDesc = view.findViewById(R.id.content);
        btnPositiveDesc = view.findViewById(R.id.confirm);
        btnNagativeDesc = view.findViewById(R.id.cancle);
        view.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is already dismissed when the cancel listener runs.
                dismiss();
                if (cancleListener != null) {
                    cancleListener.onClick(v);
                }
            }
        });
        view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm listener runs while the dialog is still showing, and dismiss follows
                // even if it is null.
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
                dismiss();
            }
        });
        // A null or empty title or description hides its view instead of showing blank space.
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }
        if (TextUtils.isEmpty(desc)) {
            tvDesc.setVisibility(View.GONE);
        } else {
            tvDesc.setText(desc);
        }
        // Empty button texts leave the layout's default labels in place.
        if (!TextUtils.isEmpty(positiveBtnDesc)) {
            btnPositiveDesc.setText(positiveBtnDesc);
            // Compares the label with the localized delete string, so passing that exact text
            // turns the confirm button red.
            if (SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_delete).equals(positiveBtnDesc)) {
                btnPositiveDesc.setTextColor(0xFFFF3737);
            }
        }
        if (!TextUtils.isEmpty(nagativeBtnDesc)) {
            btnNagativeDesc.setText(nagativeBtnDesc);
        }
        return view;
    }

    public static void showNoticeDialog(Context context,String desc, String positiveBtnDesc,String nagativeBtnDesc, View.OnClickListener cancleListener, View.OnClickListener confirmListener){
        // For a non-Activity context nothing is shown and neither listener is ever called.
        if (context instanceof Activity) {
            BottomDialog exitAgentDialog = new BottomDialog(context, null, desc, positiveBtnDesc, nagativeBtnDesc, cancleListener,confirmListener);
            exitAgentDialog.show();
        }
    }

}
