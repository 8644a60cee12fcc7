/*
 * Carries one robot question-and-answer reply: the answer text, tokens and request data as
 * strings, flags for idle state and hand-over to a human agent, a numeric suggestion value, and a
 * nested QuestionModel with follow-up questions. Every member is a plain field with a getter and
 * setter, and no method checks or derives anything. Unset references stay null, booleans false and
 * the int 0.
 */
package com.ctrip.implus.lib.model;

import java.util.List;

public class QAMsgModel {
    private String recRequest;
    private String aiToken;
    private String answer;
    private QuestionModel question;
    private boolean leisure;
    /**
     * The property is read and written under this exact spelling, through isSwithHumanAgent and
     * setSwithHumanAgent.
     */
    private boolean swithHumanAgent;
    /**
     * A plain int with no range check; it is 0 until setSuggest is called.
     */
    private int suggest;
    private String thirdPartytoken;
    /**
     * Stored as given, with no link enforced to the hand-over flag above.
     */
    private String toManualReason;

    public String getAiToken() {
        return aiToken;
    }

    public String getAnswer() {
        return answer;
    }

    public QuestionModel getQuestion() {
        return question;
    }

    public String getRecRequest() {
        return recRequest;
    }

    public int getSuggest() {
        return suggest;
    }

    public String getThirdPartytoken() {
        return thirdPartytoken;
    }

    public String getToManualReason() {
        return toManualReason;
    }

    public boolean isLeisure() {
        return leisure;
    }

    public boolean isSwithHumanAgent() {
        return swithHumanAgent;
    }

    public void setAiToken(String aiToken) {
        this.aiToken = aiToken;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setLeisure(boolean leisure) {
        this.leisure = leisure;
    }

    public void setQuestion(QuestionModel question) {
        this.question = question;
    }

    public void setRecRequest(String recRequest) {
        this.recRequest = recRequest;
    }

    public void setSuggest(int suggest) {
        this.suggest = suggest;
    }

    public void setSwithHumanAgent(boolean swithHumanAgent) {
        this.swithHumanAgent = swithHumanAgent;
    }

    public void setThirdPartytoken(String thirdPartytoken) {
        this.thirdPartytoken = thirdPartytoken;
    }

    public void setToManualReason(String toManualReason) {
        this.toManualReason = toManualReason;
    }

    /**
     * The questions a robot answer suggests: as items, or as texts with their guids.
     */
    public static class QuestionModel {

        /**
         * Null until set; the getters return the stored list itself, so changes a caller makes to
         * it are seen by this model.
         */
        private List<QuestionItemModel> questionList;
        private List<String> questions;
        private List<String> qGuids;

        public List<QuestionItemModel> getQuestionList() {
            return questionList;
        }

        public void setQuestionList(List<QuestionItemModel> questionList) {
            this.questionList = questionList;
        }

        public List<String> getQuestions() {
            return questions;
        }

        public void setQuestions(List<String> questions) {
            this.questions = questions;
        }

        /**
         * The getter is named getqGuids while the setter is setQGuids, so code that pairs
         * accessors by name has to use these exact spellings.
         */
        public List<String> getqGuids() {
            return qGuids;
        }

        public void setQGuids(List<String> qGuids) {
            this.qGuids = qGuids;
        }
    }
}
