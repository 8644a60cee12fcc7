/*
 * Parses a JSON array of rich-text nodes into a tree of QADecorate objects and renders a parsed
 * node's children as styled, clickable text. Nodes of type 1 are elements whose children are
 * parsed recursively and whose a, img or mark attributes set click targets or a color; other nodes
 * are plain text leaves. After parsing, each node's children are sorted by idx and their texts
 * joined into its own text, so every node carries the flattened text of its subtree.
 * transformToSpannableString then turns each direct child into one line.
 */
package com.ctrip.implus.kit.model;

import android.common.lib.logcat.L;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.events.QAMsgImageClickEvent;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.manager.URLHandler;
import com.ctrip.implus.kit.utils.URLUtils;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QADecorate implements Comparable {

    /**
     * Node type from JSON: 1 marks an element with children, any other value a text leaf.
     */
    private int type;
    private static final String TYPE_HTML = "a";
    private static final String TYPE_MARK = "mark";
    public static final String TYPE_IMG = "img";
    /**
     * Position from the JSON idx field, and the only key used when sorting siblings.
     */
    private int index;
    public String text = "";
    public String tag;
    public String highLightColor;
    public List<QADecorate> decorates;
    /**
     * 0 for none, 1 for a link from appjump or href, 2 for mailto and 3 for tel. Images keep 0 and
     * are recognised by tag instead.
     */
    public int clickType = 0;
    public String clickUrl;

    /**
     * Appends parsed children to decorate, creating it when null, and adds their joined text to
     * its existing text. A null or empty array returns decorate untouched, and entries that are
     * not objects are skipped.
     */
    public static QADecorate parseJson(QADecorate decorate, JSONArray arrays) {
        if (decorate == null) {
            decorate = new QADecorate();
        }
        if (arrays != null && arrays.length() > 0) {
            for (int i = 0; i < arrays.length(); i++) {
                JSONObject jsonObject = arrays.optJSONObject(i);
                if (jsonObject != null) {
                    int idx = jsonObject.optInt("idx");
                    int type = jsonObject.optInt("type");
                    String tag = jsonObject.optString("tag");

                    QADecorate decorateChild;
                    if (type == 1) {
                        decorateChild = parseJson(null, jsonObject.optJSONArray("children"));
                        JSONObject attrsObject = jsonObject.optJSONObject("attrs");

                        if (TextUtils.equals(TYPE_HTML, tag) && attrsObject != null) {
                            // Only the first attribute present is used, in the order appjump,
                            // href, mailto, tel. The empty clickUrl checks always pass here
                            // because the freshly parsed child has none yet.
                            if (attrsObject.has("appjump")) {
                                decorateChild.clickType = 1;
                                decorateChild.clickUrl = attrsObject.optString("appjump");
                            } else if (TextUtils.isEmpty(decorateChild.clickUrl) && attrsObject.has("href")) {
                                decorateChild.clickType = 1;
                                decorateChild.clickUrl = attrsObject.optString("href");
                            } else if (TextUtils.isEmpty(decorateChild.clickUrl) && attrsObject.has("mailto")) {
                                decorateChild.clickType = 2;
                                decorateChild.clickUrl = attrsObject.optString("mailto");
                            } else if (TextUtils.isEmpty(decorateChild.clickUrl) && attrsObject.has("tel")) {
                                decorateChild.clickType = 3;
                                decorateChild.clickUrl = attrsObject.optString("tel");
                            }

                        } else if (TextUtils.equals(TYPE_IMG, tag) && attrsObject != null) {
                            decorateChild.clickUrl = attrsObject.optString("src");

                            // An image with no text gets a localized label so it still has
                            // something to click.
                            if (TextUtils.isEmpty(decorateChild.text)){
                                decorateChild.text = SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_click_view_picture);
                            }

                        } else if (TextUtils.equals(TYPE_MARK, tag) && attrsObject != null) {
                            decorateChild.highLightColor = attrsObject.optString("color");
                        }
                    } else {
                        decorateChild = new QADecorate();
                        decorateChild.text = jsonObject.optString("text", "");
                    }
                    decorateChild.index = idx;
                    decorateChild.type = type;
                    decorateChild.tag = tag;

                    if (decorate.decorates == null) {
                        decorate.decorates = new ArrayList<>();
                    }
                    decorate.decorates.add(decorateChild);
                }
            }

            // If every entry was non-object, decorates is still null and there is nothing to sort.
            if (decorate.decorates != null && decorate.decorates.size() > 0) {
                // Collections.sort is stable, so siblings with equal idx keep their input order.
                // For children with idx 2, 0, 1 and texts "c", "a", "b", the order becomes a, b, c
                // and the parent's text gains "abc".
                Collections.sort(decorate.decorates);
                for (QADecorate deco : decorate.decorates) {
                    decorate.text += deco.text;
                }
            }
        }
        return decorate;
    }

    /**
     * Orders by index ascending; a null or foreign object compares as equal.
     */
    @Override
    public int compareTo(Object o) {
        if (this == o) {
            return 0;
        }

        if (o == null || !(o instanceof QADecorate)) {
            return 0;
        }

        int preIdx = ((QADecorate) o).index;

        if (preIdx < index) {
            return 1;
        }
        if (preIdx > index) {
            return -1;
        }
        return 0;
    }

    /**
     * Picks one of three renderings. Text with a clickUrl becomes one clickable span over the
     * whole text. No clickUrl hands the text to URLUtils.processHttpOrTelURLView. A clickUrl with
     * empty text hands the URL itself to that method as the shown text.
     */
    private SpannableString getSpannableString(final QADecorate decorate) {
        SpannableString spannableString = null;
        if (!TextUtils.isEmpty(decorate.text) && !TextUtils.isEmpty(decorate.clickUrl)) {
            L.d("ai answer text=" + decorate.text + ";url=" + decorate.clickUrl);
            spannableString = new SpannableString(decorate.text);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    L.d("clickUrl=" + clickUrl);

                    // Images go to the event bus, mail and phone links to a mail or a dial. Both
                    // other branches open the URL in the same way.
                    if (StringUtils.isEqualsIgnoreCase(TYPE_IMG, decorate.tag)) {
                        EventBusManager.postEventOnUiThread(new QAMsgImageClickEvent(decorate.clickUrl));

                    } else if (decorate.clickType == 2) {
                        RichTextMsgModel.makeEmail(widget.getContext(), decorate.clickUrl);

                    } else if (decorate.clickType == 3) {
                        URLUtils.creatTelDialog(widget.getContext(), decorate.clickUrl);

                    } else if (StringUtils.isEqualsIgnoreCase(TYPE_HTML, decorate.tag)){
                        URLHandler.getInstance().openH5Url(ContextHolder.getContext(), decorate.clickUrl, null);

                    } else {
                        URLHandler.getInstance().openH5Url(ContextHolder.getContext(), decorate.clickUrl, null);
                    }
                }


                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // Every clickable span draws in one fixed blue with no underline, whatever
                    // highLightColor holds.
                    ds.setColor(Color.parseColor("#2C7AFF"));
                    ds.setUnderlineText(false);  //去除下划线
                }
            };
            spannableString.setSpan(clickableSpan, 0, decorate.text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else if (TextUtils.isEmpty(decorate.clickUrl)) {

            spannableString = URLUtils.processHttpOrTelURLView(decorate.text);
        } else if (!TextUtils.isEmpty(decorate.clickUrl)) {

            spannableString = URLUtils.processHttpOrTelURLView(decorate.clickUrl);
        }
        return spannableString;
    }

    /**
     * Renders only the direct children, each followed by a newline, so the result ends with one.
     * Pieces that come out null or empty are skipped along with their newline.
     */
    public SpannableStringBuilder transformToSpannableString() {
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        if (decorates != null && decorates.size() > 0) {
            for (QADecorate decorate : decorates) {
                SpannableString spannableString = getSpannableString(decorate);
                if (spannableString != null && spannableString.length() > 0) {
                    ssb.append(spannableString);
                    ssb.append("\n");
                }
            }
        }
        return ssb;
    }
}
