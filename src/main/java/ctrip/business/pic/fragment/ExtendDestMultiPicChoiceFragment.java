/*
 * Feeds the multi-picture choice base fragment by forwarding album data, selections and picker
 * lookups to a listener installed with setDestMultiPicListener. Getters fall back to zero, an
 * empty display name or null when no listener is present. The two action hooks, the done-button
 * handler and the title click setup, become no-ops in that case. The listener must therefore be
 * set before these methods run for the fragment to get any content or behaviour from here.
 */
package ctrip.business.pic.fragment;

import android.widget.TextView;

import ctrip.business.pic.album.model.ImageInfo;
import ctrip.business.pic.listener.DestMultiPicChoiceListener;
import ctrip.business.pic.support.BaseAlbumFragment;
import ctrip.business.pic.support.DestBasePicChoiceFragment;
import ctrip.business.pic.support.DestMultiPicChoiceFragment;

import java.util.ArrayList;

public class ExtendDestMultiPicChoiceFragment extends DestMultiPicChoiceFragment {
    /**
     * Sole source of data and actions for the overrides below; null until setDestMultiPicListener
     * is called.
     */
    private DestMultiPicChoiceListener mListener;

    @Override
    public int getAlbumId() {
        if (mListener != null) {
            return mListener.getAlbumId();
        }
        return 0;
    }

    @Override
    public String getDisplayName() {
        if (mListener != null) {
            return mListener.getDisplayName();
        }
        // The display name falls back to an empty string rather than null, unlike the list and
        // fragment getters.
        return "";

    }

    @Override
    public ArrayList<ImageInfo> getImageContent() {
        if (mListener != null) {
            return mListener.getImageContent();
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
    public BaseAlbumFragment getPickerFragment() {
        if (mListener != null) {
            return mListener.getPickerFragment();
        }
        return null;
    }

    @Override
    public ArrayList<ImageInfo> getSelectImgs() {
        if (mListener != null) {
            return mListener.getSelectImgs();
        }
        return null;
    }

    /**
     * Does nothing without a listener, so the top-right button gets no done behaviour from this
     * class.
     */
    @Override
    public void haveDoneAction(TextView mTopRightBtn) {
        if (mListener != null) {
            mListener.haveDoneAction(mTopRightBtn);
        }

    }

    /**
     * The title view and colour string are passed through unchanged; without a listener no click
     * handling is installed here.
     */
    @Override
    public void initClickListener(DestBasePicChoiceFragment.TitleView title, String coloStr) {
        if (mListener != null) {
            mListener.initClickListener(title, coloStr);
        }
    }

    public void setDestMultiPicListener(DestMultiPicChoiceListener listener) {
        this.mListener = listener;
    }
}
