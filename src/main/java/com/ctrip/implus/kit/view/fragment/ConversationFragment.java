/*
 * Builds the chat screen's header and hosts a ConTabFragment in fl_container. onActivityCreated
 * finds the header views, listens for connection changes and loads the agent info in the
 * background; only a successful load shows the agent-state row and settings icon and attaches the
 * tab fragment. Agent state reaches updateAgentStateView in three ways: the first read in
 * setupAgentView, the IMPlusAgentService listener, and a successful setAgentState from the popup.
 * Only changes flagged as coming from the server also raise a confirmation dialog. Connection
 * status drives the network error bar, and onDestroyView removes the listeners and the event bus
 * subscription.
 */
package com.ctrip.implus.kit.view.fragment;

import android.common.lib.logcat.L;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ctrip.ibu.localization.site.IBULocaleManager;
import com.ctrip.ibu.localization.site.ILocaleService;
import com.ctrip.ibu.localization.site.model.IBULocale;
import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.events.EmailRemindEvent;
import com.ctrip.implus.kit.listener.OnAgentStateSelectedListener;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.model.WorkTimeModel;
import com.ctrip.implus.kit.utils.HackUtil;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.activity.PersonalActivity;
import com.ctrip.implus.kit.view.widget.AgentStatePopupWindow;
import com.ctrip.implus.kit.view.widget.dialog.DialogManager;
import com.ctrip.implus.kit.view.widget.dialog.DialogModel;
import com.ctrip.implus.kit.view.widget.dialog.DialogType;
import com.ctrip.implus.kit.view.widget.i18n.IMPlusI18nTextView;
import com.ctrip.implus.lib.IMPlusAgentService;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusConnectionService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.listener.OnAgentStateChangedListener;
import com.ctrip.implus.lib.listener.OnConnectionStatusChangedListener;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.manager.IMPlusSettingManager;
import com.ctrip.implus.lib.model.AgentInfo;
import com.ctrip.implus.lib.sdkenum.AgentState;
import com.ctrip.implus.lib.sdkenum.ConnectionStatus;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.PackageManagerUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.Arrays;

import org.greenrobot.eventbus.Subscribe;

