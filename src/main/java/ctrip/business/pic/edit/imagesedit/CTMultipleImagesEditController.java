/*
 * Runs a screen that edits several images at once. It keeps the list of image models that the
 * activity pages through, and lets the user add images from the album up to a cap of 30, delete
 * one after confirming, crop, and add tags. Bitmaps are loaded and filtered on a background thread
 * and drawn back on the UI thread. The list may end with a blank placeholder item, and hasBlank
 * and getRelImageCount account for it wherever the count matters. When editing is done, each real
 * image gets a saved edit path, and the result goes to the callback registered under the
 * activity's callback id.
 */
package ctrip.business.pic.edit.imagesedit;

import android.graphics.Bitmap;
import android.text.TextUtils;

import ctrip.android.basecupui.dialog.CtripUIDialog;
import ctrip.android.basecupui.dialog.CtripUIDialogConfig;
import ctrip.android.basecupui.dialog.IBaseDialogInterface;
import ctrip.business.pic.album.AlbumCore;
import ctrip.business.pic.album.core.AlbumCallback;
import ctrip.business.pic.album.core.AlbumConfig;
import ctrip.business.pic.album.model.ImagePickerImageInfo;
import ctrip.business.pic.album.model.VideoInfo;
import ctrip.business.pic.edit.CTImageEditMode;
import ctrip.business.pic.edit.CTImageEditUtils;
import ctrip.business.pic.edit.CTImageEditView;
import ctrip.business.pic.edit.clip.CTImageClipScaleType;
import ctrip.business.pic.edit.imagesedit.model.CTImageClipModel;
import ctrip.business.pic.edit.imagesedit.model.CTImageFilterModel;
import ctrip.business.pic.edit.imagesedit.model.CTMultipleImagesEditConfig;
import ctrip.business.pic.edit.imagesedit.model.CTMultipleImagesEditImageModel;
import ctrip.business.pic.edit.imagesedit.model.CTMultipleImagesEditResult;
import ctrip.business.pic.edit.imagesedit.model.Coordinate;
import ctrip.business.pic.edit.imagesedit.utils.ImageEditPicExifUtil;
import ctrip.business.pic.edit.imagesedit.utils.MultipleImagesCompressUtil;
import ctrip.business.pic.edit.imagesedit.utils.MultipleImagesEditLogUtil;
import ctrip.business.pic.edit.imagesedit.utils.MultipleImagesEditUtil;
import ctrip.business.pic.edit.tags.CTAddTagModel;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CTMultipleImagesEditController {

    private CTMultipleImagesEditActivity view;

    /**
     * The background runnables share this list with the UI thread. handleCallbackImages copies it,
     * and the EXIF and loading tasks read it.
     */
    private volatile ArrayList<CTMultipleImagesEditImageModel> mImages;

    private CTMultipleImagesEditConfig mConfig;
    /**
     * These aspect-ratio bounds come from the config in the constructor and are passed to every
     * MultipleImagesCompressUtil.getBitmap call here.
     */
    private float minAspectRatio = 0;
    private float maxAspectRatio = 0;

    /**
     * Set by finish and onDestroy. isCanStopTask reads it so that pending background loads give up
     * once the screen is closing.
     */
    private boolean isFinished;

    public CTMultipleImagesEditController(CTMultipleImagesEditActivity view,
                                          ArrayList<CTMultipleImagesEditImageModel> models,
                                          CTMultipleImagesEditConfig config) {
        this.view = view;
        this.mImages = models;
        this.mConfig = config;

        minAspectRatio = config.getMinAspectRatio();
        maxAspectRatio = config.getMaxAspectRatio();

        // This reads mImages, so it has to run after the fields above are assigned.
        fetchImagesExif();
    }

    private void onDiscardConfirmed() {
        finish();
    }

    /**
     * Waits 100 ms on the view's queue, then switches the view to TAG mode and rebuilds every
     * sticker tag from the model's list. Clearing first keeps repeated draws from stacking
     * duplicate tags. A null tag list adds nothing.
     */
    private void addAllTagsViews(final CTMultipleImagesEditImageModel model, final CTImageEditView imageEditView) {
        if (imageEditView != null && model != null) {
            final List<CTAddTagModel> tags = model.getTags();
            if (tags != null) {
                imageEditView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        imageEditView.setMode(CTImageEditMode.TAG);
                        imageEditView.removeAllStickerTagView();
                        for (CTAddTagModel tagModel : tags) {
                            imageEditView.addStickerTagView(view, tags, tagModel, view.getSelectTagUrl(model.getCoordinate()));
                        }
                    }
                }, 100);
            }
        }
    }
    private void addTagView(CTImageEditView imageEditView, List<CTAddTagModel> models, CTAddTagModel model, Coordinate coordinate) {
        imageEditView.addStickerTagView(view, models, model, view.getSelectTagUrl(coordinate));
    }
    /**
     * The watermark is added only when the config has one whose text and icon are both non-empty.
     */
    private void addWatermark(CTImageEditView imageEditView) {
        if (mConfig.getWatermarkConfig() != null && !TextUtils.isEmpty(mConfig.getWatermarkConfig().getWatermarkText())
                && !TextUtils.isEmpty(mConfig.getWatermarkConfig().getWatermarkIcon())) {
            imageEditView.addWatermark(mConfig.getWatermarkConfig());
        }
    }


    /**
     * Shows loading, then writes edit paths on a background thread. Back on the UI thread it
     * closes the screen, drops the placeholder, clears per-model attributes and hands the result
     * to the registered callback, if any.
     */
    private void callbackDataAndClose() {
        view.showLoading();
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                handleCallbackImages();
                final CTMultipleImagesEditResult resultModel = new CTMultipleImagesEditResult();
                resultModel.setImages(mImages);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        view.dismissLoading();
                        finish();
                        if (hasBlank()) {
                            final int p = mImages.size() - 1;
                            mImages.remove(p);
                            view.adapterNotifyItemRemoved(p);
                        }
                        for (CTMultipleImagesEditImageModel model : mImages) {
                            // hasBlank reads this inner attribute, so the placeholder check above
                            // must run before it is cleared.
                            model.innerSetImageAttribute(null);
                        }
                        // The callback is found by the id the activity received. If no callback is
                        // stored for that id, nothing is reported.
                        CTMultipleImagesEditManager.CTMultipleImagesEditCallback callback = CTMultipleImagesEditManager.getCallbackByCallbackId(view.mCallBackId);
                        if (callback != null) {
                            callback.onResultCallback(resultModel);
                        }
                    }
                });
            }
        });

    }
    /**
     * Turns picked album images into edit models and inserts them before the blank placeholder. If
     * an existing model's applied filter name equals its filter name, the last such model's filter
     * is copied into each new model. A new model is kept only while the real count plus the new
     * ones stays under 30. For example, with 28 real images and 5 picked, only 2 are kept.
     */
    private void doAddImages(ArrayList<ImagePickerImageInfo> models) {
        if (models == null || models.size() == 0) {
            return;
        }
        CTMultipleImagesEditImageModel appliedModel = null;
        for (CTMultipleImagesEditImageModel model : mImages) {
            if (model.getFilter() != null && !TextUtils.isEmpty(model.getFilter().getAppliedName()) && model.getFilter().getAppliedName().equals(model.getFilter().getFilterName())) {
                appliedModel = model;
            }
        }
        ArrayList<CTMultipleImagesEditImageModel> newImages = new ArrayList<>();
        for (ImagePickerImageInfo model : models) {
            CTMultipleImagesEditImageModel newModel = new CTMultipleImagesEditImageModel();
            newModel.setImagePath(model.imagePath);
            CTImageFilterModel filterModel = new CTImageFilterModel();
            if (appliedModel != null && appliedModel.getFilter() != null) {
                filterModel.setAppliedName(appliedModel.getFilter().getAppliedName());
                filterModel.setFilterName(appliedModel.getFilter().getFilterName());
                filterModel.setStrength(appliedModel.getFilter().getStrength());
            }
            newModel.setFilter(filterModel);
            if (getRelImageCount() + newImages.size() < 30) {
                newImages.add(newModel);
            }
        }
        // Insertion happens only when a placeholder is present; without one the list is left as it
        // was.
        if (hasBlank()) {
            final int p = mImages.size() - 1;
            mImages.addAll(p, newImages);
            view.adapterNotifyItemRangeInserted(p, newImages.size());
        }
        // Once 30 real images are reached, the trailing blank item is removed from both the list
        // and the adapter.
        if (hasBlank() && getRelImageCount() >= 30) {
            final int p = mImages.size() - 1;
            mImages.remove(p);
            view.adapterNotifyItemRemoved(p);
        }
    }
    /**
     * Ignores an index past the end. If the list becomes empty, it finishes the same way the done
     * button does, with no images to report.
     */
    private void doRemoveCurrentItem(int index) {
        if (mImages != null && mImages.size() > index) {
            mImages.remove(index);
            view.adapterNotifyItemRemoved(index);
        }
        if (mImages != null && mImages.size() == 0) {
            callbackDataAndClose();
        }
    }

    /**
     * setWillNotDraw(false) makes the view run its own drawing. The watermark and tags are
     * re-added on each redraw of the image.
     */
    private void drawImageViewCover(final CTImageEditView imageView, Bitmap image, CTMultipleImagesEditImageModel model) {
        imageView.setWillNotDraw(false);
        imageView.setImageBitmap(image);
        addWatermark(imageView);
        addAllTagsViews(model, imageView);
    }

    /**
     * Counts the images without the trailing placeholder. Every check against the cap of 30 uses
     * this count.
     */
    private int getRelImageCount() {
        if (hasBlank()) {
            return mImages.size() - 1;
        } else {
            return mImages.size();
        }
    }

    /**
     * Runs on a background thread. It skips the blank placeholder, leaving mImages untouched, and
     * gives every other image an edit path.
     */
    private void handleCallbackImages() {

        // The copy holds the same model objects as mImages, so the paths set below change the
        // models in mImages.
        final ArrayList<CTMultipleImagesEditImageModel> images = new ArrayList<>(mImages);
        if (hasBlank() && images.size() > 0) {
            images.remove(images.size() - 1);
        }

        for (CTMultipleImagesEditImageModel model : images) {

            // An image without a filter is still re-encoded through getBitmap with the aspect
            // bounds and saved. If saving returns empty, the original image path becomes the edit
            // path.
            if (model.getFilter() == null || model.getFilter().emptyFilterState()) {
                String editPath = CTImageEditUtils.saveBitmapToInternalSDCard(MultipleImagesCompressUtil.getBitmap(model.getImagePath(), minAspectRatio, maxAspectRatio));
                if (TextUtils.isEmpty(editPath))
                    editPath = model.getImagePath();
                model.setEditPath(editPath);
            } else {
                String originPath = model.getImagePath();
                String editPath = model.getEditPath();

                // A filtered image is rebuilt from the original image path, not from any stored
                // edit path. If decoding fails, the previous edit path is kept.
                Bitmap originBitmap = MultipleImagesCompressUtil.getBitmap(model.getImagePath(), minAspectRatio, maxAspectRatio);
                if (originBitmap == null) {
                    originPath = model.getImagePath();
                    editPath = model.getEditPath();
                } else {
                    // The filter runs synchronously on this background thread. Both bitmaps are
                    // recycled once the result has been saved.
                    Bitmap afterEditBitmap = view.syncProduceFilter(originBitmap, model.getFilter().getFilterName(),
                            model.getFilter().getStrength());
                    if (originBitmap != null) {
                        originBitmap.recycle();
                    }
                    String saveFilterPath = CTImageEditUtils.saveBitmapToInternalSDCard(afterEditBitmap);
                    if (!TextUtils.isEmpty(saveFilterPath)) {
                        editPath = saveFilterPath;
                    }
                    if (afterEditBitmap != null) {
                        afterEditBitmap.recycle();
                    }
                }

                // If there is still no edit path, the path returned by
                // copyToInternalSDCardIfNotInternal for the image path is used.
                if (TextUtils.isEmpty(editPath)) {
                    editPath = MultipleImagesEditUtil.copyToInternalSDCardIfNotInternal(
                            model.getImagePath());
                }
                model.setImagePath(originPath);
                model.setEditPath(editPath);
            }
        }
    }

    /**
     * The last model's inner attribute is read without a null check. An empty list returns false.
     */
    private boolean hasBlank() {
        if (mImages.size() > 0) {
            return mImages.get(mImages.size() - 1).innerGetImageAttribute().isBlank();
        }
        return false;
    }

    /**
     * Returns true when the model is more than one position away from the current page, or when
     * the screen has finished. Loads call it to drop their work early.
     */
    private boolean isCanStopTask(CTMultipleImagesEditImageModel model) {
        boolean result = !isClosePosition(model) || isFinished;
        if (result) {
            LogUtil.d("isCanStopTask = true p=");
        }
        return result;
    }

    /**
     * Looks up the model by identity, not by equality. With current index 3, models at 2, 3 and 4
     * count as close. A model no longer in the list also returns true.
     */
    private boolean isClosePosition(CTMultipleImagesEditImageModel model) {
        if(mImages == null){
            return false;
        }
        int selectP = view.getCurrentIndex();
        int p = -1;
        for (int i = 0; i < mImages.size(); i++) {
            if(model == mImages.get(i)){
                p = i;
                break;
            }
        }
        if(p < 0){
            return true;
        }
        return p == selectP || p - 1 ==  selectP || p + 1 ==  selectP;
    }

    /**
     * The caller passes the view's current filter as g and the model's filter as m. If one side is
     * null, a refresh is needed only when the other has a non-empty filter name. If both are in
     * the empty state, none is needed. Otherwise a refresh is needed when g's name is null, the
     * names differ, or the strengths differ.
     */
    private static boolean needRefreshFilter(CTImageFilterModel g, CTImageFilterModel m) {
        if (g == null || m == null) {
            if (g == null && m != null && !TextUtils.isEmpty(m.getFilterName())) {
                return true;
            } else
                return m == null && g != null && !TextUtils.isEmpty(g.getFilterName());
        }

        if (g.emptyFilterState() && m.emptyFilterState()) {
            return false;
        }

        if (g.getFilterName() == null || !(g.getFilterName().equals(m.getFilterName()))
                || m.getStrength() != g.getStrength()) {
            return true;
        }

        return false;
    }

    /**
     * Resets the error flag, then loads on a background thread. isCanStopTask is checked again
     * after each slow step and on the UI thread, because the user may have paged away meanwhile.
     */
    private void showBitmapOnEditView(final CTMultipleImagesEditImageModel model, final CTImageEditView imageEditView) {
        model.innerGetImageAttribute().setErrorLoad(false);
        if (isCanStopTask(model)) {
            return;
        }

        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                if (isCanStopTask(model)) {
                    return;
                }

                Bitmap originBitmap = null;
                Bitmap filterBitmap = null;
                // An existing edit path already holds the filtered result, so it is shown without
                // filtering again. In that case originBitmap stays null.
                if (!TextUtils.isEmpty(model.getEditPath())) {
                    filterBitmap = MultipleImagesCompressUtil.getBitmap(model.getEditPath(), minAspectRatio, maxAspectRatio);
                } else {

                    if (isCanStopTask(model)) {
                        return;
                    }
                    Bitmap bitmap = MultipleImagesCompressUtil.getBitmap(model.getImagePath(), minAspectRatio, maxAspectRatio);
                    if (isCanStopTask(model)) {
                        return;
                    }
                    // A filter is applied only when the model has a non-empty filter and
                    // isFilterSDKUserAble is true; otherwise the raw bitmap is shown.
                    if (model.getFilter() != null && !model.getFilter().emptyFilterState()) {
                        if (MultipleImagesEditUtil.isFilterSDKUserAble()) {
                            filterBitmap = view.syncProduceFilter(bitmap, model.getFilter().getFilterName(), model.getFilter().getStrength());
                            // If the filter returned the same object, or the source is null or
                            // recycled, the source is kept as originBitmap. Otherwise the source
                            // is recycled, because only filterBitmap will be drawn.
                            if (bitmap == filterBitmap || bitmap == null || bitmap.isRecycled()) {
                                originBitmap = bitmap;
                            } else {
                                bitmap.recycle();
                            }
                        } else {
                            originBitmap = bitmap;
                        }
                    } else {
                        originBitmap = bitmap;
                    }
                }

                if (isCanStopTask(model)) {
                    return;
                }

                final Bitmap finalOriginBitmap = originBitmap;
                final Bitmap finalFilterBitmap = filterBitmap;
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isCanStopTask(model)) {
                            return;
                        }
                        // Marked as a load error only when neither bitmap exists.
                        if (finalFilterBitmap == null && finalOriginBitmap == null) {
                            model.innerGetImageAttribute().setErrorLoad(true);
                        }
                        // When the filtered bitmap is drawn, the view takes the model's filter, so
                        // needRefreshFilter finds no difference later. Drawing the raw bitmap sets
                        // the view's filter to null.
                        if(finalFilterBitmap != null){
                            imageEditView.setNewFilterModel(model.getFilter());
                            drawImageViewCover(imageEditView, finalFilterBitmap, model);
                        }else{
                            imageEditView.setNewFilterModel(null);
                            drawImageViewCover(imageEditView, finalOriginBitmap, model);
                        }
                    }
                });
            }
        });
    }
    /**
     * Reads the tag string stored under the key from, but only when the object's scen field is
     * empty or MediaEdit. That string plus the whole object become a new tag, which is appended to
     * the current model's tag list and drawn on the current view.
     */
    public void addTag(JSONObject object, String from){
        String scene = "";
        String poiItemJsonString = null;
        try {
            if(object != null){
                scene = object.optString("scen");
                if(TextUtils.isEmpty(scene) || "MediaEdit".equals(scene)){
                    // getString throws when the key is missing. The catch then leaves the string
                    // null, and the method returns without adding a tag.
                    poiItemJsonString = object.getString(from);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(TextUtils.isEmpty(poiItemJsonString)){
            return;
        }
        CTMultipleImagesEditImageModel currentModel = view.getCurrentImageModel();
        CTImageEditView imageEditView = view.getCurrentImageEditView();
        if(currentModel != null && imageEditView != null){
            CTAddTagModel tagModel = new CTAddTagModel();
            tagModel.setITag(poiItemJsonString);
            tagModel.setPoi(object.toString());

            if (currentModel.getTags() == null) {
                currentModel.setTags(new ArrayList<CTAddTagModel>());
            }
            currentModel.getTags().add(tagModel);
            addTagView(imageEditView, currentModel.getTags(), tagModel, currentModel.getCoordinate());
        }
    }
    /**
     * Collects the paths of models that have no coordinate and reads a photo location for each on
     * a background thread. On the UI thread, every model whose path matches gets the location
     * found. Models with the same path share one lookup. A path with no location leaves the
     * coordinate null, so a later call tries it again.
     */
    public void fetchImagesExif() {
        final Map<String, Coordinate> map = new HashMap<>();
        for (CTMultipleImagesEditImageModel model : mImages) {
            if (model.getCoordinate() == null) {//不重复执行
                map.put(model.getImagePath(), null);
            }
        }
        if (map.size() == 0) {
            return;
        }
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                for (String key : map.keySet()) {
                    Coordinate coordinate = ImageEditPicExifUtil.getPhotoLocation(key);
                    if (coordinate != null) {
                        // Only values of existing keys are replaced, so iterating keySet at the
                        // same time is not disturbed.
                        map.put(key, coordinate);
                    }
                }
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (CTMultipleImagesEditImageModel model : mImages) {
                            Coordinate coordinate = map.get(model.getImagePath());
                            if (coordinate != null) {
                                model.setCoordinate(coordinate);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Closes the activity and sets isFinished, so background loads still running stop.
     */
    void finish() {
        view.finish();
        isFinished = true;
    }

    /**
     * With no filter changes, the screen closes at once. Otherwise a discard dialog is shown, and
     * only its primary button closes the screen. If building the dialog fails, the error is
     * printed and the screen stays open.
     */
    public void onBackPress(boolean hasFilterDiff) {
        if (!hasFilterDiff) {
            finish();
            return;
        }

        CtripUIDialogConfig config = new CtripUIDialogConfig(CtripUIDialogConfig.CtripUIDialogType.TITLE_TEXT_TWOCHOICE_HORIZONTAL);
        config.setCancelAble(true);
        config.setTitle("是否放弃当前图片编辑?");
        config.setPrimaryBtnText("确定");
        config.setMinorBtn0Text("继续编辑");
        config.setCancelAble(true);
        config.setPrimaryBtnClickListener(()-> CTMultipleImagesEditController.this.onDiscardConfirmed());
        try {
            CtripUIDialog dialog = new CtripUIDialog(view, config);
            dialog.show();
        } catch (Exception e) {

            e.printStackTrace();

        }

    }


    /**
     * Opens the album for images only, limited to the slots left under 30. For example, 26 real
     * images allow 4 more. Both selection callbacks go through doAddImages, which checks the cap
     * again.
     */
    public void onClickAddItem() {
        if (mImages == null) {
            return;
        }

        AlbumConfig config = new AlbumConfig();
        config.showViewMode(AlbumConfig.ViewMode.IMG).setAlbumTheme(AlbumConfig.AlbumTheme.BLUE)
                .setFinishText("下一步").setMaxCount(30 - getRelImageCount());
        AlbumCore.create(config).start(view, new AlbumCallback() {

            @Override
            public void imageFilterSelected(ImagePickerImageInfo originImage, ImagePickerImageInfo filterImage) {
                // A filtered pick becomes a single entry whose image path is the filtered file.
                ArrayList<ImagePickerImageInfo> newModels = new ArrayList<>();
                ImagePickerImageInfo model = new ImagePickerImageInfo();
                model.filterName = filterImage.filterName;
                model.filterStrength = filterImage.filterStrength;
                model.imagePath = filterImage.imagePath;
                model.originImagePath = originImage.originImagePath;
                newModels.add(model);
                doAddImages(newModels);
            }

            @Override
            public void imageSelected(ArrayList<ImagePickerImageInfo> models) {
                doAddImages(models);
            }

            @Override
            public void imageSelectedCancel() {

            }

            @Override
            public void videoSelected(VideoInfo videoInfo) {

            }

            @Override
            public void videoSelectedCancel() {

            }

            @Override
            public void videoSelectedRecord() {

            }
        });
    }

    /**
     * Saves the cropped bitmap as the model's new image path and clears the edit path and the
     * filter, because the crop replaces the source. The scale type goes into the clip model, which
     * is created if missing. If saving fails, nothing changes.
     */
    public void onClipCallback(Bitmap bitmap, CTImageClipScaleType type, CTImageEditView myImageEditView, CTMultipleImagesEditImageModel myImagesEditImageModel) {
        if (bitmap != null && myImageEditView != null && myImagesEditImageModel != null) {

            String editPath = CTImageEditUtils.saveBitmapToInternalSDCard(bitmap);
            if (!TextUtils.isEmpty(editPath)) {
                CTImageClipModel clipModel = myImagesEditImageModel.getClip();
                if (clipModel == null) {
                    clipModel = new CTImageClipModel();
                }
                clipModel.setScaleType(type.getScaleType());
                myImagesEditImageModel.setClip(clipModel);
                myImagesEditImageModel.setImagePath(editPath);
                myImagesEditImageModel.setEditPath(null);
                myImagesEditImageModel.setFilter(null);
                drawImageViewCover(myImageEditView, bitmap, myImagesEditImageModel);
            }
        }
    }

    /**
     * The delete is logged first, even for an index that is then ignored. Removal waits for the
     * user to confirm, and removing the last item closes the editor.
     */
    public void onDeleteBtnClick(final int p) {
        MultipleImagesEditLogUtil.deleteLog(view.getBaseLogMap());
        if (mImages == null || mImages.size() <= 0) {
            return;
        }
        if (mImages.size() <= p) {
            return;
        }
        CtripUIDialogConfig dialogConfig = new CtripUIDialogConfig(CtripUIDialogConfig.CtripUIDialogType.TITLE_TEXT_TWOCHOICE_HORIZONTAL);
        dialogConfig.setCancelAble(true);
        dialogConfig.setTitle("要删除当前已选图片吗?");
        dialogConfig.setPrimaryBtnText("删除");
        dialogConfig.setMinorBtn0Text("取消");
        dialogConfig.setCancelAble(true);
        dialogConfig.setPrimaryBtnClickListener(new IBaseDialogInterface.IbuttonOnClickListener() {
            @Override
            public void onClick() {
                doRemoveCurrentItem(p);
            }
        });
        try {
            CtripUIDialog dialog = new CtripUIDialog(view, dialogConfig);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets isFinished without closing the activity, so background loads stop after the screen is
     * destroyed.
     */
    void onDestroy() {
        isFinished = true;
    }


    public void onDoneClick() {
        callbackDataAndClose();
    }

    /**
     * The page at p is reloaded only when its view still shows the default bitmap or its filter
     * differs from the model's. Positions out of range are ignored.
     */
    public void updateDisplayByPosition(int p) {

        if (p >= 0 && p < mImages.size()) {
            CTImageEditView imageEditView = view.getImageEditViewByPosition(p);
            CTMultipleImagesEditImageModel model = mImages.get(p);

            if (imageEditView != null && model != null) {
                if (imageEditView.isDefaultBitmap() || needRefreshFilter(imageEditView.getFilterModel(), model.getFilter())) {
                    showBitmapOnEditView(model, imageEditView);
                }
            }
        }

    }

}
