/*
 * Offers string transforms to React Native under the plugin name "Encrypt": plain Base64, an MD5
 * digest, and a reversible encode or decode through EncodeUtil carried as Base64 text. Every
 * result goes back through the callback as a map with the single key "outString", built by
 * wrapOutStr. base64 and MD5 do nothing, and send no callback, when "inString" is absent.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;
import android.util.Base64;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.EncodeUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.io.UnsupportedEncodingException;

public class CRNEncryptPlugin implements CRNPlugin
{

    @Override
    public String getPluginName()
    {
        return "Encrypt";
    }

    @CRNPluginMethod("base64")
    public void base64(final Activity activity, final String function,
                       final ReadableMap param, final Callback callback)
    {
        if (param.hasKey("inString"))
        {
            String outString = param.getString("inString");
            // getBytes() uses the platform default charset, and NO_WRAP keeps the output on one
            // line; for example "abc" becomes "YWJj".
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap("base64"),
                    wrapOutStr(Base64.encodeToString(outString.getBytes(), Base64.NO_WRAP)));
        }
    }

    @CRNPluginMethod("MD5")
    public void md5(final Activity activity, final String function,
                    final ReadableMap param, final Callback callback)
    {
        if (param.hasKey("inString"))
        {
            String outString = param.getString("inString");
            // The digest is taken over the same default-charset bytes, so identical input text
            // gives the same result string.
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap("MD5"),
                    wrapOutStr(StringUtil.getMD5(outString.getBytes())));
        }
    }

    @CRNPluginMethod("encrypt")
    public void encrypt(final Activity activity, final String function,
                        final ReadableMap param, final Callback callback)
    {
        // encType chooses the direction: 1 encodes, 2 decodes.
        EncryptParams encryptParams = ReactNativeJson.convertToPOJO(param, EncryptParams.class);

        // Any encType other than 1 or 2 leaves this empty, and it is still reported as success
        // below.
        String outString = "";

        // 1: encode, 2: decode
        if (encryptParams.encType == 1)
        {
            // EncodeUtil output is binary, so it is Base64-encoded to travel as text.
            byte[] output = EncodeUtil.Encode(encryptParams.inString.getBytes());
            outString = Base64.encodeToString(output, Base64.NO_WRAP);
        }
        else if (encryptParams.encType == 2)
        {
            // Steps run in reverse order here: Base64-decode first, then EncodeUtil.Decode, so an
            // encType 1 output can be fed back in as inString.
            byte[] output = EncodeUtil.Decode(Base64.decode(encryptParams.inString, Base64.NO_WRAP));
            try
            {
                outString = new String(output, "utf-8");
            }
            catch (UnsupportedEncodingException e)
            {
                // On failure outString stays empty, and success is still reported.
                LogUtil.e("error whene parse string to utf-8", e);
            }
        }
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap("encrypt"),
                wrapOutStr(outString));
    }

    private WritableNativeMap wrapOutStr(String outString)
    {
        // A fresh map per call, holding one string under "outString".
        WritableNativeMap outMap = new WritableNativeMap();
        outMap.putString("outString", outString);
        return outMap;
    }

    /**
     * The field names match the keys expected in the incoming bridge map; the initializers give
     * defaults of an empty string and encoding.
     */
    @ProguardKeep
    public static class EncryptParams
    {
        public String inString = "";
        public int encType = 1;
    }
}
