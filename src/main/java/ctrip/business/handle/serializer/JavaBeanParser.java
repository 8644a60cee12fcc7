/*
 * Writes and reads SOTP beans field by field through SerializeWriter and SerializeReader, using
 * per-class field lists cached in classModels. writeValue and readValue pick an encoding from the
 * field's Java type and must take the same branches in the same order, because the format has no
 * tags or separators. A reader that takes one width differently shifts every later field. Nested
 * beans and list items recurse through these same two methods, so a bean of beans is written as
 * one flat run of values.
 */
package ctrip.business.handle.serializer;

import ctrip.business.enumclass.IEnum;
import ctrip.business.handle.ClassModel;
import ctrip.business.handle.FieldAnnotationModel;
import ctrip.business.handle.FieldModel;
import ctrip.business.handle.PriceType;
import ctrip.business.handle.SerializeException;
import ctrip.business.handle.SerializeReader;
import ctrip.business.handle.SerializeWriter;
import ctrip.business.handle.annotation.SerializeType;
import ctrip.business.handle.utils.SerializerUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The fixed-width codec of SOTP beans. A bean is its SerializeField fields in index order; a field
 * is fixed-width when its annotation gives a length, else it carries its own 4-digit length (a
 * string's byte count, a list's item count). Numbers are decimal text, booleans "0"/"1", enums
 * their value and prices their hundredths.
 */
public class JavaBeanParser {
    /**
     * Shared instance that owns the class model cache.
     */
    public static final JavaBeanParser instance = new JavaBeanParser();

    private static final int DYNAMIC_LENGTH = 4;
    private static final int DEFAULT_NUMBER_LENGTH = 20;
    /**
     * Holds one ClassModel per bean class, built once by ClassModel.computeSetters and reused by
     * every write and read.
     */
    private final Map<Class<?>, ClassModel> classModels = new ConcurrentHashMap<>();

    private ClassModel classModel(Class<?> clazz) {
        ClassModel model = classModels.get(clazz);
        if (model == null) {
            model = ClassModel.computeSetters(clazz);
            classModels.put(clazz, model);
        }
        return model;
    }

    public void serialze(SerializeWriter out, FieldModel fieldModel, Object bean) throws Exception {
        writeBean(out, fieldModel.getFieldClass(), bean);
    }

    public Object deserialze(SerializeReader in, FieldModel fieldModel) throws Exception {
        return readBean(in, fieldModel.getFieldClass());
    }

    private void writeBean(SerializeWriter out, Class<?> clazz, Object bean) throws Exception {
        for (FieldModel field : classModel(clazz).getFieldList()) {
            writeValue(out, field.getFieldClass(), field.getGenericType(), field.getAnnotation(), field.get(bean));
        }
    }

    private Object readBean(SerializeReader in, Class<?> clazz) throws Exception {
        ClassModel model = classModel(clazz);
        if (model.getDefaultConstructor() == null) {
            throw new SerializeException("cannot create " + clazz);
        }
        // Needs a no-argument constructor; the fields are then set in the same order writeBean
        // wrote them.
        Object bean = model.getDefaultConstructor().newInstance();
        for (FieldModel field : model.getFieldList()) {
            field.set(bean, readValue(in, field.getFieldClass(), field.getGenericType(), field.getAnnotation()));
        }
        return bean;
    }

    private static boolean isFixed(FieldAnnotationModel annotation) {
        // A Dynamic type forces the length-prefixed form even when a length is given.
        return annotation.length > 0 && annotation.type != SerializeType.Dynamic;
    }

    private static int numberLength(FieldAnnotationModel annotation) {
        // A number with no length given takes 20 characters of text.
        return annotation.length > 0 ? annotation.length : DEFAULT_NUMBER_LENGTH;
    }

