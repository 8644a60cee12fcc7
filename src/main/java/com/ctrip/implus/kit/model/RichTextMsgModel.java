/*
 * Turns a list of QADecorate nodes into one Answer per top-level node, each holding a
 * SpannableString of that node's text with styling and click actions. parseRichText puts a default
 * text appearance over the whole string, then parseAnswer walks the node and its nested decorates.
 * The Answer's spannableIndex acts as a cursor that each node moves forward by its text length.
 * Image nodes give an imgUrl instead of spans.
 */
package com.ctrip.implus.kit.model;

import android.common.lib.logcat.L;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.URLHandler;
import com.ctrip.implus.kit.utils.URLUtils;
import com.ctrip.implus.kit.view.widget.RichTextClickableSpan;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class RichTextMsgModel {

    //解析单个qaDecorate
    private static void parseAnswer(Answer answer, QADecorate model) {
        parseAnswer(answer, model, false);
    }

    //解析单个qaDecorate
    private static void parseAnswer(final Answer answer, final QADecorate decorate, boolean isMyMsg) {
        if (decorate == null || answer == null) {
            return;
        }
        if (StringUtils.isEquals(decorate.tag, "img")) {
            answer.imgUrl = decorate.clickUrl;
            return;
        }
        if (answer.partAnswer == null) {
            answer.partAnswer = new SpannableString(decorate.text);
        }
        // Stops when this node's text would run past the end of the built string. The cursor is
        // left where it is, so no span is set outside the text's bounds, where setSpan would
        // throw.
        if (answer.partAnswer.toString().length() < answer.spannableIndex + decorate.text.length()) {
            return;
        }
        //clickUrl不为空的，添加点击事件（优先级最高）
        if (!TextUtils.isEmpty(decorate.clickUrl)) {
            answer.partAnswer.setSpan(new RichTextClickableSpan(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any clickType other than 1, 2 or 3 makes the click do nothing.
                    if (decorate.clickType == 1) {//clickType : 类型 （1：跳转WEB页 2：发送邮箱 3：打开电话；）
                        String url = decorate.clickUrl;
                        URLHandler.getInstance().openH5Url(ContextHolder.getContext(), url, null);
                    } else if (decorate.clickType == 2) {
                        makeEmail(v.getContext(), decorate.clickUrl);
                    } else if (decorate.clickType == 3) {
                        URLUtils.creatTelDialog(v.getContext(), decorate.clickUrl);
                    }
                }
            }, isMyMsg), answer.spannableIndex, answer.spannableIndex + decorate.text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            //更新answer的index
            answer.spannableIndex += decorate.text.length();
        }
        //如果clickUrl为空，highLightColor不为空的，应该高亮字体颜色即可（不需要点击事件）
        else if (!TextUtils.isEmpty(decorate.highLightColor)) {
            try {
                // A color string that cannot be parsed throws here. The catch skips the span, but
                // the cursor still moves below, so later nodes stay aligned.
                int serverHighLightColor = Color.parseColor(decorate.highLightColor);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(serverHighLightColor);
                answer.partAnswer.setSpan(foregroundColorSpan, answer.spannableIndex, answer.spannableIndex + decorate.text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //更新answer的index
            answer.spannableIndex += decorate.text.length();
        } else {
            List<QADecorate> decorates = decorate.decorates;
            if (decorates != null && decorates.size() > 0) {
                for (QADecorate model2 : decorates) {
                    // Children go through the two-argument overload, so their clickable spans are
                    // built with isMyMsg false. The parent's own text length is not added, so the
                    // cursor moves only by the children's lengths.
                    parseAnswer(answer, model2);
                }
            } else {
                //更新answer的index
                answer.spannableIndex += decorate.text.length();
            }
        }
    }

    public static List<Answer> parseRichText(List<QADecorate> decorates) {
        return parseRichText(decorates, false);
    }

    /**
     * Returns null for a null or empty list. Otherwise it returns one Answer per top-level node,
     * in order. isMyMsg picks white default text for the user's own message or dark gray
     * otherwise, and is passed on to the clickable spans.
     */
    public static List<Answer> parseRichText(List<QADecorate> decorates, boolean isMyMsg) {
        if (decorates == null || decorates.size() == 0) {
            return null;
        }
        List<Answer> answers = new ArrayList<>();
        for (QADecorate decorate : decorates) {
            Answer answer = new Answer();
            answer.partAnswer = new SpannableString(decorate.text);
            //设置每个span的默认颜色
            try {
                String defaultTextColor = isMyMsg ? "#FFFFFFFF" : "#FF333333";
                ColorStateList colorStateList = ColorStateList.valueOf(Color.parseColor(defaultTextColor));
                // A failure anywhere in this block only drops the default appearance span; parsing
                // still goes on.
                int size = ContextHolder.getContext().getResources().getDimensionPixelSize(R.dimen.implus_message_text_size);
                TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan("default", Typeface.NORMAL, size, colorStateList, null);
                answer.partAnswer.setSpan(textAppearanceSpan, 0, answer.partAnswer.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            parseAnswer(answer, decorate, isMyMsg);
            answers.add(answer);
        }
        return answers;
    }

    /**
     * Shows a chooser for a mailto: address using ACTION_SENDTO. If no activity can handle it, the
     * exception is logged instead of crashing.
     */
    static void makeEmail(Context context, String email) {
        Uri uri = Uri.parse("mailto:" + email);
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(uri);
        try {
            context.startActivity(Intent.createChooser(intent, "留言"));
        } catch (ActivityNotFoundException e) {
            L.e("makeEmail exception:" + e.getMessage());
        }
    }

    /**
     * Holds the result for one top-level node: partAnswer is the styled text and imgUrl is set for
     * image nodes. spannableIndex is the parsing cursor, and only the outer class moves it.
     */
    public static class Answer {
        public Spannable partAnswer;
        public String imgUrl;
        private int spannableIndex;
    }
}
