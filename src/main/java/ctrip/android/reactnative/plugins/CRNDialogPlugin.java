/*
 * Shows native dialogs for React Native callers, with the plugin name "Dialog". Each working
 * handler converts the incoming ReadableMap to a string, reads the nested "NativeMap" object into
 * an IBUDialogConfig, sets a layout type string and click listeners that answer through the bridge
 * Callback, and then hands the finished config to ThreadUtils.post for display. In the text
 * dialogs the negative button reports false and the positive button reports true, both with a
 * success map built from the calling function name. Any exception while parsing or configuring is
 * logged and swallowed, so in that case the caller gets no callback at all.
 */
package ctrip.android.reactnative.plugins;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import ctrip.android.basebusiness.ui.ibudialog.CRNDialogEditPositiveOnClickListener;
import ctrip.android.basebusiness.ui.ibudialog.IBUDialogConfig;
import ctrip.android.basebusiness.ui.ibudialog.IBUDialogHelper;
import ctrip.android.basebusiness.ui.ibudialog.IBUDialogInterface;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.foundation.util.JsonUtils;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Dialog 插件，可根据参数调用到不同类型的dialog框
 * </p>
 */
public class CRNDialogPlugin implements CRNPlugin
{

    @Override
    public String getPluginName()
    {
        return "Dialog";
    }

    /**
     * <p>
     *     Dialog 方法
     * <p/>
     *  1、showDialogWithText/showDialogWithTextVertical
     *  2、showDialogWithEdit
     *  3、showDialogWithSingleChoice
     *  4、showDialogWithMutilChoice
     */
    @CRNPluginMethod("showDialogWithSingleChoice")
    public void showDialogWithSingleChoice(final Activity activity, final String function, ReadableMap param,
                                           final Callback callback)
    {

    }

    @CRNPluginMethod("showDialogWithMutilChoice")
    public void showDialogWithMutilChoice(final Activity activity, final String function, ReadableMap param,
                                          final Callback callback)
    {

    }

    /**
     * 功能: 反序列化
     */
    private IBUDialogConfig parseConfig(String data) throws JSONException
    {
        // The input is the ReadableMap's string form, and it must parse as a JSON object; a
        // malformed string throws JSONException here.
        JSONObject jsonObject = new JSONObject(data);
        // The dialog fields are read from the nested "NativeMap" object, not from the top level; a
        // missing or non-object "NativeMap" throws JSONException, which every caller catches.
        jsonObject = jsonObject.getJSONObject("NativeMap");
        // Re-serializing the nested object lets JsonUtils map its keys onto IBUDialogConfig fields
        // by name.
        return JsonUtils.parse(jsonObject.toString(), IBUDialogConfig.class);
    }

    /**
     * Builds an edit dialog; only the negative button is tied to this call's callback.
     */
    @CRNPluginMethod(value = "showDialogWithEdit")
    public void showDialogWithEdit(final Activity activity, final String function, ReadableMap data,
                                   final Callback callback)
    {
        try
        {
            IBUDialogConfig ibuDialogConfig = parseConfig(data.toString());
            // The positive-button listener gets neither the callback nor the function name from
            // this method, so a positive click sends nothing back through this callback.
            CRNDialogEditPositiveOnClickListener listener = new CRNDialogEditPositiveOnClickListener();
            // The type string selects the dialog layout, here an edit field with horizontal bottom
            // buttons; the builder calls chain on the same config object.
            ibuDialogConfig.type("EDIT_BOTTOM_HORIZONTAL_TYPE")
                    .editNegativeOnClickListener(new IBUDialogInterface.EditNegativeOnClickListener()
                    {
                        @Override
                        public void onClick()
                        {
                            // Boolean false marks the negative choice; the text dialogs below pass
                            // true for the positive button, so the caller can tell the two buttons
                            // apart.
                            CRNPluginManager.gotoCallback(callback,
                                    CRNPluginManager.buildSuccessMap(function), false);
                        }
                    }).editPositiveOnClickListener(listener);

            // Display happens only after every listener is set, so no click can reach a
            // half-configured dialog.
            showDialogOnMainThread(activity, ibuDialogConfig);
        }
        catch (Throwable e)
        {
            // Catching Throwable covers bad JSON as well as runtime errors during configuration;
            // the dialog is not shown and the callback is never called.
            LogUtil.e("error when showDialogWithEdit", e);
        }
    }

    /**
     * 功能: 在UI线程显示Dialog
     */
    private void showDialogOnMainThread(final Context activity, final IBUDialogConfig ibuDialogConfig)
    {
        // The dialog is posted as a Runnable instead of shown directly, so it is built on whatever
        // thread ThreadUtils.post runs its tasks on rather than on the bridge's calling thread.
        ThreadUtils.post(new Runnable()
        {

            @Override
            public void run()
            {
                // The activity is passed as a plain Context and the config is captured by the
                // Runnable, so both must stay valid until the post runs.
                IBUDialogHelper.showIBUDialogwithConfig(activity, ibuDialogConfig);
            }

        });
    }

