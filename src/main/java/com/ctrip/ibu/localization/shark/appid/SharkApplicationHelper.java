/*
 * Works out which Shark application ID a component uses and records whether that ID came from the
 * "sharkApplicationId" styled attribute. create checks three sources in order: the attribute, the
 * supplied default, and then I18nConstant's default ID. onSaveInstanceState writes both values to
 * a Bundle under fixed keys. onRestoreInstanceState takes the two values themselves, so the caller
 * must read those keys back. Setting an ID directly clears the attribute flag.
 */
package com.ctrip.ibu.localization.shark.appid;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.ctrip.ibu.localization.android.R;
import com.ctrip.ibu.localization.shark.util.I18nConstant;

public class SharkApplicationHelper implements SharkApplicationContract {
    private static final int[] ATTRS = {
            R.attr.sharkApplicationId};

    private static final String KEY_SHARK_APPLICATION_ID = "key_shark_application_id";
    private static final String KEY_SHARK_APPLICATION_ID_ATTR_ENABLE = "key_shark_application_id_attr_enable";
    private String sharkApplicationId;
    private boolean sharkApplicationIdAttrEnable = false;

    private SharkApplicationHelper() {
        //empty
    }

    public static SharkApplicationHelper create(Context context,
                                                AttributeSet attrs,
                                                int defStyleAttr,
                                                String defSharkAppId) {
        final SharkApplicationHelper helper = new SharkApplicationHelper();

        // Index 0 of the returned array matches ATTRS[0], the sharkApplicationId attribute. The
        // default style resource is 0, so only attrs, defStyleAttr and the theme can supply the
        // value.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ATTRS, defStyleAttr, 0);

        //get the shark application Id.
        if (typedArray.hasValue(0)) {
            helper.sharkApplicationId = typedArray.getString(0);
            // The attribute flag is set to true only in this branch. The default-ID branches leave
            // it false.
            helper.sharkApplicationIdAttrEnable = true;
        } else if (!TextUtils.isEmpty(defSharkAppId)) {
            helper.sharkApplicationId = defSharkAppId;
        } else {
            helper.sharkApplicationId = helper.defaultSharkApplicationId();
        }
        // The TypedArray must be recycled once it has been read and must not be used afterwards.
        typedArray.recycle();

        return helper;
    }

    @Override
    public String defaultSharkApplicationId() {
        return I18nConstant.INSTANCE.getDefaultSharkID();
    }

    @Override
    public String getSharkApplicationId() {
        return sharkApplicationId;
    }

    /**
     * The arguments are expected to be the values stored under KEY_SHARK_APPLICATION_ID and
     * KEY_SHARK_APPLICATION_ID_ATTR_ENABLE.
     */
    public void onRestoreInstanceState(String sharkApplicationId, boolean sharkApplicationIdAttrEnable) {
        this.sharkApplicationId = sharkApplicationId;
        this.sharkApplicationIdAttrEnable = sharkApplicationIdAttrEnable;
    }

    public void onSaveInstanceState(@NonNull Bundle out) {
        out.putString(KEY_SHARK_APPLICATION_ID, sharkApplicationId);
        out.putBoolean(KEY_SHARK_APPLICATION_ID_ATTR_ENABLE, sharkApplicationIdAttrEnable);
    }

    @Override
    public void setSharkApplicationId(String id) {
        this.sharkApplicationId = id;
        this.sharkApplicationIdAttrEnable = false;
    }

    @Override
    public boolean sharkApplicationIdAttrEnable() {
        return sharkApplicationIdAttrEnable;
    }
}
