/*
 * A chat-style input bar: a rounded text field with a send button, an at-mention button, and an
 * icon that switches between the soft keyboard and an emoticon package panel hosted in a
 * KPSwitchFrameLayout. Each text change and each key event from the field is passed in order to
 * the BaseTextHandler list, which holds the at handler, and the first handler that returns true
 * stops the chain. A quick-reply row and an eight-emoticon strip are optional; the setters create
 * them on first use, and the soft-input listener shows or hides them. On send, the text and at
 * users go to the listener as an InputPannelResult and the field is cleared. Every trace call is
 * skipped while no trace manager is set.
 */
package ctrip.base.ui.emoticonkeyboard.input;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.annotation.Nullable;

import ctrip.android.commoncomponent.R;
import ctrip.base.ui.emoticonkeyboard.EmoticonKeyboardTraceManager;
import ctrip.base.ui.emoticonkeyboard.EmoticonKeyboardUtils;
import ctrip.base.ui.emoticonkeyboard.emoticon.EmoticonConfig;
import ctrip.base.ui.emoticonkeyboard.emoticon.EmoticonManager;
import ctrip.base.ui.emoticonkeyboard.emoticon.OnEmoticonClickListener;
import ctrip.base.ui.emoticonkeyboard.emoticon.bean.Emoticon;
import ctrip.base.ui.emoticonkeyboard.emoticon.ui.EmoticonPackageWidget;
import ctrip.base.ui.emoticonkeyboard.input.at.AtTextHandler;
import ctrip.base.ui.emoticonkeyboard.input.at.AtUserInfo;
import ctrip.base.ui.emoticonkeyboard.input.config.AtConfig;
import ctrip.base.ui.emoticonkeyboard.input.config.QuickReplyConfig;
import ctrip.base.ui.emoticonkeyboard.input.widget.CTInputOutEmojiWidget;
import ctrip.base.ui.emoticonkeyboard.input.widget.quickreply.CTInputQuickReplyWidget;
import ctrip.base.ui.emoticonkeyboard.input.widget.quickreply.QuickReplyAdapter;
import ctrip.base.ui.emoticonkeyboard.kpswitch.KPSwitchFrameLayout;
import ctrip.base.ui.emoticonkeyboard.kpswitch.core.KPSwitchContainer;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 *
 * 本地输入键盘
 **/
public class CTInputPannelWidget extends LinearLayout implements View.OnClickListener {
    /**
     * Upper bound on shown quick replies; setQuickReplyConfig cuts longer lists to their first six
     * entries.
     */
    public static final int MAX_QUICK_REPLY_LIST_COUNT = 6;
    private EditText mEtInput;
    private TextView mTvSend;
    private ImageView mIvSwitch;
    private ImageView mIvAt;
    private KPSwitchFrameLayout mKPSwitchFrameLayout;

    private Drawable mEmoticonDrawable;
    private Drawable mKeyboardDrawable;

    private EmoticonPackageWidget mEmoticonPackageWidget;
    //快捷回复
    private CTInputQuickReplyWidget mQuickReplyWidget;
    //外置emoji
    private CTInputOutEmojiWidget mOutEmoticonWidget;
    private EmoticonKeyboardTraceManager mTraceManager;

    /**
     * Handlers are asked in list order, and the first one that reports true stops both the key and
     * the text-change loops, so order decides priority.
     */
    private final List<BaseTextHandler> mTextHandlers = new ArrayList<BaseTextHandler>(1);
    private AtTextHandler mAtTextHandler = new AtTextHandler();

    private Activity mActivity;

    private OnSendClickListener mOnSendClickListener;

    public interface OnSendClickListener {
        void onClick(InputPannelResult pannelResult);
    }

    public CTInputPannelWidget(Context context) {
        this(context, null);
    }

    public CTInputPannelWidget(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CTInputPannelWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The at handler is registered before init() wires the EditText listeners, so it is in the
        // list from the first event on.
        mTextHandlers.add(mAtTextHandler);
        init();
    }

    /**
     * Send is enabled only for non-empty text; an empty or null sequence disables it.
     */
    private void checkSendBtnEnable(CharSequence text) {
        mTvSend.setEnabled(text != null && text.length() != 0);
    }

