/*
 * Renders a livestream content card from a custom message whose JSON content holds an "ext"
 * object. From it, "avatar" gives the cover image, a "type" of "video" shows the play icon, "desc"
 * gives the caption, and "appUrl" is the tap target. Taps go to a static listener shared by every
 * instance, registered through setOnClickListener. When no listener is set, a short toast is shown
 * instead. The card offers no pop-window actions.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.ChatMessageManager;
import com.ctrip.implus.kit.utils.IMImageLoaderUtil;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.CustomMessage;
import com.ctrip.implus.lib.model.message.Message;

import java.util.List;

public class LivestreamContentMessageHolder extends BaseMessageHolder<CustomMessage> {

    /**
     * Static, so one registration serves every row. It can also be assigned directly because it is
     * public.
     */
    public static OnContentMessageClickListener listener;
    private final View cardLayout;
    private final ImageView ivCover;
    private final ImageView ivPlay;
    private final TextView tvDesc;

    private JSONObject extJson;
    /**
     * Cleared at the start of each bind with non-null data. It is passed to the listener as is,
     * and the listener's parameter accepts null.
     */
    private String jumpUrl;

    public LivestreamContentMessageHolder(Context context, boolean right) {
        super(context, right);
        // The card's tap handler is attached in setData, only once a bind yields an "ext" object.
        cardLayout = itemView.findViewById(R.id.content_layout);
        ivCover = itemView.findViewById(R.id.card_img);
        ivPlay = itemView.findViewById(R.id.card_video_play);
        tvDesc = itemView.findViewById(R.id.card_desc);
    }

    private void onCardClick(View view) {
        if (listener != null) {
            listener.onUrlClick(jumpUrl);
        } else {
            Toast.makeText(mContext, "需提供点击监听", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected int contentResId() {
        return right ? R.layout.implus_recycle_item_chat_content_right : R.layout.implus_recycle_item_chat_content_left;
    }

    @Override
    public void setData(Message message, CustomMessage data, Conversation conversation, List<GroupMember> mGroupMembers) {
        super.setData(message, data, conversation, mGroupMembers);
        // With null data, only the base binding runs and the card views are left as they were.
        if (data == null) return;

        extJson = null;
        jumpUrl = null;
        try {
            // extJson is kept from the previous bind when data is null. A recycled holder then
            // shows the card it showed before.
            extJson = JSON.parseObject(data.getContent()).getJSONObject("ext");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (extJson == null) {
            return;
        }

        // card needs jump url
        jumpUrl = extJson.getString("appUrl");
        cardLayout.setOnClickListener(this::onCardClick);

        // pic
        IMImageLoaderUtil.displayImage(extJson.getString("avatar"), ivCover, R.drawable.implus_image_default);

        // play icon
        boolean isVideo = "video".equalsIgnoreCase(extJson.getString("type"));
        ivPlay.setVisibility(isVideo ? View.VISIBLE : View.GONE);

        // desc
        String desc = extJson.getString("desc");
        tvDesc.setText(desc);
    }

    @Nullable
    @Override
    protected List<ChatMessageManager.PopActions> getPopActions() {
        // Null means this row offers no long-press actions.
        return null;
    }

    public interface OnContentMessageClickListener {
        void onUrlClick(@Nullable String url);
    }

    /**
     * Replaces any previous listener for every instance. Passing null brings back the toast.
     */
    public static void setOnClickListener(OnContentMessageClickListener listener) {
        LivestreamContentMessageHolder.listener = listener;
    }
}
