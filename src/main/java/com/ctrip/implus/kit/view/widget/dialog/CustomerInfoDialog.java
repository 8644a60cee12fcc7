/*
 * Bottom sheet showing a group member's avatar, name, remark, masked UID and source, with rows for
 * setting a remark, opening more info and reporting. Callers fill it with setCustomerInfo and
 * setCustomerSource, then call show(sessionId, serviceType). With reporting enabled it first looks
 * up the current user's own member record and, only for a master vendor agent, loads report info
 * over HTTP before showing; otherwise it shows directly. show() moves to the main thread when
 * needed, and realShow toggles the report row from supportReport. Paths that end without showing,
 * and dismissal of a shown dialog, both call the OnFinishListener.
 */
package com.ctrip.implus.kit.view.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.IMImageLoaderUtil;
import com.ctrip.implus.kit.utils.IMTextUtils;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.manager.IMPlusContactManager;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.LanguageInfo;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.ReportInfoModel;
import com.ctrip.implus.lib.network.request.ReportInfoRequest;
import com.ctrip.implus.lib.utils.GroupMembersUtils;
import com.ctrip.implus.lib.utils.StringUtils;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 顾客详情 Dialog
 */
public class CustomerInfoDialog extends BaseBottomDialog implements View.OnClickListener {

    private ImageView avatarView;
    private TextView customerName;
    private TextView customerRemark;
    private TextView customerUid;
    private TextView customerSource;
    private View reportLayout;
    private View reportLineView;
    private LinearLayout moreInfoContainer;
    private TextView reportTextView;

    private OnBtnClickListener btnClickListener;
    private OnFinishListener listener;

    private GroupMember groupMember;
    private View placeHolderView;
    private ReportInfoModel reportInfoModel;
    /**
     * Set by the constructor and narrowed in onRoleChecked; realShow and setReportInfo read it.
     */
    private boolean supportReport = false;

    public CustomerInfoDialog(@NonNull Context context,boolean supportReport) {
        super(context);

        this.supportReport = supportReport;
        getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

    }

    /**
     * Inflates the layout and keeps the views that the setters and realShow fill later.
     */
    @Override
    View getDialogView(Context context) {
        View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.implus_dialog_user_info, null);
        avatarView = FindViewUtils.findView(view, R.id.iv_avatar);
        customerName = FindViewUtils.findView(view, R.id.tv_customer_name);
        customerRemark = FindViewUtils.findView(view, R.id.tv_remark_name);
        customerUid = FindViewUtils.findView(view, R.id.tv_customer_uid);
        customerSource = FindViewUtils.findView(view, R.id.tv_customer_source);

        View remarkView = FindViewUtils.findView(view, R.id.lv_set_remark);
        // The report row gets its click listener only in realShow, and only when reporting is
        // allowed.
        remarkView.setOnClickListener(this);
        reportLayout = FindViewUtils.findView(view, R.id.lv_report);

        reportLineView = FindViewUtils.findView(view,R.id.view_report);

        moreInfoContainer = FindViewUtils.findView(view, R.id.ll_more_info);
        moreInfoContainer.setOnClickListener(this);

        placeHolderView = FindViewUtils.findView(view, R.id.view_fill_place);

        reportTextView = FindViewUtils.findView(view,R.id.tv_report);

        // reportInfoModel is assigned only in onReportInfoLoaded, so this call leaves the report
        // text unchanged until report info arrives.
        setReportInfo();

        // Routes every dismissal to onFinish so callers learn the sheet has closed.
        setOnDismissListener(dialog -> onDialogDismissed(dialog));

