/*
 * Compresses a string from JS with gzip and answers with it Base64-encoded through the plugin
 * callback. Missing input or a compression error is reported as a failure map.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;
import android.util.Base64;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.reactnative.manager.CRNPluginManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/**
 * Compresses text for JS (plugin "Zip").
 */
public class CRNZipPlugin implements CRNPlugin {
    @Override
    public String getPluginName() {
        return "Zip";
    }

    /**
     * Gzips param.content (UTF-8) and answers with the result in Base64.
     */
    @CRNPluginMethod("gzip")
    public void gzip(Activity activity, String function, ReadableMap param, Callback callback) {
        String content = param == null ? null : CRNPluginManager.checkValidString(param, "content");
        if (content == null) {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(function, "content is empty"));
            return;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Closing the GZIPOutputStream at the end of this block writes the gzip trailer, so
            // out is read only after the block ends.
            try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
                gzip.write(content.getBytes(StandardCharsets.UTF_8));
            }
            // NO_WRAP keeps the Base64 text on one line with no newlines inserted.
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(function), Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            // Any exception's message becomes the failure text, and that message may be null.
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(function, e.getMessage()));
        }
    }
}
