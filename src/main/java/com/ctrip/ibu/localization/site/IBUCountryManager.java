/*
 * Singleton serving country data from two sources. One is a country list parsed with Gson from a
 * bundled asset and cached in a static field. The other is localized country names fetched from
 * Shark under a fixed application id with the key.countryName. prefix. It also stores the user's
 * chosen country code through SiteSPUtil and falls back to the system locale's country when none
 * is stored. Taiwanese naming is chosen by isTaiwaneseLocale, which combines the app's current
 * IBULocale with the system locale.
 */
package com.ctrip.ibu.localization.site;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ctrip.ibu.localization.Shark;
import com.ctrip.ibu.localization.shark.SharkAttributesKey;
import com.ctrip.ibu.localization.shark.util.LocaleUtil;
import com.ctrip.ibu.localization.site.model.IBUCountry;
import com.ctrip.ibu.localization.site.model.IBULocale;
import com.ctrip.ibu.localization.site.util.SiteSPUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class IBUCountryManager {

    private static final String APP_ID = "6003";

    private static final String COUNTRY_NAME_KEY_PREFIX = "key.countryName.";
    private static final String TAIWANESE_KEY_SUFFIX = ".for.Taiwanese";

    private static final String COUNTRY_FILE_PATH = "storage/ibu_country.json";

    private static IBUCountryManager INSTANCE = new IBUCountryManager();

    /**
     * Filled lazily by getCountries and reloaded whenever it is null or empty.
     */
    @Nullable
    private static List<IBUCountry> countries = new ArrayList<>();

    public static IBUCountryManager getInstance() {
        return INSTANCE;
    }

    private IBUCountryManager() {

    }

    /**
     * 用于修正ISO国码
     */
    private static String normalizeCountryCode(String originCode) {
        // Empty input falls back to "US". Otherwise everything from the first underscore on is
        // dropped and only a two-character result is kept: "CN_x" gives "CN", while "XYZ" gives
        // "US".
        if (TextUtils.isEmpty(originCode)) {
            return "US";
        }

        if (!TextUtils.isEmpty(originCode)) {
            if (originCode.contains("_")) {
                originCode = originCode.substring(0, originCode.indexOf("_"));
            }
        }
        if (originCode.length() != 2) {
            return "US";
        }

        return originCode;
    }

    /**
     * True only when the app locale is zh_TW and the system language is zh. The system locale must
     * also have country TW, or, when it has no country, a string form containing "Hant", such as a
     * zh-Hant locale without a region.
     */
    public static boolean isTaiwaneseLocale(){
        Locale locale = LocaleUtil.getSystemLocale();
        String country = locale.getCountry();
        String lan = locale.getLanguage();

        IBULocale localeIBU = IBULocaleManager.getInstance().getCurrentLocale();

        if (country.isEmpty()) {
            return localeIBU.getLocale().equalsIgnoreCase("zh_TW")
                    && locale.toString().contains("Hant")
                    && lan.equalsIgnoreCase("zh");
        }

        return localeIBU.getLocale().equalsIgnoreCase("zh_TW")
                && country.equalsIgnoreCase("TW")
                && lan.equalsIgnoreCase("zh");
    }

    /**
     * 加载国家信息
     */
    @NonNull
    private List<IBUCountry> loadCountries(@NonNull Context context) {
        // Reads the whole asset into a buffer sized by available() and parses it as a JSON array
        // of IBUCountry. An IOException yields an empty list, which getCountries retries on its
        // next call.
        InputStream ins = null;
        BufferedReader reader = null;
        try {
            ins = context.getAssets().open(COUNTRY_FILE_PATH);
            reader = new BufferedReader(new InputStreamReader(ins,
                    "utf-8"));
            byte[] buffer = new byte[ins.available()];
            ins.read(buffer);

            // The bytes are decoded with the platform default charset.
            String countryString = new String(buffer);

            Gson gson = new Gson();
            List<IBUCountry> results = gson.fromJson(countryString, new TypeToken<List<IBUCountry>>() {
            }.getType());

            return results;
        } catch (IOException e) {
        } finally {
            try {
                if (ins != null) {
                    ins.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
            }
        }

        return new ArrayList<>();
    }

    /**
     * 根据 ISO code 获取国旗
     */
    @Nullable
    public Integer getFlagResId(@Nullable String isoCode) {
        if (TextUtils.isEmpty(isoCode)) {
            return null;
        }

        // Lower-cased with an en_US locale so the resource name does not depend on the default
        // locale; "US" becomes drawable flag_icon_us.
        String resName = String.format("flag_icon_%s", isoCode.toLowerCase(new Locale("en", "US")));
        Integer resId;

        try {
            resId = Shark.getContext().getResources().getIdentifier(resName, "drawable",
                    Shark.getContext().getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // getIdentifier returns 0 for a missing drawable, which is reported here as null.
        if(resId == 0){
            return null;
        }
        return resId;
    }

    /**
     * 获取与国码匹配的所有国家名称
     */
    @NonNull
    public List<String> getCountryNames(Context context, @NonNull String countryCode) {
        // Matching is exact and case-sensitive, and every match adds its short name, so one code
        // can give several names; entries without a code are skipped.
        List<String> results = new ArrayList<>();
        if (TextUtils.isEmpty(countryCode)) {
            return results;
        }
        List<IBUCountry> countries = getCountries(context);
        for (IBUCountry country : countries) {
            if (TextUtils.isEmpty(country.getCode())) {
                continue;
            }
            if (countryCode.equals(country.getCode())) {
                results.add(country.getShortName());
            }
        }
        return results;
    }

    @NonNull
    public List<IBUCountry> getCountries(Context context) {
        if (countries == null || countries.isEmpty()) {
            countries = loadCountries(context);
        }
        return countries;
    }

    /**
     * 获取当前 locale 下的国家名
     */
    @Nullable
    public String getCountryName(String isoCode) {
        // Uses the app's current IBULocale, not the system locale.
        return getLocalizedCountryName(isoCode, IBULocaleManager.getInstance().getCurrentLocale().getLocale());
    }

    /**
     * 获取指定 locale 下国家国家名
     */
    @Nullable
    public String getLocalizedCountryName(String isoCode, String locale) {
        // Without an initialized Shark the error is logged through the configured interceptor and
        // null is returned before any argument is checked.
        if (!Shark.isSharkInit()) {
            Shark.getConfiguration().getLogIntercepter().logError("ibu.shark.getcountryname.init.error@ibu.framework", new RuntimeException("shark has not initialized"), null);
            return null;
        }

        if (TextUtils.isEmpty(locale)) {
            return null;
        }
        if (TextUtils.isEmpty(isoCode)) {
            return null;
        }

        Map<SharkAttributesKey, String> attributes = new HashMap<>();
        attributes.put(SharkAttributesKey.Locale, locale);
        attributes.put(SharkAttributesKey.AppID, APP_ID);

        // For example, isoCode "JP" gives key.countryName.JP. "TW" in any case under a Taiwanese
        // locale gives key.countryName.TW.for.Taiwanese, with the code kept in the case it was
        // given.
        String key = String.format("%s%s", COUNTRY_NAME_KEY_PREFIX, isoCode);

        if(isoCode.equalsIgnoreCase("TW") && isTaiwaneseLocale()) {
            key = key.concat(TAIWANESE_KEY_SUFFIX);
        }


        return Shark.getString(key, attributes);
    }

    /**
     * 根据国家名称反向获取国码
     */
    @Nullable
    public String getCountryCodeByName(Context context, @NonNull String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        // An empty list, including one from a failed load, yields null.
        if (getCountries(context).size() <= 0) {
            return null;
        }
        String cityString = null;
        // Names are compared ignoring case, and the loop does not stop at a match, so if names
        // repeat the last entry's code is returned.
        for (IBUCountry country : getCountries(context)) {
            if (name.equalsIgnoreCase(country.getShortName())) {
                cityString = country.getCode();
            }
        }
        return cityString;
    }

    /**
     * 获取用户选择的国家国码，未选择时使用系统国码
     */
    public String getSelectedCountryCode(Context context) {
        // A stored choice wins. Otherwise the system locale's country is normalized, so an empty
        // or malformed region becomes "US".
        String userCountry = SiteSPUtil.getUserCountry2(context);
        if (!TextUtils.isEmpty(userCountry)) {
            return userCountry;
        }
        String localeCountry = LocaleUtil.getSystemLocale().getCountry();
        localeCountry = normalizeCountryCode(localeCountry);
        return localeCountry;
    }

    /**
     * 设置用户选择的国家国码
     */
    public void setSelectedCountryCode(Context context, String countryCode) {
        // Overwrites the stored choice that getSelectedCountryCode reads first.
        SiteSPUtil.setUserCountry(context, countryCode);
    }
}
