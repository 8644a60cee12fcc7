/*
 * Chooses how request bodies become bytes and how response bytes become objects. It picks one of
 * three serializers by the runtime type of the body, and one of three deserializers by the
 * requested target class. The policies are stateless public fields of one shared instance reached
 * through getInstance, which the holder class creates on first access. Each deserializer returns a
 * Pair of the decoded object and the SOA status bean; the bean is null when no status was read.
 */
package ctrip.android.httpv2.converter;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.RequiresApi;

import com.alibaba.fastjson.JSON;

import ctrip.android.httpv2.CTSOAReponseBean;
import ctrip.foundation.ProguardKeep;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import okhttp3.MediaType;

import org.json.JSONObject;

@ProguardKeep
public class DefaultCTHTTPConvertProvider implements ICTHTTPConvertProvider {
    /**
     * Fallback serializer for any body that is neither a byte array nor an org.json object, such
     * as Maps and POJOs; the media type is not used.
     */
    public ICTHTTPRequestSerializePolicy fastJSONRequestSerializer = new ICTHTTPRequestSerializePolicy() {
        @Override
        public byte[] serializeRequest(Object data, MediaType mediaType) {
            return JSON.toJSONBytes(data);
        }
    };

    /**
     * Only chosen by serializer for org.json bodies, so the cast holds there. The body text is
     * encoded as UTF-8, a charset Java always supports, so the catch is not expected to run.
     */
    public ICTHTTPRequestSerializePolicy orgJSONRequestSerializer = new ICTHTTPRequestSerializePolicy() {
        @Override
        public byte[] serializeRequest(Object data, MediaType mediaType) {
            try {
                return ((org.json.JSONObject) data).toString().getBytes("utf-8");
            }catch (UnsupportedEncodingException e) {
                throw new IllegalArgumentException("Error when serialize request for org json:" + e.getMessage(), e);
            }
        }
    };

    public ICTHTTPRequestSerializePolicy byteRequestSerializer = new ICTHTTPRequestSerializePolicy() {
        @Override
        public byte[] serializeRequest(Object data, MediaType mediaType) {
            // Returns the caller's array itself rather than a copy.
            return ((byte[])data);
        }
    };

    /**
     * Raw mode: the body bytes become the result as they are, and no status bean is parsed.
     */
    public ICTHTTPResponseDeserializePolicy byteResponseDeserializer = new ICTHTTPResponseDeserializePolicy() {
        @RequiresApi(api = 5)
        @Override
        public Pair<Object, CTSOAReponseBean> deserializeResponse(byte[] data, Map<String, String> headers, Class targetClazz) throws Exception {
            return new Pair<Object, CTSOAReponseBean>(data, null);
        }
    };

    public ICTHTTPResponseDeserializePolicy fastJSONResponseDeserializer = new ICTHTTPResponseDeserializePolicy() {
        @RequiresApi(api = 5)
        @Override
        public Pair<Object, CTSOAReponseBean> deserializeResponse(byte[] data, Map<String, String> headers, Class targetClazz) throws Exception {
            // The body is decoded with the platform default charset before parsing.
            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(new String(data));
            // When parsing yields null, an empty object stands in, so the status lookup and
            // toJSONString below work on it instead of failing on null.
            if(jsonObject == null) {
                jsonObject = new com.alibaba.fastjson.JSONObject();
            }
            CTSOAReponseBean responseBean = jsonObject.getObject("ResponseStatus", CTSOAReponseBean.class);
            Object target = jsonObject;
            // A null target class or fastjson's JSONObject keeps the parsed tree. Any other class
            // is bound by writing the tree back to text and parsing that into the class, while the
            // status bean always comes from the same ResponseStatus field.
            if(targetClazz != com.alibaba.fastjson.JSONObject.class && targetClazz != null) {
                //自动解析
                target = JSON.parseObject(jsonObject.toJSONString(), targetClazz);
            }
            return new Pair<Object, CTSOAReponseBean>(target, responseBean);
        }
    };

    public ICTHTTPResponseDeserializePolicy orgJSONResponseDeserializer = new ICTHTTPResponseDeserializePolicy() {
        @RequiresApi(api = 5)
        @Override
        public Pair<Object, CTSOAReponseBean> deserializeResponse(byte[] data, Map<String, String> headers, Class targetClazz) throws Exception {
            String jsonContent = new String(data);
            // Unlike the fastjson path, malformed or empty text makes this constructor throw.
            org.json.JSONObject jsonObject = new org.json.JSONObject(jsonContent);
            // A missing ResponseStatus gives the empty default and leaves the bean null; when it
            // is present, its text is parsed with fastjson into the bean.
            String status = jsonObject.optString("ResponseStatus", "");
            CTSOAReponseBean responseBean = null;
            if(!TextUtils.isEmpty(status)) {
                responseBean = JSON.parseObject(status, CTSOAReponseBean.class);
            }
            return new Pair<Object, CTSOAReponseBean>(jsonObject, responseBean);
        }
    };

    @Override
    public ICTHTTPResponseDeserializePolicy deserializer(byte[] data, Map<String, String> headers, Class targetClazz) {
        // Dispatch on target class: byte[] gets the raw bytes, org.json.JSONObject gets the
        // org.json parser, and everything else, null included, goes through fastjson.
        if (targetClazz == byte[].class) {
            return byteResponseDeserializer;
        }else if(targetClazz == org.json.JSONObject.class) {
            return orgJSONResponseDeserializer;
        } else {
            return fastJSONResponseDeserializer;
        }
    }

    @Override
    public ICTHTTPRequestSerializePolicy serializer(Object data, MediaType mediaType) {
        // Matches the exact byte[] class after a null check, so a null body falls through to the
        // fastjson serializer.
        if(data != null && data.getClass()== byte[].class) {
            return byteRequestSerializer;
        }else if(data instanceof org.json.JSONObject) {
            return orgJSONRequestSerializer;
        }else {
            return fastJSONRequestSerializer;
        }
    }

    public static DefaultCTHTTPConvertProvider getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and class
     * initialization makes that happen once.
     */
    private static class InstanceHolder {
        public static final DefaultCTHTTPConvertProvider instance = new DefaultCTHTTPConvertProvider();
    }
}
