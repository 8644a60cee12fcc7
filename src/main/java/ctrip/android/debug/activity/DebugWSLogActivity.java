/*
 * A debug screen for the websocket log client CRNLogClient. It edits the log server address, which
 * is stored under "ws-debug-server" in the CRN debug preferences, and it toggles a boolean log
 * switch. It can also send a test log and shows whether the socket is connected. onCreate binds
 * the views, wires the buttons in setupViewsForCommon, shows the current status, and then
 * registers a local broadcast receiver. That receiver refreshes the status whenever a socket
 * status broadcast arrives.
 */
package ctrip.android.debug.activity;

import android.app.Activity;
import android.bookingcar.zuchebao.R;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ctrip.android.reactnative.tools.CRNDebugTool;
import ctrip.android.reactnative.tools.CRNLogClient;

public class DebugWSLogActivity extends Activity {

    public static final String tag = "DebugWSLogActivity";
    /**
     * Preference key for the log switch, read and written in the CRN debug preferences.
     */
    public static final String WS_LOG_SWITCH = "ws_log_switch";
    private Context context;

    TextView titleView;
    EditText editText;
    TextView connectStatus;
    Button customUrlBtn;
    Button defaultUrlBtn;
    Button logSwitchBtn;
    Button printTestLog;
    /**
     * The extras are read but not used, so every broadcast on the registered action just re-reads
     * the connection state.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String event = intent.getStringExtra("status");
            String msg = intent.getStringExtra("msg");

            updateConnectStatus();
        }
    };

    /**
     * The switch defaults to off when it has never been stored. Server and switch are kept where
     * CRNLogClient reads them, the CRN debug preferences.
     */
    private boolean isLogOpen(){
        return CRNDebugTool.getCRNSP().getBoolean(WS_LOG_SWITCH,false);
    }


    /**
     * It dereferences the view fields, so it must run after onCreate has looked them up.
     */
    private void setupViewsForCommon() {
        titleView.setText("WSLog设置");
        String defaultRAC = "ws://10.3.220.138:5389";
        // A stored address wins, and the default shows only when the key has never been written.
        String rac = CRNDebugTool.getCRNSP().getString("ws-debug-server", defaultRAC);
        editText.setText(rac);
        customUrlBtn.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View v) {
                // commit writes to the preferences synchronously, so the value is stored before
                // restart runs.
                CRNDebugTool.getCRNSP().edit().putString("ws-debug-server", editText.getText().toString()).commit();
                CRNLogClient.instance().restart();
                // The status read right after restart may still show the old connection, and the
                // receiver updates it again when a status broadcast arrives.
                updateConnectStatus();
            }
        });
        defaultUrlBtn.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(android.view.View v) {
                // Overwrites any custom address with the same default shown on first load, then
                // restarts the client the same way as the custom button.
                CRNDebugTool.getCRNSP().edit().putString("ws-debug-server", "ws://10.3.220.138:5389").commit();
                CRNLogClient.instance().restart();
                updateConnectStatus();
            }
        });

        // One label is used while the switch is on and the other while it is off.
        logSwitchBtn.setText(isLogOpen()?"关闭日志开关":"打开日志开关");
        logSwitchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the negation of the stored value. The label is then recomputed from
                // storage rather than from a local variable, so it matches what was saved.
                CRNDebugTool.getCRNSP().edit().putBoolean(WS_LOG_SWITCH, !isLogOpen()).commit();
                logSwitchBtn.setText(isLogOpen()?"关闭日志开关":"打开日志开关");
            }
        });
        printTestLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               CRNLogClient.instance().wsUBTLog("test tag","this is print test msg,"+"-----Hello world.");
            }
        });
    }

    private void updateConnectStatus(){
        // Only two states are shown: connected or disconnected.
        boolean connected = CRNLogClient.isLogServerAvaiable();
        connectStatus.setText("当前WS连接状态:" + (connected?"已连接":"已断开"));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_debug_wslog);
        // The layout comes from the app's R, but most view ids come from com.ctrip.implus.kit.R;
        // only the print button uses the app's R.
        titleView = (TextView)findViewById(com.ctrip.implus.kit.R.id.title_view1);
        editText = (EditText)findViewById(com.ctrip.implus.kit.R.id.custom_url_edit);
        connectStatus = (TextView)findViewById(com.ctrip.implus.kit.R.id.connect_status);
        customUrlBtn = (Button)findViewById(com.ctrip.implus.kit.R.id.custom_url);
        defaultUrlBtn = (Button)findViewById(com.ctrip.implus.kit.R.id.default_url);
        logSwitchBtn = (Button)findViewById(com.ctrip.implus.kit.R.id.log_switch_btn);
        printTestLog = (Button)findViewById(R.id.print_testlog);

        // Buttons are wired before the first status read, and the receiver is registered last.
        setupViewsForCommon();
        updateConnectStatus();

        IntentFilter broadcastAction = new IntentFilter();
        broadcastAction.addAction("ctrip.android.view.Ctrip_WSSOCKET_STATUS");
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, broadcastAction);

    }
}
