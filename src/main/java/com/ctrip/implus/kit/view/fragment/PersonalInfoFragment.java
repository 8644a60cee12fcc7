/*
 * Shows the agent's own profile page. onActivityCreated reads the avatar, nickname and work-locale
 * values from the fragment arguments, draws them into the views and makes this fragment the click
 * listener for all three rows. onClick opens NameEditFragment, AvatarEditFragment or
 * WorkLocaleSettingFragment, but the first two only when IMPlusSettingManager reports that field
 * as updatable. The fragment is registered with EventBusManager in onActivityCreated and
 * unregistered in onDestroyView. Between those calls, NickNameChangeEvent updates the shown
 * nickname, and AvatarChangeEvent passes the chosen path to handleChosenImage, which chains two
 * IMPlusAgentService calls before it redraws the avatar.
 */
package com.ctrip.implus.kit.view.fragment;

import android.common.lib.logcat.L;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.events.AvatarChangeEvent;
import com.ctrip.implus.kit.events.NickNameChangeEvent;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.IMImageLoaderUtil;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.lib.IMPlusAgentService;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.manager.IMPlusSettingManager;
import com.ctrip.implus.lib.utils.StringUtils;

import org.greenrobot.eventbus.Subscribe;

//个人信息页面
public class PersonalInfoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bundle keys shared by newInstance and onActivityCreated; if only one side is renamed, the
     * matching field reads back null.
     */
    private static final String NICK_NAME = "nick_name";
    private static final String AVATAR_URL = "avatar_url";
    private static final String LOCALE_NAME = "locale_name";


    /**
     * The current values. nickName and avatarUrl are later overwritten by events and service
     * results, so later clicks pass the newest values to the edit pages.
     */
    private String nickName;
    private String avatarUrl;
    private String localeName;

    private TextView nickNameView;
    private TextView localeNameView;
    private ImageView avatarView;

    /**
     * Read again on each onActivityCreated; onClick uses them to ignore taps on rows that cannot
     * be edited.
     */
    private boolean isSupportEditNickName;
    private boolean isSupportEditAvatar;

    /**
     * localeNameId is stored unchanged and later shown directly as the locale text.
     */
    public static PersonalInfoFragment newInstance(String avatarUrl, String nickName, String localeNameId) {
        Bundle args = new Bundle();
        args.putString(AVATAR_URL, avatarUrl);
        args.putString(NICK_NAME, nickName);
        args.putString(LOCALE_NAME, localeNameId);
        PersonalInfoFragment fragment = new PersonalInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Paired with the unregister in onDestroyView, so the onEvent handlers, which touch
        // nickNameView and avatarView, get events only while this view hierarchy exists.
        EventBusManager.registerSubscriber(this);

        initToolbar(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_personal_page), true);

        Bundle arguments = getArguments();
        // Without arguments, all three fields stay null and are handed to the views as null.
        if (arguments != null) {
            avatarUrl = arguments.getString(AVATAR_URL);
            nickName = arguments.getString(NICK_NAME);
            localeName = arguments.getString(LOCALE_NAME);
        }

        $(getView(), R.id.rl_nickname).setOnClickListener(this);
        $(getView(), R.id.rl_avatar).setOnClickListener(this);
        $(getView(), R.id.rl_work_locale).setOnClickListener(this);

        nickNameView = (TextView) $(getView(), R.id.tv_nickname);
        nickNameView.setText(nickName);

        avatarView = (ImageView) $(getView(), R.id.iv_avatar);
        // handleChosenImage passes the same placeholder drawable when it redraws after an avatar
        // change.
        IMImageLoaderUtil.displayRoundImage(avatarUrl, avatarView, R.drawable.implus_common_default_agent_avatar);

        localeNameView = (TextView) $(getView(), R.id.tv_locale);
        localeNameView.setText(localeName);

        isSupportEditNickName = IMPlusSettingManager.getInstance().isAgentNicknameUpdatable();
        isSupportEditAvatar = IMPlusSettingManager.getInstance().isAgentAvatarUpdatable();

        // Only the tip icon is hidden; the row stays clickable, and onClick checks the same flag
        // before it opens the editor.
        if (!isSupportEditNickName) {
            $(getView(), R.id.iv_nickname_setting_tip).setVisibility(View.GONE);
        }

        if (!isSupportEditAvatar) {
            $(getView(), R.id.iv_avatar_setting_tip).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.rl_nickname) {
            if (isSupportEditNickName) {
                // Here the second argument is empty; SingleChatFragment passes a contact id in
                // that position.
                addFragment(NameEditFragment.newInstance(nickName, ""), this);
            }
        } else if (id == R.id.rl_avatar) {
            if (isSupportEditAvatar) {
                addFragment(AvatarEditFragment.newInstance(avatarUrl), this);
            }
        } else if (id == R.id.rl_work_locale) {
            // The locale row has no setting check, so a tap always opens the locale page.
            addFragment(WorkLocaleSettingFragment.newInstance(localeName), this);
        }
    }


    /**
     * A two-step chain. The path goes to getAgentSetting, and on SUCCESS the returned string is
     * stored in avatarUrl before transferSession is called with it. So avatarUrl changes even if
     * the second step later fails, and the redraw in the inner callback reads that field. A failed
     * first step only shows a toast and logs.
     */
    private void handleChosenImage(String resourePath) {

        IMPlusClient.getService(IMPlusAgentService.class).getAgentSetting(resourePath, new ResultCallBack<String>() {
            @Override
            public void onResult(StatusCode statusCode, String uploadUrl, String message) {

                if (StatusCode.SUCCESS == statusCode) {
                    //上传成功
                    avatarUrl = uploadUrl;

                    // The first argument is null, and the string returned by the first call is the
                    // second argument.
                    IMPlusClient.getService(IMPlusAgentService.class).transferSession(null, uploadUrl, new ResultCallBack() {
                        @Override
                        public void onResult(StatusCode statusCode, Object o, String s) {
                            if (statusCode == StatusCode.SUCCESS) {
                                // Redraws from the field rather than from the callback value,
                                // which gives the same URL because it was set just before this
                                // call.
                                IMImageLoaderUtil.displayRoundImage(avatarUrl, avatarView, R.drawable.implus_common_default_agent_avatar);
                                ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_update_avatar_success));
                            } else {
                                //更新头像失败
                                ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_update_avatar_failed));
                            }
                        }
                    });

                } else {
                    //上传失败
                    ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_upload_avatar_failed));
                    L.d("upload avatar image failed");
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.implus_fragment_personal_info, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusManager.unregisterSubscriber(this);
    }


    @Subscribe
    public void onEvent(NickNameChangeEvent nickNameChangeEvent) {

        if (nickNameChangeEvent == null) {
            return;
        }

        // The nickname is updated only when it is non-empty and changeType equals
        // "nick_name_change"; events with any other changeType leave the view and field untouched.
        if (!TextUtils.isEmpty(nickNameChangeEvent.nickName) && StringUtils.isEquals(nickNameChangeEvent.changeType, "nick_name_change")) {
            nickNameView.setText(nickNameChangeEvent.nickName);
            nickName = nickNameChangeEvent.nickName;
        }

    }

    @Subscribe
    public void onEvent(AvatarChangeEvent avatarChangeEvent) {
        // Every AvatarChangeEvent starts the service chain with its avatarPath; there is no filter
        // on a change type here.
        handleChosenImage(avatarChangeEvent.avatarPath);
    }
}