    /**
     * Uses the configured out-emoticon codes only when there are at least eight of them, otherwise
     * this fixed list of eight codes; the count matters because setOutEmoticonCodeList needs
     * exactly eight resolvable emoticons.
     */
    public static List<String> getDefaultOutEmoticonCodeList() {
        EmoticonConfig.Config emoticonConfig = EmoticonManager.getInstance().getConfig();
        if (emoticonConfig.defaultOutEmoticons != null && emoticonConfig.defaultOutEmoticons.size() >= 8) {
            return emoticonConfig.defaultOutEmoticons;
        }
        List<String> emoticonCodes = new ArrayList<>(8);

        emoticonCodes.add("[Happy]");
        emoticonCodes.add("[Joyful]");
        emoticonCodes.add("[Laugh]");
        emoticonCodes.add("[Tongue]");
        emoticonCodes.add("[Askance]");
        emoticonCodes.add("[Grin]");
        emoticonCodes.add("[Trick]");
        emoticonCodes.add("[JoyTears]");

        return emoticonCodes;
    }

    private void init() {
        inflate(getContext(), R.layout.emoticon_keyboard_widget_input_pannel, this);
        setBackgroundColor(Color.WHITE);
        setOrientation(LinearLayout.VERTICAL);

        // 17dp corners on the grey background give the field container a pill shape.
        int radius = EmoticonKeyboardUtils.dp2px(getContext(), 17);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor("#F4F4F4"));
        drawable.setCornerRadius(radius);
        findViewById(R.id.ll_container).setBackground(drawable);
        mEtInput = (EditText) findViewById(R.id.et_input);
        mIvAt = (ImageView) findViewById(R.id.iv_menu_at);
        mIvSwitch = (ImageView) findViewById(R.id.iv_menu_keyboard_switch);
        mKPSwitchFrameLayout = (KPSwitchFrameLayout) findViewById(R.id.kps);
        mEmoticonPackageWidget = (EmoticonPackageWidget) findViewById(R.id.widget_emoticon_package);
        mTvSend = (TextView) findViewById(R.id.tv_send);

        mIvAt.setOnClickListener(this);
        mTvSend.setOnClickListener(this);
        mIvSwitch.setOnClickListener(this);

