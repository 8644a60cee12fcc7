/*
 * Plain data holder for one row of MULTI_LANGUAGE. MultiLanguageDao builds it with the all-fields
 * constructor, whose argument order matches the table's columns, and refreshes it through the
 * setters.
 */
package com.ctrip.ibu.localization.shark.dao.shark;

/**
 * One translation row of the shark database: app id, key, language ("en-US") and value.
 */
public class MultiLanguage {
    /**
     * Row id. It stays null on a new object until MultiLanguageDao stores the row id after an
     * insert.
     */
    private Long id;
    /**
     * Boxed, so a missing app id is stored as NULL, and NULLs never clash in the table's UNIQUE
     * constraint.
     */
    private Integer sharkApplicationId;
    private String key;
    private String language;
    private String value;

    public MultiLanguage() {
    }

    public MultiLanguage(Long id, Integer sharkApplicationId, String key, String language, String value) {
        this.id = id;
        this.sharkApplicationId = sharkApplicationId;
        this.key = key;
        this.language = language;
        this.value = value;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getSharkApplicationId() {
        return sharkApplicationId;
    }

    public void setSharkApplicationId(Integer sharkApplicationId) {
        this.sharkApplicationId = sharkApplicationId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
