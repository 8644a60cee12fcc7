/*
 * Groups two lists of rating tags, evaluation tags and score tags, each returned and replaced as a
 * whole through its accessors.
 */
package com.ctrip.implus.lib.model;

import java.util.List;

public class ScoreTagInfo {
    /**
     * Both fields are package-private and null until set, so other classes in this package can
     * also read or assign them directly.
     */
    List<EvaluateTagNode> evaluateTagNodeList;
    List<ScoreTagNode> scoreTagNodeList;

    public List<EvaluateTagNode> getEvaluateTagNodeList() {
        return evaluateTagNodeList;
    }

    public List<ScoreTagNode> getScoreTagNodeList() {
        return scoreTagNodeList;
    }

    public void setEvaluateTagNodeList(List<EvaluateTagNode> evaluateTagNodeList) {
        this.evaluateTagNodeList = evaluateTagNodeList;
    }

    public void setScoreTagNodeList(List<ScoreTagNode> scoreTagNodeList) {
        this.scoreTagNodeList = scoreTagNodeList;
    }
}
