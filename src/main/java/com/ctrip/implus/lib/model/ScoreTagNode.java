/*
 * Holds one evaluation tag as plain fields: the grade it belongs to, its detail type and its text,
 * each read and written through a getter and setter.
 */
package com.ctrip.implus.lib.model;

/**
 * A tag the customer may pick in an evaluation, for one grade (detail type 2 asks for text).
 */
public class ScoreTagNode {

    private int grade;
    private int detailType;
    private String content;

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public int getDetailType() {
        return detailType;
    }

    public void setDetailType(int detailType) {
        this.detailType = detailType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
