/*
 * Builds requests to an incremental package-list service and reports the returned PackageModel
 * lists to a PackageRequestListener; a second entry point fetches a preview list from a given URL.
 * In internalSendNewestRequestWithPackages, a HybridPackageSOARequest constructor assembles one
 * item per product (product code, base package id, newest package id), and makeRequestItem
 * normalizes each item's ids. After a successful response, each returned model is tagged with the
 * queue priority, its ids and the base id that was sent for its product. Building the all-products
 * request also refills the static g_notInAppProductList, which notInAppProductList exposes. Both
 * callbacks drop error code -121 silently, report other HTTP errors as -923, and report an empty
 * list as -104.
 */
package ctrip.android.pkg;

import android.text.TextUtils;
import android.util.Pair;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.httpv2.CTHTTPCallback;
import ctrip.android.httpv2.CTHTTPClient;
import ctrip.android.httpv2.CTHTTPError;
import ctrip.android.httpv2.CTHTTPException;
import ctrip.android.httpv2.CTHTTPRequest;
import ctrip.android.httpv2.CTHTTPResponse;
import ctrip.android.httpv2.badnetwork.BadNetworkConfig;
import ctrip.android.pkg.util.PackageLogUtil;
import ctrip.android.pkg.util.PackageStorageUtil;
import ctrip.android.pkg.util.PackageUtil;
import ctrip.android.pkg.util.PackageV3Config;
import ctrip.foundation.FoundationContextHolder;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.config.AppInfoConfig;
import ctrip.foundation.util.AppInfoUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 描述： 增量服务 <br/>
 */

public class PackageListRequest {

    /**
     * Message of the -104 Error handed to listeners when a response carries a null or empty
     * package list.
     */
    public final static String ERROR_NO_NEW_HYBRID_PACKAGE = "NO_NEW_HYBRID_PACKAGE";

    /**
     * Request payload handed to buildHTTPRequest; the constructor fills every field, and getPath
     * picks the endpoint from the number of items built.
     */
    @ProguardKeep
    private static class HybridPackageSOARequest {

