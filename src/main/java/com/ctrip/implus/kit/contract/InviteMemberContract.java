/*
 * Declares the invite-agent screen's view/presenter pair. The presenter loads group members,
 * filtered skill-group members and an agent's work schedule, and invites agents given as a string
 * list. The view shows these results and can return to the front page.
 */
package com.ctrip.implus.kit.contract;

import com.ctrip.implus.kit.presenter.IPresenter;
import com.ctrip.implus.kit.view.IView;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.InviteContact;
import com.ctrip.implus.lib.network.model.SkillGroup;
import com.ctrip.implus.lib.network.model.WorkingScheduleInfo;
import com.ctrip.implus.lib.sdkenum.AgentState;
import com.ctrip.implus.lib.sdkenum.AgentWorkStatus;
import com.ctrip.implus.lib.sdkenum.JobInfoType;

import java.util.List;

/**
 * 邀客服 契约
 */
public interface InviteMemberContract {


    public interface IInviteMemberView extends IView {

        void backToFrontPage();

        void showAgentWorkSchedule(InviteContact contact, WorkingScheduleInfo infos);

        void showMembersInfo(List<InviteContact> inviteMembers, List<GroupMember> lastGroupMembers, boolean forceFresh);

    }
    public interface IInviteMemberPresenter extends IPresenter {
         void loadGroupMembers();

        void loadAgentWorkSchedule(InviteContact contact);

        void inviteVendorAgents(List<String> vendorAgents);

        /**
         * Takes the skill group id as a String, while loadMembersInfo takes it as a long in second
         * position, so the two calls are not interchangeable.
         */
        void searchMembersInfo(String skillGroupId, SkillGroup skillGroup, List<AgentState> agentState, List<AgentWorkStatus> workStatus);

        /**
         * Adds a job grade filter and a useCache flag on top of the agent-state and work-status
         * filters used by searchMembersInfo.
         */
        void loadMembersInfo(SkillGroup skillGroup, long skillGroupId, List<AgentState> agentState, List<AgentWorkStatus> workState, List<JobInfoType> jobInfoGradeList, boolean useCache);

        void loadLocalGroupMember();
    }
}
