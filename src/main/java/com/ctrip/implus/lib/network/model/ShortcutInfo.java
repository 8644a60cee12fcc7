/*
 * Holds one quick reply as plain fields set and read through the accessors: a title, the text
 * shown, the substrings of it to highlight, the message sent when it is chosen, and an optional
 * edit label with its link. Nothing here checks that the highlights occur in the content or that
 * editUrl is well formed, and a missing list or string stays null.
 */
package com.ctrip.implus.lib.network.model;

import java.util.List;

/**
 * A quick reply shown over the chat's input: its text, the parts to highlight, the message it sends and an optional edit link.
 */
public class ShortcutInfo {

    private String title;
    private String content;
    private List<String> highlights;
    private String richMessage;
    private String editTxt;
    private String editUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getHighlights() {
        return highlights;
    }

    public void setHighlights(List<String> highlights) {
        this.highlights = highlights;
    }

    public String getRichMessage() {
        return richMessage;
    }

    public void setRichMessage(String richMessage) {
        this.richMessage = richMessage;
    }

    public String getEditTxt() {
        return editTxt;
    }

    public void setEditTxt(String editTxt) {
        this.editTxt = editTxt;
    }

    public String getEditUrl() {
        return editUrl;
    }

    public void setEditUrl(String editUrl) {
        this.editUrl = editUrl;
    }
}
