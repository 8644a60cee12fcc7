/*
 * Holds the description of one downloadable package, filled field by field, from a server JSON
 * object or from a string map, and reports its identifiers in the forms other code asks for.
 * setPkgId stores the package id twice, in packageID and hybridPackageInfoID, and the id getters
 * prefer hybridPackageInfoID; the base package id lives in targetHybridPackageInfoID. Identity for
 * equals and hashCode is the product id plus the case-insensitive product name, not any package
 * id. Nested enums name the package kind and its place and state in a download queue, and
 * toLogMetaInfo packs the id, URL, type and build id into a JSONObject for logging.
 */
package ctrip.android.pkg;

import android.text.TextUtils;

import ctrip.android.pkg.util.PackageV3Config;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageModel {
    /**
     * Defaults to Frame, so a model built by any constructor here is Frame unless a caller changes
     * it.
     */
    public Type type = Type.Frame;
    public String pkgURL;
    public int dataVersion;
    public String packageID;
    public String productName;
    public String productNameCN;
    public String packageType;
    public String productCode;
    public int size;
    public int priorityLeve;
    public String signCode;
    public String description;
    /**
     * Boxed Boolean, so it stays null until someone assigns it, and unboxing it while null throws.
     */
    public Boolean isForce;
    public String localFileName;
    public int increFlag;
    public int productId;
    public int downloadRetryTimes; // download fail retry times
    public boolean isPreLoad;// 预加载
    public long startDownloadTimestamp;
    public String requestPkgID; // 拉取全量包的pkgID
    public QueuePriority queuePriority; //优先级队列
    public QueueStatus queueStatus; //状态

    /**
     * 是否来自服务器请求
     */
    public boolean isDownloadedFromServer;

    /**
     * 下载回调
     */
    public PackageDownloadListener downloadCallback;
    /**
     * 是否使用proxy下载
     */
    private boolean useProxy = false;
    public String downloadPage;
    public String hybridPackageInfoID;
    public String targetHybridPackageInfoID;//targetHybridPackageInfoID 目标基础包id
    /**
     * Private and reached through setBuildId and getBuildId; the JSON constructor fills it from
     * "buildId" and toLogMetaInfo writes it out.
     */
    private String buildId;

    public PackageModel() {
    }

    /**
     * Two models match when productId is equal and productName matches through
     * StringUtil.equalsIgnoreCase. Different package ids or URLs do not make them unequal, so a
     * set keeps one model per product.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PackageModel other = (PackageModel) o;
        if (productId != other.productId) {
            return false;
        }
        return StringUtil.equalsIgnoreCase(productName, other.productName);
    }

    public String getPkgId() {
        // hybridPackageInfoID wins when it is non-empty. setPkgId writes the same value to both
        // fields, so they differ only if a field is assigned directly.
        if (!StringUtil.emptyOrNull(hybridPackageInfoID)) {
            return hybridPackageInfoID;
        }
        return packageID;
    }

    /**
     * 共享基础包的产品返回基础包id，否则返回包id
     */
    public String getPkgIdForMetaInfo(String productName) {
        // Both conditions are needed: a non-empty base id, and PackageV3Config enabling shared
        // work for the given name. The check uses the parameter, not the productName field.
        // Otherwise it falls back to getPkgId.
        if (!TextUtils.isEmpty(getBasePkgId()) && PackageV3Config.shouldUseShareWorkForProudct(productName)) {
            return getBasePkgId();
        }
        return getPkgId();
    }

    public String getBasePkgId() {
        return targetHybridPackageInfoID;
    }

    public String getProductName() {
        // Prefers productCode over productName. The JSON constructor copies productName into
        // productCode when it is empty, so on that path the result is non-empty whenever pkgName
        // was.
        if (!StringUtil.emptyOrNull(productCode)) {
            return productCode;
        }
        return productName;
    }

    /**
     * Returns -1 when the id is null, empty or not a decimal int. For example, "1024" gives 1024
     * and "abc" gives -1.
     */
    public int getPkgIdAsInter() {
        int rtInt = -1;
        try {
            rtInt = Integer.parseInt(getPkgId());
        } catch (Exception e) {
        }
        return rtInt;
    }

    /**
     * Same parse with a -1 fallback, applied to targetHybridPackageInfoID.
     */
    public int getBasePkgIdAsInter() {
        int rtInt = -1;
        try {
            rtInt = Integer.parseInt(getBasePkgId());
        } catch (Exception e) {
        }
        return rtInt;
    }

    /**
     * 包来源
     */
    public static final String pkgType_Bundle = "Bundle";
    public static final String pkgType_Hybrid = "Hybrid";
    public static final String pkgType_Plugin = "Plugin";
    public static final String pkgType_ReactNative = "ReactNative";
    public static final String pkgType_MiniAPP = "MiniApp";
    public static final String pkgType_Hotfix = "Hotfix";
    public static final String pkgType_FlutterAndroidHotfix = "FlutterAndroidHotfix";
    public static final String pkgType_Custom = "CustomPublish";
    public static final String pkgCode_QigsawHotfix = "QigsawHotfix";
    public static final String pkgCode_DynamicSo = "So";

    public enum Type {
        Frame,  // 基础包
        Business // 扩展包
    }

    public enum QueuePriority {
        /**
         * 高优先级
         */
        VeryHigh,

        /**
         * 中优先级
         */
        High,

        /**
         * 普通优先级
         */
        Normal,

        /**
         * 低优先级
         */
        Low,
    }


    public enum QueueStatus {
        /**
         * 正在等待下载
         */
        DownloadWaiting,

        /**
         * 下载中
         */
        Downloading,

        /**
         * 等待安装
         */
        InstallWaiting,

        /**
         * 正在安装
         */
        Installing,

        /**
         * 完全下载成功
         */
        Finished
    }

    /**
     * Missing keys come back as "" from getString rather than null. Both the package id and the
     * base package id are taken from "pkgId", so after this constructor getBasePkgId returns the
     * same value as getPkgId.
     */
    public PackageModel(JSONObject json) {
        productName = getString(json, "pkgName");
        setPkgId(getString(json, "pkgId"));
        setBuildId(getString(json, "buildId"));
        setBasePkgId(getString(json, "pkgId"));
        packageType = getString(json, "pkgType");
        pkgURL = getString(json, "pkgURL");
        signCode = getString(json, "signature");
        productCode = getString(json, "pkgCode");
        productNameCN = getString(json, "pkgNameCN");
        // The display name and the product code fall back to pkgName when their own keys are
        // missing or empty.
        if (TextUtils.isEmpty(productNameCN)) {
            productNameCN = productName;
        }
        if (TextUtils.isEmpty(productCode)) {
            productCode = productName;
        }
        size = StringUtil.toInt(getString(json, "pkgSize"));
        // Priority passes 100 as StringUtil.toInt's fallback, while size is parsed without one.
        priorityLeve = StringUtil.toInt(getString(json, "priority"), 100);
        description = getString(json, "pkgDescription");
    }

    /**
     * Unlike the JSON path, absent keys leave null fields, and productCode is always a copy of
     * productName. productNameCN, size and priority are not set here. A null map throws on the
     * first get; the exception is caught and printed, leaving every field at its default.
     */
    public PackageModel(HashMap<String, String> mapData) {
        try {
            productName = mapData.get("productName");
            productCode = productName;
            packageType = mapData.get("pkgType");
            signCode = mapData.get("signature");
            pkgURL = mapData.get("pkgURL");
            setPkgId(mapData.get("pkgId"));
            setBasePkgId(mapData.get("pkgId"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" rather than null, both when the key is absent and when reading it throws
     * JSONException.
     */
    private static String getString(JSONObject jsObj, String name) {
        if (jsObj.has(name)) {
            try {
                return jsObj.getString(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Built from what equals compares: the product id and the product name in any case.
     */
    @Override
    public int hashCode() {
        int result = productId;
        // Lowercasing with Locale.ROOT gives names that differ only in case the same hash,
        // matching equals. For example, "Flight" and "FLIGHT" with productId 0 both hash as 31 * 0
        // + "flight".hashCode().
        result = 31 * result + (productName != null ? productName.toLowerCase(Locale.ROOT).hashCode() : 0);
        return result;
    }

    /**
     * Writes one id into both id fields, so getPkgId gives the same answer whichever field it
     * reads.
     */
    public void setPkgId(String pkgId) {
        this.hybridPackageInfoID = pkgId;
        this.packageID = pkgId;
    }

    public void setBasePkgId(String basePkgId) {
        this.targetHybridPackageInfoID = basePkgId;
    }

    public void setUseProxy(boolean useProxy) {
        this.useProxy = useProxy;
    }

    public boolean isUseProxy() {
        return useProxy;
    }

    @Override
    public String toString() {
        // Lists only the URL, the ids and the queue state; other fields such as size and signCode
        // are left out.
        return "{" +
                "pkgURL='" + pkgURL + '\'' +
                ", packageID='" + packageID + '\'' +
                ", productName='" + productName + '\'' +
                ", hybridPackageInfoID='" + hybridPackageInfoID + '\'' +
                ", targetHybridPackageInfoID='" + targetHybridPackageInfoID + '\'' +
                ", requestPkgID='" + requestPkgID + '\'' +
                ", queuePriority='" + queuePriority + '\'' +
                ", queueStatus=" + queueStatus +
                '}';
    }

    public void setBuildId(String buildId) {
        this.buildId = buildId;
    }

    public String getBuildId() {
        return buildId;
    }

    /**
     * Uses the productName field as the product for the shared-work check. org.json removes a key
     * when put is given null, so an unset URL, type or build id is left out rather than written as
     * null.
     */
    public JSONObject toLogMetaInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pkgId", getPkgIdForMetaInfo(productName));
            jsonObject.put("pkgURL", pkgURL);
            jsonObject.put("pkgType", packageType);
            jsonObject.put("buildId", buildId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    String crnPackageType;

    /**
     * The result depends only on v5Version: "v5" when it is set, otherwise an empty string.
     */
    public String getCrnPackageType() {
        if (v5Version) {
            return "v5";
        }
        return "";
    }

    public boolean v5Version;
}
