/*
 * Serializable so a message can travel in an Intent extra, which CtripPushMessageReceiver reads
 * back with getSerializableExtra.
 */
package ctrip.android.pushsdkv2;

import java.io.Serializable;

/**
 * A push message as a vendor channel delivers it to the app.
 */
public class CtripPushMessage implements Serializable {
    public String msgId;
    public String title;
    public String content;
    public String url;
}
