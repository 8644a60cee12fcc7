/*
 * Renders one custom chat message that carries a question-and-answer payload, with its title,
 * answer parts (text or images), a list of suggested questions that can be expanded or collapsed,
 * and an optional button for handing the chat to a human agent. setData parses the message's JSON
 * content into qaModel, rebuilds the answer views and the question list, and then calls
 * processTranslate. processTranslate shows a loading, failed or result view for the message's
 * translation depending on its status. A successful translation goes through resolve to fill a
 * second question list, answer and agent button from the translated JSON. Clicks are reported by
 * posting events through EventBusManager, and translation feedback is saved to the message record
 * on a background thread.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.QAMessageListAdapter;
import com.ctrip.implus.kit.events.ActionTranslateMessageEvent;
import com.ctrip.implus.kit.events.QAMsgAgentClickEvent;
import com.ctrip.implus.kit.events.QAMsgImageClickEvent;
import com.ctrip.implus.kit.events.QAMsgListItemClickEvent;
import com.ctrip.implus.kit.manager.ChatMessageManager;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.model.QAMessageModel;
import com.ctrip.implus.kit.model.RichTextMsgModel;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.IMImageLoaderUtil;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.widget.FixedLinearLayoutManager;
import com.ctrip.implus.kit.view.widget.LinkTextViewMovementMethod;
import com.ctrip.implus.kit.view.widget.customrecyclerview.OnRecyclerViewItemClickListener;
import com.ctrip.implus.kit.view.widget.iconfont.IconFontView;
import com.ctrip.implus.lib.database.record.MessageRecord;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.QAMsgModel;
import com.ctrip.implus.lib.model.QuestionItemModel;
import com.ctrip.implus.lib.model.TranslateMsgModel;
import com.ctrip.implus.lib.model.message.CustomMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.sdkenum.ConversationStatus;
import com.ctrip.implus.lib.utils.CollectionUtils;
import com.ctrip.implus.lib.utils.StringUtils;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The main question list and the translated question list both read and write the same message
 * extend value ("expand" or "collapse"), so toggling either one decides which state both lists
 * show on the next bind.
 */
public class QAMessageHolder extends BaseMessageHolder<CustomMessage> {
    /**
     * Resolves localized strings for the expand and collapse labels, the translation status texts,
     * the feedback toast and the translation source captions.
     */
    private final SharkI18NManager I18NMgr = SharkI18NManager.getInstance();
    private final TextView titleView;
    private final RecyclerView qaList;
    private final View divideLine;
    private final TextView labor;
    /**
     * Parsed from the message content in setData; the expand click handler and
     * showCollapse/showExpand read its qaList, so they rely on setData having run first.
     */
    private QAMessageModel qaModel;
    private final LinearLayout llExpand;
    private final TextView tvExpandTip;
    private final ImageView ivExpandArrow;
    private QAMessageListAdapter adapter;
    /**
     * Set on each bind and read later by the click handlers, so every event and log call refers to
     * the message currently shown.
     */
    private Message message;
    private Conversation conversation;
    private final LinearLayout translateContainer;
    private final ProgressBar translateLoading;
    private final IconFontView translateFailed;
    private final TextView translateTip;
    private final LinearLayout translateTipContainer;
    private final TextView answerTranslate;
    // 翻译结果
    private final RelativeLayout translateResultContainer;
    private final RecyclerView qaListTranslate;
    private final QAMessageListAdapter adapterTranslate;
    private final TextView tvExpandTranslate;
    /**
     * Question items of the translated payload, filled by resolve either directly from the
     * question list or rebuilt from the parallel questions and qGuids lists.
     */
    private List<QuestionItemModel> questionItemModelsTranslate;
    private final TextView tvTranslateLabor;
    private final LinearLayout answerLayout;
    /**
     * Image URLs of the current answer in the order their views were created; onImageClick passes
     * the whole list plus an index so the viewer can page through every image of this message.
     */
    private final List<String> imgUrlList;
    private final ImageView ivGood;
    private final ImageView ivBad;
    private final TextView sourceView;

