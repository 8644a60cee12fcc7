/*
 * Single-method callback that takes an ArrayList of PackageModel and an Error in one call.
 */
package ctrip.android.pkg;

import java.util.ArrayList;

/**
 * Callback of a package list request: the packages the server returned, or an error.
 */
public interface PackageRequestListener {
    void onPackageRequestCallback(ArrayList<PackageModel> packageList, Error error);
}
