/*
 * Encodes and decodes one CtripBusinessBean subclass in protobuf wire format by reflection over
 * its fields that carry a ProtoBufferField annotation. The constructor builds one FieldInfo per
 * annotated field, keyed by tag, plus a map from field name to tag. getSerializedSize, write and
 * toString all walk the same FieldInfo collection, so sizes and bytes come out in the same field
 * order. toByteArray sizes its buffer with getSerializedSize before calling write. read creates a
 * fresh bean, sets singular fields as their tags arrive, and buffers repeated values in a Storage
 * until tag 0 ends the message.
 */
package ctrip.business.handle.protobuf;

import ctrip.business.CtripBusinessBean;
import ctrip.business.enumclass.IEnum;
import ctrip.business.handle.PriceType;
import ctrip.business.handle.utils.SerializerUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okio.ByteString;

final class MessageAdapter<M extends CtripBusinessBean>{
	
    private static final String FULL_BLOCK = "#";
    private static final String REDACTED = FULL_BLOCK + FULL_BLOCK;
    /**
     * Per-field metadata fixed at construction, except enumAdapter and messageAdapter, which
     * getEnumAdapter and getMessageAdapter fill in the first time that tag is decoded.
     */
    public static final class FieldInfo{
        final int tag;
        final ProtoBufferField.Datatype datatype;
        final ProtoBufferField.Label label;
        final String name;
        final boolean redacted;
        final Class<? extends IEnum> enumType;
        final Class<? extends CtripBusinessBean> messageType;
        private final Field messageField;
        EnumAdapter<? extends IEnum> enumAdapter;
        MessageAdapter<? extends CtripBusinessBean> messageAdapter;
        
        /**
         * At most one of enumType and messageType is set, chosen by datatype; type is the element
         * class for List fields and is null when getEnumType or getMessageType found no matching
         * class.
         */
        private FieldInfo(int tag, String name, ProtoBufferField.Datatype datatype, ProtoBufferField.Label label, boolean redacted, Class<?> type, Field message) {
        	this.tag = tag;
        	this.name = name;
        	this.datatype = datatype;
            this.label = label;
            this.redacted = redacted;
            if (datatype == ProtoBufferField.Datatype.ENUM) {
                enumType = (Class<? extends IEnum>) type;
                messageType = null;
            } else if (datatype == ProtoBufferField.Datatype.MESSAGE) {
                messageType = (Class<? extends CtripBusinessBean>) type;
                enumType = null;
            } else {
                enumType = null;
                messageType = null;
            }
            messageField = message;
        }
        
    }
    
    /**
     * Source of the adapters for nested enum and message types, both when reading and when
     * writing.
     */
    private final ProtoBufferCore wire;
	
	private final Class<M> messageType;
    /**
     * Keyed by tag; its iteration order is the order in which fields are sized, written and
     * printed.
     */
    private final TagMap<FieldInfo> fieldInfoMap;
    /**
     * Field name to tag, used by getField; the constructor's local variable of the same name is a
     * different map keyed by tag.
     */
    private final Map<String, Integer> tagMap = new LinkedHashMap<>();
    
    MessageAdapter(ProtoBufferCore wire, Class<M> message) {
		this.wire = wire;
		this.messageType = message;
		// getDeclaredFields excludes inherited fields, so annotated fields declared in a
		// superclass are not encoded, and it returns fields in no guaranteed order.
		Field[] fields = message.getDeclaredFields();
        Map<Integer, FieldInfo> tagMap = new LinkedHashMap<>();
        for (Field messageField : fields) {
            ProtoBufferField annotation = messageField.getAnnotation(ProtoBufferField.class);
            if (annotation == null) {
                continue;
            }

            int tag = annotation.tag();
            String name = messageField.getName();
            // If two fields share a tag, both names stay here, but the later FieldInfo replaces
            // the earlier one in the tag-keyed map.
            this.tagMap.put(name, tag);

            Class typeClass = null;
            ProtoBufferField.Datatype datatype = annotation.type();
            if (datatype == ProtoBufferField.Datatype.ENUM) {
                typeClass = getEnumType(messageField);
            } else if (datatype == ProtoBufferField.Datatype.MESSAGE) {
                typeClass = getMessageType(messageField);
            }
            FieldInfo fieldInfo = new FieldInfo(tag, name, datatype, annotation.label(), annotation.redacted(), typeClass, messageField);
            tagMap.put(tag, fieldInfo);
        }
        fieldInfoMap = TagMap.of(tagMap);
	}
    
