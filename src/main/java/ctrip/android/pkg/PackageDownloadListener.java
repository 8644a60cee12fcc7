/*
 * Base class for download callbacks that remembers whether the single-package callback has run;
 * the multi-package callback does nothing by default.
 */
package ctrip.android.pkg;

import java.util.List;

/**
 * Callback of a package download. Both the failure and the response paths may end in it, so the
 * base method records the first call and isInvoked() lets overrides drop the repeats.
 */
public abstract class PackageDownloadListener {
    /**
     * volatile, so a call on one thread is seen by isInvoked on another.
     */
    private volatile boolean invoked = false;

    public boolean isInvoked() {
        return invoked;
    }

    /**
     * Overrides must call super for isInvoked to become true.
     */
    public void onPackageDownloadCallback(PackageModel packageModel, Error error) {
        invoked = true;
    }

    public void onPackagesDownloadCallback(List<PackageModel> packageModels, List<Error> errors) {
    }
}