    /**
     * Horizontal two-button text dialog; the later text handlers repeat this flow and differ only
     * in the type string.
     */
    @CRNPluginMethod(value = "showDialogWithText")
    public void showDialogWithText(final Activity activity, final String function, ReadableMap data,
                                   final Callback callback)
    {
        try
        {
            IBUDialogConfig ibuDialogConfig = parseConfig(data.toString());
            // "TEXT_BOTTOM_HORIZONTAL_TYPE" places both buttons side by side at the bottom.
            ibuDialogConfig.type("TEXT_BOTTOM_HORIZONTAL_TYPE")
                    .textNegativeListener(new IBUDialogInterface.TextOnClickListener()
                    {
                        @Override
                        public void onClick()
                        {
                            // Negative button reports false with a success map built from the
                            // function name.
                            CRNPluginManager.gotoCallback(callback,
                                    CRNPluginManager.buildSuccessMap(function), false);
                        }
                    }).textPositiveListener(new IBUDialogInterface.TextOnClickListener()
            {
                @Override
                public void onClick()
                {
                    // Positive button reports true with the same success map, so both buttons
                    // reply once per click through the same callback.
                    CRNPluginManager.gotoCallback(callback,
                            CRNPluginManager.buildSuccessMap(function), true);
                }
            });
            showDialogOnMainThread(activity, ibuDialogConfig);
        }
        catch (Throwable e)
        {
            LogUtil.e("error when showDialogWithText", e);
        }
    }

    /**
     * Same flow as showDialogWithText, with the buttons stacked vertically.
     */
    @CRNPluginMethod(value = "showDialogWithTextVertical")
    public void showDialogWithTextVertical(final Activity activity, final String function, ReadableMap data,
                                           final Callback callback)
    {
        try
        {
            IBUDialogConfig ibuDialogConfig = parseConfig(data.toString());
            // Only this type string differs from the horizontal text dialog.
            ibuDialogConfig.type("TEXT_BOTTOM_VERTICAL_TYPE")
                    .textNegativeListener(new IBUDialogInterface.TextOnClickListener()
                    {
                        @Override
                        public void onClick()
                        {
                            CRNPluginManager.gotoCallback(callback,
                                    CRNPluginManager.buildSuccessMap(function), false);
                        }
                    }).textPositiveListener(new IBUDialogInterface.TextOnClickListener()
            {
                @Override
                public void onClick()
                {
                    CRNPluginManager.gotoCallback(callback,
                            CRNPluginManager.buildSuccessMap(function), true);
                }
            });
            showDialogOnMainThread(activity, ibuDialogConfig);
        }
        catch (Throwable e)
        {
            LogUtil.e("error when showDialogWithTextVertical", e);
        }
    }


    /**
     * Text dialog whose type string carries the "_SCROLL" suffix.
     */
    @CRNPluginMethod(value = "showScrollDialogWithText")
    public void showScrollDialogWithText(final Activity activity, final String function, ReadableMap data,
                                         final Callback callback)
    {
        try
        {
            IBUDialogConfig ibuDialogConfig = parseConfig(data.toString());
            // Horizontal buttons with the scroll suffix on the type string; listeners match the
            // plain text dialog.
            ibuDialogConfig.type("TEXT_BOTTOM_HORIZONTAL_TYPE_SCROLL")
                    .textNegativeListener(new IBUDialogInterface.TextOnClickListener()
                    {
                        @Override
                        public void onClick()
                        {
                            CRNPluginManager.gotoCallback(callback,
                                    CRNPluginManager.buildSuccessMap(function), false);
                        }
                    }).textPositiveListener(new IBUDialogInterface.TextOnClickListener()
            {
                @Override
                public void onClick()
                {
                    CRNPluginManager.gotoCallback(callback,
                            CRNPluginManager.buildSuccessMap(function), true);
                }
            });
            showDialogOnMainThread(activity, ibuDialogConfig);
        }
        catch (Throwable e)
        {
            LogUtil.e("error when showScrollDialogWithText", e);
        }
    }

    /**
     * Scroll variant with vertical buttons.
     */
    @CRNPluginMethod(value = "showScrollDialogWithTextVertical")
    public void showScrollDialogWithTextVertical(final Activity activity, final String function, ReadableMap data,
                                                 final Callback callback)
    {
        try
        {
            IBUDialogConfig ibuDialogConfig = parseConfig(data.toString());
            // Combines the vertical layout with the scroll suffix; the callback values stay false
            // for negative and true for positive.
            ibuDialogConfig.type("TEXT_BOTTOM_VERTICAL_TYPE_SCROLL")
                    .textNegativeListener(new IBUDialogInterface.TextOnClickListener()
                    {
                        @Override
                        public void onClick()
                        {
                            CRNPluginManager.gotoCallback(callback,
                                    CRNPluginManager.buildSuccessMap(function), false);
                        }
                    }).textPositiveListener(new IBUDialogInterface.TextOnClickListener()
            {
                @Override
                public void onClick()
                {
                    CRNPluginManager.gotoCallback(callback,
                            CRNPluginManager.buildSuccessMap(function), true);
                }
            });
            showDialogOnMainThread(activity, ibuDialogConfig);
        }
        catch (Throwable e)
        {
            LogUtil.e("error when showScrollDialogWithTextVertical", e);
        }
    }
}
