/*
 * Memberless marker annotation, retained at runtime so reflection sees it.
 */
package ctrip.android.httpv2;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ParamsIgnore {

}
