/*
 * Shows a prompt notice whose custom-message JSON, parsed with fastjson, supplies a title and,
 * under ext, a body text.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.CustomMessage;
import com.ctrip.implus.lib.model.message.Message;

import java.util.List;

public class PromptMessageHolder extends BaseNoticeMessageHolder<CustomMessage> {
    private TextView tvPromptTitle;
    private TextView tvPromptContent;

    public PromptMessageHolder(Context context) {
        super(context);

        tvPromptTitle = FindViewUtils.findView(itemView, R.id.tv_prompt_title);
        tvPromptContent = FindViewUtils.findView(itemView, R.id.tv_prompt_content);
    }

    @Override
    protected int contentResId() {
        return R.layout.implus_recycle_item_chat_prompt;
    }

    @Override
    public void setData(Message msg, CustomMessage content, Conversation conversation, List<GroupMember> members) {
        JSONObject contentJson = JSON.parseObject(content.getContent());

        // A missing or empty title leaves the title view as the previous bind set it. The null
        // checks on contentJson cover a null parse result.
        if (contentJson != null && contentJson.containsKey("title")) {
            String title = contentJson.getString("title");
            if (!TextUtils.isEmpty(title)) {
                tvPromptTitle.setText(title);
            }
        }

        // The body comes from ext.content. A missing ext or key leaves the content view untouched,
        // but a present key is applied even if its value is null.
        if (contentJson != null && contentJson.containsKey("ext")) {
            JSONObject extJson = contentJson.getJSONObject("ext");
            if (extJson != null && extJson.containsKey("content")) {
                String promptContent = extJson.getString("content");
                tvPromptContent.setText(promptContent);
            }
        }
    }
}