    public QAMessageHolder(Context context, boolean isRight) {
        super(context, isRight);
        // The long press on the whole QA block uses the inherited popup listener, which is where
        // the pop actions from getPopActions are offered.
        LinearLayout qaLayout = FindViewUtils.findView(itemView, R.id.qa_layout);
        if (qaLayout != null) {
            qaLayout.setOnLongClickListener(onPopWindowLongClickListener);
        }
        titleView = FindViewUtils.findView(itemView, R.id.tv_qa_list_title);
        qaList = FindViewUtils.findView(itemView, R.id.rv_qa_list);
        divideLine = FindViewUtils.findView(itemView, R.id.v_divide_line);
        labor = FindViewUtils.findView(itemView, R.id.tv_consulting_labor);
        if (labor != null) {
            labor.setOnClickListener(this::onLaborClick);
        }
        llExpand = FindViewUtils.findView(itemView, R.id.ll_expand);
        if (llExpand != null) {
            llExpand.setOnClickListener(this::onExpandClick);
        }
        tvExpandTip = FindViewUtils.findView(itemView, R.id.tv_expand_tip);
        ivExpandArrow = FindViewUtils.findView(itemView, R.id.iv_expand_arrow);
        // The main adapter is only created when the list view exists in the inflated layout, so
        // adapter stays null otherwise.
        if (qaList != null) {
            qaList.setLayoutManager(new FixedLinearLayoutManager(context));
            adapter = new QAMessageListAdapter(context);
            // Tapping a suggested question posts the item as an event; long presses on items are
            // ignored.
            adapter.setItemClickListener(new OnRecyclerViewItemClickListener<QuestionItemModel>() {
                @Override
                public void onItemClick(View v, int position, QuestionItemModel item) {
                    EventBusManager.postEvent(new QAMsgListItemClickEvent(item));
                }

                @Override
                public void onItemLongClick(View v, int position, QuestionItemModel item) {

                }
            });
            qaList.setAdapter(adapter);
        }
        //翻译相关控件
        translateContainer = FindViewUtils.findView(itemView, R.id.ll_translate);
        translateLoading = FindViewUtils.findView(itemView, R.id.translate_progressBar);
        translateFailed = FindViewUtils.findView(itemView, R.id.iv_failed_warn);
        translateTip = FindViewUtils.findView(itemView, R.id.tv_translate_tip);
        translateTipContainer = FindViewUtils.findView(itemView, R.id.ll_translate_tip);
        answerTranslate = FindViewUtils.findView(itemView, R.id.tv_translate_qa_answer);
        translateResultContainer = FindViewUtils.findView(itemView, R.id.rl_translate_result);
        qaListTranslate = FindViewUtils.findView(itemView, R.id.rv_translate_qa_list);
        // Unlike the main adapter, the translated adapter is always created, even when its list
        // view is absent.
        adapterTranslate = new QAMessageListAdapter(context);
        if (qaListTranslate != null) {
            qaListTranslate.setLayoutManager(new FixedLinearLayoutManager(context));
            qaListTranslate.setAdapter(adapterTranslate);
        }
        tvExpandTranslate = FindViewUtils.findView(itemView, R.id.tv_translate_expand_tip);
        if (tvExpandTranslate != null) {
            tvExpandTranslate.setOnClickListener(this::onTranslateExpandClick);
        }
        tvTranslateLabor = FindViewUtils.findView(itemView, R.id.tv_translate_consulting_labor);
        if (tvTranslateLabor != null) {
            tvTranslateLabor.setOnClickListener(this::onTranslateLaborClick);
        }
        answerLayout = FindViewUtils.findView(itemView, R.id.ll_qa_answer);
        // Cleared and refilled on every bind, because holders are recycled across messages.
        imgUrlList = new ArrayList<>();
        ivGood = FindViewUtils.findView(itemView, R.id.iv_good);
        ivBad = FindViewUtils.findView(itemView, R.id.iv_bad);
        sourceView = FindViewUtils.findView(itemView, R.id.tv_source);
    }

    private void onImageClick(String url, View view) {
        // indexOf returns the first match, so if the same URL appears twice the viewer opens at
        // its first position.
        EventBusManager.postEventOnUiThread(new QAMsgImageClickEvent(imgUrlList, imgUrlList.indexOf(url)));
    }

