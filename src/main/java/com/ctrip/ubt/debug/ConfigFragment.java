/*
 * Copies the dev config info from ConfigManager into a TreeMap, turning keys and values into
 * strings, so rows come out sorted by key. It then shows a count header above a list of key/value
 * rows. The map is read once per view creation, so the list is a snapshot and does not refresh on
 * its own.
 */
package com.ctrip.ubt.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ctrip.ubt.mobile.R;
import com.ctrip.ubt.mobilev2.common.ConfigManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Debug tab listing the SDK's settings (vid and every stored config value), sorted by key.
 */
public class ConfigFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_config, container, false);
        ListView listView = view.findViewById(R.id.configfragment_lv_configlist);
        Map<String, String> config = new TreeMap<String, String>();
        // Entries are raw, so each key and value goes through String.valueOf. A null becomes the
        // text null, and two keys with the same string form collapse into one row, with the later
        // one winning.
        for (Object entry : ConfigManager.getInstance().getConfigInfoForDev().entrySet()) {
            Map.Entry<?, ?> e = (Map.Entry<?, ?>) entry;
            config.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
        }
        View header = inflater.inflate(R.layout.view_info, listView, false);
        ((TextView) header.findViewById(R.id.view_info_tv_info)).setText("config count: " + config.size());
        // Added before setAdapter; the header's count and the list both come from the same map, so
        // they always agree.
        listView.addHeaderView(header);
        listView.setAdapter(new ConfigAdapter(inflater, new ArrayList<Map.Entry<String, String>>(config.entrySet())));
        return view;
    }

    private static class ConfigAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        private final List<Map.Entry<String, String>> items;

        ConfigAdapter(LayoutInflater inflater, List<Map.Entry<String, String>> items) {
            this.inflater = inflater;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when one is offered; all rows share one layout, so any recycled
            // view can simply be refilled.
            View view = convertView != null ? convertView : inflater.inflate(R.layout.item_config, parent, false);
            ((TextView) view.findViewById(R.id.itme_config_tv_key)).setText(items.get(position).getKey());
            ((TextView) view.findViewById(R.id.itme_config_tv_value)).setText(items.get(position).getValue());
            return view;
        }
    }
}
