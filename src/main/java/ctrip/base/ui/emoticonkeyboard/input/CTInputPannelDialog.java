/*
 * Builds a full-screen dialog around CTInputPannelWidget, with an empty weighted spacer above the
 * widget that dismisses on tap; Config carries the activity and options into the constructor.
 * show() opens either the keyboard or the emoticon panel according to mShowType. Keyboard display
 * is posted, then retried once after 150 ms through a lazily created runnable that dismiss() and
 * ON_PAUSE cancel. Keyboard height and visibility changes from the KPSwitch container are
 * forwarded to the height listener. The dialog observes the owner activity's lifecycle so that
 * ON_RESUME can reopen the panel after the @-user selection page returns.
 */
package ctrip.base.ui.emoticonkeyboard.input;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import ctrip.android.commoncomponent.R;
import ctrip.base.ui.emoticonkeyboard.EmoticonKeyboardTraceManager;
import ctrip.base.ui.emoticonkeyboard.emoticon.emoji.ui.EmojiContextWrapper;
import ctrip.base.ui.emoticonkeyboard.input.at.AtUserInfo;
import ctrip.base.ui.emoticonkeyboard.input.config.AtConfig;
import ctrip.base.ui.emoticonkeyboard.input.config.QuickReplyConfig;
import ctrip.base.ui.emoticonkeyboard.kpswitch.KPSwitchFrameLayout;
import ctrip.base.ui.emoticonkeyboard.kpswitch.core.KPSwitchConfig;
import ctrip.base.ui.emoticonkeyboard.kpswitch.core.KPSwitchContainer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * 主动输入面板dialog，封装{@link CTInputPannelWidget}的输入面板能力
 */
public class CTInputPannelDialog extends Dialog implements LifecycleEventObserver {
  /** 键盘 */
  public static final int SHOW_TYPE_KEYBOARD = 0;
  /** 表情 */
  public static final int SHOW_TYPE_EMOTICON = 1;

  /**
   * Receives getInputPannelHeight() on keyboard changes and 0 on dismiss; null means nobody is
   * notified.
   */
  private OnPanelHeightChangeListener mOnPanelHeightChangeListener;
  private CTInputPannelWidget mInputPannelWidget;
  private final EmoticonKeyboardTraceManager mTraceManager;

  /**
   * Read on every show(), so a change applies to the next show only.
   */
  private @ShowType
  int mShowType = SHOW_TYPE_KEYBOARD;
  private OnSendClickListener mOnSendClickListener;

  /**
   * Pending keyboard retry; null when none has been created or after it has run or been cancelled
   * by dismiss.
   */
  private Runnable mAgainCheckRunnable = null;

  public CTInputPannelDialog(Config config) {
    // The activity is wrapped in EmojiContextWrapper here; init later unwraps it to attach the
    // window.
    super(new EmojiContextWrapper(config.activity), R.style.CTEmoticonKeyboardDialog);
    mTraceManager = new EmoticonKeyboardTraceManager(config.bizType,config.pageId);
    init(config);
  }

