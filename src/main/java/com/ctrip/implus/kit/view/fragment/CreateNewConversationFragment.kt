package com.ctrip.implus.kit.view.fragment

import android.common.lib.logcat.L
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ctrip.implus.kit.R
import com.ctrip.implus.kit.adapter.TimeSelectAdapter
import com.ctrip.implus.kit.events.NickNameChangeEvent
import com.ctrip.implus.kit.manager.EventBusManager
import com.ctrip.implus.kit.manager.SharkI18NManager
import com.ctrip.implus.kit.manager.URLHandler
import com.ctrip.implus.kit.utils.ToastUtils
import com.ctrip.implus.kit.view.widget.dialog.TimeZoneSelectDialog
import com.ctrip.implus.lib.IMPlusClient
import com.ctrip.implus.lib.IMPlusConversationService
import com.ctrip.implus.lib.callback.ResultCallBack
import com.ctrip.implus.lib.callback.ResultCallBack.StatusCode
import com.ctrip.implus.lib.database.record.ConversationRecord
import com.ctrip.implus.lib.manager.IMPlusSettingManager
import com.ctrip.implus.lib.model.Conversation
import com.ctrip.implus.lib.sdkenum.ConversationType
import com.ctrip.implus.lib.utils.ContextHolder
import com.ctrip.implus.lib.utils.StringUtils
import org.greenrobot.eventbus.Subscribe
import java.io.Serializable

class CreateNewConversationFragment : BaseFragment(), View.OnClickListener {
    private var uidList: List<String>? = null
    private var converastion: Conversation? = null
    private var bizType: String? = null
    private var bizTypeList: List<String>? = null
    private var orderId: String? = null
    private var bizTypeView: TextView? = null
    private var orderNoView: TextView? = null

