// Stand-in for the React-Native host (no JS engine, no layout engine): one frame of a JS stack.
package com.facebook.react.devsupport.interfaces;

public interface StackFrame {
    String getMethod();

    String getFileName();

    int getLine();

    int getColumn();
}