  private void init(Config config) {
    setOwnerActivity(config.activity);
    // Root view; its back-key handling calls dismiss() on this dialog.
    LinearLayout layout = new CTInputLinearLayout(getContext(), this);
    layout.setOrientation(LinearLayout.VERTICAL);

    final View view = new View(getContext());
    // A height of 0 with weight 1 makes the spacer take all vertical space the widget does not
    // use, so any tap above the panel dismisses.
    LinearLayout.LayoutParams viewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
    viewLayoutParams.weight = 1;
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
    layout.addView(view, viewLayoutParams);

    mInputPannelWidget = new CTInputPannelWidget(getContext());
    mInputPannelWidget.setActivity(config.activity);
    mInputPannelWidget.getEmoticonPackageWidget().setLoadExtraEmoticon(config.isLoadExtraEmoticon);
    // The out-emoji code list is applied only when isShowOutEmoji is set; otherwise it is ignored.
    if(config.isShowOutEmoji){
      mInputPannelWidget.setOutEmoticonCodeList(config.outEmojiCodeList);
    }
    mInputPannelWidget.setOnSendClickListener(new CTInputPannelWidget.OnSendClickListener() {
      @Override
      public void onClick(InputPannelResult result) {
        // Dismisses only when a listener exists and returns false; with no listener, or a listener
        // returning true, the dialog stays open.
        boolean isSendClick = mOnSendClickListener != null && !mOnSendClickListener.onClick(result);
        if (isSendClick) {
          dismiss();
        }
      }
    });
    mInputPannelWidget.setAtConfig(config.atConfig);
    mInputPannelWidget.setTraceManager(mTraceManager);
    //快速回复传递
    mInputPannelWidget.setQuickReplyConfig(config.quickReplyConfig);

    final Window window = getWindow();
    // ADJUST_RESIZE shrinks the window when the keyboard appears, so the spacer shrinks and the
    // widget sits above the keyboard.
    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    KPSwitchFrameLayout kpSwitchFrameLayout = mInputPannelWidget.getKPSwitchFrameLayout();
    kpSwitchFrameLayout.setWindow(window);
    // Starts with the panel collapsed; show() then opens the keyboard or the panel.
    kpSwitchFrameLayout.hidePanel();
    kpSwitchFrameLayout.getKPSwitchContainer().addSoftInputChangedListener(new KPSwitchContainer.OnSoftInputChangedListener() {
      @Override
      public void onKeyboardHeightChange(int height) {
        CTInputPannelDialog.this.onKeyboardHeightChange();
      }

      @Override
      public void onSoftInputShowChanged(boolean showing) {
        // Posted so the height is read on a later message-loop pass, after the visibility change
        // has been handled.
        mInputPannelWidget.post(new Runnable() {
          @Override
          public void run() {
            CTInputPannelDialog.this.onKeyboardHeightChange();
          }
        });
      }
    });
    layout.addView(mInputPannelWidget);
    setContentView(layout);
    window.setWindowAnimations(R.style.EmoticonKeyboard_InputDialog);
    WindowManager.LayoutParams wlp = window.getAttributes();
    // Boxed Float: null keeps the dim amount from the dialog style.
    if (config.windowDimAmount != null) {
      wlp.dimAmount = config.windowDimAmount;
    }
    wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
    wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
    window.setAttributes(wlp);

    // 处理兼容
    EmojiContextWrapper contextWrapper = null;
    // Dialog may wrap the given context in a themed wrapper, so both getContext() itself and its
    // base context are checked for the EmojiContextWrapper.
    if (getContext() instanceof EmojiContextWrapper) {
      contextWrapper = (EmojiContextWrapper) getContext();
    } else if (getContext() instanceof ContextWrapper && (((ContextWrapper) getContext()).getBaseContext() instanceof EmojiContextWrapper)) {
      contextWrapper = (EmojiContextWrapper) (((ContextWrapper) getContext()).getBaseContext());
    }
    if (contextWrapper != null) {
      contextWrapper.attach(window);
    }
    // Registered at construction; dismiss() may remove it and show() adds it again, and
    // LifecycleRegistry ignores an observer that is already added.
    config.activity.getLifecycle().addObserver(this);
  }

  /**
   * True when the owner activity is null, finishing or destroyed; show() then returns without
   * doing anything.
   */
  private boolean isWindowUnavailable() {
    Activity activity = getOwnerActivity();
    if (null == activity) {
      return true;
    }

    if (activity.isFinishing()) {
      return true;
    }

    if (activity.isDestroyed()) {
      return true;
    }
    return false;
  }

  private void lazyInitAgainCheckRunnable() {
    if (null == mAgainCheckRunnable) {
      mAgainCheckRunnable = new Runnable() {
        @Override
        public void run() {
          // Skips the retry if the dialog was closed in the 150 ms window.
          if (isShowing()) {
            mInputPannelWidget.showKeyboard();
          }
          // Cleared so the next showKeyboard() creates a fresh runnable.
          mAgainCheckRunnable = null;
        }
      };
    }
  }

  public static Config newConfig(@NonNull ComponentActivity activity) {
    return new Config(activity);
  }

  /**
   * Passes 0 while the dialog is not showing, because getInputPannelHeight() returns 0 then.
   */
  private void onKeyboardHeightChange() {
    if(null != mOnPanelHeightChangeListener){
      mOnPanelHeightChangeListener.onPannelHeightChange(getInputPannelHeight());
    }
  }

  private void showKeyboard() {
    // 显示键盘，150ms后若仍在显示则再次显示键盘
    mInputPannelWidget.post(new Runnable() {
      @Override
      public void run() {
        mInputPannelWidget.showKeyboard();
        lazyInitAgainCheckRunnable();
        mInputPannelWidget.postDelayed(mAgainCheckRunnable, 150L);
      }
    });
  }

