/*
 * Exposes CTStorage to JS as "StorageModule" through three blocking methods: load, remove and
 * save. Each one converts the JS map into SaveParams and calls storage with its domain and key. A
 * null map or a failed conversion gives an empty string or false.
 */
package ctrip.android.reactnative.packages;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;

import ctrip.android.basebusiness.db.CTStorage;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

public class CRNStorageModule extends ReactContextBaseJavaModule {
  private static final String NAME = "StorageModule";

  public CRNStorageModule(ReactApplicationContext reactApplicationContext) {
    super(reactApplicationContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public String load(ReadableMap readableMap) {
    String value = "";
    if (readableMap != null) {
      SaveParams params = ReactNativeJson.convertToPOJO(readableMap, SaveParams.class);
      if (params != null) {
        value = CTStorage.getInstance().get(params.domain, params.key, null, params.isSecret);
      }
    }
    return value;
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public boolean remove(ReadableMap readableMap) {
    boolean success = false;
    if (readableMap != null) {
      SaveParams params = ReactNativeJson.convertToPOJO(readableMap, SaveParams.class);
      if (params != null) {
        CTStorage.getInstance().remove(params.domain, params.key);
        success = true;
      }
    }
    return success;
  }

  @ReactMethod(isBlockingSynchronousMethod = true)
  public boolean save(ReadableMap readableMap) {
    boolean success = false;
    if (readableMap != null) {
      SaveParams params = ReactNativeJson.convertToPOJO(readableMap, SaveParams.class);
      if (params != null) {
        try {
          CTStorage.getInstance().set(params.domain, params.key, params.value, params.expires, params.isSecret, params.memoryOnly);
          success = true;
        } catch (Exception e) {
          Map<String, String> logTags = new HashMap<>();
          logTags.put("message", e.getMessage());
          if (readableMap.hasKey("key") && readableMap.getType("key") == ReadableType.String) {
            logTags.put("key", readableMap.getString("key"));
          }
          // secret values are not written to the metric log
          if (!params.isSecret && readableMap.hasKey("value") && readableMap.getType("value") == ReadableType.String) {
            logTags.put("value", readableMap.getString("value"));
          }
          UBTLogUtil.logMetric("o_storage_result_exception", 1, logTags);
          success = false;
        }
      }
    }
    return success;
  }

  @ProguardKeep
  public static class SaveParams {
    public String domain;
    public String key;
    public String value;
    public long expires = -1;
    public boolean isSecret;
    public boolean memoryOnly;
  }
}
