package ctrip.business.plugin.crn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CallbackImpl;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.network.NetTestSupport;
import ctrip.android.reactnative.manager.CRNPluginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/** A CRN page asks the image plugin the app registers for a picture file as base64. */
@RunWith(RobolectricTestRunner.class)
public class CRNBaseImagePluginTest {

    @Test
    public void pictureFileComesBackAsBase64() throws Exception {
        NetTestSupport.initFoundation();
        byte[] picture = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, 5, (byte) 0xFF, (byte) 0xD9};
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "receipt.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(picture);
        }
        CtripBaseActivity page = Robolectric.buildActivity(CtripBaseActivity.class).setup().get();
        CRNPluginManager.get().registFunctions(Collections.singletonList(new CRNBaseImagePlugin()));
        WritableMap params = Arguments.createMap();
        params.putString("filePath", file.getAbsolutePath());
        CallbackImpl callback = new CallbackImpl();

        assertTrue(CRNPluginManager.get().invokeCallback(page, "Image", "imageToBase64", params, callback));

        ReadableMap result = (ReadableMap) callback.calls.get(0).get(1);
        assertEquals(Base64.encodeToString(picture, Base64.NO_WRAP), result.getString("base64"));
    }
}
