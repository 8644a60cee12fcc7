/*
 * Describes one suggested question: its id, display text, a related guid and a leaf flag, each
 * held as a plain field with a getter and setter. The leaf flag is false until it is set.
 */
package com.ctrip.implus.lib.model;

public class QuestionItemModel {
    private String questionId;
    private String questionStr;
    private String relationGuid;
    private boolean isleaf;

    public String getQuestionId() {
        return questionId;
    }

    public String getQuestionStr() {
        return questionStr;
    }

    public String getRelationGuid() {
        return relationGuid;
    }

    /**
     * The accessor name repeats the "is" prefix of the field, giving isIsleaf.
     */
    public boolean isIsleaf() {
        return isleaf;
    }

    public void setIsleaf(boolean isleaf) {
        this.isleaf = isleaf;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setQuestionStr(String questionStr) {
        this.questionStr = questionStr;
    }

    public void setRelationGuid(String relationGuid) {
        this.relationGuid = relationGuid;
    }
}
