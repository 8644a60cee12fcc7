// Stand-in for the React-Native host (no JS engine, no layout engine): marks the setter of one view
// or shadow-node prop.
package com.facebook.react.uimanager.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReactProp {
    String name();

    boolean defaultBoolean() default false;

    /**
     * Lacks React Native's defaultInt, defaultDouble and customType.
     */
    float defaultFloat() default 0f;
}