    /**
     * Returns the adapter cached on the FieldInfo, or asks wire for the one matching the field's
     * enum class and caches it for later values of the same tag.
     */
    private EnumAdapter<? extends IEnum> getEnumAdapter(int tag) {
        FieldInfo field = fieldInfoMap.get(tag);
        if (field != null && field.enumAdapter != null) {
            return field.enumAdapter;
        }
        EnumAdapter<? extends IEnum> enumAdapter = wire.enumAdapter(getEnumClass(tag));
        if (field != null) field.enumAdapter = enumAdapter;
        return enumAdapter;
    }
    
    private Class<? extends IEnum> getEnumClass(int tag) {
        FieldInfo field = fieldInfoMap.get(tag);
        return field == null ? null : field.enumType;
    }
    
    /**
     * Size of the enum's integer code as a varint: a code of 5 takes 1 byte, a code of 300 takes
     * 2.
     */
    private <E extends IEnum> int getEnumSize(E value) {
        return ProtoBufferOutput.varint32Size(wire.enumAdapter(value.getClass()).toInt(value));
    }
    
    /**
     * Accepts a field whose type is an IEnum subtype, or a List whose first type argument is such
     * a class; any other shape yields null.
     */
    private Class<IEnum> getEnumType(Field messageField) {
        Class<?> type = messageField.getType();
        if (IEnum.class.isAssignableFrom(type)) {
            return (Class<IEnum>) type;
        }

        if (List.class.isAssignableFrom(type)) {
            ParameterizedType pt = (ParameterizedType) messageField.getGenericType();
            Type[] typeParams = pt.getActualTypeArguments();
            Type typeParam = typeParams[0];

            if (typeParam instanceof Class<?> && IEnum.class.isAssignableFrom((Class<?>) typeParam)) {
                return (Class<IEnum>) typeParam;
            }
        }
        return null;
    }
    
    /**
     * Same lookup-then-cache scheme as getEnumAdapter, for nested message fields.
     */
    private MessageAdapter<? extends CtripBusinessBean> getMessageAdapter(int tag) {
        FieldInfo field = fieldInfoMap.get(tag);
        if (field != null && field.messageAdapter != null) {
            return field.messageAdapter;
        }
        MessageAdapter<? extends CtripBusinessBean> messageAdapter = wire.messageAdapter(getMessageClass(tag));
        if (field != null) field.messageAdapter = messageAdapter;
        return messageAdapter;
    }
    
    private Class<CtripBusinessBean> getMessageClass(int tag) {
        FieldInfo field = fieldInfoMap.get(tag);
        return field == null ? null : (Class<CtripBusinessBean>) field.messageType;
    }
    
    /**
     * A nested message is length-prefixed: a body of 10 bytes costs 1 byte of length plus 10, so
     * 11.
     */
    private <M extends CtripBusinessBean> int getMessageSize(M value) {
        MessageAdapter<M> messageAdapter = wire.messageAdapter((Class<M>) value.getClass());
        int serializedSize = messageAdapter.getSerializedSize(value);
        return ProtoBufferOutput.varint32Size(serializedSize) + serializedSize;
    }
    
    private Class<CtripBusinessBean> getMessageType(Field messageField) {
        Class<?> type = messageField.getType();
        if (CtripBusinessBean.class.isAssignableFrom(type)) {
            return (Class<CtripBusinessBean>) type;
        }

        if (List.class.isAssignableFrom(type)) {
            ParameterizedType pt = (ParameterizedType) messageField.getGenericType();
            Type[] typeParams = pt.getActualTypeArguments();
            Type typeParam = typeParams[0];
            if (typeParam instanceof Class<?> && CtripBusinessBean.class.isAssignableFrom((Class<?>) typeParam)) {
                return (Class<CtripBusinessBean>) typeParam;
            }
        }
        return null;
    }
    
    /**
     * A packed list has a single tag of wire type LENGTH_DELIMITED, a length varint, then the
     * untagged payloads. Example: INT32 values 1, 2, 300 under tag 4 give a payload of 1+1+2=4
     * bytes, plus 1 byte for the tag and 1 for the length, so 6.
     */
    private int getPackedSize(List<?> value, int tag, ProtoBufferField.Datatype datatype) {
        int sizeNoTag = 0;

        for (Object item : value) {
            sizeNoTag += getSerializedSizeNoTag(item, datatype);
        }

        int packedSize = ProtoBufferOutput.varint32Size(ProtoBufferOutput.makeTag(tag, ProtoBufferType.LENGTH_DELIMITED));
        packedSize += ProtoBufferOutput.varint32Size(sizeNoTag);
        packedSize += sizeNoTag;

        return packedSize;
    }
    
