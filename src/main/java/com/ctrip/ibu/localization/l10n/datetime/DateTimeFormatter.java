/*
 * Formats a moment as localized text. Builder collects bit flags naming the fields to show, a
 * timestamp or Joda DateTime, an optional Locale and an offset. build turns the flags into a key
 * index through DateTimeKeyManager, fetches the matching pattern through Shark, and formats it
 * with SimpleDateFormat, whose month and weekday names are replaced by Shark strings. Patterns for
 * an explicit locale and the name lists are cached in DateTimeCache. The result is a new
 * DateTimeFormatter whose pattern field holds the formatted text, not a pattern.
 */
package com.ctrip.ibu.localization.l10n.datetime;

import android.text.TextUtils;

import com.ctrip.ibu.localization.Shark;
import com.ctrip.ibu.localization.shark.SharkAttributesKey;
import com.ctrip.ibu.localization.shark.sharkeditor.EditKeyStore;
import com.ctrip.ibu.localization.shark.sharkeditor.SharkEditor;
import com.ctrip.ibu.localization.shark.util.LocaleUtil;
import com.ctrip.ibu.localization.site.IBULocaleManager;
import com.ctrip.ibu.localization.site.model.IBULocale;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeZone;

/**
 * 日期格式化工具类
 */
public class DateTimeFormatter {
    /**
     * Holds whatever string the constructor received; instances made by Builder.build store
     * formatted output here, or "" after a formatting failure.
     */
    private String pattern;

    public String getPattern() {
        String currentLanguageCode = IBULocaleManager.getInstance().getCurrentLocale().getLocale();
        // Dots are removed only when the string is non-empty, contains ".", and the current locale
        // is exactly es_ES or en_AU. The stripped value is written back to the field, so later
        // calls return it even after the locale changes; for example, "x.y" read under es_ES
        // becomes "xy".
        if(!TextUtils.isEmpty(pattern)){
            if(pattern.contains(".")){
                if("es_ES".equals(currentLanguageCode)||"en_AU".equals(currentLanguageCode)){
                    pattern = pattern.replace(".","");
                }
            }
        }
        return pattern;
    }

    public DateTimeFormatter(String pattern) {
        this.pattern = pattern;
    }

    /**
     * Collects the options for one formatting call. Flag bits are only ever ORed in and never
     * cleared, so chained calls combine their fields. The final combination must match a key index
     * known to DateTimeKeyManager, or build throws.
     */
    public static class Builder {
        int flags;
        /**
         * -1 marks "no timestamp", so a timestamp of exactly -1 ms is treated as unset, and build
         * then relies on dateTime.
         */
        long timestamp = -1;
        DateTime dateTime = null;
        Locale locale = null;
        /**
         * The app id and the four name-list keys go into every Shark lookup this builder makes.
         */
        static final String appId ="6002";
        static final String monthNamesKey = "key.l10n.datetime.month.names";
        static final String monthAbbreviationsKey = "key.l10n.datetime.month.names.abbreviations";
        static final String weekdayNamesKey =  "key.l10n.datetime.weekday.names";
        static final String weekdayAbbreviationsKey = "key.l10n.datetime.weekday.names.abbreviations";
        public Builder(long timestamp) {
            this.timestamp = timestamp;
        }
        public Builder(DateTime dateTime) {
            this.dateTime = dateTime;
        }

        /**
         * The offset is in seconds and defaults to 86400 / 3 = 28800 seconds, which is eight
         * hours. It is used only when the moment comes from a timestamp.
         */
        int timeZoneOffset = DateTimeConstants.SECONDS_PER_DAY / 3;

