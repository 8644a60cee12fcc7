package ctrip.foundation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 标记混淆时需要保留的类和成员
 */
@Retention(RetentionPolicy.CLASS)
public @interface ProguardKeep {
}
