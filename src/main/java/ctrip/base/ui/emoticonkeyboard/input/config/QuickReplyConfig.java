/*
 * Holds a named list of quick-reply strings; copy() builds a new instance that shares the same
 * list object instead of duplicating its entries.
 */
package ctrip.base.ui.emoticonkeyboard.input.config;

import ctrip.foundation.ProguardKeep;

import java.util.List;

/**
 * 快捷回复内容
 */
@ProguardKeep
public class QuickReplyConfig {
    public String name;
    public List<String> quickReplyList;


    public QuickReplyConfig() {
    }

    public QuickReplyConfig copy() {
        return new QuickReplyConfig(name, quickReplyList);
    }

    public QuickReplyConfig(String name, List<String> quickReplyList) {
        this.name = name;
        this.quickReplyList = quickReplyList;
    }
}
