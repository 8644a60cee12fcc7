/*
 * Shows group members in a RecyclerView and lets the user pick some of them, in one of three
 * modes. In NONE mode rows only display. In SINGLE mode a click stores the row index in
 * selectedPosition and rebinds every row, and binding that row resets selectMembers to its user id
 * and reports it. In MULTI mode a click adds or removes the member's id in selectMembers and
 * reports at once. updateMembers keeps a SINGLE selection across data changes by matching user
 * ids. The setters do not refresh the list, so their values show only on the next bind.
 */
package com.ctrip.implus.kit.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.IMImageLoaderUtil;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.GroupMembersUtils;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberAdapter extends RecyclerView.Adapter<GroupMemberAdapter.MemberItemHolder> {
    private List<GroupMember> members;
    /**
     * Index into members of the single selected row, or -1 when no row is selected.
     */
    private int selectedPosition = -1;
    private SelectMode selectMode = SelectMode.NONE;
    /**
     * User ids of the selected members. This same list object is handed to the listener on every
     * change.
     */
    private List<String> selectMembers;
    /**
     * The member whose id matches this, ignoring case, gets a hidden check icon and cannot be
     * clicked.
     */
    private String customerUid;
    /**
     * When false, onBindViewHolder never touches tvRoleTip, so the tip keeps its visibility from
     * the layout.
     */
    private boolean showIdentityTipView;

    private OnGroupMemberSelectChangedListener selectChangedListener;

    public GroupMemberAdapter() {
        this.members = new ArrayList<>();
        this.selectMembers = new ArrayList<>();
    }


    @Override
    public int getItemCount() {
        return members.size();
    }

    public void setCustomerUid(String customerUid) {
        this.customerUid = customerUid;
    }

    public void setSelectChangedListener(OnGroupMemberSelectChangedListener selectChangedListener) {
        this.selectChangedListener = selectChangedListener;
    }

    public void setSelectMode(SelectMode selectMode) {
        this.selectMode = selectMode;
    }

    public void setShowIdentityTipView(boolean showIdentityTipView) {
        this.showIdentityTipView = showIdentityTipView;
    }

    /**
     * Replaces the list but keeps the single selection by user id. Example: index 2 holds "a" and
     * is selected, and the new list has "a" at index 0, so selectedPosition becomes 0; if "a" is
     * absent it becomes -1. A null memberList throws in addAll. selectMembers is left unchanged.
     */
    public void updateMembers(List<GroupMember> memberList) {
        // The selected id is read before clear(), because afterwards the old index no longer
        // points at anything.
        GroupMember selected = selectedPosition >= 0 && selectedPosition < members.size()
                ? members.get(selectedPosition) : null;
        String selectedUid = selected != null ? selected.getUserId() : null;
        members.clear();
        members.addAll(memberList);
        selectedPosition = -1;
        for (int i = 0; selectedUid != null && i < members.size(); i++) {
            if (members.get(i) != null && selectedUid.equals(members.get(i).getUserId())) {
                selectedPosition = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull MemberItemHolder holder, int position) {
        GroupMember member = members.get(position);
        // A null entry updates nothing, so the recycled holder keeps its earlier content and click
        // listener.
        if (member != null) {

            boolean clickable = true;

            // The check icon is decided in order: NONE hides it; master vendor agents and Ctrip
            // agents show it blank; the customer shows it blank; members already selected show it
            // as checked; ordinary vendor agents show an empty box; everyone else sees a
            // not-allowed icon and is not clickable.
            if (selectMode == SelectMode.NONE) {
                holder.ivCheckState.setVisibility(View.GONE);
                clickable = false;

            } else if (isOwnerServer(member) || GroupMembersUtils.isCtripAgent(member)) {
                // INVISIBLE rather than GONE keeps the icon's space, so names stay lined up with
                // rows that show one.
                holder.ivCheckState.setVisibility(View.INVISIBLE);
                clickable = false;
            } else {
                if (!TextUtils.isEmpty(customerUid) && customerUid.equalsIgnoreCase(member.getUserId())) {
                    holder.ivCheckState.setVisibility(View.INVISIBLE);
                    clickable = false;
                } else {
                    // Members already in selectMembers keep clickable true, so they can be
                    // unselected in MULTI mode even if they are not ordinary vendor agents.
                    if (selectMembers.contains(member.getUserId())) {

                        holder.ivCheckState.setVisibility(View.VISIBLE);
                        holder.ivCheckState.setBackgroundResource(R.drawable.implus_ic_select);

                    } else {

                        if (isOrdinaryServer(member)) {
                            holder.ivCheckState.setVisibility(View.VISIBLE);
                            holder.ivCheckState.setBackgroundResource(R.drawable.implus_select_none);
                        } else {
                            holder.ivCheckState.setVisibility(View.VISIBLE);
                            holder.ivCheckState.setBackgroundResource(R.drawable.implus_select_not_allow);
                            clickable = false;
                        }
                    }
                }
            }

            String avatar = member.getUserAvatar();

            // The fallback avatar depends on role: agent for vendor agents, robot for robots,
            // customer for everyone else.
            if (isOwnerServer(member) || isOrdinaryServer(member)) {
                IMImageLoaderUtil.displayRoundImage(avatar, holder.ivAvatar, R.drawable.implus_common_default_agent_avatar, R.drawable.implus_common_default_agent_avatar);
            } else if (GroupMembersUtils.isRobot(member)){
                IMImageLoaderUtil.displayRoundImage(avatar, holder.ivAvatar, R.drawable.implus_common_default_robot_avatar, R.drawable.implus_common_default_robot_avatar);
            } else {
                IMImageLoaderUtil.displayRoundImage(avatar, holder.ivAvatar, R.drawable.implus_common_default_customer_avatar, R.drawable.implus_common_default_customer_avatar);
            }

            // The name falls back from remark name, to nickname, to the user id passed through
            // StringUtils.encryptUID.
            if (!TextUtils.isEmpty(member.getRemarkName())) {
                holder.tvUserName.setText(member.getRemarkName());
            } else if (!TextUtils.isEmpty(member.getUserNickName())) {
                holder.tvUserName.setText(member.getUserNickName());
            } else {
                holder.tvUserName.setText(StringUtils.encryptUID(member.getUserId()));
            }


            // In SINGLE mode this overrides the drawable chosen above. Binding the selected row
            // also rewrites selectMembers and calls the listener, so the listener fires again
            // whenever that row is rebound, for example after scrolling back to it.
            if (selectMode == SelectMode.SINGLE) {

                if (selectedPosition == position) {
                    holder.ivCheckState.setBackgroundResource(R.drawable.implus_ic_select);
                    selectMembers.clear();
                    selectMembers.add(member.getUserId());
                    if (selectChangedListener != null) {
                        selectChangedListener.onChanged(selectMembers);
                    }
                } else {
                    holder.ivCheckState.setBackgroundResource(R.drawable.implus_select_none);
                }
            }

            // The listener is set or cleared on every bind because holders are reused for other
            // members.
            if (clickable) {
                holder.itemContentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        if (selectMode == SelectMode.SINGLE) {
                            // getAdapterPosition gives the row's current index. The full refresh
                            // redraws the old row with an empty box and lets the new row's bind
                            // update selectMembers and the listener.
                            selectedPosition = holder.getAdapterPosition();
                            notifyDataSetChanged();
                        } else if (selectMode == SelectMode.MULTI) {
                            // MULTI mode changes only this holder's icon, with no refresh, and
                            // then reports the updated list.
                            if (selectMembers.contains(member.getUserId())) {
                                selectMembers.remove(member.getUserId());
                                holder.ivCheckState.setBackgroundResource(R.drawable.implus_select_none);
                            } else {
                                selectMembers.add(member.getUserId());
                                holder.ivCheckState.setBackgroundResource(R.drawable.implus_ic_select);
                            }
                            if (selectChangedListener != null) {
                                selectChangedListener.onChanged(selectMembers);
                            }
                        }

                    }
                });
            } else {
                holder.itemContentView.setOnClickListener(null);
            }

            // The owner tip goes to master vendor agents and master Ctrip agents, and the plain
            // tip goes to ordinary ones. Anyone else has the tip hidden.
            if (showIdentityTipView) {
                if (isOwnerServer(member) || GroupMembersUtils.isMasterCtripAgent(member)) {
                    holder.tvRoleTip.setVisibility(View.VISIBLE);
                    holder.tvRoleTip.setBackground(ContextHolder.getContext().getResources()
                            .getDrawable(R.drawable.implus_shape_round_rect_owner));
                    holder.tvRoleTip.setText(SharkI18NManager.getInstance()
                            .getStringById(null,R.string.key_implus_main_customer_service));
                } else if (isOrdinaryServer(member) || GroupMembersUtils.isOrdinaryCtripAgent(member)) {
                    holder.tvRoleTip.setVisibility(View.VISIBLE);
                    holder.tvRoleTip.setBackground(ContextHolder.getContext().getResources()
                            .getDrawable(R.drawable.implus_shape_round_rect));
                    holder.tvRoleTip.setText(SharkI18NManager.getInstance()
                            .getStringById(null,R.string.key_implus_customer_service));
                } else {
                    holder.tvRoleTip.setVisibility(View.GONE);
                }
            }
        }
    }

    @NonNull
    @Override
    public MemberItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the context from ContextHolder rather than parent.getContext().
        LayoutInflater layoutInflater = LayoutInflater.from(ContextHolder.getContext());
        View itemView = layoutInflater.inflate(R.layout.implus_recycle_item_member, parent, false);
        MemberItemHolder memberItemHolder = new MemberItemHolder(itemView);
        return memberItemHolder;
    }


    /**
     * The "owner" server is a master vendor agent, and isOrdinaryServer below is an ordinary
     * vendor agent. Ctrip agents are checked on their own.
     */
    private boolean isOwnerServer(GroupMember groupMember) {
        return GroupMembersUtils.isMasterVendorAgent(groupMember);
    }

    private boolean isOrdinaryServer(GroupMember groupMember) {
        return GroupMembersUtils.isOrdinaryVendorAgent(groupMember);
    }

    /**
     * Looks up the row views once per holder. The casts expect the matching view types in
     * implus_recycle_item_member.
     */
    public static class MemberItemHolder extends RecyclerView.ViewHolder {
        private ImageView ivAvatar;
        private ImageView ivCheckState;
        private TextView tvUserName;
        private TextView tvRoleTip;
        private RelativeLayout itemContentView;

        public MemberItemHolder(@NonNull View itemView) {
            super(itemView);
            itemContentView = (RelativeLayout) FindViewUtils.findView(itemView, R.id.rl_item_view);
            ivCheckState = (ImageView) FindViewUtils.findView(itemView, R.id.iv_check_state);
            ivAvatar = (ImageView) FindViewUtils.findView(itemView, R.id.iv_avatar);
            tvUserName = (TextView) FindViewUtils.findView(itemView, R.id.tv_username);
            tvRoleTip = (TextView) FindViewUtils.findView(itemView, R.id.tv_role_tip);
        }
    }


    public enum SelectMode {
        NONE, SINGLE, MULTI
    }

    /**
     * Gets the adapter's own selectMembers list, not a copy.
     */
    public interface OnGroupMemberSelectChangedListener {
        void onChanged(List<String> selectMembers);
    }
}
