/*
 * Bridges a hybrid web page to native features: analytics logging, device info, picking a contact
 * and receiving a chosen invoice title. It registers itself as the business event listener of
 * whichever WebView or fragment it is initialized with. JS calls arrive as command strings that
 * H5URLCommand parses, and results return through callBackToH5 under a callback tag name. Contact
 * and invoice results are sent to callback names held in fields, and the invoice name is reset to
 * null after each reply.
 */
package android.bookingcar.ctrip.driver.plugins;

import android.bookingcar.ctrip.driver.foundation.util.DeviceInfoUtil;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.webkit.JavascriptInterface;

import androidx.fragment.app.Fragment;

import ctrip.android.basebusiness.utils.ContactsUtil;
import ctrip.android.bus.BusObject;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.view.h5.HybridConfig;
import ctrip.android.view.h5.interfaces.H5BusinessEventListener;
import ctrip.android.view.h5.plugin.H5Plugin;
import ctrip.android.view.h5.plugin.H5URLCommand;
import ctrip.android.view.h5.view.H5Fragment;
import ctrip.android.view.h5.view.H5WebView;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.UBTLogPrivateUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H5BusinessPlugin extends H5Plugin implements H5BusinessEventListener {
    public String TAG = "Business_a";

    @Override
    public void init(H5WebView webView) {
        webView.setBusinessEventListener(this);
    }

    @Override
    public void init(H5Fragment h5Fragment) {
        h5Fragment.setBusinessEventListener(this);
    }

    /**
     * Flattens only the top level. Each value becomes a string through optString, so a nested
     * object is stored as its JSON text, and a null input gives null.
     */
    private static HashMap<String, String> JSONObjectToHashMap(JSONObject object) {
        if (object == null) {
            return null;
        }
        HashMap<String, String> data = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            data.put(key, object.optString(key, ""));
        }
        return data;
    }

    /**
     * Works on a fresh copy, so the caller's map is not changed. "__product_name" is added only
     * when the fragment and its loaded URL are both present.
     */
    private Map<String, Object> appendProductName(Map<String, ?> tags) {
        Map<String, Object> baseTags = new HashMap<>();
        if (tags != null) {
            baseTags.putAll(tags);
        }
        // h5 append base tag param
        if (h5Fragment != null && h5Fragment.getLoadURL() != null)
            baseTags.put("__product_name", PackageUtil.getHybridModuleNameByURL(h5Fragment.getLoadURL()));
        return baseTags;
    }

    @JavascriptInterface
    public void trackUBTJSLog(String cmd) {
        // If the command has no arguments, nothing is logged and no reply is sent.
        writeLog(cmd);
        H5URLCommand urlCommand = new H5URLCommand(cmd);
        JSONObject jsonObject = urlCommand.getArgumentsDict();
        if (jsonObject != null) {
            String eventCode = jsonObject.optString("code", "");
            Map<String, String> rawTags = JSONObjectToHashMap(jsonObject.optJSONObject("tags"));
            Map<String, Object> tags = appendProductName(rawTags);
            // Runs after the product name is appended, so the blocking rule can match on it.
            if (HybridConfig.getHybridBusinessConfig().blockUBTLogByProductName(tags)) {
                return;
            }
            Map<String, String> params = UBTLogPrivateUtil.trackJSLog(eventCode, tags);
            // Only a "domain_lookup" event sends the logging result back to the page; every other
            // event gets no callback.
            if ("domain_lookup".equals(eventCode)) {
                this.callBackToH5(urlCommand.getCallbackTagName(), params);
            }
        }
    }

    @Override
    public void getDeviceInfoByFragment(H5URLCommand urlCommand) {
        this.callBackToH5(urlCommand.getCallbackTagName(), DeviceInfoUtil.getBaseInfoJson());
    }

    @JavascriptInterface
    public void getDeviceInfo(String cmd) {
        writeLog(cmd);
        // Stores the command in the inherited urlCommand field rather than a local, then reuses
        // the fragment path to reply.
        urlCommand = new H5URLCommand(cmd);
        getDeviceInfoByFragment(urlCommand);
    }

    @Override
    public void readSMS(H5URLCommand command) {
    }

    @Override
    public void readContact() {
        // Picks a phone entry from contacts using request code 0xFF01. If there is no fragment,
        // nothing is started.
        Intent intent = new Intent(Intent.ACTION_PICK,
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        if (this.h5Fragment != null) {
            this.h5Fragment.startActivityForResult(intent, 0xFF01);
        }
    }

    /**
     * 从通讯录返回后的回调
     */
    private String chooseContactFromAddressbookCallbackName = null;

    @Override
    public void callbackAddressToHybrid(Uri uri) {
        // A null uri replies to the stored callback name with null data.
        if (null == uri) {
            this.callBackToH5(this.chooseContactFromAddressbookCallbackName, null);
            return;
        }
        JSONObject itemJson = wrapContactJson(this.h5Activity, uri);
        this.callBackToH5(this.chooseContactFromAddressbookCallbackName, itemJson);
    }

    /**
     * Reads only the first contact ID. It builds {"name": ..., "phoneList": [{"电话": number}]},
     * where putOpt drops a null name and the list always holds exactly one entry.
     */
    public static JSONObject wrapContactJson(Context aContext, Uri uri) {
        JSONObject jsonObject = new JSONObject();
        long[] contactIds = ContactsUtil.getCurrentContacterIdV2(aContext, uri);

        try {
            jsonObject.putOpt("name",
                    ContactsUtil.getContactsNameV2(aContext,
                            String.valueOf(contactIds[0])));

            String contactInfo = ContactsUtil.getContactPhoneNumberV2(aContext,
                    String.valueOf(contactIds[0]));
            JSONArray phoneListJsonArray = new JSONArray();
            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("电话", contactInfo);
            phoneListJsonArray.put(jsonObject2);
            jsonObject.put("phoneList", phoneListJsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.d("H5BusinessPlugin", "callbackAddressToHybrid()--->JSON Exception");
        }
        LogUtil.d("H5BusinessPlugin", "callbackAddressToHybrid()--->JSON :" + jsonObject.toString());

        return jsonObject;
    }


    @Override
    public void clear() {
        super.clear();
    }


    /**
     * 选择发票抬头回调用的函数名
     */
    private String selectInvoiceTitleCallbackName = null;


    /**
     * Expects params[0] to be a fastjson object. It copies its fields, renaming title to
     * selectedInvoiceTitle, companyBank to bankName and companyBankCard to bankAccount. A null
     * object sends an empty JSON object.
     */
    private BusObject.AsyncCallResultListener mChooseInvoiceTitleCallback = new BusObject.AsyncCallResultListener() {
        @Override
        public void asyncCallResult(String action, Object... params) {
            JSONObject object = new JSONObject();
            try {
                com.alibaba.fastjson.JSONObject jsonObject = (com.alibaba.fastjson.JSONObject) params[0];
                if (null != jsonObject) {
                    String selectedItem = jsonObject.getString("title");
                    String taxpayerNumber = jsonObject.getString("taxpayerNumber");
                    String inforID = jsonObject.getString("inforID");
                    String titleType = jsonObject.getString("titleType");
                    String socialCreditCode = jsonObject.getString("socialCreditCode");
                    String companyAddress = jsonObject.getString("companyAddress");
                    String companyTelephone = jsonObject.getString("companyTelephone");
                    String companyBank = jsonObject.getString("companyBank");
                    String companyBankCard = jsonObject.getString("companyBankCard");

                    object.put("selectedInvoiceTitle", selectedItem);
                    object.put("taxpayerNumber", taxpayerNumber);
                    object.put("inforID", inforID);
                    object.put("titleType", titleType);
                    object.put("socialCreditCode", socialCreditCode);
                    object.put("companyAddress", companyAddress);
                    object.put("companyTelephone", companyTelephone);
                    object.put("bankName", companyBank);
                    object.put("bankAccount", companyBankCard);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The reply goes out before the fragment tag and callback name are cleared, so it
            // still reaches the stored name.
            callBackToH5(H5BusinessPlugin.this.selectInvoiceTitleCallbackName, object);
            h5Fragment.setInvoiceTitleFragmentTAG("");
            H5BusinessPlugin.this.selectInvoiceTitleCallbackName = null;
        }
    };

    @Override
    public void emptyInvoiceTitleCallback() {

        // Sends null data and then clears the name, matching the reset done by the selection
        // listener.
        this.callBackToH5(this.selectInvoiceTitleCallbackName, null);
        this.selectInvoiceTitleCallbackName = null;
    }

}
