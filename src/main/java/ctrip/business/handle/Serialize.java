/*
 * Entry points that turn bytes into objects and back. deserialize and serialize use
 * SerializeReader or SerializeWriter with a FieldModel built from the target class and delegate to
 * JavaBeanParser. readMessage and writeMessage go through ProtoBufferCore instead. Each method
 * wraps any failure in SerializeException, keeping the original as its cause.
 */
package ctrip.business.handle;

import ctrip.business.CtripBusinessBean;
import ctrip.business.comm.CommLogUtil;
import ctrip.business.handle.protobuf.ProtoBufferCore;
import ctrip.business.handle.serializer.JavaBeanParser;

import java.util.HashMap;

public class Serialize {
    //GBK、UTF-8编码
    public static final String charsetName = "GBK";
    public static final String charsetName_UTF8 = "UTF-8";
    public static final String charsetName_ASCII = "ASCII";

    private static final String searialize_tag ="searialize_tag";

    /**
     * 反序列化
     *
     * @param bytes     待反序列化字节数组
     * @param type      待逆向对象类名
     * @return     反序列化获取的对象实体
     */
    public static final Object deserialize(byte[] bytes, Class<?> type, String charsetName){
        Object result = null;
        SerializeReader parser =  new SerializeReader(bytes, charsetName);
        // The FieldModel wraps the requested type so JavaBeanParser knows which class to build
        // from the bytes.
        FieldModel fieldModel = new FieldModel(type);
        try {
            result = JavaBeanParser.instance.deserialze(parser, fieldModel);
        } catch (Exception e) {
            CommLogUtil.e(searialize_tag, "反序列化出错:"+e);
            throw new SerializeException("反序列化出错", e);
        }
        return result;
    }

    /**
     * 读取 protobuf message
     * @param message 待读取数据
     * @param instanceType 反序列化目标类
     */
    public static final CtripBusinessBean readMessage(byte[] message, Class<?> instanceType) {
        CtripBusinessBean result = null;
        try {
            result = ProtoBufferCore.GetInstance().parseFrom(message, instanceType);
        } catch (Exception e) {
            HashMap<String, String> hashMap = new HashMap<String,String>();
            hashMap.put("error", e.getMessage());
            hashMap.put("classType", instanceType.getSimpleName());
            CommLogUtil.logTrace("dev_pb_deserialize_error", hashMap);
            throw new SerializeException("ProtoBuffer序列化出错", e);
        }catch (Error e) {
            throw new SerializeException("ProtoBuffer序列化出错", e);
        }
        return result;
    }

    /**
     * 序列化
     *
     * @param object  待序列化的类
     * @return 序列化后的字节数组
     */
    public static final byte[] serialize(Object object,String charsetName) {
        // The object's runtime class, not a declared type, decides which fields are written, and a
        // null object throws before the try block.
        Class<?> clazz = object.getClass();
        SerializeWriter out = new SerializeWriter(100,charsetName);
        FieldModel fieldModel = new FieldModel(clazz);
        try {
            JavaBeanParser.instance.serialze(out, fieldModel, object);
        } catch (Exception e) {
            CommLogUtil.e(searialize_tag, "序列化出错:"+e);
            throw new SerializeException("序列化出错", e);
        }
        // The byte array is produced only after the whole object has been written without error.
        return out.toByteArr();
    }

    /**
     * 写出 protobuf message
     * @param object 待序列化类
     */
    public static final byte[] writeMessage(CtripBusinessBean object) {
        byte[] result = null;
        try {
            result = ProtoBufferCore.GetInstance().toByteArray(object);
        } catch (Exception e) {
            HashMap<String, String> hashMap = new HashMap<String,String>();
            hashMap.put("error", e.getMessage());
            hashMap.put("classType", object.getClass().getSimpleName());
            CommLogUtil.logTrace("o_pb_serialize_error", hashMap);
            throw new SerializeException("ProtoBuffer序列化出错", e);
        } catch (Error e) {
            throw new SerializeException("ProtoBuffer序列化出错", e);
        }
        return result;
    }
}
