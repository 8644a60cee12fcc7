/*
 * Opens the crop dialog for the image being edited. Before showing it, it preselects the scale
 * type that matches the image's saved clip model. At most one dialog is kept, and a new one
 * replaces any dialog still showing.
 */
package ctrip.business.pic.edit.imagesedit.manager;

import android.graphics.Bitmap;

import ctrip.business.pic.edit.clip.CTImageClipScaleType;
import ctrip.business.pic.edit.clip.widget.CTImageClipDialog;
import ctrip.business.pic.edit.imagesedit.CTMultipleImagesEditActivity;
import ctrip.business.pic.edit.imagesedit.model.CTImageClipModel;

import java.util.ArrayList;

public class CTMultipleImagesEditClipManager {

    private CTMultipleImagesEditActivity view;
    private CTImageClipDialog clipDialog;

    public CTMultipleImagesEditClipManager(CTMultipleImagesEditActivity activity) {
        this.view = activity;
    }

    /**
     * Returns the first listed type whose scale type equals the model's, or null when either input
     * is null or nothing matches. Types with a null scale type are skipped.
     */
    private static CTImageClipScaleType getSelectedScaleType(ArrayList<CTImageClipScaleType> mList, CTImageClipModel clipModel) {
        if (mList == null || clipModel == null) {
            return null;
        }

        for (CTImageClipScaleType type : mList) {
            if (type.getScaleType() != null && type.getScaleType().equals(clipModel.getScaleType())) {
                return type;
            }
        }
        return null;
    }

    public void showDialog(Bitmap bitmap, ArrayList<CTImageClipScaleType> mList, CTImageClipModel clipModel, CTImageClipDialog.OnClipConfirmListener onClipConfirmListener) {

        // Detaching the listener from the old dialog means a dismissed dialog can no longer
        // deliver a confirm to the new caller.
        if (clipDialog != null && clipDialog.isShowing()) {
            clipDialog.dismiss();
            clipDialog.setOnClipConfirmListener(null);
        }

        // A new dialog is built on every call, so the bitmap, list and preselection always come
        // from the current arguments.
        clipDialog = CTImageClipDialog.create(view, bitmap, mList, getSelectedScaleType(mList, clipModel));
        clipDialog.setOnClipConfirmListener(onClipConfirmListener);
        clipDialog.show();
    }
}
