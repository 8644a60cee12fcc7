// Stand-in for the React-Native host (no JS engine, no layout engine): a native module that JS
// calls by its name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();

    void onCatalystInstanceDestroy();
}