    /**
     * Unpacked lists repeat the full tag before every element, so each element is sized as a
     * singular field.
     */
    private int getRepeatedSize(List<?> value, int tag, ProtoBufferField.Datatype datatype) {
        int size = 0;
        for (Object item : value) {
            size += getSerializedSize(tag, item, datatype);
        }
        return size;
    }
    
    private int getSerializedSize(int tag, Object value, ProtoBufferField.Datatype datatype) {
        return ProtoBufferOutput.varintTagSize(tag) + getSerializedSizeNoTag(value, datatype);
    }
    
    /**
     * Each branch must agree byte for byte with the matching branch of writeValueNoTag, since the
     * result is used as a length prefix and as a buffer size.
     */
    private int getSerializedSizeNoTag(Object value, ProtoBufferField.Datatype datatype) {
        switch (datatype) {
            case BOOL:
                // writeValueNoTag emits one raw byte for a boolean.
                return 1;
            case MESSAGE:
                return getMessageSize((M) value);
            case BYTES:
                int byteStringSize = ((ByteString) value).size();
                return ProtoBufferOutput.varint32Size(byteStringSize) + byteStringSize;
            case INT32:
                return ProtoBufferOutput.int32Size((Integer) value);
            case ENUM:
                return getEnumSize((IEnum) value);
            case FLOAT:
            case FIXED32:
            case SFIXED32:
                return 4;
            case UINT32:
                return ProtoBufferOutput.varint32Size((Integer) value);
            // Zigzag maps small negatives to small unsigned numbers, so -1 becomes 1 and takes one
            // byte.
            case SINT32:
                int intValue = (Integer) value;
                int zigzagEncoded = ProtoBufferOutput.zigZag32(intValue);
                return ProtoBufferOutput.varint32Size(zigzagEncoded);
            case DOUBLE:
            case FIXED64:
            case SFIXED64:
                return 8;
            case INT64:
            case UINT64:
                return ProtoBufferOutput.varint64Size((Long) value);
            case SINT64:
                long longValue = (Long) value;
                long encoded = ProtoBufferOutput.zigZag64(longValue);
                return ProtoBufferOutput.varint64Size(encoded);
            case STRING:
                int stringLength = utf8Length((String) value);
                return ProtoBufferOutput.varint32Size(stringLength) + stringLength;
             // Price travels as its decimal string, length-prefixed exactly like STRING.
             case Price :
            	 int statusLength = utf8Length(SerializerUtils.toDecimalString(((PriceType)value).priceValue));
                return ProtoBufferOutput.varint32Size(statusLength) + statusLength;
            default:
                throw new RuntimeException();
        }
    }
    
    /**
     * Reads the length prefix, refuses nesting at 64 levels or deeper, and pushes a limit so that
     * the nested read loop stops at the end of this message. checkLastTagWas(0) confirms that loop
     * ended on tag 0; the old limit and depth are then restored for the enclosing message.
     */
    private CtripBusinessBean readMessage(ProtoBufferInput input, int tag) throws IOException {
        int length = input.readVarint32();
        if (input.recursionDepth >= 64) {
            throw new IOException("Wire recursion limit exceeded");
        }
        int oldLimit = input.pushLimit(length);
        ++input.recursionDepth;
        CtripBusinessBean result = getMessageAdapter(tag).read(input);
        input.checkLastTagWas(0);
        --input.recursionDepth;
        input.popLimit(oldLimit);
        return result;
    }
    
