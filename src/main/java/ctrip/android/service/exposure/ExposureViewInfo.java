/*
 * Holds one watched view's exposure status and timing, and reports each change to a listener as a
 * detached snapshot. startExposure stamps the time, bumps the count and reports a start.
 * pauseExposure and endExposure compute the time since the last start and report through
 * onViewExposed. Snapshots are built without a listener, so they never report on their own.
 * Equality and hashing use watchId only.
 */
package ctrip.android.service.exposure;

import android.util.Pair;
import android.view.View;

import java.util.Map;
import java.util.UUID;

public class ExposureViewInfo{
    public final String watchId;
    public final View view;
    public final Map<String,String> userData;
    /**录制曝光标识**/
    public final String uuid = UUID.randomUUID().toString();
    /**refId标识**/
    public String refId;

    private ViewExposureWeapon.ExpusureStatus expusureStatus = ViewExposureWeapon.ExpusureStatus.NOT_EXPOSURE;
    private long startExposureTime;
    /**
     * Covers only the latest interval, not a total. For example, start at 1000 and pause at 1600
     * give 600; restart at 2000 and end at 2300 give 300.
     */
    private long exposureTime;
    private int exposureCount;
    private ViewExposureWeapon.ViewExposureListener viewExposureListener;

    public ExposureViewInfo(String watchId, View view, Map<String,String> userData, ViewExposureWeapon.ViewExposureListener viewExposureListener){
        this.watchId = watchId;
        this.view = view;
        this.userData = userData;
        this.viewExposureListener = viewExposureListener;
    }

    public int getExposureCount() {
        return exposureCount;
    }

    public long getExposureTime() {
        return exposureTime;
    }

    boolean isInExposure(){
        return expusureStatus == ViewExposureWeapon.ExpusureStatus.IN_EXPOSURE;
    }

    boolean isInPauseExposure(){
        return expusureStatus == ViewExposureWeapon.ExpusureStatus.EXPOSURE_PAUSE;
    }

    /**
     * The count rises on every call, restarts included.
     */
    void startExposure(){
        startExposureTime = System.currentTimeMillis();
        expusureStatus = ViewExposureWeapon.ExpusureStatus.IN_EXPOSURE;
        exposureCount += 1;
        postStartExposureToConsumer(getSnapshot());
    }

    void endExposure(){
        exposureTime = System.currentTimeMillis() - startExposureTime;
        expusureStatus = ViewExposureWeapon.ExpusureStatus.EXPOSURE_END;
        postToConsumer(getSnapshot());
    }

    void pauseExposure(){
        exposureTime = System.currentTimeMillis() - startExposureTime;
        expusureStatus = ViewExposureWeapon.ExpusureStatus.EXPOSURE_PAUSE;
        postToConsumer(getSnapshot());
    }

    /**
     * The copy carries id, view, user data, count, times and refId, but not the status or the
     * listener, and it gets a fresh uuid.
     */
    ExposureViewInfo getSnapshot() {
        ExposureViewInfo viewInfo =  new ExposureViewInfo(watchId,view,userData,null);
        viewInfo.exposureCount = exposureCount;
        viewInfo.startExposureTime = startExposureTime;
        viewInfo.exposureTime = exposureTime;
        viewInfo.refId = refId;
        return viewInfo;
    }

    private void postToConsumer(ExposureViewInfo exposureViewInfo){
        if(viewExposureListener == null){
            return;
        }
        viewExposureListener.onViewExposed(exposureViewInfo);
    }

    private void postStartExposureToConsumer(ExposureViewInfo exposureViewInfo){
        if(viewExposureListener == null){
            return;
        }
        viewExposureListener.onViewStartExposed(exposureViewInfo);
    }

    /**
     * Splits at the first underscore into (view id, page id): "12345_home" gives ("12345","home"),
     * "1_a_b" gives ("1","a_b"), and "home" or null gives ("-1", watchId).
     */
    public Pair<String, String> parseWatchId() {
        if (watchId == null || watchId.contains("_") == false) {
            return new Pair<>("-1", watchId);
        } else {
            String[] split = watchId.split("_", 2);
            if(split!=null && split.length ==2){
                return new Pair<>(split[0], split[1]);
            }
        }
        return new Pair<>("-1", watchId);
    }

    public String getRefId() {
        return refId;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof ExposureViewInfo)) {
            return false;
        } else  {
            ExposureViewInfo other = (ExposureViewInfo) obj;
            return this.watchId.equals(other.watchId);
        }
    }

    @Override
    public int hashCode() {
        return this.watchId.hashCode();
    }
}