        /**
         * On a cache miss, fetches four comma-separated lists through Shark for the given locale
         * string and splits them. Each non-empty list replaces the matching names in a new
         * DateFormatSymbols and is kept in the cache entry. An empty list leaves the default names
         * in place and a null field in the entry. On a cache hit, only the non-null arrays are
         * applied.
         */
        private DateFormatSymbols buildSymbols(String locale) {
            DateFormatSymbols symbols = new DateFormatSymbols();
            DateTimeCache.TypeName names = DateTimeCache.typeNameCache.get(locale);
            if(names == null){
                names  = new DateTimeCache.TypeName();
                Map<SharkAttributesKey,Object> params = new HashMap<SharkAttributesKey,Object> ();
                params .put(SharkAttributesKey.AppID,appId);
                params .put(SharkAttributesKey.Locale,locale);
                String monthNames = Shark.getString(monthNamesKey, params);
                String monthAbbreviations = Shark.getString(monthAbbreviationsKey, params);
                String weekdayNames = Shark.getString(weekdayNamesKey, params);
                String weekdayAbbreviations = Shark.getString(weekdayAbbreviationsKey, params);

                if (!TextUtils.isEmpty(monthNames)) {
                    // Twelve names give indexes 0 to 11, which line up with Calendar.JANUARY
                    // through Calendar.DECEMBER.
                    String[] arr = monthNames.split(",");
                    symbols.setMonths(arr);
                    names.months = arr;
                }

                if (!TextUtils.isEmpty(weekdayNames)) {
                    // For example, "Sun,Mon,Tue,Wed,Thu,Fri,Sat" becomes eight elements with "" at
                    // index 0, so Calendar.SUNDAY (1) finds the first name. The list must
                    // therefore start with Sunday.
                    String[] arr = ("," + weekdayNames).split(",");// Weekday在Java中有7个单词，所以要多加一个空串
                    symbols.setWeekdays(arr);
                    names.weekdays = arr;
                }

                if (!TextUtils.isEmpty(monthAbbreviations)) {
                    String[] arr = monthAbbreviations.split(",");
                    symbols.setShortMonths(arr);
                    names.shortMonths = arr;
                }

                if (!TextUtils.isEmpty(weekdayAbbreviations)) {
                    String[] arr = ("," + weekdayAbbreviations).split(",");// 同上
                    symbols.setShortWeekdays(arr);
                    names.shortWeekdays = arr;
                }

                // The entry is stored even when every list was empty, so the Shark lookups are not
                // repeated for that locale string.
                DateTimeCache.typeNameCache.put(locale,names);
            }else{
                if (names.months != null) symbols.setMonths(names.months);
                if (names.shortMonths != null) symbols.setShortMonths(names.shortMonths);
                if (names.weekdays != null) symbols.setWeekdays(names.weekdays);
                if (names.shortWeekdays != null) symbols.setShortWeekdays(names.shortWeekdays);
            }
            return symbols;
        }

        private void applySymbols(SimpleDateFormat simpleDateFormat){
            // Uses the builder's Locale in Locale.toString form, such as "en_US", or else the
            // current IBULocale's locale string.
            String currentLanguageCode = locale==null?IBULocaleManager.getInstance().getCurrentLocale().getLocale():locale.toString();
            DateFormatSymbols symbols = buildSymbols(currentLanguageCode);
            // Replacing the symbols overrides the names that the SimpleDateFormat's own Locale
            // would supply.
            simpleDateFormat.setDateFormatSymbols(symbols);
        }

        public Builder setLocale(Locale locale){
            this.locale = locale;
            return this;
        }

        /**
         * 偏移量单位：秒
         */
        public Builder setTimeZoneOffset(int offset) {
            // build multiplies this value by 1000. Joda accepts only offsets below a day in either
            // direction, so a larger value makes build throw before formatting starts.
            this.timeZoneOffset = offset;
            return this;
        }

        public Builder addDefaultFlags() {
            // Adds only the year flag.
            this.flags |= DateTimeKeyModel.yearFlag;
            return this;
        }

        public Builder addFlags(int flags) {
            this.flags |= flags;
            return this;
        }

        /**
         * A true argument adds dayFullFlag as well as dayFlag; the other methods taking
         * shouldDateBeforeMonth add monthFullFlag instead.
         */
        public Builder withDay(boolean shouldDateBeforeMonth) {
            if (shouldDateBeforeMonth)
                this.flags |= DateTimeKeyModel.dayFullFlag;
            this.flags |= DateTimeKeyModel.dayFlag;
            return this;
        }

        public Builder withYearMonthDayHourMinuteSecond(boolean shouldDateBeforeMonth) {
            if (shouldDateBeforeMonth)
                this.flags |= DateTimeKeyModel.monthFullFlag;
            this.flags |= DateTimeKeyModel.yearFlag;
            this.flags |= DateTimeKeyModel.monthFlag;
            this.flags |= DateTimeKeyModel.dayFlag;
            this.flags |= DateTimeKeyModel.hourFlag;
            this.flags |= DateTimeKeyModel.minuteFlag;
            this.flags |= DateTimeKeyModel.secondFlag;
            return this;
        }