  @Override
  public void dismiss() {
    // Early return makes repeated calls (back key, spacer tap, send) harmless, and the height
    // listener is told 0 only once.
    if (!isShowing()) {
      return;
    }
    // Cancels a pending retry so the keyboard is not raised again after closing.
    if (null != mAgainCheckRunnable) {
      mInputPannelWidget.removeCallbacks(mAgainCheckRunnable);
      mAgainCheckRunnable = null;
    }
    // The observer stays while the @ user page is open so ON_RESUME can restore the panel.
    if (!mInputPannelWidget.getAtTextHandler().isJumpSelectAtUser()) {
      ((ComponentActivity) getOwnerActivity()).getLifecycle().removeObserver(this);
    }
    mInputPannelWidget.getKPSwitchFrameLayout().hideKeyboard();
    if (null != mOnPanelHeightChangeListener){
      mOnPanelHeightChangeListener.onPannelHeightChange(0);
    }

    // Any exception from the platform dismiss is caught and dropped, so this method does not throw
    // from here.
    try {
      super.dismiss();
    } catch (Exception e) {
    }
  }

  /**
   * 获取@列表
   */
  public List<AtUserInfo> getAtUserList() {
    return mInputPannelWidget.getAtUserList();
  }

  /**
   * 获取输入面板高度
   *
   * @return keyboard+编辑栏，未显示时返回0
   */
  public int getInputPannelHeight() {
    // Example: with the keyboard shown, a 120 px widget and an 800 px keyboard give 920; with the
    // keyboard hidden, the result is 120.
    if (!isShowing()) {
      return 0;
    }
    if (mInputPannelWidget.getKPSwitchFrameLayout().isShowKeyboard()) {
      return mInputPannelWidget.getHeight() +
          KPSwitchConfig.getKeyboardHeight();
    }
    return mInputPannelWidget.getHeight();
  }