    /**
     * Decodes one untagged value for the given datatype, reversing writeValueNoTag; the signed and
     * unsigned fixed variants read identically and differ only in how the caller uses the value.
     */
    private Object readValue(ProtoBufferInput input, int tag, ProtoBufferField.Datatype datatype) throws IOException {
        switch (datatype) {
            case BYTES:
                return (Object) input.readBytes();

            case ENUM:
                EnumAdapter<? extends IEnum> adapter = getEnumAdapter(tag);
                int value = input.readVarint32();
                // An enum code the adapter does not know is returned as null instead of
                // failing, and the caller drops it.
                try {
                    return adapter.fromInt(value);
                } catch (IllegalArgumentException e) {
                    return null;
                }

            case FIXED32:
                return (Object) input.readFixed32();
            case SFIXED32:
                return (Object) input.readFixed32();
            case FIXED64:
                return (Object) input.readFixed64();
            case SFIXED64:
                return (Object) input.readFixed64();
            case BOOL:
                // Any non-zero varint decodes as true.
                return (Object) (input.readVarint32() != 0);
            // The decimal string is turned back into the long held by PriceType.
            case   Price:
            	long price = SerializerUtils.toDecimalLong(input.readString());
            	return new PriceType(price);
            case STRING:
                return input.readString();
            case INT32:
                return input.readVarint32();
            case UINT32:
                return input.readVarint32();
            case FLOAT:
                return Float.intBitsToFloat(input.readFixed32());
            case DOUBLE:
                return Double.longBitsToDouble(input.readFixed64());
            case UINT64:
                return input.readVarint64();
            case INT64:
                return input.readVarint64();
            case SINT32:
                return ProtoBufferInput.decodeZigZag32(input.readVarint32());
            case SINT64:
                return ProtoBufferInput.decodeZigZag64(input.readVarint64());
            case MESSAGE:
                return readMessage(input, tag);
            default:
                throw new RuntimeException();
        }
    }
    
    /**
     * Counts the UTF-8 bytes of a string without encoding it: 1 for ASCII, 2 up to 0x7FF, 4 for a
     * surrogate pair (the low half is skipped), 3 otherwise. Example: "aé€" gives 1+2+3=6. This
     * count must match getBytes("UTF-8"), which writeValueNoTag uses for the actual bytes.
     */
    private int utf8Length(String value) {
        int result = 0;
        for (int i = 0, length = value.length(); i < length; i++) {
            char c = value.charAt(i);

            if (c <= 0x7F) {
                result++;
            } else if (c <= 0x7FF) {
                result += 2;
            } else if (Character.isHighSurrogate(c)) {
                result += 4;
                ++i;
            } else {
                result += 3;
            }
        }
        return result;
    }
    
    /**
     * The adapter is looked up by the value's runtime class on every call, not taken from the
     * FieldInfo cache.
     */
    private <E extends IEnum> void writeEnum(E value, ProtoBufferOutput output) throws IOException {
    	EnumAdapter<E> enumAdapter = (EnumAdapter<E>) wire.enumAdapter(value.getClass());
        output.writeVarint32(enumAdapter.toInt(value));
    }
    
    /**
     * The length prefix written here must equal the bytes write produces, because getMessageSize
     * reserved exactly that.
     */
    private <M extends CtripBusinessBean> void writeMessage(M value, ProtoBufferOutput output) throws IOException {
    	MessageAdapter<CtripBusinessBean> messageAdapter = (MessageAdapter<CtripBusinessBean>)  wire.messageAdapter(value.getClass());
        output.writeVarint32(messageAdapter.getSerializedSize(value));
        messageAdapter.write(value, output);
    }
    
    /**
     * The total payload size has to be known before any element is written, because the length
     * precedes the data; the list is therefore walked twice.
     */
    private void writePacked(ProtoBufferOutput output, List<?> value, int tag, ProtoBufferField.Datatype datatype) throws IOException {
        int sizeNoTag = 0;
        for (Object item : value) {
            sizeNoTag += getSerializedSizeNoTag(item, datatype);
        }

        output.writeTag(tag, ProtoBufferType.LENGTH_DELIMITED);
        output.writeVarint32(sizeNoTag);

        for (Object item : value) {
            writeValueNoTag(output, item, datatype);
        }
    }
    
    private void writeRepeated(ProtoBufferOutput output, List<?> value, int tag, ProtoBufferField.Datatype datatype) throws IOException {
        for (Object item : value) {
            writeValue(output, tag, item, datatype);
        }
    }
    
    private void writeValue(ProtoBufferOutput output, int tag, Object value, ProtoBufferField.Datatype datatype) throws IOException {
        // The wire type comes from the datatype, so the reader can skip the value even when it
        // does not know the tag.
        output.writeTag(tag, datatype.wireType());
        writeValueNoTag(output, value, datatype);
    }
    
