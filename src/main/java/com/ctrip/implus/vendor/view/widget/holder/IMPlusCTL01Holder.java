/*
 * Renders a CTL01 custom chat message as a card: an optional title and description, a list of
 * label and value rows and, when a link exists, a jump area that opens the link as a web page.
 * setData parses the CustomMessage content as JSON, reads the payload from ext or extInfo, and
 * fills views that the constructor looks up once. createTextLayout builds each row, and
 * parseJumpUrl chooses the link by message direction. Because holders are reused, each branch sets
 * visibility and the click listener explicitly. A parse error replaces the card with an error
 * title and the raw content.
 */
package com.ctrip.implus.vendor.view.widget.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.kit.extend.ChatExtendBaseHolder;
import com.ctrip.implus.kit.manager.URLHandler;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.URLUtils;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.message.CustomMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.MessageContent;
import com.ctrip.implus.lib.sdkenum.MessageDirection;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.vendor.R;

import java.util.List;

public class IMPlusCTL01Holder extends ChatExtendBaseHolder {
    private Context mContext;
    private LinearLayout llCtl01Content;
    private TextView tvTitle;
    private TextView tvDesc;
    private LinearLayout llDetail;
    private RelativeLayout rlJump;

    public IMPlusCTL01Holder(Context context) {
        // A null context falls back to ContextHolder only for this inflation; mContext still keeps
        // the null, and the rows and link opening use mContext.
        super(LayoutInflater.from(context != null ? context : ContextHolder.getContext()).inflate(R.layout.implus_recycle_item_chat_ctl01, null));
        this.mContext = context;
        tvTitle = FindViewUtils.findView(itemView, R.id.tv_title);
        tvDesc = FindViewUtils.findView(itemView, R.id.tv_desc);
        llDetail = FindViewUtils.findView(itemView, R.id.ll_detail);
        rlJump = FindViewUtils.findView(itemView, R.id.rl_jump_layout);
        llCtl01Content = FindViewUtils.findView(itemView, R.id.ll_ctl01_content);
    }

    @Override
    public void setData(final Message message, MessageContent content, final Conversation conversation, List pageMessages) {
        super.setData(message, content, conversation, pageMessages);
        // Any other content type returns early and leaves the views as the previous bind left
        // them.
        if (!(content instanceof CustomMessage)) {
            return;
        }
        String contentString = ((CustomMessage)content).getContent();
        try {
            // Malformed JSON, or a null content string that leads to a null object, ends in the
            // catch block below.
            JSONObject jsonObject = JSON.parseObject(contentString);
            JSONObject jsonExtra = jsonObject.getJSONObject("ext");
            // ext is preferred over extInfo; if neither is present the method returns without
            // touching the views, so they keep the last message's data.
            if (null == jsonExtra) {
                jsonExtra = jsonObject.getJSONObject("extInfo");
                if (null == jsonExtra) {
                    return;
                }
            }

            String title = jsonExtra.getString("title");
            if (TextUtils.isEmpty(title)) {
                tvTitle.setVisibility(View.GONE);
            } else {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(title);
            }

            String desc = jsonExtra.getString("desc");
            if (TextUtils.isEmpty(desc)) {
                tvDesc.setVisibility(View.GONE);
            } else {
                tvDesc.setVisibility(View.VISIBLE);
                tvDesc.setText(desc);
            }

            JSONArray jsonArray = jsonExtra.getJSONArray("dataInfoList");
            if (jsonArray != null && jsonArray.size() > 0) {
                // Rows from a previous bind are removed first; entries that are null or lack a
                // title or text are skipped, so the container can be visible yet empty.
                llDetail.removeAllViews();
                llDetail.setVisibility(View.VISIBLE);
                for (int i = 0;i < jsonArray.size(); ++i) {
                    JSONObject detailObject = jsonArray.getJSONObject(i);
                    if (detailObject == null) {
                        continue;
                    }
                    View item = createTextLayout(detailObject);
                    if (item != null) {
                        llDetail.addView(item);
                    }
                }
            } else {
                llDetail.setVisibility(View.GONE);
            }

            // Sent messages take fromJumpUrl and received ones toJumpUrl, both from extendInfo; a
            // missing extendInfo means no link.
            String jumpUrl = parseJumpUrl(message.getMessageDirection() == MessageDirection.SEND, jsonExtra.getJSONObject("extendInfo"));
            if (TextUtils.isEmpty(jumpUrl)) {
                rlJump.setVisibility(View.GONE);
                // Clearing the listener stops a reused holder from opening the previous message's
                // link.
                llCtl01Content.setOnClickListener(null);
            } else {
                rlJump.setVisibility(View.VISIBLE);
                llCtl01Content.setOnClickListener(view -> {jumpToUrl(jumpUrl, conversation, message, view);});
            }
        } catch (Exception e) {
            // The raw content goes into the description so the failing payload can be seen in the
            // chat.
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText("CTL01消息错误，请反馈开发人员");
            tvDesc.setVisibility(View.VISIBLE);
            tvDesc.setText(contentString);
            e.printStackTrace();
        }
    }

    /**
     * Opens the link with mContext, then logs the action against this conversation and message.
     */
    private void jumpToUrl(String jumpUrl, Conversation conversation, Message message, View view) {
        URLHandler.getInstance().openH5Url(mContext, jumpUrl, null);
        LogTraceUtils.logActionCode(conversation, message);
    }

    private View createTextLayout(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        String title = jsonObject.getString("title");
        String text = jsonObject.getString("text");
        // Both title and text must be non-empty or no row is made; for example title "Order" with
        // text "123" gives a row reading "Order:" followed by "123".
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(text)) {
            return null;
        }

        LinearLayout textLayout = new LinearLayout(mContext);
        textLayout.setOrientation(LinearLayout.HORIZONTAL);
        if (!TextUtils.isEmpty(title)) {
            TextView titleTv = (TextView)LayoutInflater.from(mContext).inflate(R.layout.implus_ctl01_detail_item, null);
            titleTv.setText(String.format("%s:", title));
            textLayout.addView(titleTv);
        }
        if (!TextUtils.isEmpty(text)) {
            TextView textTv = (TextView)LayoutInflater.from(mContext).inflate(R.layout.implus_ctl01_detail_item, null);
            textTv.setText(text);
            textLayout.addView(textTv);
        }

        // Each row fills the width and sits 2dp below the one before it.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DensityUtils.dp2px(mContext, 2);
        textLayout.setLayoutParams(layoutParams);
        textLayout.setPadding(0,0,0,0);
        return textLayout;
    }

    private String parseJumpUrl(boolean isFrom, JSONObject data) {
        if (data == null) {
            return null;
        }
        // isFrom is true only for MessageDirection.SEND, so the sender's side gets fromJumpUrl.
        String url = isFrom ? data.getString("fromJumpUrl") : data.getString("toJumpUrl");
        // relative urls are resolved against the base url
        if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
            // For example "/detail" becomes getBaseURL() followed by "/detail", while anything
            // starting with http, including https, is kept unchanged.
            url = URLUtils.getBaseURL() + url;
        }
        return url;
    }

}
