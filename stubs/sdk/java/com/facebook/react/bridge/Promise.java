// Stand-in for the React-Native host (no JS engine, no layout engine): a JS promise handed to
// native code; the host's PromiseImpl records how it settles.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String message);

    void reject(Throwable throwable);

    void reject(String code, String message);

    void reject(String code, String message, Throwable throwable);

    void reject(String code, String message, Throwable throwable, WritableMap userInfo);
}
