/*
 * Only two layouts; FieldAnnotationModel starts at Default when no annotation sets one.
 */
package ctrip.business.handle.annotation;

/** How a field is laid out: Default is fixed-width, Dynamic carries its own 4-digit length. */
public enum SerializeType {
    Default,
    Dynamic
}
