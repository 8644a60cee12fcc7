/*
 * Serves React Native calls made under the plugin name "I18n" by passing them to the localization
 * library: translated strings, the current currency and locale, date-time and duration text, and
 * number, price and currency formatting. Each bridge method reads its arguments from the
 * ReadableMap, either key by key through the CRNPluginManager check helpers or by converting the
 * whole map with ReactNativeJson.convertToPOJO into one of the nested parameter classes. It then
 * configures a builder or library object and answers through CRNPluginManager.gotoCallback, with
 * buildSuccessMap(viewTag) on success or buildFailedMap with a message on failure. The class holds
 * no fields, so calls share no state and may come in any order. Methods that wrap their work in
 * try/catch turn exceptions into a failed map; the others let exceptions leave the method.
 */
package android.bookingcar.ctrip.driver.foundation.crn;

import android.app.Activity;
import android.text.TextUtils;

import com.ctrip.ibu.localization.Shark;
import com.ctrip.ibu.localization.l10n.datetime.L10nDateTime;
import com.ctrip.ibu.localization.l10n.datetime.TimeDuration;
import com.ctrip.ibu.localization.l10n.number.CurrencySymbolOrder;
import com.ctrip.ibu.localization.l10n.number.L10nNumberManager;
import com.ctrip.ibu.localization.l10n.number.factory.CurrencyBuilder;
import com.ctrip.ibu.localization.l10n.number.factory.NumberBuilder;
import com.ctrip.ibu.localization.l10n.number.factory.NumberFormatFactory;
import com.ctrip.ibu.localization.l10n.number.formatter.RealCurrencyFormatter;
import com.ctrip.ibu.localization.l10n.number.formatter.old.L10nFormatHelper;
import com.ctrip.ibu.localization.shark.SharkAttributesKey;
import com.ctrip.ibu.localization.site.IBUCurrencyManager;
import com.ctrip.ibu.localization.site.IBULocaleManager;
import com.ctrip.ibu.localization.site.model.IBUCurrency;
import com.ctrip.ibu.localization.site.model.IBULocale;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.android.reactnative.plugins.CRNPlugin;
import ctrip.android.reactnative.plugins.CRNPluginMethod;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CRNI18nPlugin implements CRNPlugin {

    /**
     * Arguments for getString: the call fails unless a is nonempty, b and d enter the lookup
     * attributes only when nonempty, and c enters only when it holds at least one element.
     */
    public static class I18nParams{
        public String a;//key
        public String b;//AppID
        public List<Object> c;//参数
        public String d;//语言
    }

    /**
     * Arguments for getStrings: the call fails when a is null or empty, and b and d enter the
     * lookup attributes only when nonempty.
     */
    public static class I18nMapParams{
        public List<String> a;
        public String b;//AppID
        public List<String> c;
        public String d;
    }

    /**
     * One date-time request for getTimeString: a is lowercased into the pattern, b becomes
     * compact, c the timestamp and d the UTC offset; the initializers are the values a new
     * instance starts with.
     */
    public static class L10nParams{
        public String a = "ymdhmse"; // format
        public boolean b = true;
        /**
         * The default is read when the object is constructed, so an instance built without a
         * timestamp carries its creation time.
         */
        public long c = System.currentTimeMillis(); // time in millis
        public int d = 28800; // time offset in seconds
    }

    /**
     * Caller-chosen names mapped to date-time requests; getLocalDateTimeStrings answers with a map
     * under the same names.
     */
    public static class L10nMapParams{
        public Map<String,L10nParams> a = new HashMap();
    }

    public static class FormattedNumberParams{
        public double a;
        public FormattedNumberOptions b;
    }

    /**
     * Builder settings for the number and currency methods: a goes to setGroupingUsed, b to
     * setMaximumFractionDigits and c to setMinimumFractionDigits. When the request has no options
     * object, a fresh instance is used, giving grouping on, maximum 0 and minimum 2.
     */
    public static class FormattedNumberOptions{
        public boolean a = true;
        public int b = 0;
        public int c = 2;
    }

    /**
     * Batch form of FormattedNumberParams: every value in a is formatted with the same options b.
     */
    public static class FormattedNumbersParams{
        public Map<String, Double> a = new HashMap();
        public FormattedNumberOptions b;
    }

    /**
     * Adds d, which is passed to setCurrencyCode. getFormattedCurrencyStrings applies the
     * inherited a to grouping, while getFormattedCurrencyString does not set grouping.
     */
    public static class FormattedCurrencyOptions extends FormattedNumberOptions {
        public String d;
    }

    public static class FormattedCurrencyParams{
        public double a;
        public FormattedCurrencyOptions b;
    }

    public static class FormattedCurrenciesParams{
        public Map<String, Double> a = new HashMap();
        public FormattedCurrencyOptions b;
    }

    /**
     * Converted from the same map that getPriceFormatWithOptions reads; c and d are Integer so
     * that a missing value stays null and falls back to the currency's minor digits.
     */
    @Deprecated
    public static class CRNFormattedCurrencyParams{
        public double a;
        public boolean b = true;
        public Integer c;
        public Integer d;
    }

    @Override
    public String getPluginName() {
        return "I18n";
    }

    @CRNPluginMethod(value = "getCurrencyFormat")
    public void getCurrencyFormat(Activity activity, String viewTag, ReadableMap readableMap, Callback callback){
        String currency = CRNPluginManager.checkValidString(readableMap, "currency");
        CurrencySymbolOrder order = L10nFormatHelper.getSymbolOrder(currency);

        // True only when getSymbolOrder returns START; any other result, including null, gives
        // false.
        boolean isAhead = (order == CurrencySymbolOrder.START) ? true : false;
        WritableNativeMap writableMap = new WritableNativeMap();
        writableMap.putBoolean("isAhead", isAhead);
        String currencyWithSymbol = L10nFormatHelper.formatCurrency(currency);
        writableMap.putString("formattedCurrency", currencyWithSymbol);
        // No try block here, so an exception from the helper calls leaves the method instead of
        // producing a failed map.
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(viewTag), writableMap);
    }

    @CRNPluginMethod(value = "getCurrentCurrency")
    public void getCurrentCurrency(Activity activity, String viewTag, ReadableMap readableMap, Callback callback){
        try {
            // 获取当前选中的货币
            IBUCurrency currency = IBUCurrencyManager.getInstance().getCurrentCurrency();
            // The result carries the currency's name as "code", its symbol and its shark key as
            // "localizedKey". Any exception, including one from a null current currency, is caught
            // below and answered with a failed map.
            WritableNativeMap wMap = new WritableNativeMap();
            wMap.putString("code", currency.getName());
            wMap.putString("symbol", currency.getSymbol());
            wMap.putString("localizedKey", currency.getSharkKey());
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(viewTag), wMap);
        }
        catch (Exception e) {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(viewTag, "error when get currency"));
        }
    }

    @CRNPluginMethod(value = "getCurrentLocale")
    public void getCurrentLocale(Activity activity, String viewTag, ReadableMap readableMap, Callback callback){
        try {
            // 获取当前选中的地区
            IBULocale locale = IBULocaleManager.getInstance().getCurrentLocale();
            WritableNativeMap wMap = new WritableNativeMap();
            // The result map holds the single key "locale"; a null current locale throws and goes
            // to the catch below.
            wMap.putString("locale", locale.getLocale());
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(viewTag), wMap);
        }
        catch (Exception e) {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(viewTag, "error when get locale"));
        }
    }

    @CRNPluginMethod(value = "getLocalDateTimeString")
    public void getLocalDateTimeString(Activity activity, String viewTag, ReadableMap readableMap, Callback callback){
        // No try block, so a conversion or formatting exception leaves the method. The formatted
        // text is sent as a plain string, not inside a map.
        L10nParams params = ReactNativeJson.convertToPOJO(readableMap, L10nParams.class);
        String result = getTimeString(params);
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(viewTag), result);
    }

    @CRNPluginMethod(value = "getLocalDateTimeStrings")
    public void getLocalDateTimeStrings(Activity activity, String viewTag, ReadableMap readableMap, Callback callback){
        try {
            L10nMapParams params = ReactNativeJson.convertToPOJO(readableMap, L10nMapParams.class);
            WritableNativeMap wMap = new WritableNativeMap();
            // Entries are formatted one by one, and an exception on any entry skips the callback
            // with the partial map and sends the failed map instead.
            for(String key: params.a.keySet()) {
                String t = getTimeString(params.a.get(key));
                wMap.putString(key, t);
            }
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(viewTag), wMap);
        }
        catch (Exception e) {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(viewTag, "error when getLocalDateTimeStrings"));
        }
    }

    @CRNPluginMethod(value = "getLocalTimeDurationString")
    public void getLocalTimeDurationString(Activity activity, String viewTag, ReadableMap readableMap, Callback callback){
        try {
            // Any exception thrown while reading the four keys or formatting is reported with its
            // message appended after "error :".
            String result = timeDurationStringFromMap(readableMap);
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(viewTag), result);
        } catch (Exception e){
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(viewTag, "error :"+ e.getMessage()));
        }
    }
    
    @CRNPluginMethod(value = "getPriceFormat")
    public void getPriceFormat(Activity activity, String viewTag, ReadableMap readableMap, Callback callback){
        // The price may come back null; in that case the callback still reports success, with an
        // empty map and no "formattedPrice" key.
        Number value      = CRNPluginManager.checkValidDouble(readableMap, "price");
        // Despite its name, this value only switches grouping on; the fraction digits stay at the
        // builder's defaults.
        boolean  isAhead  = true;
        WritableNativeMap wMap = new WritableNativeMap();
        if (value != null) {
            NumberBuilder numberBuilder = NumberFormatFactory.newNumberBuilder();
            numberBuilder.setGroupingUsed(isAhead);
            double realValue = value.doubleValue();
            String currencyWithSymbol = L10nNumberManager.formatNumber(realValue,numberBuilder).toString();
            wMap.putString("formattedPrice", currencyWithSymbol);
        }
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(viewTag), wMap);
    }

    @CRNPluginMethod(value = "getPriceFormatWithOptions")
    public void getPriceFormatWithOptions(Activity activity, String viewTag, ReadableMap readableMap, Callback callback){
        Number value = CRNPluginManager.checkValidDouble(readableMap, "price");//初始价格
        String currency = CRNPluginManager.checkValidString(readableMap, "currencyCode");//真实货币(可选)
        // A missing or empty currencyCode falls back to the name of the currently selected
        // currency, so the digit limits below always come from some currency.
        if(TextUtils.isEmpty(currency)) {
            // 获取当前选中的货币
            IBUCurrency target = IBUCurrencyManager.getInstance().getCurrentCurrency();
            currency = target.getName();//正在货币名称
        }

        // This value is the fallback and the ceiling for the fraction-digit options that follow.
        int currencyDigits = RealCurrencyFormatter.getCurrencyMinorDigits(currency);//制定语言货币的最大有效数字
        CRNFormattedCurrencyParams crnFormattedCurrencyParams = ReactNativeJson.convertToPOJO(readableMap, CRNFormattedCurrencyParams.class);
        NumberBuilder numberBuilder = NumberFormatFactory.newNumberBuilder();
        //最小有效数字
        if (crnFormattedCurrencyParams.c != null) {
            // A negative c falls back to the currency digits, and any other value is used as
            // given. With 2 currency digits, c = -1 gives a maximum of 2 and c = 0 gives 0.
            numberBuilder.setMaximumFractionDigits((crnFormattedCurrencyParams.c< 0 ? currencyDigits : crnFormattedCurrencyParams.c));
        } else {
            numberBuilder.setMaximumFractionDigits(currencyDigits);
        }
        //最大有效数量
        if (crnFormattedCurrencyParams.d != null) {
            // d is capped at the currency digits: with 2 digits, d = 4 gives a minimum of 2 and d
            // = 1 gives 1.
            numberBuilder.setMinimumFractionDigits((crnFormattedCurrencyParams.d <= currencyDigits ? crnFormattedCurrencyParams.d : currencyDigits));
        } else {
            numberBuilder.setMinimumFractionDigits(currencyDigits);
        }

        WritableNativeMap wMap = new WritableNativeMap();
        // As in getPriceFormat, a missing price yields success with an empty map.
        if (value != null) {
            double realValue = value.doubleValue();
            // setGroupingUsed returns the builder, so grouping is switched on just before
            // formatting, on top of the digit limits set above.
            String currencyWithSymbol = L10nNumberManager.formatNumber(realValue,numberBuilder.setGroupingUsed(true)).toString();
            wMap.putString("formattedPrice", currencyWithSymbol);
        }
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(viewTag), wMap);
    }

    @CRNPluginMethod(value = "getFormattedNumberString")
    public void getFormattedNumberString(Activity activity, String viewTag, ReadableMap readableMap, Callback callback){
        try {
            FormattedNumberParams formattedNumberParams = ReactNativeJson.convertToPOJO(readableMap, FormattedNumberParams.class);
            // Missing options are replaced by the defaults of FormattedNumberOptions, so the
            // builder calls below never read a null options object.
            if (formattedNumberParams.b == null) {
                formattedNumberParams.b = new FormattedNumberOptions();
            }
            // The formatted number is sent as a plain string rather than a map.
            String result = L10nNumberManager.formatNumber(formattedNumberParams.a, NumberFormatFactory.newNumberBuilder()
                    .setGroupingUsed(formattedNumberParams.b.a)
                    .setMaximumFractionDigits(formattedNumberParams.b.b)
                    .setMinimumFractionDigits(formattedNumberParams.b.c)).toString();
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(viewTag), result);
        }catch (Exception e){
            CRNPluginManager.gotoCallback(callback,CRNPluginManager.buildFailedMap(viewTag,"error :"+e.getMessage()));
        }
    }

    @CRNPluginMethod(value = "getFormattedNumberStrings")
    public void getFormattedNumberStrings(Activity activity, String viewTag, ReadableMap readableMap, Callback callback){
        try {
            FormattedNumbersParams formattedNumberParams = ReactNativeJson.convertToPOJO(readableMap, FormattedNumbersParams.class);
            if (formattedNumberParams.b == null) {
                formattedNumberParams.b = new FormattedNumberOptions();
            }
            // A single builder is configured once and reused for every entry in the loop.
            NumberBuilder numberBuilder = NumberFormatFactory.newNumberBuilder();
            numberBuilder
                    .setGroupingUsed(formattedNumberParams.b.a)
                    .setMaximumFractionDigits(formattedNumberParams.b.b)
                    .setMinimumFractionDigits(formattedNumberParams.b.c);

            WritableNativeMap wMap = new WritableNativeMap();
            // Result keys mirror the request keys; an exception on any entry discards the partial
            // map and sends the failed map.
            for(String key: formattedNumberParams.a.keySet()) {
                String t = L10nNumberManager.formatNumber(formattedNumberParams.a.get(key), numberBuilder).toString();
                wMap.putString(key, t);
            }
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(viewTag), wMap);
        }catch (Exception e){
            CRNPluginManager.gotoCallback(callback,CRNPluginManager.buildFailedMap(viewTag,"error :"+e.getMessage()));
        }

    }

    @CRNPluginMethod(value = "getFormattedCurrencyString")
    public void getFormattedCurrencyString(Activity activity, String viewTag, ReadableMap readableMap, Callback callback){
        try {
            FormattedCurrencyParams formattedCurrencyParams = ReactNativeJson.convertToPOJO(readableMap, FormattedCurrencyParams.class);
            if (formattedCurrencyParams.b == null) {
                formattedCurrencyParams.b = new FormattedCurrencyOptions();
            }
            // A currency builder is used here instead of a number builder, taking its code from
            // options d; grouping is not set.
            String result = L10nNumberManager.formatNumber(formattedCurrencyParams.a,
                    NumberFormatFactory.newCurrencyBuilder()
                    .setCurrencyCode(formattedCurrencyParams.b.d)
                    .setMaximumFractionDigits(formattedCurrencyParams.b.b)
                    .setMinimumFractionDigits(formattedCurrencyParams.b.c)).toString();
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(viewTag), result);
        }catch (Exception e){
            CRNPluginManager.gotoCallback(callback,CRNPluginManager.buildFailedMap(viewTag,"error :"+e.getMessage()));
        }
    }

    @CRNPluginMethod(value = "getFormattedCurrencyStrings")
    public void getFormattedCurrencyStrings(Activity activity, String viewTag, ReadableMap readableMap, Callback callback){
        try {
            FormattedCurrenciesParams formattedCurrenciesParams = ReactNativeJson.convertToPOJO(readableMap, FormattedCurrenciesParams.class);
            if (formattedCurrenciesParams.b == null) {
                formattedCurrenciesParams.b = new FormattedCurrencyOptions();
            }
            // The builder is built once with code, grouping and digit limits, and shared by every
            // entry below.
            CurrencyBuilder currencyBuilder = NumberFormatFactory.newCurrencyBuilder()
                    .setCurrencyCode(formattedCurrenciesParams.b.d)
                    .setGroupingUsed(formattedCurrenciesParams.b.a)
                    .setMaximumFractionDigits(formattedCurrenciesParams.b.b)
                    .setMinimumFractionDigits(formattedCurrenciesParams.b.c);

            WritableNativeMap wMap = new WritableNativeMap();
            for(String key: formattedCurrenciesParams.a.keySet()) {
                String t = L10nNumberManager.formatNumber(formattedCurrenciesParams.a.get(key),currencyBuilder).toString();
                wMap.putString(key, t);
            }
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(viewTag), wMap);
        }catch (Exception e){
            CRNPluginManager.gotoCallback(callback,CRNPluginManager.buildFailedMap(viewTag,"error :"+e.getMessage()));
        }

    }

    /**
     * Copies four required keys into a TimeDuration: "seconds" into duration, "format" into
     * pattern, "useShort" into useArguments and "ignoreZero" into normalize.
     * getLocalTimeDurationString catches any failure from these reads.
     */
    private String timeDurationStringFromMap(ReadableMap readableMap) {
        double timeInSeconds = readableMap.getDouble("seconds");
        String format = readableMap.getString("format");
        boolean isShort = readableMap.getBoolean("useShort");
        boolean ignoreZeroField = readableMap.getBoolean("ignoreZero");

        TimeDuration data = new TimeDuration();
        data.pattern = format;
        data.duration = timeInSeconds;
        data.useArguments = isShort;
        data.normalize = ignoreZeroField;

        String result = data.format();
        return result;
    }

    /**
     * Copies a request into an L10nDateTime and returns the text of formatPattern. A null params
     * or null pattern throws here.
     */
    private String getTimeString(L10nParams params) {
        L10nDateTime data = new L10nDateTime();
        // Lowercasing with a fixed English locale keeps the pattern letters the same on every
        // device; under a default locale such as Turkish, "I" would become a dotless i.
        data.pattern = params.a.toLowerCase(new Locale("en", "US"));
        data.compact = params.b;
        data.timestamp = params.c;
        data.utcOffset = params.d;
        return data.formatPattern();
    }

    @CRNPluginMethod(value = "getString")
    public void getString(Activity activity, String viewTag, ReadableMap readableMap, Callback callback){
        I18nParams params = ReactNativeJson.convertToPOJO(readableMap, I18nParams.class);
        // The key is checked before any lookup, and an empty key ends the call with a failed map.
        if (StringUtil.isEmpty(params.a)) {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(viewTag, "key is empty"));
            return;
        }

        // Only the attributes the caller supplied are put in the map, so absent ones are left to
        // the library's own defaults.
        Map map = new HashMap();
        if(!StringUtil.emptyOrNull(params.b)) {
            map.put("AppID", params.b);
        }
        if(!StringUtil.emptyOrNull(params.d)) {
            map.put("Locale", params.d);
        }
        if(params.c != null && params.c.size() > 0) {
            map.put("Arguments", params.c);
        }

        // The attribute map is passed as the single element of the Object array argument.
        String string = Shark.getString(params.a, new Object[]{map});
        // The translated text is sent as a plain string rather than a map.
        CRNPluginManager.gotoCallback(callback,
                CRNPluginManager.buildSuccessMap(viewTag), filterOffUtf8Mb4(string));
    }

    @CRNPluginMethod(value = "getStrings")
    public void getStrings(Activity activity, String viewTag, ReadableMap readableMap, Callback callback){
        // Two start times are taken: one measures only the JSON conversion below, the other the
        // whole call.
        long startTime = System.currentTimeMillis();
        long startPareTime = System.currentTimeMillis();
        I18nMapParams params = ReactNativeJson.convertToPOJO(readableMap, I18nMapParams.class);
        long parseTimeCost = System.currentTimeMillis() - startPareTime;
        LogUtil.d("Batch-getStrings","json Deserialization time cost:"+parseTimeCost+"ms");
        // A null or empty key list fails before any lookup.
        if (params.a == null || params.a.isEmpty()) {
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(viewTag, "keys is empty"));
            return;
        }
        Map map = new HashMap();
        if(!StringUtil.emptyOrNull(params.b)) {
            map.put(SharkAttributesKey.AppID, params.b);
        }
        if(!StringUtil.emptyOrNull(params.d)) {
            map.put(SharkAttributesKey.Locale, params.d);
        }
        // The whole key list goes to the library in one call, and every entry it returns is copied
        // into the result map.
        Map<String, String> strings = Shark.getStrings(params.a, map);
        WritableNativeMap wMap = new WritableNativeMap();
        for(String key: strings.keySet()) {
            wMap.putString(key, filterOffUtf8Mb4(strings.get(key)));
        }
        CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(viewTag), wMap);

        // Logged after the callback, so the reported time includes sending the result.
        LogUtil.d("Batch-getStrings","IBUCRNI18nPlugin getString function cost time:"+(System.currentTimeMillis() -startTime)+"ms");
    }

    // Returns the text unchanged; no filtering is applied.
    public static String filterOffUtf8Mb4(String text) {
        return text;
    }
}
