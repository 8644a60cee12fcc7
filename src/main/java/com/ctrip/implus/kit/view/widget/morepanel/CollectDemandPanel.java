/*
 * Shows a bottom-sheet dialog that lists demand options as radio buttons, lets the user pick one
 * and hands it to a callback, logging traces along the way. show checks that the activity is still
 * alive, and showDialog builds the sheet and keeps a weak reference to it, so a second sheet
 * cannot open until the first is dismissed. Pressing send finds the checked button by its child
 * index and uses that same index in the model list, so the group's children must stay in list
 * order. An option already asked goes through a confirm dialog first; otherwise the sheet closes
 * and the callback fires at once.
 */
package com.ctrip.implus.kit.view.widget.morepanel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.lib.logtrace.LogTraceManager;
import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.network.model.CollectDemandModel;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class CollectDemandPanel {
    /**
     * A non-null referent blocks a new sheet, and onDismiss clears the field; being weak, this
     * static field does not keep the dialog or its activity alive.
     */
    private static WeakReference<Dialog> hasShowedDialog;

    public interface CollectDemandSendCallback {
        void sendCollectDemand(CollectDemandModel model);
    }

    /**
     * Adds one radio button per model in list order, so each child's index equals its model's
     * index; a null list adds nothing.
     */
    private static void fillDemandItem(ViewGroup parent, List<CollectDemandModel> models) {
        if (models != null) {
            int padding = DensityUtils.dp2px(parent.getContext(), 20);
            int paddingVertical = DensityUtils.dp2px(parent.getContext(), 16);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            for (CollectDemandModel model : models) {
                RadioButton radioButton = new RadioButton(parent.getContext());
                radioButton.setPadding(padding, paddingVertical, padding, paddingVertical);
                radioButton.setCompoundDrawablePadding(paddingVertical);
                radioButton.setGravity(Gravity.CENTER_VERTICAL);
                radioButton.setText(model.getContent());
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                // The standard radio mark is cleared on the next line, leaving this left-hand
                // drawable as the button's only visual.
                radioButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.implus_collect_demand, 0, 0, 0);
                radioButton.setButtonDrawable(null);
                // Each button logs its own selection trace as soon as it becomes checked.
                radioButton.setOnCheckedChangeListener(new CollectDemandItemListener(model));
                parent.addView(radioButton, params);
            }
        }
    }

    public static void show(Context context, List<CollectDemandModel> list, CollectDemandSendCallback callback) {
        // A context that is not an Activity shows nothing, and neither does an activity that is
        // finishing or destroyed, since a dialog cannot be attached to its window.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                showDialog(activity, list, callback);
            }
        }
    }

    private static void showDialog(final Activity activity, final List<CollectDemandModel> list, final CollectDemandSendCallback callback) {
        // A call made while a sheet is still open returns without showing anything.
        if (hasShowedDialog != null && hasShowedDialog.get() != null) return;
        final Dialog dialog = new Dialog(activity, R.style.BottomContentDialog);
        hasShowedDialog = new WeakReference<>(dialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.implus_layout_collect_demand, null);
        final RadioGroup demandGroup = view.findViewById(R.id.rg_collect_demand);
        final TextView sendTextView = view.findViewById(R.id.tv_send);
        // The first selection enables send, and the listener then removes itself, because nothing
        // later disables the button again.
        demandGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                sendTextView.setEnabled(true);
                demandGroup.setOnCheckedChangeListener(null);
            }
        });
        sendTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCollectDemand(dialog, demandGroup, list, callback);

            }
        });
        fillDemandItem(demandGroup, list);

        view.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Clearing the reference lets the next show call open a new sheet.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                hasShowedDialog = null;
            }
        });

        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // Removes the decor padding so that, with MATCH_PARENT width, the sheet reaches both
        // screen edges.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.show();
    }

    private static void sendCollectDemand(final Dialog dialog, RadioGroup demandGroup, List<CollectDemandModel> list, final CollectDemandSendCallback callback) {

        int childCount = demandGroup.getChildCount();
        // If the children and models differ in number, the index mapping would not hold, so send
        // does nothing.
        if (childCount != list.size()) return;

        CollectDemandModel model = null;
        for (int i = 0; i < childCount; i++) {
            View view = demandGroup.getChildAt(i);
            // The child index i of the checked button is the index of its model, as fillDemandItem
            // adds one button per model in order.
            if (view instanceof RadioButton) {
                if (((RadioButton) view).isChecked()) {
                    model = list.get(i);
                    break;
                }
            }
        }
        if (model != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("questionid", model.getQuestionId());
            params.put("verdoragent", IMPlusAccountManager.getInstance().getUid());
            // Logs the same event with the same parameters that the item listener sends on
            // selection.
            LogTraceManager.getInstance().trace("171367", params);
            confirmSendCollectDemand(demandGroup.getContext(), dialog, model, callback);
        }
    }

    //弹框二次确认
    private static void showConfirmDialog(final Context context, final Dialog parentDialog, final CollectDemandModel model, final CollectDemandSendCallback callback) {
        // Opens on top of the sheet, which stays open unless the user confirms.
        final Dialog dialog = new Dialog(context, R.style.MultiContentDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.implus_layout_confirm_collect_demand, null);
        dialog.setContentView(view);
        // Outside taps do not close it, so the user must choose cancel or sure, and each choice is
        // logged.
        dialog.setCanceledOnTouchOutside(false);

        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logConfirmAction(true, model);
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logConfirmAction(false, model);
                dialog.dismiss();
                // The sheet is dismissed as well, which through its dismiss listener also clears
                // the reference and allows a new sheet.
                if (parentDialog != null) {
                    parentDialog.dismiss();
                }
                realSendCollectDemand(context, model, callback);
            }
        });
        dialog.show();
    }

    private static void confirmSendCollectDemand(Context context, Dialog parentDialog, CollectDemandModel model, CollectDemandSendCallback callback) {
        // A model whose isAsked is true goes through the confirm dialog; any other closes the
        // sheet and reaches the callback directly.
        if (model.isAsked()) {
            //已询问，需要二次确认
            showConfirmDialog(context, parentDialog, model, callback);
        } else {
            parentDialog.dismiss();
            realSendCollectDemand(context, model, callback);
        }
    }

    private static void logConfirmAction(boolean isCancel, CollectDemandModel model) {
        HashMap<String, String> params = new HashMap<>();
        params.put("questionid", model.getQuestionId());
        // Cancel is logged as "No" and confirm as "Yes".
        params.put("checkresute", isCancel ? "No" : "Yes");
        params.put("verdoragent", IMPlusAccountManager.getInstance().getUid());
        LogTraceManager.getInstance().trace("171369", params);
    }

    private static void realSendCollectDemand(Context context, CollectDemandModel model, CollectDemandSendCallback callback) {
        // With a null callback the choice ends with only the traces already logged.
        if(callback != null){
            callback.sendCollectDemand(model);
        }
    }

    private static class CollectDemandItemListener implements CompoundButton.OnCheckedChangeListener {
        protected CollectDemandModel model;

        public CollectDemandItemListener(CollectDemandModel model) {
            this.model = model;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                HashMap<String, String> params = new HashMap<>();
                params.put("questionid", model.getQuestionId());
                params.put("verdoragent", IMPlusAccountManager.getInstance().getUid());
                LogTraceManager.getInstance().trace("171367", params);
            }
        }
    }
}
