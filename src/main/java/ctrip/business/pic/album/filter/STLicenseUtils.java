/*
 * Checks whether the image-filter SDK is licensed on this device. It returns true only when a
 * stored or newly generated activation code is accepted. The certificate text comes first from the
 * remote mobile config category, where it sits base64-encoded in a JSON "cer" field; if that
 * yields nothing, it comes from a bundled asset, and if both are empty the check fails. An
 * accepted activation code is cached in private shared preferences so later calls verify it rather
 * than generate a new one. The same config category also carries an isUseFilter flag, which is
 * read separately.
 */
package ctrip.business.pic.album.filter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.sensetime.stmobile.STMobileAuthentificationNative;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class STLicenseUtils {

    private static final String TAG = "STLicenseUtils";

    private static final String LICENSE_NAME = "SenseME.lic";

    /**
     * Any Throwable from the check, including errors raised by the native library, is reported as
     * a dev trace and turned into false, so callers only ever see a boolean.
     */
    public static boolean checkLicense(Context context) {
        try {
            return checkLicenseInner(context);
        } catch (Throwable e) {
            Map<String, String> extension = new HashMap<>();
            extension.put("checkLicense_error", e.toString());
            UBTLogUtil.logDevTrace("o_bbz_filter_error", extension);
        }
        return false;
    }

    /**
     * The lengths handed to the native calls are Java String lengths (char counts) of the
     * certificate text and the activation code.
     */
    private static boolean checkLicenseInner(Context context) {
        String cer = getCerFromMCD();
        if (TextUtils.isEmpty(cer)) {
            cer = getCerFromLocal();
            if (TextUtils.isEmpty(cer)) {
                return false;
            }
        }
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(PREF_ACTIVATE_CODE_FILE, Context.MODE_PRIVATE);
        String activeCodeStr = sharedPreferences.getString(PREF_ACTIVATE_CODE, null);

        Integer error = new Integer(-1);

        // Short-circuit: with no stored code the native check is skipped, and a non-zero check
        // result counts as invalid, so both cases fall through to generating a fresh code.
        if (activeCodeStr == null || STMobileAuthentificationNative.checkActiveCodeFromBuffer(context, cer, cer.length(), activeCodeStr, activeCodeStr.length()) != 0) {
            LogUtil.e(TAG, "activeCode: " + (activeCodeStr == null));
            activeCodeStr = STMobileAuthentificationNative.generateActiveCodeFromBuffer(context, cer, cer.length());
            if (activeCodeStr == null || activeCodeStr.length() <= 0) {
                LogUtil.e(TAG, "generate license error: " + error);
                return false;
            } else {
                // commit() writes synchronously, so the new code is on disk before true is
                // returned and the next call can verify it instead of regenerating.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(PREF_ACTIVATE_CODE, activeCodeStr);
                editor.commit();
            }
        } else {
            LogUtil.e(TAG, "activeCode: valid");
        }

        return true;
    }

    /**
     * Reads the asset as text line by line, appending "\n" after every line, so the last line
     * gains a trailing newline; on any exception it returns whatever was read so far, possibly an
     * empty string.
     */
    private static String getCerFromLocal() {
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            inputStreamReader = new InputStreamReader(FoundationContextHolder.getApplication().getResources()
                    .getAssets().open(LICENSE_NAME));
            reader = new BufferedReader(inputStreamReader);
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    public static final String IMAGE_FILTER_ST_CER = "image_filter_st_cer";
    private static final String PREF_ACTIVATE_CODE_FILE = "activate_code_file";
    private static final String PREF_ACTIVATE_CODE = "activate_code";

    // 从mcd上获取cer证书
    private static String getCerFromMCD() {
        CtripMobileConfigManager.CtripMobileConfigModel configModel = CtripMobileConfigManager.getMobileConfigModelByCategory(IMAGE_FILTER_ST_CER);
        String cer = "";
        try {
            // If no config model exists, the resulting NullPointerException is caught below and ""
            // is returned, which makes checkLicenseInner fall back to the local asset.
            if (configModel.configContent != null) {
                JSONObject jsonObject = new JSONObject(configModel.configContent);
                // cer 是base64位的
                String base64Cer = jsonObject.optString("cer");
                cer = getDecodeCer(base64Cer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cer;
    }

    //cer 证书是base64位的需要解码
    private static String getDecodeCer(String base64Cer) {
        String decodeCer = "";
        if (!TextUtils.isEmpty(base64Cer)) {
            try {
                // Base64.DEFAULT tolerates line breaks in the input; malformed input throws and is
                // reported, leaving "". The decoded bytes become a String in the platform default
                // charset.
                decodeCer = new String(Base64.decode(base64Cer.getBytes(), Base64.DEFAULT));
            } catch (Exception e) {
                e.printStackTrace();
                HashMap<String, String> map = new HashMap<>();
                map.put("msg", e.toString());
                UBTLogUtil.logDevTrace("o_filter_mcdcer_decode_erro", map);
            }
        }
        return decodeCer;
    }

    /**
     * A missing "isUseFilter" key, a non-boolean value, absent config or unparsable JSON all give
     * false.
     */
    public static boolean getIsUseFilterCameraFromMCD() {
        CtripMobileConfigManager.CtripMobileConfigModel configModel = CtripMobileConfigManager.getMobileConfigModelByCategory(IMAGE_FILTER_ST_CER);
        boolean isUseFilter = false;
        try {
            if (configModel.configContent != null) {
                JSONObject jsonObject = new JSONObject(configModel.configContent);
                return jsonObject.optBoolean("isUseFilter");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isUseFilter;
    }
}
