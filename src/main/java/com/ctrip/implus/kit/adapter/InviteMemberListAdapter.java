/*
 * Renders a searchable list of contacts for an invite screen and keeps track of which ones the
 * user has picked. Rows whose InviteContact carries a SkillGroup use their own layout and
 * SkillGroupVH holder and are bound in onBindViewHolder. All other rows go through the
 * CustomRecyclerViewAdapter base with a ContentVH holder and are filled by initItemView. Selection
 * lives in two parallel lists, ids in selectMembers and objects in selectContact; a row tap
 * toggles both and reports the change to OnItemClickListener. The search keyword and groupMembers
 * are plain setters that change nothing on screen until the next bind.
 */
package com.ctrip.implus.kit.adapter;

import android.common.lib.imageloader.ImageLoaderManager;
import android.common.lib.imageloader.core.DisplayImageOptions;
import android.common.lib.imageloader.fresco.RoundParams;
import android.common.lib.logcat.L;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.view.widget.customrecyclerview.CustomRecyclerViewAdapter;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.InviteContact;
import com.ctrip.implus.lib.network.model.SkillGroup;
import com.ctrip.implus.lib.sdkenum.AgentState;
import com.ctrip.implus.lib.sdkenum.AgentWorkStatus;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InviteMemberListAdapter extends CustomRecyclerViewAdapter<InviteContact> {

	/**
	 * View type reported by getItemViewType for rows holding a SkillGroup; onCreateViewHolder
	 * tests for it before deferring to the base class.
	 */
	private static final int TYPE_SKILL_GROUP = 12313;
	
    /**
     * Ids of the selected contacts; both the checked icon and the tap toggle in initItemView read
     * this list.
     */
    private List<String> selectMembers = new ArrayList<>();
    /**
     * Selected contact objects, kept beside selectMembers by the tap handler and by
     * updateSelectContact; updateSelectMembers replaces only the ids and leaves this list
     * untouched.
     */
    private List<InviteContact> selectContact = new ArrayList<>();
    private OnItemClickListener selectChangedListener;
    /**
     * Members already in the group; a contact whose id matches one of them, ignoring case, is
     * drawn as selected and cannot be tapped; null counts as no members.
     */
    private List<GroupMember> groupMembers;
    // 搜索关键字，可能为null; 需要把与该关键字相同的地方进行染色
    // 染色部分包括用户昵称和职位字段
    private String keyword;
    /**
     * When non-empty, this name replaces every contact's own getSkillGroupFullName in the
     * skill-group label.
     */
    private String skillGroupFullName;
    
    public InviteMemberListAdapter(int type, Context context) {
        super(type, context);
    }

    /**
     * Colours every case-insensitive occurrence of keyword in content with one fixed highlight
     * colour. The lowercase contains test skips the regex when there is no match, and
     * Pattern.quote makes characters such as "." or "+" match literally. For example, with content
     * "Anna Lee" and keyword "an", the only match is [0,2). Any exception is logged and the text
     * is returned unstyled. Callers must pass a non-null keyword, because it is lowercased before
     * any check.
     */
    private SpannableString getSpannableString(String content, String keyword) {
        SpannableString spannableString = new SpannableString(content);

        String compkey = keyword.toLowerCase();
        String dest = content.toLowerCase();
        if (dest.contains(compkey)){
            try {
                Pattern pattern = Pattern.compile(Pattern.quote(compkey), Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(spannableString);
                while (matcher.find()) {
                    int st = matcher.start();
                    int et = matcher.end();
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(0xFF2C7AFF);
                    spannableString.setSpan(foregroundColorSpan, st, et, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (Exception e) {
                L.exception(e);
            }
        }

        return spannableString;
    }
    
    /**
     * Only stores the keyword; rows show the new highlighting after the caller triggers a rebind.
     */
    public void setSearchKeyword(String searchKeyword) {
    	keyword = searchKeyword;
    }
    
    public void setGroupMembers(List<GroupMember> groupMembers) {
        this.groupMembers = groupMembers;
    }
    
    /**
     * Copies into the existing list, so a reference obtained earlier from getSelectContact stays
     * valid.
     */
    public void updateSelectContact(List<InviteContact> contacts) {
    	selectContact.clear();
    	selectContact.addAll(contacts);
    }
    
    /**
     * Returns the live list, which later taps and updates will keep changing.
     */
    public List<InviteContact> getSelectContact() {
    	return selectContact;
    }

    public List<String> getSelectMembers() {
        return selectMembers;
    }

    public void setSkillGroupFullName(String skillGroupFullName) {
        this.skillGroupFullName = skillGroupFullName;
    }

    public void setSelectChangedListener(OnItemClickListener selectChangedListener) {
        this.selectChangedListener = selectChangedListener;
    }

    /**
     * @param isNotify 是否刷新视图并通知监听者
     */
    public void updateSelectMembers(List<String> selectMembers, boolean isNotify) {
        // Refills the list in place rather than reassigning it, so the reference returned by
        // getSelectMembers keeps tracking the selection.
        this.selectMembers.clear();
        this.selectMembers.addAll(selectMembers);
        if (isNotify) {
            notifyDataSetChanged();
            if (selectChangedListener != null) {
                // The listener gets the caller's list, whose contents equal the field's just after
                // the copy.
                selectChangedListener.onSelectChanged(selectMembers);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder setItemViewHolder(View view) {
        // Holder used by the base class for ordinary contact rows.
        return new ContentVH(view);
    }
    
    @Override
    public int getItemViewType(int position) {
        if (getDataList().get(position).getSkillGroup() != null) {
            return TYPE_SKILL_GROUP;
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Skill-group rows inflate their own layout with the ContextHolder context; every other
        // type is created by the base class.
        if (viewType == TYPE_SKILL_GROUP) {
            View view = LayoutInflater.from(ContextHolder.getContext()).inflate(R.layout.implus_recycle_item_skill_group, parent, false);
            return new SkillGroupVH(view);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public boolean isPullRefreshHeader() {
        // Turns off the base adapter's pull-to-refresh header for this list.
        return false;
    }

    @Override
    public void initItemView(RecyclerView.ViewHolder holder, int position, final InviteContact contact) {
        final ContentVH contentVH = (ContentVH) holder;
        // The checkbox has three cases, tried in order. An offline contact gets the not-allowed
        // icon even if it is already a group member. A group member is shown as selected. Only in
        // the remaining case does the icon follow selectMembers, and only that case sets needSet,
        // which makes the row tappable.
        if (contact != null) {
            boolean needSet;
            if (contact.getAgentState() == AgentState.OFFLINE) {
                contentVH.ivCheckedState.setBackgroundResource(R.drawable.implus_select_not_allow);
                needSet = false;
            } else if (isContactInGroupMember(contact.getContactId())){
                contentVH.ivCheckedState.setBackgroundResource(R.drawable.implus_ic_select);
                needSet = false;
            } else {
                if (selectMembers.contains(contact.getContactId())) {
                    contentVH.ivCheckedState.setBackgroundResource(R.drawable.implus_ic_select);
                } else {
                    contentVH.ivCheckedState.setBackgroundResource(R.drawable.implus_select_none);
                }
                needSet = true;
            }
            
            String head = contact.getAvatar();
            // Avatar is drawn round with a 30dp radius, and the default agent avatar is used while
            // loading, for an empty URI and on failure.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .setRoundParams(new RoundParams(DensityUtils.dp2px(ContextHolder.getContext(), 30), 0, Color.TRANSPARENT))
                    .showImageForEmptyUri(R.drawable.implus_common_default_agent_avatar)
                    .showImageOnFail(R.drawable.implus_common_default_agent_avatar)
                    .showImageOnLoading(R.drawable.implus_common_default_agent_avatar)
                    .build();
            ImageLoaderManager.getInstance().displayImage(head, contentVH.ivAvatar, options);
            
            // The name uses nameWithRole first, without highlighting. If that is empty it uses the
            // nick, highlighted when a keyword is set. Otherwise it shows StringUtils.encryptUID
            // of the contact id.
            if(!TextUtils.isEmpty(contact.getNameWithRole())) {
            	contentVH.tvName.setText(contact.getNameWithRole());
            }   
            else {
            	
                if (!TextUtils.isEmpty(contact.getNick())) {
                    if(!TextUtils.isEmpty(keyword))
                    	contentVH.tvName.setText(getSpannableString(contact.getNick(), keyword));
                    else
                    	contentVH.tvName.setText(contact.getNick());
                } else {
                    contentVH.tvName.setText(StringUtils.encryptUID(contact.getContactId()));
                }
            }           

            AgentState state = contact.getAgentState();
            // A null state hides the icon. Any state not listed in the switch keeps the off-work
            // icon, and NO_DISTURB shares the idle icon.
            if (state == null) {
                contentVH.ivAgentState.setVisibility(View.GONE);
            } else {
                contentVH.ivAgentState.setVisibility(View.VISIBLE);
                int resourceId = R.mipmap.implus_icon_agent_state_off_work;
                switch (state) {
                    case IDLE:
                        resourceId = R.mipmap.implus_icon_agent_state_idle;
                        break;
                    case BUSY:
                        resourceId = R.mipmap.implus_icon_agent_state_busy;
                        break;
                    case LEAVE:
                        resourceId = R.mipmap.implus_icon_agent_state_leave;
                        break;
                    case NO_DISTURB:
                        resourceId = R.mipmap.implus_icon_agent_state_idle;
                        break;
                }
                contentVH.ivAgentState.setImageResource(resourceId);
            }

            // Holders are recycled, so every branch resets both the click listener and the
            // background. Non-selectable rows get a null listener and a grey background, so a
            // click handler bound to an earlier contact cannot fire on them.
            if (needSet) {
                if (selectMembers.contains(contact.getContactId())) {
                    contentVH.ivCheckedState.setBackgroundResource(R.drawable.implus_ic_select);
                } else {
                    contentVH.ivCheckedState.setBackgroundResource(R.drawable.implus_select_none);
                }
                contentVH.itemContentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap toggles the contact in both selection lists and repaints only this
                        // holder's icon instead of notifying the adapter. Afterwards the listener
                        // gets onSelectChanged with the updated id list, then onInviteMemberClick.
                        if (selectMembers.contains(contact.getContactId())) {
                            selectMembers.remove(contact.getContactId());
                            selectContact.remove(contact);
                            ContentVH vh = (ContentVH) holder;
                            vh.ivCheckedState.setBackgroundResource(R.drawable.implus_select_none);
                        } else {
                            selectMembers.add(contact.getContactId());
                            selectContact.add(contact);
                            ContentVH vh = (ContentVH) holder;
                            vh.ivCheckedState.setBackgroundResource(R.drawable.implus_ic_select);
                        }
                        if (selectChangedListener != null) {
                            selectChangedListener.onSelectChanged(selectMembers);
                            selectChangedListener.onInviteMemberClick(contact);
                        }
                    }
                });
                contentVH.itemContentView.setBackgroundResource(R.drawable.implus_common_btn_bg);
            } else {
                contentVH.itemContentView.setOnClickListener(null);
                contentVH.itemContentView.setBackgroundResource(R.color.implus_color_grey_eaeaea);
            }
            
            // OFF and WORK each show the label with their own text colour and localized string;
            // any other status, including null, hides the container.
            if(contact.getWorkStatus() == AgentWorkStatus.OFF) {
            	contentVH.workStatusContainerView.setVisibility(View.VISIBLE);
            	contentVH.workStatusView.setTextColor(Color.parseColor("#AAAAAA"));
            	contentVH.workStatusView.setText(SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_off_work));
            }
            else if(contact.getWorkStatus() == AgentWorkStatus.WORK) {
            	contentVH.workStatusContainerView.setVisibility(View.VISIBLE);
            	contentVH.workStatusView.setTextColor(Color.parseColor("#111111"));
            	contentVH.workStatusView.setText(SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_on_work));
            }
            else {
            	contentVH.workStatusContainerView.setVisibility(View.GONE);
            }

            // Attached on every bind, even when the container is hidden, so each recycled holder
            // always reports the contact it currently shows.
            contentVH.workStatusContainerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectChangedListener != null) {
                        selectChangedListener.onWorkStatusClick(contact);
                    }
                }
            });

            // The job position and its divider appear together, and the position is highlighted
            // when a keyword is set.
            if (!TextUtils.isEmpty(contact.getJobPosition())) {
                contentVH.dividerView.setVisibility(View.VISIBLE);
                contentVH.tvJobPosition.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(keyword))
                	contentVH.tvJobPosition.setText(getSpannableString(contact.getJobPosition(), keyword));
                else
                	contentVH.tvJobPosition.setText(contact.getJobPosition());
            } else {
                contentVH.dividerView.setVisibility(View.GONE);
                contentVH.tvJobPosition.setVisibility(View.GONE);
            }
            
            String skillFullName;
            // The adapter-wide skillGroupFullName wins; otherwise the contact's own skill group
            // name is used, and the label is hidden when both are empty.
            if(!TextUtils.isEmpty(skillGroupFullName)) {
            	skillFullName = skillGroupFullName;
            }
            else {
            	skillFullName = contact.getSkillGroupFullName();
            }
            
            if(!TextUtils.isEmpty(skillFullName)) {
            	contentVH.tvSkillGroup.setVisibility(View.VISIBLE);
            	if(!TextUtils.isEmpty(keyword)) 
            		contentVH.tvSkillGroup.setText(getSpannableString(skillFullName, keyword));
            	else
            		contentVH.tvSkillGroup.setText(skillFullName);
            }
            else {
            	contentVH.tvSkillGroup.setVisibility(View.GONE);
            }
            
            
        }
    }

    /**
     * Callbacks for selection changes, selectable-row taps and taps on the work-status label; the
     * adapter checks for null before each call.
     */
    public interface OnItemClickListener {
        void onSelectChanged(List<String> selectMembers);

        void onInviteMemberClick(InviteContact contact);

        void onWorkStatusClick(InviteContact contact);
    }



    /**
     * View references for an ordinary contact row, looked up once when the holder is created.
     */
    private class ContentVH extends RecyclerView.ViewHolder {
        TextView tvName;
        ImageView ivCheckedState;
        ImageView ivAgentState;
        ImageView ivAvatar;
        RelativeLayout itemContentView;
        LinearLayout workStatusContainerView;
        TextView workStatusView;
        TextView tvJobPosition;
        View dividerView;
        TextView tvSkillGroup;

        ContentVH(View itemView) {
            super(itemView);

            tvName = (TextView) FindViewUtils.findView(itemView, R.id.tv_username);
            ivCheckedState = (ImageView) FindViewUtils.findView(itemView, R.id.iv_check_state);
            ivAgentState = (ImageView) FindViewUtils.findView(itemView, R.id.iv_agent_state);
            ivAvatar = (ImageView) FindViewUtils.findView(itemView, R.id.iv_avatar);
            itemContentView = (RelativeLayout) FindViewUtils.findView(itemView, R.id.rl_item_view);
            workStatusContainerView = (LinearLayout) FindViewUtils.findView(itemView, R.id.ll_work_status_container);
            workStatusView = (TextView) FindViewUtils.findView(itemView, R.id.tv_work_status);
            tvJobPosition = (TextView) FindViewUtils.findView(itemView, R.id.tv_job_position);
            tvSkillGroup = (TextView) FindViewUtils.findView(itemView, R.id.tv_skill_group);
            dividerView = FindViewUtils.findView(itemView, R.id.divider_name_job);
        }
    }
    
    
    /**
     * View references for a skill-group row: its name and a department label.
     */
    private class SkillGroupVH extends RecyclerView.ViewHolder {
        
    	TextView tvContent;
    	TextView tvDepartment;
        SkillGroupVH(View itemView) {
            super(itemView);

            tvContent = (TextView) FindViewUtils.findView(itemView, R.id.tv_skill_group_name);
            tvDepartment = (TextView) FindViewUtils.findView(itemView, R.id.tv_department);
        }
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    	// Skill-group rows are bound entirely here and never reach initItemView. The department
    	// label is visible only while a keyword is set. If the SkillGroup is null, nothing is
    	// rebound and the recycled holder keeps its old content.
    	if (holder instanceof SkillGroupVH) {
            SkillGroup model = getDataList().get(position).getSkillGroup();
            if (model != null) {
                
                if (!TextUtils.isEmpty(keyword)) {
                	SpannableString spannableString = getSpannableString(model.getSkillGroupName(), keyword);
                	SkillGroupVH vh = (SkillGroupVH) holder;
                	vh.tvDepartment.setVisibility(View.VISIBLE);
                    vh.tvContent.setText(spannableString);
                } else {
                	SkillGroupVH vh = (SkillGroupVH) holder;
                	vh.tvDepartment.setVisibility(View.GONE); 
                	vh.tvContent.setText(model.getSkillGroupName());
                	
                }

                // The click listener is attached only if an item listener exists at bind time. The
                // position is read when the click happens, so a row that has moved since binding
                // still reports its current position and object.
                if (getOnRecyclerViewItemClickListener() != null) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getOnRecyclerViewItemClickListener() != null) {
                                int position = holder.getAdapterPosition();
                                getOnRecyclerViewItemClickListener().onItemClick(v, position, getObject(position));
                            }
                        }
                    });
                }
            }
        } else {
            super.onBindViewHolder(holder, position);
        }
    	
    }
    
    /**
     * Returns false for a null or empty member list or an empty id. Otherwise it scans the members
     * and compares ids ignoring case, so "ab1" matches "AB1", and a member with a null user id
     * never matches.
     */
    private boolean isContactInGroupMember(String contactId) {
        if (groupMembers == null || groupMembers.size() == 0) {
            return false;
        }
        if (TextUtils.isEmpty(contactId)) {
            return false;
        }
        for (GroupMember member : groupMembers) {
            if (contactId.equalsIgnoreCase(member.getUserId())) {
                return true;
            }
        }
        return false;
    }
}
