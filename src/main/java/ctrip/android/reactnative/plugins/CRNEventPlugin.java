/*
 * Connects React Native pages to CtripEventCenter under the plugin name "Event". sendEvent
 * forwards a named event with a JSON payload to the center. addEventListener registers for a name
 * on the calling activity, and on each delivery pushes the payload, plus the listener's eventName
 * and sequenceId, to JavaScript as a single shared event. removeEventListener unregisters by
 * activity and name. Every handler first turns the bridge map into a JSONObject and returns
 * silently if that gives null.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 事件插件，rn 页面所有事件通道的建立
 * </p>
 */
public class CRNEventPlugin implements CRNPlugin
{
    /**
     * The one JavaScript event name used for all deliveries; listeners are told apart only by the
     * eventName and sequenceId fields added to each payload.
     */
    private final static String EVENT_NAME = "crn_inner_event";

    @Override
    public String getPluginName()
    {
        return "Event";
    }

    @CRNPluginMethod("sendEvent")
    public void sendEvent(final Activity activity, final String function,
                          final ReadableMap param, final Callback callback)
    {
        JSONObject jsonObject = ReactNativeJson.convertMapToJson(param);
        if (jsonObject == null)
        {
            return;
        }
        String eventName = null;
        JSONObject eventInfo = null;
        try
        {
            // A missing key or a non-string value is printed and leaves eventName null; it sits in
            // its own try so that a failure here does not stop eventInfo from being read.
            eventName = (String) jsonObject.get("eventName");
        } catch (JSONException | ClassCastException e)
        {
            e.printStackTrace();
        }

        try
        {
            // eventInfo must be a JSON object; any other type leaves it null.
            eventInfo = (JSONObject) jsonObject.get("eventInfo");
        } catch (JSONException | ClassCastException e)
        {
            e.printStackTrace();
        }

        // The message is sent even when eventName or eventInfo is null.
        CtripEventCenter.getInstance().sendMessage(eventName, eventInfo);
        // Logging runs after the send and does not affect delivery.
        logAbnormalEvent(eventName, eventInfo);
    }

    /**
     * 功能: 记录异常事件
     */
    private void logAbnormalEvent(String eventName, JSONObject eventValue)
    {
        // Empty or null names are not logged.
        if (TextUtils.isEmpty(eventName))
        {
            return;
        }
        // Only "doPayOperation" is recorded, with the payload attached only when it has at least
        // one key; otherwise the trace is sent with a null map.
        if ("doPayOperation".equals(eventName))
        {
            Map<String, String> map = null;
            if (eventValue != null && eventValue.length() > 0)
            {
                map = new HashMap<String, String>();
                map.put("abnormal_even_value", eventValue.toString());
            }
            UBTLogUtil.logDevTrace("app_crn_abnormal_even", map);
        }
    }

    @CRNPluginMethod("addEventListener")
    public void addEventListener(final Activity activity, final String function,
                                 final ReadableMap param, final Callback callback)
    {
        JSONObject jsonObject = ReactNativeJson.convertMapToJson(param);
        if (jsonObject == null)
        {
            return;
        }
        String eventName = null;
        String sequenceId = null;
        try
        {
            // Both keys are read in one try, so if eventName fails, sequenceId is never read and
            // both stay null.
            eventName = (String) jsonObject.get("eventName");
            sequenceId = (String) jsonObject.get("sequenceId");
        } catch (JSONException | ClassCastException e)
        {
            e.printStackTrace();
        }

        // Copied into final locals so the anonymous callback can capture them.
        final String tempName = eventName;
        final String tempID = sequenceId;

        // The listener is registered against this activity and event name.
        CtripEventCenter.getInstance().register(activity, eventName, new CtripEventCenter.OnInvokeResponseCallback()
        {
            @Override
            public void invokeResponseCallback(String name, JSONObject data)
            {
                WritableNativeMap obj;
                // A null payload becomes an empty map, so eventName and sequenceId are still
                // delivered.
                if (data == null)
                {
                    obj = new WritableNativeMap();
                }
                else
                {
                    obj = ReactNativeJson.convertJsonToMap(data);
                }

                // Delivery is skipped when the JSON conversion gives null or no callback was
                // passed.
                if (obj != null && callback != null)
                {
                    obj.putString("eventName", tempName);
                    obj.putString("sequenceId", tempID);
                    callback.invokeEvent(EVENT_NAME, obj);
                }
            }
        });
    }

    @CRNPluginMethod("removeEventListener")
    public void removeEventListener(final Activity activity, final String function,
                                    final ReadableMap param, final Callback callback)
    {
        JSONObject jsonObject = ReactNativeJson.convertMapToJson(param);
        if (jsonObject == null)
        {
            return;
        }

        String evetName = null;
        try
        {
            evetName = (String) jsonObject.get("eventName");
        } catch (JSONException | ClassCastException e)
        {
            e.printStackTrace();
        }
        // Only the activity and the name are passed on; sequenceId is not read here.
        CtripEventCenter.getInstance().unregister(activity, evetName);
    }
}
