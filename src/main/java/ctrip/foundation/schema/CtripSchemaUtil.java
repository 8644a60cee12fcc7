/*
 * Keeps one static, process-wide list of SchemaHandler instances; the copy-on-write list lets
 * readers iterate while handlers are added.
 */
package ctrip.foundation.schema;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * schema导航：登记打开各类地址的处理器
 */
public class CtripSchemaUtil {

    public interface SchemaHandler {
        /**
         * @return 是否已处理
         */
        boolean openUrl(Context context, String url, String bookFrom);
    }

    private static final List<SchemaHandler> schemaHandlers = new CopyOnWriteArrayList<>();

    public static void addSchemaHandler(SchemaHandler handler) {
        // Null and already-added handlers are ignored, so each handler appears once, in
        // registration order.
        if (handler != null && !schemaHandlers.contains(handler)) {
            schemaHandlers.add(handler);
        }
    }
}
