/*
 * Singleton exposed to WebView JavaScript through @JavascriptInterface. Each log call forwards its
 * message to the debug log under the tag "nativeLocation".
 */
package com.ctrip.implus.kit.location;

import android.common.lib.logcat.L;
import android.webkit.JavascriptInterface;

public class JsConsole {

  private static final JsConsole INSTANCE = new JsConsole();

  public static JsConsole getInstance() {
    return INSTANCE;
  }

  private JsConsole() {

  }

  @JavascriptInterface
  public void log(String string) {
    L.d("nativeLocation", "js_console_detail=" + string);
  }
}
