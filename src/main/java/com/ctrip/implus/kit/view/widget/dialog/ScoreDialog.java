/*
 * Bottom-sheet dialog that lets a user rate a customer-service session, with either a human agent
 * or a robot, and submits the rating over HTTP. The caller builds it with a conversation and then
 * calls initData with the score status. That call picks robot or human mode and sets the avatar
 * and title. The caller then calls requestScoreTags to load the tag tree. Picking a score in
 * rvScore, or the invite auto-fill after tags load, runs actionRateScore, which reveals the
 * solved/unsolved choice, the comment box and the tag chips. Submitting sends the score, text and
 * selected tags. Success posts a score-message event and dismisses, and dismissal reports to the
 * callback set by setScoreCallback.
 */
package com.ctrip.implus.kit.view.widget.dialog;

import android.common.lib.logcat.L;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.ChatScoreAdapter;
import com.ctrip.implus.kit.events.SendSumbitScoreEvent;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.IMImageLoaderUtil;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.widget.FixedLinearLayoutManager;
import com.ctrip.implus.kit.view.widget.IMPlusFlexBoxLayout;
import com.ctrip.implus.kit.view.widget.customrecyclerview.OnRecyclerViewItemClickListener;
import com.ctrip.implus.lib.IMPlusChatService;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusContactService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.manager.IMPlusSettingManager;
import com.ctrip.implus.lib.model.Contact;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.EvaluateTagNode;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.ScoreStatusInfo;
import com.ctrip.implus.lib.model.ScoreTagInfo;
import com.ctrip.implus.lib.model.ScoreTagNode;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.request.GetEvaluateInfoRequest;
import com.ctrip.implus.lib.network.request.SubmitScoreRequest;
import com.ctrip.implus.lib.sdkenum.ConversationDirection;
import com.ctrip.implus.lib.utils.CollectionUtils;
import com.ctrip.implus.lib.utils.GroupMembersUtils;
import com.ctrip.implus.lib.utils.OSUtils;
import com.ctrip.implus.lib.utils.StringUtils;
import ctrip.foundation.util.threadUtils.ThreadUtils;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreDialog extends BaseBottomDialog {
    /**
     * Defaults to solved; actionRateScore overwrites it through selectResult, so one star starts
     * as unsolved and two or more as solved.
     */
    private boolean isSolved = true;
    private boolean isRobotMode;
    /**
     * Chosen star count, 1..ChatScoreAdapter.MAX_SCORE once set; 0 means no score, which
     * submitScore rejects with a failure toast.
     */
    private int mScore;
    /**
     * Shared by the input length filter and the "n/200" counter, so the typed length can never
     * exceed this value.
     */
    private final int MAX_LENGTH = 200;
    /**
     * Selected chip texts in click order; submitScore joins them in this order, and each new tag
     * inflation clears the list.
     */
    private final List<String> selectedSuggestTags = new ArrayList<>();

    private ImageView ivAvatar;
    private LinearLayout llScoreDetail;
    private TextView tvTitle;
    private LinearLayout llSolved;
    private TextView tvSolved;
    private LinearLayout llUnsolved;
    private TextView tvUnSolved;
    private IMPlusFlexBoxLayout fbScoreTags;
    private TextView contentLengthIndicator;
    private EditText etContent;
    private RecyclerView rvScore;
    private ChatScoreAdapter scoreAdapter;
    private Button btnSubmitScore;
    private Conversation conversation;
    private String sessionMode;
    private String agentUid;
    private String robotUid;
    /**
     * Invoked only from the dismiss listener registered in the conversation constructor, so with
     * the context-only constructor it is never called.
     */
    private ResultCallBack callBack;//评价回调
    private boolean isShowSecondaryLabel;

    /**
     * Tag tree from GetEvaluateInfoRequest; null until requestScoreTags succeeds. selectResult
     * reads index 0 as the solved branch and index 1 as the unsolved branch, so it needs at least
     * two entries.
     */
    private List<EvaluateTagNode> evaluateTagNodes;

    /**
     * Score label nodes used after a successful submit; the label for a score is read at index
     * (score - 1) * 2.
     */
    private List<ScoreTagNode> scoreTagNodes;

    /**
     * Status passed to initData; may be null, and submitScore then falls back to the
     * conversation's session id and the sessionMode string.
     */
    private ScoreStatusInfo scoreStatusInfo;

    public ScoreDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * fbScoreTags is read at the end of this constructor, so getDialogView must already have bound
     * the views by the time this(context) returns; otherwise the visibility calls throw.
     */
    public ScoreDialog(@NonNull Context context, @NonNull Conversation conversation, String sessionMode, String agentUid) {
        this(context);
        this.conversation = conversation;
        this.sessionMode = sessionMode;
        this.agentUid = agentUid;
        // Fires on every dismissal, whether by the close button, after a successful submit or
        // after an "already scored" check, and always reports SUCCESS with no data.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (callBack != null) {
                    callBack.onResult(ResultCallBack.StatusCode.SUCCESS, null, null);
                }
            }
        });
        // The tag area starts visible only when the settings say it is always enabled for this
        // conversation's business type; otherwise the chips stay hidden even after they are
        // inflated.
        isShowSecondaryLabel = IMPlusSettingManager.getInstance().isAlwaysEnabled(conversation.getBizType());
        if (isShowSecondaryLabel) {
            fbScoreTags.setVisibility(View.VISIBLE);
        } else {
            fbScoreTags.setVisibility(View.GONE);
        }
    }

    @Override
    View getDialogView(Context context) {
        // Inflates with the application context and no parent; every view field below is bound
        // here, and later methods such as refreshSubmitButtonState dereference them without null
        // checks.
        View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.implus_dialog_score, null);

        ivAvatar = (ImageView) FindViewUtils.findView(view, R.id.iv_avatar);

        FindViewUtils.findView(view, R.id.rate_close).setOnClickListener(view1 -> dismissDialog(view1));
        llScoreDetail = (LinearLayout) FindViewUtils.findView(view, R.id.ll_score_detail);
        tvTitle = (TextView) FindViewUtils.findView(view, R.id.tv_score_title);
        llSolved = (LinearLayout) FindViewUtils.findView(view, R.id.ll_solved);
        llSolved.setOnClickListener(view1 -> selectSolved(view1));
        tvSolved = (TextView) FindViewUtils.findView(view, R.id.tv_problem_solved);
        llUnsolved = (LinearLayout) FindViewUtils.findView(view, R.id.ll_unsolved);
        llUnsolved.setOnClickListener(view1 -> selectUnsolved(view1));
        tvUnSolved = (TextView) FindViewUtils.findView(view, R.id.tv_problem_not_solved);
        fbScoreTags = (IMPlusFlexBoxLayout) FindViewUtils.findView(view, R.id.suggest_tag_fb);
        contentLengthIndicator = (TextView) FindViewUtils.findView(view, R.id.content_length);
        etContent = (EditText) FindViewUtils.findView(view, R.id.et_score_content);
        etContent.setFilters(generateInputFilters());
        etContent.addTextChangedListener(generateTextWatcher());

        rvScore = (RecyclerView) FindViewUtils.findView(view, R.id.rv_score);
        // Horizontal row of score items; ChatScoreAdapter is created with its second flag true,
        // and the click listener below is its only link back to this dialog.
        LinearLayoutManager linearLayoutManager = new FixedLinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvScore.setLayoutManager(linearLayoutManager);
        scoreAdapter = new ChatScoreAdapter(context, true);
        scoreAdapter.setScoreClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemLongClick(View itemView, int position, Object item) {

            }

            @Override
            public void onItemClick(View itemView, int position, Object item) {
                // Adapter positions are 0-based and scores are 1-based, so the third item
                // (position 2) rates 3.
                actionRateScore(position + 1);
            }
        });
        rvScore.setAdapter(scoreAdapter);

        btnSubmitScore = (Button) FindViewUtils.findView(view, R.id.btn_send_score);
        btnSubmitScore.setOnClickListener(view1 -> onSubmitClick(view1));

        return view;
    }

    private void dismissDialog(View v) {
        dismiss();
    }

    /**
     * Out-of-range scores are ignored, so a stale or zero score from the server cannot open the
     * detail panel.
     */
    private void actionRateScore(int score) {
        if (score <= 0 || score > ChatScoreAdapter.MAX_SCORE) {
            return;
        }
        mScore = score;
        // The score row is hidden once a score is chosen; the adapter is still updated so its
        // state matches mScore.
        rvScore.setVisibility(View.GONE);
        // In robot mode the name comes from robotUid, which initData fills asynchronously; until
        // then getNameByUid receives whatever robotUid currently holds.
        String name = getNameByUid(isRobotMode ? robotUid : agentUid);
        String string = SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_is_problem_solved);
        String format = String.format(string, name);
        Spannable title = getHighlightedTitle(format, name);
        tvTitle.setText(title);
        //一星默认未解决，其余默认解决了
        selectResult(score > 1);

        if (llScoreDetail.getVisibility() == View.GONE) {
            llScoreDetail.setVisibility(View.VISIBLE);
        }
        if (btnSubmitScore.getVisibility() == View.GONE) {
            btnSubmitScore.setVisibility(View.VISIBLE);
        }
        scoreAdapter.updateData(score, true);

        // Without loaded tags the captions keep their layout text; requestScoreTags calls back
        // into this method for invite sessions once the tags arrive.
        if (evaluateTagNodes == null) {
            return;
        }

        try {
            for (EvaluateTagNode evaluateTagNode : evaluateTagNodes) {

                // Entity type 1 nodes carry the solved/unsolved captions: value "true" (any case)
                // labels the solved option and any other value labels the unsolved one, so with
                // several nodes the last one of each kind wins.
                if (evaluateTagNode.getEntiyType() == 1) {

                    String value = evaluateTagNode.getValue();
                    if ("true".equalsIgnoreCase(value)) {//解决了
                        tvSolved.setText(evaluateTagNode.getDisplay());
                    } else {//未解决
                        tvUnSolved.setText(evaluateTagNode.getDisplay());
                    }
                }
            }
        } catch (Exception e) {
            L.exception(e);
        }

    }


    private void selectSolved(View v) {
        selectResult(true);
    }


    /**
     * Asks the chat service whether this session was already rated. If it was, it shows a toast
     * and dismisses on the UI thread; on any other result, including a failed query or a null
     * status, it goes on to submitScore. Requires scoreStatusInfo to be non-null.
     */
    private void checkScoreStatus() {
        IMPlusChatService imPlusChatService = IMPlusClient.getService(IMPlusChatService.class);
        imPlusChatService.getScoreStatus(scoreStatusInfo.getSessionId(), new ResultCallBack<ScoreStatusInfo>() {
            @Override
            public void onResult(StatusCode statusCode, ScoreStatusInfo scoreStatusInfo, String s) {
                if (statusCode == StatusCode.SUCCESS && scoreStatusInfo != null) {
                    boolean assessed = scoreStatusInfo.isAssessed();
                    if (assessed) {//已评价
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String string = SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_score_already);
                                ToastUtils.showShortToast(getContext(), string);
                                dismiss();
                            }
                        });
                    } else {
                        submitScore();
                    }
                } else {
                    submitScore();
                }
            }
        });
    }


    private void selectUnsolved(View v) {
        selectResult(false);
    }

    private void onSubmitClick(View v) {
        submitScore();
    }


    /**
     * Caps the comment at MAX_LENGTH characters; the subclass only delegates to LengthFilter, so
     * pasted text is cut at 200.
     */
    private InputFilter[] generateInputFilters() {
        InputFilter commonFilter = new InputFilter.LengthFilter(MAX_LENGTH) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                return super.filter(source, start, end, dest, dstart, dend);
            }
        };
        return new InputFilter[]{commonFilter};
    }

    private TextWatcher generateTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Guards the short window before the indicator is bound, since setFilters and the
                // listener are installed in the same method that binds it.
                if (contentLengthIndicator == null) {
                    return;
                }
                if (editable != null && !TextUtils.isEmpty(editable.toString())) {
                    // Non-empty text raises the bottom padding to 37dp to leave room for the
                    // counter overlaid below the text; the else branch restores 12dp on every
                    // side.
                    etContent.setPadding(DensityUtils.dp2px(12), DensityUtils.dp2px(12), DensityUtils.dp2px(12), DensityUtils.dp2px(37));
                    contentLengthIndicator.setVisibility(View.VISIBLE);
                    int length = 0;
                    if (!TextUtils.isEmpty(editable.toString())) {
                        length = editable.toString().length();
                    }
                    // For example, 45 typed characters show "45/200". At exactly 200 the span
                    // covers only the digits of the length, so "200/200" colors characters 0..3.
                    String content = String.format("%d/%d", length, MAX_LENGTH);
                    SpannableString ss = new SpannableString(content);
                    if (length == MAX_LENGTH) {
                        ss.setSpan(new ForegroundColorSpan(getContext().getColor(R.color.implus_F63B2E)), 0, String.valueOf(length).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    contentLengthIndicator.setText(ss);
                } else {
                    contentLengthIndicator.setVisibility(View.GONE);
                    etContent.setPadding(DensityUtils.dp2px(12), DensityUtils.dp2px(12), DensityUtils.dp2px(12), DensityUtils.dp2px(12));
                }
                // Counter visibility is what refreshSubmitButtonState uses as its "has text"
                // signal, so it must be updated before this call.
                refreshSubmitButtonState();
            }
        };
    }

    /**
     * Bolds only the first occurrence of nick. For "Rate Alice" and "Alice", indexOf gives 5, so
     * the bold span covers 5..10. A null title, empty nick or missing nick returns an unstyled
     * copy, or an empty string for a null title.
     */
    public static Spannable getHighlightedTitle(String title, String nick) {
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(nick) || !title.contains(nick)) {
            return new SpannableString(title == null ? "" : title);
        }
        Spannable spannable = new SpannableString(title);
        int start = title.indexOf(nick);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), start, start + nick.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Prefers the contact's remark name, then the nick; with no contact or both names empty it
     * falls back to StringUtils.encryptUID of the uid.
     */
    private String getNameByUid(String uid) {
        String partnerStr;
        IMPlusContactService groupService = IMPlusClient.getService(IMPlusContactService.class);
        Contact contact = groupService.getContact(uid);
        if (contact != null) {
            if (!TextUtils.isEmpty(contact.getRemarkName())) {
                partnerStr = contact.getRemarkName();
            } else if (!TextUtils.isEmpty(contact.getNick())) {
                partnerStr = contact.getNick();
            } else {
                partnerStr = StringUtils.encryptUID(uid);
            }
        } else {
            partnerStr = StringUtils.encryptUID(uid);
        }
        return partnerStr;
    }


    /**
     * Loads all members of the conversation's group and passes the first robot to callBack. If the
     * group has no robot, callBack is never invoked, so robotUid and the title keep their previous
     * values.
     */
    private void getRobotMember(final ResultCallBack<GroupMember> callBack) {
        IMPlusContactService contactService = IMPlusClient.getService(IMPlusContactService.class);
        contactService.queryAllGroupMembers(conversation.getPartnerId(), new ResultCallBack<List<GroupMember>>() {
            @Override
            public void onResult(StatusCode statusCode, List<GroupMember> groupMembers, String s) {
                List<GroupMember> robots = GroupMembersUtils.getRobots(groupMembers);
                if (CollectionUtils.isNotEmpty(robots)) {
                    GroupMember robot = robots.get(0);
                    if (callBack != null) {
                        callBack.onResult(StatusCode.SUCCESS, robot, "");
                    }
                }
            }
        });
    }


    /**
     * Tags are keyed by their visible text, so chips with equal text share one list entry. Empty
     * chips are ignored and cannot be selected.
     */
    private void toggleSuggestTag(TextView tv, View view) {
        String tag = tv.getText().toString();
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        boolean containChecked = selectedSuggestTags.contains(tag);
        if (containChecked) {
            selectedSuggestTags.remove(tag);
        } else {
            selectedSuggestTags.add(tag);
        }
        // Selected state mirrors membership before the toggle: a chip that was in the list becomes
        // unselected and vice versa.
        tv.setSelected(!containChecked);
        refreshSubmitButtonState();
    }

    /**
     * 动态inflate scoreTags
     */
    private void inflateScoreTagsFlexBox(IMPlusFlexBoxLayout fbScoreTags, List<EvaluateTagNode> list) {
        // Clearing both the chips and the selection means switching between solved and unsolved
        // discards any tags picked for the other branch.
        fbScoreTags.removeAllViews();
        selectedSuggestTags.clear();
        for (EvaluateTagNode tagNode : list) {
            if (tagNode == null) {
                continue;
            }
            // Only entity type 2 children become chips; type 1 nodes are the captions handled in
            // actionRateScore.
            if (tagNode.getEntiyType() != 2) {
                continue;
            }
            TextView tv = new TextView(getContext());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
            tv.setTextColor(getContext().getColorStateList(R.color.imkit_rate_tag_text));
            tv.setGravity(Gravity.CENTER);
            tv.setMaxLines(1);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setIncludeFontPadding(false);
            // Chips wrap their width at a fixed 32dp height, with 15dp side padding and one
            // ellipsized line, so long tags are cut rather than growing the row.
            FlexboxLayout.LayoutParams lp = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, DensityUtils.dp2px(getContext(), 32));
            tv.setPadding(DensityUtils.dp2px(15), 0, DensityUtils.dp2px(15), 0);
            tv.setBackgroundResource(R.drawable.imkit_rate_tag_item_bg);
            tv.setText(tagNode.getDisplay());

            tv.setOnClickListener(v -> toggleSuggestTag(tv, v));
            fbScoreTags.addView(tv, lp);
        }
        // Called after rebuilding because the selection was just cleared; with no typed text this
        // disables submit again.
        refreshSubmitButtonState();
    }

    private void selectResult(boolean isSolved) {
        this.isSolved = isSolved;
        llSolved.setSelected(isSolved);
        llUnsolved.setSelected(!isSolved);
        // The hint switches between a praise prompt for solved and a feedback prompt for unsolved,
        // even before tags load.
        etContent.setHint(this.isSolved ? "说说哪里好，鼓励一下我吧" : "您的反馈会督促我做的更好");

        // 标签尚未加载时不刷新标签
        if (evaluateTagNodes == null) {
            return;
        }
        // Index 0 is treated as the solved branch and index 1 as the unsolved branch, so a list
        // with fewer than two nodes throws here.
        EvaluateTagNode evaluateTagNode = this.isSolved ? evaluateTagNodes.get(0) : evaluateTagNodes.get(1);
        inflateScoreTagsFlexBox(fbScoreTags, evaluateTagNode.getSubEvaluateEntitys());
    }

    private void refreshSubmitButtonState() {
        // Submit is enabled when there is typed text, judged by the counter being visible, or at
        // least one selected tag. A score alone never enables it.
        boolean empty = contentLengthIndicator.getVisibility() != View.VISIBLE && selectedSuggestTags.isEmpty();
        btnSubmitScore.setEnabled(!empty);
    }

    /**
     * 发送评价消息
     */
    private void sendScoreMessage(String name, String lable) {
        String txt = SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_score_service_quality);
        // Fills the localized template's "${1}" with the agent or robot name and "${2}" with the
        // score label, then posts it on the UI thread tagged with the current mode.
        String content = txt.replace("${1}", name).replace("${2}", lable);
        EventBusManager.postEventOnUiThread(new SendSumbitScoreEvent(content, isRobotMode));
    }

    private void submitScore() {
        // Without a conversation or a chosen score in 1..MAX_SCORE, nothing is sent and only a
        // failure toast is shown.
        if (conversation == null || mScore < 1 || mScore > ChatScoreAdapter.MAX_SCORE) {
            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_score_failed));
            return;
        }
        HttpRequest<String> request = new SubmitScoreRequest();
        Map<String, Object> params = new HashMap<>();
        params.put("serviceType", conversation.getBizType());
        params.put("groupId", StringUtils.toLong(conversation.getPartnerId()));
        params.put("agentUid", isRobotMode ? robotUid : agentUid);
        // B2B conversations take the customer uid from the conversation's extraStr2; all others
        // use the logged-in account uid.
        params.put("customerUid", conversation.getDirection() == ConversationDirection.B2B ? conversation.getExtraStr2() : IMPlusAccountManager.getInstance().getUid());
        if (scoreStatusInfo != null) {
            params.put("sessionId", scoreStatusInfo.getSessionId());
            // The work sheet id is sent only when positive, so 0 or negative values leave the key
            // out.
            if (scoreStatusInfo.getWorkSheetId() > 0) {
                params.put("workSheetId", scoreStatusInfo.getWorkSheetId());
            }
            // scoreType comes from the status when it is non-empty, otherwise from sessionMode:
            // "INSERVICE" maps to "OP", and anything else, including null, maps to "ROBOT".
            if (!TextUtils.isEmpty(scoreStatusInfo.getScoreType())) {
                params.put("scoreType", scoreStatusInfo.getScoreType());
            } else if (StringUtils.isEquals(sessionMode, "INSERVICE")) {//人2人
                params.put("scoreType", "OP");
            } else {//人到机器人
                params.put("scoreType", "ROBOT");
            }
        } else {
            params.put("sessionId", conversation.getSessionId());
            if (StringUtils.isEquals(sessionMode, "INSERVICE")) {//人2人
                params.put("scoreType", "OP");
            } else {//人到机器人
                params.put("scoreType", "ROBOT");
            }
        }
        // Stars are mapped onto an odd scale: 1 becomes 1, 3 becomes 5, and 5 becomes 9.
        params.put("score", mScore * 2 - 1);
        params.put("suggestion", etContent.getText().toString());
        String labelTags = "";
        // Selected tags are joined in click order with ", ", so picking "fast" then "polite" sends
        // "fast, polite"; with none selected an empty string is sent.
        for (String suggestTag : selectedSuggestTags) {
            if (!TextUtils.isEmpty(labelTags)) {
                labelTags += ", ";
            }
            labelTags += suggestTag;
        }
        params.put("tags", labelTags);
        params.put("isSolved", isSolved);
        params.put("isAutoReturnScore", true);
        // scoreStatusInfo may be null here, as in the branch above; triggerSource is then omitted.
        if (scoreStatusInfo != null) {
            params.put("triggerSource", scoreStatusInfo.getTriggerSource());
        }
        request.setParams(params);
        request.setCallBack(new ResultCallBack<String>() {
            @Override
            public void onResult(StatusCode statusCode, String s, String s1) {
                if (statusCode == StatusCode.SUCCESS) {
                    // A success response whose body is "10" is treated as already rated: the toast
                    // differs and no score message is posted, but the dialog still dismisses
                    // below.
                    if (StringUtils.isEquals("10", s)) {//已评价
                        ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(null, R.string.key_implus_score_already));
                    } else {
                        ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_score_success));

                        String lable = "";
                        if (!CollectionUtils.isEmpty(scoreTagNodes)) {
                            // Label index for the score: 1 reads index 0, 3 reads index 4, 5 reads
                            // index 8. If the list is shorter than that index, the label stays
                            // empty and the message is still sent.
                            int offset = (mScore - 1) * 2;
                            if (offset < scoreTagNodes.size()) {
                                ScoreTagNode scoreTagNode = scoreTagNodes.get(offset);
                                lable = scoreTagNode.getContent();
                            }
                        }
                        if (isRobotMode) {
                            sendScoreMessage(getNameByUid(robotUid), lable);
                        } else {
                            // A human-agent score message is posted only for B2B conversations,
                            // named from the status agent uid, or the dialog agent uid without a status.
                            if (conversation.getDirection() == ConversationDirection.B2B) {
                                sendScoreMessage(getNameByUid(scoreStatusInfo != null ? scoreStatusInfo.getAgentUid() : agentUid), lable);
                            }
                        }
                    }
                    // Dismissal runs only on success, which also fires the dismiss listener's
                    // SUCCESS callback. Any other status code keeps the dialog open with a failure
                    // toast so the user can retry.
                    dismiss();
                } else {
                    ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_score_failed));
                }
            }
        });
        request.sendAsync();
    }

    /**
     * Must run before requestScoreTags, which reads isRobotMode and scoreStatusInfo. A positive
     * server score is kept in mScore so that an invite auto-fill and a direct submit can use it.
     */
    public void initData(ScoreStatusInfo scoreStatusInfo) {
        this.scoreStatusInfo = scoreStatusInfo;
        if (scoreStatusInfo != null) {
            mScore = scoreStatusInfo.getScore();
        }
        if (conversation == null) {
            return;
        }
        // A scoreType of "ROBOT" in any case selects robot mode; every other value, including
        // empty, selects human-agent mode and overwrites sessionMode and agentUid from the status.
        boolean isRobotType = StringUtils.isEqualsIgnoreCase(scoreStatusInfo.getScoreType(), "ROBOT");
        isRobotMode = isRobotType;
        if (isRobotType) {//人到机器人
            sessionMode = "ROBOT";
            getRobotMember(new ResultCallBack<GroupMember>() {
                @Override
                public void onResult(StatusCode statusCode, GroupMember groupMember, String s) {
                    // UI updates are posted to the main thread because the member query answers
                    // through its own callback. robotUid is set here, so submitting before this
                    // runs sends the previous robotUid.
                    ThreadUtils.runOnUiThread(() -> {
                        robotUid = groupMember.getUserId();//uid
                        IMImageLoaderUtil.displayRoundImage(groupMember.getUserAvatar(), ivAvatar, R.drawable.implus_common_default_robot_avatar);
                        String string = SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_rate_current_service);
                        String format = String.format(string, getNameByUid(groupMember.getUserId()));
                        Spannable title = getHighlightedTitle(format, getNameByUid(groupMember.getUserId()));
                        tvTitle.setText(title);
                    });
                }
            });
        } else {//人2人
            sessionMode = "INSERVICE";
            agentUid = scoreStatusInfo.getAgentUid();//uid
            // In human mode the avatar and title are set at once from the status's agent data,
            // falling back to the default agent avatar drawable.
            IMImageLoaderUtil.displayRoundImage(scoreStatusInfo.getAgentAvatar(), ivAvatar, R.drawable.implus_common_default_agent_avatar);
            String string = SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_rate_current_service);
            String format = String.format(string, getNameByUid(agentUid));
            Spannable title = getHighlightedTitle(format, getNameByUid(agentUid));
            tvTitle.setText(title);
        }
    }

    /**
     * Requires conversation to be set. evaluateType is 1 for robot mode and 2 for human mode, so
     * calling this before initData always requests the human-agent tag set.
     */
    public void requestScoreTags() {
        HttpRequest<ScoreTagInfo> request = new GetEvaluateInfoRequest();
        Map<String, Object> params = new HashMap<>();
        params.put("ownerType", "SERVICETYPE");//固定
        params.put("ownerParam", conversation.getBizType());//动态参数
        params.put("language", OSUtils.getCurrentLocale());//获取手机语言
        params.put("evaluateType", isRobotMode ? 1 : 2);
        request.setParams(params);
        request.setCallBack(new ResultCallBack<ScoreTagInfo>() {
            @Override
            public void onResult(StatusCode statusCode, ScoreTagInfo scoreTagInfo, String s) {
                if (statusCode == StatusCode.SUCCESS && scoreTagInfo != null) {
                    try {
                        // Both lists are replaced even if null, so a success response without tag
                        // nodes leaves selectResult skipping chip inflation.
                        evaluateTagNodes = scoreTagInfo.getEvaluateTagNodeList();
                        scoreTagNodes = scoreTagInfo.getScoreTagNodeList();
                        // Auto-rating happens only for invite-triggered sessions whose preset
                        // score is in range, after the tags exist, so the solved choice and chips
                        // appear filled in. A null scoreStatusInfo is caught here and only logged.
                        if (mScore > 0 && mScore <= ChatScoreAdapter.MAX_SCORE && "invite".equalsIgnoreCase(scoreStatusInfo.getTriggerSource())) {//ScoreTags加载回来(主动邀评)自动触发一次结果选择以及自动带入分值
                            actionRateScore(scoreStatusInfo.getScore());
                        }
                    } catch (Exception e) {
                        L.exception(e);
                    }
                }
            }
        });
        request.sendAsync();
    }

    /**
     * Stores the listener invoked on dismissal; replacing it affects only later dismissals.
     */
    public void setScoreCallback(ResultCallBack callBack) {
        this.callBack = callBack;
    }
}
