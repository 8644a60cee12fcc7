/*
 * Lets an agent add or edit a quick-reply group or entry, set the welcome or offline auto-reply
 * message, or bind an order to a conversation, all from one text field with a save button. The
 * factory methods put the starting group, entry, text and a type string into the arguments bundle.
 * onActivityCreated turns these into exactly one mode flag and sets up the toolbar, hint, touch
 * handling and, for some modes, an input filter. The save button goes through onClick, which calls
 * the service method for the current mode. Each callback posts a NickNameChangeEvent and closes
 * the fragment after a short delay.
 */
package com.ctrip.implus.kit.view.fragment;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.events.NickNameChangeEvent;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.InputMethodUtils;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.lib.IMPlusAgentService;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusConversationService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.model.FastReplyContent;
import com.ctrip.implus.lib.network.model.FastReplyGroup;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.StringUtils;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 新增或编辑快捷回复
 */
public class FastReplyEditFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Bundle keys for the arguments. FAST_REPLY_GROUP and FAST_REPLY_CONTENT have the same text as
     * GROUP_TYPE and CONTENT_TYPE below, but keys and type values live in different places, so
     * they never clash.
     */
    private static final String FAST_REPLY_GROUP = "fast_reply_group";
    private static final String FAST_REPLY_CONTENT = "fast_reply_content";
    private static final String EDIT_CONTENT = "edit_content";
    private static final String EDIT_TYPE = "edit_type";
    private static final String CUID = "cuid";
    private static final String REFID = "ref_id";

    /**
     * Public values for the type argument. Callers pass one of these to choose the mode, and the
     * same values tag the posted NickNameChangeEvents.
     */
    public static final String LEAVE_TYPE = "leave_content";
    public static final String WELCOME_TYPE = "welcome_content";
    public static final String GROUP_TYPE = "fast_reply_group";
    public static final String CONTENT_TYPE = "fast_reply_content";
    public static final String ORDER_CHECK_TYPE = "order_check_reply_content";

    /**
     * Group or entry being edited. Either may be null; the save methods that need one return early
     * when it is missing.
     */
    private FastReplyGroup fastReplyGroup;
    private FastReplyContent fastReplyContent;

    /**
     * Starting text from the arguments; whether it is empty decides create versus update for the
     * group and content types.
     */
    private String content;
    private String type;
    private String customerUid;
    private String vendorRefId;
    /**
     * Mode flags set in onActivityCreated. The if/else chain there sets at most one of them, so
     * the later if/else chains each pick a single branch.
     */
    private boolean isCreateReplyGroup;
    private boolean isUpdateReplyGroup;
    private boolean isCreateReplyContent;
    private boolean isUpdateReplyContent;

    /**
     * Modes for the two standing agent messages; both are saved through updateAgentWords.
     */
    private boolean isLeaveContentSetting;
    private boolean isWelcomeContentSetting;

    /**
     * Order-binding mode; only in this mode are customerUid and vendorRefId read from the
     * arguments.
     */
    private boolean isCheckOrder;
    private TextView tvSave;
    private EditText contentInput;

    /**
     * Puts all four values into a new Bundle, nulls included, so onActivityCreated can read them
     * back under the same keys.
     */
    public static FastReplyEditFragment newInstance(FastReplyGroup fastReplyGroup, FastReplyContent fastReplyContent, String content, String type) {
        Bundle args = new Bundle();
        args.putParcelable(FAST_REPLY_GROUP, fastReplyGroup);
        args.putParcelable(FAST_REPLY_CONTENT, fastReplyContent);
        args.putString(EDIT_CONTENT, content);
        args.putString(EDIT_TYPE, type);
        FastReplyEditFragment fragment = new FastReplyEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds on newInstance with null group and entry and the order-check type, then adds the
     * customer and reference ids.
     */
    public static FastReplyEditFragment newInstanceCheckOrder(String cuid, String refId, String content) {
        FastReplyEditFragment fragment = newInstance(null, null, content, ORDER_CHECK_TYPE);
        // getArguments returns the bundle set by newInstance, so the two puts add to it and keep
        // the earlier values.
        Bundle args = fragment.getArguments();
        args.putString(CUID, cuid);
        args.putString(REFID, refId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.implus_fragment_fast_reply_edit, container, false);
        return view;
    }

    /**
     * Reads the arguments, picks the mode, and sets up the views. It runs after onCreateView, so
     * getView is already inflated.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            fastReplyGroup = arguments.getParcelable(FAST_REPLY_GROUP);
            fastReplyContent = arguments.getParcelable(FAST_REPLY_CONTENT);
            content = arguments.getString(EDIT_CONTENT);
            type = arguments.getString(EDIT_TYPE);
            // Order matters: group and content types are tested first and split on empty versus
            // non-empty content. With type GROUP_TYPE and content "Sales" this gives
            // isUpdateReplyGroup; with empty content it gives isCreateReplyGroup.
            if (TextUtils.isEmpty(content) && StringUtils.isEquals(type, GROUP_TYPE)) {
                isCreateReplyGroup = true;
            } else if (TextUtils.isEmpty(content) && StringUtils.isEquals(type, CONTENT_TYPE)) {
                isCreateReplyContent = true;
            } else if (!TextUtils.isEmpty(content) && StringUtils.isEquals(type, GROUP_TYPE)) {
                isUpdateReplyGroup = true;
            } else if (!TextUtils.isEmpty(content) && StringUtils.isEquals(type, CONTENT_TYPE)) {
                isUpdateReplyContent = true;
            } else if (StringUtils.isEquals(type, LEAVE_TYPE)) {
                isLeaveContentSetting = true;
            } else if (StringUtils.isEquals(type, WELCOME_TYPE)) {
                isWelcomeContentSetting = true;
            } else if (StringUtils.isEquals(type, ORDER_CHECK_TYPE)) {
                isCheckOrder = true;
                customerUid = arguments.getString(CUID);
                vendorRefId = arguments.getString(REFID);
            }
        }
        // The toolbar title comes from the mode, localized through SharkI18NManager.
        if (isCreateReplyGroup) {
            initToolbar(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_add_group), true);
        } else if (isCreateReplyContent) {
            initToolbar(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_add_quick_reply), true);
        } else if (isUpdateReplyGroup) {
            initToolbar(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_update_group), true);
        } else if (isUpdateReplyContent) {
            initToolbar(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_update_quick_reply), true);
        } else if (isWelcomeContentSetting) {
            initToolbar(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_set_welcome_msg), true);
        } else if (isLeaveContentSetting) {
            initToolbar(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_set_auto_reply), true);
        } else if (isCheckOrder) {
            initToolbar(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_related_order), true);
        }
        // Shows the right-hand menu container and inflates the text item into it; tv_menu_right is
        // only found after this inflation.
        LinearLayout linearLayout = (LinearLayout) $(getView(), R.id.ll_menu_content);
        linearLayout.setVisibility(View.VISIBLE);
        LayoutInflater.from(ContextHolder.getContext()).inflate(R.layout.implus_menu_right_text, linearLayout);
        tvSave = (TextView) $(getView(), R.id.tv_menu_right);
        tvSave.setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_save));
        tvSave.setOnClickListener(this);
        // Starts enabled. Each save method disables it while its request runs and re-enables it
        // only on failure.
        tvSave.setEnabled(true);
        // The tip text is changed only for the welcome and leave modes; the other modes keep what
        // the layout gives.
        TextView tvHint = (TextView) $(getView(), R.id.tv_edit_input_tip);
        if (isWelcomeContentSetting) {
            tvHint.setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_enter_chat_auto_send));
        } else if (isLeaveContentSetting) {
            tvHint.setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_offwork_leave_auto_send));
        }
        contentInput = (EditText) $(getView(), R.id.fast_reply_input);
        // Focus is cleared here and requested again after the touch listener is set.
        contentInput.clearFocus();
        if (isCreateReplyGroup || isUpdateReplyGroup) {
            contentInput.setHint(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_group_name_limit));
        } else if (isCreateReplyContent || isUpdateReplyContent) {
            contentInput.setHint(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_input_quick_reply));
        } else if (isWelcomeContentSetting) {
            contentInput.setHint(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_input_welcome_msg));
        } else if (isLeaveContentSetting) {
            contentInput.setHint(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_set_auto_reply_content));
        } else if (isCheckOrder) {
            contentInput.setHint(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_input_related_order));
        }
        // Prefills the field with the starting text, which is empty when creating.
        contentInput.setText(content);
        // On finger-up inside the field, makes it focusable, focuses it and opens the soft
        // keyboard.
        contentInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (view.getId() == R.id.fast_reply_input && motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    contentInput.setFocusable(true);
                    contentInput.setFocusableInTouchMode(true);
                    contentInput.requestFocus();
                    InputMethodUtils.showSoftKeyboard(contentInput);
                }
                // Returning false lets the EditText handle the touch as well, so cursor placement
                // still works.
                return false;
            }
        });
        contentInput.requestFocus();
        // The character filter applies only to group names and the welcome and leave messages;
        // quick-reply entries and order input take any character.
        if (isCreateReplyGroup || isWelcomeContentSetting || isLeaveContentSetting || isUpdateReplyGroup) {
            InputFilter emojiFilter = new InputFilter() {
                Pattern emoji = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]",
                        Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    Matcher emojiMatcher = emoji.matcher(source);
                    if (emojiMatcher.find()) {
                        ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_illegal_characters_not_support));
                        // Returning an empty string drops the whole insertion, so a paste with one
                        // matching character inserts nothing.
                        return "";
                    }
                    // Returning null keeps the insertion unchanged.
                    return null;
                }
            };
            // setFilters replaces the field's filter array with this single filter.
            contentInput.setFilters(new InputFilter[]{emojiFilter});
        }
    }

    @Override
    public boolean onBackPressed() {
        InputMethodUtils.hideSoftKeyboard(contentInput);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissSelf();
            }
        }, 300);
        // Returns true to mark the back press as handled here.
        return true;
    }

    /**
     * 对长度进行校验，30个字符(英文30,中文15)
     **/
    private boolean checkValid(String content) {
        // Empty input shows the enter-content toast and fails before any length counting.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_input_content));
            return false;
        }
        // Weighted length: characters from 0x4e00 to 0x9fa5 count 2, all others count 1. For
        // example, four such characters plus "abc" gives 4×2+3 = 11, and 16 such characters give
        // 32, which is over the limit.
        int length = 0;
        for (int i = 0; i < content.length(); i++) {
            char charAt = content.charAt(i);
            if (charAt < 0x4e00 || charAt > 0x9fa5) {
                length += 1;
            } else {
                length += 2;
            }
        }
        // A weighted length above 30 fails; exactly 30 passes.
        if (length > 30) {
            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_character_limit));
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_menu_right) {
            // Only group create and update are length-checked. Other modes send the text as it is,
            // and checkOrder does its own empty check.
            if ((isCreateReplyGroup || isUpdateReplyGroup) && !checkValid(contentInput.getText().toString())) {
                return;
            }
            if (isCreateReplyGroup) {
                createReplyGroup();
            } else if (isCreateReplyContent) {
                createReplyContent();
            } else if (isUpdateReplyGroup) {
                updateReplyGroup();
            } else if (isUpdateReplyContent) {
                updateReplyContent();
            } else if (isLeaveContentSetting || isWelcomeContentSetting) {
                updateAgentWords();
            } else if (isCheckOrder) {
                checkOrder();
            }
        }
    }

    /**
     * 新建快捷回复组
     */
    private void createReplyGroup() {
        // Disabled before the request so repeated taps do not send it twice.
        tvSave.setEnabled(false);
        // Passes the typed group name to getFastReplyGroup; success also needs a non-null returned
        // group.
        IMPlusClient.getService(IMPlusAgentService.class).getFastReplyGroup(contentInput.getText().toString(), new ResultCallBack<FastReplyGroup>() {
            @Override
            public void onResult(StatusCode statusCode, FastReplyGroup data, String message) {
                // On success: hide the keyboard, show the save toast, post an event with this
                // fragment's type, then close after the delay.
                if (statusCode == StatusCode.SUCCESS && data != null) {
                    InputMethodUtils.hideSoftKeyboard(contentInput);
                    ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_save_success));
                    EventBusManager.postEvent(new NickNameChangeEvent(null, type));
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissSelf();
                        }
                    }, 300);
                } else {
                    // On failure the button is enabled again so the user can retry, and a retry
                    // toast is shown.
                    tvSave.setEnabled(true);
                    ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_operation_failed_retry));
                }
            }
        });
    }

    /**
     * 新建快捷回复内容
     */
    private void createReplyContent() {
        // Without a parent group there is no code to send, so it returns silently and the button
        // stays enabled.
        if (fastReplyGroup == null) {
            return;
        }
        tvSave.setEnabled(false);
        // Sends the parent group's code and the typed text to updateAgentRemark.
        IMPlusClient.getService(IMPlusAgentService.class).updateAgentRemark(fastReplyGroup.getCode(), contentInput.getText().toString(), new ResultCallBack<Object>() {
            @Override
            public void onResult(StatusCode statusCode, Object data, String message) {
                if (statusCode == StatusCode.SUCCESS) {
                    InputMethodUtils.hideSoftKeyboard(contentInput);
                    ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_save_success));
                    EventBusManager.postEvent(new NickNameChangeEvent(null, type));
                    // A second event carries the parent group's name tagged GROUP_TYPE, next to
                    // the first event with this fragment's type.
                    EventBusManager.postEvent(new NickNameChangeEvent(fastReplyGroup.getName(), GROUP_TYPE));
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissSelf();
                        }
                    }, 300);
                } else {
                    tvSave.setEnabled(true);
                    ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_operation_failed_retry));
                }
            }
        });
    }

    /**
     * 修改快捷回复组名
     */
    private void updateReplyGroup() {
        if (fastReplyGroup == null) {
            return;
        }
        tvSave.setEnabled(false);
        // This local shadows the content field; it holds the new name so the callback can put it
        // in the event.
        String content = contentInput.getText().toString();
        IMPlusClient.getService(IMPlusAgentService.class).updateAgentGroup(fastReplyGroup.getId(), content, new ResultCallBack() {
            @Override
            public void onResult(StatusCode statusCode, Object data, String message) {
                if (statusCode == StatusCode.SUCCESS) {
                    InputMethodUtils.hideSoftKeyboard(contentInput);
                    ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_save_success));
                    // The event carries the new name, unlike the create methods, which pass null.
                    EventBusManager.postEvent(new NickNameChangeEvent(content, type));
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissSelf();
                        }
                    }, 300);
                } else {
                    tvSave.setEnabled(true);
                    ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_operation_failed_retry));
                }
            }
        });
    }

    /**
     * 修改快捷回复内容
     */
    private void updateReplyContent() {
        if (fastReplyContent == null) {
            return;
        }
        tvSave.setEnabled(false);
        String content = contentInput.getText().toString();
        // The entry id is turned into a String by adding an empty string; the third argument is
        // null.
        IMPlusClient.getService(IMPlusAgentService.class).updateAgentProfile(fastReplyContent.getId() + "", content, null, new ResultCallBack() {
            @Override
            public void onResult(StatusCode statusCode, Object data, String message) {
                if (statusCode == StatusCode.SUCCESS) {
                    InputMethodUtils.hideSoftKeyboard(contentInput);
                    // The event carries the new text tagged CONTENT_TYPE. No success toast is
                    // shown in this method.
                    EventBusManager.postEvent(new NickNameChangeEvent(content, CONTENT_TYPE));
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissSelf();
                        }
                    }, 300);
                } else {
                    tvSave.setEnabled(true);
                    ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_operation_failed_retry));
                }
            }
        });
    }

    /**
     * 欢迎语设置+自动回复
     */
    private void updateAgentWords() {
        String content = contentInput.getText().toString();
        // Exactly one of these gets the typed text and the other stays null, chosen by
        // isWelcomeContentSetting; anything that is not welcome, meaning leave mode, goes into
        // leaveWords.
        String welcomeWords = null;
        String leaveWords = null;
        if (isWelcomeContentSetting) {
            welcomeWords = content;
        } else {
            leaveWords = content;
        }
        tvSave.setEnabled(false);
        // Sends both values to updatePassword, one of them null.
        IMPlusClient.getService(IMPlusAgentService.class).updatePassword(welcomeWords, leaveWords, new ResultCallBack<Object>() {
            @Override
            public void onResult(StatusCode statusCode, Object data, String message) {
                if (statusCode == StatusCode.SUCCESS) {
                    InputMethodUtils.hideSoftKeyboard(contentInput);
                    // The event type matches the message that was saved; its text is null.
                    if (isWelcomeContentSetting) {
                        EventBusManager.postEvent(new NickNameChangeEvent(null, WELCOME_TYPE));
                    } else {
                        EventBusManager.postEvent(new NickNameChangeEvent(null, LEAVE_TYPE));
                    }
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Here the success toast runs inside the delayed task, just before
                            // dismissSelf.
                            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_save_success));
                            dismissSelf();
                        }
                    }, 300);
                } else {
                    tvSave.setEnabled(true);
                    ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_operation_failed_retry));
                }
            }
        });
    }

    /**
     * 绑定查询订单
     */
    private void checkOrder() {
        // All spaces are removed before sending, so "AB 12 3" becomes "AB123" and input made only
        // of spaces becomes empty.
        final String input = contentInput.getText().toString().replace(" ", "");
        // Empty input shows a required-field toast and sends nothing.
        if (TextUtils.isEmpty(input)) {
            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_input_related_order_nonull));
            return;
        }
        tvSave.setEnabled(false);
        // Sends the cleaned text with the customer uid and reference id from newInstanceCheckOrder
        // to deleteConversation.
        IMPlusClient.getService(IMPlusConversationService.class).deleteConversation(input, customerUid, vendorRefId, new ResultCallBack<Object>() {
            @Override
            public void onResult(StatusCode statusCode, Object data, String message) {
                if (statusCode == StatusCode.SUCCESS) {
                    InputMethodUtils.hideSoftKeyboard(contentInput);
                    // The event carries the cleaned text tagged ORDER_CHECK_TYPE.
                    EventBusManager.postEvent(new NickNameChangeEvent(input, ORDER_CHECK_TYPE));
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_save_success));
                            dismissSelf();
                        }
                    }, 300);
                } else {
                    // On failure this mode uses its own error toast and then enables the button
                    // again.
                    ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_input_related_order_error_please_again));
                    tvSave.setEnabled(true);
                }
            }
        });
    }
}
