// Stand-in for the React-Native host (no JS engine, no layout engine): handles an exception thrown
// by a native module call.
package com.facebook.react.bridge;

import com.facebook.react.ReactInstanceManager;

public interface NativeModuleCallExceptionHandler {
    /** The fork's: the instance whose module calls this handler is told about. */
    void attachReactInstanceManager(ReactInstanceManager manager);

    void handleException(Exception e);
}
