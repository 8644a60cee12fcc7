/*
 * Picks the serializer for an outgoing body by media type, and the deserializer for reply bytes by
 * headers and target class.
 */
package ctrip.android.httpv2.converter;

import java.util.Map;

import okhttp3.MediaType;

public interface ICTHTTPConvertProvider {
    ICTHTTPResponseDeserializePolicy deserializer(byte[] data, Map<String, String> headers, Class targetClazz);

    ICTHTTPRequestSerializePolicy serializer(Object data, MediaType mediaType);
}
