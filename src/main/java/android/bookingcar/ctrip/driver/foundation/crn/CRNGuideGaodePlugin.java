/*
 * Registers a CRN plugin named AMapNavi with one method, openNavi. openNavi reads the params
 * string from the JS arguments, parses it with fastjson into a NaviInfoModel, and hands it to a
 * new SOPManager to start navigation from the calling activity.
 */
package android.bookingcar.ctrip.driver.foundation.crn;

import android.app.Activity;
import android.bookingcar.ctrip.driver.navigation.SOPManager;
import android.bookingcar.ctrip.driver.navigation.model.NaviInfoModel;

import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.android.reactnative.plugins.CRNPluginMethod;

public class CRNGuideGaodePlugin implements CRNPlugin {
    @Override
    public String getPluginName() {
        return "AMapNavi";
    }

    @CRNPluginMethod("openNavi")
    public void openNavi(Activity activity, String callPhone, ReadableMap params, Callback callback) {
        String paramJson = CRNPluginManager.checkValidString(params, "params");
        // Fields are filled only where the JSON keys match NaviInfoModel's properties.
        NaviInfoModel infoModel = JSON.parseObject(paramJson,NaviInfoModel.class);
        SOPManager sopManager = new SOPManager();
        sopManager.startNavi(activity,infoModel);
    }
}
