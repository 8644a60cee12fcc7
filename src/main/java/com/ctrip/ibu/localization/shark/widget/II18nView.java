package com.ctrip.ibu.localization.shark.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;

import androidx.customview.view.AbsSavedState;

import com.ctrip.ibu.localization.shark.appid.SharkApplicationContract;

/**
 * Interface of view with multi-language supports.
 */
public interface II18nView extends SharkApplicationContract {

    String MULTI_LAN_PREFIX = "key.";

    /**
     * Returns context of this view.
     */
    Context getI18nContext();

    /**
     * Returns the view supporting multi-languages.
     */
    TextView getI18nView();

    /**
     * Returns shark mapping key.
     *
     * @return Shark key.
     */
    String getI18nKey();

    /**
     * Returns multi-language text of current {@code Shark ApplicationId} for current locale.
     *
     * @return Multi-language text of current {@code Shark ApplicationId} for current locale.
     */
    String getI18nText();

    /**
     * Sets text for preview mode.
     *
     * @param text Preview text of this view.
     */
    void setPreviewText(String text);

    /**
     * Saved state of a multi-language view.
     */
    class SavedState extends AbsSavedState {

        /**
         * Both fields are written after the super state and read back in the same order. Change
         * writeToParcel and the Parcel constructor together.
         */
        public String sharkAppid;
        public boolean attrIdEnable;

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(sharkAppid);
            // The boolean travels as an int. The reader treats any nonzero value as true.
            out.writeInt(attrIdEnable ? 1 : 0);
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * The loader is passed to AbsSavedState so that the super state of custom view classes can
         * be unparceled.
         */
        @SuppressLint("NewApi")
        private SavedState(Parcel in, ClassLoader loader) {
            super(in, loader);
            sharkAppid = in.readString();
            attrIdEnable = in.readInt() != 0;
        }

        /**
         * Parcelable looks up a static field with this exact name. A ClassLoaderCreator lets the
         * framework supply a loader.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.ClassLoaderCreator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in, ClassLoader loader) {
                return new SavedState(in, loader);
            }

            @Override
            public SavedState createFromParcel(Parcel in) {
                // Without a caller-supplied loader, null is passed on.
                return new SavedState(in, null);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
