/*
 * Two static helpers. getAppId returns the app id from the shared app config and ignores its
 * context. readAssetsFile loads a bundled asset as text.
 */
package ctrip.android.location;

import android.content.Context;

import ctrip.foundation.config.AppInfoConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * File helpers of the location module.
 */
class FileUtil {

    public static String getAppId(Context context) {
        return AppInfoConfig.getAppId();
    }

    /**
     * Text of an asset, or null when it can't be read.
     */
    public static String readAssetsFile(Context context, String fileName) {
        if (context == null) {
            return null;
        }
        // The try-with-resources closes the asset stream on every path.
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 4096-byte chunks until read returns -1, then decodes the whole content at
            // once as UTF-8.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            LocationLogUtil.e(e.toString());
            return null;
        }
    }
}
