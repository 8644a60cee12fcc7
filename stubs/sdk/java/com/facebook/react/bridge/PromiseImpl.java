// Stand-in for the React-Native host (no JS engine, no layout engine): the JS side of a Promise: it
// records how it settled (only the first settlement counts).
package com.facebook.react.bridge;

public class PromiseImpl implements Promise {
    public boolean settled, resolved;
    public Object value;
    public String code, message;
    public Throwable throwable;
    public WritableMap userInfo;

    @Override
    public void resolve(Object value) {
        if (settled) return;
        settled = resolved = true;
        this.value = value;
    }

    @Override
    public void reject(String message) {
        reject("EUNSPECIFIED", message, null, null);
    }

    @Override
    public void reject(Throwable throwable) {
        reject("EUNSPECIFIED", throwable.getMessage(), throwable, null);
    }

    @Override
    public void reject(String code, String message) {
        reject(code, message, null, null);
    }

    @Override
    public void reject(String code, String message, Throwable throwable) {
        reject(code, message, throwable, null);
    }

    @Override
    public void reject(String code, String message, Throwable throwable, WritableMap userInfo) {
        if (settled) return;
        settled = true;
        this.code = code;
        this.message = message;
        this.throwable = throwable;
        this.userInfo = userInfo;
    }
}
