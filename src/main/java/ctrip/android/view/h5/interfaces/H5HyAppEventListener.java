/*
 * The one method through which the Hy app plugin is handed back its command to read device info.
 */
package ctrip.android.view.h5.interfaces;

import ctrip.android.view.h5.plugin.H5URLCommand;

/**
 * The Hy app plugin of a page: resumes reading the device info once the permission is granted.
 */
public interface H5HyAppEventListener {
    void getDeviceInfoByFragment(H5URLCommand urlCommand);
}
