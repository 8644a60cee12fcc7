/*
 * Builds a unit chain through fluent calls, then converts and formats a number for the chain's
 * target unit. Each unit method appends its unit name to a shared StringBuilder and records that
 * unit's dimension. separator() adds "_" and preference() adds a placeholder, so
 * kilometer().separator().preference() reads "KILOMETER_preference". At convert, format or symbol
 * time, resolveUnitKey swaps the placeholder for the user's stored unit or temperature choice, and
 * the resulting "SOURCE_TARGET" key picks a MeasurementConvertMethods formula. The chain only
 * grows, so reset() is needed before building a new chain on the same instance.
 */
package com.ctrip.ibu.localization.l10n.measurement;

import android.text.TextUtils;

import com.ctrip.ibu.localization.Shark;
import com.ctrip.ibu.localization.android.R;
import com.ctrip.ibu.localization.l10n.number.L10nNumberManager;
import com.ctrip.ibu.localization.l10n.number.factory.MeasurementBuilder;
import com.ctrip.ibu.localization.l10n.number.factory.NumberFormatFactory;
import com.ctrip.ibu.localization.l10n.support.I10nStoreManager;

import java.math.RoundingMode;

public class L10nMeasurement {

    /**
     * Unit names appended to the chain; their text must match the halves of the
     * MeasurementConvertMethods keys for a conversion to be found.
     */
    public static class MetricUnit {
        public static final String KILOMETER = "KILOMETER";
        public static final String METER = "METER";
        public static final String CENTIMETER = "CENTIMETER";
        public static final String SQUAREMETER = "SQUAREMETER";
        public static final String KILOGRAM = "KILOGRAM";
    }

    public static class ImperialUnit {
        public static final String MILE = "MILE";
        public static final String FEET = "FEET";
        public static final String INCH = "INCH";
        public static final String SQUAREFEET = "SQUAREFEET";
        public static final String POUND = "POUND";
    }

    public static class Temperature {
        public static final String CELSIUS = "CELSIUS";
        public static final String FAHRENHEIT = "FAHRENHEIT";
    }

    /**
     * Values compared with the stored unit preference in resolveUnitKey; any other stored value
     * leaves the placeholder in the key.
     */
    public static class UnitType {
        public static final String METRIC = "METRIC";
        public static final String IMPERIAL = "IMPERIAL";
    }

    public static String PERCENT = "PERCENT";

    /**
     * Selects which pair of units the placeholder resolves to; the dimension field starts at 0,
     * which matches no case, so a chain with no unit method keeps its placeholder.
     */
    private static class Dimension {
        public static final int DISTANCE = 1;
        public static final int AREA = 2;
        public static final int TEMPERATURE = 3;
        public static final int WEIGHT = 4;
        public static final int LENGTH = 5;
        public static final int SHORT_LENGTH = 6;
    }

    private MeasurementBuilder builder;
    /**
     * Text that resolveUnitKey replaces; a placeholder left unresolved stays in the key and
     * matches no conversion or symbol.
     */
    private final String preferenceTag = "preference";// "preference"
    /**
     * Accumulates across calls and is emptied only by reset().
     */
    private StringBuilder unitChain;
    /**
     * Set by each resolveAndConvert call and read by format right after it; reset() sets it to
     * null.
     */
    private String convertKey;
    /**
     * Last dimension set by a unit method; preference() does not change it, so
     * kilometer().separator().preference() resolves the placeholder as a distance.
     */
    private int dimension;
    /**
     * App id passed to every Shark string lookup in symbol().
     */
    private String appId = "6002";

    public L10nMeasurement() {
        this.builder = NumberFormatFactory.newMeasurementBuilder();
        this.unitChain = new StringBuilder();
    }

    /**
     * Convert value from the source unit to the target unit of the chain
     *
     * @return the converted value, the original value if both units are the same,
     * or -1 if no conversion is known
     */
    @Deprecated
    public double convert(double value) {
        // Shares resolveAndConvert with format, so it also overwrites convertKey.
        return resolveAndConvert(value);
    }

