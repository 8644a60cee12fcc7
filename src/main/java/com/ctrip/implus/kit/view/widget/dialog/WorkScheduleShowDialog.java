/*
 * A read-only bottom dialog showing a contact's name, avatar, remark, job and business type
 * alongside their working hours, workdays and days off. getDialogView caches the views, and
 * callers then push data through setBizType, setJobPosition, updateAgentInfo or updateAgentName,
 * and updateWorkSchedule. Each of these writes only its own views, so they can be called in any
 * order once the views exist. Most optional fields follow one pattern: an empty value hides the
 * view, and a non-empty one shows it, often with a localized label from SharkI18NManager in front.
 * WorkTimeConverter turns the schedule object into the display strings.
 */
package com.ctrip.implus.kit.view.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.model.WorkTimeConverter;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.IMImageLoaderUtil;
import com.ctrip.implus.lib.model.Contact;
import com.ctrip.implus.lib.network.model.WorkingScheduleInfo;
import com.ctrip.implus.lib.utils.StringUtils;

/**
 * 坐席工作时间显示Dialog
 */
public class WorkScheduleShowDialog extends BaseBottomDialog {
    private TextView agentNameView;
    private TextView workTimeShowView;
    private TextView workDateShowView;
    private TextView offDateShowView;
    private TextView workDateTipView;
    private TextView offDateTipView;
    private ImageView ivAvatar;
    private TextView tvAgentName;
    private TextView tvRemarkName;
    private TextView tvJob;
    private TextView tvBizType;

    public WorkScheduleShowDialog(@NonNull Context context) {
        super(context);
        // getWindow is usable here because the Dialog superclass constructor has already run. This
        // sets the bottom slide animation for this dialog.
        getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
    }

    @Override
    View getDialogView(Context context) {
        View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.implus_dialog_work_schedule_show, null);
        agentNameView = (TextView) FindViewUtils.findView(view, R.id.tv_agent_name);
        workTimeShowView = (TextView) FindViewUtils.findView(view, R.id.tv_work_time_show);
        workDateShowView = (TextView) FindViewUtils.findView(view, R.id.tv_work_date_show);
        offDateShowView = (TextView) FindViewUtils.findView(view, R.id.tv_off_date_show);
        ivAvatar = (ImageView) FindViewUtils.findView(view,R.id.iv_avatar);
        tvAgentName = (TextView) FindViewUtils.findView(view,R.id.tv_customer_name);
        tvRemarkName = (TextView) FindViewUtils.findView(view,R.id.tv_remark_name);
        tvJob = (TextView) FindViewUtils.findView(view,R.id.tv_job);
        tvBizType = (TextView) FindViewUtils.findView(view,R.id.tv_biztype);
        return view;
    }

    public void setBizType(String bizType){
        if(!TextUtils.isEmpty(bizType)){
            tvBizType.setVisibility(View.VISIBLE);
            // The format puts a space, colon and space between label and value. For example,
            // bizType "Hotel" gives "<service type label> : Hotel".
            tvBizType.setText(String.format("%s : %s",SharkI18NManager.getInstance().getStringById(getContext(),R.string.key_implus_service_type),bizType));
        }else {
            tvBizType.setVisibility(View.GONE);
        }
    }

    public void setJobPosition(String jobPosition){
        if(!TextUtils.isEmpty(jobPosition)){
            tvJob.setVisibility(View.VISIBLE);
            tvJob.setText(String.format("%s : %s", SharkI18NManager.getInstance().getStringById(getContext(),R.string.key_implus_jobs),jobPosition));
        }else {
            tvJob.setVisibility(View.GONE);
        }
    }

    public void updateAgentInfo(Contact contact){

        // The nickname is preferred. Without one, the contact id passed through
        // StringUtils.encryptUID is shown, so the same string feeds both name views.
        String encUid;
        if(!TextUtils.isEmpty(contact.getNick())){
            encUid = contact.getNick();
        }else {
            encUid = StringUtils.encryptUID(contact.getContactId());
        }

        tvAgentName.setText(encUid);
        // The heading appends the localized working-time text directly to the name, with no
        // separator.
        agentNameView.setText(encUid + SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_working_time));
        // An empty avatar URL skips loading, leaving the image view as the layout set it.
        if(!TextUtils.isEmpty(contact.getAvatar())){
            IMImageLoaderUtil.displayRoundImage(contact.getAvatar(),ivAvatar,R.drawable.implus_common_default_agent_avatar);
        }

        if(!TextUtils.isEmpty(contact.getRemarkName())){
            // This uses a full-width colon, unlike the " : " separator in setBizType and
            // setJobPosition. An empty remark hides the view entirely.
            String remark = SharkI18NManager.getInstance().getStringById(getContext(),R.string.key_implus_remark)+ "：" + contact.getRemarkName();
            tvRemarkName.setText(remark);
        }else {
            tvRemarkName.setVisibility(View.GONE);
        }
    }

    public void updateAgentName(String agentName) {
        // This changes only the heading. tvAgentName and the other contact views keep their
        // previous values.
        agentNameView.setText(agentName+SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_working_time));
    }

    public void updateWorkSchedule(WorkingScheduleInfo workingScheduleInfo) {
        // workingScheduleInfo must be non-null, since its getters are called directly. Each of the
        // three strings then decides its own view's visibility on its own.
        String timeShow = WorkTimeConverter.formatWorkTime(workingScheduleInfo);
        String workDateShow = WorkTimeConverter.formatDates(workingScheduleInfo.getWorkdays());
        String offDateShow = WorkTimeConverter.formatDates(workingScheduleInfo.getOffdays());
        // An empty formatted result hides the row instead of showing a blank line. For example, no
        // offdays leaves only the time and workday rows visible.
        if (TextUtils.isEmpty(timeShow)) {
            workTimeShowView.setVisibility(View.GONE);
        } else {
            workTimeShowView.setVisibility(View.VISIBLE);
            workTimeShowView.setText(timeShow);
        }
        if (TextUtils.isEmpty(workDateShow)) {
            workDateShowView.setVisibility(View.GONE);
        } else {
            workDateShowView.setVisibility(View.VISIBLE);
            workDateShowView.setText(workDateShow);
        }
        if (TextUtils.isEmpty(offDateShow)) {
            offDateShowView.setVisibility(View.GONE);
        } else {
            offDateShowView.setVisibility(View.VISIBLE);
            offDateShowView.setText(offDateShow);
        }
    }
}
