/*
 * Renders a duration given in seconds as localized text, with one part for each unit letter in
 * pattern. format turns each letter into a unit model that holds the whole duration.
 * normalizeModels then decides which parts are shown and flags the leading one, and formatModels
 * asks Shark for the translated text of the shown parts. The leading part shows the total count of
 * its unit, and later parts show only what is left after the larger units, so pattern "hm" with
 * 93784 seconds gives 26 hours and 3 minutes. Set the public fields before calling format;
 * useArguments also selects short unit names.
 */
package com.ctrip.ibu.localization.l10n.datetime;

import android.text.TextUtils;

import com.ctrip.ibu.localization.Shark;
import com.ctrip.ibu.localization.shark.SharkAttributesKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Duration
 */
public class TimeDuration {
    private static final String APP_ID = "6002";
    private static final String KEY_PREFIX = "key.duration.";
    public static final String UNIT_DAY = "d";
    public static final String UNIT_HOUR = "h";
    public static final String UNIT_MINUTE = "m";
    public static final String UNIT_SECOND = "s";
    public static final String FORMAT_DH = "dh";
    public static final String FORMAT_DHM = "dhm";
    public static final String FORMAT_DHMS = "dhms";
    public static final String FORMAT_HMS = "hms";
    public static final String FORMAT_HM = "hm";
    public static final String FORMAT_MS = "ms";

    /**
     * whether normalize time duration model & delete `0` values.
     */
    public boolean normalize;
    /**
     * duration in seconds.
     */
    public double duration;
    /**
     * like {@link #FORMAT_DH}.
     */
    public String pattern;
    /**
     * format with one combined key and arguments, using short unit names.
     */
    public boolean useArguments = false;

    /**
     * Builds the text from the models that normalizeModels left included, in pattern order. With
     * useArguments, the unit names are joined into one key and the values are passed as arguments:
     * included hour and minute give key "key.duration.hm" with arguments [26, 3], so a translation
     * must exist for each combination of shown units. Otherwise each part is translated under its
     * own key and the parts are joined.
     */
    private String formatModels(List<DurationModel> models) {
        String durationValue;
        if (useArguments) {
            List<Object> valueArguments = new ArrayList<>();
            StringBuilder key = new StringBuilder(KEY_PREFIX);
            for (DurationModel model : models) {
                if (model.included) {
                    key.append(model.getUnitName());
                    valueArguments.add(model.getValue());
                }
            }

            Map<SharkAttributesKey, Object> attributeMap = new HashMap<>();
            attributeMap.put(SharkAttributesKey.AppID, APP_ID);
            attributeMap.put(SharkAttributesKey.Arguments, valueArguments);

            durationValue = Shark.getString(key.toString(), attributeMap);
        } else {
            List<String> parts = new ArrayList<>();
            for (DurationModel model : models) {
                if (model.included) {
                    parts.add(model.formatModel());
                }
            }
            // The separator also comes from translation: only the exact value "SPACE" yields a
            // single space, and any other value joins the parts with nothing between them.
            String spaceKeyValue = Shark.getStringWithAppid(APP_ID, "key.duration.fullname.space");
            String space = spaceKeyValue.equals("SPACE") ? " " : "";
            durationValue = TextUtils.join(space, parts);
        }
        return durationValue;
    }

    /**
     * Marks index 0 as the leading model, so that its value is a total rather than a remainder.
     * Only when normalize is set, it then drops leading and trailing zero parts, while zero parts
     * between non-zero ones stay. An empty list is left untouched.
     */
    private void normalizeModels(final List<DurationModel> models) {
        // the first model is always kept.
        if (models.size() > 0) {
            models.get(0).first = true;
        } else {
            return;
        }

        if (!normalize) {
            return;
        }

        // if all of the modules are 0, only includes the last one.
        boolean allZero = true;
        // For leading zeros, the first model is dropped when its total is 0, and each later one is
        // dropped when its remainder is 0 and the one before it was dropped, so dropping stops at
        // the first non-zero part. For example, "dhm" with 300 seconds drops d and h and keeps 5
        // minutes.
        for (int i = 0; i < models.size(); i++) {
            DurationModel model = models.get(i);
            if (i == 0 && model.getTotalUnits() == 0) {
                model.included = false;
            } else if (i > 0 && model.getRemainder() == 0 && !models.get(i - 1).included) {
                model.included = false;
            } else {
                allZero = false;
            }
        }
        // When every part was dropped, the last one is shown so the text is never empty: "hm" with
        // 30 seconds gives a 0-minute part. Returning here keeps the trailing pass below from
        // dropping that part again.
        if (allZero) {
            models.get(models.size() - 1).included = true;
            return;
        }

        // if all of the endings are 0, only remain the first not-zero one. ex: [2d 0h 0m] -> [2d]
        for (int i = models.size() - 1; i >= 0; i--) {
            DurationModel model = models.get(i);
            if (model.first) {
                return; // first model must included.
            } else if (model.getRemainder() == 0) {
                model.included = false;
            } else {
                return;
            }
        }
    }

