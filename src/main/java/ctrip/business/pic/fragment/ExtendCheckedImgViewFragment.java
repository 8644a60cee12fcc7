/*
 * Supplies the image viewer base class with its data by forwarding each overridden getter to a
 * listener set through setCheckedImgListener. Without a listener, every getter returns a neutral
 * default: zero for counts, positions and the maximum, and null for the lists, the multi-pic
 * fragment and the view.
 */
package ctrip.business.pic.fragment;

import android.view.View;

import ctrip.business.pic.album.model.ImageInfo;
import ctrip.business.pic.listener.CheckedImgViewLisrener;
import ctrip.business.pic.support.CheckedImgViewFragment;
import ctrip.business.pic.support.DestMultiPicChoiceFragment;

import java.util.ArrayList;

/**
 * 继承自ctrip图片查看器
 */

public class ExtendCheckedImgViewFragment extends CheckedImgViewFragment {
    /**
     * Delegate behind every getter. It is package-private and null by default, so it must be set
     * before the getters are called, or they return only defaults.
     */
    CheckedImgViewLisrener mListener;


    @Override
    public int getImageCount() {

        if (mListener != null) {
            return mListener.getImageCount();
        }
        return 0;

    }

    @Override
    public int getImagePosition() {

        if (mListener != null) {
            return mListener.getImagePosition();
        }

        return 0;

    }

    @Override
    public ArrayList<ImageInfo> getImages() {

        if (mListener != null) {
            return mListener.getImages();
        }

        return null;

    }

    @Override
    public int getMaxPicNum() {

        if (mListener != null) {
            return mListener.getMaxPicNum();
        }

        return 0;

    }

    @Override
    public DestMultiPicChoiceFragment getMultiPicFragment() {

        if (mListener != null) {
            return mListener.getMultiPicFragment();
        }

        return null;
    }

    @Override
    public ArrayList<ImageInfo> getSelectImages() {

        if (mListener != null) {
            return mListener.getSelectImages();
        }

        return null;

    }

    @Override
    public View getView() {
        if (mListener != null) {
            return mListener.getView();
        }
        return null;
    }


    /**
     * Replaces the delegate; passing null reverts all getters to their defaults.
     */
    public void setCheckedImgListener(CheckedImgViewLisrener listner) {
        this.mListener = listner;
    }
}
