/*
 * Checks the number formatting that the localization package exposes to JS. The test builds a
 * React instance holding only that package and calls the module's getFormattedNumberString with a
 * map holding the number and its options. It then reads the status map and the formatted text from
 * the first call recorded on the callback. Shark is initialised before the instance is built.
 */
package com.ctrip.ibu.localization.plugin;

import static org.junit.Assert.assertEquals;

import com.ctrip.ibu.localization.SharkTestSupportAccess;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CallbackImpl;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import ctrip.crn.instance.CRNInstanceInfo;

/**
 * JS asks the localization module, in an instance built from the package the app registers, to
 * format a number, and gets the text back through its callback.
 */
@RunWith(RobolectricTestRunner.class)
public class IBURNL10nReactPackageTest {

    @Test
    public void formatsNumberForJsThroughCallback() throws Exception {
        SharkTestSupportAccess.initShark();
        // Only this package is registered, so the module named in the call below can only come
        // from it.
        ReactInstanceManager instance = new ReactInstanceManager(RuntimeEnvironment.getApplication(),
                Collections.singletonList(new IBURNL10nReactPackage()), new CRNInstanceInfo(), false, null);
        WritableMap options = Arguments.createMap();
        options.putInt("maximumFractionDigits", 1);
        // One fraction digit, rounding up, turns 1234567.01 into 1234567.1, and grouping by
        // thousands then gives 1,234,567.1.
        options.putString("roundingMode", "NumberFormatterRoundUp");
        WritableMap input = Arguments.createMap();
        input.putDouble("number", 1234567.01);
        input.putMap("options", options);
        CallbackImpl callback = new CallbackImpl();

        instance.getCatalystInstance().callFunction("IBURNL10nPlugin", "getFormattedNumberString", input, callback);

        // The callback records each call's arguments as a list: the first is a status map, where
        // the test expects 0, and the second is the formatted string.
        List<Object> result = callback.calls.get(0);
        assertEquals(0, ((ReadableMap) result.get(0)).getInt("status"));
        assertEquals("1,234,567.1", result.get(1));
    }
}
