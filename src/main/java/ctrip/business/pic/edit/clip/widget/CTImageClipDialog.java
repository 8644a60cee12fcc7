/*
 * Presents the image crop screen as a full-screen dialog anchored to the bottom of the window. The
 * static factory builds a CTImageClipWidget with the bitmap and ratio options, and wires the
 * widget's close and confirm callbacks to dismiss the dialog. A confirmed crop result is forwarded
 * to whatever OnClipConfirmListener is set after creation. A dismiss listener releases the
 * widget's edit view. show, dismiss and cancel swallow any exception thrown by the platform
 * dialog.
 */
package ctrip.business.pic.edit.clip.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ctrip.android.commoncomponent.R;
import ctrip.business.pic.edit.clip.CTImageClipScaleType;
import ctrip.business.pic.edit.imagesedit.CTMultipleImagesEditActivity;

import java.util.ArrayList;

/**
 * 图片裁剪页 dialog
 */
public class CTImageClipDialog extends Dialog {
    /**
     * Set by create to the widget it builds; stays null when a constructor is used directly.
     */
    public CTImageClipWidget mWidget;
    /**
     * Read only when confirm fires, not captured in create, so a listener set after create still
     * receives the crop result; null means confirm only dismisses.
     */
    public OnClipConfirmListener mListener;

    public CTImageClipDialog(@NonNull Context context) {
        super(context);
    }

    public CTImageClipDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected CTImageClipDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void dismiss() {
        // Any exception from the platform dismiss is dropped, so callers never see a failure from
        // this call.
        try {
            super.dismiss();
        } catch (Exception e) {
        }
    }

    @Override
    public void cancel() {
        try {
            super.cancel();
        } catch (Exception e) {
        }
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
        }
    }


    public static CTImageClipDialog create(CTMultipleImagesEditActivity context, final Bitmap bitmap,
                                           final ArrayList<CTImageClipScaleType> scaleTypes, final CTImageClipScaleType currScaleType) {
        // The dialog uses the crop theme style and is owned by the edit activity passed in.
        final CTImageClipDialog dialog = new CTImageClipDialog(context, R.style.CTImageEditDialogStyle);
        final CTImageClipWidget widget = new CTImageClipWidget(context);
        widget.setData(context, bitmap, scaleTypes, currScaleType);
        widget.setImageClipWidgetListener(new CTImageClipWidget.ImageClipWidgetListener() {
            @Override
            public void onCloseClick() {
                dialog.dismiss();
            }

            @Override
            public void onConfirmClick(Bitmap clipBitmap, CTImageClipScaleType scaleType) {
                // The dialog is dismissed before the result is delivered, so the listener runs
                // with the crop screen already closing.
                dialog.dismiss();
                if (dialog.mListener != null) {
                    dialog.mListener.callback(clipBitmap, scaleType);
                }
            }
        });

        dialog.mWidget = widget;
        dialog.setContentView(widget, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The back key cancels the dialog, but touches outside it are ignored.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        // Every dismissal, whether from close, confirm or cancel, releases the edit view held by
        // the widget.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                widget.release();
            }
        });

        // Window settings are applied after setContentView so that the dialog window fills the
        // screen and slides with the multi-image edit animation.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.CTMultipleImagesEditDialogAnimation);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    /**
     * Can be called at any time before confirm, because the confirm callback reads mListener at
     * that moment.
     */
    public void setOnClipConfirmListener(OnClipConfirmListener listener) {
        this.mListener = listener;
    }

    public interface OnClipConfirmListener {
        void callback(Bitmap clipBitmap, CTImageClipScaleType scaleType);
    }
}
