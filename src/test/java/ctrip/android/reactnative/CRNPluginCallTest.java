/*
 * Creates a business React instance and calls CRNNativeCall.callNativeWithCallback the way JS
 * does. A "Zip"/"gzip" call with a content string must answer status 0 and a Base64 gzip of that
 * string. A second call, with the names in other case and an empty parameter map, must answer
 * status -1. CallbackImpl keeps each invocation's arguments in calls, which is how the answers are
 * read.
 */
package ctrip.android.reactnative;

import static org.junit.Assert.assertEquals;

import android.bookingcar.ctrip.driver.base.DriverAppStartTest;
import android.util.Base64;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CallbackImpl;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import ctrip.android.reactnative.manager.CRNInstanceManager;

/**
 * JS calls a native plugin the way CRN pages do: CRNNativeCall.callNativeWithCallback, routed by
 * CRNPluginManager to the plugin the app registers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DriverAppStartTest.StandInApplication.class)
public class CRNPluginCallTest {

    @Test
    public void nativeCallReachesRegisteredPluginAndAnswersCallback() throws Exception {
        CRNTestSupport.init();
        // The instance comes straight from CRNInstanceManager, with no activity, since only the
        // plugin routing is exercised.
        ReactInstanceManager manager = CRNInstanceManager.createBusinessInstance(new CRNURL("/rn_driver/_crn_config?CRNModuleName=Home&CRNType=1"));
        WritableMap param = Arguments.createMap();
        param.putString("content", "driver log 司机");
        CallbackImpl callback = new CallbackImpl();

        // The arguments are the plugin name, its method, the parameter map and the callback that
        // receives the answer.
        manager.getCatalystInstance().callFunction("CRNNativeCall", "callNativeWithCallback", "Zip", "gzip", param, callback);

        // Argument 0 of the callback's first invocation is a status map, and argument 1 is the
        // Base64 text of the gzipped content.
        assertEquals(0, ((ReadableMap) callback.calls.get(0).get(0)).getInt("status"));
        byte[] zipped = Base64.decode((String) callback.calls.get(0).get(1), Base64.DEFAULT);
        // Unzipping and decoding as UTF-8 must give back the original string, non-ASCII characters
        // included.
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped))) {
            assertEquals("driver log 司机", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        // a call without its parameter gets the failure map
        CallbackImpl failed = new CallbackImpl();
        // Both names differ in case from the call above and the map has no "content"; the first
        // answer must carry status -1.
        manager.getCatalystInstance().callFunction("CRNNativeCall", "callNativeWithCallback", "zip", "GZIP", Arguments.createMap(), failed);
        assertEquals(-1, ((ReadableMap) failed.calls.get(0).get(0)).getInt("status"));
    }
}
