/*
 * Holds a card made from a link: its title, text, image and link as strings, each read and written
 * through its getter and setter, all null until set.
 */
package com.ctrip.implus.lib.network.model;

/**
 * The card the server made from a link.
 */
public class CardMessageInfo {

    private String title;
    private String content;
    private String img;
    private String link;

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

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
