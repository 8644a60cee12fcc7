/*
 * Registers two native modules with React Native and no view managers. Each call builds fresh
 * module objects bound to the given context.
 */
package com.ctrip.ibu.localization.plugin;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Hands the localization modules (l10n formatting and configuration) to the React-Native host.
 */
public class IBURNL10nReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new IBURNL10nModule(reactContext));
        modules.add(new IBURNL10nConfigurationModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // No native views are exported, so an empty immutable list is returned.
        return Collections.emptyList();
    }
}
