/*
 * Wraps one serializable field with its reflective accessors and annotation values, or a whole
 * class when built from the class alone. Reading and writing prefer the getter and setter when
 * they are given and otherwise fall back to the field. Models sort by annotation index, so fields
 * can be processed in index order.
 */
package ctrip.business.handle;

import ctrip.business.handle.annotation.SerializeField;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

/** A field to (de)serialize, or, built from a class alone, the whole bean of that class. */
public class FieldModel implements Comparable<FieldModel> {
    private final String name;
    private final Method getter;
    private final Method setter;
    private final Field field;
    private final Class<?> fieldClass;
    private final Type genericType;
    private final FieldAnnotationModel annotation;

    /**
     * Whole-class model: the name is the simple class name, the generic type is the class itself,
     * and the annotation holds the defaults.
     */
    public FieldModel(Class<?> type) {
        this.name = type.getSimpleName();
        this.getter = null;
        this.setter = null;
        this.field = null;
        this.fieldClass = type;
        this.genericType = type;
        this.annotation = new FieldAnnotationModel();
    }

    public FieldModel(String name, Method getter, Method setter, Field field, SerializeField serializeField) {
        this.name = name;
        this.getter = getter;
        this.setter = setter;
        this.field = field;
        this.fieldClass = field.getType();
        this.genericType = field.getGenericType();
        this.annotation = new FieldAnnotationModel(serializeField);
        // Lets field.get and field.set reach private fields when no accessor method is supplied.
        field.setAccessible(true);
    }

    public String getName() {
        return name;
    }

    public Field getField() {
        return field;
    }

    public Class<?> getFieldClass() {
        return fieldClass;
    }

    public Type getGenericType() {
        return genericType;
    }

    public FieldAnnotationModel getAnnotation() {
        return annotation;
    }

    public Object get(Object owner) throws Exception {
        // The getter, when present, is invoked on owner with no arguments; otherwise the field is
        // read directly.
        return getter != null ? getter.invoke(owner) : field.get(owner);
    }

    public void set(Object owner, Object value) throws Exception {
        if (setter != null) {
            setter.invoke(owner, value);
        } else {
            field.set(owner, value);
        }
    }

    @Override
    public int compareTo(FieldModel other) {
        // Orders by annotation index only, so index 2 sorts before index 5, and two fields with
        // the same index compare as equal.
        return Integer.compare(annotation.index, other.annotation.index);
    }
}