        public Builder withHourMinuteSecond() {
            this.flags |= DateTimeKeyModel.hourFlag;
            this.flags |= DateTimeKeyModel.minuteFlag;
            this.flags |= DateTimeKeyModel.secondFlag;
            return this;
        }

        public Builder withHourMinute() {
            this.flags |= DateTimeKeyModel.hourFlag;
            this.flags |= DateTimeKeyModel.minuteFlag;
            return this;
        }

        public Builder withMonthDayHourMinuteSecond(boolean shouldDateBeforeMonth) {
            if (shouldDateBeforeMonth)
                this.flags |= DateTimeKeyModel.monthFullFlag;
            this.flags |= DateTimeKeyModel.monthFlag;
            this.flags |= DateTimeKeyModel.dayFlag;
            this.flags |= DateTimeKeyModel.hourFlag;
            this.flags |= DateTimeKeyModel.minuteFlag;
            this.flags |= DateTimeKeyModel.secondFlag;
            return this;
        }

        public Builder withMonthDayHourMinute(boolean shouldDateBeforeMonth) {
            if (shouldDateBeforeMonth)
                this.flags |= DateTimeKeyModel.monthFullFlag;
            this.flags |= DateTimeKeyModel.monthFlag;
            this.flags |= DateTimeKeyModel.dayFlag;
            this.flags |= DateTimeKeyModel.hourFlag;
            this.flags |= DateTimeKeyModel.minuteFlag;
            return this;
        }

        public Builder withMonthDay(boolean shouldDateBeforeMonth) {
            if (shouldDateBeforeMonth)
                this.flags |= DateTimeKeyModel.monthFullFlag;
            this.flags |= DateTimeKeyModel.monthFlag;
            this.flags |= DateTimeKeyModel.dayFlag;
            return this;
        }

        public Builder withYearMonthDayHourMinute(boolean shouldDateBeforeMonth) {
            if (shouldDateBeforeMonth)
                this.flags |= DateTimeKeyModel.monthFullFlag;
            this.flags |= DateTimeKeyModel.yearFlag;
            this.flags |= DateTimeKeyModel.monthFlag;
            this.flags |= DateTimeKeyModel.dayFlag;
            this.flags |= DateTimeKeyModel.hourFlag;
            this.flags |= DateTimeKeyModel.minuteFlag;
            return this;
        }

        public Builder withYearMonthDay(boolean shouldDateBeforeMonth) {
            if (shouldDateBeforeMonth)
                this.flags |= DateTimeKeyModel.monthFullFlag;
            this.flags |= DateTimeKeyModel.yearFlag;
            this.flags |= DateTimeKeyModel.monthFlag;
            this.flags |= DateTimeKeyModel.dayFlag;
            return this;
        }

        public Builder withMonth(boolean shouldDateBeforeMonth) {
            if (shouldDateBeforeMonth)
                this.flags |= DateTimeKeyModel.monthFullFlag;
            this.flags |= DateTimeKeyModel.monthFlag;
            return this;
        }

        public Builder withYearMonth(boolean shouldDateBeforeMonth) {
            if (shouldDateBeforeMonth)
                this.flags |= DateTimeKeyModel.monthFullFlag;
            this.flags |= DateTimeKeyModel.yearFlag;
            this.flags |= DateTimeKeyModel.monthFlag;
            return this;
        }
        /**
         * Unlike the other weekday methods, a true argument adds weekdayFullFlag in place of
         * weekdayFlag rather than alongside it, so the two choices share only dayFlag.
         */
        public Builder withDayWeekday(boolean shortDisplay) {
            if (shortDisplay) {
                this.flags |= DateTimeKeyModel.weekdayFullFlag;
            } else {
                this.flags |= DateTimeKeyModel.weekdayFlag;
            }
            this.flags |= DateTimeKeyModel.dayFlag;
            return this;
        }

        public Builder withWeekdayHourMinuteSecond(boolean shortDisplay) {
            // A true argument adds weekdayFullFlag on top of weekdayFlag; the same holds for the
            // methods below that take shortDisplay.
            if (shortDisplay) {
                this.flags |= DateTimeKeyModel.weekdayFullFlag;
            }
            this.flags |= DateTimeKeyModel.weekdayFlag;
            this.flags |= DateTimeKeyModel.hourFlag;
            this.flags |= DateTimeKeyModel.minuteFlag;
            this.flags |= DateTimeKeyModel.secondFlag;
            return this;
        }

