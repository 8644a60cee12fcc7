/*
 * The map that before returns is the only state handed to after, so an implementation can stay
 * stateless between calls.
 */
package com.ctrip.fx.ubt.missile.client;

import java.util.Map;

/**
 * Logic run around a wrapped method: before() gets the call's instance and arguments and returns
 * state that after() receives with the method's result.
 */
public interface MethodWrapper {
    Map<String, Object> before(Object instance, Object... args);

    void after(Map<String, Object> map, Object retVal, Object instance, Object... args);
}
