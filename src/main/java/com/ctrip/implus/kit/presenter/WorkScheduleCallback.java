/*
 * Receives a working-schedule result from the agent service and posts a WorkScheduleUiTask
 * carrying it to the UI thread. It keeps the presenter and the contact the schedule was requested
 * for.
 */
package com.ctrip.implus.kit.presenter;

import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.model.InviteContact;
import com.ctrip.implus.lib.network.model.WorkingScheduleInfo;
import ctrip.foundation.util.threadUtils.ThreadUtils;

class WorkScheduleCallback implements ResultCallBack<WorkingScheduleInfo> {
    final InviteMembersPresenter presenter;
    final InviteContact contact;

    WorkScheduleCallback(InviteMembersPresenter presenter, InviteContact contact) {
        this.presenter = presenter;
        this.contact = contact;
    }

    @Override
    public void onResult(StatusCode code, WorkingScheduleInfo data, String content) {
        // Passes itself along so the task can reach both the presenter and the contact.
        ThreadUtils.runOnUiThread(new WorkScheduleUiTask(this, code, data));
    }
}
