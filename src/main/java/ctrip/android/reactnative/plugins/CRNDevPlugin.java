/*
 * Downloads icon font files listed by a React Native caller into an app-private directory so they
 * can be registered at runtime. registryIconFont checks the request map and makes sure the fonts
 * folder under getFontDownloadPath exists. It then fetches each URL over HTTP into a file named
 * after the URL's last path segment, counting successes. A toast reports the total and successful
 * counts, and the callback receives a single Boolean.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;

import ctrip.android.basebusiness.env.Env;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

public class CRNDevPlugin implements CRNPlugin {

    /**
     * Resolves the private fontDownload directory through the global context and appends a slash
     * so file names can be concatenated directly.
     */
    public static String getFontDownloadPath() {
        return FoundationContextHolder.context.getDir("fontDownload", Context.MODE_PRIVATE).getPath() + "/";
    }

    /**
     * 动态注册IconFont
     */
    @CRNPluginMethod("registryIconFont")
    public void registryIconFont(final Activity activity, String functionName, ReadableMap readableMap, Callback callback) {

        // Results reach the callback as plain Booleans rather than CRNPluginManager status maps.
        Boolean success = true;
        Boolean failed = false;

        if (ctrip.android.basebusiness.env.Package.isMCDPackage() && Env.isProductEnv()) {//MCD包在生产环境下不允许注册字体
            callback.invoke(failed);
            return;
        }
        if (readableMap == null) {
            callback.invoke(failed);
            return;
        }

        // The bridge map is cast to ReadableNativeMap, and fontList is read from its HashMap form
        // as a list of URL strings.
        HashMap params = ((ReadableNativeMap) readableMap).toHashMap();
        if (params == null) {
            callback.invoke(failed);
            return;
        }

        List<String> list = (List<String>) params.get("fontList");
        if (list == null) {
            callback.invoke(failed);
            return;
        }
        // An empty list counts as success, with nothing downloaded and no toast shown.
        if (list.isEmpty()) {
            callback.invoke(success);
            return;
        }

        String absolutePath = getFontDownloadPath() + "fonts/";
        File systemCacheFile = new File(absolutePath);
        if (!systemCacheFile.exists()) {
            // mkdir creates only the last folder; its parent already exists because getDir creates
            // it.
            systemCacheFile.mkdir();
        }

        int fileSuccessCount = 0;
        for (int i = 0; i < list.size(); i++) {
            String fileURL = list.get(i);
            // Blank entries are skipped without being counted as successes, but they still count
            // toward the total shown in the toast.
            if (TextUtils.isEmpty(fileURL)) {
                continue;
            }

            // The name is the text after the last slash; for a URL ending in /a/icon.ttf it is
            // icon.ttf.
            String fileName = fileURL.substring(fileURL.lastIndexOf('/') + 1);
            String fileStorePath = absolutePath + fileName;
            try {
                URL url = new URL(fileURL);
                HttpURLConnection httpUrlConnection = (HttpURLConnection) url.openConnection();
                httpUrlConnection.setConnectTimeout(20000);
                httpUrlConnection.setRequestMethod("GET");
                httpUrlConnection.setRequestProperty("Charset", "UTF-8");
                httpUrlConnection.connect();

                File localFile = new File(fileStorePath);
                // An existing file with that name is deleted first, so each download replaces it.
                if (localFile.exists()) {
                    localFile.delete();
                }

                // The body is read through url.openStream and copied to the file in 1024-byte
                // chunks.
                InputStream in = new BufferedInputStream(url.openStream());
                OutputStream out = new FileOutputStream(fileStorePath);
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                out.flush();
                out.close();
                in.close();
                fileSuccessCount++;
                LogUtil.d("ReactNative", "下载Fonts文件成功：" + fileURL);
            } catch (Exception e) {

                LogUtil.d("ReactNative", "下载Fonts文件失败：" + fileURL);
                e.printStackTrace();
                //可以继续执行下一个文件下载
            }
        }


        Toast.makeText(activity, "Font文件总数：" + list.size() + " 成功数：" + fileSuccessCount, Toast.LENGTH_SHORT).show();

        // Success is reported even when no file downloaded; the counts appear only in the toast.
        callback.invoke(success);
    }

    @Override
    public String getPluginName() {
        return "Develop";
    }
}
