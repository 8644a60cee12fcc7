/*
 * The grid pulls its album id, name, images, selection and selection cap through these calls, and
 * hands the title set-up and the done tap back to the picker.
 */
package ctrip.business.pic.listener;

import android.widget.TextView;

import ctrip.business.pic.album.model.ImageInfo;
import ctrip.business.pic.support.BaseAlbumFragment;
import ctrip.business.pic.support.DestBasePicChoiceFragment;

import java.util.ArrayList;

/** What the multi-choice picture grid asks of the picker that opened it. */
public interface DestMultiPicChoiceListener {
    int getAlbumId();

    String getDisplayName();

    ArrayList<ImageInfo> getImageContent();

    int getMaxPicNum();

    BaseAlbumFragment getPickerFragment();

    ArrayList<ImageInfo> getSelectImgs();

    /** The done button was tapped. */
    void haveDoneAction(TextView doneButton);

    /**
     * Gives the picker the grid's title bar and a colour string, so the picker can set up the
     * title's click handling.
     */
    void initClickListener(DestBasePicChoiceFragment.TitleView title, String colorStr);
}
