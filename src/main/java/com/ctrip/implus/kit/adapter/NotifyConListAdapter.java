/*
 * Fills a pull-refresh list with Conversation rows, each showing a round avatar, a title, a time,
 * an unread badge and a summary of the last message. refershData hands the list to the
 * CustomRecyclerViewAdapter base class. setItemViewHolder builds a SingleItemHolder for each
 * inflated row, and initItemView then fills that holder from one Conversation. initItemView casts
 * the holder to SingleItemHolder, so the two overrides must stay in step.
 */
package com.ctrip.implus.kit.adapter;

import android.common.lib.imageloader.ImageLoaderManager;
import android.common.lib.imageloader.core.DisplayImageOptions;
import android.common.lib.imageloader.fresco.RoundParams;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.TimeUtils;
import com.ctrip.implus.kit.view.widget.customrecyclerview.CustomRecyclerViewAdapter;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.MessageUtils;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.List;

public class NotifyConListAdapter extends CustomRecyclerViewAdapter<Conversation> {
    public NotifyConListAdapter(int catSingleItemLayoutResId, Context context) {
        super(catSingleItemLayoutResId, context);
    }

    public void refershData(List<Conversation> dataList){
        setDataList(dataList);
    }

    @Override
    public boolean isPullRefreshHeader() {
        return true;
    }


    @Override
    public void initItemView(RecyclerView.ViewHolder holder, int position, Conversation data) {
        // A null item returns at once, so a recycled holder keeps whatever the previous item wrote
        // into it.
        if(data==null){return;}
        SingleItemHolder itemHolder=(SingleItemHolder) holder;
        String imgUrl=data.getAvatarUrl();
        // The corner radius is 30 dp converted to pixels. One default avatar drawable covers an
        // empty URL, a failed load and the loading state.
        DisplayImageOptions options = new DisplayImageOptions.Builder().setRoundParams(new RoundParams(DensityUtils.dp2px(
                ContextHolder.getContext(),30),0,0))
                .showImageForEmptyUri(R.drawable.implus_bg_system_notify_avatar_new)
                .showImageOnFail(R.drawable.implus_bg_system_notify_avatar_new)
                .showImageOnLoading(R.drawable.implus_bg_system_notify_avatar_new)
                .build();

        ImageLoaderManager.getInstance().displayImage(imgUrl,itemHolder.avatar,options);

        String conTitle=data.getTitle();
        // With no title, the row shows the partner id after it passes through
        // StringUtils.encryptUID.
        if (TextUtils.isEmpty(conTitle)) {
            String encryptAgentId= StringUtils.encryptUID(data.getPartnerId());
            conTitle=encryptAgentId;
        }
        itemHolder.username.setText(conTitle);

        long timestamp=data.getLastActiveTime();
        // A last-active time of 0 is the no-latest-message case, so the creation time is formatted
        // instead.
        if(timestamp==0){
            //兼容无最新消息
            timestamp=data.getCreateTime();
        }
        String timeStr= TimeUtils.getConversationTimeStr(ContextHolder.getContext(),timestamp);
        itemHolder.activeTime.setText(timeStr);

        int unReadMsgCount= data.getUnReadCount();
        // The badge has three cases: a count of 150 shows "99+", a count of 7 shows "7", and 0 or
        // less hides the badge with GONE so it takes no space.
        if(unReadMsgCount>99){
            itemHolder.unReadMsgCount.setVisibility(View.VISIBLE);
            itemHolder.unReadMsgCount.setText("99+");
        }else if(unReadMsgCount>0){
            itemHolder.unReadMsgCount.setVisibility(View.VISIBLE);
            itemHolder.unReadMsgCount.setText(String.valueOf(unReadMsgCount));
        }else{
            itemHolder.unReadMsgCount.setVisibility(View.GONE);
        }

        // The summary text is built from the last message by MessageUtils; this method does no
        // null check of its own on getLastMsg.
        String latestMsgTitle= MessageUtils.generateMsgConTitle(data.getLastMsg());
        itemHolder.latestMsg.setText(latestMsgTitle);
    }

    @Override
    public RecyclerView.ViewHolder setItemViewHolder(View convertView) {
        // initItemView casts the holder to SingleItemHolder, so this must return that type.
        return new SingleItemHolder(convertView);
    }

    public static class SingleItemHolder extends RecyclerView.ViewHolder{
        private RelativeLayout itemContentView;
        private ImageView avatar;
        private TextView activeTime;
        private TextView unReadMsgCount;
        private TextView username;
        private TextView latestMsg;
        private ImageView agentState;
        private TextView agentTag;


        /**
         * Each view is looked up by id once, when the holder is built, so that binding a recycled
         * row does not search the view tree again.
         */
        public SingleItemHolder(View itemView) {
            super(itemView);
            itemContentView= FindViewUtils.findView(itemView, R.id.rl_item_view);
            avatar= FindViewUtils.findView(itemView, R.id.iv_avatar);
            activeTime= FindViewUtils.findView(itemView, R.id.tv_message_time);
            unReadMsgCount= FindViewUtils.findView(itemView, R.id.tv_unread_msg_count);
            username=FindViewUtils. findView(itemView,R.id.tv_username);
            latestMsg= FindViewUtils.findView(itemView, R.id.tv_last_msg);
            agentState= FindViewUtils.findView(itemView,R.id.iv_agent_state);
            agentTag= FindViewUtils.findView(itemView,R.id.tv_agent_tag);
        }
    }
}
