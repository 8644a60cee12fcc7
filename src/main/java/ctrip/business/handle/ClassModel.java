/*
 * Builds, through reflection, a per-class description used by the serializer: an accessible
 * no-argument constructor plus a list of FieldModel entries, one for each non-static field marked
 * with SerializeField. computeSetters is the entry point; it resolves the constructor, collects
 * the annotated fields through add, which drops duplicate names, and finally sorts the list. The
 * getters expose the stored constructor and the live list, not a copy.
 */
package ctrip.business.handle;

import ctrip.business.handle.annotation.SerializeField;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClassModel {
    private final Class<?>      clazz;
    private Constructor<?>      defaultConstructor;
    /**
     * Kept sorted by computeSetters; the getter returns this same list, so outside edits change
     * the model.
     */
    private final List<FieldModel> fieldList          = new ArrayList<FieldModel>();

    public ClassModel(Class<?> clazz){
        this.clazz = clazz;
    }

    public static ClassModel computeSetters(Class<?> clazz) {
        ClassModel classModel = new ClassModel(clazz);
        Constructor<?> defaultConstructor = null;
        // Interfaces count as abstract in their modifiers, so for them and for abstract classes
        // this is always null, and the check below lets them through without a constructor.
        defaultConstructor = getDefaultConstructor(clazz);
        if (defaultConstructor != null) {
            // Made accessible so a private no-argument constructor can still be used to create
            // instances.
            defaultConstructor.setAccessible(true);
            classModel.setDefaultConstructor(defaultConstructor);
        } else {
            if (defaultConstructor == null && !clazz.isInterface() && !Modifier.isAbstract(clazz.getModifiers())) {
                throw new SerializeException("default constructor not found. " + clazz);
            }
        }
        // Static fields are skipped, and only fields carrying SerializeField become entries.
        for (Field f : clazz.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            try {
                SerializeField serializeField = f.getAnnotation(SerializeField.class);
                if (serializeField != null) {
                    String name = f.getName();
                    String methodName = Character.toUpperCase(name.charAt(0)) + name.substring(1);
                    // 添加一个FieldModel，并在FieldModel中保存里相应注解
                    FieldModel fieldModel = new FieldModel(
                            name,
                            null, null,
                            f, serializeField);
                    classModel.add(fieldModel);
                }
            } catch (Exception e) {
                continue;
            }
        }
        // getDeclaredFields has no guaranteed order, so sorting with FieldModel's own ordering
        // keeps the field sequence stable.
        Collections.sort(classModel.getFieldList());
        return classModel;
    }

    /**
     * Linear scan by name; a second field with the same name is rejected and false is returned.
     */
    public boolean add(FieldModel fieldModel) {
        for (FieldModel item : fieldList) {
            if (item.getName().equals(fieldModel.getName())) {
                return false;
            }
        }
        fieldList.add(fieldModel);
        return true;
    }

    public Class<?> getClazz() {
        return clazz;
    }

    public Constructor<?> getDefaultConstructor() {
        return defaultConstructor;
    }

    public List<FieldModel> getFieldList() {
        return fieldList;
    }

    public void setDefaultConstructor(Constructor<?> defaultConstructor) {
        this.defaultConstructor = defaultConstructor;
    }

    public static Constructor<?> getDefaultConstructor(Class<?> clazz) {
        if (Modifier.isAbstract(clazz.getModifiers())) return null;
        Constructor<?> defaultConstructor = null;
        // getDeclaredConstructors includes non-public ones, and the first constructor found with
        // zero parameters is returned.
        for (Constructor<?> constructor : clazz.getDeclaredConstructors()) {
            if (constructor.getParameterTypes().length == 0) {
                defaultConstructor = constructor;
                break;
            }
        }
        return defaultConstructor;
    }
}
