/*
 * Builds a debug screen whose switch and buttons call straight into the SDK singletons, and whose
 * note text shows the result of the last action. Start parses the setting field into a map and
 * hands it to ConfigManager as a dev-test config before starting the V2 senders, so settings must
 * be typed before pressing it. Every message row gets one shared send callback. The callback
 * builds a small data map, pads it past the length limit when asked, and routes it to the agent
 * call that matches the row's type.
 */
package com.ctrip.ubt.debug;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ctrip.ubt.mobile.R;
import com.ctrip.ubt.mobile.UBTInitiator;
import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobilev2.common.ConfigManager;
import com.ctrip.ubt.mobilev2.store.DBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Debug tab for trying the SDK: debug mode, settings, starting the senders, lifting the rate
 * limit, the queue's state, and sending a test message of each type.
 */
public class APIFragment extends Fragment {
    /** More than the default USER_MAX_LENGTH, so that the SDK's long-data rule applies. */
    private static final int LONG_DATA_LENGTH = 102401;

    /**
     * Shared by every listener and by the send callback to report what just happened; it is set in
     * onCreateView before any listener can fire.
     */
    private TextView noteTv;
    /**
     * Read only when Start is pressed, so edits made after that take effect on the next press.
     */
    private EditText settingEt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_api, container, false);
        noteTv = view.findViewById(R.id.apifragment_tv_note);
        settingEt = view.findViewById(R.id.apifragment_et_setting);

        Switch debugSw = view.findViewById(R.id.apifragment_sw_getDebugMode);
        // Starts from the SDK's current mode, so the first toggle flips the real state rather than
        // a stale one.
        debugSw.setChecked(UBTInitiator.getInstance().getUBTDebugMode());
        debugSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UBTInitiator.getInstance().setUBTDebugMode(isChecked);
            }
        });

        Button startBt = view.findViewById(R.id.apifragment_bt_start);
        startBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> config = parseSetting(settingEt.getText().toString());
                // The config is handed over before initV2Sender is called; an empty setting field
                // passes an empty map.
                ConfigManager.getInstance().setConfigForDevTest(config);
                UBTInitiator.getInstance().initV2Sender(true);
                noteTv.setText("senders started, settings: " + config);
            }
        });

        Button stopBt = view.findViewById(R.id.apifragment_bt_stop);
        stopBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UBTInitiator.getInstance().closeSendersSocket();
                noteTv.setText("sender sockets closed");
            }
        });

        Button closeLimitBt = view.findViewById(R.id.apifragment_bt_closeLimit);
        closeLimitBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UBTMobileAgent.getInstance().setCloseUBTLimit(true);
                noteTv.setText("rate limit off");
            }
        });

        Button dbInfoBt = view.findViewById(R.id.apifragment_bt_getDBInfo);
        dbInfoBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows whatever the statistics object prints as; String.valueOf turns a null
                // result into the text null.
                noteTv.setText(String.valueOf(DBManager.getInDBMessageStatisticsForDev()));
            }
        });

        ListView msgListView = view.findViewById(R.id.apifragment_lv_msglist);
        msgListView.setAdapter(new MsgTestAdapter(makeMsgInfos(), getContext()));
        return view;
    }

    /** "KEY=value;KEY2=value2" as a map; parts without '=' are skipped. */
    static Map<String, String> parseSetting(String text) {
        // Example: " A = 1 ;B=2;=3;C" gives {A=1, B=2}. The part with an empty key is skipped
        // because its index is 0, and C is skipped because it has no '='.
        Map<String, String> config = new HashMap<String, String>();
        // Null or empty text yields an empty map, never null.
        if (TextUtils.isEmpty(text)) return config;
        for (String part : text.split(";")) {
            int index = part.indexOf('=');
            // index > 0 rejects both a missing '=' (-1) and an empty key (0). Splitting at the
            // first '=' keeps any later '=' in the value, so A=b=c maps A to b=c. A repeated key
            // keeps its last value.
            if (index > 0) {
                config.put(part.substring(0, index).trim(), part.substring(index + 1).trim());
            }
        }
        return config;
    }

    private List<MsgInfo> makeMsgInfos() {
        MsgInfo.IMsgSend send = new MsgInfo.IMsgSend() {
            @Override
            public void invoke(String type, boolean isRealTime, boolean isMaxLength) {
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("from", "ubt_debug");
                if (isMaxLength) {
                    // Builds a string of exactly LONG_DATA_LENGTH characters; the initial capacity
                    // matches, so the builder never grows.
                    StringBuilder longValue = new StringBuilder(LONG_DATA_LENGTH);
                    for (int i = 0; i < LONG_DATA_LENGTH; i++) longValue.append('x');
                    data.put("long", longValue.toString());
                }
                // Realtime rows send priority 99 and the others 0; only the trace and metric calls
                // use it, because the other agent calls here take no priority.
                short priority = (short) (isRealTime ? 99 : 0);
                UBTMobileAgent agent = UBTMobileAgent.getInstance();
                // An unknown type sends nothing but still updates the note text below.
                if ("m_pv".equals(type)) {
                    agent.startPageView("ubt_debug_page", data);
                } else if ("m_trace".equals(type)) {
                    agent.trace("ubt_debug_trace", data, priority);
                } else if ("m_metric".equals(type)) {
                    agent.sendMetric("ubt_debug_metric", 1, data, priority);
                } else if ("m_action".equals(type)) {
                    agent.sendEvent("click", "ubt_debug_target", "ubt_debug", data);
                } else if ("m_monitor".equals(type)) {
                    agent.trackMonitor("ubt_debug_monitor", 1, data);
                }
                noteTv.setText(type + " sent");
            }
        };
        List<MsgInfo> list = new ArrayList<MsgInfo>();
        // Every row shares the one send callback; the type string passed back selects the agent
        // call, so each label here must match a branch above.
        list.add(new MsgInfo("m_pv", false, false, false, true, send));
        list.add(new MsgInfo("m_trace", false, true, false, true, send));
        list.add(new MsgInfo("m_metric", false, true, false, true, send));
        list.add(new MsgInfo("m_action", false, false, false, true, send));
        list.add(new MsgInfo("m_monitor", false, false, false, true, send));
        return list;
    }
}
