/*
 * Connects the filter selection dialog to the shared image list. showDialog fills the widget from
 * the current image's saved filter state. onFilterSelectChanged previews each output bitmap in the
 * host view. onDialogDismiss writes the final choice back into the models, either for every image
 * or only for the one being edited. syncProduceFilter applies a named filter to a bitmap through
 * the shared CPU filter. It resolves the name to a path through a map that is built lazily on
 * first use. currentImageItem links a show call to its dismiss and is cleared afterwards.
 */
package ctrip.business.pic.edit.imagesedit.manager;

import android.graphics.Bitmap;
import android.text.TextUtils;

import ctrip.business.pic.album.filter.FilterModel;
import ctrip.business.pic.album.filter.utils.FilterModelUtils;
import ctrip.business.pic.edit.filter.CTCpuFilter;
import ctrip.business.pic.edit.filter.CTFilterSelectDialog;
import ctrip.business.pic.edit.filter.CTFilterSelectWidget;
import ctrip.business.pic.edit.filter.CTFilterSelectedModel;
import ctrip.business.pic.edit.imagesedit.CTMultipleImagesEditActivity;
import ctrip.business.pic.edit.imagesedit.model.CTImageFilterModel;
import ctrip.business.pic.edit.imagesedit.model.CTMultipleImagesEditImageModel;
import ctrip.foundation.FoundationContextHolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class CTMultipleImagesEditFilterManager implements CTFilterSelectDialog.FilterSelectDialogListener {
    private CTMultipleImagesEditActivity view;
    private CTFilterSelectDialog filterSelectDialog;
    private CTFilterSelectWidget filterSelectWidget;
    private CTCpuFilter ctCpuFilter;
    /**
     * Set by showDialog and cleared on dismiss or destroy. It identifies which image receives a
     * non-apply-all choice.
     */
    private CTMultipleImagesEditImageModel currentImageItem = null;

    private ArrayList<CTMultipleImagesEditImageModel> mImages;

    /**
     * Maps each filter's senseName to its path. It is filled once, on the first syncProduceFilter
     * call.
     */
    private LinkedHashMap<String, String> filterModelPathMap = new LinkedHashMap<>();

    public CTMultipleImagesEditFilterManager(CTMultipleImagesEditActivity activity, ArrayList<CTMultipleImagesEditImageModel> images) {
        this.view = activity;
        this.ctCpuFilter = new CTCpuFilter();
        this.mImages = images;
    }

    private void initFilterModelData() {
        // Builds the map only while it is empty, so later calls reuse it. If no filter data comes
        // back, the map stays empty and the lookup in syncProduceFilter yields null.
        if (filterModelPathMap == null || filterModelPathMap.size() == 0) {
            List<FilterModel> allFilterData = FilterModelUtils.getFilterData(FoundationContextHolder.context, null);
            if (allFilterData == null || allFilterData.size() == 0) {
                return;
            } else {
                // The first entry of the filter list is dropped before mapping, so it never gets a
                // path.
                allFilterData.remove(0);
            }
            for (int i = 0; i < allFilterData.size(); i++) {
                FilterModel filterModel = allFilterData.get(i);
                filterModelPathMap.put(filterModel.senseName, filterModel.path);
            }
        }
    }

    public void destroy() {
        if (ctCpuFilter != null) {
            ctCpuFilter.destroy();
        }
        currentImageItem = null;
    }

    @Override
    public void onDialogDismiss() {

        // The top menu is restored before the null check, so it comes back even if the widget was
        // never created.
        view.setTopMenuViewVisibility(true);

        if (filterSelectWidget == null) {
            return;
        }

        CTFilterSelectedModel selectModel = filterSelectWidget.getCurrentFilterSelectedModel();

        // Decides whether the choice covers every image or only the current one.
        boolean alreadyApplyAll = selectModel.isAlreadyApplyAll();

        for (int i = 0; i < mImages.size(); i++) {
            CTMultipleImagesEditImageModel image = mImages.get(i);
            CTImageFilterModel imageFilterModel = image.getFilter();

            if (imageFilterModel == null) {
                imageFilterModel = new CTImageFilterModel();
                image.setFilter(imageFilterModel);
            }

            // Without apply-all, every image's applied name is cleared. This breaks any earlier
            // apply-all link, so that flag reads false when the dialog next opens.
            if (alreadyApplyAll) {
                imageFilterModel.setAppliedName(selectModel.getFilterName());
            } else {
                imageFilterModel.setAppliedName(null);
            }

            // The chosen images get the new filter name and strength. Their edit path is set to
            // null, so an output saved for the old filter is not kept.
            if (alreadyApplyAll || currentImageItem == image) {
                imageFilterModel.setFilterName(selectModel.getFilterName());
                imageFilterModel.setStrength(selectModel.getStrength());

                image.setEditPath(null);
            }
        }

        // Only the view at the current index is refreshed here, even when apply-all changed every
        // model.
        if (alreadyApplyAll) {
            view.updateImageEditViewFilterWithPosition(view.getCurrentIndex());
        }

        if (filterSelectWidget != null) {
            filterSelectWidget.clearBitmap();
        }

        currentImageItem = null;

    }

    @Override
    public void onDialogShow() {
        view.setTopMenuViewVisibility(false);
    }

    @Override
    public void onFilterSelectChanged(CTFilterSelectedModel info) {

        // A null output bitmap leaves the current preview untouched.
        Bitmap outpbp = info.getOutputBp();

        if (outpbp != null) {
            view.setCurrentImageViewBitmap(outpbp);
        }
    }

    public void showDialog(int currentIndex, Bitmap currentBitmap, String originalPath) {

        // The dialog and widget are created once and reused. The shared CPU filter is handed to
        // the widget so previews and syncProduceFilter use one instance.
        if (filterSelectDialog == null) {
            filterSelectDialog = CTFilterSelectDialog.create(view);
            filterSelectDialog.setFilterSelectDialogListener(this);

            filterSelectWidget = filterSelectDialog.filterSelectWidget;
            filterSelectWidget.setCTCpuFilter(ctCpuFilter);
        }

        // For an out-of-range index, currentImageItem keeps its previous value. That is null after
        // a dismiss, so no dialog opens.
        if (mImages.size() > currentIndex) {
            currentImageItem = mImages.get(currentIndex);
        }

        if (currentImageItem != null) {

            CTFilterSelectedModel selectModel = new CTFilterSelectedModel();
            CTImageFilterModel imageFilterModel = currentImageItem.getFilter();
            if (imageFilterModel == null) {
                imageFilterModel = new CTImageFilterModel();
                currentImageItem.setFilter(imageFilterModel);
            }

            // An image with no filter state starts at strength 0.9. Otherwise its saved strength
            // is restored.
            if (imageFilterModel.emptyFilterState()) {
                selectModel.setStrength(0.9f);
            } else {
                selectModel.setStrength(imageFilterModel.getStrength());
            }
            // The apply-all box starts checked only when the applied name is non-empty and equals
            // this image's filter name. For example, applied "A" with filter "A" gives true, while
            // applied "A" with filter "B" gives false.
            selectModel.setAlreadyApplyAll(!TextUtils.isEmpty(imageFilterModel.getAppliedName()) && imageFilterModel.getAppliedName().equals(imageFilterModel.getFilterName()));
            selectModel.setFilterName(imageFilterModel.getFilterName());
            selectModel.setInputBp(currentBitmap);
            selectModel.setOriginalPath(originalPath);
            filterSelectWidget.setFilterData(selectModel);
            filterSelectDialog.show();
        }

    }

    /**
     * Makes sure the name-to-path map is built, then filters synchronously. An unknown name passes
     * a null path to the CPU filter.
     */
    public Bitmap syncProduceFilter(Bitmap bp, String filterName, float strength) {
        initFilterModelData();
        return ctCpuFilter.syncProduceFilter(bp, filterModelPathMap.get(filterName), strength);
    }


}