        return view;
    }

    private void onDialogDismissed(DialogInterface dialog) {
        onFinish();
    }

    @Override
    public void onClick(View v) {
        // Each branch needs both a listener and a member, yet dismiss below runs for any click.
        int id = v.getId();
        if (id == R.id.lv_set_remark) {
            if (btnClickListener != null && groupMember != null) {
                btnClickListener.onSetRemarkClick(groupMember.getRemarkName());
            }
        } else if (id == R.id.ll_more_info) {
            if (btnClickListener != null && groupMember != null) {
                btnClickListener.onMoreInfoClick(groupMember.getUserId());

            }
        } else if (id == R.id.lv_report) {
            if (btnClickListener != null && groupMember != null){
                // Passes the model loaded before showing, the one whose flag also chose the report
                // row text.
                btnClickListener.onReportClick(reportInfoModel);
            }
        }
        dismiss();
    }

    public void setBtnClickListener(OnBtnClickListener btnClickListener) {
        this.btnClickListener = btnClickListener;
    }

    /**
     * Must be called before show(sessionId, serviceType), which finishes without showing while
     * groupMember is null; a null argument leaves the previous member.
     */
    public void setCustomerInfo(GroupMember groupMember, boolean enableJumpMoreInfo) {
        if (groupMember == null) {
            return;
        }

        this.groupMember = groupMember;

        // More info is offered only for customers and only when the caller enables it.
        if (GroupMembersUtils.isCustomer(groupMember) && enableJumpMoreInfo) {
            moreInfoContainer.setVisibility(View.VISIBLE);
        } else {
            moreInfoContainer.setVisibility(View.GONE);
        }
        // The fallback avatar is picked robot first, then customer, and any other member gets the
        // agent image.
        if (GroupMembersUtils.isRobot(groupMember)) {
            IMImageLoaderUtil.displayRoundImage(groupMember.getUserAvatar(), avatarView, R.drawable.implus_common_default_robot_avatar);
        } else if (GroupMembersUtils.isCustomer(groupMember)){
            IMImageLoaderUtil.displayRoundImage(groupMember.getUserAvatar(), avatarView, R.drawable.implus_common_default_customer_avatar);
        } else {
            IMImageLoaderUtil.displayRoundImage(groupMember.getUserAvatar(), avatarView, R.drawable.implus_common_default_agent_avatar);
        }
        // Without a nickname, the masked UID from encryptUID stands in as the name.
        if (!TextUtils.isEmpty(groupMember.getUserNickName())) {
            customerName.setText(groupMember.getUserNickName());
        } else {
            customerName.setText(StringUtils.encryptUID(groupMember.getUserId()));
        }
        if (!TextUtils.isEmpty(groupMember.getRemarkName())) {
            // For remark "VIP" this shows the localized remark label, a full-width colon, then
            // "VIP"; an empty remark hides the row.
            customerRemark.setText(String.format("%s：%s", SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_remark), groupMember.getRemarkName()));
        } else {
            customerRemark.setVisibility(View.GONE);
        }
        customerUid.setText(String.format("UID：%s", StringUtils.encryptUID(groupMember.getUserId())));
    }

    /**
     * Reads groupMember, so it has to follow setCustomerInfo.
     */
    public void setCustomerSource(LanguageInfo info) {
        if (info == null) {
            return;
        }
        String terminalSource = info.getCustomerSource();
        String terminalChanel = info.getTerminalChannel();
        String lang = info.getLang();

        // Shown only for customers with at least one of source, channel or language present.
        if (GroupMembersUtils.isCustomer(groupMember) && (!TextUtils.isEmpty(terminalSource) || !TextUtils.isEmpty(terminalChanel) || !TextUtils.isEmpty(lang))) {
            StringBuilder source = new StringBuilder();
            source.append(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_customer_source));
            source.append(": ");

            // Each part is joined by its own dash: channel "App", source "iOS", lang "en" gives
            // "label: App-iOS-en"; only lang "en" gives "label: -en"; only channel "App" gives
            // "label: App-".
            if (!TextUtils.isEmpty(terminalChanel)) {
                source.append(terminalChanel);
                source.append("-");
            }
            if (!TextUtils.isEmpty(terminalSource)) {
                source.append(terminalSource);
            }
            if (!TextUtils.isEmpty(lang)) {
                source.append("-");
                source.append(lang);
            }

            customerSource.setVisibility(View.VISIBLE);
            customerSource.setText(source.toString());
        } else {
            customerSource.setVisibility(View.GONE);
        }
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.listener = listener;
    }

    /**
     * Single-value callback through which getUserRole hands back the master check.
     */
    public interface OnResult<T>{
        void onResult(T result);
    }

    /**
     * With no member set there is nothing to show, so the caller is told it is finished at once.
     */
    public void show(String sessionId, String serviceType) {
        if (groupMember == null) {
            onFinish();
            return;
        }

        if (supportReport) {
            // Whatever thread the lookup callback runs on, the later show() call moves to the main
            // thread.
            getUserRole((isMaster) -> {
                onRoleChecked(sessionId,serviceType,isMaster);
            });
        } else {
            show();
        }
    }

    /**
     * 有权限才能举报
     * @param sessionId
     * @param serviceType
     * @param isMaster
     */
    private void onRoleChecked(String sessionId,String serviceType,Boolean isMaster) {
        // supportReport stays true only when it was enabled and the user is master; once cleared
        // it stays false for later calls on this instance.
        if (supportReport && isMaster){
            this.supportReport = true;
        } else {
            this.supportReport = false;
        }
        if (supportReport) {
            getReportInfo(sessionId,serviceType);
        } else {
            show();
        }
    }

    /*
     * 调接口查询举报用户信息
     * */
    private void getReportInfo(String sessionId,String serviceType) {
        // Queries report info for this member in the given session; the reply arrives in
        // onReportInfoLoaded.
        HttpRequest httpRequest = new ReportInfoRequest();

        Map<String, Object> params = new HashMap<>();

        params.put("sessionId", sessionId);
        params.put("customerUid", groupMember.getUserId());
        params.put("serviceType",serviceType);
        params.put("gid", groupMember.getGroupId());

        httpRequest.setParams(params);
        httpRequest.setCallBack((ResultCallBack<ReportInfoModel>) (code, t, message) -> {
            onReportInfoLoaded(code,t,message);
        });
        httpRequest.sendAsync();
    }

    @Override
    public void show() {
        // Dialog windows must be shown from the main thread, so other threads post the work there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            realShow();
        } else {
            ThreadUtils.runOnUiThread(()->{
                showOnUiThread();
            });
        }
    }

    private void onReportInfoLoaded(ResultCallBack.StatusCode code , ReportInfoModel t, String message) {
        // On success the model is stored and applied before showing; on failure a toast appears
        // and the caller is told it is finished without showing.
        if (code == ResultCallBack.StatusCode.SUCCESS) {
            reportInfoModel = t;
            setReportInfo();
            show();
        } else {
            ToastUtils.showShortToast(getContext(), IMTextUtils.getSharkText(getContext(),R.string.key_implus_load_failed));
            onFinish();
        }
    }

    /**
     * 检测角色  只有master能举报
     * @param result
     */
    private void getUserRole(OnResult<Boolean> result) {
        // Looks up the signed-in user's own member record in this member's group to learn its
        // roles.
        String myUid = IMPlusAccountManager.getInstance().getUid();

        IMPlusContactManager.getInstance().findMemberByResource(groupMember.getGroupId(),myUid,(status,member,message)->{
            if(status == ResultCallBack.StatusCode.SUCCESS){
                // Only a master vendor agent role lets the report row be shown.
                boolean isMaster = GroupMembersUtils.isMasterVendorAgent(member.getRolesV2Map());
                result.onResult(isMaster);
            } else {
                // On failure the server message, when present, is toasted and the flow ends
                // without showing.
                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.showShortToast(getContext(),message);
                }
                onFinish();
            }
        });
    }

    private void showOnUiThread() {
        realShow();
    }

    private void onFinish() {
        if (listener != null) {
            listener.onFinish();
        }
    }

    private void realShow() {
        // Applies the final supportReport just before showing, so visibility matches the role
        // check and report loading.
        if (reportLayout != null) {
            if (supportReport) {
                reportLayout.setVisibility(View.VISIBLE);
                reportLayout.setOnClickListener(this);
                reportLineView.setVisibility(View.VISIBLE);
            } else {
                reportLayout.setVisibility(View.GONE);
                reportLayout.setOnClickListener(null);
                reportLineView.setVisibility(View.GONE);
            }
        }
        // If the window cannot be shown the exception is caught and the finish listener is told,
        // since no dismiss will follow.
        try {
            super.show();
        } catch (Exception exp) {
            exp.getMessage();
            onFinish();
        }
    }

    private void setReportInfo(){
        if (reportTextView==null){
            return;
        }
        if (supportReport && reportInfoModel != null){
            // Flag 1 switches the label to the withdraw text; any other flag leaves the layout's
            // report label.
            if (reportInfoModel.getFlag() == 1){
                reportTextView.setText(IMTextUtils.getSharkText(getContext(),R.string.key_implus_report_withdraw));
            }
        }
    }

    /**
     * Called when the flow ends without showing and whenever the sheet is dismissed.
     */
    public interface OnFinishListener {
        void onFinish();
    }

    /**
     * Click actions forwarded from the sheet's rows, each followed by dismissal.
     */
    public interface OnBtnClickListener {
        void onSetRemarkClick(String remarkName);

        void onMoreInfoClick(String customerUid);

        void onReportClick(ReportInfoModel model);
    }


}
