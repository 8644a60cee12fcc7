/*
 * Gates debug output and key validation on the SDK environment and flags. hasLog passes when
 * logging is forced through setDebugLog, or in a non-production environment with debug logging
 * enabled. Each log method checks hasLog and then prefixes the message with "pid_tid:".
 * logWarningForLimitedFrequency shows an alert for a key only when it differs from the previous
 * alerted key: a dialog on the current activity, or else a toast. validateKey applies length and
 * three blacklist checks from DispatcherContext when validation is switched on. The two stack
 * scanners find the first frame that matches a fixed list of package prefixes.
 */
package com.ctrip.ubt.mobile.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.ctrip.ubt.mobile.Environment;
import com.ctrip.ubt.mobile.UBTInitiator;
import com.ctrip.ubt.mobile.common.Constant;
import com.ctrip.ubt.mobile.common.DispatcherContext;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class LogCatUtil {

    /**
     * Holds the last key for which an alert was scheduled. It is static and unsynchronized, and it
     * suppresses only immediate repeats: the keys A, A, B, A give alerts for A, B, A.
     */
    private static String lastLimitedKey = "";

    /**
     * Mode selectors for inBlackList. prefixMode defaults to 0, which keeps the three values 0, 1
     * and 2 distinct.
     */
    private static int prefixMode;
    private static int suffixMode = 1;
    private static int exactMode = 2;
    /**
     * When true, hasLog skips the environment and debug-flag checks.
     */
    private static boolean forceLog = false;

    private LogCatUtil() {
    }

    /**
     * Does nothing unless needLogWarning passes. The key is recorded only when report is non-empty
     * and a context exists, so an empty report does not suppress a later alert for the same key.
     * The report gets fixed feedback text and the caller's stack frame appended.
     */
    public static void logWarningForLimitedFrequency(final String limitedKey, final String limitMode, String report) {

        if (!needLogWarning()) {
            return;
        }

        if (!TextUtils.isEmpty(limitedKey) && !LogCatUtil.lastLimitedKey.equals(limitedKey)) {
            if (!TextUtils.isEmpty(limitedKey)) {
                final String title = String.format("埋点[%s]注册类型为[%s]", limitedKey, limitMode);
                if (!TextUtils.isEmpty(report)) {

                    report = report + ";请反馈给对应的开发人员处理.来自于" + "\n" + getCurrentStackElement();

                    if (DispatcherContext.getInstance().getContext() != null) {

                        final String finalMsg = report;
                        // lastLimitedKey is updated right after posting, before the alert is
                        // actually shown.
                        UBTThreadPool.post(new Runnable() {
                            @Override
                            public void run() {
                                showAlertDialog(title, finalMsg);
                            }
                        });

                        lastLimitedKey = limitedKey;
                    }
                }
            }
        }
    }

    /**
     * The initiator and context null checks run first, so the later getInstance() calls cannot
     * return null. A production environment always yields false.
     */
    public static boolean needLogWarning() {
        boolean hasContext = UBTInitiator.getInstance() != null && DispatcherContext.getInstance().getContext() != null;
        return hasContext && isNoneProduction() && UBTInitiator.getInstance().isNeedDebugLogWarning();
    }

    /**
     * The "Got it" button copies the alert text to the clipboard through the application context.
     * With no current activity, the text is shown as a long toast instead. Any exception is
     * printed and not rethrown.
     */
    private static void showAlertDialog(String title, final String alertTest) {
        try {
            Activity activity = AppStatus.getInstance().getCurrentActivity();
            final Context context = DispatcherContext.getInstance().getContext();

            if (activity != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                if (!TextUtils.isEmpty(title)) {
                    builder.setTitle(title);
                }
                builder.setMessage(alertTest);
                builder.setPositiveButton("Got it", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ClipboardManager stringclipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        if (stringclipboard != null) {
                            stringclipboard.setText(alertTest);
                        }
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                DebugUtil.showToast(context, alertTest, Toast.LENGTH_LONG);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void setDebugLog(boolean forceLog) {
        LogCatUtil.forceLog = forceLog;
    }

    /**
     * Scans frames from the top of the stack. It returns the first frame whose text contains one
     * of the tags. Failing that, it returns the last frame containing the fixed lowercase
     * substring, because later matches overwrite earlier ones. It returns "" if nothing matches.
     */
    private static String getCurrentStackElement() {

        String currentStackDesc = "";

        try {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            if (stackTrace != null && stackTrace.length > 0) {
                String desc1 = "";

                for (int i = 0; i < stackTrace.length; i++) {
                    desc1 = stackTrace[i].toString();
                    List<String> tagList = getBuTagList();
                    for (int k = 0; k < tagList.size(); k++) {
                        if (desc1.indexOf(tagList.get(k)) > -1) {
                            currentStackDesc = desc1;
                            return currentStackDesc;
                        }
                        if (desc1.indexOf("ctrip") > -1) {
                            currentStackDesc = desc1;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return currentStackDesc;
    }

    /**
     * Same scan as getCurrentStackElement, but it returns the frame's class name instead of its
     * full text.
     */
    public static String getCurrentStackClassName() {

        String callerClassName = "";

        try {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            if (stackTrace != null && stackTrace.length > 0) {
                String desc = "";

                for (int i = 0; i < stackTrace.length; i++) {
                    desc = stackTrace[i].toString();
                    String className = stackTrace[i].getClassName();
                    List<String> tagList = getBuTagList();
                    for (int k = 0; k < tagList.size(); k++) {
                        if (desc.indexOf(tagList.get(k)) > -1) {
                            return className;
                        }
                        if (desc.indexOf("ctrip") > -1) {
                            callerClassName = className;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return callerClassName;
    }

    /**
     * Builds a new list on each call, and the scans call it once per stack frame. The order does
     * not change the result, because any tag match returns the same frame.
     */
    private static List<String> getBuTagList() {
        List<String> tagList = new ArrayList<String>();
        tagList.add("ctrip.android.voice");
        tagList.add("ctrip.android.translator");
        tagList.add("ctrip.android.train.crh");
        tagList.add("ctrip.android.train");
        tagList.add("ctrip.android.tour.search");
        tagList.add("ctrip.android.tour.im");
        tagList.add("ctrip.android.search");
        tagList.add("ctrip.android.schedule");
        tagList.add("ctrip.android.qrcode");
        tagList.add("ctrip.android.publicproduct");
        tagList.add("ctrip.android.publicflow");
        tagList.add("ctrip.android.personinfo");
        tagList.add("ctrip.android.pay");
        tagList.add("ctrip.android.finance");
        tagList.add("ctrip.android.view.myctrip");
        tagList.add("ctrip.android.market");
        tagList.add("ctrip.android.login");
        tagList.add("ctrip.android.livestream");
        tagList.add("ctrip.android.hotel");
        tagList.add("ctrip.android.view.gif");
        tagList.add("ctrip.android.flight");
        tagList.add("ctrip.android.destination");
        tagList.add("ctrip.android.customerservice");
        tagList.add("ctrip.android.chat");
        tagList.add("ctrip.android.car");
        tagList.add("ctrip.android.call");
        tagList.add("ctrip.android.ar");
        tagList.add("ctrip.android.ad");
        return tagList;
    }

    /**
     * A null initiator counts as not production.
     */
    static boolean isProduction() {

        return UBTInitiator.getInstance() != null && UBTInitiator.getInstance().getEnvironment() == Environment.PRD;
    }

    /**
     * Only the six listed environments count. PRD or any unlisted value gives false, and so does a
     * null initiator, so nothing logs before initialisation unless forced.
     */
    static boolean isNoneProduction() {
        if (UBTInitiator.getInstance() == null) {
            return false;
        }
        boolean isNoneProduction = UBTInitiator.getInstance().getEnvironment() == Environment.DEV
                || UBTInitiator.getInstance().getEnvironment() == Environment.FAT
                || UBTInitiator.getInstance().getEnvironment() == Environment.FWS
                || UBTInitiator.getInstance().getEnvironment() == Environment.TEST
                || UBTInitiator.getInstance().getEnvironment() == Environment.UAT
                || UBTInitiator.getInstance().getEnvironment() == Environment.LPT;

        return isNoneProduction;
    }

    static boolean needDebugLog() {
        return UBTInitiator.getInstance() == null ? false : UBTInitiator.getInstance().getNeedDebugLog();
    }

    /**
     * forceLog takes priority over every environment check.
     */
    private static boolean hasLog() {

        if (forceLog) {
            return true;
        }

        return isNoneProduction() && needDebugLog();
    }

    /**
     * With validation off, every key is valid, including null. With it on, a key must be
     * non-empty, no longer than Constant.KEY_MAX_LENGTH, and matched by none of the blacklists; a
     * prefix entry "test" rejects "test.click". Rejections are reported through e, so they are
     * gated by hasLog.
     */
    public static boolean validateKey(String key) {

        boolean isValid = true;

        if (DispatcherContext.getInstance().validationKey()) {
            isValid = !TextUtils.isEmpty(key) && key.length() <= Constant.KEY_MAX_LENGTH
                    && !inBlackList(key, prefixMode)
                    && !inBlackList(key, suffixMode)
                    && !inBlackList(key, exactMode);
        }

        if (!isValid) {
            e("UBTMobileAgent", "key无效:" + key + ";长度必须<50,必须是符合规则(A-Za-z0-9._-$)");
        }

        return isValid;
    }

    /**
     * Returns false for an unknown mode, a null or empty list, or any exception. Empty entries are
     * skipped because startsWith("") and endsWith("") would match every key.
     */
    private static boolean inBlackList(String key, int mode) {

        try {
            List<String> list = null;
            if (mode == prefixMode) {
                list = DispatcherContext.getInstance().getPrefixBlackList();
            } else if (suffixMode == mode) {
                list = DispatcherContext.getInstance().getSuffixBlackList();
            } else if (exactMode == mode) {
                list = DispatcherContext.getInstance().getExactMappingBlackList();
            }

            if (list != null && list.size() > 0) {

                for (String item : list) {
                    if (TextUtils.isEmpty(item)) {
                        continue;
                    }

                    if ((mode == prefixMode && key.startsWith(item))
                            || (suffixMode == mode && key.endsWith(item))
                            || (exactMode == mode && key.equals(item))) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * The pattern is compiled on each call. Because of "*", the empty string also matches.
     */
    private static boolean keyIsMatch(String evaStr) {
        String regex = "[A-Za-z0-9._\\-]*";
        Pattern pattern = Pattern.compile(regex);
        return pattern.matcher(evaStr).matches();
    }


    /**
     * Each level method returns early when hasLog is false, then builds a "pid_tid:" prefix, for
     * example "1234_5:msg" for pid 1234 on thread 5.
     */
    public static void d(String tag, String msg) {
        if (!hasLog()) {
            return;
        }

        int pid = android.os.Process.myPid();
        long tid = Thread.currentThread().getId();

        String processId = pid + "_" + tid + ":";
        msg = processId + msg;
    }


    public static void e(String tag, String msg) {
        if (!hasLog()) {
            return;
        }
        int pid = android.os.Process.myPid();
        long tid = Thread.currentThread().getId();

        String processId = pid + "_" + tid + ":";
        msg = processId + msg;
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (!hasLog()) {
            return;
        }
        int pid = android.os.Process.myPid();
        long tid = Thread.currentThread().getId();

        String processId = pid + "_" + tid + ":";
        msg = processId + msg;
    }

    public static void i(String tag, String msg) {
        if (!hasLog()) {
            return;
        }

        int pid = android.os.Process.myPid();
        long tid = Thread.currentThread().getId();

        String processId = pid + "_" + tid + ":";
        msg = processId + msg;
    }

    public static void w(String tag, String msg) {
        if (!hasLog()) {
            return;
        }

        int pid = android.os.Process.myPid();
        long tid = Thread.currentThread().getId();

        String processId = pid + "_" + tid + ":";
        msg = processId + msg;
    }


    public static void logWarningForKey(String inKey, String logMode) {

    }
}
