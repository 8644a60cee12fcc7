/*
 * Caches a reflected field together with its column name, which is always the field's own name,
 * and its declared type.
 */
package ctrip.business.orm;

import java.lang.reflect.Field;

public class FieldInfo {
    public Field field;
    public String columnName;
    public Class<?> fieldType;

    public FieldInfo(Field field) {
        this.field = field;
        this.columnName = field.getName();
        this.fieldType = field.getType();
    }
}
