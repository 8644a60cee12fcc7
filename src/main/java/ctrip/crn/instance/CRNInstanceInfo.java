/*
 * A plain holder of public, mutable fields with no logic and no locking; readers see whatever was
 * last written to them. The counters start at 0 and the references start as null until someone
 * sets them.
 */
package ctrip.crn.instance;

import com.facebook.react.ReactInstanceManager;

import java.util.List;
import java.util.Map;

/**
 * What is known about one CRN instance: what it loaded, when, and the errors it met.
 */
public class CRNInstanceInfo {
    public String instanceID;
    public String businessURL;
    public String inUseProductName;
    public String inUseProductPkgId;
    public String inUseCommonPkgId;
    public List<String> buCommonDependenciesList;
    public JSExecutorType jsExecutorType;
    public CRNInstanceState instanceState;
    public CRNInstanceState originalInstanceStatus;
    public CRNPageInfo crnPageInfo;
    public Map<String, Object> extroInfo;
    public long commonInstanceLoadFinishTime;
    public long enterViewTime;
    public boolean isRendered;
    /**
     * Separate error counters for each source; nothing in this class changes them.
     */
    public int countJSFatalError;
    public int countLogFatalError;
    public int countNativeFatalError;
    public int countTimeoutError;
    public int fetchFailCount;
    /**
     * Stays null when no listener has been set, so callers must check for null before calling it.
     */
    public UIWrongReportListener uiWrongReportListener;

    /** Told when the instance's page is found broken. */
    public interface UIWrongReportListener {
        void onUIWrongReport(ReactInstanceManager manager, String message, String code);
    }
}
