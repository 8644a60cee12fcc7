/*
 * Shows a custom message whose JSON carries a list of decorates as a sequence of text and image
 * views, laid out for the left or right side according to the constructor flag. setData clears the
 * container and the shared image URL list. parseRichText then walks ext.decorates through
 * QADecorate and RichTextMsgModel and adds one view per usable answer, in order. A tapped image
 * posts the whole URL list together with its own index. Content that is not valid JSON is stored
 * in title, and no views are added.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.events.QAMsgImageClickEvent;
import com.ctrip.implus.kit.manager.ChatMessageManager;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.model.QADecorate;
import com.ctrip.implus.kit.model.RichTextMsgModel;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.IMImageLoaderUtil;
import com.ctrip.implus.kit.view.widget.LinkTextViewMovementMethod;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.CustomMessage;
import com.ctrip.implus.lib.model.message.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RichTextMessageHolder extends BaseMessageHolder<CustomMessage> {

    protected String title;
    private LinearLayout answerLayout;
    private Context context;
    private static int maxWidth;
    private List<String> imgUrlList;

    public RichTextMessageHolder(Context context, boolean isRight) {
        super(context, isRight);
        this.context = context;
        this.answerLayout = (LinearLayout) FindViewUtils.findView(itemView, R.id.ll_msg_container);
        // Long presses on the container go to the base class's pop-up listener.
        this.answerLayout.setOnLongClickListener(onPopWindowLongClickListener);

        imgUrlList = new ArrayList<>();
        if (maxWidth == 0) maxWidth = DensityUtils.getScreenWidth() - DensityUtils.dp2px(context, 110);
    }

    @Override
    protected int contentResId() {
        return right ? R.layout.implus_recycle_item_chat_rich_text_right : R.layout.implus_recycle_item_chat_rich_text_left;
    }

    @Override
    protected List<ChatMessageManager.PopActions> getPopActions() {
        // An empty array gives an empty list, so no pop-up actions are listed for this message
        // type.
        return Arrays.asList(new ChatMessageManager.PopActions[]{});
    }

    @Override
    public void setData(Message prevMessage, final CustomMessage message, Conversation conversation, List<GroupMember> groupMembers) {
        super.setData(prevMessage, message, conversation, groupMembers);
        // The holder is reused for different messages, so the old child views and URLs are cleared
        // first. Without this, parts and image indexes from the previous message would pile up
        // under the new one.
        answerLayout.removeAllViews();
        imgUrlList.clear();
        String messageContent = message.getContent();
        try {
            JSONObject json = new JSONObject(messageContent);
            parseRichText(json);
        } catch (Exception e) {
            this.title = messageContent;
        }

    }

    private void parseRichText(JSONObject json) {
        JSONObject ext = json.optJSONObject("ext");
        if (ext != null) {
            JSONArray decorates = ext.optJSONArray("decorates");
            if (decorates != null) {
                QADecorate decorate = QADecorate.parseJson(null, decorates);
                if (decorate != null) {
                    // The right flag is passed through so the parsed spans match this side's
                    // layout.
                    List<RichTextMsgModel.Answer> answers = RichTextMsgModel.parseRichText(decorate.decorates, right);
                    for (RichTextMsgModel.Answer answer : answers) {
                        if (answer == null) continue;
                        View view = null;
                        Spannable span = answer.partAnswer;
                        final String imgUrl = answer.imgUrl;
                        // A non-null imgUrl makes the answer an image even if it also carries
                        // text. An empty URL makes createImageView return null, and the answer is
                        // dropped.
                        if (imgUrl != null) {
                            view = createImageView(imgUrl);
                        } else {
                            // Text answers are added only when the span has at least one
                            // character.
                            if (span != null && !TextUtils.isEmpty(span.toString())) {
                                view = createTextView(answer.partAnswer);
                            }
                        }
                        if (view != null) {
                            answerLayout.addView(view);
                        }
                    }

                }
            }
        }
    }

    // 加载图片
    private View createImageView(final String imgUrl) {
        if (TextUtils.isEmpty(imgUrl)) return null;
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The height is fixed at 110dp, and FIT_CENTER scales the image to fit inside it.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 110)));
        int h = DensityUtils.dp2px(context, 2);
        imageView.setPadding(0, h, 0, h);
        imageView.setBackgroundColor(0xffFEFEFE);

        IMImageLoaderUtil.displayImage(imgUrl, imageView, R.drawable.implus_image_default);
        // URLs are appended in display order, so a list index matches the image's position among
        // this message's images.
        imgUrlList.add(imgUrl);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // indexOf returns the first match, so two images with the same URL both open at
                // the first one's index. For example, with images a, b and c, tapping b posts [a,
                // b, c] and 1.
                EventBusManager.postEventOnUiThread(new QAMsgImageClickEvent(imgUrlList, imgUrlList.indexOf(imgUrl)));
            }
        });
        return imageView;
    }

    // 加载文本
    private View createTextView(Spannable span) {
        if (span == null) return null;
        TextView textView = new TextView(context);
        // The text is capped at the screen width minus 150dp so long lines wrap inside the bubble.
        textView.setMaxWidth(DensityUtils.getScreenWidth() - DensityUtils.dp2px(context, 150));
        textView.setText(span);
        textView.setMovementMethod(LinkTextViewMovementMethod.getInstance());

        return textView;
    }

}