        public Builder withWeekdayHourMinute(boolean shortDisplay) {
            if (shortDisplay) {
                this.flags |= DateTimeKeyModel.weekdayFullFlag;
            }
            this.flags |= DateTimeKeyModel.weekdayFlag;
            this.flags |= DateTimeKeyModel.hourFlag;
            this.flags |= DateTimeKeyModel.minuteFlag;

            return this;
        }

        /**
         * shortDisplay controls monthFullFlag and weekDayShortDisplay controls weekdayFullFlag,
         * independently of each other; the methods below follow the same rule.
         */
        public Builder withMonthDayWeekdayHourMinute(boolean shortDisplay, boolean weekDayShortDisplay) {
            if (shortDisplay) {
                this.flags |= DateTimeKeyModel.monthFullFlag;
            }
            if (weekDayShortDisplay) {
                this.flags |= DateTimeKeyModel.weekdayFullFlag;
            }
            this.flags |= DateTimeKeyModel.monthFlag;
            this.flags |= DateTimeKeyModel.dayFlag;
            this.flags |= DateTimeKeyModel.hourFlag;
            this.flags |= DateTimeKeyModel.minuteFlag;
            this.flags |= DateTimeKeyModel.weekdayFlag;

            return this;
        }

        public Builder withMonthDayWeekday(boolean shortDisplay, boolean weekDayShortDisplay) {
            if (shortDisplay) {
                this.flags |= DateTimeKeyModel.monthFullFlag;
            }
            if (weekDayShortDisplay) {
                this.flags |= DateTimeKeyModel.weekdayFullFlag;
            }
            this.flags |= DateTimeKeyModel.monthFlag;
            this.flags |= DateTimeKeyModel.dayFlag;
            this.flags |= DateTimeKeyModel.weekdayFlag;

            return this;
        }

        public Builder withYearMonthDayWeekdayHourMinuteSecond(boolean shortDisplay, boolean weekDayShortDisplay) {
            if (shortDisplay) {
                this.flags |= DateTimeKeyModel.monthFullFlag;
            }
            if (weekDayShortDisplay) {
                this.flags |= DateTimeKeyModel.weekdayFullFlag;
            }
            this.flags |= DateTimeKeyModel.yearFlag;
            this.flags |= DateTimeKeyModel.monthFlag;
            this.flags |= DateTimeKeyModel.dayFlag;
            this.flags |= DateTimeKeyModel.weekdayFlag;
            this.flags |= DateTimeKeyModel.hourFlag;
            this.flags |= DateTimeKeyModel.minuteFlag;
            this.flags |= DateTimeKeyModel.secondFlag;

            return this;
        }

        public Builder withYearMonthDayWeekdayHourMinute(boolean shortDisplay, boolean weekDayShortDisplay) {
            if (shortDisplay) {
                this.flags |= DateTimeKeyModel.monthFullFlag;
            }
            if (weekDayShortDisplay) {
                this.flags |= DateTimeKeyModel.weekdayFullFlag;
            }
            this.flags |= DateTimeKeyModel.yearFlag;
            this.flags |= DateTimeKeyModel.monthFlag;
            this.flags |= DateTimeKeyModel.dayFlag;
            this.flags |= DateTimeKeyModel.weekdayFlag;
            this.flags |= DateTimeKeyModel.hourFlag;
            this.flags |= DateTimeKeyModel.minuteFlag;

            return this;
        }

        public Builder withYearMonthDayWeekday(boolean shortDisplay, boolean weekDayShortDisplay) {
            if (shortDisplay) {
                this.flags |= DateTimeKeyModel.monthFullFlag;
            }
            if (weekDayShortDisplay) {
                this.flags |= DateTimeKeyModel.weekdayFullFlag;
            }
            this.flags |= DateTimeKeyModel.yearFlag;
            this.flags |= DateTimeKeyModel.monthFlag;
            this.flags |= DateTimeKeyModel.dayFlag;
            this.flags |= DateTimeKeyModel.weekdayFlag;

            return this;
        }

        public Builder withWeekday(boolean shortDisplay) {
            if (shortDisplay) {
                this.flags |= DateTimeKeyModel.weekdayFullFlag;
            }

            this.flags |= DateTimeKeyModel.weekdayFlag;

            return this;
        }

