/*
 * Groups a flat list of gallery items into a three-level tag tree: super tag (classS), first tag
 * (classA) and second tag (classB), kept in insertion order. Missing values are filled in on the
 * items themselves: an empty classS becomes DEFAULT_CLASS_S_NAME, and an empty classA or classB
 * becomes the set's other key. initDataAsyn runs the grouping on a background thread and then
 * gives the resulting map and title list to the callback on the UI thread. The callback reads the
 * two fields at the moment it runs, not a copy taken when grouping ended.
 */
package ctrip.base.ui.gallery.gallerylist;

import android.text.TextUtils;

import ctrip.base.ui.gallery.gallerylist.model.GalleryV2ImageItem;
import ctrip.base.ui.gallery.gallerylist.model.GalleryV2SetInfo;
import ctrip.base.ui.gallery.gallerylist.model.ImageFirstTagModel;
import ctrip.base.ui.gallery.gallerylist.model.ImageSecondTagModel;
import ctrip.base.ui.gallery.gallerylist.model.ImageSuperTagModel;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GalleryV2DataHandleManager {
    public static final String DEFAULT_CLASS_S_NAME = "default_class_s_name";

    /**
     * Maps each super tag name to its model; iteration follows the order in which each classS
     * first appears in the input list.
     */
    LinkedHashMap<String, ImageSuperTagModel> mAllData;
    /**
     * Holds each distinct classS value in first-appearance order, matching the key order of
     * mAllData.
     */
    List<String> sTitles;
    /**
     * When either argument is null, nothing happens and the previous results stay in place, or
     * stay null on the first run. Items are changed in place: a null type becomes TYPE_PHOTO.
     */
    final void startHandleData(GalleryV2SetInfo setInfo,List<GalleryV2ImageItem> gotList){
        if (gotList != null && setInfo != null) {
            String otherName = setInfo.getOtherKey();
            String specialName = setInfo.getSpecialKey();
            sTitles = new ArrayList<>();
            mAllData = new LinkedHashMap<>();
            for (int i = 0; i < gotList.size(); i++) {
                GalleryV2ImageItem itemModel = gotList.get(i);
                if (itemModel.getImageType() == null) {
                    itemModel.setImageType(GalleryV2ImageItem.GalleryImageType.TYPE_PHOTO);
                }
                if (TextUtils.isEmpty(itemModel.getClassS())) {
                    itemModel.setClassS(DEFAULT_CLASS_S_NAME);
                }
                // The lookup happens after classS is defaulted, so all items without a classS
                // share one super tag.
                ImageSuperTagModel superTagModel = mAllData.get(itemModel.getClassS());
                boolean isNewLabelS = false;
                boolean isNewLabelA = false;
                boolean isNewLabelB = false;

                if (TextUtils.isEmpty(itemModel.getClassA())) {
                    itemModel.setClassA(otherName);
                }
                // A new super tag is built with this item's classA and is stored in mAllData only
                // at the end of the loop body, after the item has been filed.
                if (superTagModel == null) {
                    isNewLabelS = true;
                    superTagModel = new ImageSuperTagModel(itemModel.getClassS(), itemModel.getClassA(), specialName, otherName);
                }

                ImageFirstTagModel firstTagModel = null;
                // Items whose classA equals the other key go into the super tag's dedicated other
                // bucket rather than a named one; for example, with other key "Other", an item
                // with an empty classA lands there.
                if (itemModel.getClassA() != null && itemModel.getClassA().equals(otherName)) {
                    firstTagModel = superTagModel.getOtherKeyModel();
                } else if (!superTagModel.isContainNormalFirstTagKey(itemModel.getClassA())) {
                    isNewLabelA = true;
                    firstTagModel = new ImageFirstTagModel(itemModel.getClassS(), itemModel.getClassA(), specialName, otherName);
                } else {
                    firstTagModel = superTagModel.getNormalModel(itemModel.getClassA());
                }

                ImageSecondTagModel secondTagModel = null;
                if (TextUtils.isEmpty(itemModel.getClassB())) {
                    itemModel.setClassB(otherName);
                }
                // The special key is checked before the other key, and each selects a fixed bucket
                // on the first tag; only other names create or reuse a named second tag.
                if (itemModel.getClassB().equals(specialName)) {
                    secondTagModel = firstTagModel.getSpecialSecondTagModel();
                } else if (itemModel.getClassB().equals(otherName)) {
                    secondTagModel = firstTagModel.getOtherSecondTagModel();
                } else if (!firstTagModel.isContainNormalTagKey(itemModel.getClassB())) {
                    isNewLabelB = true;
                    secondTagModel = new ImageSecondTagModel(itemModel.getClassA(), itemModel.getClassB());
                } else {
                    secondTagModel = firstTagModel.getNormalSecondTagModel(itemModel.getClassB());
                }
                secondTagModel.addImageItem(itemModel);
                // doCount is called once for every item filed under this first tag, whichever
                // second tag received it.
                firstTagModel.doCount();

                // New models are attached only after the item is added, in the order second tag
                // into first tag, first tag into super tag, then super tag into the map, so each
                // new model already holds its first item when it is attached.
                if (isNewLabelB) {
                    firstTagModel.setNormalSecondTagModel(itemModel.getClassB(), secondTagModel);
                }
                if (isNewLabelA) {
                    superTagModel.setNormalModel(itemModel.getClassA(), firstTagModel);
                }
                if (isNewLabelS) {
                    mAllData.put(itemModel.getClassS(), superTagModel);
                    sTitles.add(itemModel.getClassS());
                }
            }
            // After all items are placed, doAllKeyModel runs only for super tags whose normal
            // count is above one; a super tag reporting a count of 1 is left as is.
            for (String superKey : mAllData.keySet()) {
                if (mAllData.get(superKey) != null && mAllData.get(superKey).getNorMalCount() > 1) {
                    mAllData.get(superKey).doAllKeyModel();
                }
            }
        }
    }

    public interface DataCallback {
        void onHandleComplete(Map<String, ImageSuperTagModel> allData, List<String> sTitles);
    }

    /**
     * Returns at once. If the first run had a null argument, the callback receives null for both
     * values.
     */
    public void initDataAsyn(final GalleryV2SetInfo setInfo, final List<GalleryV2ImageItem> gotList,final DataCallback callback) {
        ThreadUtils.runOnBackgroundThread(new Runnable(){
            @Override
            public void run() {
                startHandleData(setInfo,gotList);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onHandleComplete(mAllData,sTitles);
                        }
                    }
                });
            }
        });
    }
}
