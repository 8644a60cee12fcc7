/*
 * A single-method callback that takes the script's result as a string.
 */
package ctrip.android.view.h5v2.plugin.interfaces;

/**
 * Receives the value that a script run in the WebView returned.
 */
public interface JavaScriptExecuteResultListener {
    void onResult(String result);
}