        /**
         * Flags are resolved first, then the moment, then the pattern and the formatting. A
         * missing key, a missing moment or a rejected offset throws a RuntimeException, while any
         * exception during pattern lookup or formatting yields a formatter holding "".
         */
        public DateTimeFormatter build() {
            DateTimeKeyModel model = new DateTimeKeyModel();
            model.flags = flags;
            // The index is also passed to Context.getString further down, so in that branch it
            // must be a valid string resource id.
            int key = DateTimeKeyManager.getInstance().findKeyIndex(model);
            if (key == -1) {
                throw new RuntimeException("no such DateTimeKeyModel found, check appended flag!");
            }
            if (timestamp != -1) {
                // A timestamp replaces any DateTime and is placed in a fixed-offset zone: the
                // default 28800 seconds becomes 28,800,000 ms, which is UTC+08:00.
                dateTime = new DateTime(timestamp, DateTimeZone.forOffsetMillis(timeZoneOffset * 1000));
            }

            if (dateTime == null) {
                // Reached when Builder(DateTime) was given null.
                throw new RuntimeException("no timeStamp or dateTime found!");
            }
            try{
                String pattern;
                if (locale == null) {
                    // Without an explicit locale, the pattern is fetched by app id and key index
                    // on every call, with no cache.
                    pattern = Shark.getStringWithAppid(appId,key);
                } else {
                    StringBuilder loacleStr = new StringBuilder(locale.toString());
                    // The cache key is the locale string followed by the key's digits; for
                    // example, "en_US" and 42 give "en_US42".
                    loacleStr.append(key);
                    String loacleKey = loacleStr.toString();
                    // A missing or empty cached pattern triggers a fresh Shark lookup, so an empty
                    // result is stored but fetched again on the next call.
                    if(TextUtils.isEmpty(DateTimeCache.formatCache.get(loacleKey))){
                        Map<SharkAttributesKey,Object> params = new HashMap<SharkAttributesKey,Object> ();
                        params .put(SharkAttributesKey.AppID,appId);
                        params .put(SharkAttributesKey.Locale,locale.toString());
                        // Context.getString turns the index into the Shark key name, and the
                        // lookup is tied to the app id and the builder's locale.
                        pattern = Shark.getString(Shark.getContext().getString(key), params);
                        DateTimeCache.formatCache.put(loacleKey, pattern);
                    }else {
                        pattern =   DateTimeCache.formatCache.get(loacleKey);
                    }
                }

                // While the SharkEditor float view is open, the pattern string is removed from the
                // editor's value map before formatting. The formatted result is added afterwards,
                // mapped to the app id, key name and locale, so the displayed text can be traced
                // back to its key.
                if (SharkEditor.INSTANCE.getFloatViewOpen()){
                    SharkEditor.INSTANCE.getValuesMap().remove(pattern);
                }
                Date date = new Date(dateTime.getMillis());
                IBULocale localeModel =IBULocaleManager.getInstance().getCurrentLocale();
                // Used only when no Locale was set on the builder. If the Arabic-numeral switch is
                // on for the current language, the configured default locale is chosen; otherwise
                // the current locale's system locale is used. This Locale drives digits and other
                // locale data, while month and weekday names are replaced below.
                Locale defLocale = Shark.getConfiguration().isArabicNumeralSwitchOn(localeModel.getLauangeCode())?LocaleUtil.getLocaleByLocaleStr(Shark.getConfiguration().getDefaultLocale()):IBULocaleManager.getInstance().getCurrentLocale().getSystemLocale();
                SimpleDateFormat simpleDateFormat= new SimpleDateFormat(pattern, locale!=null?locale:defLocale);
                // The format uses the DateTime's own zone rather than the device default, so a
                // timestamp with the default offset prints UTC+08:00 wall-clock time.
                simpleDateFormat.setTimeZone(this.dateTime.getZone().toTimeZone());
                // This must come after construction, because the constructor installs the Locale's
                // own names and this call replaces them.
                applySymbols(simpleDateFormat);
                String result = simpleDateFormat.format(date);
                if (SharkEditor.INSTANCE.getFloatViewOpen()){
                    SharkEditor.INSTANCE.getValuesMap().put(result,new EditKeyStore(appId,Shark.getContext().getString(key),locale!=null?locale.toString():IBULocaleManager.getInstance().getCurrentLocale().getLocale()));
                }
                // The returned instance carries formatted text, and callers read it through
                // getPattern.
                return new DateTimeFormatter(result);
            }catch (Exception e){
                // Covers, for example, a null or malformed pattern from Shark, which
                // SimpleDateFormat rejects.
                return new DateTimeFormatter("");
            }
        }
    }
}
