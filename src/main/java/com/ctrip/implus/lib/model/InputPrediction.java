/*
 * Holds one predicted-input suggestion: the matched keyword, a question and its answer, two guids,
 * and a flag for showing the artificial button. other keeps extra data as JSON text, and
 * getNumAsked parses it again on each call to pull out one field. toString prints every field.
 */
package com.ctrip.implus.lib.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class InputPrediction {

    private String keyWord;//关键词
    private String relationGuid;
    private String questionGuid;
    private String answer;//答案
    private String question;//问题
    private String other;//其他信息，json格式

    private boolean isShowArtificial;//是否显示转人工按钮，true为显示


    public String getAnswer() {
        return answer;
    }


    public String getKeyWord() {
        return keyWord;
    }


    /**
     * Returns null whenever anything fails, including a null or unparseable other, because any
     * exception, a NullPointerException included, is caught. It also returns null when the key is
     * absent. For example, {"numAsked":"12"} gives "12".
     */
    public String getNumAsked() {
        String numAsked = null;
        try {
            JSONObject jsonObject = JSON.parseObject(other);
            numAsked = jsonObject.getString("numAsked");
        } catch (Exception e) {
            return null;
        }
        return numAsked;
    }

    public String getOther() {
        return other;
    }

    public String getQuestion() {
        return question;
    }

    public String getQuestionGuid() {
        return questionGuid;
    }

    public String getRelationGuid() {
        return relationGuid;
    }

    public boolean isShowArtificial() {
        return isShowArtificial;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setQuestionGuid(String questionGuid) {
        this.questionGuid = questionGuid;
    }

    public void setRelationGuid(String relationGuid) {
        this.relationGuid = relationGuid;
    }

    public void setShowArtificial(boolean showArtificial) {
        isShowArtificial = showArtificial;
    }

    @Override
    public String toString() {
        return "AIQuestion{" +
                "keyWord='" + keyWord + '\'' +
                ", relationGuid='" + relationGuid + '\'' +
                ", questionGuid='" + questionGuid + '\'' +
                ", answer='" + answer + '\'' +
                ", question='" + question + '\'' +
                ", isShowArtificial=" + isShowArtificial +
                ", other=" + other +
                '}';
    }
}