    /**
     * Builds a full-width image 110dp high with 2dp vertical padding, and registers the URL in
     * imgUrlList so a tap can report its position; an empty URL yields null and the caller adds
     * nothing.
     */
    private View createImageView(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        ImageView imgView = new ImageView(mContext);
        imgView.setScaleType(ImageView.ScaleType.FIT_XY);
        imgView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dp2px(mContext, 110)
        ));
        int padding = DensityUtils.dp2px(mContext, 2);
        imgView.setPadding(0, padding, 0, padding);
        imgView.setBackgroundColor(0xfffefefe);
        IMImageLoaderUtil.displayImage(url, imgView, R.drawable.implus_image_default);
        imgUrlList.add(url);
        imgView.setOnClickListener(v -> onImageClick(url, v));
        return imgView;
    }

    /**
     * Wraps one rich-text part in a TextView whose links respond to taps; a null text yields null.
     */
    private View createTextView(Spannable richText) {
        if (richText == null) {
            return null;
        }
        TextView view = new TextView(mContext);
        view.setText(richText);
        view.setMovementMethod(LinkTextViewMovementMethod.getInstance());
        // Caps the width at the screen width minus 150dp; for example a 1080px screen at density 3
        // gives 1080 - 450 = 630px.
        view.setMaxWidth(DensityUtils.getScreenWidth() - DensityUtils.dp2px(mContext, 150));
        return view;
    }

    /**
     * Posts the agent event with false and logs the tap with false for the original text; the
     * translated-text button below does the same but logs true.
     */
    private void onLaborClick(View view) {
        if (message != null) {
            EventBusManager.postEvent(
                    new QAMsgAgentClickEvent(false, message));
            LogTraceUtils.logTranslateMessage(message.getMessageId(), false);
        }

    }

    /**
     * Toggling is only possible with five or more questions, matching setData, which shows the
     * expand control only when there are more than four; an empty extend value counts as
     * collapsed, so the first tap expands.
     */
    private void onExpandClick(View view) {
        if (qaModel.qaList != null && qaModel.qaList.size() >= 5) {
            if (StringUtils.isEquals(message.getExtend(), "expand")) {
                showCollapse();
                message.setExtend("collapse");
                // The expand handlers post the same agent event type with true, in contrast to the
                // false posted by the agent buttons.
                EventBusManager.postEventOnUiThread(
                        new QAMsgAgentClickEvent(true, message));
            } else if (TextUtils.isEmpty(message.getExtend()) ||
                    StringUtils.isEquals(message.getExtend(), "collapse")) {
                showExpand();
                message.setExtend("expand");
                EventBusManager.postEventOnUiThread(
                        new QAMsgAgentClickEvent(true, message));
            }
        }
    }

    /**
     * Same toggle as onExpandClick, but for the translated question list; it flips the shared
     * extend value, so the untranslated list follows on the next bind.
     */
    private void onTranslateExpandClick(View view) {
        if (questionItemModelsTranslate != null && questionItemModelsTranslate.size() >= 5) {
            if (StringUtils.isEquals(message.getExtend(), "expand")) {
                showCollapseTranslate();
                message.setExtend("collapse");
                EventBusManager.postEventOnUiThread(
                        new QAMsgAgentClickEvent(true, message));
            } else if (TextUtils.isEmpty(message.getExtend()) ||
                    StringUtils.isEquals(message.getExtend(), "collapse")) {
                showExpandTranslate();
                message.setExtend("expand");
                EventBusManager.postEventOnUiThread(
                        new QAMsgAgentClickEvent(true, message));
            }
        }

    }

    /**
     * Same as onLaborClick, but the log call passes true to mark the tap as coming from the
     * translated section.
     */
    private void onTranslateLaborClick(View view) {
        if (message != null) {
            EventBusManager.postEvent(
                    new QAMsgAgentClickEvent(false, message));
            LogTraceUtils.logTranslateMessage(message.getMessageId(), true);
        }

    }

    /**
     * Persists the translation model, including its feedback flags, under the current message's
     * id; it is called from a background thread.
     */
    private void saveTranslateContent(TranslateMsgModel model) {
        MessageRecord.getSharedInstance().updateTranslateContent(message.getMessageId(), model);
    }

    /**
     * Feedback is one-shot per translation model: once isFeedBack is true, later taps on either
     * thumb return at once.
     */
    private void onGoodClick(TranslateMsgModel translateMessageModel, View view) {
        if (translateMessageModel.isFeedBack()) {
            return;
        }
        translateMessageModel.setFeedBack(true);
        if (right) {
            ivGood.setImageResource(R.drawable.implus_icon_good_selected_right);
        } else {
            ivGood.setImageResource(R.drawable.implus_icon_good_selected);
        }
        processFeedBackClick(true);
        LogTraceUtils.logTranslateResultAlt(message, translateMessageModel.getTranslateResult(), translateMessageModel.getSource());
    }

    /**
     * Each answer part becomes an image view when imgUrl is set; otherwise it becomes a text view
     * when partAnswer has non-empty text, so a part carrying both only shows the image, and null
     * parts are skipped.
     */
    private void parseAnswer(List<RichTextMsgModel.Answer> answers) {
        for (RichTextMsgModel.Answer answer : answers) {
            if (answer == null) {
                continue;
            }
            View view = null;
            if (answer.imgUrl != null) {
                view = createImageView(answer.imgUrl);
            } else if (answer.partAnswer != null && !TextUtils.isEmpty(answer.partAnswer.toString())) {
                view = createTextView(answer.partAnswer);
            }
            if (view != null) {
                answerLayout.addView(view);
            }
        }
    }

    /**
     * Reads the translated answer as a plain string from ext.answer; when the key is missing the
     * answer view keeps whatever visibility and text it already had.
     */
    private void parseDecorTranslate(JSONObject json) {
        JSONObject ext = json.getJSONObject("ext");
        if (ext == null || !ext.containsKey("answer")) {
            return;
        }
        String answer = ext.getString("answer");
        if (!TextUtils.isEmpty(answer)) {
            answerTranslate.setVisibility(View.VISIBLE);
            answerTranslate.setText(answer);
        } else {
            answerTranslate.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the message's own translation content in memory first and posts the update event, so
     * the UI reflects the feedback at once; the database write then runs off the UI thread.
     */
    private void processFeedBackClick(boolean isGood) {
        ToastUtils.showShortToast(mContext, I18NMgr.getStringById(mContext, R.string.key_implus_translate_feedback_thanks));
        TranslateMsgModel model = message.getTranslateContent();
        model.setFeedBack(true);
        model.setGood(isGood);
        message.setTranslateContent(model);
        EventBusManager.postEventOnUiThread(new ActionTranslateMessageEvent(message, true));

        ThreadUtils.runOnBackgroundThread(() -> {
            saveTranslateContent(model);
        });
    }

    /**
     * Status 0 shows the loading tip, 1 the failed tip with a tappable retry, 2 the failed tip
     * with a plain no-result text, and 3 the translated result; any other status, or no
     * translation content at all, hides the whole translation block.
     */
    private void processTranslate() {
        TranslateMsgModel translateMessageModel = message.getTranslateContent();
        if (translateMessageModel != null) {
            translateContainer.setVisibility(View.VISIBLE);
            if (translateMessageModel.getTranslateStatus() == 0) {
                showTranslatingView();
            } else if (translateMessageModel.getTranslateStatus() == 1) {
                showTranslateFailedView(new SpannableString(I18NMgr.getStringById(mContext, R.string.key_implus_click_retry)));
            } else if (translateMessageModel.getTranslateStatus() == 2) {
                showTranslateFailedView(I18NMgr.getStringById(mContext, R.string.key_implus_translate_no_result));
            } else if (translateMessageModel.getTranslateStatus() == 3) {
                showTranslateSuccessView(translateMessageModel);
            } else {
                translateContainer.setVisibility(View.GONE);
            }
        } else {
            translateContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Same one-shot guard as onGoodClick, but records negative feedback and highlights the bad
     * icon.
     */
    private void onBadClick(TranslateMsgModel translateMessageModel, View view) {
        if (translateMessageModel.isFeedBack()) {
            return;
        }
        translateMessageModel.setFeedBack(true);
        processFeedBackClick(false);
        if (right) {
            ivBad.setImageResource(R.drawable.implus_icon_bad_selected_right);
        } else {
            ivBad.setImageResource(R.drawable.implus_icon_bad_selected);
        }

        LogTraceUtils.logTranslateResult(message, translateMessageModel.getTranslateResult(), translateMessageModel.getSource());
    }

    /**
     * Parses the translated JSON text: ext is mapped to QAMsgModel for the question list and the
     * agent button, and then parseDecorTranslate reads the translated answer from the same ext
     * object.
     */
    private void resolve(String text) {
        JSONObject json = JSON.parseObject(text);
        QAMsgModel model = json.getObject("ext", QAMsgModel.class);

        //parse Translate
        if (model != null) {
            if (model.getQuestion() != null) {
                // When the translated payload has no ready-made question list, items are rebuilt
                // from the questions list and the guids at the same index; for example three
                // questions with two guids give a third item without a guid.
                questionItemModelsTranslate = model.getQuestion().getQuestionList();
                if ((questionItemModelsTranslate == null || questionItemModelsTranslate.size() == 0)) {
                    if (questionItemModelsTranslate == null) {
                        questionItemModelsTranslate = new ArrayList<>();
                    }
                    if (model.getQuestion().getQuestions() != null && model.getQuestion().getQuestions().size() > 0) {
                        for (int i = 0; i < model.getQuestion().getQuestions().size(); i++) {
                            QuestionItemModel itemModel = new QuestionItemModel();
                            itemModel.setQuestionStr(model.getQuestion().getQuestions().get(i));
                            if (model.getQuestion().getqGuids() != null && model.getQuestion().getqGuids().size() > i) {
                                itemModel.setRelationGuid(model.getQuestion().getqGuids().get(i));
                            }
                            questionItemModelsTranslate.add(itemModel);
                        }
                    }
                }
                // Uses the same threshold as setData: five or more items show the expand tip and
                // apply the shared extend state, while four or fewer are shown in full with the
                // tip hidden.
                if (questionItemModelsTranslate != null && questionItemModelsTranslate.size() > 0) {
                    qaListTranslate.setVisibility(View.VISIBLE);
                    if (questionItemModelsTranslate.size() > 4) {
                        tvExpandTranslate.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(message.getExtend()) &&
                                !StringUtils.isEquals(message.getExtend(), "collapse")) {
                            if (StringUtils.isEquals(message.getExtend(), "expand")) {
                                showExpandTranslate();
                            }
                        } else {
                            showCollapseTranslate();
                        }
                    } else {
                        tvExpandTranslate.setVisibility(View.GONE);
                        adapterTranslate.updateMembers(questionItemModelsTranslate);
                    }
                } else {
                    tvExpandTranslate.setVisibility(View.GONE);
                    qaListTranslate.setVisibility(View.GONE);
                }
            }

            try {
                String sid = json.getString("sid");
                // The translated agent button follows the same rule as in setData but checks the
                // translated suggest value; a sid or session id that does not parse as a number
                // lands in the catch and hides the button.
                if (conversation.getStatus() != ConversationStatus.FINISH &&
                        model.getSuggest() == 2 &&
                        sid != null && conversation.getSessionId() != null &&
                        Long.parseLong(sid) >= Long.parseLong(conversation.getSessionId())) {
                    tvTranslateLabor.setVisibility(View.VISIBLE);
                } else {
                    tvTranslateLabor.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                tvTranslateLabor.setVisibility(View.GONE);
            }
        }
        // Runs even when ext could not be mapped to a model, so the translated answer can still be
        // shown.
        parseDecorTranslate(json);

    }

    /**
     * Shows only the first four questions; subList needs at least four items, which the callers'
     * size checks ensure.
     */
    private void showCollapse() {
        tvExpandTip.setText(I18NMgr.getStringById(mContext, R.string.key_implus_ai_question_list_expand));
        ivExpandArrow.setImageResource(R.mipmap.implus_icon_down_arraw);
        adapter.updateMembers(qaModel.qaList.subList(0, 4));
    }

    /**
     * Same as showCollapse for the translated list, without the arrow icon.
     */
    private void showCollapseTranslate() {
        tvExpandTranslate.setText(I18NMgr.getStringById(mContext, R.string.key_implus_ai_question_list_expand));
        adapterTranslate.updateMembers(questionItemModelsTranslate.subList(0, 4));
    }

    /**
     * Shows every question and switches the label and arrow to the collapse form.
     */
    private void showExpand() {
        tvExpandTip.setText(I18NMgr.getStringById(mContext, R.string.key_implus_ai_question_list_collapse));
        ivExpandArrow.setImageResource(R.mipmap.implus_icon_up_arrow);
        adapter.updateMembers(qaModel.qaList);
    }

    private void showExpandTranslate() {
        tvExpandTranslate.setText(I18NMgr.getStringById(mContext, R.string.key_implus_ai_question_list_collapse));
        adapterTranslate.updateMembers(questionItemModelsTranslate);
    }


    /**
     * The type of desc selects the behavior: a SpannableString becomes a tappable retry link
     * appended after the failed label, while a plain string replaces the tip text and offers no
     * retry.
     */
    private void showTranslateFailedView(CharSequence desc) {
        translateTipContainer.setVisibility(View.VISIBLE);
        translateLoading.setVisibility(View.GONE);
        translateFailed.setVisibility(View.VISIBLE);
        if (desc instanceof SpannableString) {
            final ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    // Tapping the retry link posts the translate action with false, unlike the
                    // feedback path, which posts it with true.
                    EventBusManager.postEventOnUiThread(new ActionTranslateMessageEvent(message, false));

                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    if (right) {
                        ds.setColor(Color.parseColor("#FFFFFF"));
                    } else {
                        ds.setColor(Color.parseColor("#2C7AFF"));
                    }
                    ds.setUnderlineText(false);
                }
            };
            ((SpannableString) desc).setSpan(clickableSpan, 0, desc.length(), 33);
            translateTip.setText(I18NMgr.getStringById(mContext, R.string.key_implus_translate_failed));
            translateTip.append("   ");
            translateTip.append(desc);
            // Without LinkMovementMethod the ClickableSpan would be drawn but would not receive
            // taps.
            translateTip.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // For this branch the failed label is not prepended, so the tip shows only the given
            // text.
            translateTip.setText(desc);
        }
        translateResultContainer.setVisibility(View.GONE);
    }

    /**
     * The "vacation" and "ai" sources share one caption, "baidu" has its own, and any other source
     * clears the caption.
     */
    private void showTranslateSuccessView(TranslateMsgModel translateMessageModel) {
        translateTipContainer.setVisibility(View.GONE);
        translateResultContainer.setVisibility(View.VISIBLE);
        if ("vacation".equals(translateMessageModel.getSource()) ||
                "ai".equals(translateMessageModel.getSource())) {
            sourceView.setText(I18NMgr.getStringById(null, R.string.key_implus_translate_from_ctrip));
        } else if ("baidu".equals(translateMessageModel.getSource())) {
            sourceView.setText(I18NMgr.getStringById(null, R.string.key_implus_translate_from_baidu));
        } else {
            sourceView.setText("");
        }
        // Both icons are reset to their normal images first, because a recycled holder may still
        // show the selection from another message.
        ivGood.setImageResource(R.drawable.implus_icon_good_normal);
        ivBad.setImageResource(R.drawable.implus_icon_bad_normal);
        // When feedback already exists, both icons stop taking clicks and only the chosen one is
        // highlighted; otherwise new listeners are bound to this model.
        if (translateMessageModel.isFeedBack()) {
            ivGood.setClickable(false);
            ivBad.setClickable(false);
            if (translateMessageModel.isGood()) {
                if (right) {
                    ivGood.setImageResource(R.drawable.implus_icon_good_selected_right);
                } else {
                    ivGood.setImageResource(R.drawable.implus_icon_good_selected);
                }
            } else {
                if (right) {
                    ivBad.setImageResource(R.drawable.implus_icon_bad_selected_right);
                } else {
                    ivBad.setImageResource(R.drawable.implus_icon_bad_selected);
                }
            }
        } else {
            ivGood.setClickable(true);
            ivBad.setClickable(true);
            ivGood.setOnClickListener(v -> onGoodClick(translateMessageModel, v));
            ivBad.setOnClickListener(v -> onBadClick(translateMessageModel, v));
        }
        // The result body is filled last, after the feedback controls are set up.
        resolve(translateMessageModel.getTranslateResult());

    }

    /**
     * Shows the spinner with the translating text and hides the failed icon and any earlier
     * result.
     */
    private void showTranslatingView() {
        translateTipContainer.setVisibility(View.VISIBLE);
        translateLoading.setVisibility(View.VISIBLE);
        translateFailed.setVisibility(View.GONE);
        translateTip.setText(I18NMgr.getStringById(mContext, R.string.key_implus_translating));
        translateResultContainer.setVisibility(View.GONE);
    }

    @Override
    protected int contentResId() {
        // The right and left variants inflate different layouts.
        return right ? R.layout.implus_recycle_item_chat_qa_right : R.layout.implus_recycle_item_chat_qa_left;
    }

    @Override
    protected List<ChatMessageManager.PopActions> getPopActions() {
        // Translation is offered in the long-press popup only while no translation block is
        // visible; if the layout has no translation block, no actions are offered.
        if (translateContainer != null && translateContainer.getVisibility() == View.GONE) {
            return Collections.singletonList(ChatMessageManager.PopActions.TRANSLATE);
        }
        return Collections.emptyList();
    }

    /**
     * Binds a message: resets the recycled answer views and the image list, parses the content,
     * fills the title, answers and question list, decides whether the agent button is shown, and
     * finally renders the translation state.
     */
    @Override
    public void setData(Message message, CustomMessage data, Conversation conversation, List<GroupMember> members) {
        super.setData(message, data, conversation, members);
        this.message = message;
        this.conversation = conversation;
        // Without these clears, answer views and image URLs from the previously bound message
        // would pile up in this holder.
        answerLayout.removeAllViews();
        imgUrlList.clear();
        // The same parsed object supplies both qaModel and the sid read further down.
        JSONObject json = JSON.parseObject(data.getContent());
        qaModel = QAMessageModel.parseJson(json);
        if (!TextUtils.isEmpty(qaModel.qaTitle)) {
            titleView.setText(qaModel.qaTitle);
        }
        if (CollectionUtils.isNotEmpty(qaModel.answerList)) {
            answerLayout.setVisibility(View.VISIBLE);
            parseAnswer(qaModel.answerList);
        } else {
            answerLayout.setVisibility(View.GONE);
        }
        // More than four questions show the expand control and apply the stored extend state
        // (empty or "collapse" shows four, "expand" shows all); four or fewer show every item with
        // the control hidden.
        if (!CollectionUtils.isEmpty(qaModel.qaList)) {
            qaList.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            if (qaModel.qaList.size() > 4) {
                llExpand.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(message.getExtend()) &&
                        !StringUtils.isEquals(message.getExtend(), "collapse")) {
                    if (StringUtils.isEquals(message.getExtend(), "expand")) {
                        showExpand();
                    }
                } else {
                    showCollapse();
                }
            } else {
                llExpand.setVisibility(View.GONE);
                adapter.updateMembers(qaModel.qaList);
            }
        } else {
            llExpand.setVisibility(View.GONE);
            qaList.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
        }
        // The divider and agent button appear only while the conversation is not finished,
        // switchHuman equals 2 and the message sid is at least the current session id; for example
        // sid "105" with session "100" shows them and sid "99" hides them, and any parse failure
        // hides them too.
        try {
            String sid = json.getString("sid");
            if (conversation.getStatus() != ConversationStatus.FINISH &&
                    qaModel.switchHuman == 2 &&
                    sid != null && conversation.getSessionId() != null &&
                    Long.parseLong(sid) >= Long.parseLong(conversation.getSessionId())) {
                divideLine.setVisibility(View.VISIBLE);
                labor.setVisibility(View.VISIBLE);
            } else {
                divideLine.setVisibility(View.GONE);
                labor.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            divideLine.setVisibility(View.GONE);
            labor.setVisibility(View.GONE);
        }
        // Runs after the main content, because getPopActions depends on the visibility of the
        // translation block it sets.
        processTranslate();

    }
}
