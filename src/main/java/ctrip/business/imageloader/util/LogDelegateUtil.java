/*
 * Debug and error logging for the image loader, passing tag and message unchanged to LogUtil.
 */
package ctrip.business.imageloader.util;

import ctrip.foundation.util.LogUtil;

/**
 * The image loader's log entry: hands each line on to the app's LogUtil.
 */
public class LogDelegateUtil {

  public static void d(String tag, String msg) {
    LogUtil.d(tag, msg);
  }

  public static void e(String tag, String msg) {
    LogUtil.e(tag, msg);
  }
}
