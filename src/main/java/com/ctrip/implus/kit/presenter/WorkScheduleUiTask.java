/*
 * Runs on the UI thread to show a fetched working schedule, or its failure, for one contact in the
 * presenter's view.
 */
package com.ctrip.implus.kit.presenter;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.model.WorkingScheduleInfo;

class WorkScheduleUiTask implements Runnable {
    final WorkScheduleCallback callback;
    final ResultCallBack.StatusCode code;
    final WorkingScheduleInfo info;

    WorkScheduleUiTask(WorkScheduleCallback callback, ResultCallBack.StatusCode code, WorkingScheduleInfo info) {
        this.callback = callback;
        this.code = code;
        this.info = info;
    }

    @Override
    public void run() {
        if (code == ResultCallBack.StatusCode.SUCCESS) {
            // The view is read when the task runs, so a view detached after the request gets
            // nothing.
            if (callback.presenter.view != null) {
                callback.presenter.view.showAgentWorkSchedule(callback.contact, info);
            }
        } else {
            // On failure the view still gets a null schedule for the contact, followed by a
            // localized error toast.
            if (callback.presenter.view != null) {
                callback.presenter.view.showAgentWorkSchedule(callback.contact, null);
                callback.presenter.view.showToast(SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_get_work_time_failed));
            }
        }
    }
}
