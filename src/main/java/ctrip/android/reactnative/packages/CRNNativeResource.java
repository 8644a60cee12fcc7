/*
 * Resolves Android resource ids for JS by name and type. Only module names that are keys of
 * CRNProvider's resource module config are accepted, and the search always uses the app's own
 * package.
 */
package ctrip.android.reactnative.packages;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import ctrip.android.reactnative.CRNProvider;

/**
 * Lets JS find the app's native resources by name, exposed as "NativeResource". A module name is
 * one of CRNProvider's resource modules; the app's resources are all under its own package.
 */
public class CRNNativeResource extends ReactContextBaseJavaModule {
    private static final String NAME = "NativeResource";

    public CRNNativeResource(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * The id of resource name of the given type ("drawable", "string", ...), or 0 when the module
     * is unknown or has no such resource.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public int getResourceId(String module, String type, String name) {
        // The module name only gates the lookup and is not used in the search below, so every
        // accepted module resolves against the same package.
        if (!CRNProvider.provideResourceModuleConfig().containsKey(module)) {
            return 0;
        }
        // getIdentifier gives 0 when nothing matches, the same value as for an unknown module, so
        // JS cannot tell the two cases apart.
        return getReactApplicationContext().getResources().getIdentifier(name, type, getReactApplicationContext().getPackageName());
    }
}
