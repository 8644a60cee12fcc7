/*
 * Shows the sticker menu dialog over the multi-image editor and places the tapped sticker on the
 * image currently being edited. The dialog is built on the first call and reused afterwards, so
 * the StickerModel passed on later calls is not used. While the dialog is visible, the activity's
 * top menu is hidden.
 */
package ctrip.business.pic.edit.imagesedit.manager;

import android.content.Context;

import ctrip.business.pic.edit.CTImageEditView;
import ctrip.business.pic.edit.imagesedit.CTMultipleImagesEditActivity;
import ctrip.business.pic.edit.stickerv2.menu.CTImageEditStickerMenuDialog;
import ctrip.business.pic.edit.stickerv2.menu.StickerListAdapter;
import ctrip.business.pic.edit.stickerv2.model.StickerItemModel;
import ctrip.business.pic.edit.stickerv2.model.StickerModel;
import ctrip.business.pic.edit.stickerv2.templates.StickerTemplateView;
import ctrip.business.pic.edit.stickerv2.templates.StickerTextImageTemplateView;
import ctrip.business.pic.edit.stickerv2.templates.StickerTextImageTemplateView20;

public class CTMultipleImagesEditStickerManager {

    private CTImageEditStickerMenuDialog mDialog;

    /**
     * Items of type "text" get a StickerTextImageTemplateView. Every other type, including null,
     * gets the StickerTextImageTemplateView20 variant.
     */
    private static StickerTemplateView getStickerTemplateViewByType(Context context, final StickerItemModel data) {
        if ("text".equals(data.getType())) {
            return new StickerTextImageTemplateView(context);
        } else {
            return new StickerTextImageTemplateView20(context);
        }
    }

    public void showDialog(final CTMultipleImagesEditActivity activity, StickerModel model) {

        if (mDialog == null) {
            mDialog = CTImageEditStickerMenuDialog.create(activity, model, new StickerListAdapter.OnItemClickListener() {
                @Override
                public void OnItemStickerClick(StickerItemModel data) {

                    // The menu is closed before the sticker is added. If no image editing view is
                    // current, the tap only closes the menu.
                    mDialog.dismiss();

                    StickerTemplateView stickerView = getStickerTemplateViewByType(activity, data);
                    CTImageEditView currentImageEditView = activity.getCurrentImageEditView();

                    if (stickerView != null && currentImageEditView != null) {
                        currentImageEditView.addStickerV2(stickerView, data);
                    }
                }
            }, new CTImageEditStickerMenuDialog.OnDialogShowListener() {
                // Together with onShow, this keeps the top menu hidden only while the sticker menu
                // is visible.
                @Override
                public void onDismiss() {
                    activity.setTopMenuViewVisibility(true);
                }

                @Override
                public void onShow() {
                    activity.setTopMenuViewVisibility(false);
                }
            });
        }

        mDialog.show();
    }
}
