/*
 * Captures version numbers for one hybrid package product, read once in the constructor through
 * PackageUtil. The bundled version, the version in use and the newest known package id are parsed
 * to ints, and the getters expose them unchanged. A null or empty product name leaves every field
 * at its default of 0, false or null.
 */
package ctrip.android.pkg;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.foundation.util.StringUtil;

public class H5PackageInfo {
    private int inAppPackageVersion;
    private int inUsePackageVersion;
    private boolean isPackageExist;
    private String productName;
    private int requestPackageVersion;

    public H5PackageInfo(String productName) {
        if (productName != null && productName.length() > 0) {
            boolean packageExist = false;
            // StringUtil.toInt turns the id text into a number, and any value above 0 marks the
            // package as present.
            int inAppVersion = StringUtil.toInt(PackageUtil.inAppFullPkgIdForProduct(productName));
            if (inAppVersion > 0) {
                packageExist = true;
            }
            int inUseVersion = StringUtil.toInt(PackageUtil.inUsePkgIdForProduct(productName));
            if (inUseVersion > 0) {
                packageExist = true;
            } else {
                // With no positive in-use id, the bundled version is used instead; for example,
                // in-app 12 and in-use 0 give inUsePackageVersion 12.
                inUseVersion = inAppVersion;
            }
            this.isPackageExist = packageExist;
            this.productName = productName;
            this.inUsePackageVersion = inUseVersion;
            this.inAppPackageVersion = inAppVersion;
            // The request version prefers the newest package model's id and falls back to the
            // bundled version when there is no such model.
            PackageModel newestPackageModelForProduct = PackageUtil.getNewestPackageModelForProduct(productName);
            if (newestPackageModelForProduct != null) {
                this.requestPackageVersion = StringUtil.toInt(newestPackageModelForProduct.packageID);
            } else {
                this.requestPackageVersion = inAppVersion;
            }
            // This keeps the flag as the earlier checks found it.
            this.isPackageExist = packageExist;
        }
    }

    public int getInAppPackageVersion() {
        return this.inAppPackageVersion;
    }

    public int getInUsePackageVersion() {
        return this.inUsePackageVersion;
    }

    public String getProductName() {
        return this.productName;
    }

    public int getRequestPackageVersion() {
        return this.requestPackageVersion;
    }

    public boolean isPackageExist() {
        return this.isPackageExist;
    }

    @Override
    public String toString() {
        // Prefixes the product name with the network environment name, then labels the in-app and
        // in-use versions.
        String str = "【" + Env.getNetworkEnvType().getName() + "-" + this.productName + "】打包版本:" + this.inAppPackageVersion + ", 正在使用版本:" + this.inUsePackageVersion;
        return str;
    }
}
