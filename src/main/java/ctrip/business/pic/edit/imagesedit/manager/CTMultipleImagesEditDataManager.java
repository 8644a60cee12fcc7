/*
 * Prepares incoming image models for a fresh editing session by clearing each model's applied
 * filter name. Processing is capped at MAX_COUNT_LIMIT models.
 */
package ctrip.business.pic.edit.imagesedit.manager;

import ctrip.business.pic.edit.imagesedit.model.CTMultipleImagesEditImageModel;

import java.util.ArrayList;

public class CTMultipleImagesEditDataManager {

    public final static int MAX_COUNT_LIMIT = 30;

    public static void initDataManager(ArrayList<CTMultipleImagesEditImageModel> source) {
        if (source == null) {
            return;
        }

        ArrayList<CTMultipleImagesEditImageModel> images;

        // With a source list of 35 models, only the first 30 are copied into the local list and
        // have their applied name cleared. The source list itself is not resized.
        if (source.size() > MAX_COUNT_LIMIT) {
            //截取
            images = new ArrayList<>();
            for (CTMultipleImagesEditImageModel m : source) {
                if (images.size() < MAX_COUNT_LIMIT) {
                    images.add(m);
                }
            }
        } else {
            images = source;
        }

        for (CTMultipleImagesEditImageModel m : images) {
            if (m.getFilter() != null) {
                m.getFilter().setAppliedName(null);
            }
        }
    }
}
