/*
 * Shows toasts and provides small device, contact, image and reflection helpers. Each showToast
 * variant reaches innerShowToast on the UI thread. innerShowToast picks the current live Activity,
 * or falls back to the application context, and builds a Toast, CToast or ToastCompat from a
 * layout holding a toast_message TextView. It then stores the toast under a random UUID token in
 * persistenceToastMap, keyed by that context. hideToast and cancelLastToast look toasts up again
 * by context and token to cancel them, and a one-time lifecycle callback drops an Activity's
 * entries when it is destroyed. When a customer toast handler is registered, showToast,
 * showToastOnUIThread and hideToast hand the work to it instead.
 */
package ctrip.android.basebusiness.utils;

import android.animation.LayoutTransition;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.core.app.NotificationManagerCompat;

import org.json.JSONObject;

import ctrip.android.basebusiness.R;
import ctrip.android.basebusiness.toast.CToast;
import ctrip.android.basebusiness.toast.ICustomerToastHandler;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.base.ui.ToastCompat;
import ctrip.foundation.ActivityLifecycleCallbacksImpl;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

/**
* 公共功能函数Util(Toast弹出/手机信息等)
*
*/
@ProguardKeep
public class CommonUtil {

    //连续Toast的位置计数，决定showMoreToast的显示位置
    private static int mToastCount = 5;

    //按Context保存已显示的Toast(token -> Toast)，支持业务方通过token强制隐藏
    private static WeakHashMap<Context, Map<String, Object>> persistenceToastMap = new WeakHashMap<>();
    //是否已注册Activity销毁时清理Toast的回调
    private static boolean addToastRemoveCallback = false;

    /**
     * 增加带动画的Ads
     *
     * @param view View
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void addAnimForAds(View view) {
        // Layout transitions need API 11, so older devices are left unchanged; only a ViewGroup
        // gets the 300 ms LayoutTransition, which then animates any child being added or removed.
        if (DeviceUtil.getSDKVersionInt() >= 11) {
            if (view instanceof ViewGroup) {
                ViewGroup adsListView = (ViewGroup) view;
                LayoutTransition transitioner = new LayoutTransition();
                transitioner.setDuration(300);
                adsListView.setLayoutTransition(transitioner);
            }
        }
    }

    /*读取toastconfig配置的enable开关，默认true*/
    private static boolean hookToastEnableConfig() {
        // Stays true when the "toastconfig" category is missing, its content is empty or its JSON
        // has no "enable" key; a parsing exception is logged and also leaves it true.
        boolean hookToastEnable = true;
        String detectConfig = "toastconfig";
        CtripMobileConfigManager.CtripMobileConfigModel configModel = CtripMobileConfigManager.getMobileConfigModelByCategory(detectConfig);
        if (configModel != null && !StringUtil.emptyOrNull(configModel.configContent)) {
            try {
                JSONObject jsonObject = configModel.configJSON();
                hookToastEnable = jsonObject.optBoolean("enable", true);
            } catch (Exception ex) {
                LogUtil.e("CommonUtil " + detectConfig, ex);
            }
        }
        return hookToastEnable;
    }

