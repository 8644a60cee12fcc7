/*
 * Holds a message's translated text with the code of the supplier that produced it and a label for
 * that source, all plain strings set through the accessors and null until set.
 */
package com.ctrip.implus.lib.network.model;

/**
 * The translation of a message, who made it (supplier code) and the label of that source.
 */
public class TranslateInfo {

    private String text;
    private String supplier;
    private String source;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSupplier() {
        return supplier;
    }

    public void setSupplier(String supplier) {
        this.supplier = supplier;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
