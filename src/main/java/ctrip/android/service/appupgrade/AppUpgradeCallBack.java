/*
 * Receives the result of an upgrade check: a success flag and the manager's response.
 */
package ctrip.android.service.appupgrade;

public interface AppUpgradeCallBack {
    void doAppUpgradeCallBack(boolean success, AppUpgradeManager.AppUpgradeResponse response);
}
