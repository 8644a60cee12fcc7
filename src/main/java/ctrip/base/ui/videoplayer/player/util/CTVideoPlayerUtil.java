/*
 * Static helpers for the video player: formatting a time label, deciding whether an embedded video
 * fills its view, telling local paths from remote ones, reading the auto-rotate setting, matching
 * the device against a brand/model list, and finding the host Activity to change its orientation.
 * setRequestedOrientation chains scanForActivity and isSupportRequestedOrientation, so an
 * orientation is requested only when an Activity is found and its theme allows it. The only shared
 * state is the two fill-ratio thresholds read by isCenterCropImage.
 */
package ctrip.base.ui.videoplayer.player.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.react.uimanager.ThemedReactContext;

import ctrip.base.ui.videoplayer.player.CTVideoPlayer;
import ctrip.base.ui.videoplayer.player.CTVideoPlayerModel;
import ctrip.foundation.util.UBTLogUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CTVideoPlayerUtil {

    private static final float maxFullRatioWidth = 0.95f; // 用作embed判断图片是否铺屏的阈值
    private static final float maxFullRatioHight = 0.7f; // 用作embed判断图片是否铺屏的阈值


    /**
     * Builds an m:ss style label from milliseconds; zero, negative and values at or above
     * Integer.MAX_VALUE all give "00:00" rather than a sign or an overflowed label.
     */
    public static String formatTime(long ms) {
        if (ms <= 0 || ms >= 2147483647) {
            return "00:00";
        }
        // Rounds to the nearest second, not down. For example, 3,725,400 ms becomes 3725 s, which
        // gives "1:02:05", and 65,499 ms becomes 65 s, which gives "01:05".
        long totalSeconds = Math.round(ms / 1000.f);
        long seconds = totalSeconds % 60;
        long minutes = totalSeconds / 60 % 60;
        long hours = totalSeconds / 3600;
        StringBuilder mFormatBuilder = new StringBuilder();
        Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        // Hours are shown without padding and only when non-zero, so labels under an hour keep the
        // two-field form.
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }


    /**
     * Each entry is an upper-case brand and a model fragment that needHandleMobile compares the
     * device against.
     */
    private static List<String[]> getMobileList() {
        List<String[]> list = new ArrayList<>();
        list.add(new String[]{"MEIZU", "MX5"});
        list.add(new String[]{"MEIZU", "MX5"});
        return list;
    }

    //判断embed模式下画面是否按中心裁剪铺满
    public static boolean isCenterCropImage(CTVideoPlayer ctvideoplayer, int viewWidth, int viewHeight, int videoWidth, int videoHeight) {
        // Any missing player or non-positive size counts as "not filled", so callers never divide
        // by zero below.
        if (ctvideoplayer == null || viewWidth <= 0 || viewHeight <= 0 || videoWidth <= 0 || videoHeight <= 0) {
            return false;
        }

        if (ctvideoplayer.getScalingModeInEmbedEnum() == CTVideoPlayerModel.ScalingModeInEmbedEnum.ASPECT_DYNAMIC_FILL) {
            // This value is the height the video takes when scaled to the view width. Example: a
            // 1080x600 view and a 1920x1080 video give 1080*1080/1920 = 607.
            int hiVideoWidth = viewWidth * videoHeight / videoWidth;// 计算以此视频高度当画布的高度，其宽会放大多少倍
            if (hiVideoWidth > viewHeight) { // 视频放大后的宽度大于画布的高度
                // When that height overflows the view, the video is limited by height instead.
                // This is its width at view height: 600*1920/1080 = 1066, so the ratio is
                // 1066/1080 ≈ 0.99 > 0.95, which returns true.
                int wiVideoHeight = viewHeight * videoWidth / videoHeight;
                float wiRatio = (float) wiVideoHeight / viewWidth;
                return wiRatio > maxFullRatioWidth;
            } else {
                // Otherwise the video is limited by width, and it counts as filling when its
                // fitted height covers more than 70% of the view height.
                float hiRatio = (float) hiVideoWidth / viewHeight;
                return hiRatio > maxFullRatioHight;
            }
        } else if (ctvideoplayer.getScalingModeInEmbedEnum() == CTVideoPlayerModel.ScalingModeInEmbedEnum.ASPECT_FILL) {
            if (ctvideoplayer.isEmbedWindow()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for null and for http(s) URLs, and true for any string starting with "file"
     * without checking that it exists. Any other string is treated as a path and is true only if
     * that file exists; an exception leaves the result false.
     */
    public static boolean isLocalFile(String url) {
        boolean result = false;
        try {

            // The assignment stores whether the URL is null or remote. For null or http the method
            // returns false; when only the "file" test matches, the stored value is false, so it
            // returns true.
            if ((result = (url == null || url.startsWith("http"))) || url.startsWith("file"))
                return !(result);
            File file = new File(url);
            result = file.exists();
        } catch (Exception e) {
        }
        return result;
    }

    // 判断设备是否开启了自动旋转屏开关,true表示开启，把设置硬开关作为额外条件
    public static boolean isOpenSystemRotation(Context context) {
        boolean phoneRotationHardwareSwitchSetting = true;
        int flag = 0;

        try {
            // The setting is 1 when auto-rotate is on; any other value, or a missing setting,
            // gives false.
            flag = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            if (flag == 1) {
                return phoneRotationHardwareSwitchSetting;
            }
            return false;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }

    }

    /*
     *判断activity是不是朦层，透明，全屏模式或者朦层效果activities
     * 为了防止crash,应该先判断
     * */

    /**
     * @param activity
     * @return 是否支持设置方向
     */
    public static boolean isSupportRequestedOrientation(Activity activity) {
        // The answer is computed for each activity passed in, from that activity's theme.
        // Only Android 8.0 (API 26) with a translucent or floating activity is marked
        // unsupported, because requesting a fixed orientation there can throw.
        return !(Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating(activity));
    }

    /**
     * Reads the activity theme's window attributes through the internal styleable array and passes
     * them to the hidden ActivityInfo.isTranslucentOrFloating. Any reflection failure is logged
     * and yields false, so such activities are then treated as supporting orientation changes.
     */
    private static boolean isTranslucentOrFloating(Activity activity) {
        if (activity == null) {
            return false;
        }
        boolean isTranslucentOrFloating = false;
        try {
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            final TypedArray ta = activity.obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            // The method is static, so it is invoked with a null receiver.
            isTranslucentOrFloating = (boolean) m.invoke(null, ta);
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }

    /**
     * Returns true when the device brand matches a listed brand exactly after upper-casing, and
     * the upper-cased model contains that entry's model fragment; a null brand or model gives
     * false.
     */
    public static boolean needHandleMobile() {
        boolean handle = false;
        String brand = Build.BRAND;
        String model = Build.MODEL;
        if (brand != null && model != null) {
            List<String[]> list = getMobileList();
            for (String[] m : list) {
                if (brand.toUpperCase().equals(m[0])) {
                    if (model.toUpperCase().contains(m[1])) {
                        handle = true;
                        break;
                    }
                }
            }
        }

        return handle;
    }

    /**
     * Unwraps an Activity directly, or the current Activity of a React Native ThemedReactContext;
     * other context types, including wrappers, give null.
     */
    public static Activity scanForActivity(Context context) {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else if (context instanceof ThemedReactContext) {
            activity = ((ThemedReactContext) context).getCurrentActivity();
        }
        // A failure is reported as a dev trace carrying the context's class name, or "context is
        // null", and the caller still gets null.
        if (activity == null) {
            Map<String, String> map = new HashMap<>();
            map.put("erro_msg", context == null ? "context is null" : context.getClass().getName());
            UBTLogUtil.logDevTrace("video_player_get_activity_erro", map);
        }

        return activity;
    }

    /**
     * Does nothing, silently, when no Activity is found or when isSupportRequestedOrientation
     * rejects it.
     */
    public static void setRequestedOrientation(Context context, int requestedOrientation) {
        Activity activity = scanForActivity(context);
        if (activity != null && isSupportRequestedOrientation(activity)) {
            activity.setRequestedOrientation(requestedOrientation);
        }
    }

    public static void setTextViewVisible(TextView textView, String text) {
        if (textView == null) {
            return;
        }
        // Null or empty text hides the view with GONE and leaves its old text in place; non-empty
        // text shows the view and sets the text.
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }
}