  @Override
  public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
    switch (event) {
      case ON_RESUME:
        // 从选择@用户页面返回时，恢复输入面板
        if (mInputPannelWidget.getAtTextHandler().isJumpSelectAtUser()) {
          // Not showing: show() reapplies mShowType. Showing without the panel: only the keyboard
          // is raised again.
          if (!isShowing()) {
            show();
          }
          else if (!mInputPannelWidget.getKPSwitchFrameLayout().isShowPanel()) {
            showKeyboard();
          }
        }
        break;
      case ON_PAUSE:
        // 页面暂停时取消再次显示键盘的检查
        if (null != mAgainCheckRunnable) {
          mInputPannelWidget.removeCallbacks(mAgainCheckRunnable);
        }
        break;
    }
  }

  public void setBizType(String bizType){
    mTraceManager.setBizType(bizType);
  }

  /**
   * 设置输入框提示语，hint
   */
  public void setInputHint(CharSequence hint) {
    mInputPannelWidget.getEtInput().setHint(hint);
  }

  /**
   * 设置面板高度变化监听
   * @param listener
   */
  public void setOnPannelHeightChangeListener(OnPanelHeightChangeListener listener){
    this.mOnPanelHeightChangeListener = listener;
  }

  /**
   * 设置输入框内容
   */
  public void setInputText(String text) {
    mInputPannelWidget.getEtInput().setText(text);
    // Cursor is moved to the end only for non-empty text.
    if(null != text && text.length() != 0) {
      mInputPannelWidget.getEtInput().setSelection(mInputPannelWidget.getEtInput().length());
    }
  }

  /**
   * 设置输入框内容与@用户
   */
  public void setInputText(String text, List<AtUserInfo> atUserList) {
    mInputPannelWidget.getEtInput().setText(text);
    if(null != text && text.length() != 0) {
      // The @-user list is applied only with non-empty text; for null or empty text it is ignored.
      mInputPannelWidget.getAtTextHandler().setAtUserList(atUserList);
      mInputPannelWidget.getEtInput().setSelection(mInputPannelWidget.getEtInput().length());
    }
  }

  /**
   * 发送按钮点击监听
   */
  public void setOnSendClickListener(OnSendClickListener listener) {
    this.mOnSendClickListener = listener;
  }

  public void setPageId(String pageId){
    mTraceManager.setPageId(pageId);
  }

  /**
   * 设置面板展示类型
   */
  public void setShowType(@ShowType int showType) {
    // Not applied immediately; show() reads it.
    this.mShowType = showType;
  }

  @Override
  public void show() {
    // Avoids showing a window on an activity that is gone.
    if (isWindowUnavailable())
      return;

    // Tracing and input setup run only for a fresh show, not when show() is called on a visible
    // dialog.
    if (!isShowing()) {
      mTraceManager.traceInputPannelCall();
      if(null != mInputPannelWidget.getOutEmoticonWidget()) {
        mTraceManager.traceInputPannelOutEmoticonCall();
      }
      if(null != mInputPannelWidget.getQuickReplyWidget()){
        mTraceManager.traceInputPannelQuickReplyCall();
      }

      mInputPannelWidget.getEtInput().setFocusableInTouchMode(false);
    }

    // Any other value opens neither keyboard nor panel.
    switch (mShowType) {
      case SHOW_TYPE_KEYBOARD:
        showKeyboard();
        break;
      case SHOW_TYPE_EMOTICON:
        mInputPannelWidget.showPanel();
        break;
    }

    super.show();
    // Registered again in case an earlier dismiss removed the lifecycle observer.
    ((ComponentActivity) getOwnerActivity()).getLifecycle().addObserver(this);
  }

  /**
   * 直接显示@列表
   */
  public void showAtList() {
    boolean isOpen = mInputPannelWidget.getAtTextHandler().openUserListPage(1,true);
    // 成功打开@列表，隐藏输入区域
    if (isOpen ) {
      // The dialog stays showing, so ON_RESUME later finds it visible without the panel and raises
      // the keyboard.
      mInputPannelWidget.getKPSwitchFrameLayout().hidePanelAndKeyboard();
    }
    // 未能打开@列表时，直接显示输入面板
    else {
      show();
    }
  }

  /**
   * 输入面板展示类型：键盘或表情
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface ShowType {
  }

  /**
   * 输入面板高度变化监听
   */
  public interface OnPanelHeightChangeListener {
    void onPannelHeightChange(int height);
  }

  /**
   * Builder whose setters return this for chaining; build() reads every field in init, so changes
   * made after build() have no effect on that dialog.
   */
  public static class Config {
    private AtConfig atConfig;
    private String bizType;
    /**
     * Required: it supplies the context, the owner activity and the lifecycle the dialog observes.
     */
    private final ComponentActivity activity;
    /**
     * Defaults: extra emoticons load, out-emoji is off, and every other option is null until set.
     */
    private boolean isLoadExtraEmoticon = true;
    private boolean isShowOutEmoji = false;
    private List<String> outEmojiCodeList;
    private Float windowDimAmount;
    private String pageId;

    private QuickReplyConfig quickReplyConfig;

    public Config(@NonNull ComponentActivity activity) {
      this.activity = activity;
    }

    /**
     * 功能配置，非必填
     */
    public Config atConfig(AtConfig atConfig) {
      this.atConfig = atConfig;
      return this;
    }

    /**
     * 业务线，非必填
     */
    public Config bizType(String bizType) {
      this.bizType = bizType;
      return this;
    }

    /**
     * Each call creates a new dialog, which registers its own lifecycle observer on the activity.
     */
    public CTInputPannelDialog build() {
      return new CTInputPannelDialog(this);
    }

    /**
     * 是否加载额外的扩展表情，默认 true
     */
    public Config isLoadExtraEmoticon(boolean loadExtraEmoticon) {
      this.isLoadExtraEmoticon = loadExtraEmoticon;
      return this;
    }

    /**
     * 是否需要加载外域表情数据，默认 false
     */
    public Config isShowOutEmoji(boolean showOutEmoji) {
      this.isShowOutEmoji = showOutEmoji;
      return this;
    }

    /**
     * 设置外域表情code列表
     */
    public Config outEmoticonCodeList(List<String> list) {
      outEmojiCodeList = list;
      return this;
    }

    /**
     * 页面id，埋点使用
     */
    public Config pageId(String pageId) {
      this.pageId = pageId;
      return this;
    }

    /**
     * 快速回复功能
     */
    public Config quickReplyConfig(QuickReplyConfig config) {
      this.quickReplyConfig = config;
      return this;
    }

    /**
     * Stored boxed, so calling this switches init from the style's dim to the given value.
     */
    public Config windowDimAmount(float dimAmount) {
      this.windowDimAmount = dimAmount;
      return this;
    }

  }

  /**
   * 发送按钮点击监听
   */
  public interface OnSendClickListener {
    /**
     * 返回false自动隐藏输入面板，返回true不做处理，需要调用方手动隐藏输入面板
     */
    boolean onClick(InputPannelResult result);
  }

}