    /**
     * Returns -1 for an empty chain, because the unchanged-value case needs a non-empty key. When
     * no formula matches and both halves name the same unit, for example "MILE_MILE" with 5, the
     * input 5 comes back as is. Any other unmatched key, such as "KILOMETER_POUND" or one still
     * holding the placeholder, stays -1 and is logged only when the Shark configuration is in
     * debug mode.
     */
    private double resolveAndConvert(double value) {
        convertKey = resolveUnitKey();
        // -1 is passed in as the not-found default, which convertByKey returns when no key
        // matches.
        double newValue = convertByKey(value, -1);
        if (newValue == -1 && convertKey.length() > 0) {
            boolean isDefinedConvert = true;
            // A key with no separator or more than two parts never splits into exactly two, so it
            // counts as a missing conversion rather than a same-unit one.
            String[] keys = convertKey.split("_");
            if (keys.length == 2 && keys[0].equals(keys[1])) {
                isDefinedConvert = false;
            }
            if (isDefinedConvert) {
                if (Shark.getConfiguration().isDebug()) {
                    Shark.getConfiguration().getLogIntercepter().logDebug("L10nMeasurement", new RuntimeException("Can't find convert method!"));
                }
            } else {
                newValue = value;
            }
        }
        return newValue;
    }

    /**
     * Compares convertKey with each of the twelve constants ignoring case and applies the matching
     * formula; convertValue comes back unchanged when none matches. convertKey must already be
     * set. Example: "KILOMETER_MILE" with 10 gives 10 * 0.62137 = 6.2137.
     */
    private double convertByKey(double value, double convertValue) {
        double result = convertValue;
        if (convertKey.equalsIgnoreCase(MeasurementConvertMethods.KILOMETER_TO_MILE)) {
            result = MeasurementConvertMethods.kilometersToMiles(value);
        } else if (convertKey.equalsIgnoreCase(MeasurementConvertMethods.MILE_TO_KILOMETER)) {
            result = MeasurementConvertMethods.milesToKilometers(value);
        } else if (convertKey.equalsIgnoreCase(MeasurementConvertMethods.SQUAREMETER_TO_SQUAREFEET)) {
            result = MeasurementConvertMethods.squareMetersToSquareFeet(value);
        } else if (convertKey.equalsIgnoreCase(MeasurementConvertMethods.SQUAREFEET_TO_SQUAREMETER)) {
            result = MeasurementConvertMethods.squareFeetToSquareMeters(value);
        } else if (convertKey.equalsIgnoreCase(MeasurementConvertMethods.CELSIUS_TO_FAHRENHEIT)) {
            result = MeasurementConvertMethods.celsiusToFahrenheit(value);
        } else if (convertKey.equalsIgnoreCase(MeasurementConvertMethods.FAHRENHEIT_TO_CELSIUS)) {
            result = MeasurementConvertMethods.fahrenheitToCelsius(value);
        } else if (convertKey.equalsIgnoreCase(MeasurementConvertMethods.METER_TO_FEET)) {
            result = MeasurementConvertMethods.metersToFeet(value);
        } else if (convertKey.equalsIgnoreCase(MeasurementConvertMethods.FEET_TO_METER)) {
            result = MeasurementConvertMethods.feetToMeters(value);
        } else if (convertKey.equalsIgnoreCase(MeasurementConvertMethods.KILOGRAM_TO_POUND)) {
            result = MeasurementConvertMethods.kilogramsToPounds(value);
        } else if (convertKey.equalsIgnoreCase(MeasurementConvertMethods.POUND_TO_KILOGRAM)) {
            result = MeasurementConvertMethods.poundsToKilograms(value);
        } else if (convertKey.equalsIgnoreCase(MeasurementConvertMethods.INCH_TO_CENTIMETER)) {
            result = MeasurementConvertMethods.inchesToCentimeters(value);
        } else if (convertKey.equalsIgnoreCase(MeasurementConvertMethods.CENTIMETER_TO_INCH)) {
            result = MeasurementConvertMethods.centimetersToInches(value);
        }
        return result;
    }

    /**
     * [get symbol of unit] specify distance - kilometer unit
     *
     * @return L10nMeasurement
     */
    public L10nMeasurement kilometer() {
        dimension = Dimension.DISTANCE;
        unitChain.append(MetricUnit.KILOMETER);
        return this;
    }

    /**
     * [get symbol of unit] specify distance - mile unit
     *
     * @return L10nMeasurement
     */
    public L10nMeasurement mile() {
        dimension = Dimension.DISTANCE;
        unitChain.append(ImperialUnit.MILE);
        return this;
    }

