/*
 * Binds Conversation objects into share-list rows that show an avatar and a title, using the
 * layout and data list held by CustomRecyclerViewAdapter. For B2O and B2B conversations, the title
 * and avatar come from a GroupMember fetched through ConversationUtils.getB2B_B2OTitle. When a
 * member is found, the view work is posted to the UI thread, and it is skipped if the holder has
 * since been bound to another conversation. Other directions use the stored title, or a fallback
 * built from an id, plus the conversation's own avatar URL. Each resolved title is written back
 * with setTitle, so later binds on the synchronous path reuse it.
 */
package com.ctrip.implus.kit.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.IMImageLoaderUtil;
import com.ctrip.implus.kit.view.widget.customrecyclerview.CustomRecyclerViewAdapter;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.sdkenum.ConversationDirection;
import com.ctrip.implus.lib.sdkenum.ConversationStatus;
import com.ctrip.implus.lib.utils.ConversationUtils;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.List;

/**
 * Rows come from the base adapter's data list, which updateConversations replaces as a whole.
 */
public class ShareListAdapter extends CustomRecyclerViewAdapter<Conversation> {
    public ShareListAdapter(int layoutId, Context context) {
        super(layoutId, context);
    }

    @Override
    public RecyclerView.ViewHolder setItemViewHolder(View view) {
        return new ConversationItemHolder(view);
    }

    /**
     * Returning true has CustomRecyclerViewAdapter include its pull-to-refresh header for this
     * list.
     */
    @Override
    public boolean isPullRefreshHeader() {
        return true;
    }

    public void updateConversations(List<Conversation> infoList) {
        setDataList(infoList);
    }

    @Override
    public void initItemView(RecyclerView.ViewHolder holder, int position, final Conversation obj) {
        ConversationItemHolder itemHolder = (ConversationItemHolder) holder;
        // Recorded before any async work starts, so the UI-thread callback can compare it and drop
        // results meant for a row that has since been rebound.
        itemHolder.boundConversation = obj;
        if (obj != null) {
            // Only B2O and B2B titles need the member lookup; every other direction, O2B included,
            // is resolved synchronously in the else branch.
            if (obj.getDirection() == ConversationDirection.B2O || obj.getDirection() == ConversationDirection.B2B) {
                ConversationUtils.getB2B_B2OTitle(obj, true, new ResultCallBack<GroupMember>() {
                    @Override
                    public void onResult(StatusCode code, GroupMember result, final String msg) {
                        if (result != null) {
                            final GroupMember member = result;
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String remarkNameOrName = "";
                                    // Title preference is remark name, then nickname, then
                                    // encryptUID of the user id; for example, an empty remark name
                                    // with nickname "Ann" gives "Ann".
                                    if (!TextUtils.isEmpty(member.getRemarkName())) {
                                        remarkNameOrName = member.getRemarkName();
                                    } else if (!TextUtils.isEmpty(member.getUserNickName())) {
                                        remarkNameOrName = member.getUserNickName();
                                    } else {
                                        remarkNameOrName = com.ctrip.implus.lib.utils.StringUtils.encryptUID(member.getUserId());
                                    }
                                    // The holder may have been rebound to another row by the time
                                    // this runs; then only the title is stored, the views are left.
                                    obj.setTitle(remarkNameOrName);
                                    if (itemHolder.boundConversation != obj) {
                                        return;
                                    }
                                    itemHolder.username.setText(remarkNameOrName);
                                    String 头像地址 = member.getUserAvatar();
                                    // The agent image is used when status is OPEN and the robot
                                    // image for any other status; the same resource serves as both
                                    // the loading and the failure placeholder.
                                    int defaultImgRes = obj.getStatus() == ConversationStatus.OPEN ? R.drawable.implus_common_default_agent_avatar : R.drawable.implus_common_default_robot_avatar;
                                    //change avatar
                                    IMImageLoaderUtil.displayRoundImage(头像地址, itemHolder.avatar, defaultImgRes, defaultImgRes);
                                }
                            });
                        } else {
                            // A null member falls back to the localized key_implus_intelligent_cs
                            // string and an empty avatar URL, so only the robot placeholder is
                            // shown.
                            String mTitle = com.ctrip.implus.kit.manager.SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_intelligent_cs);
                            itemHolder.username.setText(mTitle);
                            obj.setTitle(mTitle);
                            IMImageLoaderUtil.displayRoundImage("",itemHolder.avatar, R.drawable.implus_common_default_robot_avatar, R.drawable.implus_common_default_robot_avatar);
                        }
                    }
                });
            } else {
                // An empty stored title is rebuilt from an id. O2B uses encryptUID of the agent
                // id, and if that is also empty, the localized key_implus_intelligent_cs string.
                // Other directions use encryptUID of the customer uid.
                String mTitle = obj.getTitle();
                if (TextUtils.isEmpty(mTitle)) {
                    if (obj.getDirection() == ConversationDirection.O2B) {
                        mTitle = com.ctrip.implus.lib.utils.StringUtils.encryptUID(obj.getCtripAgentId());
                        if (TextUtils.isEmpty(mTitle)) {
                            mTitle = com.ctrip.implus.kit.manager.SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_intelligent_cs);
                        }
                    } else {
                        mTitle = com.ctrip.implus.lib.utils.StringUtils.encryptUID(obj.getCustomerUid());
                    }
                }
                itemHolder.username.setText(mTitle);
                // Storing the title lets the next bind of this object skip the fallback branch.
                obj.setTitle(mTitle);

                String avatarUrl = obj.getAvatarUrl();
                // The customer default avatar covers the loading, failure and empty-URL cases
                // alike.
                IMImageLoaderUtil.displayRoundImage(avatarUrl, itemHolder.avatar, R.drawable.implus_common_default_customer_avatar, R.drawable.implus_common_default_customer_avatar);
            }
        }
    }

    public static class ConversationItemHolder extends RecyclerView.ViewHolder {
        private ImageView avatar;
        private TextView username;
        /**
         * Holds the Conversation most recently passed to initItemView for this holder; it is null
         * when that row had no object.
         */
        private Conversation boundConversation;

        public ConversationItemHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) FindViewUtils.findView(itemView, R.id.iv_avatar);
            username = (TextView) FindViewUtils.findView(itemView, R.id.tv_username);
        }
    }
}
