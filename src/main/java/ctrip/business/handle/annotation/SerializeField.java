/*
 * Runtime retention lets the values be read through reflection while the program runs; only fields
 * can carry this annotation.
 */
package ctrip.business.handle.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a field of a SOTP bean for the fixed-width codec; fields go in index order. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SerializeField {
    /**
     * Position of the field in encoded order; FieldModel sorts fields by it.
     */
    int index();

    /** Width in bytes (characters for numbers); 0 for a field of its own length. */
    int length() default 0;

    SerializeType type() default SerializeType.Default;

    /** The server's type name, e.g. "String". */
    String serverType() default "";

    /**
     * Free text copied into FieldAnnotationModel; nothing here gives it a meaning.
     */
    String metadata() default "";
}