    /**
     * Writes one value without its tag; every length-delimited branch writes a varint byte count
     * before the raw bytes.
     */
    private void writeValueNoTag(ProtoBufferOutput output, Object value, ProtoBufferField.Datatype datatype) throws IOException {
        switch (datatype) {
            case BYTES:
                ByteString byteString = (ByteString) value;
                output.writeVarint32(byteString.size());
                output.writeRawBytes(byteString.toByteArray());
                break;
            case    Price:
            	byte[] priceBytes = SerializerUtils.toDecimalString(((PriceType) value).priceValue).getBytes("UTF-8");
                output.writeVarint32(priceBytes.length);
                output.writeRawBytes(priceBytes);
                break;
            case STRING:
                byte[] stringBytes = ((String) value).getBytes("UTF-8");
                output.writeVarint32(stringBytes.length);
                output.writeRawBytes(stringBytes);
                break;
            case BOOL:
                output.writeRawByte((Boolean) value ? (byte) 1 : (byte) 0);
                break;
            case INT32:
                // Signed varint here pairs with int32Size in the size calculation.
                output.writeSignedVarint32((Integer) value);
                break;
            case UINT32:
                output.writeVarint32((Integer) value);
                break;
            case ENUM:
                writeEnum((IEnum) value, output);
                break;
            case FLOAT:
                int bitsInt = Float.floatToIntBits((Float) value);
                output.writeFixed32(bitsInt);
                break;
            case DOUBLE:
                long bitsLong = Double.doubleToLongBits((Double) value);
                output.writeFixed64(bitsLong);
                break;
            case FIXED32:
                output.writeFixed32((Integer) value);
                break;
            case SFIXED32:
                output.writeFixed32((Integer) value);
                break;
            case FIXED64:
                output.writeFixed64((Long) value);
                break;
            case SFIXED64:
                output.writeFixed64((Long) value);
                break;
            case INT64:
                output.writeVarint64((Long) value);
                break;
            case UINT64:
                output.writeVarint64((Long) value);
                break;
            case SINT32:
                output.writeVarint32(ProtoBufferOutput.zigZag32((Integer) value));
                break;
            case SINT64:
                output.writeVarint64(ProtoBufferOutput.zigZag64((Long) value));
                break;
            case MESSAGE:
                writeMessage((M) value, output);
                break;
            default:
                throw new RuntimeException();
        }
    }
    
    /**
     * Maps a Java field name to its FieldInfo; unannotated or unknown names give null.
     */
    FieldInfo getField(String fieldName) {
        Integer tag = tagMap.get(fieldName);
        return tag == null ? null : fieldInfoMap.get(tag);
    }
    
