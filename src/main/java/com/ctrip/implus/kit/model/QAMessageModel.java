/*
 * Builds a QAMessageModel from a fastjson message root. The ext object is mapped onto QAMsgModel
 * to get the question list and the switchHuman value from its suggest field. If ext also has a
 * decorates array, that array is re-read with org.json, parsed into a QADecorate tree and
 * converted into answers by RichTextMsgModel.
 */
package com.ctrip.implus.kit.model;

import android.text.SpannableStringBuilder;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.model.QAMsgModel;
import com.ctrip.implus.lib.model.QuestionItemModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class QAMessageModel {

    public List<QuestionItemModel> qaList;
    public List<RichTextMsgModel.Answer> answerList;
    public String qaTitle;
    public SpannableStringBuilder anserSpan;
    public int switchHuman;

    public static QAMessageModel parseJson(com.alibaba.fastjson.JSONObject rootObject) {
        if (rootObject == null)
            return null;
        QAMessageModel model = new QAMessageModel();
        QAMsgModel qMessage = rootObject.getObject("ext", QAMsgModel.class);

        if (qMessage != null) {
            if (qMessage.getQuestion() != null) {
                model.qaList = qMessage.getQuestion().getQuestionList();

                // Fallback when no question items exist: builds them from the parallel questions
                // and qGuids lists, attaching a guid only where that list reaches index i. With 3
                // questions and 2 guids, the third item has no guid.
                if (model.qaList == null || model.qaList.size() == 0) {
                    if (model.qaList == null) {
                        model.qaList = new ArrayList<>();
                    }
                    if (qMessage.getQuestion().getQuestions() != null && qMessage.getQuestion().getQuestions().size() > 0) {
                        for (int i = 0; i < qMessage.getQuestion().getQuestions().size(); i++) {
                            QuestionItemModel itemModel = new QuestionItemModel();
                            itemModel.setQuestionStr(qMessage.getQuestion().getQuestions().get(i));
                            if (qMessage.getQuestion().getqGuids() != null && qMessage.getQuestion().getqGuids().size() > i) {
                                itemModel.setRelationGuid(qMessage.getQuestion().getqGuids().get(i));
                            }
                            model.qaList.add(itemModel);
                        }
                    }
                }
            }
            model.switchHuman = qMessage.getSuggest();
        }

        // A missing "ext" makes getJSONObject return null, so that case is checked first.
        if (rootObject.getJSONObject("ext") == null || !rootObject.getJSONObject("ext").containsKey("decorates")) {
            return model;
        }
        // Serialized and parsed again because QADecorate.parseJson takes an org.json array, not a
        // fastjson one.
        String jsonStr = rootObject.getJSONObject("ext").toJSONString();
        org.json.JSONObject json = null;
        JSONArray decorates = null;
        try {
            json = new org.json.JSONObject(jsonStr);
            decorates = json.getJSONArray("decorates");
        } catch (JSONException e) {
            // If decorates is not a JSON array, the model is returned without answers.
            e.printStackTrace();
            return model;
        }
        QADecorate decorate = QADecorate.parseJson(null, decorates);
        model.answerList = RichTextMsgModel.parseRichText(decorate.decorates);
        return model;
    }
}
