/*
 * Holds the twelve conversion keys that L10nMeasurement matches, ignoring case, against its
 * resolved "SOURCE_TARGET" chain, plus the fixed factors and formulas behind them. Each unit pair
 * uses one factor, multiplying in one direction and dividing in the other, so a round trip returns
 * the input up to floating-point rounding.
 */
package com.ctrip.ibu.localization.l10n.measurement;

public class MeasurementConvertMethods {
    // Constants
    public static final String KILOMETER_TO_MILE = "KILOMETER_MILE";
    /**
     * Each key is two unit names joined by "_", the same text that L10nMeasurement's unit methods
     * and separator() produce.
     */
    public static final String MILE_TO_KILOMETER = "MILE_KILOMETER";
    public static final String SQUAREMETER_TO_SQUAREFEET = "SQUAREMETER_SQUAREFEET";
    public static final String SQUAREFEET_TO_SQUAREMETER = "SQUAREFEET_SQUAREMETER";
    public static final String CELSIUS_TO_FAHRENHEIT = "CELSIUS_FAHRENHEIT";
    public static final String FAHRENHEIT_TO_CELSIUS = "FAHRENHEIT_CELSIUS";
    public static final String METER_TO_FEET = "METER_FEET";
    public static final String FEET_TO_METER = "FEET_METER";
    public static final String KILOGRAM_TO_POUND = "KILOGRAM_POUND";
    public static final String POUND_TO_KILOGRAM = "POUND_KILOGRAM";
    public static final String INCH_TO_CENTIMETER = "INCH_CENTIMETER";
    public static final String CENTIMETER_TO_INCH = "CENTIMETER_INCH";

    // Conversion factors
    public static final Double KM_TO_MILE_FACTOR = 0.62137;
    public static final Double CM_PER_INCH = 2.54;
    public static final Double FEET_PER_METER = 3.2808;
    public static final Double SQFT_PER_SQM = 10.764;
    public static final Double CELSIUS_FAHRENHEIT_SCALE = 1.8;
    public static final Double POUND_PER_KILOGRAM = 2.2046;

    public static double kilometersToMiles(double kilometers) {
        return kilometers * KM_TO_MILE_FACTOR;
    }

    /**
     * The factor is rounded, so 1 mile gives 1 / 0.62137 ≈ 1.6093 km.
     */
    public static double milesToKilometers(double miles) {
        return miles / KM_TO_MILE_FACTOR;
    }

    public static double squareMetersToSquareFeet(double sqm) {
        // Example: 10 square meters gives 107.64 square feet.
        return sqm * SQFT_PER_SQM;
    }

    public static double squareFeetToSquareMeters(double sqft) {
        return sqft / SQFT_PER_SQM;
    }

    public static double celsiusToFahrenheit(double celsius) {
        // Example: 100 °C gives 100 * 1.8 + 32 = 212 °F.
        return (celsius * CELSIUS_FAHRENHEIT_SCALE) + 32;
    }

    public static double fahrenheitToCelsius(double fahrenheit) {
        // Removes the offset before scaling: 212 °F gives (212 - 32) / 1.8 = 100 °C.
        return (fahrenheit - 32) / CELSIUS_FAHRENHEIT_SCALE;
    }

    public static double metersToFeet(double meters) {
        return meters * FEET_PER_METER;
    }

    public static double feetToMeters(double feet) {
        return feet / FEET_PER_METER;
    }

    public static double kilogramsToPounds(double kilograms) {
        return kilograms * POUND_PER_KILOGRAM;
    }

    public static double poundsToKilograms(double pounds) {
        return pounds / POUND_PER_KILOGRAM;
    }

    public static double inchesToCentimeters(double inches) {
        // Example: 2 inches gives 2 * 2.54 = 5.08 cm.
        return inches * CM_PER_INCH;
    }

    public static double centimetersToInches(double centimeters) {
        return centimeters / CM_PER_INCH;
    }
}
