/*
 * A checked exception, so callers must handle it; it carries only a fixed message.
 */
package com.ctrip.ibu.localization.site.exception;

/**
 * The locale list could not be read.
 */
public class LocaleLoadException extends Exception {
    public LocaleLoadException() {
        super("locale list can not be loaded");
    }
}
