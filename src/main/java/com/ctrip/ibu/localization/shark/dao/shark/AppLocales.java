/*
 * A mutable bean with a no-argument constructor and getters and setters for all three fields, so
 * it can be filled field by field or in one constructor call. The id is a boxed Long and may stay
 * null.
 */
package com.ctrip.ibu.localization.shark.dao.shark;

/**
 * A locale the translations exist for ("en-US"), with the locale it falls back to ("en-XX"), if any.
 */
public class AppLocales {
    private Long id;
    private String locale;
    private String baseLocale;

    public AppLocales() {
    }

    public AppLocales(Long id, String locale, String baseLocale) {
        this.id = id;
        this.locale = locale;
        this.baseLocale = baseLocale;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getBaseLocale() {
        return baseLocale;
    }

    public void setBaseLocale(String baseLocale) {
        this.baseLocale = baseLocale;
    }
}
