/*
 * Returns the string list from ActivityStack.getActivityStackList to JavaScript as an array,
 * synchronously on the calling JS thread.
 */
package ctrip.android.reactnative.packages;

import com.alibaba.fastjson.JSONArray;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;

import ctrip.android.basebusiness.activity.ActivityStack;
import ctrip.crn.utils.ReactNativeJson;

import java.util.ArrayList;

public class CRNPageModule extends ReactContextBaseJavaModule {
    private static final String NAME = "PageModule";

    public CRNPageModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableArray getRegisteredPageList() {
        ArrayList<String> pages = ActivityStack.getActivityStackList();
        if (pages == null) {
            pages = new ArrayList<>();
        }
        JSONArray jsonArray = new JSONArray();
        jsonArray.addAll(pages);
        return ReactNativeJson.convertJsonToArray(jsonArray);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
