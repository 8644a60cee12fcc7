/*
 * Keeps @-mentions in a bound EditText as AtSpans and reports which users are mentioned. Typing
 * "@" or calling openUserListPage opens a user picker through CTRouter with a fresh source tag;
 * the answer comes back through CtripEventCenter, is matched against that tag and inserted at the
 * caret. After each edit, onTextChanged drops color spans whose text no longer fits and re-applies
 * AtSpans to copies of known mention text, using the two temp collections it shares with
 * setAtUserList. SelectionSpanWatcher and onKeyListener keep the caret out of a mention and make
 * backspace take it whole.
 */
package ctrip.base.ui.emoticonkeyboard.input.at;

import android.app.Activity;
import android.net.Uri;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.ArrayMap;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.activity.ComponentActivity;
import androidx.collection.ArraySet;

import com.alibaba.fastjson.JSON;

import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.base.ui.emoticonkeyboard.input.BaseTextHandler;
import ctrip.base.ui.emoticonkeyboard.input.config.AtConfig;
import ctrip.foundation.crouter.CTRouter;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * @功能描述：@文本处理，维护@信息列表
 */
public class AtTextHandler extends BaseTextHandler {

    private static final String EVENT_AT_USER_INFO_CALL_BACK = "CTInputPannel_select_at_user_event";
    private static final String EVENT_USER_INFO_CALL_BACK_SOURCE = "InputPannel";
    private Activity mActivity;
    private EditText mEditText;
    private String mSelectAtUserEventSource;
    private String mUserListPageUrl;

    /**
     * Start offsets of AtSpans already in the text, so refreshAtSpan does not add a span where one
     * is recorded.
     */
    private final SparseArray<AtSpan> mTempAtSpanArray = new SparseArray<>();
    private final Map<String, AtUserInfo> mTempAtSpanMap = new ArrayMap<>();

