// Stand-in for the React-Native host (no JS engine, no layout engine): the JS module that native
// code emits device events to; calls are recorded by CatalystInstance.getJSModule (jsCalls).
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

/**
 * Not a native module, unlike React Native's.
 */
public class DeviceEventManagerModule {

    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }
}
