// Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk.platform.message): a status the push service reports.
package com.meizu.cloud.pushsdk.platform.message;

public class PushSwitchStatus {
    private final String code;

    public PushSwitchStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