    /**
     * 将Bitmap转成字符串
     *
     * @param bmp Bitmap
     * @return String
     */
    public static String bitmapToBase64(Bitmap bmp) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bmp != null) {
                baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value has no effect on the bytes, and
                // Base64.DEFAULT wraps the encoded output into lines.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);

                byte[] bytes = baos.toByteArray();
                result = Base64.encodeToString(bytes, Base64.DEFAULT);
            }
        } catch (Exception e) {

        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (Exception e) {
            }

        }
        // Null for a null bitmap or for any exception during compression or encoding; closing the
        // stream cannot change the result.
        return result;
    }

    /**
     * 将字符串转成Bitmap
     *
     * @param src String
     * @return Bitmap
     */
    public static Bitmap base64ToBitmap(String src) {
        Bitmap imgBmp = null;
        try {
            String imageStr = src;
            // A data URI is cut to the text after its first comma (and before any second one); any
            // other string is decoded as it is.
            if (src != null && src.startsWith("data:")) {
                if (src.contains(",")) {
                    String s = src;
                    if (!TextUtils.isEmpty(s)) {
                        imageStr = s.split(",")[1];
                    }
                }
            }

            // A null src or invalid Base64 throws inside the try and yields null; bytes that are
            // not a decodable image make decodeByteArray return null as well.
            byte[] b = Base64.decode(imageStr, Base64.DEFAULT);
            imgBmp = BitmapFactory.decodeByteArray(b, 0, b.length);


        } catch (Exception e) {
        }

        return imgBmp;
    }


    /**
     * 显示调试Toast
     */
    public static void showDebugToast(final LogUtil.DebugLogProvider logProvider) {
        // Does nothing unless debug toast logging is on; the provider's text is read on the UI
        // thread and shown via showSingleToast, which cancels earlier tracked toasts for the same
        // context.
        if (!LogUtil.toastLgEnable() || logProvider == null) {
            return;
        }
        ThreadUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showSingleToast(logProvider.getLogStr());
            }
        });
    }

    /**
     * 设置密码字符显示为*号
     *
     * @param etPassword EditText
     */
    public static void convertPasswordCharToStar(EditText etPassword) {
        // The star method below masks each character as '*' in place of the default masking.
        etPassword.setTransformationMethod(new StarPasswordTransformationMethod());
    }


    /**
     * 在主线程弹出Toast
     */
    @Deprecated
    public static void showToastOnUiThread(final String message) {
        // Posts to the main looper and always uses the application context, skipping the custom
        // handler, token tracking and the common layout.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(FoundationContextHolder.context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 显示Toast
     *
     * @param message String
     */
    public static void showToast(String message) {
        // A registered customer handler takes over entirely; otherwise the common_toast layout is
        // shown through the UI-thread path without cancelling earlier toasts.
        if (customerToastHandler != null) {
            customerToastHandler.showToast(message);
        } else {
            showToast(message, R.layout.common_toast);
        }
    }

    /**
     * 显示Toast并返回token，可通过hideToast隐藏
     */
    public static String showToastOnUIThread(String message) {
        // Unlike showToast, this calls innerShowToast on the caller's thread so it can return the
        // token; an empty message yields "".
        if (customerToastHandler != null) {
            return customerToastHandler.showToastWithToken(message);
        } else {
            return innerShowToast(message, R.layout.common_toast, false);
        }
    }

    /**
     * Returns true only when the token is found under the context that getCurrentToastContext
     * picks now, so a toast stored under a different activity or the fallback context is not
     * found.
     */
    public static boolean hideToast(String token) {
        if (customerToastHandler != null) {
            return customerToastHandler.hideToast(token);
        } else {
            if (TextUtils.isEmpty(token)) {
                return false;
            }
            try {
                // The entry is removed before it is cancelled, so a second call with the same
                // token returns false.
                Object obj = removeToast(getCurrentToastContext(), token);
                if (obj != null) {
                    if (obj instanceof Toast) {
                        ((Toast) obj).cancel();
                    } else if (obj instanceof CToast) {
                        ((CToast) obj).cancel();
                    } else if (obj instanceof ToastCompat) {
                        ((ToastCompat) obj).cancel();
                    }
                    return true;

                }
            } catch (Exception e) {
                LogUtil.e("CommonUtil", "hideToast exception", e);
            }

            return false;
        }
    }

    /**
     * 显示Toast
     *
     * @param message String
     */
    public static void showSingleToast(String message) {
        // Passing true cancels every toast tracked for the current context before this one is
        // shown.
        showToast(message, R.layout.common_toast, true);
    }

    /**
     * 展示连续Toast
     *
     * @param message String
     */
    public static void showMoreToast(String message) {
        // Null or empty messages return before any view is inflated or anything is logged.
        if (StringUtil.emptyOrNull(message)) {
            return;
        }

        Toast toast = new Toast(FoundationContextHolder.context);
        View moreToastView = LayoutInflater.from(FoundationContextHolder.context).inflate(R.layout.common_toast, null);
        TextView messageTv = (TextView) moreToastView.findViewById(R.id.toast_message);
        messageTv.setText(message);
        messageTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        toast.setView(moreToastView);
        toast.setDuration(computeMsgLength(messageTv, message));
        int[] diviceInfo = DeviceUtil.getScreenSize(FoundationContextHolder.context.getResources().getDisplayMetrics());
        // The screen height is split into fifths, and mToastCount starts at 5 and drops by one per
        // call, so successive toasts step down the screen: on a 1920-pixel-high screen the offsets
        // are 0, 384, 768, 1152 and 1536. After that the counter is 0 or below and every further
        // toast is centered; nothing in this class resets it.
        int HeightPixel = diviceInfo[1] / 5;
        switch (mToastCount) {
            case 5:
                toast.setGravity(Gravity.TOP, 0, 0);
                break;
            case 4:
                toast.setGravity(Gravity.TOP, 0, HeightPixel);
                break;
            case 3:
                toast.setGravity(Gravity.TOP, 0, HeightPixel * 2);
                break;
            case 2:
                toast.setGravity(Gravity.TOP, 0, HeightPixel * 3);
                break;
            case 1:
                toast.setGravity(Gravity.TOP, 0, HeightPixel * 4);
                break;
            default:
                toast.setGravity(Gravity.CENTER, 0, 0);
                break;
        }

        toast.show();
        mToastCount--;
        // These toasts are never put in persistenceToastMap, so they have no token and neither
        // hideToast nor cancelLastToast reaches them.
        logToastMsg(message);

    }

    /**
     * 显示Toast
     *
     * @param message String
     * @param layout  int
     */
    public static void showToast(String message, @LayoutRes int layout) {
        // Shows without cancelling earlier toasts.
        showToast(message, layout, false);
    }

    /**
     * @param cacelLastToast 是否清除之前Toast，如果是，本Toast结束之前除本Toast外其他Toast按调用顺序只显示最后一个Toast
     */

    public static void showToast(final String message, @LayoutRes final int layout, final boolean cacelLastToast) {
        // Inflation and display happen on the UI thread; the token returned by innerShowToast is
        // discarded on this path.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                innerShowToast(message, layout, cacelLastToast);
            }
        });
    }

    /**
     * 计算MessageLength，设置Duration
     *
     * @param tv      TextView
     * @param message String
     */
    private static int computeMsgLength(TextView tv, String message) {
        // LENGTH_LONG is chosen when the one-line measured text width exceeds the screen width
        // minus getPixelFromDip(50) minus 24. For example, a 1080-pixel-wide screen with 150
        // returned for 50 gives a limit of 906, so text measuring 950 gets LENGTH_LONG and text
        // measuring 800 gets LENGTH_SHORT.
        Paint paint = tv.getPaint();
        if (paint == null) {
            return Toast.LENGTH_SHORT;
        }

        int screenWidthPixel = DeviceUtil.getScreenSize(FoundationContextHolder.context.getResources().getDisplayMetrics())[0];

        int width = screenWidthPixel - DeviceUtil.getPixelFromDip(FoundationContextHolder.context.getResources().getDisplayMetrics(), 50) - 24;
        float textSize = paint.measureText(message);
        if (textSize > width) {
            return Toast.LENGTH_LONG;
        } else {
            return Toast.LENGTH_SHORT;
        }
    }

    /**
     * 将密码字符显示为*号
     */
    private static class StarPasswordTransformationMethod extends PasswordTransformationMethod {

        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            // Each call wraps the current text in a new view of it that masks characters without
            // altering the source.
            return new PasswordCharSequence(source);
        }

        private class PasswordCharSequence implements CharSequence {

            private CharSequence mSource;

            public PasswordCharSequence(CharSequence source) {
                mSource = source; // Store char sequence
            }

            @Override
            public char charAt(int index) {
                // Every index reports '*', so the shown text is all stars while its length still
                // matches the source.
                return '*'; // This is the important part
            }

            @Override
            public int length() {
                return mSource.length(); // Return default
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                // Returns the source characters unmasked; only charAt applies the star.
                return mSource.subSequence(start, end); // Return default
            }

        }
    }

    /**
     * 给webView添加Layer
     *
     * @param webView WebView
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void processSpecialModel(WebView webView) {
        if (webView == null) {
            return;
        }

        // Software layering is applied from API 11 only for the one brand and model match below;
        // every other device gets it only from API 19. Devices on API 11 to 18 that do not match
        // keep their current layer type.
        if (DeviceUtil.getSDKVersionInt() >= 11) {
            // The brand comparison ignores case; the model check accepts the code with either an
            // upper- or lower-case first letter.
            if ("Huawei".equalsIgnoreCase(Build.BRAND)) {
                String mobileModel = Build.MODEL;
                boolean bRet = false;
                if (mobileModel != null) {
                    if (mobileModel.contains("T8951") || mobileModel.contains("t8951")) {
                        bRet = true;
                    }
                }
                if (bRet) {
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    return;
                }


            }

            if (DeviceUtil.getSDKVersionInt() >= 19) {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
    }

    /**
     * 显示Toast并返回token，通知被禁用时在Activity上使用自定义Toast
     */
    private static String innerShowToast(final String message, @LayoutRes final int layout, final boolean cacelLastToast) {

        // An empty message returns "" with nothing shown, logged or tracked.
        if (StringUtil.emptyOrNull(message)) {
            return "";
        }
        // serviceContext is true only when a live Activity is available, and it later decides
        // whether the notification setting matters.
        boolean serviceContext = false;
        Activity activity = FoundationContextHolder.getCurrentActivity();
        Context usingContext = activity;
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            usingContext = FoundationContextHolder.getContext();
        } else {
            serviceContext = true;
        }

        // The destroy callback is registered at most once per process, and the flag is set even
        // when no Application is available, in which case no callback is ever registered.
        if (!addToastRemoveCallback) {
            addToastRemoveCallback = true;
            if (FoundationContextHolder.getApplication() != null) {
                FoundationContextHolder.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksImpl() {
                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        clearPersistenceToastWhenActivityDestory(activity);
                    }
                });
            }
        }

        // Cancels only the toasts tracked under the chosen context; their entries stay in the map
        // until hidden by token or until the activity is destroyed.
        if (cacelLastToast) {
            cancelLastToast(usingContext);
        }

        logToastMsg(message);

        // With no live activity, or with notifications enabled, a system Toast is used. Only a
        // live activity with notifications disabled falls through to CToast or ToastCompat, chosen
        // by the toastconfig enable switch.
        if (!serviceContext || NotificationManagerCompat.from(usingContext).areNotificationsEnabled()) {
            Toast toast = new Toast(usingContext);
            View view = LayoutInflater.from(usingContext).inflate(layout, null);
            TextView responseMsg = (TextView) view.findViewById(R.id.toast_message);
            // A layout without a toast_message view returns "" and nothing is shown or tracked,
            // though the message was already logged.
            if (responseMsg == null) {
                return "";
            }
            responseMsg.setText(message);
            toast.setView(view);
            toast.setDuration(computeMsgLength(responseMsg, message));
            toast.setGravity(Gravity.CENTER, 0, 0);
            // System toasts go through showToastWrapper so that API 25 gets the exception-catching
            // wrapper.
            showToastWrapper(toast);
            return addToastToPersistence(usingContext, toast);
        } else {
            if (hookToastEnableConfig()) {
                // activity is non-null and not finishing here, because serviceContext was true.
                CToast toast = new CToast(activity);
                View view = LayoutInflater.from(activity).inflate(layout, null);
                TextView responseMsg = (TextView) view.findViewById(R.id.toast_message);
                if (responseMsg == null) {
                    return "";
                }
                responseMsg.setText(message);
                toast.setView(view);
                toast.setDuration(computeMsgLength(responseMsg, message));
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return addToastToPersistence(usingContext, toast);
            } else {
                ToastCompat toast = new ToastCompat(activity);
                View view = LayoutInflater.from(activity).inflate(layout, null);
                TextView responseMsg = (TextView) view.findViewById(R.id.toast_message);
                if (responseMsg == null) {
                    return "";
                }
                responseMsg.setText(message);
                toast.setView(view);
                toast.setDuration(computeMsgLength(responseMsg, message));
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return addToastToPersistence(usingContext, toast);
            }
        }
    }

    /**
     * Creates a new random UUID token for each toast. Tokens for a context accumulate in its
     * HashMap until removed by hideToast or by activity destruction. Because the outer WeakHashMap
     * holds contexts weakly, an Activity that is no longer referenced elsewhere also loses its
     * entries.
     */
    private static String addToastToPersistence(Context usingContext, Object toast) {
        String tokenId = "";
        try {
            if (usingContext == null || toast == null) {
                return "";
            }

            if (persistenceToastMap == null) {
                return tokenId;
            }
            Map<String, Object> map = persistenceToastMap.get(usingContext);
            if (map == null) {
                map = new HashMap<>();
            }
            tokenId = UUID.randomUUID().toString();
            map.put(tokenId, toast);
            persistenceToastMap.put(usingContext, map);

        } catch (Exception e) {
            LogUtil.e("CommonUtil", "addToastToPersistence exception", e);
        }

        return tokenId;
    }

    private static Object removeToast(Context usingContext, String tokenId) {
        if (TextUtils.isEmpty(tokenId)) {
            return null;
        }
        try {
            if (persistenceToastMap == null) {
                return null;
            }
            // A context with no map or an empty map yields null, which hideToast reports as false.
            Map<String, Object> map = persistenceToastMap.get(usingContext);
            if (map == null || map.isEmpty()) {
                return null;
            }
            Object toast = map.remove(tokenId);
            return toast;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Joins the device UUID, MAC address, model, brand, OS release and network type with "|" in
     * that order, so the value repeats for the same device and network state rather than varying
     * per request.
     */
    public static String getRequestUUID() {
        StringBuilder builder = new StringBuilder();
        builder.append(DeviceUtil.getMobileUUID());
        builder.append("|");
        builder.append(DeviceUtil.getMacAddress());
        builder.append("|");
        builder.append(Build.MODEL);
        builder.append("|");
        builder.append(Build.BRAND);
        builder.append("|");
        builder.append(Build.VERSION.RELEASE);
        builder.append("|");
        builder.append(NetworkStateUtil.getNetworkTypeInfo());

        return builder.toString();
    }

    /**
     * 取消掉其他Toast
     */
    private static void cancelLastToast(Context usingContext) {
        try {
            // Cancels each tracked toast of a recognized type for this context without removing
            // it; unknown types are skipped.
            Map<String, Object> map = persistenceToastMap.get(usingContext);
            if (map == null) {
                return;
            }
            for (Object toast : map.values()) {
                if (toast instanceof Toast) {
                    ((Toast) toast).cancel();
                } else if (toast instanceof CToast) {
                    ((CToast) toast).cancel();
                } else if (toast instanceof ToastCompat) {
                    ((ToastCompat) toast).cancel();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dropping the Activity key discards all of its tokens, so later hideToast calls for them
     * return false.
     */
    public static void clearPersistenceToastWhenActivityDestory(Activity activity) {
        try {
            persistenceToastMap.remove(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void logToastMsg(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("message", message);

        String msgLength = TextUtils.isEmpty(message) ? "0" : String.valueOf(message.length());
        map.put("msgLength", msgLength);

        // Each shown message and its character count are sent as the "o_app_show_toast" dev trace.
        UBTLogUtil.logDevTrace("o_app_show_toast", map);
    }

    /**
     * 判断当前年份是否是闰年，是返回1，否则返回0
     */
    public static int isLeapYear() {
        // The year comes from the device clock in the default time zone. A year divisible by 400
        // gives 1, one divisible by 100 but not 400 gives 0, and any other year divisible by 4
        // gives 1.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        Date date = new Date();
        System.out.println(sdf.format(date));
        int year = Integer.valueOf(sdf.format(date));
        if ((year % 4 == 0) && (year % 100 != 0) || (year % 400 == 0)) {
            return 1;
        } else {
            return 0;
        }
    }

    //list判空
    public static boolean isListEmpty(List s) {
        return s == null || s.isEmpty();
    }

    /**
     * Null means the built-in toast handling; passing null to setCustomerToastHandler restores it.
     */
    private static ICustomerToastHandler customerToastHandler;

    //外部接管Toast处理时 调用此方法注册 用于替换此类showToast的默认实现
    public static void setCustomerToastHandler(ICustomerToastHandler customerToastHandler) {
        CommonUtil.customerToastHandler = customerToastHandler;
    }


    //手机号码

    /**
     * 获取通讯录联系人 手机号码
     *
     * @param hasPhone  大于0时才查询
     * @param contactId 联系人id
     */
    public static String getPhoneNumber(int hasPhone, int contactId) {
        String phones = "";
        // Queries only when hasPhone is positive, with the contact id concatenated into the
        // selection; returns "" when there is no cursor or no row.
        if (hasPhone > 0) {
            ContentResolver cr = FoundationContextHolder.context.getContentResolver();
            Cursor pCur = cr.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
                    null,
                    null);
            if (pCur != null) {
                // The break makes this loop run at most once, so only the first row's NUMBER is
                // read.
                while (pCur.moveToFirst()) {
                    int index = pCur.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    phones = pCur.getString(index);
                    break;
                }

                pCur.close();
            }
        }
        return phones;
    }

    //邮箱

    /**
     * 获取通讯录联系人 邮箱
     *
     * @param contactId 联系人id
     */
    public static String getEmail(int contactId) {
        // Same lookup as getPhoneNumber but always queried; returns the first row's DATA1 column,
        // or "" when there is no cursor or no row.
        String email = "";
        ContentResolver cr = FoundationContextHolder.context.getContentResolver();
        Cursor contacts = cr.query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contactId,
                null, null
        );
        if (contacts != null) {
            while (contacts.moveToFirst()) {
                int index = contacts.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.DATA1);
                email = contacts.getString(index);
                break;
            }

            contacts.close();
        }
        return email;
    }

    private static void showSystemToast(Toast toast) {
        try {
            Method getService = Toast.class.getDeclaredMethod("getService");
            getService.setAccessible(true);
            final Object iNotificationManager = getService.invoke(null);
            Class iNotificationManagerCls = Class.forName("android.app.INotificationManager");
            Object iNotificationManagerProxy = Proxy.newProxyInstance(toast.getClass().getClassLoader(), new Class[]{iNotificationManagerCls}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    if ("enqueueToast".equals(method.getName()) || "enqueueToastEx".equals(method.getName())) {
                        args[0] = "android";
                    }
                    return method.invoke(iNotificationManager, args);
                }
            });
            Field sService = Toast.class.getDeclaredField("sService");
            sService.setAccessible(true);
            sService.set(null, iNotificationManagerProxy);
            toast.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Any RuntimeException thrown by the wrapped runnable is swallowed; Errors still propagate.
     */
    public static class CaughtRunnable implements Runnable {
        private final Runnable mRunnable;

        public CaughtRunnable(Runnable runnable) {
            super();
            mRunnable = runnable;
        }

        @Override
        public void run() {
            try {
                mRunnable.run();
            } catch (RuntimeException e) { // NOPMD
            }
        }
    }

    /**
     * Forwards each message to the handler's own handleMessage and returns true, so Handler
     * dispatch counts it as handled and does not call handleMessage a second time;
     * RuntimeExceptions are swallowed.
     */
    public static class CaughtCallback implements Handler.Callback {
        private final Handler mHandler;

        public CaughtCallback(Handler handler) {
            super();
            mHandler = handler;
        }

        @Override
        public boolean handleMessage(Message msg) {
            try {
                mHandler.handleMessage(msg);
            } catch (RuntimeException e) { // NOPMD
            }
            return true;
        }
    }

    /**
     * Searches the class and its superclasses for the name; the result is null when the field is
     * absent, cannot be read or holds null, and callers cannot tell these cases apart.
     */
    public static Object getFieldValue(Object object, String fieldName) {
        if (object == null || fieldName == null) {
            return null;
        }
        try {
            Field field = getField(object.getClass(), fieldName);
            if (field != null) {
                field.setAccessible(true);
                return field.get(object);
            }
        } catch (Throwable e) {
            LogUtil.d("ToastWrapper", "get field " + fieldName + " of " + object + " error", e);
        }
        return null;
    }

    /**
     * Returns true only when the field was found and the assignment did not throw.
     */
    public static boolean setFieldValue(Object object, String fieldName, Object value) {
        if (object == null || fieldName == null) {
            return false;
        }
        try {
            Field field = getField(object.getClass(), fieldName);
            if (field != null) {
                field.setAccessible(true);
                field.set(object, value);
                return true;
            }
        } catch (Throwable e) {
            LogUtil.d("ToastWrapper", "set field " + fieldName + " of " + object + " error", e);
        }
        return false;
    }

    /**
     * Recurses up the superclass chain and returns null once it passes the top of the hierarchy.
     */
    public static Field getField(Class<?> clazz, String fieldName) {
        try {
            return clazz.getDeclaredField(fieldName);
        } catch (NoSuchFieldException ex) {
            Class superCls = clazz.getSuperclass();
            return superCls == null ? null : getField(superCls, fieldName);
        }
    }

    //按类型查找第一个匹配的声明字段，仅当本类没有任何声明字段时才查找父类
    public static Field getField(Class<?> clazz, Class<?> fieldType) {
        // Types are compared with ==, so a field declared as a subtype or supertype of fieldType
        // does not match.
        Field[] fields = clazz.getDeclaredFields();
        if (fields.length <= 0) {
            Class superCls = clazz.getSuperclass();
            return superCls == null ? null : getField(superCls, fieldType);
        }
        for (Field field : fields) {
            if (field.getType() == fieldType) {
                return field;
            }
        }
        return null;
    }

    public static void showToastWrapper(Toast toast) {
        if (toast == null) {
            return;
        }
        // Only API level 25 gets the wrapping; every other level shows the toast directly.
        if (Build.VERSION.SDK_INT == 25) {
            toast = workaround(toast);
            toast.show();
        } else {
            toast.show();
        }
    }

    private static Toast workaround(final Toast toast) {
        // First tries to replace the TN handler's mCallback with CaughtCallback; only if that
        // fails is the mShow runnable wrapped. Either way the same toast is returned and shown.
        final Object tn = getFieldValue(toast, "mTN");
        if (tn == null) {
            LogUtil.i("ToastWrapper", "Field mTN of " + toast + " is null");
            return toast;
        }
        final Object handler = getFieldValue(tn, "mHandler");
        if (handler instanceof Handler) {
            if (setFieldValue(handler, "mCallback",
                    new CommonUtil.CaughtCallback((Handler) handler))) {
                return toast;
            }
        }
        final Object show = getFieldValue(tn, "mShow");
        if (show instanceof Runnable) {
            if (setFieldValue(tn, "mShow", new CommonUtil.CaughtRunnable((Runnable) show))) {
                return toast;
            }
        }
        LogUtil.d("ToastWrapper", "Neither field mHandler nor mShow of " + tn + " is accessible");
        return toast;
    }

    /**
     * Uses the same rule as innerShowToast, so a token is found only while the same live activity,
     * or the fallback context, is still current.
     */
    private static Context getCurrentToastContext() {
        Activity currentActivity = FoundationContextHolder.getCurrentActivity();
        return (currentActivity == null || currentActivity.isFinishing() || currentActivity.isDestroyed()) ?
                FoundationContextHolder.getContext() : currentActivity;
    }
}
