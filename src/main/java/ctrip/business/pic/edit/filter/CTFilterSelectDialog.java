/*
 * Bottom-anchored dialog that fills the screen and hosts the filter selection widget; create
 * builds both and wires them together. Selection changes from the widget and the dialog's show and
 * dismiss events are forwarded to one FilterSelectDialogListener. The widget's close request
 * dismisses the dialog. show, dismiss and cancel swallow any exception from the platform call.
 */
package ctrip.business.pic.edit.filter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import ctrip.android.commoncomponent.R;
import ctrip.business.pic.edit.imagesedit.CTMultipleImagesEditActivity;

/**
 * Dialog that hosts the filter select widget
 * 
 */
public class CTFilterSelectDialog extends Dialog {

    public CTFilterSelectWidget filterSelectWidget;

    public FilterSelectDialogListener listener;

    /**
     * Every forwarding callback reads dialog.listener when its event fires. The listener may
     * therefore be set after create, and events before that are dropped.
     */
    public static CTFilterSelectDialog create(CTMultipleImagesEditActivity activity) {
        final CTFilterSelectDialog dialog = new CTFilterSelectDialog(activity, R.style.CTImageEditDialogStyle);
        CTFilterSelectWidget filterSelectWidget = new CTFilterSelectWidget(activity, activity);
        dialog.filterSelectWidget = filterSelectWidget;
        dialog.setContentView(filterSelectWidget, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (dialog.listener != null) {
                    dialog.listener.onDialogDismiss();
                }
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog1) {
                if (dialog.listener != null) {
                    dialog.listener.onDialogShow();
                }
            }
        });
        filterSelectWidget.setFilterSelectWidgetListener(new CTFilterSelectWidget.FilterSelectWidgetListener() {
            @Override
            public void onFilterSelectChanged(CTFilterSelectedModel selectedModel) {
                if (dialog.listener != null) {
                    dialog.listener.onFilterSelectChanged(selectedModel);
                }
            }

            @Override
            public void onFilterSelectClose() {
                // Routes through the overridden dismiss, so the dismiss listener forwards
                // onDialogDismiss to the listener.
                dialog.dismiss();
            }
        });
        // getWindow is used without a check. Gravity, animation and a MATCH_PARENT layout in both
        // directions are set after the content view is attached.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.CTMultipleImagesEditDialogAnimation); // 添加动画
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    public CTFilterSelectDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public CTFilterSelectDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void cancel() {
        // Any exception from the base call is caught and ignored, so the caller gets no sign of a
        // failed cancel.
        try {
            super.cancel();
        } catch (Exception e) {
        }
    }

    @Override
    public void dismiss() {
        // As with cancel, a failing dismiss is silent and may leave onDialogDismiss unsent.
        try {
            super.dismiss();
        } catch (Exception e) {
        }
    }

    public void setFilterSelectDialogListener(FilterSelectDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        // A failing show is swallowed, and the caller cannot tell whether the dialog appeared.
        try {
            super.show();
        } catch (Exception e) {
        }
    }

    /**
     * Callbacks for show and dismiss events and for each filter change made in the widget.
     */
    public interface FilterSelectDialogListener {
        public void onDialogDismiss();

        public void onDialogShow();

        public void onFilterSelectChanged(CTFilterSelectedModel selectedModel);
    }

}
