package com.ctrip.implus.kit.view.fragment

import android.common.lib.logcat.L
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ctrip.implus.kit.R
import com.ctrip.implus.kit.events.AvatarChangeEvent
import com.ctrip.implus.kit.events.NickNameChangeEvent
import com.ctrip.implus.kit.manager.EventBusManager
import com.ctrip.implus.kit.manager.SharkI18NManager
import com.ctrip.implus.kit.utils.IMImageLoaderUtil
import com.ctrip.implus.kit.utils.ToastUtils
import com.ctrip.implus.lib.IMPlusAgentService
import com.ctrip.implus.lib.IMPlusClient
import com.ctrip.implus.lib.callback.ResultCallBack
import com.ctrip.implus.lib.callback.ResultCallBack.StatusCode
import com.ctrip.implus.lib.manager.IMPlusSettingManager
import com.ctrip.implus.lib.utils.StringUtils
import org.greenrobot.eventbus.Subscribe

class VendorInfoFragment : BaseFragment(), View.OnClickListener {
    private var nickNameView: TextView? = null
    private var avatarView: ImageView? = null
    private var nickName: String? = null
    private var avatarUrl: String? = null
    private var isSupportEditNickName = false
    private var isSupportEditAvatar = false

    companion object {

        private const val NICK_NAME = "nick_name"
        private const val AVATAR_URL = "avatar_url"

        fun newInstance(avatarUrl: String, nickName: String): VendorInfoFragment {
            val bundle = Bundle()
            bundle.putString(AVATAR_URL, avatarUrl)
            bundle.putString(NICK_NAME, nickName)
            val fragment = VendorInfoFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private fun handleChoseImage(imagePath: String) {
        IMPlusClient.getService(IMPlusAgentService::class.java).getAgentSetting(imagePath, object : ResultCallBack<String> {
            override fun onResult(statusCode: StatusCode?, result: String?, traceId: String?) {
                if (StatusCode.SUCCESS == statusCode) {
                    avatarUrl = result
                    IMPlusClient.getService(IMPlusAgentService::class.java).transferSession(null, result, object : ResultCallBack<Any> {
                        override fun onResult(statusCode: StatusCode?, result: Any?, traceId: String?) {
                            if (statusCode === StatusCode.SUCCESS) {
                                IMImageLoaderUtil.displayRoundImage(avatarUrl, avatarView, R.drawable.implus_common_default_agent_avatar)
                                ToastUtils.showShortToast(context, SharkI18NManager.getInstance().getStringById(context, R.string.key_implus_update_avatar_success))
                            } else {
                                ToastUtils.showShortToast(context, SharkI18NManager.getInstance().getStringById(context, R.string.key_implus_update_avatar_failed))
                            }
                        }
                    })
                } else {
                    ToastUtils.showShortToast(context, SharkI18NManager.getInstance().getStringById(context, R.string.key_implus_upload_avatar_failed))
                    L.d("upload avatar image failed")
                }
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        EventBusManager.registerSubscriber(this)
        initToolbar(
                SharkI18NManager.getInstance().getStringById(context, R.string.key_implus_personal_page), true)
        avatarUrl = arguments?.getString(AVATAR_URL)
        nickName = arguments?.getString(NICK_NAME)

        `$`<View>(view, R.id.rl_nickname).setOnClickListener(this)
        `$`<View>(view, R.id.rl_avatar).setOnClickListener(this)

        nickNameView = `$`<TextView>(view, R.id.tv_nickname)
        nickNameView?.text = nickName
        avatarView = `$`<ImageView>(view, R.id.iv_avatar)
        IMImageLoaderUtil.displayRoundImage(avatarUrl, avatarView, R.drawable.implus_common_default_agent_avatar)
        isSupportEditNickName = IMPlusSettingManager.getInstance().isAgentNicknameUpdatable
        isSupportEditAvatar = IMPlusSettingManager.getInstance().isAgentAvatarUpdatable
        if (!isSupportEditNickName) {
            `$`<View>(view, R.id.iv_nickname_setting_tip).visibility = View.GONE
        }
        if (!isSupportEditAvatar) {
            `$`<View>(view, R.id.iv_avatar_setting_tip).visibility = View.GONE
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rl_nickname -> {
                if (isSupportEditNickName) {
                    addFragment(NameEditFragment.newInstance(nickName, ""), this)
                }
            }
            R.id.rl_avatar -> {
                if (isSupportEditAvatar) {
                    addFragment(AvatarEditFragment.newInstance(avatarUrl), this)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.implus_fragment_personal_info, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBusManager.unregisterSubscriber(this)
    }

    @Subscribe
    fun onEvent(event: NickNameChangeEvent?) {
        if (event == null) {
            return
        }
        if (TextUtils.isEmpty(event.nickName)) {
            return
        }
        if (StringUtils.isEquals(event.changeType, "nick_name_change")) {
            nickNameView?.text = event.nickName
            nickName = event.nickName
        }
    }

    @Subscribe
    fun onEvent(event: AvatarChangeEvent) {
        handleChoseImage(event.avatarPath)
    }
}
