/*
 * Marker annotation with no members, kept only in source and not present at run time.
 */
package com.ctrip.ibu.localization.l10n.number;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface TypefaceInt {
}
