/*
 * Annotation, read at runtime, that ties a bean field to a protobuf tag, a declared value type and
 * a cardinality label. Datatype maps each declared type to the wire type its bytes use. Label
 * tells whether a field occurs once or as a list. A Datatype's wireType decides which of
 * ProtoBufferInput's read methods or skipField cases apply to the field's bytes.
 */
package ctrip.business.handle.protobuf;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a bean field as a protobuf field with its tag, type and label. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ProtoBufferField {
    int tag();

    Datatype type();

    Label label() default Label.OPTIONAL;

    /** Hidden in toString. */
    boolean redacted() default false;

    /**
     * Several declared types share one wire type, for example INT32, SINT32 and BOOL are all
     * VARINT, so the wire type alone cannot say how to decode a value and the declared type is
     * needed too.
     */
    enum Datatype {
        INT32(ProtoBufferType.VARINT),
        INT64(ProtoBufferType.VARINT),
        UINT32(ProtoBufferType.VARINT),
        UINT64(ProtoBufferType.VARINT),
        SINT32(ProtoBufferType.VARINT),
        SINT64(ProtoBufferType.VARINT),
        BOOL(ProtoBufferType.VARINT),
        ENUM(ProtoBufferType.VARINT),
        STRING(ProtoBufferType.LENGTH_DELIMITED),
        BYTES(ProtoBufferType.LENGTH_DELIMITED),
        MESSAGE(ProtoBufferType.LENGTH_DELIMITED),
        /** A price in hundredths, sent as its decimal text. */
        Price(ProtoBufferType.LENGTH_DELIMITED),
        FIXED32(ProtoBufferType.FIXED32),
        SFIXED32(ProtoBufferType.FIXED32),
        FLOAT(ProtoBufferType.FIXED32),
        FIXED64(ProtoBufferType.FIXED64),
        SFIXED64(ProtoBufferType.FIXED64),
        DOUBLE(ProtoBufferType.FIXED64);

        private final ProtoBufferType wireType;

        Datatype(ProtoBufferType wireType) {
            this.wireType = wireType;
        }

        public ProtoBufferType wireType() {
            return wireType;
        }
    }

    enum Label {
        REQUIRED,
        OPTIONAL,
        REPEATED,
        PACKED;

        /**
         * PACKED counts as repeated too, so code testing isRepeated treats both list forms alike,
         * and only isPacked tells them apart.
         */
        public boolean isRepeated() {
            return this == REPEATED || this == PACKED;
        }

        public boolean isPacked() {
            return this == PACKED;
        }
    }
}
