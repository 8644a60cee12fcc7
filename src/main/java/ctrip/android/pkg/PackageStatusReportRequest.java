/*
 * Turns one install status into a metric, "o_package_install_status", with value 1 for None and 0
 * for any failure, plus the model and the status itself.
 */
package ctrip.android.pkg;

import ctrip.android.pkg.util.PackageLogUtil;

/**
 * Reports the result of saving and installing a downloaded package.
 */
public class PackageStatusReportRequest {

    public static void reportPackageStatus(PackageModel packageModel, PackageError status) {
        PackageLogUtil.logDownloadMetrics("o_package_install_status", status == PackageError.None ? 1 : 0, packageModel, status, null);
    }
}
