/*
 * Shared constants: a message-type list, the "-1" placeholder ID and a mutable preload audio map.
 */
package ctrip.android.imlib.nodb.sdk.utils;

import java.util.Map;

public class Constants {

    public static final Object[] unReadMsgType = new String[]{
            "1009"
    };

    public static final String DEFAULT_ID = "-1";//-1表示null

    // 预加载
    public static Map<String, String> preLoadAudios;
}
