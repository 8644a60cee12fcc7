/*
 * Builds Gson instances that map Joda DateTime to and from JSON, and offers helpers that parse
 * JSON from readers or strings and serialize objects. Every helper except getGson creates a fresh
 * Gson through createGsonBuilder on each call, while getGson caches one instance under a lock.
 * DateTime values are written as epoch seconds. They are read from .NET-style /Date(...)/ strings,
 * from several slash- or dash-separated date layouts parsed in UTC, or from epoch seconds as a
 * last resort. The isExposeFiled flag decides whether only @Expose-annotated fields take part.
 */
package com.ctrip.ibu.localization.util;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;

public class LocalizationJsonUtil {

    /**
     * Guards the lazy creation of cachedGson, so concurrent first calls to getGson build just one
     * instance.
     */
    private static final Object lock = new Object();
    @Nullable
    private static Gson cachedGson = null;

    private static class DateTimeJsonDeserializer implements JsonDeserializer<DateTime> {

        private DateTimeJsonDeserializer() {
        }

        @Nullable
        private DateTime parseDateString(String dateStr) {

            // Group 1 holds the milliseconds, group 2 the signed offset hours and group 3 the
            // offset minutes, which are not used. For example, /Date(1500000000000+0800)/ gives
            // 1500000000 seconds in UTC plus 8 hours; plusHours moves the instant itself, not just
            // its zone.
            Pattern dotNetDatePattern = Pattern.compile("/Date\\((.*)([\\+-]\\d{2})(\\d{2})\\)/");
            Matcher m = dotNetDatePattern.matcher(dateStr);

            if (m.find()) {
                long millis = Long.parseLong(m.group(1));
                long seconds = millis / 1000;
                // Only a leading plus is removed, so parseInt reads "08" as 8 and "-05" as -5.
                String utcSign = m.group(2).replaceFirst("\\+", "");
                int utcOffset = Integer.parseInt(utcSign);
                return SharkDateTimeUtil.fromEpochSecondsUtc(seconds).plusHours(utcOffset);
            }

            // no match, we use other format
            if (dateStr.matches("^\\d{1,2}/\\d{1,2}/\\d{4} \\d{1,2}:\\d{1,2}:\\d{1,2}$")) {
                // With the year last, the text is read month first, so 03/04/2020 means March 4.
                return SharkDateTimeUtil.parseWithPattern(dateStr, "MM/dd/yyyy HH:mm:ss");
            } else if (dateStr.matches("^\\d{1,2}/\\d{1,2}/\\d{4}$")) {
                return SharkDateTimeUtil.parseWithPattern(dateStr, "MM/dd/yyyy");
            } else if (dateStr.matches("^\\d{4}/\\d{1,2}/\\d{1,2} \\d{1,2}:\\d{1,2}:\\d{1,2}$")) {
                return SharkDateTimeUtil.parseWithPattern(dateStr, "yyyy/MM/dd HH:mm:ss");
            } else if (dateStr.matches("^\\d{4}/\\d{1,2}/\\d{1,2}$")) {
                return SharkDateTimeUtil.parseWithPattern(dateStr, "yyyy/MM/dd");
            } else if (dateStr.matches("^\\d{4}-\\d{1,2}-\\d{1,2}$")) {
                return SharkDateTimeUtil.parseWithPattern(dateStr, "yyyy-MM-dd");
            } else if (dateStr.matches("^\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{1,2}$")) {
                return SharkDateTimeUtil.parseWithPattern(dateStr, "yyyy-MM-dd HH:mm");
            } else if (dateStr.matches("^\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{1,2}:\\d{1,2}$")) {
                return SharkDateTimeUtil.parseWithPattern(dateStr, "yyyy-MM-dd HH:mm:ss");
            }
            // Text of any other shape yields null, so deserialize can fall back to epoch seconds.
            return null;
        }

        @Override
        public DateTime deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {

            DateTime dateTime = parseDateString(jsonElement.getAsString());

            if (dateTime == null) {
                // A value such as "1500000000" matches no date layout and is read here as epoch
                // seconds. A value that is neither a date nor a number fails with an exception
                // from this number read.
                long epochSeconds = jsonElement.getAsJsonPrimitive().getAsLong();
                dateTime = SharkDateTimeUtil.fromEpochSecondsUtc(epochSeconds);
            }

            return dateTime;
        }
    }

    private static class DateTimeJsonSerializer implements JsonSerializer<DateTime> {

        private DateTimeJsonSerializer() {
        }

        @Override
        public JsonElement serialize(DateTime dateTime, Type type, JsonSerializationContext jsonSerializationContext) {
            // toEpochSeconds divides millis by 1000, so any sub-second part is dropped when
            // writing.
            return new JsonPrimitive(Long.valueOf(SharkDateTimeUtil.toEpochSeconds(dateTime)));
        }
    }


    private static GsonBuilder createGsonBuilder(boolean isExposeFiled) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        if (isExposeFiled) {
            gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        }
        gsonBuilder.registerTypeAdapter(DateTime.class, new DateTimeJsonDeserializer());
        gsonBuilder.registerTypeAdapter(DateTime.class, new DateTimeJsonSerializer());
        gsonBuilder.disableHtmlEscaping();
        return gsonBuilder;
    }


    /**
     * Unlike parseFromReaderType, this leaves the expose-only choice to the caller.
     */
    public static <T> T parseFromReader(Reader reader, Class<T> cls, boolean isExposeFiled) {
        return createGsonBuilder(isExposeFiled).create().fromJson(reader, cls);
    }

    public static <T> T parseFromReaderType(Reader reader, Type type) {
        return parseReaderWith(reader, type, true);
    }

    private static <T> T parseReaderWith(Reader reader, Type type, boolean isExposeFiled) {
        return createGsonBuilder(isExposeFiled).create().fromJson(reader, type);
    }

    @Nullable
    public static <T> T fromJsonString(String jsonStr, Class<T> returnType) {
        // Expose-only filtering is the default here, so fields without @Expose stay unset.
        return fromJsonStringWith(jsonStr, returnType, true);
    }

    @Nullable
    public static <T> T fromJsonStringWith(String jsonStr, Class<T> returnType, boolean isExposeFiled) {
        // A null or empty string returns null before any Gson is built.
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        return createGsonBuilder(isExposeFiled).create().fromJson(jsonStr, returnType);
    }

    public static <T> T fromJsonStringType(String jsonStr, Type returnType) {
        return fromJsonStringTypeWith(jsonStr, returnType, true);
    }

    @Nullable
    public static <T> T fromJsonStringTypeWith(String jsonStr, Type returnType, boolean isExposeFiled) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        return createGsonBuilder(isExposeFiled).create().fromJson(jsonStr, returnType);
    }

    public static Gson getGson() {
        synchronized (lock) {
            if (cachedGson == null) {
                // The cached instance uses expose-only filtering, matching the default of toJson2
                // and fromJsonString.
                cachedGson = createGsonBuilder(true).create();
            }
            return cachedGson;
        }
    }

    public static String toJson2(Object object) {
        return toJsonWith(object, true);
    }

    public static String toJsonWith(Object object, boolean isExposeFiled) {
        if (object == null) {
            // A null object becomes an empty string rather than the JSON literal null.
            return "";
        }
        return createGsonBuilder(isExposeFiled).create().toJson(object);
    }

}
