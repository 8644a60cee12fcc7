/*
 * Describes one customer demand question: its id and text, whether it has already been asked, and
 * a message body string, all plain bean properties with no logic.
 */
package com.ctrip.implus.lib.network.model;

/**
 * 客户需求实体
 */
public class CollectDemandModel {

    private String questionId;
    private String content;
    /**
     * Defaults to false until setAsked is called; the isAsked/setAsked pair exposes it as the bean
     * property asked.
     */
    private boolean isAsked;
    private String messageBody;

    public String getContent() {
        return content;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public String getQuestionId() {
        return questionId;
    }

    public boolean isAsked() {
        return isAsked;
    }

    public void setAsked(boolean asked) {
        isAsked = asked;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMessageBody(String messageBody) {
        this.messageBody = messageBody;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }
}
