/*
 * Retention is RUNTIME so the annotation can still be read while the app runs, which is when
 * methods are matched to the function names JS calls.
 */
package ctrip.android.reactnative.plugins;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a CRNPlugin method that JS may call. The method takes
 * (Activity, String function, ReadableMap params, Callback); it is registered under
 * {@link #value()}, or, when that is empty, under each of {@link #functions()}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface CRNPluginMethod {

    String value() default "";

    /**
     * Empty by default, so a method that sets neither value nor functions has no name to be
     * registered under.
     */
    String[] functions() default {};
}
