/*
 * Same as the first upgrade callback, but it carries the V2 manager's response type.
 */
package ctrip.android.service.appupgrade;

public interface AppUpgradeCallBackV2 {
    void doAppUpgradeCallBack(boolean success, AppUpgradeManagerV2.AppUpgradeResponse response);
}
