// Stand-in for the React-Native host (no JS engine): the core module that JS reports its errors to
// ("ExceptionsManager"). The fork hands each report to its error report listener, CRNErrorHandler's.
package com.facebook.react.modules.core;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;

import ctrip.android.reactnative.handler.CRNErrorHandler;

public class ExceptionsManagerModule extends ReactContextBaseJavaModule {
    private final ReactInstanceManager manager;

    public ExceptionsManagerModule(ReactApplicationContext reactContext, ReactInstanceManager manager) {
        super(reactContext);
        this.manager = manager;
    }

    @Override
    public String getName() {
        return "ExceptionsManager";
    }

    @ReactMethod
    public void reportFatalException(String message, ReadableArray stack, int exceptionId) {
        CRNErrorHandler.getErrorReportListener().reportFatalException(manager, message, stack, exceptionId);
    }

    @ReactMethod
    public void reportSoftException(String message, ReadableArray stack, int exceptionId) {
        CRNErrorHandler.getErrorReportListener().reportSoftException(manager, message, stack, exceptionId);
    }

    @ReactMethod
    public void updateExceptionMessage(String message, ReadableArray stack, int exceptionId) {
        CRNErrorHandler.getErrorReportListener().updateExceptionMessage(manager, message, stack, exceptionId);
    }
}