        /**
         * Chooses one of three item sources: an empty or null productName requests all products, a
         * Business type requests one dynamic package, and any other case requests one product. A
         * force-update setting can then override the environment code and zero the ids.
         */
        public HybridPackageSOARequest(String productName, PackageModel.Type type) {
            appID = AppInfoConfig.getAppId();
            evnCode = PackageUtil.getInAppPackageEnv();
            buildId = ctrip.android.basebusiness.env.Package.getPackageBuildID();

            // Only this branch leaves requestedOnly false; the two single-product branches set it
            // true.
            if (StringUtil.emptyOrNull(productName)) {
                // 所有产品的请求
                requestHybirdPKGList = allRequestedProductListV2();
                requestedOnly = false;
            } else if (type != null && PackageModel.Type.Business == type) {
                // 业务包请求
                PackageDynamicSoManager.DynamicPackageInfo pkgItem = PackageDynamicSoManager.getPkginfoFromDownload(productName);
                // An empty in-app id is used when no download info exists for the product. Passing
                // "0" as newest makes makeRequestItem copy the base id into it, so pkgId "120"
                // yields 120 for both ids.
                String inAppPkgId = pkgItem != null ? pkgItem.pkgId : "";
                String newesetPkgId = "0";
                HashMap<String, Object> pkgItemData = makeRequestItem(productName, inAppPkgId, newesetPkgId);
                requestHybirdPKGList = new ArrayList<HashMap<String, Object>>();
                requestHybirdPKGList.add(pkgItemData);
                requestedOnly = true;
            } else {
                // 单个产品包的请求
                String inAppPkgId = PackageUtil.inAppFullPkgIdForProduct(productName);
                // The newest id comes from the last downloaded record for the product, or is empty
                // when there is none; makeRequestItem then compares it against the in-app full
                // package id.
                PackageModel lastDownloadModel = PackageDBUtil.getLastDownloadPackageModelForProduct(productName);
                String newesetPkgId = lastDownloadModel != null ? lastDownloadModel.packageID : "";
                HashMap<String, Object> pkgItem = makeRequestItem(productName, inAppPkgId, newesetPkgId);
                requestHybirdPKGList = new ArrayList<HashMap<String, Object>>();
                requestHybirdPKGList.add(pkgItem);
                requestedOnly = true;
            }

            // 强制更新
            Pair<String, Boolean> forceUpdateSettingPair = PackageManager.getForceUpdateSettings();
            if (forceUpdateSettingPair.second) {
                if (StringUtil.equalsIgnoreCase(Env.eNetworkEnvType.FAT.getName(), forceUpdateSettingPair.first)) {
                    evnCode = "FAT";
                } else if (StringUtil.equalsIgnoreCase(Env.eNetworkEnvType.UAT.getName(), forceUpdateSettingPair.first)) {
                    evnCode = "UAT";
                } else {
                    evnCode = "PRD";
                }
                // 把hybridPackageInfoID和newestHybridPackageInfoID都下传0
                if (requestHybirdPKGList != null) {
                    for (HashMap<String, Object> pkgItemData : requestHybirdPKGList) {
                        if (pkgItemData != null) {
                            pkgItemData.put(kRequestBasePackageID, 0);
                            pkgItemData.put(kRequestNewestPackageID, 0);
                        }
                    }
                }
            }

            // Debug logging runs only outside production or when xlg logging is on. It sorts a
            // copy so that the order of requestHybirdPKGList, which is sent and later searched,
            // stays unchanged.
            if (!Env.isProductEnv() || LogUtil.xlgEnabled()) {
                List<HashMap<String, Object>> requestedList = new ArrayList<HashMap<String, Object>>();
                requestedList.addAll(requestHybirdPKGList);
                Collections.sort(requestedList, new Comparator<HashMap<String, Object>>() {

                    @Override
                    public int compare(HashMap<String, Object> lhs, HashMap<String, Object> rhs) {
                        return ((String) lhs.get(kRequestProductName)).compareToIgnoreCase((String) rhs.get(kRequestProductName));
                    }
                });
                List<String> descList = new ArrayList<String>();
                int index = 0;
                for (HashMap<String, Object> map : requestedList) {
                    index++;
                    // The casts hold because makeRequestItem and the force-update loop store the
                    // ids as autoboxed ints.
                    int basePkgId = (Integer) map.get(kRequestBasePackageID);
                    int newestPkgId = (Integer) map.get(kRequestNewestPackageID);
                    // Equal ids print once, as "1:foo, 100"; differing ids print as "1:foo,
                    // 100-->120".
                    String pkgIdDesc = (basePkgId == newestPkgId) ? ("" + basePkgId) : (basePkgId + "-->" + newestPkgId);
                    String desc = "\n" + index + ":" + ((String) map.get(kRequestProductName)) + ", " + pkgIdDesc;
                    descList.add(desc);
                }
                PackageLogUtil.xlgLog("【" + getEnv() + "】发起增量服务V2，request=" + descList.toString());
            }
        }

        /**
         * Exactly one item selects getRequestedPackages; a null list, an empty list or several
         * items select gepackages. An all-products request that happens to yield a single item
         * also takes the single-item path.
         */
        public String getPath() {
            return requestHybirdPKGList != null && requestHybirdPKGList.size() == 1 ? "12378/json/getRequestedPackages" : "12378/json/gepackages";
        }

        private String appID;
        /**
         * The environment defaults to the in-app package environment, and the constructor's
         * force-update branch can replace it with FAT, UAT or PRD.
         */
        private String evnCode;
        private String buildId;
        /**
         * Read again in the success callback to copy each product's requested base id onto the
         * returned model, so it must keep the items as they were sent.
         */
        private ArrayList<HashMap<String, Object>> requestHybirdPKGList;
        private boolean requestedOnly = false;
    }

    @ProguardKeep
    public static class H5PackageServiceResponse {
        /**
         * Response bean for the incremental service; the list sits under hybridPackageList.
         */
        public ArrayList<PackageModel> hybridPackageList;
    }

    @ProguardKeep
    public static class H5PackagePreviewResponse {
        /**
         * Response bean for the preview URL; the list sits under data.
         */
        public ArrayList<PackageModel> data;
    }

    /**
     * Label used only in log lines, either the production label or a test label that includes the
     * network environment name.
     */
    private static String getEnv() {
        return Env.isProductEnv() ? "生产包" : "测试包-" + Env.getNetworkEnvType().getName() + "环境";
    }