    /**
     * one unit of a duration pattern.
     */
    private static abstract class DurationModel {
        public String unitLetter = "";
        public double seconds;
        /**
         * Cleared by normalizeModels to hide this part; every model starts out shown.
         */
        boolean included = true;
        boolean shortForm = true;
        /**
         * Set only on the model at index 0; it makes getValue report the total instead of the
         * remainder.
         */
        boolean first = false;

        /**
         * Whole units in the full duration, truncated by the int cast.
         */
        public abstract int getTotalUnits();

        /**
         * Units left after the next larger unit is taken out; for days, which have no larger unit
         * here, this equals the total.
         */
        public abstract int getRemainder();

        public abstract String getUnitName();

        /**
         * Maps a single unit letter to its subclass. Any other letter throws, which format catches
         * and logs, so that letter is skipped. Every model gets the same total seconds.
         */
        static DurationModel create(String unit, double seconds, boolean shortForm) throws IllegalArgumentException {
            DurationModel model;
            switch (unit) {
                case UNIT_DAY:
                    model = new DayDurationModel();
                    break;
                case UNIT_HOUR:
                    model = new HourDurationModel();
                    break;
                case UNIT_MINUTE:
                    model = new MinuteDurationModel();
                    break;
                case UNIT_SECOND:
                    model = new SecondDurationModel();
                    break;
                default:
                    throw new IllegalArgumentException(
                        String.format("Duration Pattern %s is not supported", unit)
                    );
            }

            model.unitLetter = unit;
            model.seconds = seconds;
            model.shortForm = shortForm;
            return model;
        }

        public String getLocalizationKey() {
            return KEY_PREFIX + getUnitName();
        }

        /**
         * With 93784 seconds, the hour model gives 26 when leading and 2 otherwise.
         */
        Number getValue() {
            return first ? getTotalUnits() : getRemainder();
        }

        /**
         * Per-unit path: looks up "key.duration." plus the unit name, with the value as argument.
         * format passes useArguments as shortForm, so on this path the names are long, as in
         * key.duration.hour.
         */
        String formatModel() {
            return Shark.getStringWithAppid(APP_ID, getLocalizationKey(), getValue());
        }
    }

    private static class DayDurationModel extends DurationModel {

        private static int SECONDS_PER_DAY = 24 * 60 * 60;

        @Override
        public int getTotalUnits() {
            return (int) (seconds / SECONDS_PER_DAY);
        }

        @Override
        public int getRemainder() {
            return (int) ((seconds / SECONDS_PER_DAY));
        }

        @Override
        public String getUnitName() {
            return shortForm ? "d" : "day";
        }
    }

    private static class HourDurationModel extends DurationModel {

        private static int SECONDS_PER_HOUR = 60 * 60;

        @Override
        public int getTotalUnits() {
            return (int) (seconds / SECONDS_PER_HOUR);
        }

        @Override
        public int getRemainder() {
            // For 93784 seconds this is 26 whole hours, and 26 % 24 = 2.
            return (int) (seconds / SECONDS_PER_HOUR) % 24;
        }

        @Override
        public String getUnitName() {
            return shortForm ? "h" : "hour";
        }
    }

    private static class MinuteDurationModel extends DurationModel {
        private static int SECONDS_PER_MINUTE = 60;

        @Override
        public int getTotalUnits() {
            return (int) (seconds / SECONDS_PER_MINUTE);
        }

        @Override
        public int getRemainder() {
            return (int) (seconds / SECONDS_PER_MINUTE) % 60;
        }


        @Override
        public String getUnitName() {
            return shortForm ? "m" : "minute";
        }
    }

    private static class SecondDurationModel extends DurationModel {
        @Override
        public int getTotalUnits() {
            return (int) seconds;
        }

        @Override
        public int getRemainder() {
            // The modulo is taken on the double before the cast, so fractions are dropped: 125.7
            // seconds gives 5.
            return (int) (seconds % 60.0);
        }

        @Override
        public String getUnitName() {
            return shortForm ? "s" : "second";
        }
    }

    /**
     * Returns null when pattern is null or empty. Letters are handled in the order written, and
     * that order decides which unit is leading, so "hm" and "mh" give different values.
     */
    public String format() {
        String durationValue = null;
        List<DurationModel> durationModels = new ArrayList<>();

        if (!TextUtils.isEmpty(pattern)) {
            for (char unit : pattern.toCharArray()) {
                try {
                    DurationModel model = DurationModel.create(Character.toString(unit), duration, useArguments);
                    durationModels.add(model);
                } catch (IllegalArgumentException e) {
                    Shark.getConfiguration().getLogIntercepter().logError("ibu.shark.duration.pattern", e, null);
                }
            }

            normalizeModels(durationModels);

            durationValue = formatModels(durationModels);
        }

        return durationValue;
    }
}
