/*
 * Holds an error code with a description and a domain, mainly for log output.
 */
package ctrip.android.pkg;

import com.ctrip.ubt.mobile.util.StringUtil;

public class Error {
    public int code;
    public String desc;
    public String domain;

    public Error(int code, String desc) {
        this.code = code;
        this.desc = desc;
        // The two-argument form reuses desc as the domain, so toString shows the same text twice.
        this.domain = desc;
    }

    @Override
    public String toString() {
        // Only domain goes through formatNullString; a null desc is printed by string
        // concatenation as "null".
        String str = "Ctrip Error:(" + this.code + "), domain:【" + StringUtil.formatNullString(this.domain) + "】, desc:【" + this.desc + "】";
        return str;
    }

    public Error(int code, String domain, String desc) {
        this.code = code;
        this.domain = domain;
        this.desc = desc;
    }
}