    /**
     * Always records the success metric, with the count of returned models as its value. Each
     * model is listed as "[code-id]=>url", or isEmpty=true is recorded when there are none.
     * Detailed logging follows only outside production or when xlg logging is on.
     */
    private static void logPackageListSuccess(final ArrayList<PackageModel> packageList, String productName) {
        HashMap<String, Object> data = new HashMap<String, Object>();
        List<String> toDownloadList = new ArrayList<String>();
        if (packageList != null) {
            for (PackageModel model : packageList) {
                String downloadDesc = "[" + model.productCode + "-" + model.hybridPackageInfoID + "]=>" + model.pkgURL;
                toDownloadList.add(downloadDesc);
            }
        }
        int size = toDownloadList.size();
        if (size > 0) {
            data.put("toDownloadList", toDownloadList);
        } else {
            data.put("isEmpty", "true");
        }

        // The product name is attached only to single-product requests; all-products requests
        // leave it out.
        if (!StringUtil.emptyOrNull(productName)) {
            data.put("productName", productName);
        }
        UBTLogUtil.logMetric("o_h5_package_list_success", size, data);

        if (Env.isProductEnv() && !LogUtil.xlgEnabled()) {
            return;
        }

        String desc = "增量服务成功，返回:" + toDownloadList.size() + "条数据, list=";
        // Sorts a copy by product code, case-insensitively, so the listener still receives the
        // service's original order.
        if (packageList != null && packageList.size() > 0) {
            ArrayList<PackageModel> sorted = new ArrayList<PackageModel>();
            sorted.addAll(packageList);
            Collections.sort(sorted, new Comparator<PackageModel>() {
                @Override
                public int compare(PackageModel packageModel, PackageModel t1) {
                    return packageModel.productCode.compareToIgnoreCase(t1.productCode);
                }
            });
            int num = 1;
            for (PackageModel sortedModel : sorted) {
                desc += "\n" + (num++) + ": " + sortedModel.productCode + "-" + sortedModel.hybridPackageInfoID + "=>" + sortedModel.pkgURL;
            }
        } else {
            // 没有下载多半是env配错了
            PackageLogUtil.showPackageDownloadEnvErrorIfNeed();
        }
        PackageLogUtil.xlgLog("增量服务成功，返回:" + toDownloadList.size() + "条数据, list=" + desc + "\n");
    }

    /**
     * Fetches a preview list with a GET to the full URL given. Unlike the incremental request, it
     * sets no requestPkgID, records no success metric and does not update the cached response.
     */
    public static void getPreviewPackageModelByURL(String url, final PackageRequestListener listener) {
        CTHTTPRequest request = CTHTTPRequest.buildHTTPRequest(url, null, H5PackagePreviewResponse.class);
        request.method(CTHTTPRequest.HTTPMethod.GET);

        CTHTTPClient.getInstance().sendRequest(request, new CTHTTPCallback<H5PackagePreviewResponse>() {
            @Override
            public void onError(CTHTTPError loaderError) {
                CTHTTPException exception = loaderError.exception;
                // Code -121 returns without a metric or a listener call, so the listener may never
                // be called back for this request.
                if (exception != null && exception.errorCode == -121) {
                    return;
                }
                PackageLogUtil.xlgLog("----增量服务失败!");
                HashMap<String, Object> data = new HashMap<String, Object>();
                data.put("errorDesc", loaderError.exception.getMessage());
                UBTLogUtil.logMetric("o_h5_package_list_failed", 1, data);
                if (listener != null) {
                    String msg = loaderError.exception.getMessage();
                    // An empty exception message is replaced by HTTP_ERROR so that the Error
                    // always carries some text.
                    Error error = new Error(-923, TextUtils.isEmpty(msg) ? "HTTP_ERROR" : msg);
                    listener.onPackageRequestCallback(null, error);
                }
            }

            @Override
            public void onResponse(CTHTTPResponse<H5PackagePreviewResponse> pkgResponse) {
                ArrayList<PackageModel> list = pkgResponse.responseBean.data;
                if (listener != null) {
                    if (list != null && list.size() > 0) {
                        for (PackageModel model : list) {
                            // Plugin models keep the productName the service sent; every other
                            // model takes its product code as productName.
                            if (!"Plugin".equalsIgnoreCase(model.packageType)) {
                                model.productName = model.productCode;
                            }

                            // Preview packages are always queued at VeryHigh priority, whatever
                            // the caller does.
                            model.queuePriority = PackageModel.QueuePriority.VeryHigh;
                            model.setPkgId(model.hybridPackageInfoID);
                            model.setBasePkgId(model.getBasePkgId());
                            model.setBuildId(model.getBuildId());
                        }

                        listener.onPackageRequestCallback(list, null);
                    } else {
                        // A null or empty data list becomes the -104 ERROR_NO_NEW_HYBRID_PACKAGE
                        // error.
                        Error error = new Error(-104, ERROR_NO_NEW_HYBRID_PACKAGE);
                        listener.onPackageRequestCallback(null, error);
                    }
                }
            }
        });
    }

