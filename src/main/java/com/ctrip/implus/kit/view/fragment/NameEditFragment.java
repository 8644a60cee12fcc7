/*
 * Lets the user edit either their own nickname or a contact's remark name on one screen, with the
 * mode chosen by whether a uid argument is present. newInstance stores the current name and uid as
 * arguments, and onActivityCreated reads them back, sets isUpdateRemark, adds a save button to the
 * toolbar and prefills the input. Tapping save goes to updateRemark or save. Each of those treats
 * unchanged text as an immediate success, otherwise validates the text, calls a client service,
 * posts a change event on success and dismisses the fragment.
 */
package com.ctrip.implus.kit.view.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.events.NickNameChangeEvent;
import com.ctrip.implus.kit.events.RemarkNameChangeEvent;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.InputMethodUtils;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.widget.ClearWriteEditText;
import com.ctrip.implus.lib.IMPlusAgentService;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusContactService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.StringUtils;
import ctrip.foundation.util.threadUtils.ThreadUtils;

/**
 * 修改昵称、修改备注fragment
 */
public class NameEditFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Maximum remark length in characters, shared by the input LengthFilter, the text watcher
     * toast and checkValidRemark.
     */
    private static final int REMARK_NAME_LIMIT = 15;//备注昵称最大输入限制

    /**
     * Argument keys written by newInstance and read back in onActivityCreated.
     */
    private static final String NAME = "name";
    private static final String UID = "uid";
    /**
     * Tag attached to every NickNameChangeEvent that save posts.
     */
    public static final String NICK_NAME_CHANGE = "nick_name_change";
    private ClearWriteEditText nickNameInput;
    /**
     * Name passed in through the arguments; the input is compared against it so an unchanged value
     * skips the network call.
     */
    private String nickName;
    private TextView tvSave;
    /**
     * A non-empty uid switches the screen into remark mode.
     */
    private String uid;
    private boolean isUpdateRemark;

    /**
     * Computes a weighted length. Chars from 0x4E00 to 0x9FA5 count 2, ASCII letters, digits, '-',
     * '_' and '~' count 1, and any other char (a space, for example) fails at once. For example
     * "张三ab" is 2+2+1+1 = 6 and passes, while eleven such ideographs weigh 22 and fail.
     */
    private boolean checkValid(String nickName) {
        // Null or empty input fails with a toast and a shake of the input.
        if (TextUtils.isEmpty(nickName)) {
            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_set_nickname_tip));
            nickNameInput.setShakeAnimation();
            return false;
        }
        int nickNameLength = 0;
        for (int i = 0; i < nickName.length(); i++) {
            char c = nickName.charAt(i);
            if (c >= 0x4e00 && c <= 0x9FA5) {
                nickNameLength += 2;
            } else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '-' || c == '_' || c == '~' || (c >= '0' && c <= '9')) {
                nickNameLength++;
            } else {
                ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_nickname_format_tip));
                nickNameInput.setShakeAnimation();
                return false;
            }
        }
        // The weighted limit is 20; unlike the other failures, this one shows a toast without a
        // shake.
        if (nickNameLength > 20) {
            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_nickname_limit_tip));
            return false;
        }
        return true;
    }

    /**
     * Counts each UTF-16 char as 1 whatever its script, so "备注ab" has length 4. An empty remark
     * passes both checks because the whitespace test requires len > 0.
     */
    private boolean checkValidRemark(String remark) {
        int reMarkLength = 0;

        int len = remark.length();
        // Text such as "   " is non-empty but trims to nothing, so it is rejected.
        if (len > 0 && remark.trim().length() == 0) {
            //备注不能只由空白字符组成
            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_illegal_characters_not_support));
            return false;
        }

        for (int i = 0; i < len; i++) {
            char c = remark.charAt(i);
            if (c >= 0x4e00) {
            }
            reMarkLength++;
        }
        // Anything over REMARK_NAME_LIMIT, i.e. 16 or more chars, is rejected.
        if (reMarkLength > REMARK_NAME_LIMIT) {

            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_remark_name_limit));

            return false;
        }
        return true;
    }

    /**
     * Passing a null or empty uid produces the nickname-editing mode; a non-empty uid produces
     * remark mode.
     */
    public static NameEditFragment newInstance(String selfName, String uid) {
        Bundle args = new Bundle();
        args.putString(NAME, selfName);
        args.putString(UID, uid);

        NameEditFragment fragment = new NameEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Saves the user's own nickname.
     */
    private void save() {
        final String nickName = nickNameInput.getText().toString();
        if (StringUtils.isEquals(nickName, this.nickName)) {
            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_save_success));
            dismissSelf();
            return;
        }
        // On invalid input the fragment stays open so the user can correct the text.
        if (!checkValid(nickName))
            return;

        //设置会话昵称
        IMPlusClient.getService(IMPlusAgentService.class).transferSession(nickName, null, new ResultCallBack() {
            @Override
            public void onResult(StatusCode statusCode, Object result, String error) {
                if (statusCode == StatusCode.SUCCESS) {
                    ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_save_success));
                    EventBusManager.postEvent(new NickNameChangeEvent(nickName, NICK_NAME_CHANGE));
                } else {
                    ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_set_nickname_failed));
                }
                dismissSelf();
            }
        });
    }

    /**
     * 修改备注昵称
     */
    private void updateRemark() {
        // Same flow as save, but it uses the remark rules and the contact service, keyed by uid.
        final String nickName = nickNameInput.getText().toString();
        if (StringUtils.isEquals(nickName, this.nickName)) {
            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_save_success));
            dismissSelf();
            return;
        }

        if (!checkValidRemark(nickName))
            return;
        //修改备注昵称
        IMPlusClient.getService(IMPlusContactService.class).queryContactInfo(uid, nickName, new ResultCallBack() {
            @Override
            public void onResult(final StatusCode code, Object result, String error) {
                // Switches to the UI thread before showing toasts, posting the event and
                // dismissing.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (code == StatusCode.SUCCESS) {
                            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_save_success));
                            // The event carries only the new remark text, not the uid.
                            EventBusManager.postEvent(new RemarkNameChangeEvent(nickName));
                        } else {
                            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_set_nickname_failed));
                        }

                        dismissSelf();
                    }
                });

            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // If there are no arguments, nickName and uid stay null, and the null uid selects nickname
        // mode below.
        Bundle bundle = getArguments();
        if (bundle != null) {
            nickName = bundle.getString(NAME);
            uid = bundle.getString(UID);
        }
        if (!TextUtils.isEmpty(uid)) {
            isUpdateRemark = true;
            initToolbar(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_set_remark), true);
        } else {
            isUpdateRemark = false;
            initToolbar(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_my_info), true);
        }
        // Inflates the right-side text menu into the toolbar container; its tv_menu_right becomes
        // the save button that onClick matches on.
        LinearLayout menu = (LinearLayout) $(getView(), R.id.ll_menu_content);
        menu.setVisibility(View.VISIBLE);
        LayoutInflater.from(ContextHolder.getContext()).inflate(R.layout.implus_menu_right_text, menu);
        tvSave = (TextView) $(getView(), R.id.tv_menu_right);
        tvSave.setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_save));
        tvSave.setOnClickListener(this);
        TextView tvTip = (TextView) $(getView(), R.id.tv_name_tip);
        nickNameInput = (ClearWriteEditText) $(getView(), R.id.nick_name_input);
        //设置原昵称
        nickNameInput.setText(nickName);
        // Default hint for nickname mode; remark mode replaces it further down.
        nickNameInput.setHint(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_nickname_format_tip));
        nickNameInput.setFocusable(true);
        //修改光标位置
        nickNameInput.requestFocus();
        //弹出软键盘
        InputMethodUtils.showSoftKeyboard(nickNameInput);
        if (isUpdateRemark) {
            //修改备注昵称状态

            tvTip.setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_remark));

            nickNameInput.setHint(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_remark_name_limit));

            // The LengthFilter truncates typed or pasted text beyond 15 chars.
            InputFilter[] filters = {new InputFilter.LengthFilter(REMARK_NAME_LIMIT)};
            nickNameInput.setFilters(filters);
            nickNameInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                    // Fires on every edit once the length reaches 15, so typing the 15th char
                    // already shows the limit toast.
                    if (s.toString().length() >= REMARK_NAME_LIMIT) {

                        ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_remark_name_limit));
                    }

                }

            });
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.implus_fragment_nickname_edit, container, false);
        return rootView;
    }

    @Override
    public boolean onBackPressed() {
        // Hides the keyboard before dismissing and returns dismissSelf's result as the
        // back-handled flag.
        InputMethodUtils.hideSoftKeyboard(nickNameInput);
        return dismissSelf();
    }

    @Override
    public void onClick(View v) {
        // Only the toolbar save text reacts to clicks; isUpdateRemark picks the remark or nickname
        // path.
        if (v.getId() == R.id.tv_menu_right) {
            if (isUpdateRemark) {
                updateRemark();
            } else {
                save();
            }
        }
    }
}
