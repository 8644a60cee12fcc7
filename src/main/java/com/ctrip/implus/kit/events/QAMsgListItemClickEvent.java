/*
 * Carries the question item model from a clicked QA list entry.
 */
package com.ctrip.implus.kit.events;

import com.ctrip.implus.lib.model.QuestionItemModel;

public class QAMsgListItemClickEvent {
    public QuestionItemModel model;
    public QAMsgListItemClickEvent(QuestionItemModel model) {
        this.model = model;
    }

}
