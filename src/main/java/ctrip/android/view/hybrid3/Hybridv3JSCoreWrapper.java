/*
 * A process-wide singleton whose every method is synchronized on that one instance, which guards
 * the handle map and the counter together.
 */
package ctrip.android.view.hybrid3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native JavaScript engine wrapper of hybrid v3 (a JSCore library that the JVM
 * does not have): no script runs. Each context is a handle that keeps the scripts given to it, in
 * order, until it is released; running a script in an unknown or released context is refused.
 */
public class Hybridv3JSCoreWrapper {

    private static final Hybridv3JSCoreWrapper INSTANCE = new Hybridv3JSCoreWrapper();

    private final Map<Long, List<String>> contexts = new HashMap<>();
    /**
     * Handles start at 1, so 0 is never a live context, and a handle is never reused after
     * release.
     */
    private long nextContext = 1;

    public static Hybridv3JSCoreWrapper getInstance() {
        return INSTANCE;
    }

    public synchronized long createJSCoreContext() {
        long context = nextContext++;
        contexts.put(context, new ArrayList<String>());
        return context;
    }

    /**
     * @return false when the context is unknown or released
     */
    public synchronized boolean execJSWithContext(long context, String script) {
        List<String> scripts = contexts.get(context);
        // A null script is refused like an unknown context and is not stored.
        if (scripts == null || script == null) {
            return false;
        }
        scripts.add(script);
        return true;
    }

    public synchronized void releaseJSCoreContext(long context) {
        // Releasing drops the stored scripts; releasing an unknown handle does nothing.
        contexts.remove(context);
    }
}
