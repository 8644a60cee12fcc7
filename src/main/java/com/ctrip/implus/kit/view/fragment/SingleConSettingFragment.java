/*
 * Shows the partner's avatar and display name for one single conversation on a settings screen.
 * newInstance puts the conversation into the arguments, and onActivityCreated reads it back,
 * builds rounded image options with a default avatar, then calls requestUserInfo. requestUserInfo
 * reads a locally held contact on a background thread and shows it if one exists. It then calls
 * loadUserInfo, which asks the contact service by conversation type and partner id and updates the
 * views again on success. The two update methods post to the UI thread and fall back through
 * several name and avatar sources.
 */
package com.ctrip.implus.kit.view.fragment;

import android.common.lib.imageloader.ImageLoaderManager;
import android.common.lib.imageloader.core.DisplayImageOptions;
import android.common.lib.imageloader.fresco.RoundParams;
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
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusContactService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.model.Contact;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.StringUtils;
import ctrip.foundation.util.threadUtils.ThreadUtils;

public class SingleConSettingFragment extends BaseFragment {

    private ImageView mAvatar;
    private TextView mNickName;

    /**
     * Built once in onActivityCreated before requestUserInfo starts, so every updateAvatar call
     * finds it ready.
     */
    private DisplayImageOptions options;

    /**
     * Read from the "CONVERSATION" argument. The background tasks use its type and partner id, and
     * the update methods use its title and avatar URL as fallbacks.
     */
    private Conversation conversation;

    private void loadUserInfo() {
        ThreadUtils.runOnBackgroundThread(new Runnable() {

            @Override
            public void run() {
                IMPlusClient.getService(IMPlusContactService.class).getContactByType(conversation.getType(), conversation.getPartnerId(), new ResultCallBack<Contact>() {
                    @Override
                    public void onResult(StatusCode code, Contact contact, String desc) {
                        // A failed call or a null contact changes nothing, so whatever
                        // requestUserInfo already showed stays on screen.
                        if (code == StatusCode.SUCCESS && contact != null) {
                            updateAvatar(contact);
                            updateNickName(contact);
                        }
                    }
                });
            }
        });


    }

    public static SingleConSettingFragment newInstance(Conversation conversation) {
        Bundle args = new Bundle();
        // This key must match the one onActivityCreated reads back.
        args.putParcelable("CONVERSATION", conversation);
        SingleConSettingFragment fragment = new SingleConSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void requestUserInfo() {

        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                Contact contact = IMPlusClient.getService(IMPlusContactService.class).getContact(conversation.getPartnerId());
                if (contact != null) {
                    updateNickName(contact);
                    updateAvatar(contact);
                }
                // Runs even when a local contact was found, so a successful service result
                // overwrites the first values shown.
                loadUserInfo();
            }
        });
    }

    private void updateAvatar(final Contact contact) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null contact falls back to the conversation's own avatar URL.
                String avatarUrl = contact == null ? conversation.getAvatarUrl() : contact.getAvatar();
                ImageLoaderManager.getInstance().displayImage(avatarUrl, mAvatar, options);
            }
        });
    }

    private void updateNickName(final Contact contact) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String nickName;
                if (contact == null) {
                    nickName = conversation.getTitle();
                } else {
                    // Fallback order is remark name, then nick, then name, then the encrypted
                    // contact id. For example, an empty remark and a nick of "Amy" display "Amy".
                    // TextUtils.isEmpty treats null and "" the same.
                    nickName = contact.getRemarkName();
                    if (TextUtils.isEmpty(nickName))
                        nickName = contact.getNick();
                    if (TextUtils.isEmpty(nickName))
                        nickName = contact.getName();
                    if (TextUtils.isEmpty(nickName))
                        nickName = StringUtils.encryptUID(contact.getContactId());
                }
                mNickName.setText(nickName);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initToolbar(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_conversation_setting), true);

        conversation = getArguments().getParcelable("CONVERSATION");
        mAvatar = (ImageView) FindViewUtils.findView(getView(), R.id.iv_user_avatar);
        mNickName = (TextView) FindViewUtils.findView(getView(), R.id.tv_user_name);

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        // The corner radius is 50 dp, converted to pixels for the current screen density.
        RoundParams roundParams = new RoundParams(DensityUtils.dp2px(ContextHolder.getContext(), 50), 0, 0);
        builder.setRoundParams(roundParams);
        int resource = R.drawable.implus_common_default_customer_avatar;
        // The same default avatar is shown while loading, when the URL is empty and when loading
        // fails.
        options = builder.showImageForEmptyUri(resource).showImageOnFail(resource).showImageOnLoading(resource).build();
        showLoadingLayoutLoading();
        requestUserInfo();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.implus_fragment_single_con_setting, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
