/*
 * Shows group members as a grid of tiles and turns placeholder entries into invite and delete
 * buttons. updateMembers copies the given list and redraws everything. FakeGroupMemberAdd and
 * FakeGroupMemberDel entries are drawn as action tiles that call ExtraClickListener. Every other
 * member gets a name, an avatar and, for agents, a role badge chosen through GroupMembersUtils.
 */
package com.ctrip.implus.kit.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.IMImageLoaderUtil;
import com.ctrip.implus.lib.model.FakeGroupMemberAdd;
import com.ctrip.implus.lib.model.FakeGroupMemberDel;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.utils.GroupMembersUtils;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MemberGridAdapter extends RecyclerView.Adapter<MemberGridAdapter.MemberItemHolder> {

    private Context mContext;
    private List<GroupMember> members;
    /**
     * Must be set before an invite or delete tile can be tapped, because those click handlers call
     * it without a null check.
     */
    private ExtraClickListener listener;

    public MemberGridAdapter(Context context) {
        this.mContext = context;
        members = new ArrayList<>();
    }

    public void setExtraClickListener(ExtraClickListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * affect the grid until the next update.
     */
    public void updateMembers(List<GroupMember> members) {
        this.members.clear();
        this.members.addAll(members);
        notifyDataSetChanged();
    }

    @Override
    public MemberItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.implus_grid_item_group_member, parent, false);
        return new MemberItemHolder(view);
    }

    @Override
    public void onBindViewHolder(MemberItemHolder holder, int position) {
        GroupMember member = members.get(position);
        // A null entry is skipped, so the recycled holder keeps whatever it showed before.
        if (member == null) {
            return;
        }
        if (member instanceof FakeGroupMemberAdd) {
            holder.tvUserName.setText(SharkI18NManager.getInstance().getStringById(mContext, R.string.key_implus_invite));
            holder.ivAvatar.setImageResource(R.drawable.implus_invite_member_icon);
            holder.tvIdentityTip.setVisibility(View.GONE);
            holder.itemContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onInviteMemberClick();
                }
            });
        }
        else if (member instanceof FakeGroupMemberDel) {
            holder.tvUserName.setText(SharkI18NManager.getInstance().getStringById(mContext, R.string.key_implus_delete));
            holder.ivAvatar.setImageResource(R.drawable.implus_delete_member_icon);
            holder.tvIdentityTip.setVisibility(View.GONE);
            holder.itemContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDeleteMemberClick();
                }
            });
        }
        else {
            // Member tiles clear the listener, because a recycled holder may still carry an invite
            // or delete handler from a placeholder tile.
            holder.itemContentView.setOnClickListener(null);
            // The name is the remark name, then the nickname, and otherwise StringUtils.encryptUID
            // of the user id.
            if (!TextUtils.isEmpty(member.getRemarkName())) {
                holder.tvUserName.setText(member.getRemarkName());
            } else if (!TextUtils.isEmpty(member.getUserNickName())) {
                holder.tvUserName.setText(member.getUserNickName());
            } else {
                holder.tvUserName.setText(StringUtils.encryptUID(member.getUserId()));
            }

            // The checks run in order: master agents get the owner badge and ordinary agents the
            // plain badge, both with the agent default avatar. Robots and all others get no badge,
            // each with its own default avatar.
            if (GroupMembersUtils.isMasterVendorAgent(member) || GroupMembersUtils.isMasterCtripAgent(member)) {
                IMImageLoaderUtil.displayRoundImage(member.getUserAvatar(), holder.ivAvatar, R.drawable.implus_common_default_agent_avatar,
                        R.drawable.implus_common_default_agent_avatar);
                holder.tvIdentityTip.setVisibility(View.VISIBLE);
                holder.tvIdentityTip.setBackground(mContext.getResources().getDrawable(R.drawable.implus_shape_round_rect_owner));
                holder.tvIdentityTip.setText(SharkI18NManager.getInstance().getStringById(mContext, R.string.key_implus_main_customer_service));
            } else if (GroupMembersUtils.isOrdinaryVendorAgent(member) || GroupMembersUtils.isOrdinaryCtripAgent(member)) {
                IMImageLoaderUtil.displayRoundImage(member.getUserAvatar(), holder.ivAvatar, R.drawable.implus_common_default_agent_avatar,
                        R.drawable.implus_common_default_agent_avatar);
                holder.tvIdentityTip.setVisibility(View.VISIBLE);
                holder.tvIdentityTip.setBackground(mContext.getResources().getDrawable(R.drawable.implus_shape_round_rect));
                holder.tvIdentityTip.setText(SharkI18NManager.getInstance().getStringById(mContext, R.string.key_implus_customer_service));
            } else if (GroupMembersUtils.isRobot(member)) {
                IMImageLoaderUtil.displayRoundImage(member.getUserAvatar(), holder.ivAvatar, R.drawable.implus_common_default_robot_avatar,
                        R.drawable.implus_common_default_robot_avatar);
                holder.tvIdentityTip.setVisibility(View.GONE);
            } else {
                IMImageLoaderUtil.displayRoundImage(member.getUserAvatar(), holder.ivAvatar, R.drawable.implus_common_default_customer_avatar,
                        R.drawable.implus_common_default_customer_avatar);
                holder.tvIdentityTip.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    /**
     * Holds the tile's views, looked up once per inflated layout.
     */
    static class MemberItemHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemContentView;
        private ImageView ivAvatar;
        private TextView tvUserName;
        private TextView tvIdentityTip;

        MemberItemHolder(View itemView) {
            super(itemView);
            itemContentView = (RelativeLayout) FindViewUtils.findView(itemView, R.id.rl_item_view);
            ivAvatar = (ImageView) FindViewUtils.findView(itemView, R.id.iv_avatar);
            tvUserName = (TextView) FindViewUtils.findView(itemView, R.id.tv_username);
            tvIdentityTip = (TextView) FindViewUtils.findView(itemView, R.id.tv_identity_tip);
        }
    }

    /**
     * Actions behind the invite and delete placeholder tiles.
     */
    public interface ExtraClickListener {
        void onInviteMemberClick();

        void onDeleteMemberClick();
    }

}