public class ConversationFragment extends BaseFragment implements
        View.OnClickListener,
        OnAgentStateChangedListener, OnConnectionStatusChangedListener {

    /**
     * Hidden in setupAgentView and shown again by loadAgentInfo only when isNeedShowVendorState
     * allows it.
     */
    public RelativeLayout rlAgentState;
    private ImageView ivAgentState;
    private IMPlusI18nTextView tvAgentState;

    /**
     * Shown or hidden by onChanged(ConnectionStatus); tvNetowrkDesc holds the text for the current
     * status.
     */
    private LinearLayout llNetworkError;
    private TextView tvNetowrkDesc;

    private ImageView ivSettings;
    private ImageView ivSettingRedDot;
    private IMPlusI18nTextView titleView;
    /**
     * Set only when manual close is enabled, so it stays null otherwise and onDestroyView checks
     * it before removing it.
     */
    private ILocaleService.LocaleChangeListener listener;
    /**
     * Written only by a successful loadAgentInfo callback and then read on the UI thread to decide
     * whether the settings icon and red dot show.
     */
    private AgentInfo mAgentInfo;

    /**
     * Null until agent info loads; the locale listener checks it for null so it can run before any
     * tab fragment exists.
     */
    private ConTabFragment baseConFragment;


    /**
     * 刷新一些static 资源，避免多语言切换失效
     */
    private void refreshStaticVariable() {
        // The list runs Monday to Sunday and is rebuilt as a new list on each call, using the
        // application context so it does not depend on this fragment being attached.
        WorkTimeModel.WEEK_NAME = Arrays.asList(SharkI18NManager.getInstance().getStringById(ContextHolder.getContext(), R.string.key_implus_week_monday),
                SharkI18NManager.getInstance().getStringById(ContextHolder.getContext(), R.string.key_implus_week_tuesday),
                SharkI18NManager.getInstance().getStringById(ContextHolder.getContext(), R.string.key_implus_week_wednesday),
                SharkI18NManager.getInstance().getStringById(ContextHolder.getContext(), R.string.key_implus_week_thursday),
                SharkI18NManager.getInstance().getStringById(ContextHolder.getContext(), R.string.key_implus_week_friday),
                SharkI18NManager.getInstance().getStringById(ContextHolder.getContext(), R.string.key_implus_week_saturday),
                SharkI18NManager.getInstance().getStringById(ContextHolder.getContext(), R.string.key_implus_week_sunday));
    }

    private void registerLanguageChangeListener() {
        // Re-applies the title, the three tab labels and the weekday names in the new locale. Each
        // tab label is skipped when its text view is null, and the whole tab block is skipped
        // before agent info has loaded.
        listener = new ILocaleService.LocaleChangeListener() {
            @Override
            public void onLocaleChange(IBULocale locale) {
                titleView.setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_message_chat));
                if (baseConFragment != null) {
                    if (baseConFragment.bbiGroup.getTextView() != null) {
                        baseConFragment.bbiGroup.getTextView().setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_group_chat));
                    }
                    if (baseConFragment.bbiSingle.getTextView() != null) {
                        baseConFragment.bbiSingle.getTextView().setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_single_chat));
                    }
                    if (baseConFragment.bbiSystem.getTextView() != null) {
                        baseConFragment.bbiSystem.getTextView().setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_notify));
                    }
                }
                refreshStaticVariable();
            }
        };
        // The manager is global, so it keeps this listener and the fragment it captures until
        // onDestroyView removes it.
        IBULocaleManager.getInstance().addLocaleChangeListener(listener);
    }

    public void getAgentState() {
        // Reads the current state at once and passes isServer false, so no confirmation dialog
        // appears on this first display.
        IMPlusAgentService service =
                IMPlusClient.getService(IMPlusAgentService.class);
        AgentState agentState = service.getAgentState();
        updateAgentStateView(agentState, false);
    }

    protected void loadAgentInfo() {
        IMPlusAgentService service =
                IMPlusClient.getService(IMPlusAgentService.class);
        // The result may come from any thread, so every view change below is posted to the UI
        // thread. A failed status or a null AgentInfo shows the no-data layout instead.
        service.loadAgentInfo(new ResultCallBack<AgentInfo>() {
            @Override
            public void onResult(StatusCode statusCode, final AgentInfo agentInfo, String s) {
                if (statusCode == StatusCode.SUCCESS && agentInfo != null) {
                    mAgentInfo = agentInfo;
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ConversationFragment.this.rlAgentState != null && isNeedShowVendorState()) {
                                rlAgentState.setVisibility(View.VISIBLE);
                            }

                            // The settings icon appears only when settings are not disabled. The
                            // red dot is added only when the email is empty and the silence-email
                            // entry is enabled; for example, an empty email with the entry enabled
                            // shows the dot until onEvent receives an EmailRemindEvent with an
                            // email.
                            if (!mAgentInfo.isDisableSetting()) {
                                if (ivSettings != null) {
                                    ivSettings.setVisibility(View.VISIBLE);
                                    if (TextUtils.isEmpty(mAgentInfo.getEmail()) && ivSettingRedDot != null) {
                                        if (IMPlusSettingManager.getInstance().isSilenceEmailNoticeEntryEnabled()) {
                                            ivSettingRedDot.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                            // getChildFragmentManager throws when the fragment is not attached, so
                            // a callback that arrives late falls back to the no-data layout and
                            // attaches nothing.
                            if (!isAdded()) {
                                showLoadingLayoutNoData();
                                return;
                            }

                            // A ConTabFragment already held in fl_container, such as one restored
                            // by the child manager, is reused; otherwise a new one is added.
                            FragmentManager fragmentManager = getChildFragmentManager();
                            if (fragmentManager.findFragmentById(R.id.fl_container) instanceof ConTabFragment) {
                                baseConFragment = (ConTabFragment) fragmentManager.findFragmentById(R.id.fl_container);
                                handleExtendConList(baseConFragment);
                                return;
                            }
                            baseConFragment = new ConTabFragment();
                            handleExtendConList(baseConFragment);
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.add(R.id.fl_container, baseConFragment);
                            // commitAllowingStateLoss lets the add go through even if the host has
                            // already saved its state, where commit would throw.
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    });

                } else {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoadingLayoutNoData();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // This registration pairs with the unregister at the end of onDestroyView.
        super.onActivityCreated(savedInstanceState);
        EventBusManager.registerSubscriber(this);
        initLoadingLayout(0);
        // Views are found and the listeners added only when the SDK reports it initialised;
        // otherwise the error layout is shown and the agent row, settings and network bar are
        // never set up.
        if (isInitSuccess(getContext())) {
            setupAgentView();
            setupSettingsView();
            setupNetworkView();
            // The connection listener is added before loadAgentInfo, so network changes update the
            // bar while agent info is still loading.
            IMPlusClient.getService(IMPlusConnectionService.class).addConnectionListener(this);
            loadAgentInfo();
            if (IMPlusSettingManager.getInstance().isManualCloseEnabled()) {
                registerLanguageChangeListener();
            }
        } else {
            showLoadingLayoutError(6);
        }
        // Looks up tv_title through the activity rather than this fragment's view. showUserInfo
        // runs only when HackUtil.checkCount(3, 600L) returns true on a tap.
        View titleView = getActivity().findViewById(R.id.tv_title);
        if (titleView != null) {
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (HackUtil.getInstance().checkCount(3, 600L)) {
                        HackUtil.getInstance().showUserInfo(getActivity().getSupportFragmentManager(), ConversationFragment.this);
                    }
                }
            });
        }
    }

    @Override
    public void onChanged(AgentState agentState, boolean isServer) {
        L.d("enter onChanged method, agentState = " + agentState);
        updateAgentStateView(agentState, isServer);
    }

    @Override
    public void onClick(View v) {

        // A tap on the agent row opens the state popup and logs the current state. A tap on the
        // settings icon starts PersonalActivity with the application context.
        int i = v.getId();
        if (i == R.id.rl_agent_state) {
            showAgentStatePopop();
            LogTraceUtils.logAgentState(IMPlusClient.getService(IMPlusAgentService.class).getAgentState());

        } else if (i == R.id.iv_setting) {
            PersonalActivity.start(ContextHolder.getContext());
            LogTraceUtils.logEvent103726();

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.implus_fragment_conversation, container, false);
    }

    @Override
    public void onDestroyView() {
        if (listener != null) {
            IBULocaleManager.getInstance().removeLocaleChangeListener(listener);
        }
        IMPlusClient.getService(IMPlusAgentService.class).removeAgentStateListener(this);
        IMPlusClient.getService(IMPlusConnectionService.class).removeConnectionListener(this);
        super.onDestroyView();
        EventBusManager.unregisterSubscriber(this);
    }

    @Subscribe
    public void onEvent(EmailRemindEvent emailRemindEvent) {
        if (!TextUtils.isEmpty(emailRemindEvent.email)) {
            if (ivSettingRedDot != null) {
                ivSettingRedDot.setVisibility(View.GONE);
            }
        }
    }

    public void setAgentState(final AgentState agentState) {
        IMPlusAgentService service =
                IMPlusClient.getService(IMPlusAgentService.class);

        // The view changes only on success, with isServer false so no dialog appears. On failure a
        // toast is shown and the old state stays on screen.
        service.setAgentState(agentState, new ResultCallBack() {
            @Override
            public void onResult(StatusCode statusCode, Object o, String s) {
                if (statusCode == StatusCode.SUCCESS) {
                    updateAgentStateView(agentState, false);
                } else {
                    ToastUtils.showShortToast(ContextHolder.getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_set_state_failed));
                }
            }
        });
    }

    protected void setupAgentView() {
        // getView() must already return the inflated layout, so this runs from onActivityCreated
        // after onCreateView.
        rlAgentState = (RelativeLayout) $(getView(), R.id.rl_agent_state);
        ivAgentState = (ImageView) $(getView(), R.id.iv_agent_state);
        tvAgentState = (IMPlusI18nTextView) $(getView(), R.id.tv_agent_state);
        rlAgentState.setOnClickListener(this);
        rlAgentState.setVisibility(View.GONE);
        // The current state is drawn before this fragment is added as a listener, so later changes
        // arrive through onChanged.
        getAgentState();
        IMPlusAgentService service =
                IMPlusClient.getService(IMPlusAgentService.class);
        service.addAgentStateListener(this);
    }

    protected void setupNetworkView() {
        llNetworkError = (LinearLayout) $(getView(), R.id.ll_network_error);
        tvNetowrkDesc = (TextView) $(getView(), R.id.tv_network_desc);
    }

    protected void setupSettingsView() {
        ivSettings = (ImageView) $(getView(), R.id.iv_setting);
        ivSettings.setVisibility(View.VISIBLE);
        ivSettings.setOnClickListener(this);
        // The icon starts hidden; loadAgentInfo shows it once agent info allows settings.
        ivSettings.setVisibility(View.GONE);
        titleView = (IMPlusI18nTextView) $(getView(), R.id.tv_title);
        ivSettingRedDot = (ImageView) $(getView(), R.id.iv_setting_red_dot);
    }


    public void showAgentStateConfirmDialog(AgentState agentState) {
        // The dialog is dropped silently when the fragment is hidden, detached, or its activity is
        // not the top activity.
        if (isHidden()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (!PackageManagerUtil.isTopActivity(getActivity(), getActivity().getClass().getName())) {
            return;
        }
        String sState = "";
        // Maps states to labels in the same way as updateAgentStateView: NO_DISTURB reads as idle,
        // and LOGOUT, OFF_WORK, OFFLINE and any other value read as offline. For BUSY the body is
        // the set-state-to text plus the busy label, a newline, then the state-changed text.
        switch (agentState) {
            case IDLE:
            case NO_DISTURB:
                sState = SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_idle);
                break;
            case BUSY:
                sState = SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_busy);
                break;
            case LEAVE:
                sState = SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_leave);
                break;
            case LOGOUT:
            case OFF_WORK:
            case OFFLINE:
            default:
                sState = SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_offline);
                break;
        }

        // Builds a single-button dialog whose button text is the know label; it can be closed with
        // back, is spaceable and has a title.
        DialogModel.DialogModelBuilder builder = new DialogModel.DialogModelBuilder(DialogType.SINGLE, "aaa");
        builder.setSingleText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_know));
        builder.setDialogContext(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_set_state_to) + sState + "\n" +
                SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_state_changed)).setBackable(true).setSpaceable(true).setHasTitle(true);
        DialogModel model = builder.creat();
        DialogManager.showDialogFragment(getActivity().getSupportFragmentManager(), model, null, this, null);
    }

    protected void showAgentStatePopop() {
        // The row's screen coordinates are passed to the popup as the point where it opens.
        int[] position = new int[2];
        rlAgentState.getLocationOnScreen(position);

        AgentStatePopupWindow agentStatePopupWindow =
                new AgentStatePopupWindow(getActivity(), new OnAgentStateSelectedListener() {
                    @Override
                    public void onAgentStateSelected(AgentState agentState) {
                        // Logs the old state and the chosen state before the change request is
                        // sent.
                        LogTraceUtils.logAgentStateChange(IMPlusClient.getService(IMPlusAgentService.class).getAgentState(), agentState);
                        setAgentState(agentState);
                    }

                    @Override
                    public void onViewDismiss() {

                    }
                });
        // The settings icon is passed along, but showAtPointLocation here anchors the popup to
        // rlAgentState at the given point only.
        showAtPointLocation(agentStatePopupWindow, position, ivSettings);
    }

    protected void showAtPointLocation(AgentStatePopupWindow popup, int[] postion, ImageView view) {
        popup.show(rlAgentState, postion);
    }

    public void updateAgentStateView(final AgentState agentState, final boolean isServer) {
        // A null state is ignored, so callers need not check the service's result.
        if (agentState == null) {
            return;
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The text label is hidden in every case, so only the icon shows the state. The
                // switch has no default, so a state outside these cases keeps the previous icon.
                tvAgentState.setVisibility(View.GONE);
                switch (agentState) {
                    case IDLE:
                    case NO_DISTURB:
                        ivAgentState.setBackgroundResource(R.mipmap.implus_icon_agent_state_idle);
                        tvAgentState.setText(R.string.key_implus_idle);
                        break;
                    case BUSY:
                        ivAgentState.setBackgroundResource(R.mipmap.implus_icon_agent_state_busy);
                        tvAgentState.setText(R.string.key_implus_busy);
                        break;
                    case LEAVE:
                        ivAgentState.setBackgroundResource(R.mipmap.implus_icon_agent_state_leave);
                        tvAgentState.setText(R.string.key_implus_leave);
                        break;
                    case LOGOUT:
                    case OFF_WORK:
                    case OFFLINE:
                        ivAgentState.setBackgroundResource(R.mipmap.implus_icon_agent_state_off_work);
                        tvAgentState.setText(R.string.key_implus_offline);
                        break;
                }

                // Only changes flagged as coming from the server raise the dialog, so changes made
                // here through the popup do not ask for confirmation.
                if (isServer) {
                    showAgentStateConfirmDialog(agentState);
                }
            }
        });

    }

    @Override
    public void onChanged(final ConnectionStatus connectionStatus) {
        L.d("network onChanged = " + connectionStatus.getMessage());
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unavailable, connecting and disconnecting each show the bar with their own text,
                // and connected hides it. Any other status leaves the bar as it is, and the
                // visibility checks skip a set that would change nothing.
                if (connectionStatus == ConnectionStatus.NETWORK_UNAVAILABLE) {
                    if (llNetworkError.getVisibility() != View.VISIBLE) {
                        llNetworkError.setVisibility(View.VISIBLE);
                    }
                    tvNetowrkDesc.setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_network_not_available));
                } else if (connectionStatus == ConnectionStatus.CONNECTING) {
                    if (llNetworkError.getVisibility() != View.VISIBLE) {
                        llNetworkError.setVisibility(View.VISIBLE);
                    }
                    tvNetowrkDesc.setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_network_connecting));
                } else if (connectionStatus == ConnectionStatus.DISCONNECTING) {
                    if (llNetworkError.getVisibility() != View.VISIBLE) {
                        llNetworkError.setVisibility(View.VISIBLE);
                    }
                    tvNetowrkDesc.setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_network_disconnect));
                } else if (connectionStatus == ConnectionStatus.CONNECTED) {
                    if (llNetworkError.getVisibility() != View.GONE) {
                        llNetworkError.setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    /**
     * Called with each ConTabFragment just before it is reused or added; it does nothing here.
     */
    protected void handleExtendConList(ConTabFragment conTabFragment) {

    }

    /**
     * Controls whether loadAgentInfo shows the agent-state row; it always returns true here.
     */
    public boolean isNeedShowVendorState() {
        return true;
    }
}