    /**
     * specify it depends on user's current unit system
     *
     * @return L10nMeasurement
     */
    public L10nMeasurement preference() {
        // Adds only the placeholder and leaves dimension as it was, so a unit method must also
        // appear in the chain for the placeholder to resolve.
        unitChain.append(preferenceTag);
        return this;
    }

    /**
     * [separate unit types]
     *
     * @return L10nMeasurement
     */
    public L10nMeasurement separator() {
        // Needed between source and target: format and the same-unit check split on "_" and expect
        // exactly two parts.
        unitChain.append("_");
        return this;
    }

    /**
     * [get symbol of unit] specify area - square meter
     *
     * @return L10nMeasurement
     */
    public L10nMeasurement squareMeter() {
        dimension = Dimension.AREA;
        unitChain.append(MetricUnit.SQUAREMETER);
        return this;
    }

    /**
     * [get symbol of unit] specify area - square feet
     *
     * @return L10nMeasurement
     */
    public L10nMeasurement squareFeet() {
        dimension = Dimension.AREA;
        unitChain.append(ImperialUnit.SQUAREFEET);
        return this;
    }

    /**
     * [get symbol of unit] specify length - meter
     *
     * @return L10nMeasurement
     */
    public L10nMeasurement meter() {
        dimension = Dimension.LENGTH;
        unitChain.append(MetricUnit.METER);
        return this;
    }

    /**
     * [get symbol of unit] specify length - feet
     *
     * @return L10nMeasurement
     */
    public L10nMeasurement feet() {
        dimension = Dimension.LENGTH;
        unitChain.append(ImperialUnit.FEET);
        return this;
    }

    /**
     * [get symbol of unit] specify weight - kilogram
     *
     * @return L10nMeasurement
     */
    public L10nMeasurement kilogram() {
        dimension = Dimension.WEIGHT;
        unitChain.append(MetricUnit.KILOGRAM);
        return this;
    }

    /**
     * [get symbol of unit] specify weight - pound
     *
     * @return L10nMeasurement
     */
    public L10nMeasurement pound() {
        dimension = Dimension.WEIGHT;
        unitChain.append(ImperialUnit.POUND);
        return this;
    }

    /**
     * [get symbol of unit] specify short length - centimeter
     *
     * @return L10nMeasurement
     */
    public L10nMeasurement centimeter() {
        dimension = Dimension.SHORT_LENGTH;
        unitChain.append(MetricUnit.CENTIMETER);
        return this;
    }

    /**
     * [get symbol of unit] specify short length - inch
     *
     * @return L10nMeasurement
     */
    public L10nMeasurement inch() {
        dimension = Dimension.SHORT_LENGTH;
        unitChain.append(ImperialUnit.INCH);
        return this;
    }

    /**
     * [get symbol of unit] specify temperature - celsius
     *
     * @return L10nMeasurement
     */
    public L10nMeasurement celsius() {
        dimension = Dimension.TEMPERATURE;
        unitChain.append(Temperature.CELSIUS);
        return this;
    }

    /**
     * [get symbol of unit] specify temperature - fahrenheit
     *
     * @return L10nMeasurement
     */
    public L10nMeasurement fahrenheit() {
        dimension = Dimension.TEMPERATURE;
        unitChain.append(Temperature.FAHRENHEIT);
        return this;
    }

    /**
     * Keeps the builder the setter returns; formatting options take effect in format() and survive
     * reset().
     */
    public L10nMeasurement setGrouping(boolean grouping) {
        this.builder = this.builder.setGroupingUsed(grouping);
        return this;
    }

    public L10nMeasurement setRoundingMode(RoundingMode mode) {
        this.builder = this.builder.setRoundingMode(mode);
        return this;
    }

    /**
     * Passes digits to the builder as the minimum number of fraction digits.
     */
    public L10nMeasurement setSignificantDigits(int digits) {
        this.builder = this.builder.setMinimumFractionDigits(digits);
        return this;
    }

    /**
     * Passes digits to the builder as the maximum number of fraction digits.
     */
    public L10nMeasurement setFractionDigits(int digits) {
        this.builder = this.builder.setMaximumFractionDigits(digits);
        return this;
    }

