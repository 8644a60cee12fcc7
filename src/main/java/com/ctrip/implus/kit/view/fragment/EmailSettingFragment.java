/*
 * Lets an agent set the email address for reminders and switch email reminders on or off. The
 * arguments give the current account and switch state. initEmailInputComponent inflates the input
 * stub, prefills the email and ties the complete and send-code buttons to whether the field holds
 * text. onClick routes the switch to updateEmailRemindSwitch, the send button to sendVerifyCode
 * and the complete button to checkVerifyCode. A confirmed code posts an EmailRemindEvent with the
 * address, then pushes the current switch state through updateSwitchToServer, whose handler
 * updates isOpenRemind, the switch, the tip text and IMPlusSettingManager and posts another
 * EmailRemindEvent.
 */
package com.ctrip.implus.kit.view.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.events.EmailRemindEvent;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.InputMethodUtils;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.widget.CountDownTextView;
import com.ctrip.implus.kit.view.widget.ImkitSwitch;
import com.ctrip.implus.lib.IMPlusAgentService;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.manager.IMPlusSettingManager;
import com.ctrip.implus.lib.utils.ContextHolder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 邮件提醒设置界面
 */

public class EmailSettingFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Bundle keys shared by newInstance and onActivityCreated; both must use the same key for each
     * value.
     */
    private static final String EMAIL = "email";
    private static final String OPEN_REMIND = "open_remind";

    private ViewStub emailInputSettingStub;
    private LinearLayout emailInputContainer;

    private RelativeLayout emailAccountContainer;

    private TextView tvComplete;

    private ImkitSwitch emailRemindSwitch;
    private TextView emailAccountView;
    private TextView emailSettingTipView;
    private EditText emailInputView;
    private EditText verifyCodeEditText;
    private CountDownTextView verifyCodeSendView;
    private Pattern pattern = Pattern.compile(".+@.+\\.[a-z]+");

    private String emailAccount;//当前接待组已设置邮箱账户
    private boolean isOpenRemind;//是否打开了邮提醒

    /**
     * The account string may be null or empty; initEmailInputComponent only prefills the field
     * when it holds text.
     */
    public static EmailSettingFragment newInstance(String emailAccount,boolean isOpen){
        Bundle bundle = new Bundle();
        bundle.putString(EMAIL,emailAccount);
        bundle.putBoolean(OPEN_REMIND,isOpen);
        EmailSettingFragment fragment = new EmailSettingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.implus_fragment_email_setting,container,false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initToolbar(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_email_reminder), true);

        Bundle bundle = getArguments();

        // Without arguments the account stays null and reminders start switched off.
        if (bundle != null){
            emailAccount = bundle.getString(EMAIL);
            isOpenRemind = bundle.getBoolean(OPEN_REMIND);
        }

        // The complete button is inflated into the inherited menuView and kept hidden until the
        // email field holds text or a code has been sent.
        LayoutInflater.from(getContext()).inflate(R.layout.implus_menu_right_text,menuView);
        tvComplete = $(getView(), R.id.tv_menu_right);
        tvComplete.setOnClickListener(this);

        emailRemindSwitch = $(getView(),R.id.switch_open_email_remind);
        emailRemindSwitch.setOnClickListener(this);
        // The switch shows the state passed in; later clicks flip isOpenRemind, and a server
        // result sets the switch.
        emailRemindSwitch.setChecked(isOpenRemind);

        emailSettingTipView = $(getView(), R.id.tv_email_setting_tip);

        emailAccountContainer = $(getView(), R.id.rl_email_account);

        initEmailInputComponent();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        //开启关闭邮件提醒
        if(id == R.id.switch_open_email_remind){
            updateEmailRemindSwitch();
        }else if(id == R.id.tv_send_verity_code){
            sendVerifyCode();
        }else if(id == R.id.tv_menu_right){
            checkVerifyCode();
        }
    }

    private void initEmailInputComponent(){
        // The account row is always hidden; the address is shown and edited through the inflated
        // input stub instead.
        emailAccountContainer.setVisibility(View.GONE);
        updateEmailSettingTip();

        tvComplete.setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_complete));
        tvComplete.setVisibility(View.GONE);

        emailInputSettingStub = $(getView(),R.id.stub_email_input);
        // A ViewStub can be inflated only once, so every input view below exists only if the stub
        // was found here.
        if(emailInputSettingStub != null){
            emailInputContainer = (LinearLayout)emailInputSettingStub.inflate();

            emailInputView = FindViewUtils.findView(emailInputContainer, R.id.et_email_input);
            if (!TextUtils.isEmpty(emailAccount)){
                emailInputView.setText(emailAccount);
            }
            emailInputView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The complete button shows and the send-code button is usable only while the email field holds text.
                    if (TextUtils.isEmpty(s.toString())){
                        tvComplete.setVisibility(View.GONE);
                    }else {
                        tvComplete.setVisibility(View.VISIBLE);
                    }
                    // verifyCodeSendView is assigned further down this method; the watcher is
                    // added before that, so it depends on no text change happening in between.
                    verifyCodeSendView.setCanSendCode(!TextUtils.isEmpty(s.toString()));
                }
            });
            emailInputView.setFocusable(true);
            emailInputView.requestFocus();

            verifyCodeEditText = FindViewUtils.findView(emailInputContainer, R.id.et_verity_code);
            // The hint tells the user the code has 6 digits, through the localized "n digits"
            // format.
            verifyCodeEditText.setHint(String.format(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_n_digits), 6));

            verifyCodeSendView = FindViewUtils.findView(emailInputContainer, R.id.tv_send_verity_code);
            verifyCodeSendView.setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_send_verification));
            verifyCodeSendView.setOnClickListener(this);
            verifyCodeSendView.setReSendHintText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_resend_verification_code));
            // Sending stays disabled until the text watcher sees a non-empty email; a prefilled
            // email set before the watcher was added does not enable it.
            verifyCodeSendView.setCanSendCode(false);
        }

    }

    private void  sendVerifyCode(){
        String email = emailInputView.getText().toString();
        // The email field is locked while a send is attempted and stays locked once the code is
        // sent, and the typed value becomes the current account.
        emailInputView.setEnabled(false);
        emailAccount = email;
        //发送验证码
        IMPlusAgentService service = IMPlusClient.getService(IMPlusAgentService.class);
        // The result is passed to onSendVerifyCodeResult together with the status code and integer
        // value.
        service.getUnreadCount(email,(code, integer, s1) -> onSendVerifyCodeResult(code,integer,s1));
    }

    private void onSendVerifyCodeResult(ResultCallBack.StatusCode code, Integer value, String s1){
        // The field is unlocked again on every outcome except a success with value 0, so the user
        // can correct the address and retry.
        emailInputView.setEnabled(!(code == ResultCallBack.StatusCode.SUCCESS && value == 0));
        if (code == ResultCallBack.StatusCode.SUCCESS){
            // Value 0 starts the resend countdown and shows the complete button; value 5 shows the
            // "email already set" message; any other value is shown as a raw result code.
            if (value == 0){
                verifyCodeSendView.start();
                tvComplete.setVisibility(View.VISIBLE);
            }else if(value == 5){
                ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_email_has_been_set_pls_change));
            }else {
                ToastUtils.showShortToast(getContext(), "result code:"+value);
            }
        }else {
            ToastUtils.showShortToast(getContext(),SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_operation_failed_retry));
        }
    }

    /**
     * 切换邮件提醒开关
     */
    private void updateEmailRemindSwitch(){
        //开关取反，刚好是用户操作后意图开启或者关闭值
        boolean isOpen = !isOpenRemind;
        // With an empty email field only the local flag flips: no server call is made and the tip
        // text is not refreshed.
        if(TextUtils.isEmpty(emailInputView.getText().toString())){
            isOpenRemind = isOpen;
            return;
        }
        updateSwitchToServer(isOpen);
    }
    private void handleRemindSwitchResult(boolean isOpen,ResultCallBack.StatusCode code,Object object,String str){
        dismissProgressDialog();
        // On success the switch, flag, tip, global setting and event all take the requested state
        // together.
        if (code == ResultCallBack.StatusCode.SUCCESS){

            //ui设置
            if(emailRemindSwitch != null){
                emailRemindSwitch.setChecked(isOpen);
            }
            isOpenRemind = isOpen;
            updateEmailSettingTip();

            // Stores the new reminder state in the shared setting manager so it can be read
            // outside this screen.
            IMPlusSettingManager.getInstance().setSupportEnabled(isOpen);
            //发布事件
            EmailRemindEvent emailRemindEvent = new EmailRemindEvent(isOpen,null);
            EventBusManager.postEvent(emailRemindEvent);
        }else {
            //ui设置
            if(emailRemindSwitch != null){
                // On failure the switch is set back to the opposite of the requested state, and
                // isOpenRemind is left unchanged.
                emailRemindSwitch.setChecked(!isOpen);
            }

            ToastUtils.showShortToast(ContextHolder.getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_operation_failed_retry));
        }
    }

    private void updateEmailSettingTip(){
        // Reads the current flag, so callers must update isOpenRemind before calling this.
        boolean isOpen = isOpenRemind;
        emailSettingTipView.setText(isOpen ? SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_unread_msgs_to_mailbox):SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_opened_setup_email_reminders));
    }

    private void updateSwitchToServer(boolean isOpen){
        IMPlusAgentService service = IMPlusClient.getService(IMPlusAgentService.class);
        // The requested state is captured in the lambda so the result handler knows which state to
        // apply or roll back.
        service.setAutoDispatch(isOpen,(code,integer,s1)->handleRemindSwitchResult(isOpen,code,integer,s1));
    }

    private void checkVerifyCode(){
        String emailString = emailInputView.getText().toString();
        //校验邮箱格式
        Matcher matcher = pattern.matcher(emailString);
        // An address that fails the pattern stops here with a toast, before any progress dialog or
        // server call.
        if (!matcher.matches()){
            ToastUtils.showShortToast(ContextHolder.getContext(),SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_pls_enter_correct_email_account));
            return;
        }
        // The dialog stays up on the success path until handleRemindSwitchResult dismisses it
        // after the follow-up switch update.
        showProgressDialog(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_loading));

        String verityCode = verifyCodeEditText.getText().toString(); //邮箱收到的验证码
        IMPlusAgentService service = IMPlusClient.getService(IMPlusAgentService.class);
        service.getSessionCount(emailString, verityCode, new ResultCallBack<Integer>() {
            @Override
            public void onResult(StatusCode code, Integer integer, String s) {
                if (code == StatusCode.SUCCESS){
                    // Result 0 confirms the address: the keyboard is hidden, the new email is
                    // posted as an event and the current reminder state is sent to the server.
                    if (integer.intValue() == 0){
                        ToastUtils.showShortToast(ContextHolder.getContext(),SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_setup_email_succeeded));
                        InputMethodUtils.hideSoftKeyboard(emailInputView);
                        //发布事件
                        EmailRemindEvent emailRemindEvent = new EmailRemindEvent(null,emailString);
                        EventBusManager.postEvent(emailRemindEvent);
                        // The current switch state is sent again after the email is confirmed;
                        // that call's handler dismisses the progress dialog.
                        updateSwitchToServer(isOpenRemind);
                    }else if (integer.intValue() == 5){
                        dismissProgressDialog();
                        ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_email_has_been_set_pls_change));
                    }else {
                        dismissProgressDialog();
                        ToastUtils.showShortToast(getContext(), "result code:"+integer);
                    }
                    // For any success status, including codes 5 and others, the complete button is
                    // hidden afterwards.
                    if (tvComplete != null){
                        tvComplete.setVisibility(View.GONE);
                    }
                }else {
                    // On a failed call the complete button stays visible so the user can retry
                    // with the same code.
                    dismissProgressDialog();
                    if (tvComplete != null){
                        tvComplete.setVisibility(View.VISIBLE);
                    }
                    ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_operation_failed_retry));
                }
            }
        });

    }
}
