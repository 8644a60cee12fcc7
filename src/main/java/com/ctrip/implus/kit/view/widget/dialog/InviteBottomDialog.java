/*
 * Bottom sheet that offers two invite choices, vendor and agent, plus a cancel row. getDialogView
 * inflates the content and wires the three rows. Choosing a row calls the matching method on the
 * listener set through setInviteClickListener, if there is one, and each row then dismisses the
 * sheet. setSupportInviteVendor shows or hides the vendor row and relies on tvVendor, which
 * getDialogView assigns.
 */
package com.ctrip.implus.kit.view.widget.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ctrip.implus.kit.R;

public class InviteBottomDialog extends BaseBottomDialog {


    private TextView tvVendor;
    private TextView tvAgent;
    private OnInviteClickListener clickListener;

    public InviteBottomDialog(@NonNull Context context) {
        super(context);
        getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
    }

    @Override
    View getDialogView(Context context) {
        // The layout is inflated with the application context and no parent view; the base class
        // decides where the returned view is placed.
        View dialogView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.implus_dialog_invite_bottom, null);
        tvVendor = dialogView.findViewById(R.id.tv_invite_vendor);
        tvAgent = dialogView.findViewById(R.id.tv_invite_agent);

        tvVendor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; without one, the click only closes the sheet.
                if (clickListener != null) {
                    clickListener.onVendorClick();
                }
                dismiss();
            }
        });

        tvAgent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onAgentClick();
                }
                dismiss();
            }
        });

        // Cancel dismisses without notifying the listener at all.
        dialogView.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return dialogView;
    }

    public void setInviteClickListener(OnInviteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * GONE rather than INVISIBLE, so a hidden vendor row takes up no space in the sheet.
     */
    public void setSupportInviteVendor(boolean isShow) {
        if (isShow) {
            tvVendor.setVisibility(View.VISIBLE);
        } else {
            tvVendor.setVisibility(View.GONE);
        }
    }


    public interface OnInviteClickListener {
        void onVendorClick();

        void onAgentClick();
    }

}
