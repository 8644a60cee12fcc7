// Stand-in for the React-Native host (no JS engine, no layout engine): reads JS stacks: text lines
// "method@file:line:column", or maps of methodName, file, lineNumber and column.
package com.facebook.react.devsupport;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.devsupport.interfaces.StackFrame;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StackTraceHelper {
    private static final Pattern FRAME = Pattern.compile("^(?:(.*?)@)?(.*?)(?::(\\d+))?(?::(\\d+))?$");

    public static StackFrame[] convertJsStackTrace(String stack) {
        List<StackFrame> frames = new ArrayList<>();
        for (String line : stack.split("\n")) {
            Matcher m = FRAME.matcher(line.trim());
            if (!m.matches()) continue;
            frames.add(frame(m.group(1) == null ? "(unknown)" : m.group(1), m.group(2),
                    m.group(3) == null ? -1 : Integer.parseInt(m.group(3)), m.group(4) == null ? -1 : Integer.parseInt(m.group(4))));
        }
        return frames.toArray(new StackFrame[0]);
    }

    public static StackFrame[] convertJsStackTrace(ReadableArray stack) {
        int size = stack == null ? 0 : stack.size();
        StackFrame[] frames = new StackFrame[size];
        for (int i = 0; i < size; i++) {
            ReadableMap f = stack.getMap(i);
            frames[i] = frame(f.hasKey("methodName") ? f.getString("methodName") : "(unknown)", f.hasKey("file") ? f.getString("file") : "",
                    has(f, "lineNumber") ? f.getInt("lineNumber") : -1, has(f, "column") ? f.getInt("column") : -1);
        }
        return frames;
    }

    private static boolean has(ReadableMap map, String key) {
        return map.hasKey(key) && !map.isNull(key);
    }

    private static StackFrame frame(final String method, final String file, final int line, final int column) {
        return new StackFrame() {
            public String getMethod() {
                return method;
            }

            public String getFileName() {
                return file;
            }

            public int getLine() {
                return line;
            }

            public int getColumn() {
                return column;
            }
        };
    }
}
