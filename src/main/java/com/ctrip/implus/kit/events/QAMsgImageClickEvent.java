/*
 * Carries an image click in a QA message, holding either a single url or a url list with a
 * position.
 */
package com.ctrip.implus.kit.events;

import java.util.List;

public class QAMsgImageClickEvent {
    public String url;
    public List<String> urlList;
    public int currentPos = 0;
    /**
     * Single-url form: urlList stays null and currentPos stays 0.
     */
    public QAMsgImageClickEvent(String url) {
        this.url = url;
    }

    /**
     * List form: url stays null, and pos is stored without any range check against the list size.
     */
    public QAMsgImageClickEvent(List<String> urlList, int pos) {
        this.urlList = urlList;
        this.currentPos = pos;
    }
}
