/*
 * Helpers for the React Native container. They parse JS date strings, convert numbers and case
 * leniently, and pass a CRNURL through the Intent extra "ComponentName" in both directions. They
 * also download icon fonts listed in an online bundle's package.json and register them with
 * ReactFontManager, and rewrite URLs through a debug class in non-release packages. The only state
 * used is the static urlReplaceProvider: setUrlReplaceProvider stores it, and getCRNURLFromIntent
 * applies it on every read.
 */
package ctrip.android.reactnative.utils;

import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.facebook.react.views.text.ReactFontManager;

import ctrip.android.http.CtripHTTPCallbackV2;
import ctrip.android.http.CtripHTTPClientV2;
import ctrip.android.http.CtripHttpFailure;
import ctrip.android.http.CtripHttpResponse;
import ctrip.android.reactnative.CRNURL;
import ctrip.android.reactnative.plugins.CRNDevPlugin;
import ctrip.foundation.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RNUtils {

    /**
     * While null, URLs read from an Intent come back unchanged.
     */
    private static UrlReplaceProvider urlReplaceProvider;
    private static Map<String,String> urlMemMap = new ConcurrentHashMap<>();
    private static final String MEM_CRN_KEY = "crnurlKey";

    /**
     * Parses the UTC-style JS format, such as "2020-01-02T03:04:05.678Z", in UTC, whatever the
     * device's default zone. Unparseable input returns 0, which is the
     * epoch.
     */
    public static long covertJsDateToLong(String dateStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        long time = 0;
        try {
            Date date = sdf.parse(dateStr);
            time = date.getTime();
        } catch (ParseException e) {
        }
        return time;
    }

    /**
     * The calendar uses the device's default zone. Unparseable input gives the epoch, since
     * covertJsDateToLong returns 0.
     */
    public static Calendar covertJsDateToCalendar(String dateStr) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(covertJsDateToLong(dateStr));
        return calendar;
    }

    /**
     * Returns 0 for null, empty, non-numeric or out-of-range input, so a result of 0 cannot be
     * told apart from a real "0".
     */
    public static long parseLong(String str) {
        long i = 0;
        try {
            i = Long.parseLong(str);
        } catch (Exception e) {
        }
        return i;
    }

    /**
     * Locale.US keeps lowercasing independent of the device locale, where a locale such as Turkish
     * maps "I" differently. Null or empty input gives "".
     */
    public static String toLowerCase(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        return str.toLowerCase(Locale.US);
    }

    public static void fillIntentWithCRNURL(Intent intent, CRNURL crnurl) {
        if (intent != null && crnurl != null) {
            intent.putExtra("ComponentName", crnurl);
        }
    }

    /**
     * Setting the zone only changes the calendar fields, not the instant: time 0 with the flag set
     * reads HOUR_OF_DAY 8.
     */
    public static Calendar getCalendar(long time, boolean isEnsureGMT8) {
        Calendar calendar = Calendar.getInstance();
        if (isEnsureGMT8) {
            calendar.setTimeZone(TimeZone
                    .getTimeZone("GMT+08:00"));
        }
        calendar.setTimeInMillis(time);
        return calendar;
    }

    /**
     * Formats the current moment in the device's default zone and locale.
     */
    public static String getCurrentTime() {
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        return sdf.format(d);
    }

    public static void setUrlReplaceProvider(UrlReplaceProvider urlReplaceProvider) {
        RNUtils.urlReplaceProvider = urlReplaceProvider;
    }

    /**
     * Returns null for a null intent, a missing extra, or an extra that is not a CRNURL. With a
     * provider set, a new CRNURL is built from the rewritten URL string.
     */
    public static CRNURL getCRNURLFromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        Serializable serializable = intent.getSerializableExtra("ComponentName");
        if (serializable != null && serializable instanceof CRNURL) {
            if(urlReplaceProvider != null){
                return new CRNURL(urlReplaceProvider.replaceUrl(((CRNURL) serializable).getUrl()));
            }
            return ((CRNURL) serializable);
        }
        return null;
    }

    public static interface UrlReplaceProvider {
        String replaceUrl(String url);
    }

    public static void fetchIconFontsIfNeed(CRNURL url){
        if(url == null || url.getRnSourceType() != CRNURL.SourceType.Online){
            return;
        }
        if(url.urlStr == null){
            return;
        }
        final String bundlePath = url.urlStr;
        int index = bundlePath.indexOf("/index.android");
        if(index == -1){
            return;
        }
        final String bundlerPath = bundlePath.substring(0, index);
        String packageUrl = bundlerPath + "/package.json";
        CtripHTTPClientV2.getInstance().asyncGet(packageUrl, null, new CtripHTTPCallbackV2() {
            @Override
            public void onFailure(CtripHttpFailure failure) {
            }

            @Override
            public void onResponse(CtripHttpResponse response) throws IOException {
                try {
                    String packageJson = response.getResponseString();
                    JSONObject jsonObject = new JSONObject(packageJson);
                    // iconFontOnline maps each font name to a full download URL.
                    JSONObject iconFontOnline = jsonObject.optJSONObject("iconFontOnline");
                    if(iconFontOnline != null){
                        Iterator iter = iconFontOnline.keys();
                        while(iter.hasNext()){
                            String fontName = (String) iter.next();
                            String fontUrl = iconFontOnline.optString(fontName);
                            File fontFile = downFontFile(fontUrl);
                            LogUtil.e("ReactNative", "iconFontOnline文件如下：" + fontFile);
                            if(fontFile != null){
                                // The temporary file is deleted once the Typeface has been created
                                // from it.
                                ReactFontManager.getInstance().setTypeface(fontName, Typeface.NORMAL, Typeface.createFromFile(fontFile));
                                fontFile.delete();
                            }
                        }
                    }
                    // iconFont lists bare names, each fetched from base/fonts/<name>.ttf.
                    JSONArray iconFonts = jsonObject.optJSONArray("iconFont");
                    if(iconFonts != null){
                        for(int index = 0; index < iconFonts.length(); index++){
                            String fontName = iconFonts.getString(index);
                            String fontUrl = bundlerPath + "/fonts/" + fontName + ".ttf";
                            File fontFile = downFontFile(fontUrl);
                            LogUtil.e("ReactNative", "iconFont文件如下：" + fontFile);
                            if(fontFile != null){
                                ReactFontManager.getInstance().setTypeface(fontName, Typeface.NORMAL, Typeface.createFromFile(fontFile));
                                fontFile.delete();
                            }
                        }
                    }
                    JSONArray fontsFromLib = jsonObject.optJSONArray("iconFontFromLib");
                    if(fontsFromLib != null){
                        for(int index = 0; index < fontsFromLib.length(); index++){
                            String fontName = fontsFromLib.getString(index);
                            // The registered name is the file name without its last four
                            // characters: "lib/fonts/abc.ttf" gives "abc", downloaded from
                            // base/lib/fonts/abc.ttf.
                            String name = fontName.substring(fontName.lastIndexOf("/") + 1, fontName.length() - 4);
                            String fontUrl = bundlerPath + "/" + fontName;
                            File fontFile = downFontFile(fontUrl);
                            LogUtil.e("ReactNative", "iconFontFromLib 文件如下：" + fontFile);
                            if(fontFile != null){
                                ReactFontManager.getInstance().setTypeface(name, Typeface.NORMAL, Typeface.createFromFile(fontFile));
                                fontFile.delete();
                            }
                        }
                    }
                }catch (Exception e){
                    // One try covers all three sections, so an exception stops every font not yet
                    // processed.
                    e.printStackTrace();
                }
            }

            // Each download goes to a file named by System.nanoTime() under fontTmps, so repeated
            // calls get distinct files. Returns null for an empty URL or any failure. The connect
            // timeout works out to 10 * 2000 = 20000 ms.
            public File downFontFile(String fontUrl){
                String fontPath = CRNDevPlugin.getFontDownloadPath() + "fontTmps/";
                File fd = new File(fontPath);
                if (!fd.exists()) {
                    fd.mkdir();
                }
                final String localPath = fontPath + "/" + System.nanoTime();
                if (!TextUtils.isEmpty(fontUrl)) {
                    try {
                        URL url = new URL(fontUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setConnectTimeout(10 * 2000);
                        conn.setRequestMethod("GET");
                        conn.setRequestProperty("Charset", "UTF-8");
                        conn.connect();
                        File myFontFile = new File(localPath);
                        if (myFontFile.exists()) {
                            myFontFile.delete();
                        }
                        InputStream is = new BufferedInputStream(url.openStream());
                        OutputStream os = new FileOutputStream(myFontFile);
                        byte[] buff = new byte[1024];
                        int len = 0;//读取长度
                        // Copies in 1024-byte chunks until read returns -1 at end of stream.
                        while ( (len = is.read(buff))!=-1) {
                            os.write(buff, 0, len);
                        }
                        os.flush();
                        os.close();
                        is.close();
                        LogUtil.d("ReactNative", "下载Fonts文件成功：" + fontUrl);
                        return myFontFile;
                    }catch (Exception e){
                        LogUtil.d("ReactNative", "下载Fonts文件失败：" + fontUrl);
                        e.printStackTrace();
                    }
                }
                return  null;
            }
        });
    }

    /**
     * In non-release packages, calls the static interruptIfNeed(String) on a debug class by
     * reflection and returns its result. If the class or method is missing, or the call throws,
     * the input URL is returned. Release packages always get the input back unchanged.
     */
    public static String transUrl(String oldUrl) {
        String newUrl = oldUrl;
        boolean isRelease = ctrip.android.basebusiness.env.Package.isMCDReleasePackage();
        if ( !isRelease ) {
            try {
                Class<?> clazz = Class.forName("ctrip.android.devtools.crn.DebugDetailURLConfigActivity");
                Method method = clazz.getDeclaredMethod("interruptIfNeed", new Class[]{String.class});
                newUrl = (String) method.invoke(null, oldUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return newUrl;
    }
}