    /**
     * Sends the incremental request for one product or for all of them and maps the outcome onto
     * the listener. Outside the main process it returns right after logging, and the listener is
     * never called.
     */
    public static void internalSendNewestRequestWithPackages(final PackageModel.QueuePriority priority, PackageModel.Type type, final String productName, final PackageRequestListener listener) {
        String logDesc = "---------------发送增量服务(" + getEnv() + "-" + (productName != null ? productName : "All") + ")------------";
        PackageLogUtil.xlgLog(logDesc);
        LogUtil.d("downloadPackages:" + logDesc);
        if (!AppInfoUtil.isMainProcess(FoundationContextHolder.getContext())) {
            return;
        }
        // soa
        final HybridPackageSOARequest requestObject = new HybridPackageSOARequest(productName, type);
        CTHTTPRequest request = CTHTTPRequest.buildHTTPRequest(requestObject.getPath(), requestObject, H5PackageServiceResponse.class);
        // The bad-network configuration is built with true and a background-time setting, then
        // attached before the request is sent.
        BadNetworkConfig config = new BadNetworkConfig(true);
        config.appIsBackgroundTime = 600000;
        request.setBadNetworkConfig(config);
        CTHTTPClient.getInstance().sendRequest(request, new CTHTTPCallback<H5PackageServiceResponse>() {
            @Override
            public void onError(CTHTTPError loaderError) {
                CTHTTPException exception = loaderError.exception;
                if (exception != null && exception.errorCode == -121) {
                    return;
                }
                PackageLogUtil.xlgLog("----增量服务失败!");
                HashMap<String, Object> data = new HashMap<String, Object>();
                // The failure metric carries the product name only when one was given; the
                // all-products request omits it.
                if (!StringUtil.emptyOrNull(productName)) {
                    data.put("productName", productName);
                }
                data.put("errorDesc", loaderError.exception.getMessage());
                UBTLogUtil.logMetric("o_h5_package_list_failed", 1, data);
                if (listener != null) {
                    String msg = loaderError.exception.getMessage();
                    Error error = new Error(-923, TextUtils.isEmpty(msg) ? "HTTP_ERROR" : msg);
                    listener.onPackageRequestCallback(null, error);
                }
            }

            @Override
            public void onResponse(CTHTTPResponse<H5PackageServiceResponse> pkgResponse) {
                ArrayList<PackageModel> list = pkgResponse.responseBean.hybridPackageList;
                // The success metric and the cached-response update both run before the listener
                // check, so they happen even for an empty list or a null listener.
                logPackageListSuccess(list, productName);
                PackageStorageUtil.updateCachedResponse();
                if (listener != null) {
                    if (list != null && list.size() > 0) {
                        ArrayList<HashMap<String, Object>> requestedList = requestObject.requestHybirdPKGList;
                        for (PackageModel model : list) {
                            if (!"Plugin".equalsIgnoreCase(model.packageType)) {
                                model.productName = model.productCode;
                            }

                            // The caller's priority is applied to every returned model.
                            model.queuePriority = priority;
                            model.setPkgId(model.hybridPackageInfoID);
                            model.setBasePkgId(model.getBasePkgId());
                            model.setBuildId(model.getBuildId());

                            // Takes the first requested item whose product code matches
                            // case-insensitively and stores its base id as text. The field stays
                            // untouched when no item matches, and it becomes "0" when force update
                            // zeroed the ids.
                            for (HashMap<String, Object> hashMap : requestedList) {
                                String code = (String) hashMap.get(kRequestProductName);
                                if (model.productCode.equalsIgnoreCase(code)) {
                                    model.requestPkgID = hashMap.get(kRequestBasePackageID) + "";
                                    break;
                                }
                            }
                        }
                        listener.onPackageRequestCallback(list, null);
                    } else {
                        Error error = new Error(-104, ERROR_NO_NEW_HYBRID_PACKAGE);
                        listener.onPackageRequestCallback(null, error);
                    }
                }
            }
        });
    }

