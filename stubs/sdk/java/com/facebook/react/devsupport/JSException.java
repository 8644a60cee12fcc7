// Stand-in for the React-Native host (no JS engine, no layout engine): an exception thrown on the
// JS side, with its JS stack.
package com.facebook.react.devsupport;

public class JSException extends Exception {
    private final String stack;

    public JSException(String message, String stack) {
        super(message);
        this.stack = stack;
    }

    public String getStack() {
        return stack;
    }
}
