/*
 * create is the only method that builds a usable dialog. It makes a four-column RecyclerView grid
 * backed by StickerListAdapter, sets it as the content at a fixed 260 dp height, anchors the
 * window to the bottom with the editor's dialog animation, and forwards show and dismiss to the
 * caller's listener. A dialog made with the constructor alone has no content, and its
 * mRecyclerView is null.
 */
package ctrip.business.pic.edit.stickerv2.menu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.commoncomponent.R;
import ctrip.business.pic.edit.stickerv2.model.StickerModel;
import ctrip.foundation.util.DeviceUtil;

/**
 * The sticker menu of the multi-image editor: a bottom sheet listing the stickers of the model.
 */
public class CTImageEditStickerMenuDialog extends Dialog {

    public interface OnDialogShowListener {
        void onDismiss();

        void onShow();
    }

    public RecyclerView mRecyclerView;

    public CTImageEditStickerMenuDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public static CTImageEditStickerMenuDialog create(Activity activity, StickerModel model,
                                                      StickerListAdapter.OnItemClickListener itemClickListener,
                                                      final OnDialogShowListener showListener) {
        CTImageEditStickerMenuDialog dialog = new CTImageEditStickerMenuDialog(activity, R.style.CTImageEditDialogStyle);
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setBackgroundColor(0xee000000);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
        // A null model gives the adapter a null list, which it treats as empty, so the sheet opens
        // with no stickers instead of failing.
        recyclerView.setAdapter(new StickerListAdapter(model == null ? null : model.getStickers(), itemClickListener));
        dialog.mRecyclerView = recyclerView;
        dialog.setContentView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtil.getPixelFromDip(260)));
        dialog.setCanceledOnTouchOutside(true);
        // Without a listener neither callback is set, so showing and dismissing notify no one.
        if (showListener != null) {
            dialog.setOnShowListener(d -> showListener.onShow());
            dialog.setOnDismissListener(d -> showListener.onDismiss());
        }
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.CTMultipleImagesEditDialogAnimation);
        // MATCH_PARENT makes the sheet span the screen's width, and WRAP_CONTENT lets the 260 dp
        // content decide its height.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }
}
