// Stand-in for the Meizu push SDK (com.meizu.cloud.pushsdk.platform.message): a status the push service reports.
package com.meizu.cloud.pushsdk.platform.message;

public class SubAliasStatus {
    private final String code;

    public SubAliasStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
