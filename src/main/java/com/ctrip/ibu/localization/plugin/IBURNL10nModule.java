/*
 * Bridges the app's localization services to React Native JavaScript, under the module name
 * "IBURNL10nPlugin". It covers string lookup, number, currency and measurement formatting,
 * date-time and duration formatting, holiday lists, time zone offset, country flags and trace
 * logging. Callback methods pass a map built by IBURNPluginManager.buildSuccessMap or
 * buildErrorMap as the first argument, followed by any payload. Blocking synchronous methods
 * return the value directly to the JS thread. Private helpers read an optional "options" map on
 * each request to pick a formatter builder and to set grouping, rounding and fraction-digit limits
 * before L10nNumberManager.formatNumber runs.
 */
package com.ctrip.ibu.localization.plugin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.ctrip.ibu.localization.Shark;
import com.ctrip.ibu.localization.l10n.datetime.L10nDateTime;
import com.ctrip.ibu.localization.l10n.datetime.TimeDuration;
import com.ctrip.ibu.localization.l10n.festival.IBUFestivalManager;
import com.ctrip.ibu.localization.l10n.festival.bean.FestivalInfo;
import com.ctrip.ibu.localization.l10n.number.CurrencySymbolOrder;
import com.ctrip.ibu.localization.l10n.number.L10nNumberManager;
import com.ctrip.ibu.localization.l10n.number.factory.CurrencyBuilder;
import com.ctrip.ibu.localization.l10n.number.factory.NumberBuilder;
import com.ctrip.ibu.localization.l10n.number.factory.NumberContract;
import com.ctrip.ibu.localization.l10n.number.factory.NumberFormatFactory;
import com.ctrip.ibu.localization.l10n.number.formatter.RealCurrencyFormatter;
import com.ctrip.ibu.localization.l10n.number.formatter.old.L10nFormatHelper;
import com.ctrip.ibu.localization.shark.SharkAttributesKey;
import com.ctrip.ibu.localization.site.IBUCountryManager;
import com.ctrip.ibu.localization.site.IBUCurrencyManager;
import com.ctrip.ibu.localization.site.IBULocaleManager;
import com.ctrip.ibu.localization.site.model.IBUCurrency;
import com.ctrip.ibu.localization.site.model.IBULocale;
import com.ctrip.ubt.mobile.util.StringUtil;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import java.io.ByteArrayOutputStream;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import org.joda.time.DateTime;

/**
 * Each call is independent: the class holds no mutable state beyond the context passed to the
 * constructor. Helpers take values from the request map, so the same input always gives the same
 * builder settings, apart from lookups of the current locale and currency.
 */
public class IBURNL10nModule extends ReactContextBaseJavaModule {

    private ReactContext mReactContext;

