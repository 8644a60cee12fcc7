/*
 * Holds the status part of an SOA response in public fields: Ack, Timestamp, a list of errors and
 * a list of Id/Value extensions. getSAuth looks up one extension by Id, and isSOASuccess judges
 * the result from Ack alone. toString renders the lists as fastjson strings for logging.
 */
package ctrip.android.httpv2;

import com.alibaba.fastjson.JSON;

import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.List;

@ProguardKeep
public class CTSOAReponseBean {
    public List<SOAReponseErrors> Errors;
    public List<SOAReponseExtension> Extension;
    public String Timestamp;
    public String Ack;

    @ProguardKeep
    public static class SOAReponseErrors {
        public String Message;
        public String ErrorClassification;
        public String ErrorCode;
        public String SeverityCode;
    }

    @ProguardKeep
    public static class SOAReponseExtension {
        public String Id;
        public String Value;
    }

    /**
     * Scans the extensions in order and returns the Value of the first one whose Id equals
     * "sauth"; returns null when the list is null or no Id matches.
     */
    String getSAuth() {
        if (Extension == null) {
            return null;
        }
        for (SOAReponseExtension ext : Extension) {
            if (StringUtil.equals(ext.Id, "sauth")) {
                return ext.Value;
            }
        }
        return null;
    }

    /**
     * Only an Ack equal to "failure" ignoring case counts as failed, so values such as "Success",
     * "Warning" or "FAILURE" give true, true and false.
     */
    boolean isSOASuccess() {
        return !StringUtil.equalsIgnoreCase(Ack, "failure");
    }

    @Override
    public String toString() {
        String errorJsonString = "";
        String extensionJsonString = "";
        // If serialization throws, each string keeps whatever it held, "" or the already built
        // error JSON, so toString still returns a result.
        try {
            errorJsonString = JSON.toJSONString(Errors);
            extensionJsonString = JSON.toJSONString(Extension);
        } catch (Exception e) {
            LogUtil.e("error when toString SOAResponseBean");
        }
        return "CTSOAReponseBean{" +
                "Timestamp='" + Timestamp + '\'' +
                ", Ack='" + Ack + '\'' +
                ", Errors=" + errorJsonString +
                ", Extension=" + extensionJsonString +
                '}';
    }
}
