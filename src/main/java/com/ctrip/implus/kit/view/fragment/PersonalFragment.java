/*
 * Shows the signed-in agent's profile page and sends each edit to a child fragment.
 * onActivityCreated binds the views and hides rows according to IMPlusSettingManager flags. It
 * then starts four separate loads: agent info (followed by a refresh), work schedule, above words
 * and fast reply groups. Each result sets a name, avatar, locale or an "already set"/"not set"
 * label. Changes made in the child fragments come back as EventBus events, and the onEvent methods
 * patch fields and labels without reloading the whole page; an avatar change runs two service
 * calls in sequence, first getAgentSetting and then transferSession.
 */
package com.ctrip.implus.kit.view.fragment;

import android.app.Activity;
import android.common.lib.logcat.L;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.events.AvatarChangeEvent;
import com.ctrip.implus.kit.events.EmailRemindEvent;
import com.ctrip.implus.kit.events.NickNameChangeEvent;
import com.ctrip.implus.kit.events.WorkScheduleUpdateEvent;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.IMImageLoaderUtil;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.widget.ImkitSwitch;
import com.ctrip.implus.lib.IMPlusAgentService;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.manager.IMPlusSettingManager;
import com.ctrip.implus.lib.model.AgentInfo;
import com.ctrip.implus.lib.network.model.AgentAboveWords;
import com.ctrip.implus.lib.network.model.FastReplyGroup;
import com.ctrip.implus.lib.network.model.WorkingScheduleInfo;
import com.ctrip.implus.lib.utils.StringUtils;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class PersonalFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request code checked in onActivityResult; a result with any other code, or without
     * RESULT_OK, does not start an avatar upload.
     */
    private static final int IMAGE_REQUEST_PERSONAL_CODE = 1001;

    private RelativeLayout workingTimeSet;

    private TextView tvName, tvFastReplySettingTip;
    private TextView tvWelcomeSettingTip, tvLeaveSettingTip, tvTimeSettingTip;
    private TextView tvOpenEmailSettingTip, tvLocaleName;
    /**
     * These start as empty strings so the edit fragments opened from onClick get "" before agent
     * info arrives; updateAgentInfo later overwrites them with whatever AgentInfo returns.
     */
    private String nickName = "", avatarUrl = "", localeName = "";
    private ImageView ivAvatar, ivEmailSettingRedDot;
    private LinearLayout rlAgent;
    private ImkitSwitch autoTranslateSwitch;

    /**
     * Holds the last successful above-words result; it stays null until requestAgentWords
     * succeeds, and onClick checks for that null.
     */
    private AgentAboveWords agentWords;
    /**
     * Set from WorkingScheduleInfo.copy on each successful schedule load.
     */
    private WorkingScheduleInfo workingScheduleInfo;
    private boolean isSupportEditNickName;
    private boolean isSupportEditAutoReply;
    /**
     * Mirrors IMPlusSettingManager.isSendEnabled and is the value the switch shows;
     * updateAutoTranslateSwitch requests the opposite value and writes it back only on success.
     */
    private boolean isSupportAutoTranslate;
    private boolean isOpenEmailRemind;
    /**
     * Email from the latest agent info or EmailRemindEvent, passed to EmailSettingFragment
     * together with isOpenEmailRemind.
     */
    private String agentEmail;
    private boolean isSupportShowEmailSettingEntry;
    /**
     * Callback for getAgentSetting. On success the url is stored in avatarUrl before
     * transferSession is called, because onAvatarUpdateResult redraws from avatarUrl and ignores
     * the value it is given. On failure only a toast and a log line follow, and the shown avatar
     * stays as it was.
     */
    private void onAvatarUploadResult(ResultCallBack.StatusCode statusCode, String url, String errorMsg) {
        if (ResultCallBack.StatusCode.SUCCESS == statusCode) {
            avatarUrl = url;
            IMPlusClient.getService(IMPlusAgentService.class).transferSession(null, url,
                    (statusCode1, transfer, errorMsg1) -> onAvatarUpdateResult(statusCode1, transfer, errorMsg1));
        } else {
            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_upload_avatar_failed));
            L.d("upload avatar image failed");
        }

    }

    /**
     * On SUCCESS the image is reloaded from avatarUrl with the default agent avatar as
     * placeholder; in every case a toast reports the outcome.
     */
    private void onAvatarUpdateResult(ResultCallBack.StatusCode statusCode, Object changeAvatar, String msg) {
        if (statusCode == ResultCallBack.StatusCode.SUCCESS) {
            IMImageLoaderUtil.displayRoundImage(avatarUrl, ivAvatar, R.drawable.implus_common_default_agent_avatar);
            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_update_avatar_success));
        } else {
            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_update_avatar_failed));
        }
    }

    /**
     * Starts the avatar change chain, from onActivityResult and from AvatarChangeEvent; the
     * callback leads to onAvatarUploadResult.
     */
    private void handleChoseImage(final String path) {
        IMPlusClient.getService(IMPlusAgentService.class).getAgentSetting(path,
                (statusCode, url, errorMsg) -> onAvatarUploadResult(statusCode, url, errorMsg));
    }

    /**
     * The result is moved to the UI thread because the handler touches views. The loading layout
     * is hidden whatever the outcome. Success fills the profile and email rows, and failure shows
     * the no-data layout. requestAgentInfo is called on both paths, so a refresh is tried even
     * when this first load fails.
     */
    private void loadAgentInfo() {
        IMPlusClient.getService(IMPlusAgentService.class).loadAgentInfo(new ResultCallBack<AgentInfo>() {
            @Override
            public void onResult(final ResultCallBack.StatusCode statusCode, final AgentInfo obj, String errorMsg) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingLayout();
                        if (statusCode == ResultCallBack.StatusCode.SUCCESS) {
                            updateAgentInfo(obj);
                            updateEmailSetting(obj);
                        } else {
                            showLoadingLayoutNoData();
                        }
                        requestAgentInfo();
                    }
                });
            }
        });
    }

    /**
     * The argument bundle is empty and the fragment reads no arguments.
     */
    public static PersonalFragment newInstance() {
        Bundle args = new Bundle();
        PersonalFragment fragment = new PersonalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * refreshAgentInfo is issued from a background thread and its result is posted back to the UI
     * thread. Only a SUCCESS result changes anything, so after a failed refresh the values from
     * loadAgentInfo stay on screen. Besides the profile and email rows, the switch is re-read from
     * IMPlusSettingManager.
     */
    private void requestAgentInfo() {
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                IMPlusClient.getService(IMPlusAgentService.class).refreshAgentInfo(new ResultCallBack<AgentInfo>() {
                    @Override
                    public void onResult(final ResultCallBack.StatusCode statusCode, final AgentInfo obj, String errorMsg) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (statusCode == ResultCallBack.StatusCode.SUCCESS) {
                                    updateAgentInfo(obj);
                                    updateSwitch();
                                    updateEmailSetting(obj);
                                }
                            }
                        });

                    }
                });
            }
        });
    }

    /**
     * Also re-run after a welcome or leave content edit event. Non-empty content gives "already
     * set" and empty content gives "not set" for each row on its own; for example, a welcome text
     * with an empty leave text shows "already set" and "not set". A failure or a null result
     * leaves both labels and agentWords unchanged.
     */
    private void requestAgentWords() {
        IMPlusClient.getService(IMPlusAgentService.class).getAgentAboveWords(new ResultCallBack<AgentAboveWords>() {
            @Override
            public void onResult(ResultCallBack.StatusCode statusCode, final AgentAboveWords obj, String errorMsg) {
                if (statusCode == ResultCallBack.StatusCode.SUCCESS && obj != null) {
                    agentWords = obj;
                    if (!TextUtils.isEmpty(agentWords.getWelContent())) {
                        tvWelcomeSettingTip.setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_already_set));
                    } else {
                        tvWelcomeSettingTip.setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_not_set));
                    }
                    if (!TextUtils.isEmpty(agentWords.getLeaveContent())) {
                        tvLeaveSettingTip.setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_already_set));
                    } else {
                        tvLeaveSettingTip.setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_not_set));
                    }
                }
            }
        });
    }

    /**
     * Also re-run on WorkScheduleUpdateEvent. Unlike requestAgentWords, a failure or a null result
     * here switches the label to "not set".
     */
    private void requestAgentWorkSchedule() {
        IMPlusClient.getService(IMPlusAgentService.class).getWorkingSchedule(IMPlusAccountManager.getInstance().getUid(), new ResultCallBack<WorkingScheduleInfo>() {
            @Override
            public void onResult(final ResultCallBack.StatusCode statusCode, final WorkingScheduleInfo obj, String errorMsg) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (statusCode == ResultCallBack.StatusCode.SUCCESS && obj != null) {
                            workingScheduleInfo = WorkingScheduleInfo.copy(obj);
                            tvTimeSettingTip.setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_already_set));
                        } else {
                            tvTimeSettingTip.setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_not_set));
                        }
                    }
                });
            }
        });
    }

    /**
     * This callback also hides the loading layout. The label reads "already set" only when at
     * least one group comes back; an empty list, null or a failure gives "not set". For example, a
     * successful reply with size 0 still shows "not set".
     */
    private void requestFastReplyGroup() {
        IMPlusClient.getService(IMPlusAgentService.class).getFastReplyGroups(new ResultCallBack<List<FastReplyGroup>>() {
            @Override
            public void onResult(ResultCallBack.StatusCode statusCode, List<FastReplyGroup> obj, String errorMsg) {
                hideLoadingLayout();
                if (statusCode == ResultCallBack.StatusCode.SUCCESS && obj != null && obj.size() > 0) {
                    tvFastReplySettingTip.setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_already_set));
                } else {
                    tvFastReplySettingTip.setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_not_set));
                }
            }
        });
    }

    /**
     * A null obj is ignored and all fields keep their values. An empty nickname shows
     * StringUtils.encryptUID of the ctrip uid instead, but nickName stays empty, so the name
     * editor then opens with an empty value. An empty locale shows "not set" while localeName
     * stays empty. The avatar is redrawn every time.
     */
    private void updateAgentInfo(AgentInfo obj) {
        if (obj == null) {
            return;
        }
        nickName = obj.getNickName();
        if (TextUtils.isEmpty(nickName)) {
            tvName.setText(StringUtils.encryptUID(obj.getCtripUid()));
        } else {
            tvName.setText(obj.getNickName());
        }
        avatarUrl = obj.getAvatar();
        localeName = obj.getLocaleName();
        if (!TextUtils.isEmpty(localeName)) {
            tvLocaleName.setText(localeName);
        } else {
            tvLocaleName.setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_not_set));
        }
        IMImageLoaderUtil.displayRoundImage(avatarUrl, ivAvatar, R.drawable.implus_common_default_agent_avatar);
    }

    /**
     * Requests the opposite of the current state through setBusyMode. For example, with
     * isSupportAutoTranslate false, isAutoMode is true; on success the field becomes true, the
     * switch is checked and setSendEnabled(true) stores it. On failure the switch is set back to
     * !isAutoMode, which is false, undoing the visual toggle made by the click, and a retry toast
     * is shown.
     */
    private void updateAutoTranslateSwitch() {
        final boolean isAutoMode = !isSupportAutoTranslate;
        IMPlusClient.getService(IMPlusAgentService.class).setBusyMode(isAutoMode, new ResultCallBack<Object>() {
            @Override
            public void onResult(ResultCallBack.StatusCode statusCode, Object obj, String errorMsg) {
                if (statusCode == ResultCallBack.StatusCode.SUCCESS) {
                    isSupportAutoTranslate = isAutoMode;
                    autoTranslateSwitch.setChecked(isSupportAutoTranslate);
                    IMPlusSettingManager.getInstance().setSendEnabled(isSupportAutoTranslate);
                } else {
                    autoTranslateSwitch.setChecked(!isAutoMode);
                    ToastUtils.showShortToast(getContext(),SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_operation_failed_retry));
                }
            }
        });
    }

    /**
     * Reads the reminder flag from IMPlusSettingManager and keeps the email for
     * EmailSettingFragment. With an email present the red dot is hidden and the label shows
     * reminder on or off. With no email the red dot is shown and the label text is left as it was.
     */
    private void updateEmailSetting(AgentInfo agentInfo) {
        isOpenEmailRemind = IMPlusSettingManager.getInstance().isSupportEnabled();
        agentEmail = agentInfo.getEmail();
        if (!TextUtils.isEmpty(agentInfo.getEmail())) {
            ivEmailSettingRedDot.setVisibility(View.GONE);
            if (isOpenEmailRemind) {
                tvOpenEmailSettingTip.setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_open_reminder));
            } else {
                tvOpenEmailSettingTip.setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_unopen_reminder));
            }
        } else {
            ivEmailSettingRedDot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Syncs the switch to the stored send flag; nothing happens if the switch has not been bound
     * yet.
     */
    private void updateSwitch() {
        if (autoTranslateSwitch != null) {
            isSupportAutoTranslate = IMPlusSettingManager.getInstance().isSendEnabled();
            autoTranslateSwitch.setChecked(isSupportAutoTranslate);
        }
    }

    /**
     * Registers for events here and unregisters in onDestroyView. Views must be bound before the
     * loaders start, because their callbacks write straight into these fields.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBusManager.registerSubscriber(this);
        initToolbar(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_personal_page), true);
        initLoadingLayout(R.id.ll_personal_loading);
        tvName = (TextView) $(getView(), R.id.tv_name);
        rlAgent = (LinearLayout) $(getView(), R.id.rl_agent);
        rlAgent.setOnClickListener(this);
        ivAvatar = (ImageView) $(getView(), R.id.riv_avatar);
        ivAvatar.setOnClickListener(this);
        final RelativeLayout rlOpenEmailTip = (RelativeLayout) $(getView(), R.id.rl_open_email_tip);
        rlOpenEmailTip.setOnClickListener(this);
        final View rlWorkLocaleTip = $(getView(), R.id.rl_open_work_locale_tip);
        rlWorkLocaleTip.setOnClickListener(this);
        ivEmailSettingRedDot = (ImageView) $(getView(), R.id.iv_email_setting_red_dot);
        tvOpenEmailSettingTip = (TextView) $(getView(), R.id.tv_opne_email_setting_tip);
        tvLocaleName = (TextView) $(getView(), R.id.tv_work_locale);
        tvTimeSettingTip = (TextView) $(getView(), R.id.tv_time_setting_tip);
        workingTimeSet = (RelativeLayout) $(getView(), R.id.rl_working_time_tip);
        workingTimeSet.setOnClickListener(this);
        tvWelcomeSettingTip = (TextView) $(getView(), R.id.tv_welcome_setting_tip);
        tvLeaveSettingTip = (TextView) $(getView(), R.id.tv_leave_setting_tip);
        tvFastReplySettingTip = (TextView) $(getView(), R.id.tv_fast_reply_setting_tip);
        $(getView(), R.id.rl_welcome_tip).setOnClickListener(this);
        $(getView(), R.id.rl_auto_reply_tip).setOnClickListener(this);
        $(getView(), R.id.rl_fast_reply_tip).setOnClickListener(this);
        autoTranslateSwitch = (ImkitSwitch) $(getView(), R.id.switch_open_auto_translate);
        autoTranslateSwitch.setOnClickListener(this);

        // The loading layout is shown before the loads start so that their callbacks can hide it;
        // the first callback to finish hides it.
        showLoadingLayoutLoading();
        loadAgentInfo();
        requestAgentWorkSchedule();
        requestAgentWords();
        requestFastReplyGroup();
        // The working time row is hidden when viewing work time is disabled in settings.
        if (!IMPlusSettingManager.getInstance().isViewWorkTimeEnabled()) {
            workingTimeSet.setVisibility(View.GONE);
        }
        // These flags are a snapshot taken when the view is created; events and refresh results
        // update some of them later.
        isSupportEditNickName = IMPlusSettingManager.getInstance().isAgentNicknameUpdatable();
        isSupportEditAutoReply = IMPlusSettingManager.getInstance().isAutoReplyUpdatable();
        isSupportAutoTranslate = IMPlusSettingManager.getInstance().isSendEnabled();
        isOpenEmailRemind = IMPlusSettingManager.getInstance().isSupportEnabled();
        isSupportShowEmailSettingEntry = IMPlusSettingManager.getInstance().isSilenceEmailNoticeEntryEnabled();

        // Without nickname edit rights only the edit hint icon is hidden; the row still receives
        // clicks, but onClick ignores them.
        if (!isSupportEditNickName) {
            $(getView(), R.id.iv_nickname_setting_tip).setVisibility(View.GONE);
        }
        // The welcome and leave rows are hidden together with their dividers.
        if (!isSupportEditAutoReply) {
            $(getView(), R.id.rl_welcome_tip).setVisibility(View.GONE);
            $(getView(), R.id.rl_welcome_tip_divider).setVisibility(View.GONE);

            $(getView(), R.id.rl_auto_reply_tip).setVisibility(View.GONE);
            $(getView(), R.id.rl_auto_reply_tip_divider).setVisibility(View.GONE);
        }
        autoTranslateSwitch.setChecked(isSupportAutoTranslate);
        // One setting controls both the email reminder row and the work locale row.
        if(isSupportShowEmailSettingEntry) {
            rlOpenEmailTip.setVisibility(View.VISIBLE);
            rlWorkLocaleTip.setVisibility(View.VISIBLE);
        } else {
            rlOpenEmailTip.setVisibility(View.GONE);
            rlWorkLocaleTip.setVisibility(View.GONE);
        }
    }

    /**
     * An empty "avatar" extra is ignored; anything else is sent through handleChoseImage.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == IMAGE_REQUEST_PERSONAL_CODE && resultCode == Activity.RESULT_OK) {
            String url = data.getStringExtra("avatar");
            if (!url.isEmpty()) {
                handleChoseImage(url);
            }
        }
    }

    /**
     * Dispatches on the view id. Nickname and avatar edits open only when the settings allow them.
     * The welcome and leave editors get the current text, or "" when none is loaded, plus a change
     * type string that matches the values checked by the NickNameChangeEvent handler.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_agent) {
            if (isSupportEditNickName) {
                addFragment(NameEditFragment.newInstance(nickName, ""), this);
            }
        } else if (v.getId() == R.id.riv_avatar) {
            if (IMPlusSettingManager.getInstance().isAgentAvatarUpdatable()) {
                addFragment(AvatarEditFragment.newInstance(avatarUrl), this);
            }
        } else if (v.getId() == R.id.rl_open_email_tip){
            addFragment(EmailSettingFragment.newInstance(agentEmail, isOpenEmailRemind), this);
        } else if (v.getId() == R.id.rl_working_time_tip) {
            addFragment(WorkTimeSettingFragment.newInstance(), this);
        } else if (v.getId() == R.id.rl_welcome_tip) {
            addFragment(FastReplyEditFragment.newInstance(null, null,
                    agentWords != null && !TextUtils.isEmpty(agentWords.getWelContent()) ? agentWords.getWelContent() : "",
                    "welcome_content"));
        } else if (v.getId() == R.id.rl_auto_reply_tip) {
            addFragment(FastReplyEditFragment.newInstance(null, null,
                    agentWords != null && !TextUtils.isEmpty(agentWords.getLeaveContent()) ? agentWords.getLeaveContent() : "",
                    "leave_content"));
        } else if (v.getId() == R.id.rl_fast_reply_tip) {
            addFragment(FastReplyGroupFragment.newInstance(), this);
        } else if(v.getId() == R.id.switch_open_auto_translate) {
            updateAutoTranslateSwitch();
        } else if(v.getId() == R.id.rl_open_work_locale_tip) {
            addFragment(WorkLocaleSelectFragment.newInstance(localeName), this);
        }
    }

    /**
     * Inflates without attaching to the container; child views are looked up later in
     * onActivityCreated.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.implus_fragment_personal, container, false);
    }

    /**
     * Pairs with the registration in onActivityCreated, so no events reach this fragment after its
     * view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusManager.unregisterSubscriber(this);
    }

    /**
     * One event type carries three kinds of change, told apart by changeType. "nick_name_change"
     * with a non-empty nickName updates the name; "welcome_content" or "leave_content" reloads the
     * above words; "locale" treats the nickName field as the new locale name. A nickname change
     * with an empty nickName matches none of the branches and does nothing.
     */
    @Subscribe
    public void onEvent(final NickNameChangeEvent event) {
        if (event == null) return;
        if (!TextUtils.isEmpty(event.nickName) && StringUtils.isEquals(event.changeType, "nick_name_change")) {
            tvName.setText(event.nickName);
            nickName = event.nickName;
        } else if (StringUtils.isEquals(event.changeType, "welcome_content") || StringUtils.isEquals(event.changeType, "leave_content")) {
            requestAgentWords();
        } else if (StringUtils.isEquals(event.changeType, "locale")) {
            tvLocaleName.setText(event.nickName);
            localeName = event.nickName;
        }
    }

    /**
     * Sends the chosen path into the same upload chain that onActivityResult uses.
     */
    @Subscribe
    public void onEvent(AvatarChangeEvent event) {
        handleChoseImage(event.avatarPath);
    }

    /**
     * Reloads the schedule label after the work time editor reports a change.
     */
    @Subscribe
    public void onEvent(WorkScheduleUpdateEvent event) {
        requestAgentWorkSchedule();
    }

    /**
     * A non-null isOpenEmailRemind updates only the reminder label. Otherwise the event is treated
     * as an email update: a non-empty email is stored and hides the red dot, and an empty one is
     * ignored.
     */
    @Subscribe
    public void onEvent(EmailRemindEvent event) {
        if(event.isOpenEmailRemind != null) {
            isOpenEmailRemind = event.isOpenEmailRemind;
            if (isOpenEmailRemind) {
                tvOpenEmailSettingTip.setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_open_reminder));
            } else {
                tvOpenEmailSettingTip.setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_unopen_reminder));
            }
        } else {
            if(!TextUtils.isEmpty(event.email)) {
                agentEmail = event.email;
                ivEmailSettingRedDot.setVisibility(View.GONE);
            }
        }
    }
}