    /**
     * Return the localized symbol of the target unit of the chain
     *
     * @return unit symbol, or null if none is found
     */
    @Deprecated
    public String symbol() {
        String unitKey = resolveUnitKey();
        String symbolText = null;
        if (unitKey.length() > 0) {
            // With exactly two parts the target half is used; otherwise the first part is used,
            // for example "KILOMETER_", which split reduces to ["KILOMETER"], or a key with three
            // parts.
            if (unitKey.contains("_")) {
                String[] keys = unitKey.split("_");
                if (keys.length == 2) {
                    unitKey = keys[1];
                } else {
                    unitKey = keys[0];
                }
            }
            // Checks use endsWith, so their order matters: KILOMETER and SQUAREMETER both end in
            // METER and are tested before the meter branch, which also excludes CENTIMETER, and
            // SQUAREFEET is tested before FEET.
            if (unitKey.endsWith(Temperature.CELSIUS)) {
                symbolText = Shark.getStringWithAppid(appId, R.string.key_temperature_celsius_symbol);
            } else if (unitKey.endsWith(Temperature.FAHRENHEIT)) {
                symbolText = Shark.getStringWithAppid(appId, R.string.key_temperature_fahrenheit_symbol);
            } else if (unitKey.endsWith(MetricUnit.KILOMETER)) {
                symbolText = Shark.getStringWithAppid(appId, R.string.key_units_metric_distance);
            } else if (unitKey.endsWith(MetricUnit.SQUAREMETER)) {
                symbolText = Shark.getStringWithAppid(appId, R.string.key_units_metric_area);
            } else if (unitKey.endsWith(ImperialUnit.MILE)) {
                symbolText = Shark.getStringWithAppid(appId, R.string.key_units_imperial_distance);
            } else if (unitKey.endsWith(ImperialUnit.SQUAREFEET)) {
                symbolText = Shark.getStringWithAppid(appId, R.string.key_units_imperial_area);
            } else if (unitKey.endsWith(MetricUnit.METER) && !unitKey.endsWith(MetricUnit.CENTIMETER)) {
                symbolText = Shark.getStringWithAppid(appId, R.string.key_units_metric_distance_meter);
            } else if (unitKey.endsWith(ImperialUnit.FEET)) {
                symbolText = Shark.getStringWithAppid(appId, R.string.key_units_imperial_distance_feet);
            } else if (unitKey.endsWith(MetricUnit.KILOGRAM)) {
                symbolText = Shark.getStringWithAppid(appId, R.string.key_units_metric_weight_kilogram);
            } else if (unitKey.endsWith(ImperialUnit.POUND)) {
                symbolText = Shark.getStringWithAppid(appId, R.string.key_units_imperial_weight_pound);
            } else if (unitKey.endsWith(ImperialUnit.INCH)) {
                symbolText = Shark.getStringWithAppid(appId, R.string.key_units_imperial_distance_inch);
            } else if (unitKey.endsWith(MetricUnit.CENTIMETER)) {
                symbolText = Shark.getStringWithAppid(appId, R.string.key_units_metric_distance_centimeter);
            } else {
                // Reached by an unresolved placeholder or an unknown unit name; unlike the log in
                // resolveAndConvert, this one is not limited to debug mode, and null is returned.
                Shark.getConfiguration().getLogIntercepter().logDebug("L10nMeasurement", new RuntimeException("Can't find symbol!"));
            }
        } else {
            // Empty chain, for example right after reset() with no units added.
            Shark.getConfiguration().getLogIntercepter().logDebug("L10nMeasurement", new RuntimeException("Can't call symbol, Wrong Chain"));
        }
        return symbolText;
    }

    /**
     * Return the converted value formatted for the target unit of the chain
     *
     * @return formatted value, or an empty string if the chain has no target unit
     */
    public String format(double value) {
        // Also refreshes convertKey, which the split below reads.
        double newValue = resolveAndConvert(value);

        String[] keys = convertKey.split("_");
        // Chains without a target half, such as "KILOMETER" or "KILOMETER_", split into fewer than
        // two parts and format to an empty string.
        if (keys.length == 2 && !keys[1].isEmpty()) {
            String measurementType = keys[1];
            // The target unit name becomes the measurement type, for example "MILE" for
            // "KILOMETER_MILE".
            return L10nNumberManager.formatNumber(newValue, this.builder.setMeasurementType(measurementType)).toString();
        }
        return "";
    }