    private void refreshAtSpan() {
        Editable editable = mEditText.getEditableText();
        String text = editable.toString();
        // Example: text "@Tom hi @Tom " with an AtSpan recorded at 0; the key "@Tom " is found at
        // 0 (skipped) and at 8, which gets a new span over 8..13.
        for (Map.Entry<String, AtUserInfo> entry : mTempAtSpanMap.entrySet()) {
            String key = entry.getKey();
            int index = text.indexOf(key);
            while (index != -1) {
                AtSpan atSpan = mTempAtSpanArray.get(index);
                if (atSpan == null) {
                    editable.setSpan(new AtSpan(entry.getValue()), index, index + key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Searching on from the end of the match skips overlapping matches, and the loop
                // ends when indexOf returns -1.
                index = text.indexOf(key, index + key.length());
            }
        }
    }

    private void registerAtEvent() {
        CtripEventCenter.getInstance().register(this, EVENT_AT_USER_INFO_CALL_BACK, new CtripEventCenter.OnInvokeResponseCallback() {
            @Override
            public void invokeResponseCallback(String token, final JSONObject jsonObject) {
                selectAtUserCallback(jsonObject);
            }
        });
    }

    private void replaceToAt(Spannable spannableString) {
        if (spannableString.length() <= 0) {
            return;
        }
        // With no AtSpans the method returns before clearing, so the temp collections keep what
        // they held.
        AtSpan[] spans = spannableString.getSpans(0, spannableString.length(), AtSpan.class);
        int size = spans.length;
        if (size == 0) {
            return;
        }
        // Rebuilt only from the spans now present, so text of mentions removed earlier is not
        // re-applied.
        mTempAtSpanArray.clear();
        mTempAtSpanMap.clear();
        for (AtSpan span : spans) {
            int start = spannableString.getSpanStart(span);
            mTempAtSpanArray.put(start, span);
            mTempAtSpanMap.put(span.getSpanText(), span.getUserInfo());
        }
        refreshAtSpan();
    }

    private void selectAtUserCallback(final JSONObject jsonObject) {
        // The edit runs on the UI thread whatever thread delivers the event.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mEditText == null)
                    return;
                try {
                    AtEventMessageBody atEventMessageBody = JSON.parseObject(jsonObject.toString(), AtEventMessageBody.class);
                    // Only the answer to the latest openUserListPage request is taken; the tag
                    // changes on each request and isJumpSelectAtUser clears it.
                    if (mSelectAtUserEventSource != null && mSelectAtUserEventSource.equals(atEventMessageBody.source)) {
                        AtUserInfo atUserInfo = atEventMessageBody.userInfo;
                        if (atUserInfo != null && !TextUtils.isEmpty(atUserInfo.name)) {
                            int selStart = mEditText.getSelectionStart();
                            Editable editable = mEditText.getEditableText();
                            String txt = editable.toString();
                            // An "@" just before the caret, the one that opened the picker, is
                            // removed so the mention does not start with two "@".
                            if (selStart > 0 && txt.length() > 0 && txt.charAt(selStart - 1) == '@') {
                                editable.delete(selStart - 1, selStart);
                            }
                            addAtUser(atEventMessageBody.userInfo);
                        }
                    }
                } catch (Exception e) {
                    //do nothing
                }
            }
        });
    }

    public void addAtUser(AtUserInfo atUserInfo) {
        if (atUserInfo == null) {
            return;
        }
        Editable editable = this.mEditText.getEditableText();
        int selStart = this.mEditText.getSelectionStart();
        int selEnd = this.mEditText.getSelectionEnd();
        // Replaces any selected text with the mention; a negative selection offset is treated as
        // 0.
        editable.replace(selStart < 0 ? 0 : selStart, selEnd < 0 ? 0 : selEnd, AtSpan.newSpannable(atUserInfo));
        // Collapses the selection to its end, which after the replace lies just past the inserted
        // mention.
        this.mEditText.setSelection(this.mEditText.getSelectionEnd());
    }

    public void bindEditText(EditText editText) {
        if (editText == null) {
            if (mEditText != null) {
                // Unbinding restores the default factory, so later editables no longer get a
                // SelectionSpanWatcher.
                mEditText.setEditableFactory(Editable.Factory.getInstance());
                mEditText = null;
            }
            return;
        }
        editText.setEditableFactory(new Editable.Factory() {
            @Override
            public Editable newEditable(CharSequence source) {
                SpannableStringBuilder builder = SpannableStringBuilder.valueOf(source);
                // Each new Editable gets a SelectionSpanWatcher over its whole length to react to
                // caret moves.
                builder.setSpan(new SelectionSpanWatcher(), 0, source.length(), 18);
                return builder;
            }

        });
        mEditText = editText;
    }

    public List<AtUserInfo> getAtUserList() {
        if (mEditText == null) {
            return null;
        }
        Editable editable = this.mEditText.getText();
        int start = 0;
        int end = editable.length();
        AtSpan[] spans = editable.getSpans(start, end, AtSpan.class);
        if (spans == null || spans.length == 0) {
            return new ArrayList<>(0);
        }
        // AtUserInfo.equals lets the set drop a user mentioned more than once; the list order
        // follows the set, not the text.
        Set<AtUserInfo> infoSet = new ArraySet<>(spans.length);
        for (AtSpan span : spans) {
            infoSet.add(span.getUserInfo());
        }
        return new ArrayList<>(infoSet);
    }

    /**
     * Returns true once per picker request; clearing the tag makes any later answer to that
     * request be ignored.
     */
    public boolean isJumpSelectAtUser() {
        if (!TextUtils.isEmpty(mSelectAtUserEventSource)) {
            mSelectAtUserEventSource = null;
            return true;
        }
        return false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows the window attachment; openUserListPage can also register when
        // bindEvent is true.
        registerAtEvent();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CtripEventCenter.getInstance().unregisterAll(this);
    }

    @Override
    public boolean onKeyListener(Spannable spannable, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_DEL || event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        int selStart = Selection.getSelectionStart(spannable);
        int selEnd = Selection.getSelectionEnd(spannable);
        AtSpan[] spans = spannable.getSpans(selStart, selEnd, AtSpan.class);
        if (spans == null || spans.length == 0) {
            return false;
        }
        int spanStart = spannable.getSpanStart(spans[0]);
        int spanEnd = spannable.getSpanEnd(spans[0]);
        // Backspace with a bare caret right after a mention first selects the whole mention and
        // consumes the key, so the next backspace deletes it in one step.
        if (spanEnd == selStart && selStart == selEnd) {
            Selection.setSelection(spannable, spanStart, spanEnd);
            return true;
        }
        return false;
    }

    @Override
    public boolean onTextChanged(Spannable spannableString, int start, int before, int count) {
        // A single typed "@" opens the picker with trace source 2; true is returned only when the
        // page was opened.
        if (count == 1 && spannableString.length() > start && spannableString.charAt(start) == '@' && openUserListPage(2, false)) {
            return true;
        }
        if (count <= 0) {
            return false;
        }
        try {
            // Only the first color span in the changed range is checked: a plain
            // ForegroundColorSpan is removed, and an AtSpan is removed when the text now under the
            // change differs from its mention text.
            ForegroundColorSpan[] spans = spannableString.getSpans(start, start + count, ForegroundColorSpan.class);
            if (spans != null && spans.length >= 1) {
                if (spans[0] instanceof AtSpan) {
                    AtSpan atSpan = (AtSpan) spans[0];
                    // Reads mEditText rather than the given spannable, so an EditText must be
                    // bound; any failure here is swallowed by the catch.
                    String acttext = this.mEditText.getText().toString().substring(start, start + count);
                    if (!acttext.equals(atSpan.getSpanText())) {
                        spannableString.removeSpan(spans[0]);
                    }
                } else {
                    spannableString.removeSpan(spans[0]);
                }
            }
            // Re-scans all AtSpans and spans every other copy of their text, for example a mention
            // pasted a second time.
            replaceToAt(spannableString);
        } catch (Exception e) {
            //do nothing
        }
        return false;
    }

    public boolean openUserListPage(int atSource, boolean bindEvent) {
        if (mActivity == null || TextUtils.isEmpty(mUserListPageUrl)) {
            return false;
        }
        if (bindEvent) {
            registerAtEvent();
        }
        // A timestamped tag makes each request distinct; it is appended to the URL, which
        // setAtConfig ends with "source=", and later compared with the answer's source.
        mSelectAtUserEventSource = EVENT_USER_INFO_CALL_BACK_SOURCE + System.currentTimeMillis();
        CTRouter.openUri(mActivity, mUserListPageUrl + mSelectAtUserEventSource);
        if (mTraceManager != null) {
            mTraceManager.traceInputPannelAtPageShow(atSource);
        }
        return true;
    }

    public void setActivity(ComponentActivity activity) {
        mActivity = activity;
    }

    public boolean setAtConfig(AtConfig config) {
        try {
            Uri.Builder builder = Uri.parse(config.atListUrl).buildUpon();
            // The empty value leaves the URL ending in "source=", so openUserListPage can append
            // its tag as the value.
            builder.appendQueryParameter("source", "");
            mUserListPageUrl = builder.toString();
            return true;
        } catch (Exception e) {
            //do nothing
        }
        return false;
    }

    public void setAtUserList(List<AtUserInfo> atUserInfos) {
        if (atUserInfos == null || atUserInfos.isEmpty()) {
            return;
        }
        mTempAtSpanArray.clear();
        mTempAtSpanMap.clear();
        for (AtUserInfo user : atUserInfos) {
            if (user == null || TextUtils.isEmpty(user.name)) {
                continue;
            }
            // Start offsets are not filled here, so refreshAtSpan then sets an AtSpan on every
            // occurrence of each user's mention text.
            mTempAtSpanMap.put(AtSpan.genarateAtSpanText(user), user);
        }
        refreshAtSpan();
    }
}
