/*
 * Turns request and response beans into JSON for debug logging. convert wraps toJsonObject's
 * reflective walk with a log timestamp and the class's simple name. debugSession returns those
 * JSON strings. dump writes one titled object to a size-capped file on external storage and to the
 * log, and serialize dumps a request and its response outside the production environment. Every
 * public method is synchronized on the class, so writes to the shared log file do not interleave.
 */
package ctrip.business.handle;

import android.os.Environment;

import ctrip.business.BusinessResponseEntity;
import ctrip.business.CtripBusinessBean;
import ctrip.business.comm.CommLogUtil;
import ctrip.foundation.util.DateUtil;
import ctrip.foundation.util.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okio.ByteString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjectSerializer {

    private static final String object_serializer_log_tag = "object_serializer_log_tag";
    /**
     * A null object yields the string NULL instead of a JSONObject.
     */
    private synchronized static Object convert(Object object) throws JSONException, IllegalAccessException {
        if(object == null) return "NULL";
        JSONObject jsonObject = new JSONObject();
        Class<?> cls = object.getClass();
        jsonObject.put("aLogTime", DateUtil.getCurrentTime());
        jsonObject.put(cls.getSimpleName(), toJsonObject(object));
        return jsonObject;
    }

    /**
     * The list holds the request JSON, then the response JSON only when a response bean exists,
     * then a combined object with both under request and response; that makes two or three
     * strings.
     */
    public static synchronized List<String> debugSession(CtripBusinessBean request, BusinessResponseEntity response) throws JSONException, IllegalAccessException{
        ArrayList<String> list = new ArrayList<String>();
        JSONObject requestJson = (JSONObject) convert(request);
        JSONObject jsonObject = new JSONObject();
        list.add(requestJson.toString());
        if(request != null) {
            jsonObject.put("request", requestJson);
        }else {
            jsonObject.put("request", "NULL");
        }
        if(response == null || response.getResponseBean() == null) {
            jsonObject.put("response", "NULL");
        }else {
            JSONObject responseJson = (JSONObject) convert(response.getResponseBean());
            list.add(responseJson.toString());
            jsonObject.put("response", responseJson);
        }
        list.add(jsonObject.toString());
        return list;
    }

    public synchronized static void dump(String aTitle, Object aModel) {
        try {
            // Carriage-return/line-feed pairs are stripped so each dump stays together in the log.
            String txt = aTitle + "\n" + convert(aModel).toString().replaceAll("\r\n", "");
            writeToFile(txt, true);
            CommLogUtil.e(object_serializer_log_tag, txt);
        } catch (Exception e) {
            e.printStackTrace();
            CommLogUtil.e(object_serializer_log_tag, "dump error");
        }
    }

    public synchronized static void serialize(CtripBusinessBean request, BusinessResponseEntity response) {
        if (!CommLogUtil.isProductEnv()) {
            // One timestamp is shared by both headers, so a request and its response can be
            // matched in the file.
            String timeStr = DateUtil.getCurrentTime();
            dump("\n--请求报文--[" + request.getRealServiceCode() + "]:" + timeStr + "--请求报文--", request);
            dump("\n--返回报文--[" + request.getRealServiceCode() + "]:" + timeStr + "--返回报文----", response.getResponseBean());
        }
    }

    private synchronized static Object toJsonObject(Object instance) throws IllegalAccessException, JSONException {

        if (instance == null) {
            return "NULL";
        }

        Class<?> clazz = instance.getClass();

        // Numbers, booleans, characters and text all become strings, so the JSON never holds
        // native numeric or boolean values.
        if (instance instanceof Number//
                || instance instanceof Boolean //
                || instance instanceof Character//
                || instance instanceof CharSequence //
                ) {
            return String.valueOf(instance);
        } else if (instance instanceof Enum<?>) {
            return String.valueOf(((Enum<?>) instance).name());
        } else if (instance instanceof Collection<?>) {
            Collection<?> collection = (Collection<?>) instance;
            JSONArray array = new JSONArray();
            for (Object item : collection) {
                array.put(toJsonObject(item));
            }
            return array;
        } else if (instance instanceof ByteString) {
            return instance.toString();
        } else {
            // Anything else is walked field by field through getDeclaredFields, so inherited
            // fields are not included.
            Field[] fields = clazz.getDeclaredFields();
            JSONObject map = new JSONObject();
            for (Field field : fields) {
                // Needed to read private fields; without it field.get throws
                // IllegalAccessException.
                field.setAccessible(true);
                map.put(field.getName(), toJsonObject(field.get(instance)));
            }
            return map;
        }
    }

    private static void writeToFile(String str, boolean append) {
        // Nothing is written unless external storage is mounted.
        if(!(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))) return;
        String path = FileUtil.getExternalDir() + "/dataLogTrunk";
        File file = new File(path + "/log.txt");
        // Once the log passes 2 * 1024 * 1024 = 2,097,152 bytes it is deleted and restarted, so it
        // stays near 2 MiB.
        if(file.length() > 2 * 1024 * 1024 ) {
            file.delete();
        }
        // Missing parent directories are created first, because createNewFile fails without them.
        if (!file.exists()) {
            File parentFile = new File(file.getParentFile().getPath());
            if( !parentFile.exists() ) {
                parentFile.mkdirs();
            }
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        BufferedWriter bufferedWriter = null;
        try {
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, append)));
            bufferedWriter.write(str + "\n\n");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