    private void writeValue(SerializeWriter out, Class<?> type, Type genericType, FieldAnnotationModel annotation, Object value) throws Exception {
        if (type == String.class) {
            // A null string is written as empty, so the reader gets "" back, not null.
            String text = value == null ? "" : (String) value;
            if (isFixed(annotation)) {
                out.writeString(text, SerializerUtils.adjustFixedLength(annotation, out.getCharsetName()));
            } else {
                byte[] bytes = SerializerUtils.getByteArrByStr(text, out.getCharsetName());
                // The prefix is the byte count in the writer's charset, not the char count, so
                // multi-byte text stays aligned: "abc" writes the length 3 as 4 digits, then 3
                // bytes.
                out.writeInt(bytes.length, DYNAMIC_LENGTH);
                out.writeByteArr(bytes);
            }
        } else if (type == int.class || type == Integer.class || type == short.class || type == Short.class
                || type == byte.class || type == Byte.class || type == long.class || type == Long.class) {
            // A null number writes 0, so the field keeps its width.
            out.writeInt(value == null ? 0 : ((Number) value).longValue(), numberLength(annotation));
        } else if (type == boolean.class || type == Boolean.class) {
            // Writes one digit: true gives 1, while false and null give 0.
            out.writeInt(Boolean.TRUE.equals(value) ? 1 : 0, 1);
        } else if (type == PriceType.class) {
            out.writeInt(value == null ? 0 : ((PriceType) value).priceValue, numberLength(annotation));
        } else if (IEnum.class.isAssignableFrom(type)) {
            out.writeInt(value == null ? 0 : ((IEnum) value).getValue(), numberLength(annotation));
        } else if (List.class.isAssignableFrom(type)) {
            List<?> list = value == null ? new ArrayList<>() : (List<?>) value;
            Class<?> itemClass = itemClass(genericType);
            out.writeInt(list.size(), DYNAMIC_LENGTH);
            for (Object item : list) {
                // Items get a fresh FieldAnnotationModel rather than the list field's annotation,
                // so the list's length and type settings never apply to its items.
                writeValue(out, itemClass, itemClass, new FieldAnnotationModel(), item);
            }
        } else {
            if (value == null) {
                // A null nested bean is replaced by a default-constructed one so that its fields
                // still fill their positions.
                value = type.newInstance();
            }
            writeBean(out, type, value);
        }
    }

    private Object readValue(SerializeReader in, Class<?> type, Type genericType, FieldAnnotationModel annotation) throws Exception {
        if (type == String.class) {
            if (isFixed(annotation)) {
                return in.readString(SerializerUtils.adjustFixedLength(annotation, in.getCharsetName()));
            }
            return in.readString(in.readInt(DYNAMIC_LENGTH));
        } else if (type == int.class || type == Integer.class) {
            // The narrowing cast keeps the low bits: the text "300" read into a byte field gives
            // 44.
            return (int) readLong(in, annotation);
        } else if (type == short.class || type == Short.class) {
            return (short) readLong(in, annotation);
        } else if (type == byte.class || type == Byte.class) {
            return (byte) readLong(in, annotation);
        } else if (type == long.class || type == Long.class) {
            return readLong(in, annotation);
        } else if (type == boolean.class || type == Boolean.class) {
            // Any digit other than 1 reads as false.
            return in.readInt(1) == 1;
        } else if (type == PriceType.class) {
            return new PriceType(readLong(in, annotation));
        } else if (IEnum.class.isAssignableFrom(type)) {
            int value = (int) readLong(in, annotation);
            for (Object constant : type.getEnumConstants()) {
                if (((IEnum) constant).getValue() == value) {
                    return constant;
                }
            }
            // A value that no constant has gives null, whereas writeValue writes a null enum as 0.
            return null;
        } else if (List.class.isAssignableFrom(type)) {
            Class<?> itemClass = itemClass(genericType);
            int count = in.readInt(DYNAMIC_LENGTH);
            // The initial capacity is the count read from the stream.
            ArrayList<Object> list = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                list.add(readValue(in, itemClass, itemClass, new FieldAnnotationModel()));
            }
            return list;
        }
        return readBean(in, type);
    }

    private static long readLong(SerializeReader in, FieldAnnotationModel annotation) {
        String text = in.readString(numberLength(annotation));
        // Empty text reads as 0; other non-numeric text makes Long.parseLong throw
        // NumberFormatException.
        return text.isEmpty() ? 0 : Long.parseLong(text);
    }

    private static Class<?> itemClass(Type genericType) {
        if (genericType instanceof ParameterizedType) {
            // Only the first type argument is used, and it must be a plain class:
            // List<List<String>> has a ParameterizedType argument and throws.
            Type arg = ((ParameterizedType) genericType).getActualTypeArguments()[0];
            if (arg instanceof Class) {
                return (Class<?>) arg;
            }
        }
        throw new SerializeException("list without a concrete item type: " + genericType);
    }
}