    companion object {

        private const val UID_LIST_KEY = "uid_list_key"
        private const val GROUPID = "groupid"

        fun newInstance(uidList: List<String>, gid: String): CreateNewConversationFragment {
            val bundle = Bundle()
            bundle.putSerializable(UID_LIST_KEY, uidList as Serializable)
            bundle.putString(GROUPID, gid)
            val fragment = CreateNewConversationFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    private fun gotoChatPage(gid: String?) {
        val className: String = URLHandler.getInstance().chatActivityClassName
        L.d("gotoChatPage className=$className")
        val c = Class.forName(className)
        if (null == activity) {
            return
        }
        val intent = Intent(activity, c)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("PARAM_TYPE", 2)
        intent.putExtra("PARTNER_ID", gid)
        intent.putExtra("CONVERSATION_TYPE", ConversationType.GROUP.value)
        if (null != activity) {
            activity!!.startActivity(intent)
        }
    }

    private fun showSelectBizTypeDialog() {
        if (bizTypeList?.size ?: 0 <= 1) {
            return
        }
        // each entry is "type|displayName"; the dialog shows the display names
        val bizTypeNames = ArrayList<String>()
        for (bizType in bizTypeList ?: listOf()) {
            val arr = bizType.split("|").toTypedArray()
            bizTypeNames.add(if (arr.size > 1) arr[1] else arr[0])
        }
        val dialog = TimeZoneSelectDialog(context ?: ContextHolder.getContext())
        dialog.updateDataSource(bizTypeNames)
        dialog.setDialogSelectBizType(SharkI18NManager.getInstance().getStringById(context, R.string.key_implus_service_type))
        dialog.setSelectChangedListener(
                object : TimeSelectAdapter.OnTimeSelectChangedListener {
                    override fun onChanged(list: List<String?>) {
                        val index = bizTypeNames.indexOf(list[0])
                        val pair =
                                bizTypeList!![index].split("|").toTypedArray()
                        if (pair.size > 1) {
                            bizTypeView?.text =
                                    if (TextUtils.isEmpty(pair[1])) pair[0] else pair[1]
                            bizType = pair[0]
                        } else {
                            bizTypeView?.text = pair[0]
                            bizType = pair[0]
                        }
                    }
                })
        dialog.show()
    }

    private fun startChatB2MC() {
        if (TextUtils.isEmpty(orderId)) {
            ToastUtils.showShortToast(
                    context,
                    SharkI18NManager.getInstance()
                        .getStringById(context, R.string.key_implus_input_related_order_nonull))
            return
        }
        showProgressDialog(
                SharkI18NManager.getInstance()
                    .getStringById(context, R.string.key_implus_loading))
        IMPlusClient.getService(IMPlusConversationService::class.java).inviteMembers(bizType, converastion, orderId, uidList, object : ResultCallBack<String> {
            override fun onResult(statusCode: StatusCode?, result: String?, traceId: String?) {
                if (statusCode === StatusCode.SUCCESS) {
                    dismissProgressDialog()
                    gotoChatPage(result)
                } else {
                    dismissProgressDialog()
                    if (StringUtils.isEqualsIgnoreCase(result, "RPC_ERROR")) {
                        ToastUtils.showShortToast(
                                context,
                                SharkI18NManager.getInstance()
                                    .getStringById(context, R.string.key_implus_get_group_title_failed))
                    } else {
                        ToastUtils.showShortToast(
                                context,
                                SharkI18NManager.getInstance()
                                    .getStringById(
                                            context, R.string.key_implus_create_group_failed))
                    }
                }
            }
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        EventBusManager.registerSubscriber(this)
        initToolbar(
                SharkI18NManager.getInstance()
                    .getStringById(context, R.string.key_implus_copy_create_group), true)
        uidList = arguments?.getSerializable(UID_LIST_KEY) as List<String>
        val gid = arguments?.getString(GROUPID)

        `$`<TextView>(view, R.id.tv_item1_description).text = SharkI18NManager.getInstance().getStringById(context, R.string.key_implus_service_type)
        `$`<TextView>(view, R.id.tv_item2_description).text = SharkI18NManager.getInstance().getStringById(context, R.string.key_implus_related_order)
        bizTypeView = `$`<TextView>(view, R.id.tv_item1_value)
        orderNoView = `$`<TextView>(view, R.id.tv_item2_value)
        `$`<View>(view, R.id.rl_item1).setOnClickListener(this)
        `$`<View>(view, R.id.rl_item2).setOnClickListener(this)
        `$`<View>(view, R.id.tv_create_group).setOnClickListener(this)

        converastion = ConversationRecord.getInstance().findConversation(gid)
        bizTypeList = IMPlusSettingManager.getInstance()
            .getAllowedB2mcBizTypes(converastion?.bizType)
        if (bizTypeList?.size ?: 0 <= 1) {
            `$`<TextView>(view, R.id.iv_item1_setting_tip).visibility = View.GONE
        }
        if (bizTypeList?.size ?: 0 > 0) {
            val arr = bizTypeList?.get(0)?.split("|")?.toTypedArray()
            if (arr!!.size > 1) {
                bizTypeView?.text = if (TextUtils.isEmpty(arr[1])) arr[0] else arr[1]
                bizType = arr[0]
            } else {
                bizTypeView?.text = arr[0]
                bizType = arr[0]
            }
        }
        orderNoView?.text = SharkI18NManager.getInstance().getStringById(context, R.string.key_implus_please_related_order)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rl_item1 -> showSelectBizTypeDialog()
            R.id.rl_item2 -> addFragmentWithBottomInAnim(
                    FastReplyEditFragment.newInstanceCheckOrder(
                            converastion?.customerUid,
                            converastion?.refId,
                            orderId
                    ), this
            )
            R.id.tv_create_group -> startChatB2MC()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.implus_fragment_item_show, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBusManager.unregisterSubscriber(this)
    }

    @Subscribe
    fun onEvent(event: NickNameChangeEvent) {
        if (TextUtils.isEmpty(event.nickName)) {
            return
        }
        if (StringUtils.isEquals(event.changeType, "order_check_reply_content")) {
            orderNoView?.text = event.nickName
            orderId = event.nickName
        }
    }
}
