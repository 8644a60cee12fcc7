/*
 * Plain serializable bean for one currency, carrying an id, name, symbol and sharkKey. Every field
 * is marked Expose, so a Gson instance that keeps only exposed fields reads and writes all four.
 */
package com.ctrip.ibu.localization.site.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class IBUCurrency implements Serializable {

    @Expose
    private Long id;
    @Expose
    private String name;
    @Expose
    private String symbol;
    @Expose
    private String sharkKey;

    /**
     * Leaves every field null; callers fill it through the setters.
     */
    public IBUCurrency() {
    }

    public IBUCurrency(Long id, String name, String symbol, String sharkKey) {
        this.id = id;
        this.name = name;
        this.symbol = symbol;
        this.sharkKey = sharkKey;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSharkKey() {
        return this.sharkKey;
    }

    public void setSharkKey(String sharkKey) {
        this.sharkKey = sharkKey;
    }

    public String getSymbol() {
        return this.symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    /**
     * Quotes the string fields but not id, so a null name prints as name='null' while a null id
     * prints as id=null.
     */
    @Override public String toString() {
        return "IBUCurrency{" +
            "id=" + id +
            ", name='" + name + '\'' +
            ", symbol='" + symbol + '\'' +
            ", sharkKey='" + sharkKey + '\'' +
            '}';
    }
}