    <M extends CtripBusinessBean> Object getFieldValue(M message, FieldInfo field) {
        if (field.messageField == null) {
            throw new AssertionError("Field is not of type \"Message\"");
        }
        // Reads the bean's field reflectively; an access failure becomes an AssertionError, not a
        // checked exception.
        try {
            return field.messageField.get(message);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
    
    Collection<FieldInfo> getFields() {
        return fieldInfoMap.values();
    }
    
    <M extends CtripBusinessBean> int getSerializedSize(M value) {
        // A value of -1 means no cached size; this method only reads the cache and never stores
        // the result.
        int cachedSize = value.cachedSerializedSize;
        if (cachedSize != -1) {
            return cachedSize;
        }

        int size = 0;

        for (FieldInfo field : getFields()) {
            Object fieldValue = getFieldValue(value, field);
            // Null fields are absent from the wire; write skips them the same way, so the computed
            // size matches the bytes written.
            if (fieldValue == null) continue;

            int tag = field.tag;
            ProtoBufferField.Datatype datatype = field.datatype;
            ProtoBufferField.Label label = field.label;

            // Packed lists, unpacked lists and singular values are each sized by the helper that
            // mirrors the matching write path.
            size += label.isRepeated()
                    ? label.isPacked()
                    ? getPackedSize((List<?>) fieldValue, tag, datatype)
                    : getRepeatedSize((List<?>) fieldValue, tag, datatype)
                    : getSerializedSize(tag, fieldValue, datatype);
        }
        return size;
    }
    
    /**
     * Requires the bean class to have an accessible no-argument constructor; reflective failures
     * are rethrown as RuntimeException.
     */
    M read(ProtoBufferInput input) throws IOException{
    	try {
            CtripBusinessBean instance = messageType.newInstance();
            Storage storage = new Storage();
            while (true) {
                int tagAndType = input.readTag();
                // the low 3 bits carry the wire type
                int tag = tagAndType >> 3;
                ProtoBufferType type = ProtoBufferType.valueOf(tagAndType);
                // A tag of 0 marks the end of the message or of the limit pushed by readMessage.
                if (tag == 0) break;

                FieldInfo field = fieldInfoMap.get(tag);
                if (field == null) {
                    // Tags with no matching field are skipped using their wire type, so unknown
                    // data does not stop decoding.
                    input.skipField(tagAndType);
                    continue;
                }

                ProtoBufferField.Datatype datatype = field.datatype;
                ProtoBufferField.Label label = field.label;

                // Packed decoding applies only when the field is declared packed and the wire type
                // is length-delimited; a packed field sent element by element falls through to the
                // per-value path below.
                if (label.isPacked() && type == ProtoBufferType.LENGTH_DELIMITED) {

                    int length = input.readVarint32();
                    long start = input.getPosition();

                    int oldLimit = input.pushLimit(length);

                    // Elements are read until exactly length bytes are consumed; null results
                    // (unknown enum codes) are dropped.
                    while (input.getPosition() < start + length) {
                        Object value = readValue(input, tag, datatype);
                        if (value != null) storage.add(tag, value);
                    }

                    input.popLimit(oldLimit);

                    // An element that ran past the declared length leaves the position beyond
                    // start plus length, which is reported as an error.
                    if (input.getPosition() != start + length) {
                        throw new IOException("Packed data had wrong length!");
                    }
                    continue;
                }

                Object value = readValue(input, tag, datatype);
                // Null comes only from an unknown enum code, and that value is dropped.
                if (value == null) continue;
                if (label.isRepeated()) {
                    storage.add(tag, value);
                } else {
                	// A singular field seen more than once keeps the last value read.
                	setBuilderField((M) instance, tag, value);
                }
            }
            
            // Each buffered list is assigned to its field in one step once the message ends;
            // repeated fields that never appeared keep whatever value the new instance had.
            for(int tag : storage.getTags()){
            	if(fieldInfoMap.containsKey(tag)){
            		setBuilderField((M) instance, tag, storage.get(tag));
            	}
            }
            
            return (M) instance;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Callers pass only tags present in fieldInfoMap; the value is stored by reflection without
     * any conversion.
     */
    public void setBuilderField(M builder, int tag, Object value) {
        try {
        	fieldInfoMap.get(tag).messageField.set(builder, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }

    }
    
    /**
     * Collects repeated values per tag during read; the map is created on the first add and keeps
     * tags in order of first appearance, and getTags returns an empty set if nothing was stored.
     */
    private static class Storage {
        private Map<Integer, ArrayList<Object>> storage;

        void add(int tag, Object value) {
            ArrayList<Object> objects = storage == null ? null : storage.get(tag);
            if (objects == null) {
                objects = new ArrayList<>();
                if (storage == null) storage = new LinkedHashMap<>();
                storage.put(tag, objects);
            }
            objects.add(value);
        }

        ArrayList<Object> get(int tag) {
            return storage == null ? null : storage.get(tag);
        }

        Set<Integer> getTags() {
            return storage == null ? Collections.<Integer>emptySet() : storage.keySet();
        }
    }
    
    <M extends CtripBusinessBean> byte[] toByteArray(M message){
        // The array is sized exactly by getSerializedSize, so write must produce exactly that many
        // bytes.
        byte[] result = new byte[getSerializedSize(message)];
        try {
            ProtoBufferOutput output = ProtoBufferOutput.newInstance(result);
            write(message, output);
            return result;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds text such as "Name{id=5, card=##}": null fields are left out, and redacted fields
     * show REDACTED instead of their value.
     */
    String toString(M message) {
        StringBuilder result = new StringBuilder();
        result.append(messageType.getSimpleName());
        result.append("{");

        String separator = "";
        for (FieldInfo field : getFields()) {
            Object value = getFieldValue(message, field);
            if (value == null) continue;

            result.append(separator).append(field.name).append("=");
            separator = ", ";
            result.append(field.redacted ? REDACTED : value);
        }

        return result.append("}").toString();
    }

    <M extends CtripBusinessBean> void write(M message, ProtoBufferOutput builder) throws IOException {
        // Walks the fields in the same order and with the same null skipping as getSerializedSize,
        // choosing packed, repeated or singular encoding from the label.
        for (FieldInfo field : getFields()) {
            Object fieldValue = getFieldValue(message, field);
            if (fieldValue == null) continue;

            int tag = field.tag;
            ProtoBufferField.Datatype datatype = field.datatype;
            ProtoBufferField.Label label = field.label;

            if (label.isRepeated()) {
                if (label.isPacked()) {
                    writePacked(builder, (List<?>) fieldValue, tag, datatype);
                } else {
                    writeRepeated(builder, (List<?>) fieldValue, tag, datatype);
                }
            } else {
                writeValue(builder, tag, fieldValue, datatype);
            }
        }
    }
}