    /**
     * Dimension and builder options are kept, so a later chain made only of preference() would
     * still resolve against the old dimension.
     */
    public void reset() {
        this.convertKey = null;
        unitChain.delete(0, unitChain.length());
    }

    /**
     * Returns the chain text with every "preference" occurrence replaced by the unit that the
     * stored preference picks for the current dimension. If the stored value is empty or not one
     * of the two expected names, the chain comes back unchanged.
     */
    private String resolveUnitKey() {
        String chain = unitChain.toString();
        String targetKey = chain;
        if (chain.contains(preferenceTag)) {
            switch (dimension) {
                case Dimension.DISTANCE: {
                    // Example: chain "KILOMETER_preference" with a stored "IMPERIAL" becomes
                    // "KILOMETER_MILE"; with "METRIC" it becomes "KILOMETER_KILOMETER", which
                    // resolveAndConvert returns unconverted.
                    String unit = I10nStoreManager.getInstance(Shark.getContext()).getUnitPreference();
                    if (!TextUtils.isEmpty(unit)) {
                        if (unit.equals(UnitType.METRIC)) {
                            targetKey = chain.replace(preferenceTag, MetricUnit.KILOMETER);
                        } else if (unit.equals(UnitType.IMPERIAL)) {
                            targetKey = chain.replace(preferenceTag, ImperialUnit.MILE);
                        }
                    }
                    break;
                }
                case Dimension.AREA: {
                    String unit = I10nStoreManager.getInstance(Shark.getContext()).getUnitPreference();
                    if (!TextUtils.isEmpty(unit)) {
                        if (unit.equals(UnitType.METRIC)) {
                            targetKey = chain.replace(preferenceTag, MetricUnit.SQUAREMETER);
                        } else if (unit.equals(UnitType.IMPERIAL)) {
                            targetKey = chain.replace(preferenceTag, ImperialUnit.SQUAREFEET);
                        }
                    }
                    break;
                }
                case Dimension.WEIGHT: {
                    String unit = I10nStoreManager.getInstance(Shark.getContext()).getUnitPreference();
                    if (!TextUtils.isEmpty(unit)) {
                        if (unit.equals(UnitType.METRIC)) {
                            targetKey = chain.replace(preferenceTag, MetricUnit.KILOGRAM);
                        } else if (unit.equals(UnitType.IMPERIAL)) {
                            targetKey = chain.replace(preferenceTag, ImperialUnit.POUND);
                        }
                    }
                    break;
                }
                // LENGTH pairs meters with feet, while SHORT_LENGTH below pairs centimeters with
                // inches.
                case Dimension.LENGTH: {
                    String unit = I10nStoreManager.getInstance(Shark.getContext()).getUnitPreference();
                    if (!TextUtils.isEmpty(unit)) {
                        if (unit.equals(UnitType.METRIC)) {
                            targetKey = chain.replace(preferenceTag, MetricUnit.METER);
                        } else if (unit.equals(UnitType.IMPERIAL)) {
                            targetKey = chain.replace(preferenceTag, ImperialUnit.FEET);
                        }
                    }
                    break;
                }
                case Dimension.SHORT_LENGTH: {
                    String unit = I10nStoreManager.getInstance(Shark.getContext()).getUnitPreference();
                    if (!TextUtils.isEmpty(unit)) {
                        if (unit.equals(UnitType.METRIC)) {
                            targetKey = chain.replace(preferenceTag, MetricUnit.CENTIMETER);
                        } else if (unit.equals(UnitType.IMPERIAL)) {
                            targetKey = chain.replace(preferenceTag, ImperialUnit.INCH);
                        }
                    }
                    break;
                }
                case Dimension.TEMPERATURE: {
                    // Temperature reads its own stored preference and compares it with the Celsius
                    // and Fahrenheit names rather than METRIC or IMPERIAL.
                    String unit = I10nStoreManager.getInstance(Shark.getContext()).getTemperaturePreference();
                    if (!TextUtils.isEmpty(unit)) {
                        if (unit.equals(Temperature.CELSIUS)) {
                            targetKey = chain.replace(preferenceTag, Temperature.CELSIUS);
                        } else if (unit.equals(Temperature.FAHRENHEIT)) {
                            targetKey = chain.replace(preferenceTag, Temperature.FAHRENHEIT);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
        return targetKey;
    }
}
