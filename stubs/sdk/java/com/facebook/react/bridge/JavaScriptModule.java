// Stand-in for the React-Native host (no JS engine, no layout engine): a JS module that native code
// calls; the host records the calls.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
