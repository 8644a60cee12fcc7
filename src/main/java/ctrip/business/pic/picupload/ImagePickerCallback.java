/*
 * The two outcomes of a pick: onPickCancel carries nothing, and onPickSuccess carries the list of
 * ImagePicker.ImageInfo.
 */
package ctrip.business.pic.picupload;

import java.util.ArrayList;

/** What the picker or camera hands back: the pictures taken or chosen, or that the user left. */
public interface ImagePickerCallback {
    void onPickCancel();

    void onPickSuccess(ArrayList<ImagePicker.ImageInfo> imageList);
}
