/*
 * Static entry points that each return a new, unconfigured builder, so callers never share
 * settings through this factory.
 */
package com.ctrip.ibu.localization.l10n.number.factory;

public class NumberFormatFactory {
    public static NumberBuilder newNumberBuilder() {
        return new NumberBuilder();
    }

    public static MeasurementBuilder newMeasurementBuilder() {
        return new MeasurementBuilder();
    }

    public static ShortNumberBuilder newShortNumberBuilder() {
        return new ShortNumberBuilder();
    }

    public static CurrencyBuilder newCurrencyBuilder() {
        return new CurrencyBuilder();
    }

}