    // ----- private ------- // ----- private ------- // ----- private ------- //
    private static HashMap<String, Object> oneRequestedProductInfoCombineWork(String productName, String basePackageID, String newestPackageID) {
        if (productName == null) {
            return null;
        }
        PackageModel inUseModel = PackageUtil.getInUsePackageIfo(productName);
        String inUseModelInfoID = inUseModel != null ? inUseModel.getPkgId() : "";
        PackageModel bakModel = PackageUtil.getInBakPackageIfo(productName);
        String bakModelInfoID = bakModel != null ? bakModel.getPkgId() : "";

        int inUseInt = StringUtil.toInt(inUseModelInfoID);
        int bakInt = StringUtil.toInt(bakModelInfoID);
        int basePkgId = StringUtil.toInt(basePackageID);
        int hybridPackageInfoID = Math.max(Math.max(inUseInt, bakInt), basePkgId);
        int newestHybridPackageInfoID = StringUtil.toInt(newestPackageID);
        hybridPackageInfoID = hybridPackageInfoID < 0 ? 0 : hybridPackageInfoID;
        newestHybridPackageInfoID = newestHybridPackageInfoID < 0 ? 0 : newestHybridPackageInfoID;
        // A newest id of 0 means none is known, so it is set equal to the base id and the two
        // never differ in that case.
        newestHybridPackageInfoID = newestHybridPackageInfoID == 0 ? hybridPackageInfoID : newestHybridPackageInfoID;
        HashMap<String, Object> item = new HashMap<String, Object>();
        item.put(kRequestProductName, productName);
        item.put(kRequestBasePackageID, hybridPackageInfoID);
        item.put(kRequestNewestPackageID, newestHybridPackageInfoID);
        return item;
    }

    /**
     * Returns a map keyed by the product code, base id and newest id constants, or null for a null
     * product. It delegates to the merged variant only when both share-work checks pass for the
     * product.
     */
    private static HashMap<String, Object> makeRequestItem(String productName, String basePackageID, String newestPackageID) {
        if (productName == null) {
            return null;
        }
        if (PackageV3Config.shouldUseShareWorkForProudct(productName) && PackageV3Config.enableShareWorkMerge(productName)) {
            return oneRequestedProductInfoCombineWork(productName, basePackageID, newestPackageID);
        }
        int basePkgId = StringUtil.toInt(basePackageID);
        int newestPkgId = StringUtil.toInt(newestPackageID);
        // Negative ids become 0, and a newest id of 0 then copies the base id. For example, base
        // 100 with newest 0 gives 100/100, base 100 with newest 120 gives 100/120, and base -3
        // with newest 0 gives 0/0.
        basePkgId = basePkgId < 0 ? 0 : basePkgId;
        newestPkgId = newestPkgId < 0 ? 0 : newestPkgId;
        newestPkgId = newestPkgId == 0 ? basePkgId : newestPkgId;
        HashMap<String, Object> item = new HashMap<String, Object>();
        item.put(kRequestProductName, productName);
        item.put(kRequestBasePackageID, basePkgId);
        item.put(kRequestNewestPackageID, newestPkgId);
        return item;
    }

