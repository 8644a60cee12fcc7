/*
 * Builds the column list by reflection, walking from the class up its superclass chain, so a
 * subclass's fields come before the ones it inherits. Each kept field becomes one FieldInfo.
 */
package ctrip.business.orm;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The table a model class maps to: the class's simple name, one column per instance field
 * (its own and its superclasses'), and the field named "id" as the row id.
 */
public class ClassInfo {
    public Class<?> mModelType;
    public String mTableName;
    public List<FieldInfo> fieldInfoList = new ArrayList<>();
    private FieldInfo idField;

    public ClassInfo(Class<?> clazz) {
        mModelType = clazz;
        mTableName = clazz.getSimpleName();
        // The walk stops at Object, or at null, which covers a type that has no superclass.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Static, transient and compiler-made synthetic fields, such as an inner class's
                // reference to its outer instance, get no column.
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
                    continue;
                }
                FieldInfo info = new FieldInfo(field);
                fieldInfoList.add(info);
                // The name match ignores case, so Id or ID also serves. If several classes in the
                // chain have one, the most derived class's wins. With no match, getIdField returns
                // null.
                if (idField == null && "id".equalsIgnoreCase(field.getName())) {
                    idField = info;
                }
            }
        }
    }

    public FieldInfo getIdField() {
        return idField;
    }
}
