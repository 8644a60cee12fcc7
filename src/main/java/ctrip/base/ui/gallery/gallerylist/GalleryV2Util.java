/*
 * Helpers for the gallery list: a global double-click guard, opening the photo detail viewer over
 * the image cells of a list, and showing or hiding a TextView depending on whether its text is
 * empty.
 */
package ctrip.base.ui.gallery.gallerylist;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import ctrip.base.ui.gallery.Gallery;
import ctrip.base.ui.gallery.ImageItem;
import ctrip.base.ui.gallery.PhotoViewDetailOption;
import ctrip.base.ui.gallery.gallerylist.model.GalleryV2ImageItem;
import ctrip.base.ui.gallery.gallerylist.model.GalleryV2SetInfo;
import ctrip.business.plugin.InvokFromPlatform;

import java.util.ArrayList;
import java.util.List;

public class GalleryV2Util {

    //true:fast, false:not fast
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A rejected click does not update lastClickTime. For example, clicks at 1000, 1300 and
        // 1450 ms give false, true, false, because the third is measured from 1000. A zero or
        // negative gap counts as not fast, and the state is shared by all callers.
        if ( 0 < timeD && timeD < 400 ) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    private static long lastClickTime = 0L;

    /**
     * Does nothing unless context is an Activity and totList is non-null. Only "image_cell" items
     * reach the viewer, and position is the index of the clicked item among them, matched by
     * identity; for example, in [header, imageA, imageB], clicking imageB gives 1. position stays
     * -1 if the item is not found.
     */
    public static void enterPicsDetail(Context context,GalleryV2ImageItem item,List<GalleryV2ImageItem> totList,GalleryV2SetInfo setInfo){
        if (context instanceof Activity && totList != null) {
            ArrayList<ImageItem> subImageList = new ArrayList<>();
            int position = -1;
            for(int i = 0 ; i < totList.size() ; i ++){
                GalleryV2ImageItem imageItem = totList.get(i);
                if ("image_cell".equals(imageItem.getCellStyleType())) {
                    subImageList.add(imageItem);
                    if (position <= 0 && imageItem == item) {
                        position = subImageList.size() - 1;
                    }
                }
            }

            PhotoViewDetailOption detailOption = new PhotoViewDetailOption();
            // Business code and browser settings are copied only when present; otherwise the
            // option keeps its defaults.
            if (setInfo != null) {
                detailOption.businessCode = setInfo.getBuChanel();
                if (setInfo.getImageBrowserConfigs() != null) {
                    detailOption.hideDownload = setInfo.getImageBrowserConfigs().hideSaveImageButton;
                    detailOption.customPageId = setInfo.getImageBrowserConfigs().pageId;
                }
            }

            detailOption.position = position;
            detailOption.platform = InvokFromPlatform.NATIVE;
            detailOption.images = subImageList;
            detailOption.needHideShareBtn = true;
            Gallery.openPhotoViewDetailPage((Activity) context, detailOption,null);
        }
    }

    /**
     * GONE releases the view's layout space, while the invisible variant below keeps that space
     * reserved.
     */
    public static void setTextViewGoneIfEmpty(TextView textView,String str){
        if (textView == null) {return;}

        if (TextUtils.isEmpty(str)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(str);
        }
    }

    public static void setTextViewInvisibleIfEmpty(TextView textView,String str){
        if (textView == null) {return;}

        if (TextUtils.isEmpty(str)) {
            textView.setVisibility(View.INVISIBLE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(str);
        }
    }

}