    /**
     * Builds the all-products item list in order: downloaded full packages, in-app versions of
     * products not yet downloaded, placeholders for products in the in-app dict still missing,
     * dynamic-so packages, and Bundle/Plugin/Hotfix history records. No step removes duplicates,
     * so one product code can appear in more than one item.
     */
    private static ArrayList<HashMap<String, Object>> allRequestedProductListV2() {
        final ArrayList<PackageModel> downloadedFullPackageModelList = PackageUtil.getDownloadedFullPackageModels();
        final ArrayList<PackageModel> inAppModelList = PackageUtil.getInAppPackagesVersionConfigV2();
        ArrayList<PackageModel> notDownloadFullPackageModelList = new ArrayList<>();
        if (downloadedFullPackageModelList != null && downloadedFullPackageModelList.size() > 0) {
            notDownloadFullPackageModelList.addAll(downloadedFullPackageModelList);
        }
        // Product names are compared case-insensitively; an in-app model is added only when no
        // downloaded full package has the same name.
        for (PackageModel packageModel : inAppModelList) {
            boolean ifContain = false;
            for (PackageModel downloadedModel : downloadedFullPackageModelList) {
                if (packageModel.productName.equalsIgnoreCase(downloadedModel.productName)) {
                    ifContain = true;
                    break;
                }
            }
            if (!ifContain) {
                notDownloadFullPackageModelList.add(packageModel);
            }
        }

        // Cleared on every all-products build, so the list reflects only the most recent build.
        g_notInAppProductList.clear();
        HashMap<String, PackageModel> inAppModelList2 = PackageUtil.inAppPackageInfoDict();
        if (inAppModelList2 != null) {
            ArrayList<PackageModel> tempList = new ArrayList<PackageModel>(inAppModelList2.values());
            for (PackageModel packageModelTemp : tempList) {
                boolean ifContain = false;
                for (PackageModel neededModel : notDownloadFullPackageModelList) {
                    if (neededModel.productName.equalsIgnoreCase(packageModelTemp.productName)) {
                        ifContain = true;
                        break;
                    }
                }
                if (!ifContain) {
                    // Placeholder models carry the pkgId and base pkgId "0" and only the product
                    // name; the same names are recorded as not-in-app products.
                    PackageModel model = new PackageModel();
                    model.setPkgId("0");
                    model.setBasePkgId("0");
                    model.productName = packageModelTemp.productName;
                    notDownloadFullPackageModelList.add(model);

                    g_notInAppProductList.add(packageModelTemp.productName);
                }
            }
        }

        ArrayList<HashMap<String, Object>> allFullDictList = new ArrayList<HashMap<String, Object>>();

        ArrayList<PackageModel> historyPackages = PackageDBUtil.getAllDownloadedHistoryModelList();
        for (PackageModel model : notDownloadFullPackageModelList) {
            String newestPackageID = model.packageID;
            // Only the first history record with the same product name is checked. Its id replaces
            // the newest id only when it parses to a larger number; for example, model "100" with
            // history "130" sends 130 as newest.
            for (PackageModel historyModel : historyPackages) {
                if (model.productName.equalsIgnoreCase(historyModel.productName)) {
                    // 上报最新的pkgId
                    if (StringUtil.toInt(historyModel.packageID) > StringUtil.toInt(model.packageID)) {
                        newestPackageID = historyModel.packageID;
                    }
                    break;
                }
            }
            allFullDictList.add(makeRequestItem(model.productName, model.packageID, newestPackageID));
        }

        ArrayList<PackageModel> globalDynamicSoList = PackageUtil.getDynamicSoFullPackageModels();
        for (PackageModel dynamicModel : globalDynamicSoList) {
            // Dynamic-so packages send "0" as newest, which makeRequestItem turns into a copy of
            // their base id.
            allFullDictList.add(makeRequestItem(dynamicModel.productName, dynamicModel.packageID, "0"));
        }

        for (PackageModel historyModel : historyPackages) {
            if ("Bundle".equalsIgnoreCase(historyModel.packageType) || "Plugin".equalsIgnoreCase(historyModel.packageType) || "Hotfix".equalsIgnoreCase(historyModel.packageType)) {
                // History packages of these three types are sent with base "0" and their own id as
                // newest, so each item reads as 0-->id.
                allFullDictList.add(makeRequestItem(historyModel.productName, "0", historyModel.packageID));
            }
        }
        return allFullDictList;
    }

    /**
     * Returns the same static list instance that allRequestedProductListV2 clears and refills, not
     * a snapshot.
     */
    public static ArrayList<String> notInAppProductList() {
        return g_notInAppProductList;
    }

    // ----- variable ------- // ----- variable ------- // ----- variable ------- //
    private static final String kRequestPackageListKey = "requestHybirdPKGList";
    /**
     * Keys of each request item map: product code, base package id and newest package id. The
     * debug log, the requestPkgID lookup and the force-update reset all read items through these
     * keys.
     */
    private static final String kRequestProductName = "productCode";
    private static final String kRequestBasePackageID = "hybridPackageInfoID";
    private static final String kRequestNewestPackageID = "newestHybridPackageInfoID";
    private static final String WEBAPP_ORIGINAL_ENV = "envd";
    /**
     * Names of products found only in the in-app package dict, written by
     * allRequestedProductListV2 and read through notInAppProductList.
     */
    private static ArrayList<String> g_notInAppProductList = new ArrayList<String>();
}