        mEmoticonPackageWidget.bindEditText(mEtInput);
        // Returns true only when some handler consumes the key; if none does, false leaves the
        // event to the EditText's normal handling.
        mEmoticonPackageWidget.addBindEditTextOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean intercept = false;
                for(BaseTextHandler handler : mTextHandlers){
                    intercept = handler.onKeyListener(mEtInput.getText(), keyCode, event);
                    if (intercept) {
                        break;
                    }
                }
                return intercept;
            }
        });
        mAtTextHandler.bindEditText(mEtInput);
        mKPSwitchFrameLayout.bindEditText(mEtInput);
        initEtInput();

        mEmoticonDrawable = getResources().getDrawable(R.drawable.emoticon_keyboard_input_emoticon_ic);
        mKeyboardDrawable = getResources().getDrawable(R.drawable.emoticon_keyboard_input_keyboard_ic);

        KPSwitchContainer kpSwitchContainer  = mKPSwitchFrameLayout.getKPSwitchContainer();

        // Keeps the switch icon and the optional rows in step with keyboard visibility.
        kpSwitchContainer.addSoftInputChangedListener(new KPSwitchContainer.OnSoftInputChangedListener() {
            @Override
            public void onSoftInputShowChanged(boolean isShowSoftInput) {
                // While the panel is open, the icon shows the keyboard so that a tap leads back to
                // typing; otherwise it shows the emoticon icon.
                if (mKPSwitchFrameLayout.isShowPanel()) {
                    mIvSwitch.setImageDrawable(mKeyboardDrawable);
                } else {
                    mIvSwitch.setImageDrawable(mEmoticonDrawable);
                }

                if (isShowSoftInput) {
                    if(mQuickReplyWidget != null){
                        mQuickReplyWidget.setVisibility(View.VISIBLE);
                    }
                    if (mOutEmoticonWidget != null) {
                        mOutEmoticonWidget.setVisibility(View.VISIBLE);
                        // The exposure is logged only when a trace manager is set. Each
                        // keyboard show logs a new exposure.
                        if (mTraceManager != null) {
                            mTraceManager.traceInputPannelOutEmoticonShow();
                        }
                    }
                } else {
                    // When the keyboard hides because the panel opened, the quick-reply row stays
                    // visible; the emoticon strip is always hidden once the keyboard goes.
                    if (!mKPSwitchFrameLayout.isShowPanel() && mQuickReplyWidget != null) {
                        mQuickReplyWidget.setVisibility(View.GONE);
                    }
                    if (mOutEmoticonWidget != null) {
                        mOutEmoticonWidget.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onKeyboardHeightChange(int keyboardHeight) {
            }
        });
    }

    private void initEtInput() {
        Paint.FontMetrics metrics = mEtInput.getPaint().getFontMetrics();

        // Full line height (top to bottom) plus the glyph span (ascent to descent), each counted
        // twice.
        float lineHeight = metrics.bottom - metrics.top;
        float lineGap = metrics.descent - metrics.ascent;

        // Example: with bottom−top = 20, descent−ascent = 17 and 8px top and bottom padding, the
        // cap is 2·20 + 2·17 + 16 = 90px; longer text scrolls inside the field instead of growing
        // it.
        lineHeight = lineHeight * 2 + lineGap *2 + mEtInput.getPaddingTop() + mEtInput.getPaddingBottom();

        mEtInput.setMaxHeight((int)lineHeight);

        mEtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send state is updated before the handlers run, so it reflects every change,
                // including a clear done by onClickSend.
                checkSendBtnEnable(s);
                for(BaseTextHandler handler : mTextHandlers){
                    // Handlers receive the live Editable rather than s, so they can edit the text
                    // in place.
                    if(handler.onTextChanged(mEtInput.getText(), start, before, count)){
                        break;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void onClickMenuKeyboardSwitch() {
        // show holds the state before the toggle: true means the panel is open and a tap returns
        // to the keyboard.
        boolean show = mKPSwitchFrameLayout.isShowPanel();
        if (null != mTraceManager) {
            mTraceManager.traceKeyboardSwitch(show);
        }
        if (show) {
            showKeyboard();
        } else {
            showPanel();
            // Opening the panel hides the keyboard, so the quick-reply row is made visible here as
            // well.
            if (mQuickReplyWidget != null) {
                mQuickReplyWidget.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The listener is called only if one is set, but the field is cleared in every case.
     */
    private void onClickSend() {
        if (null != mOnSendClickListener) {
            InputPannelResult pannelResult = new InputPannelResult();
            pannelResult.text = mEtInput.getText().toString();
            pannelResult.atUsers = getAtUserList();
            mOnSendClickListener.onClick(pannelResult);
        }
        // Clearing fires onTextChanged, which disables send and lets the handlers react to the
        // removed text, including any at mentions.
        mEtInput.setText("");

        if (null != mTraceManager) {
            mTraceManager.traceSendClick();
        }
    }

    public AtTextHandler getAtTextHandler() {
        return mAtTextHandler;
    }

    public List<AtUserInfo> getAtUserList() {
        return mAtTextHandler.getAtUserList();
    }

    public EmoticonPackageWidget getEmoticonPackageWidget()
    {
        return mEmoticonPackageWidget;
    }

    public EditText getEtInput() {
        return mEtInput;
    }

    public KPSwitchFrameLayout getKPSwitchFrameLayout() {
        return mKPSwitchFrameLayout;
    }

    public CTInputOutEmojiWidget getOutEmoticonWidget() {
        return mOutEmoticonWidget;
    }

    public CTInputQuickReplyWidget getQuickReplyWidget() {
        return mQuickReplyWidget;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        for(BaseTextHandler handler : mTextHandlers){
            handler.onAttachedToWindow();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_menu_keyboard_switch) {
            onClickMenuKeyboardSwitch();
        } else if (v.getId() == R.id.tv_send) {
            onClickSend();
        } else if (v.getId() == R.id.iv_menu_at) {
            // A rapid second tap is ignored, so the user list page is not opened twice.
            if (EmoticonKeyboardUtils.isFastDoubleClick()) {
                return;
            }
            // Like the other trace calls, this one runs only when a trace manager is set.
            if (null != mTraceManager) {
                mTraceManager.traceInputPannelAtBtnClick();
            }
            // The arguments are passed to the at handler as given.
            mAtTextHandler.openUserListPage(3, false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        for(BaseTextHandler handler : mTextHandlers){
            handler.onDetachedFromWindow();
        }
    }

    /**
     * The activity is also passed to the at handler, which uses it for its user-list page.
     */
    public void setActivity(ComponentActivity activity) {
        this.mActivity = activity;
        mAtTextHandler.setActivity(activity);
    }

    public void setAtConfig(AtConfig config) {
        // The button is hidden when there is no config or when the at handler rejects it; only an
        // accepted config lets isShowAtBtn decide.
        if (null == config || (!mAtTextHandler.setAtConfig(config))) {
            mIvAt.setVisibility(GONE);
            return;
        }
        if (config.isShowAtBtn) {
            mIvAt.setVisibility(VISIBLE);
        } else {
            mIvAt.setVisibility(GONE);
        }

    }

    public void setOnSendClickListener(OnSendClickListener onSendClickListener) {
        this.mOnSendClickListener = onSendClickListener;
    }

    /**
     * Unknown codes are skipped and resolution stops at eight hits. Example: ten codes with two
     * unknown still give eight emoticons. A null or empty list falls back to the defaults.
     */
    public void setOutEmoticonCodeList(List<String> outEmoticonCodeList) {
        if (outEmoticonCodeList == null || outEmoticonCodeList.isEmpty()) {
            outEmoticonCodeList = getDefaultOutEmoticonCodeList();
        }
        EmoticonManager emoticonManager = EmoticonManager.getInstance();

        List<Emoticon> emoticons = new ArrayList<>(8);
        for (String emoticonCode : outEmoticonCodeList) {
            Emoticon emoticon = emoticonManager.getEmoticon(emoticonCode);
            if (emoticon != null) {
                emoticons.add(emoticon);
            }
            if (emoticons.size() == 8) {
                break;
            }
        }

        //数量不符合，返回
        if (emoticons.size() != 8) {
            return;
        }

        if (mOutEmoticonWidget == null) {
            mOutEmoticonWidget = new CTInputOutEmojiWidget(getContext());
            // Inserted at child index 1. If the quick-reply row is added later at the same index,
            // it pushes this strip one place down.
            addView(mOutEmoticonWidget, 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mOutEmoticonWidget.setData(emoticons);
        // Clicks go through the package widget's handler, so a strip emoticon is inserted the same
        // way as one picked from the panel. mTraceManager is read at click time, so it can be set
        // after this call.
        mOutEmoticonWidget.setOnEmoticonClickListener(new OnEmoticonClickListener() {
            @Override
            public void onEmoticonClick(Emoticon emoticonInfo) {
                mEmoticonPackageWidget.onEmoticonClick(emoticonInfo);
                if (mTraceManager != null) {
                    mTraceManager.traceInputPannelOutEmoticonClick(emoticonInfo.code);
                }
            }
        });
    }

    public void setQuickReplyConfig(QuickReplyConfig quickReplyConfig) {
        if (quickReplyConfig == null) {
            return;
        }
        // The list is cut on the object returned by copy(), so the instance the caller passed in
        // is not reassigned.
        QuickReplyConfig config = quickReplyConfig.copy();
        List<String> quickReplyList = config.quickReplyList;

        // A null or empty list returns before the row exists, and an existing row keeps its
        // earlier config.
        if (quickReplyList == null || quickReplyList.isEmpty()) {
            return;
        }

        if (null == mQuickReplyWidget) {
            mQuickReplyWidget = new CTInputQuickReplyWidget(getContext());
            mQuickReplyWidget.setOnItemClickListener(new QuickReplyAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(@NotNull View view, int position, @NotNull String quickReplyText) {
                    // Quick-reply text is appended at the end of the field, not at the cursor.
                    mEtInput.append(quickReplyText);
                }
            });
            addView(mQuickReplyWidget, 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        //默认最多显示6个快捷回复
        if (quickReplyList.size() > MAX_QUICK_REPLY_LIST_COUNT) {
            config.quickReplyList = quickReplyList.subList(0, MAX_QUICK_REPLY_LIST_COUNT);
        }
        // The current trace manager is passed here too, so the row gets it whether setTraceManager
        // runs before or after this call.
        mQuickReplyWidget.setTraceManager(mTraceManager);
        mQuickReplyWidget.setQuickReplyConfig(config);
    }

    /**
     * Passes the manager to every text handler, the package widget and any existing quick-reply
     * row. The emoticon strip and this widget's own trace calls read the field when they run.
     */
    public void setTraceManager(EmoticonKeyboardTraceManager mTraceManager) {
        this.mTraceManager = mTraceManager;
        for(BaseTextHandler handler : mTextHandlers){
            handler.setTraceManager(mTraceManager);
        }
        mEmoticonPackageWidget.setTraceManager(mTraceManager, false);
        if(mQuickReplyWidget != null){
            mQuickReplyWidget.setTraceManager(this.mTraceManager);
        }
    }

    /**
     * Delegates to the switch layout, which shows the soft keyboard for the input field.
     */
    public void showKeyboard() {
        mKPSwitchFrameLayout.showKeyboard(mEtInput);
    }

    /**
     * Opens the emoticon panel through the switch layout; the soft-input listener then updates the
     * icon and the optional rows.
     */
    public void showPanel() {
        mKPSwitchFrameLayout.showPanel();
    }
}