    public IBURNL10nModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
    }

    /**
     * Shared by getStrings and syncGetStrings. Returns null when "keys" is absent or empty, which
     * getStrings reports as an error and syncGetStrings hands back to JS as is. Otherwise it
     * returns every key-value pair that Shark.getStrings produced.
     */
    private WritableNativeMap batchLocalizationStringWithKeys(ReadableMap inputMap) {
        // A missing key yields null here, so the size check below is never reached on a null
        // array.
        ReadableArray keyArray = inputMap.hasKey("keys") ? inputMap.getArray("keys") : null;

        if (keyArray == null || keyArray.size() == 0) {
            return null;
        }

        Map params = new HashMap<>();

        // "appId" may arrive as a JS number or a string. A number is read with getInt and turned
        // into its decimal text, so 100 becomes "100" and both forms reach Shark the same way.
        if (inputMap.hasKey("appId")) {
            ReadableType valueType = inputMap.getType("appId");
            String appId = ReadableType.Number == valueType ? String.valueOf(inputMap.getInt("appId")) : inputMap.getString("appId");
            params.put(SharkAttributesKey.AppID, appId);
        }

        // An explicit "locale" wins. Otherwise the current app locale is used, so lookups follow
        // the user's setting when JS does not specify one.
        if (inputMap.hasKey("locale")) {
            params.put(SharkAttributesKey.Locale, inputMap.getString("locale"));
        } else {
            params.put(SharkAttributesKey.Locale, IBULocaleManager.getInstance().getCurrentLocale().getLocale());
        }

        // Marks these lookups as coming from the React Native side. trace and getString add the
        // same marker.
        params.put(SharkAttributesKey.TraceSource, "CRN");

        // The result keys come from Shark, so the output map holds whatever keys Shark returned,
        // not necessarily every requested key.
        Map<String, String> keyValueOutput = Shark.getStrings(keyArray.toArrayList(), params);

        WritableNativeMap resultMap = new WritableNativeMap();
        Set<String> keySet = keyValueOutput.keySet();
        for (String key : keySet) {
            resultMap.putString(key, keyValueOutput.get(key));
        }

        return resultMap;
    }

    /**
     * Builds the three-field currency map returned by both getCurrentCurrency and
     * syncGetCurrentCurrency. "code" is the currency name, "symbol" its symbol and "localizedKey"
     * its string key.
     */
    private WritableNativeMap getCurrenctCurrency() {
        IBUCurrency c = IBUCurrencyManager.getInstance().getCurrentCurrency();
        WritableNativeMap resultMap = new WritableNativeMap();
        resultMap.putString("code", c.getName());
        resultMap.putString("symbol", c.getSymbol());
        resultMap.putString("localizedKey", c.getSharkKey());
        return resultMap;
    }

    /**
     * Resolves the currency used for digit limits and currency builders. options.currencyCode wins
     * when present. Otherwise the current app currency is used, so the result is not null as long
     * as the current currency has a name.
     */
    private String getCurrencyCodeIfCurrencyCodeParamNull(ReadableMap inputMap) {
        String currencyCode = IBUCurrencyManager.getInstance().getCurrentCurrency().getName();
        String preferredCurrencyCode = getCurrencyCodeWithParam(inputMap);
        if (preferredCurrencyCode != null) {
            currencyCode = preferredCurrencyCode;
        }
        return currencyCode;
    }

    /**
     * Returns null when there is no "options" map or it has no "currencyCode". Callers use null to
     * mean no currency was requested: getNumberContractWithParam keeps a plain builder, and
     * getFormattedNumberString skips minor-unit limits.
     */
    private String getCurrencyCodeWithParam(ReadableMap inputMap) {
        String currencyCode = null;
        if (inputMap.hasKey("options")) {
            ReadableMap options = inputMap.getMap("options");
            if (options != null && options.hasKey("currencyCode")) {
                currencyCode = options.getString("currencyCode");
            }
        }
        return currencyCode;
    }

    /**
     * Reads options.isShortNumber and defaults to false. Unlike most sibling helpers, it also
     * accepts a null inputMap.
     */
    private boolean getIsShortNumberParam(ReadableMap inputMap) {
        boolean isShortNumber = false;
        if (inputMap != null && inputMap.hasKey("options")) {
            ReadableMap options = inputMap.getMap("options");
            if (options != null && options.hasKey("isShortNumber")) {
                isShortNumber = options.getBoolean("isShortNumber");
            }
        }
        return isShortNumber;
    }

    /**
     * Overload for callers that let the currency come from options or the current currency,
     * through getCurrencyCodeIfCurrencyCodeParamNull.
     */
    private int getMaximumFractionDigitsWithParam(ReadableMap inputMap, boolean setWithCurrencyMinorUnit) {
        return getMaximumFractionDigitsWithParam(inputMap, setWithCurrencyMinorUnit, null);
    }

    /**
     * Starts from a default of 2 fraction digits or options.maximumFractionDigits. With
     * setWithCurrencyMinorUnit, the value is capped at the currency's minor digits. For a currency
     * with 2 minor digits, a request of 4 becomes 2, -1 becomes 2, and 1 stays 1. Without the
     * flag, the requested value passes through unchanged, including negatives.
     */
    private int getMaximumFractionDigitsWithParam(ReadableMap inputMap, boolean setWithCurrencyMinorUnit, String currencyCodeParam) {
        int maxFractionDigits = 2;
        if (inputMap.hasKey("options")) {
            ReadableMap options = inputMap.getMap("options");
            if (options != null && options.hasKey("maximumFractionDigits")) {
                maxFractionDigits = options.getInt("maximumFractionDigits");
            }
        }

        if (setWithCurrencyMinorUnit) {
            // An explicit currencyCodeParam, as passed by getPriceFormatWithOptions, takes
            // precedence over anything in options.
            String currencyCode = currencyCodeParam != null ? currencyCodeParam : getCurrencyCodeIfCurrencyCodeParamNull(inputMap);
            int currencyUnitDigits = RealCurrencyFormatter.getCurrencyMinorDigits(currencyCode);

            if (maxFractionDigits > currencyUnitDigits || maxFractionDigits < 0) {
                maxFractionDigits = currencyUnitDigits;
            }
        }
        return maxFractionDigits;
    }

    /**
     * Returns options.measurementType upper-cased with the US locale, so "km" and "KM" match the
     * same type regardless of the device locale. Returns null when absent, which tells
     * getNumberContractWithParam not to use a measurement builder.
     */
    @Nullable
    private String getMeasurementTypeString(ReadableMap inputMap) {
        @Nullable String measurementTypeString = null;
        if (inputMap != null && inputMap.hasKey("options")) {
            ReadableMap options = inputMap.getMap("options");
            if (options != null && options.hasKey("measurementType")) {
                measurementTypeString = options.getString("measurementType").toUpperCase(Locale.US);
            }
        }
        return measurementTypeString;
    }

    /**
     * Overload that resolves the currency from options or the current currency when minor units
     * apply.
     */
    private int getMinimumFractionDigitsWithParam(ReadableMap inputMap, boolean setWithCurrencyMinorUnit) {
        return getMinimumFractionDigitsWithParam(inputMap, setWithCurrencyMinorUnit, null);
    }

    /**
     * Defaults to 0 digits. With setWithCurrencyMinorUnit, the minimum becomes the currency's
     * minor digits when JS gave no minimum or a negative one. An explicit non-negative value is
     * kept: for a 2-digit currency, unset gives 2 and 0 stays 0.
     */
    private int getMinimumFractionDigitsWithParam(ReadableMap inputMap, boolean setWithCurrencyMinorUnit, String currencyCodeParam) {
        int minFractionDigits = 0;
        // Tracks whether a minimum was supplied, because an explicit 0 must be kept while a
        // missing value takes the currency digits.
        boolean minFractionDigitsSet = false;
        if (inputMap.hasKey("options")) {
            ReadableMap options = inputMap.getMap("options");
            if (options != null && options.hasKey("minimumFractionDigits")) {
                minFractionDigits = options.getInt("minimumFractionDigits");
                minFractionDigitsSet = true;
            }
        }

        if (setWithCurrencyMinorUnit) {
            String currencyCode = currencyCodeParam != null ? currencyCodeParam : getCurrencyCodeIfCurrencyCodeParamNull(inputMap);
            int currencyUnitDigits = RealCurrencyFormatter.getCurrencyMinorDigits(currencyCode);

            if (!minFractionDigitsSet || minFractionDigits < 0) {
                minFractionDigits = currencyUnitDigits;
            }
        }
        return minFractionDigits;
    }

    /**
     * Picks the builder by checking options in a fixed order, where each later match replaces the
     * earlier one. A currency code beats a measurement type, which beats isShortNumber. With
     * isShortNumber true and currencyCode "USD", the result is a currency builder. With none of
     * these, it is a plain number builder.
     */
    private NumberContract getNumberContractWithParam(ReadableMap inputMap) {
        NumberContract numberContract = NumberFormatFactory.newNumberBuilder();
        boolean isShortNumberParam = getIsShortNumberParam(inputMap);
        if (isShortNumberParam) {
            numberContract = NumberFormatFactory.newShortNumberBuilder();
        }

        String measurementTypeString = getMeasurementTypeString(inputMap);
        if (measurementTypeString != null) {
            // The string from getMeasurementTypeString is already upper-cased, so this second
            // upper-casing changes nothing.
            numberContract = NumberFormatFactory.newMeasurementBuilder().setMeasurementType(measurementTypeString.toUpperCase(Locale.US));
        }

        String currencyCode = getCurrencyCodeWithParam(inputMap);
        if (currencyCode != null) {
            numberContract = NumberFormatFactory.newCurrencyBuilder().setCurrencyCode(currencyCode);
        }
        return numberContract;
    }

    /**
     * Formats one timestamp entry for getLocalDateTimeString and getLocalDateTimeStrings.
     * "format", "useShort" and "timestamp" are read without hasKey checks. Casting the double
     * timestamp to long drops any fraction, so 1.9 becomes 1.
     */
    private String getTimeString(ReadableMap timeTable) {
        L10nDateTime localTime = new L10nDateTime();
        // The pattern is lower-cased with a fixed English locale so the result does not depend on
        // the device locale.
        localTime.pattern = timeTable.getString("format").toLowerCase(new Locale("en", "US"));
        localTime.compact = timeTable.getBoolean("useShort");
        localTime.timestamp = (long) timeTable.getDouble("timestamp");
        // timeZoneForSecondsFromUTC is an offset in seconds. When it is absent, 28800 seconds,
        // that is 8 hours ahead of UTC, is used instead of the device zone.
        if (timeTable.hasKey("timeZoneForSecondsFromUTC")) {
            localTime.utcOffset = timeTable.getInt("timeZoneForSecondsFromUTC");
        } else {
            localTime.utcOffset = 28800;
        }
        return localTime.formatPattern();
    }

    /**
     * Grouping separators are on unless options.usesGroupingSeparator is explicitly false.
     */
    private boolean getUsesGroupingSeparator(ReadableMap inputMap) {
        boolean usesGroupingSeparator = true;
        if (inputMap.hasKey("options")) {
            ReadableMap options = inputMap.getMap("options");
            if (options != null && options.hasKey("usesGroupingSeparator")) {
                usesGroupingSeparator = options.getBoolean("usesGroupingSeparator");
            }
        }
        return usesGroupingSeparator;
    }

    /**
     * Reads "seconds", "format", "useShort" and "ignoreZero" without hasKey checks, so a missing
     * field throws. getLocalTimeDurationString turns that into an error callback. "useShort" feeds
     * useArguments and "ignoreZero" feeds normalize on the TimeDuration.
     */
    private String timeDurationStringFromMap(ReadableMap inputMap) {
        double timestamp = inputMap.getDouble("seconds");
        String format = inputMap.getString("format");
        boolean useArguments = inputMap.getBoolean("useShort");
        boolean normalize = inputMap.getBoolean("ignoreZero");

        TimeDuration timeDuration = new TimeDuration();
        timeDuration.pattern = format;
        timeDuration.duration = timestamp;
        timeDuration.useArguments = useArguments;
        timeDuration.normalize = normalize;

        return timeDuration.format();
    }


    /**
     * React Native exposes this module to JavaScript under the returned name.
     */
    @Override
    public String getName() {
        return "IBURNL10nPlugin";
    }

    /**
     * Reports whether the currency symbol goes before the amount ("isAhead" true only for
     * CurrencySymbolOrder.START), together with the symbol text from L10nFormatHelper. There is no
     * try block, so an exception here propagates instead of producing an error callback.
     */
    @ReactMethod
    public void getCurrencyFormat(ReadableMap config, Callback successCallback) {
        String currencyCode = config.getString("currency");

        CurrencySymbolOrder currencySymbolOrder = L10nFormatHelper.getSymbolOrder(currencyCode);
        boolean isAheadSymbal = currencySymbolOrder == CurrencySymbolOrder.START;
        String currencySymbol = L10nFormatHelper.formatCurrency(currencyCode);

        WritableNativeMap resultMap = new WritableNativeMap();
        resultMap.putBoolean("isAhead", isAheadSymbal);
        resultMap.putString("formattedCurrency", currencySymbol);

        successCallback.invoke(IBURNPluginManager.buildSuccessMap("getCurrencyFormat"), resultMap);
    }

    /**
     * Any exception while reading the current currency becomes an error callback with a fixed
     * message instead of propagating to the bridge.
     */
    @ReactMethod
    public void getCurrentCurrency(ReadableMap config, Callback successCallback) {
        try {
            WritableNativeMap resultMap = getCurrenctCurrency();
            successCallback.invoke(IBURNPluginManager.buildSuccessMap("getCurrentCurrency"), resultMap);
        } catch (Exception e) {
            successCallback.invoke(IBURNPluginManager.buildErrorMap("getCurrentCurrency", "error when get currency"));
        }
    }

    /**
     * Returns the current app locale string under "locale". Failures produce an error callback.
     */
    @ReactMethod
    public void getCurrentLocale(ReadableMap config, Callback successCallback) {
        try {
            IBULocale locale = IBULocaleManager.getInstance().getCurrentLocale();
            WritableNativeMap resultMap = new WritableNativeMap();
            resultMap.putString("locale", locale.getLocale());
            successCallback.invoke(IBURNPluginManager.buildSuccessMap("getCurrentLocale"), resultMap);
        } catch (Exception e) {
            successCallback.invoke(IBURNPluginManager.buildErrorMap("getCurrentLocale", "error when get locale"));
        }

    }

    /**
     * Formats one amount as currency. The currency code and both digit limits resolve through the
     * same options, so the limits match the currency being formatted. Any exception, such as a
     * missing "number", is reported through the callback with its message.
     */
    @ReactMethod
    public void getFormattedCurrencyString(ReadableMap inputMap, Callback callback) {
        try {
            double number = inputMap.getDouble("number");
            String currencyCode = getCurrencyCodeIfCurrencyCodeParamNull(inputMap);
            boolean usesGroupingSeparator = getUsesGroupingSeparator(inputMap);

            // Minor-unit rules apply here. With no digit options and a 2-digit currency, min and
            // max are both 2, so 5 formats with two decimals.
            CurrencyBuilder currencyBuilder = NumberFormatFactory.newCurrencyBuilder().setCurrencyCode(currencyCode)
                    .setGroupingUsed(usesGroupingSeparator)
                    .setRoundingMode(getRoundingMode(inputMap))
                    .setMinimumFractionDigits(getMinimumFractionDigitsWithParam(inputMap, true))
                    .setMaximumFractionDigits(getMaximumFractionDigitsWithParam(inputMap, true));

            CharSequence formattedCurrency = L10nNumberManager.formatNumber(number, currencyBuilder);

            callback.invoke(IBURNPluginManager.buildSuccessMap("getFormattedCurrencyString"), formattedCurrency.toString());
        } catch (Exception e) {
            callback.invoke(IBURNPluginManager.buildErrorMap("getFormattedCurrencyString", "error :" + e.getMessage()));
        }
    }

    /**
     * Batch form of getFormattedCurrencyString. One builder is configured once and reused for
     * every entry of "data", so all values share currency, grouping, rounding and digit limits.
     * The result map keeps the input keys.
     */
    @ReactMethod
    public void getFormattedCurrencyStrings(ReadableMap inputMap, Callback callback) {
        try {
            String currencyCode = getCurrencyCodeIfCurrencyCodeParamNull(inputMap);
            boolean usesGroupingSeparator = getUsesGroupingSeparator(inputMap);

            CurrencyBuilder currencyBuilder = NumberFormatFactory.newCurrencyBuilder().setCurrencyCode(currencyCode)
                    .setGroupingUsed(usesGroupingSeparator)
                    .setRoundingMode(getRoundingMode(inputMap))
                    .setMinimumFractionDigits(getMinimumFractionDigitsWithParam(inputMap, true))
                    .setMaximumFractionDigits(getMaximumFractionDigitsWithParam(inputMap, true));
            
            WritableNativeMap resultMap = new WritableNativeMap();
            
            // Each "data" value must be numeric. One bad entry throws and the whole call reports
            // an error instead of a partial map.
            ReadableMapKeySetIterator iterator = inputMap.getMap("data").keySetIterator();
            while (iterator.hasNextKey()) {
                String key = iterator.nextKey();
                CharSequence formattedCurrency = L10nNumberManager.formatNumber(inputMap.getMap("data").getDouble(key), currencyBuilder);
                resultMap.putString(key, formattedCurrency.toString());
            }
            callback.invoke(IBURNPluginManager.buildSuccessMap("getFormattedCurrencyStrings"), resultMap);

        } catch (Exception e) {
            callback.invoke(IBURNPluginManager.buildErrorMap("getFormattedCurrencyStrings", "error :" + e.getMessage()));
        }
    }

    /**
     * Formats one number with the builder chosen by getNumberContractWithParam. Currency
     * minor-unit limits apply only when options.currencyCode is present. Otherwise the defaults
     * are max 2 and min 0, and any explicit values pass through unclamped.
     */
    @ReactMethod
    public void getFormattedNumberString(ReadableMap inputMap, Callback callback) {
        try {
            double number = inputMap.getDouble("number");
            boolean setWithCurrencyMinorUnit;
            NumberContract numberBuilder = getNumberContractWithParam(inputMap);
            boolean usesGroupingSeparator = getUsesGroupingSeparator(inputMap);
            String currencyCode = getCurrencyCodeWithParam(inputMap);
            // Ties the digit clamping to the same condition under which getNumberContractWithParam
            // picked a currency builder.
            setWithCurrencyMinorUnit = currencyCode != null;

            numberBuilder
                    .setGroupingUsed(usesGroupingSeparator)
                    .setRoundingMode(getRoundingMode(inputMap))
                    .setMinimumFractionDigits(getMinimumFractionDigitsWithParam(inputMap, setWithCurrencyMinorUnit))
                    .setMaximumFractionDigits(getMaximumFractionDigitsWithParam(inputMap, setWithCurrencyMinorUnit));

            CharSequence formattedNumber = L10nNumberManager.formatNumber(number, numberBuilder);
            callback.invoke(IBURNPluginManager.buildSuccessMap("getFormattedNumberString"), formattedNumber.toString());
        } catch (Exception e) {
            callback.invoke(IBURNPluginManager.buildErrorMap("getFormattedNumberString", "error :" + e.getMessage()));
        }
    }

    /**
     * Batch form of getFormattedNumberString. The builder is configured once, then applied to each
     * numeric value in "data" under the same key in the result.
     */
    @ReactMethod
    public void getFormattedNumberStrings(ReadableMap inputMap, Callback callback) {
        try {
            boolean setWithCurrencyMinorUnit;
            NumberContract numberBuilder = getNumberContractWithParam(inputMap);
            boolean usesGroupingSeparator = getUsesGroupingSeparator(inputMap);
            String currencyCode = getCurrencyCodeWithParam(inputMap);
            setWithCurrencyMinorUnit = currencyCode != null;

            numberBuilder
                    .setGroupingUsed(usesGroupingSeparator)
                    .setRoundingMode(getRoundingMode(inputMap))
                    .setMinimumFractionDigits(getMinimumFractionDigitsWithParam(inputMap, setWithCurrencyMinorUnit))
                    .setMaximumFractionDigits(getMaximumFractionDigitsWithParam(inputMap, setWithCurrencyMinorUnit));

            WritableNativeMap resultMap = new WritableNativeMap();
            ReadableMapKeySetIterator iterator = inputMap.getMap("data").keySetIterator();
            while (iterator.hasNextKey()) {
                String key = iterator.nextKey();
                CharSequence formattedNumber = L10nNumberManager.formatNumber(inputMap.getMap("data").getDouble(key), numberBuilder);
                resultMap.putString(key, formattedNumber.toString());
            }
            callback.invoke(IBURNPluginManager.buildSuccessMap("getFormattedNumberStrings"), resultMap);
        } catch (Exception e) {
            callback.invoke(IBURNPluginManager.buildErrorMap("getFormattedNumberStrings", "error :" + e.getMessage()));
        }
    }

    /**
     * Timestamps arrive in seconds. longValue drops any fraction, and the result is multiplied by
     * 1000 for the millisecond DateTime constructor, so 1.5 becomes 1000 ms. The JS callback fires
     * from whichever festival listener runs, on the thread where IBUFestivalManager calls it back.
     */
    @ReactMethod
    public void getHolidayList(ReadableMap inputMap, final Callback callback) {
        Number fromTimestampInS = inputMap.getDouble("fromTimestamp");
        Number toTimestampInS = inputMap.getDouble("toTimestamp");

        DateTime fromDateTime = new DateTime(fromTimestampInS.longValue() * 1000);
        DateTime toDateTime = new DateTime(toTimestampInS.longValue() * 1000);

        IBUFestivalManager.getInstance().getFestivalsInMonth(fromDateTime, toDateTime, new IBUFestivalManager.OnGetFestivalCallback() {
            @Override
            public void onFestivalsLoaded(List<FestivalInfo> list) {
                WritableNativeArray holidayList = new WritableNativeArray();
                for (FestivalInfo info : list) {
                    WritableNativeMap result = new WritableNativeMap();
                    // Empty or null descriptions and dates become "" so every entry in the list
                    // has both string fields.
                    result.putString("holidayDesc", TextUtils.isEmpty(info.desc) ? "" : info.desc);
                    result.putString("date", TextUtils.isEmpty(info.dateString) ? "" : info.dateString);
                    holidayList.pushMap(result);
                }
                callback.invoke(IBURNPluginManager.buildSuccessMap("getHolidayList"), holidayList);
            }

            @Override
            public void onError() {
                callback.invoke(IBURNPluginManager.buildErrorMap("getHolidayList", "get holiday fail"));
            }
        });
    }

    /**
     * There is no try block. A missing "format", "useShort" or "timestamp" throws out of the
     * bridge method instead of reaching the callback.
     */
    @ReactMethod
    public void getLocalDateTimeString(ReadableMap inputMap, Callback callback) {
        String timeString = getTimeString(inputMap);
        callback.invoke(IBURNPluginManager.buildSuccessMap("getLocalDateTimeString"), timeString);
    }

    /**
     * Formats each nested map under "data" with getTimeString and keeps its key. The callback is
     * invoked only inside the "data" branch or on an exception.
     */
    @ReactMethod
    public void getLocalDateTimeStrings(ReadableMap inputMap, Callback callback) {
        try {
            WritableNativeMap resultMap = new WritableNativeMap();
            if (inputMap.hasKey("data")) {
                ReadableMap map = inputMap.getMap("data");
                ReadableMapKeySetIterator iterator = map.keySetIterator();
                while (iterator.hasNextKey()) {
                    String key = iterator.nextKey();
                    // Every value under "data" must itself be a map with the getTimeString fields.
                    // Otherwise the whole call reports the fixed error.
                    String timeString = getTimeString(map.getMap(key));
                    resultMap.putString(key, timeString);
                }
                callback.invoke(IBURNPluginManager.buildSuccessMap("getLocalDateTimeStrings"), resultMap);
            }
        } catch (Exception e) {
            callback.invoke(IBURNPluginManager.buildErrorMap("getLocalDateTimeStrings", "error when getLocalDateTimeStrings"));
        }
    }

    /**
     * Failures while reading fields or formatting are reported with the exception message
     * appended.
     */
    @ReactMethod
    public void getLocalTimeDurationString(ReadableMap inputMap, Callback callback) {
        try {
            String timeDurationString = timeDurationStringFromMap(inputMap);
            callback.invoke(IBURNPluginManager.buildSuccessMap("getLocalTimeDurationString"), timeDurationString);
        } catch (Exception e) {
            callback.invoke(IBURNPluginManager.buildErrorMap("getLocalTimeDurationString", "error :" + e.getMessage()));
        }
    }

    /**
     * Without "price", the success callback still fires with an empty map. With it, the price is
     * formatted as a plain grouped number using the builder's default digit settings.
     */
    @ReactMethod
    public void getPriceFormat(ReadableMap input, Callback callback) {
        WritableNativeMap resultMap = new WritableNativeMap();

        if (input.hasKey("price")) {
            double price = input.getDouble("price");
            CharSequence formattedPrice = L10nNumberManager.formatNumber(price, NumberFormatFactory.newNumberBuilder().setGroupingUsed(true));
            resultMap.putString("formattedPrice", formattedPrice.toString());
        }
        callback.invoke(IBURNPluginManager.buildSuccessMap("getPriceFormat"), resultMap);
    }

    /**
     * The resolved currencyCode is passed to both digit helpers, so options.currencyCode does not
     * influence the limits here. The formatter is a plain number builder, so only the digit counts
     * come from the currency and no currency symbol is added. Exceptions are not caught.
     */
    @ReactMethod
    public void getPriceFormatWithOptions(ReadableMap inputMap, Callback callback) {
        double price = inputMap.getDouble("price");

        // An empty currencyCode falls back to the current currency, and the digit limits below are
        // computed from this value.
        String currencyCode = inputMap.getString("currencyCode");

        if (TextUtils.isEmpty(currencyCode)) {
            currencyCode = IBUCurrencyManager.getInstance().getCurrentCurrency().getName();
        }

        NumberBuilder numberBuilder = NumberFormatFactory.newNumberBuilder()
                .setMaximumFractionDigits(getMaximumFractionDigitsWithParam(inputMap, true, currencyCode))
                .setMinimumFractionDigits(getMinimumFractionDigitsWithParam(inputMap, true, currencyCode));

        WritableNativeMap result = new WritableNativeMap();
        // Grouping is forced on here regardless of options.usesGroupingSeparator, while rounding
        // still comes from options.
        CharSequence priceString = L10nNumberManager.formatNumber(price, numberBuilder.setGroupingUsed(true).setRoundingMode(getRoundingMode(inputMap)));
        result.putString("formattedPrice", priceString.toString());
        callback.invoke(IBURNPluginManager.buildSuccessMap("getPriceFormatWithOptions"), result);
    }

    /**
     * Public helper used by every formatting path. Maps options.roundingMode names
     * case-insensitively to java.math.RoundingMode.
     */
    public RoundingMode getRoundingMode(ReadableMap inputMap) {
        // HALF_EVEN is the default both when no mode is given and when the name matches none of
        // the cases below. "NumberFormatterRoundHalfUp" gives HALF_UP, so 2.5 rounds to 3 instead
        // of 2.
        RoundingMode roundingMode = RoundingMode.HALF_EVEN;
        if (inputMap.hasKey("options")) {
            ReadableMap options = inputMap.getMap("options");
            if (options != null && options.hasKey("roundingMode")) {
                String roundingModeString = options.getString("roundingMode");
                if (roundingModeString.equalsIgnoreCase("NumberFormatterRoundHalfEven")) {
                    roundingMode = RoundingMode.HALF_EVEN;
                } else if (roundingModeString.equalsIgnoreCase("NumberFormatterRoundFloor")) {
                    roundingMode = RoundingMode.FLOOR;
                } else if (roundingModeString.equalsIgnoreCase("NumberFormatterRoundCeiling")) {
                    roundingMode = RoundingMode.CEILING;
                } else if (roundingModeString.equalsIgnoreCase("NumberFormatterRoundDown")) {
                    roundingMode = RoundingMode.DOWN;
                } else if (roundingModeString.equalsIgnoreCase("NumberFormatterRoundUp")) {
                    roundingMode = RoundingMode.UP;
                } else if (roundingModeString.equalsIgnoreCase("NumberFormatterRoundHalfDown")) {
                    roundingMode = RoundingMode.HALF_DOWN;
                } else if (roundingModeString.equalsIgnoreCase("NumberFormatterRoundHalfUp")) {
                    roundingMode = RoundingMode.HALF_UP;
                }
            }
        }
        return roundingMode;
    }

    /**
     * Looks up one string, optionally with placeholder arguments from "holderValues". The appId
     * and locale rules match batchLocalizationStringWithKeys.
     */
    @ReactMethod
    public void getString(ReadableMap inputMap, Callback callback) {
        String key = inputMap.getString("key");

        if (StringUtil.emptyOrNull(key)) {
            // An empty or null key still uses a success map as the first argument, but the payload
            // is an error map describing the empty key instead of a string.
            callback.invoke(IBURNPluginManager.buildSuccessMap("getString"), IBURNPluginManager.buildErrorMap("getString", "key is empty"));
            return;
        }

        Map params = new HashMap<>();

        if (inputMap.hasKey("appId")) {
            ReadableType valueType = inputMap.getType("appId");
            String appId = ReadableType.Number == valueType ? String.valueOf(inputMap.getInt("appId")) : inputMap.getString("appId");
            params.put(SharkAttributesKey.AppID, appId);
        }

        if (inputMap.hasKey("locale")) {
            params.put(SharkAttributesKey.Locale, inputMap.getString("locale"));
        } else {
            params.put(SharkAttributesKey.Locale, IBULocaleManager.getInstance().getCurrentLocale().getLocale());
        }

        // Arguments are attached only when there is at least one value, so an empty array and a
        // missing entry both reach Shark without Arguments.
        ReadableArray value = inputMap.getArray("holderValues");
        if (value != null && !value.toArrayList().isEmpty()) {
            params.put(SharkAttributesKey.Arguments, value.toArrayList());
        }

        params.put(SharkAttributesKey.TraceSource, "CRN");

        // Whatever Shark returns for the key is passed straight through as the payload.
        String localizedString = Shark.getString(key, params);
        callback.invoke(IBURNPluginManager.buildSuccessMap("getString"), localizedString);
    }

    /**
     * A null from batchLocalizationStringWithKeys means "keys" was missing or empty. It becomes an
     * error callback with no result map.
     */
    @ReactMethod
    public void getStrings(ReadableMap inputMap, Callback callback) {
        WritableNativeMap resultMap = batchLocalizationStringWithKeys(inputMap);

        if (resultMap == null) {
            callback.invoke(IBURNPluginManager.buildErrorMap("getStrings", "keys is empty"));
            return;
        }
        callback.invoke(IBURNPluginManager.buildSuccessMap("getStrings"), resultMap);
    }

    /**
     * getRawOffset is the zone's standard offset in milliseconds, excluding daylight saving.
     * Dividing by 1000 gives seconds: a zone at UTC+8 gives 28800000 ms and reports 28800.
     */
    @ReactMethod
    public void getTimeZoneOffset(ReadableMap config, Callback successCallback) {
        try {
            WritableNativeMap resultMap = new WritableNativeMap();
            resultMap.putInt("timeZoneOffset", TimeZone.getDefault().getRawOffset() / 1000);
            successCallback.invoke(IBURNPluginManager.buildSuccessMap("getTimeZoneOffset"), resultMap);
        } catch (Exception e) {
            successCallback.invoke(IBURNPluginManager.buildErrorMap("getTimeZoneOffset", "error when get timezone"));
        }
    }

    /**
     * Returns the flag as a PNG data URI, or "" when the resource cannot be decoded as a bitmap.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String syncGetCountryFlag(ReadableMap params) {
        String countryCode = params.getString("countryCode");
        // An empty or null countryCode falls back to the selected country.
        if (StringUtil.emptyOrNull(countryCode)) {
            countryCode = IBUCountryManager.getInstance().getSelectedCountryCode(Shark.getContext());
        }

        int flagResourceId = IBUCountryManager.getInstance().getFlagResId(countryCode);

        // decodeResource returns null when the id does not point to a decodable image, which leads
        // to the "" branch.
        Bitmap bitmap = BitmapFactory.decodeResource(Shark.getContext().getResources(), flagResourceId);
        if (bitmap != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect on the output size.
            // The bytes are then Base64-encoded with Base64.DEFAULT, which inserts line breaks
            // into the text.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
        } else {
            return "";
        }
    }

    /**
     * Blocking twin of getCurrentCurrency without its try block, so a failure surfaces as an
     * exception on the JS side.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableMap syncGetCurrentCurrency() {
        return getCurrenctCurrency();
    }

    /**
     * Blocking twin of getCurrentLocale that returns only the locale string.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String syncGetCurrentLocale() {
        IBULocale locale = IBULocaleManager.getInstance().getCurrentLocale();
        return locale.getLocale();
    }

    /**
     * Blocking version of getHolidayList. It starts the asynchronous festival lookup and waits on
     * a latch, then returns whatever the shared array holds. Entries have the same shape as in
     * getHolidayList.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableArray syncGetHolidayList(ReadableMap inputMap) {
        Number fromTimestampInS = inputMap.getDouble("fromTimestamp");
        Number toTimestampInS = inputMap.getDouble("toTimestamp");

        DateTime fromDateTime = new DateTime(fromTimestampInS.longValue() * 1000);
        DateTime toDateTime = new DateTime(toTimestampInS.longValue() * 1000);

        // Count of 1 so that either listener, success or error, releases the wait exactly once.
        final CountDownLatch latch = new CountDownLatch(1);

        final WritableNativeArray holidayList = new WritableNativeArray();
        // One-element array so the anonymous callback can read a flag that the waiting thread sets
        // after it stops waiting.
        final boolean[] returned = new boolean[1];

        IBUFestivalManager.getInstance().getFestivalsInMonth(fromDateTime, toDateTime, new IBUFestivalManager.OnGetFestivalCallback() {
            @Override
            public void onFestivalsLoaded(List<FestivalInfo> list) {
                // Filling happens under the same lock used when returned[0] is set. A callback
                // that arrives after the return sees the flag and leaves the already returned
                // array untouched.
                synchronized (holidayList) {
                    if (!returned[0]) {
                        for (FestivalInfo info : list) {
                            WritableNativeMap result = new WritableNativeMap();
                            result.putString("holidayDesc", TextUtils.isEmpty(info.desc) ? "" : info.desc);
                            result.putString("date", TextUtils.isEmpty(info.dateString) ? "" : info.dateString);
                            holidayList.pushMap(result);
                        }
                    }
                }
                // Counted down after the lock is released, so the waiting thread can only proceed
                // once filling is finished.
                latch.countDown();

            }

            @Override
            public void onError() {
                // On error, no entries are added, so the method returns an empty array.
                latch.countDown();
            }
        });

        // Wait at most 5 seconds for the festival data
        try {
            // The wait ends after 5 seconds even if neither callback fired, so a slow lookup
            // returns an empty array rather than blocking the JS thread longer.
            // The return value of await is ignored, so a timeout is indistinguishable from an
            // empty result. On interrupt the list is returned as it stands.
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // After this point, late callbacks skip filling. Taking the lock also waits for any fill
        // in progress to finish before the array is returned.
        synchronized (holidayList) {
            returned[0] = true;
        }
        return holidayList;
    }

    /**
     * The top-level "currencyCode" only picks the currency builder. The digit helpers are called
     * without it, so their limits follow options.currencyCode or the current currency.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String syncGetL10nCurrencyString(ReadableMap inputMap) {
        double number = inputMap.getDouble("number");
        String currencyCodeI = inputMap.getString("currencyCode");
        // TextUtils.isEmpty treats both null and "" as absent and falls back to the current
        // currency.
        String currencyCode = TextUtils.isEmpty(currencyCodeI) ? IBUCurrencyManager.getInstance().getCurrentCurrency().getName() : currencyCodeI;
        NumberContract numberContract = NumberFormatFactory.newCurrencyBuilder().setCurrencyCode(currencyCode);

        // Each setter is called on the builder for its side effect, and the chain's return value
        // is discarded, so numberContract must be the same object the setters configure.
        numberContract
                .setGroupingUsed(getUsesGroupingSeparator(inputMap))
                .setRoundingMode(getRoundingMode(inputMap))
                .setMinimumFractionDigits(getMinimumFractionDigitsWithParam(inputMap, true))
                .setMaximumFractionDigits(getMaximumFractionDigitsWithParam(inputMap, true));

        CharSequence result = L10nNumberManager.formatNumber(number, numberContract);
        return result.toString();
    }

    /**
     * "measurementType" is read from the top level and passed as given, without the upper-casing
     * that getMeasurementTypeString applies to the options value. Digit limits use only options,
     * with defaults of min 0 and max 2.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String syncGetL10nMeasurementString(ReadableMap inputMap) {
        double number = inputMap.getDouble("number");
        String measurementType = inputMap.getString("measurementType");
        NumberContract numberContract = NumberFormatFactory.newMeasurementBuilder().setMeasurementType(measurementType);

        numberContract
                .setGroupingUsed(getUsesGroupingSeparator(inputMap))
                .setRoundingMode(getRoundingMode(inputMap))
                .setMinimumFractionDigits(getMinimumFractionDigitsWithParam(inputMap, false))
                .setMaximumFractionDigits(getMaximumFractionDigitsWithParam(inputMap, false));

        CharSequence result = L10nNumberManager.formatNumber(number, numberContract);
        return result.toString();
    }

    /**
     * "isShortNumber" is read from the top level here, not from options, and must be present
     * because getBoolean is called without hasKey.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String syncGetL10nNumberString(ReadableMap inputMap) {
        double number = inputMap.getDouble("number");
        boolean isShortNumber = inputMap.getBoolean("isShortNumber");
        NumberContract numberContract = NumberFormatFactory.newNumberBuilder();
        if (isShortNumber) {
            numberContract = NumberFormatFactory.newShortNumberBuilder();
        }

        // No currency is involved, so digit limits are not clamped. With no options, min is 0 and
        // max is 2, so 3.14159 formats with at most two decimals.
        numberContract
                .setGroupingUsed(getUsesGroupingSeparator(inputMap))
                .setRoundingMode(getRoundingMode(inputMap))
                .setMinimumFractionDigits(getMinimumFractionDigitsWithParam(inputMap, false))
                .setMaximumFractionDigits(getMaximumFractionDigitsWithParam(inputMap, false));

        CharSequence result = L10nNumberManager.formatNumber(number, numberContract);
        return result.toString();
    }

    /**
     * Returns the batch lookup directly, so a missing or empty "keys" reaches JS as null instead
     * of an error.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableMap syncGetStrings(ReadableMap inputMap) {
        return batchLocalizationStringWithKeys(inputMap);
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public Integer syncGetTimeZoneOffset() {
        // Same seconds conversion as getTimeZoneOffset, boxed as Integer for the synchronous
        // return.
        return new Integer(TimeZone.getDefault().getRawOffset() / 1000);
    }

    /**
     * Logs a formatting-error event for a string key. It does nothing unless an "info" map is
     * present and always returns "".
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String trace(ReadableMap inputMap) {
        String key = inputMap.hasKey("key") ? inputMap.getString("key") : null;
        ReadableMap info = inputMap.hasKey("info") ? inputMap.getMap("info") : null;

        // "locale", "source" and "value" are read from info without hasKey checks. The key may be
        // null when the request has no "key".
        if (info != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("key", key);
            params.put("locale", info.getString("locale"));

            if (info.hasKey("appid")) {
                ReadableType valueType = info.getType("appid");
                // "appid" here is lower-case, unlike the "appId" read by getString. Numeric values
                // become their decimal text, as elsewhere.
                String appId = ReadableType.Number == valueType ? String.valueOf(info.getInt("appid")) : info.getString("appid");
                params.put("appid", appId);
            }

            params.put("source", info.getString("source"));
            params.put("arguments", info.getString("value"));

            // The event name is fixed, so every trace call logs under the same name, with the
            // details carried in params.
            Shark.getConfiguration().getLogIntercepter().logInfo("ibu.l10n.shark.get.content.format.error", params);
        }

        return "";
    }


}
