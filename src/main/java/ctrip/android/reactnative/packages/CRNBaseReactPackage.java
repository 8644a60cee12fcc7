/*
 * Registers CRN's built-in native modules and view managers with React Native by handing both
 * ReactPackage requests straight to CRNProvider, so what JS can reach is decided there.
 */
package ctrip.android.reactnative.packages;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import ctrip.android.reactnative.CRNProvider;

import java.util.List;

/**
 * The CRN framework's own package: the native modules and view managers that CRNProvider lists.
 */
public class CRNBaseReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return CRNProvider.provideNativeModules(reactContext);
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // The view managers also come entirely from CRNProvider, and the context is only
        // forwarded; this class keeps no state of its own.
        return CRNProvider.provideViewManagers(reactContext);
    }
}
