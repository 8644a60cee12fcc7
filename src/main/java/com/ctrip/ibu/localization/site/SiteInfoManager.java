/*
 * Loads site data, meaning the locale and currency lists, from the bundled sharkSiteInfo.json
 * asset or from a JSON string, and hands it to IBULocaleManager and IBUCurrencyManager.
 * checkSiteInfoUpdate decides whether the asset needs applying by checking, in order, an app
 * version change, a stored timestamp and a stored hash of the serialized data. It records the
 * matching marker only when the apply succeeds. The public methods other than getInstance are
 * synchronized on the single eager instance, so applies through this class run one at a time.
 */
package com.ctrip.ibu.localization.site;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ctrip.ibu.localization.Shark;
import com.ctrip.ibu.localization.site.model.IBUCurrency;
import com.ctrip.ibu.localization.site.model.IBULocale;
import com.ctrip.ibu.localization.site.model.SiteInfo;
import com.ctrip.ibu.localization.site.util.SiteSPUtil;
import com.ctrip.ibu.localization.util.LocalizationJsonUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * 聚合几种Site数据入库的方式（assets文件或Json字符串）
 */
public class SiteInfoManager {

    private static final String SITE_INFO_FILE = "sharkSiteInfo.json";

    private static final SiteInfoManager INSTANCE = new SiteInfoManager();

    private SiteInfoManager() {
    }

    /**
     * Decodes the asset as UTF-8. An IOException, such as a missing file, is logged and null is
     * returned, which checkSiteInfoUpdate turns into an IllegalStateException.
     */
    @SuppressLint("infer")
    @Nullable
    private static SiteInfo readSiteInfoFromAssets() {
        InputStream input = null;
        BufferedReader reader = null;
        try {
            input = Shark.getContext().getAssets().open(SITE_INFO_FILE);
            reader = new BufferedReader(new InputStreamReader(input, "utf-8"));
            return LocalizationJsonUtil.parseFromReaderType(reader, SiteInfo.class);
        } catch (IOException e) {
            Shark.getConfiguration().getLogIntercepter().logError("ibu.l10n.cargo.local.site.json.failed", e, null);
            return null;
        } finally {
            try {
                if (input != null)
                    input.close();
                if (reader != null)
                    input.close();
            } catch (Exception e) {
            }
        }
    }

    public static SiteInfoManager getInstance() {
        return INSTANCE;
    }

    /**
     * 检查本地缓存Site信息（如果有的话）是否需要更新
     */
    public synchronized SiteInfoUpdateResult checkSiteInfoUpdate() {
        SiteInfo siteInfo = readSiteInfoFromAssets();
        if (siteInfo == null) {
            throw new IllegalStateException("Please make sure you have a valid shark site info json file!");
        }

        // An empty stored version skips this step. Only a stored value that differs from the
        // configured one forces an apply, regardless of timestamp or hash.
        String appVersion = SiteSPUtil.getAppVersion(Shark.getContext());
        // 1. 有缓存的app version并且与当前app version不符合，已经更新过装配，直接应用site
        if (!TextUtils.isEmpty(appVersion) && !appVersion.equals(Shark.getConfiguration().getAppVersion())) {
            SiteInfoUpdateResult result = applySiteInfo(siteInfo);
            // The marker is written only when the result is ready, so a failed apply is retried on
            // the next check.
            if (result.isReady())
                SiteSPUtil.setAppVersion(Shark.getContext(), Shark.getConfiguration().getAppVersion());
            result.setCheckType(SiteInfoUpdateResult.UpdateCheckType.APP_VERSION);
            return result;
        }

        // 2. 如果json包含了时间戳 （>0）优先以时间戳进行比较
        if (siteInfo.getTimestamp() > 0) {
            long savedTimeStamp = SiteSPUtil.getSiteInfoTimestamp(Shark.getContext());
            // 与本地存储的时间戳比较
            if (savedTimeStamp > -1 && savedTimeStamp == siteInfo.getTimestamp()) {
                return SiteInfoUpdateResult.Companion.createTimestampResult();
            }

            SiteInfoUpdateResult result = applySiteInfo(siteInfo);
            if (result.isReady())
                SiteSPUtil.setSiteInfoTimestamp(Shark.getContext(), siteInfo.getTimestamp());
            result.setCheckType(SiteInfoUpdateResult.UpdateCheckType.TIMESTAMP);
            return result;
        }

        // 3.以hash code进行比较
        int currentHashCode = LocalizationJsonUtil.toJsonWith(siteInfo, true).hashCode();
        int hashCode = SiteSPUtil.getSiteInfoHashCode(Shark.getContext());

        if (hashCode != -1 && hashCode == currentHashCode) {
            return SiteInfoUpdateResult.Companion.createHashcodeResult();
        }

        SiteInfoUpdateResult result = applySiteInfo(siteInfo);
        if (result.isReady())
            SiteSPUtil.setSiteInfoHashCode(Shark.getContext(), currentHashCode);
        result.setCheckType(SiteInfoUpdateResult.UpdateCheckType.HASHCODE);
        return result;
    }

    /**
     * 应用并校验更新状态
     */
    @NonNull
    public synchronized SiteInfoUpdateResult applySiteInfo(@NonNull SiteInfo siteInfo) {
        // A null or empty list leaves its manager untouched and its flag false. The currency reset
        // runs only after a successful replace. The locale outcome is stored as dataLoaded and the
        // currency outcome as versionMatched.
        SiteInfoUpdateResult updateResult = new SiteInfoUpdateResult();
        List<IBULocale> localeList = siteInfo.getLocaleList();
        List<IBUCurrency> currencyList = siteInfo.getCurrencyList();

        boolean refreshLocale = false;
        if (localeList != null && !localeList.isEmpty()) {
            refreshLocale = IBULocaleManager.getInstance()
                    .refreshLocaleList(localeList);
        }

        boolean refreshCurrency = false;
        if (currencyList != null && !currencyList.isEmpty()) {
            refreshCurrency = IBUCurrencyManager.getInstance()
                    .refreshCurrencyList(currencyList);

            if (refreshCurrency) {
                IBUCurrencyManager.getInstance()
                        .resetIfCurrentRemoved(currencyList);
            }
        }
        updateResult.setDataLoaded(refreshLocale);
        updateResult.setVersionMatched(refreshCurrency);
        return updateResult;
    }

    /**
     * 应用Site Json配置
     */
    @NonNull
    public synchronized SiteInfoUpdateResult applySiteInfoJson(@NonNull String siteInfoJson) {
        // A null parse result becomes IllegalArgumentException. No version, timestamp or hash
        // marker is stored on this path.
        SiteInfo siteInfo = LocalizationJsonUtil.fromJsonString(siteInfoJson, SiteInfo.class);
        if (siteInfo == null) {
            throw new IllegalArgumentException("Please make sure you have a valid shark site info json!");
        }
        return applySiteInfo(siteInfo);
    }
}
