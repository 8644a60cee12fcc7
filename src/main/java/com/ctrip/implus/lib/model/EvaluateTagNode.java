/*
 * Describes one node of an evaluation tag tree. subEvaluateEntitys holds the child nodes of the
 * same type, so a whole tree hangs from one root. The fields have package access, so code in this
 * package can read them without the getters.
 */
package com.ctrip.implus.lib.model;

import java.util.List;

public class EvaluateTagNode {

    int EntiyType;
    String value;
    String  display;
    List<EvaluateTagNode> subEvaluateEntitys;

    public String getDisplay() {
        return display;
    }

    public int getEntiyType() {
        return EntiyType;
    }

    public List<EvaluateTagNode> getSubEvaluateEntitys() {
        return subEvaluateEntitys;
    }

    public String getValue() {
        return value;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public void setEntiyType(int entiyType) {
        EntiyType = entiyType;
    }

    public void setSubEvaluateEntitys(List<EvaluateTagNode> subEvaluateEntitys) {
        this.subEvaluateEntitys = subEvaluateEntitys;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
