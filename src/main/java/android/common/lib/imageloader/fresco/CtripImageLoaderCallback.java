/*
 * Monitoring hook given a load's time, success flag, status, error code, whether a listener was
 * attached, and two string maps.
 */
package android.common.lib.imageloader.fresco;

import java.util.Map;

public interface CtripImageLoaderCallback {

    void onCallback(long time, boolean success, String status, int errorCode, boolean listenerExist, Map<String, String> ubtMapData, Map<String, String> serverTraceData);

}
