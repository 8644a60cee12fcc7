/*
 * Shows a settings screen for a WebSocket log server: the user can save a typed server address or
 * reset to a built-in default address. Either choice is stored in the CRN shared preferences under
 * ws-debug-server, then CRNLogClient is restarted and the connection label is refreshed. The
 * fragment's tag picks one of two setups, and only the common setup shows a button that flips the
 * stored log switch read by isLogOpen. A local broadcast receiver, registered once the views are
 * bound and unregistered in onDestroyView, refreshes the connection label whenever a socket status
 * broadcast arrives.
 */
package ctrip.android.reactnative;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ctrip.android.basebusiness.ui.text.CtripTitleView;
import ctrip.android.reactnative.tools.CRNDebugTool;
import ctrip.android.reactnative.tools.CRNLogClient;

public class SettingRemoteLogFragment extends Fragment {
    EditText editText;
    TextView connectStatus;
    CtripTitleView titleView;
    Button customUrlBtn;
    Button defaultUrlBtn;
    Button logSwitchBtn;
    public static final String TAG_CRN = "SettingRemoteLogFragment_crn";
    public static final String TAG_COMMON = "SettingRemoteLogFragment_common";
    /**
     * Preference key of the boolean log switch; isLogOpen reads it with false as default, so the
     * switch counts as off until the button first writes it.
     */
    public static final String WS_LOG_SWITCH = "ws_log_switch";

    public static boolean isLogOpen() {
        return CRNDebugTool.getCRNSP().getBoolean(WS_LOG_SWITCH,false);
    }

    /**
     * On each status broadcast the label is recomputed from CRNLogClient, not from the extras
     * carried by the intent.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getStringExtra("status");
            String msg = intent.getStringExtra("msg");

            updateConnectStatus();
        }
    };

    private void setupViewsForCRN() {
        titleView.setTitleText("CRN Require Profile设置");
        editText.setText(CRNDebugTool.getCRNSP().getString("ws-debug-server", "ws://10.3.220.138:5389"));
        customUrlBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is stored before restart is called, so the restart runs after the
                // new value is saved; commit writes synchronously.
                CRNDebugTool.getCRNSP().edit().putString("ws-debug-server", editText.getText().toString()).commit();
                CRNLogClient.instance().restart();
                updateConnectStatus();
            }
        });

        defaultUrlBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CRNDebugTool.getCRNSP().edit().putString("ws-debug-server", "ws://10.3.220.138:5389").commit();
                CRNLogClient.instance().restart();
                updateConnectStatus();
            }
        });

        // The CRN setup has no log switch, so its button is hidden.
        logSwitchBtn.setVisibility(View.GONE);
    }

    private void setupViewsForCommon() {
        titleView.setTitleText("WSLog设置");
        editText.setText(CRNDebugTool.getCRNSP().getString("ws-debug-server", "ws://10.3.220.138:5389"));
        customUrlBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CRNDebugTool.getCRNSP().edit().putString("ws-debug-server", editText.getText().toString()).commit();
                CRNLogClient.instance().restart();
                updateConnectStatus();
            }
        });

        defaultUrlBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CRNDebugTool.getCRNSP().edit().putString("ws-debug-server", "ws://10.3.220.138:5389").commit();
                CRNLogClient.instance().restart();
                updateConnectStatus();
            }
        });

        logSwitchBtn.setText(isLogOpen() ? "关闭日志开关" :  "打开日志开关");
        logSwitchBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Toggles by reading the stored flag and writing its negation, then derives the
                // label from the flag read again, so the label matches what was saved: starting
                // from false, the first click stores true and the label becomes the first of the
                // two texts.
                CRNDebugTool.getCRNSP().edit().putBoolean(WS_LOG_SWITCH,!isLogOpen()).commit();
                logSwitchBtn.setText(isLogOpen() ? "关闭日志开关" :  "打开日志开关");
            }
        });
    }

    private void updateConnectStatus(){
        // The state is queried from CRNLogClient on every call; the label never caches it.
        boolean connect = CRNLogClient.isLogServerAvaiable();
        connectStatus.setText("当前WS连接状态:" + (connect ? "已连接" : "已断开"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The views come from the layout inflated in onCreateView, which runs before this
        // callback.
        if (this.getView() != null) {
            titleView = this.getView().findViewById(R.id.title_view1);
            editText = this.getView().findViewById(R.id.custom_url_edit);
            connectStatus = this.getView().findViewById(R.id.connect_status);
            customUrlBtn = this.getView().findViewById(R.id.custom_url);
            defaultUrlBtn = this.getView().findViewById(R.id.default_url);
            logSwitchBtn = this.getView().findViewById(R.id.log_switch_btn);
        }

        String tag = getTag();

        // The tag given when the fragment was added selects the setup; with any other tag no
        // button listeners are set, but the status label is still filled and the receiver is still
        // registered.
        if (TAG_CRN.equals(tag)) {
            setupViewsForCRN();
        } else if (TAG_COMMON.equals(tag)) {
            setupViewsForCommon();
        }

        updateConnectStatus();

        IntentFilter filter = new IntentFilter();
        filter.addAction("ctrip.android.view.Ctrip_WSSOCKET_STATUS");
        // Registered here and removed in onDestroyView, giving one registration per view lifetime.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(broadcastReceiver, filter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.common_set_remote_log_layout, null);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unregistering first keeps broadcasts from reaching updateConnectStatus after the view
        // fields below are cleared.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
        super.onDestroyView();

        // Clearing the view fields drops references to the destroyed view hierarchy while the
        // fragment instance itself may live on.
        connectStatus = null;
        editText = null;
        titleView = null;
        customUrlBtn = null;
        defaultUrlBtn = null;
        logSwitchBtn = null;
    }
}
