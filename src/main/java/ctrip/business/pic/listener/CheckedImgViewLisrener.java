/*
 * The viewer reads the full image list, the current selection, the starting position and the
 * selection cap through these calls, along with the page's root view and its
 * DestMultiPicChoiceFragment.
 */
package ctrip.business.pic.listener;

import android.view.View;

import ctrip.business.pic.album.model.ImageInfo;
import ctrip.business.pic.support.DestMultiPicChoiceFragment;

import java.util.ArrayList;

/** What the large-picture viewer of the multi-choice album asks of the page that opened it. */
public interface CheckedImgViewLisrener {
    int getImageCount();

    ArrayList<ImageInfo> getImages();

    DestMultiPicChoiceFragment getMultiPicFragment();

    ArrayList<ImageInfo> getSelectImages();

    int getImagePosition();

    int getMaxPicNum();

    View getView();
}
