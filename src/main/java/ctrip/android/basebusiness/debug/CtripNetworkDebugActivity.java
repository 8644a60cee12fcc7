/*
 * Lets a tester choose one named set of custom HTTP and SOTP request headers, read from the
 * intent, and saves that choice for the network layer. onCreate parses the "alias" extra into a
 * pattern-to-name table, then parses the "config" extra into solutionsHeadersMap, keyed by
 * solution name, with an "http" and a "sotp" header map for each. CheckedListViewAdapter lists the
 * solution names as single-choice radio rows. Picking one records checkedLocationName and shows
 * its headers through HeadInfoListViewAdapter. The OK button hands the chosen maps to
 * CustomerHeaderManager and persists them as "key^value|key^value" strings, and the status text
 * reflects the choice saved in CTKVStorage.
 */
package ctrip.android.basebusiness.debug;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ctrip.android.basebusiness.R;
import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.foundation.storage.CTKVStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CtripNetworkDebugActivity extends CtripBaseActivity {
    private final static String tag = "CtripNetworkDebugActivity";
    private static final String ConfigStr = "config";
    private static final String AliasStr = "alias";
    /**
     * Holds this activity; the adapters and the toast use it.
     */
    private Context context;
    private ListView headerInfoList;
    private ListView solutionInfoList;
    private Button okButton;
    private TextView statusTextView;
    /**
     * Name of the row most recently picked; it stays empty until a row is clicked, and while it is
     * empty the OK button does nothing.
     */
    private String checkedLocationName = "";
    /**
     * Maps solution name to "http" or "sotp", then to header name and value. It is filled once in
     * onCreate and read by the refresh callback and the OK button.
     */
    private Map<String, Map<String, Map<String, String>>> solutionsHeadersMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_ctrip_network_debug_activity);
        context = this;
        headerInfoList = (ListView) findViewById(R.id.header_info_list);
        solutionInfoList = (ListView) findViewById(R.id.solution_info_list);
        okButton = (Button) findViewById(R.id.ok_bt);
        statusTextView = (TextView) findViewById(R.id.header_switch_status);

        // Both extras are read and trimmed directly, so the launching intent must supply "config"
        // and "alias".
        String headerConfigStr = getIntent().getStringExtra(ConfigStr).trim();

        String aliasStr = getIntent().getStringExtra(AliasStr).trim();
        Map<String, String> patternAliasMap = new HashMap<>();
        // The alias string is "pattern^name|pattern^name". Only pieces that split into exactly two
        // parts are kept, and the string must contain at least one "|" to be parsed at all; for
        // example, "k1^X-Env|" yields {k1: X-Env}.
        if (!TextUtils.isEmpty(aliasStr) && aliasStr.contains("|")) {
            String[] locationSegmentArray = aliasStr.split("\\|");
            if (locationSegmentArray != null && locationSegmentArray.length > 0) {
                for (int i = 0; i < locationSegmentArray.length; i++) {
                    if (!TextUtils.isEmpty(locationSegmentArray[i])) {
                        String[] strings = locationSegmentArray[i].split("\\^");
                        if (strings.length == 2) {
                            patternAliasMap.put(strings[0].trim(), strings[1].trim());
                        }
                    }
                }
            }
        }

        // Each "|" segment is "name^type^pattern^value^type^pattern^value...": part 0 is the
        // solution name, then triples follow. For "A^http^k1^v1^sotp^k2^v2" with alias {k1:
        // X-Env}, solution A gets http {X-Env: v1} and sotp {k2: v2}. A segment must have 1 + 3n
        // parts for the j+1 and j+2 reads to stay in range.
        if (!TextUtils.isEmpty(headerConfigStr) && headerConfigStr.contains("|")) {
            String[] locationSegmentArray = headerConfigStr.split("\\|");
            if (locationSegmentArray != null && locationSegmentArray.length > 0) {
                for (int i = 0; i < locationSegmentArray.length; i++) {
                    if (!TextUtils.isEmpty(locationSegmentArray[i])) {
                        String[] locationName_Segment = locationSegmentArray[i].split("\\^");
                        Map<String, Map<String, String>> headerMap = new HashMap<>();
                        Map<String, String> httpMap = new HashMap<>();
                        Map<String, String> sotpMap = new HashMap<>();
                        for (int j = 1; j < locationName_Segment.length; j = j + 3) {
                            String pattern = locationName_Segment[j + 1];
                            // A pattern with a non-empty alias is replaced by that alias;
                            // otherwise the raw pattern becomes the header name.
                            if (!TextUtils.isEmpty(patternAliasMap.get(pattern))) {
                                pattern = patternAliasMap.get(pattern);
                            }
                            // The type is matched case-insensitively, and triples whose type is
                            // neither "sotp" nor "http" are dropped.
                            if ("sotp".equalsIgnoreCase(locationName_Segment[j])) {
                                sotpMap.put(pattern, locationName_Segment[j + 2]);
                            } else if ("http".equalsIgnoreCase(locationName_Segment[j])) {
                                httpMap.put(pattern, locationName_Segment[j + 2]);
                            }
                        }
                        // Both keys are always present, even when their maps are empty, which
                        // HeadInfoListViewAdapter and the OK button rely on.
                        headerMap.put("sotp", sotpMap);
                        headerMap.put("http", httpMap);
                        // A later segment with the same name replaces the earlier one.
                        solutionsHeadersMap.put(locationName_Segment[0], headerMap);
                    }
                }
            }
        }
        // Row order follows HashMap key order, not the order in the config string.
        ArrayList<String> solutionNameList = new ArrayList<>(solutionsHeadersMap.keySet());
        CheckedListViewAdapter checkedListViewAdapter = new CheckedListViewAdapter(context, solutionNameList, new CheckedListViewAdapter.RefreshHeaderInfo() {
            @Override
            public void refresh(final String locationName) {
                Map<String, Map<String, String>> mapMap = solutionsHeadersMap.get(locationName);
                checkedLocationName = locationName;
                headerInfoList.setAdapter(new HeadInfoListViewAdapter(mapMap));
            }
        });

        solutionInfoList.setAdapter(checkedListViewAdapter);
        solutionInfoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row clicks are forwarded to the row's RadioButton, which getView stores as the
                // row tag, so clicking anywhere on the row selects it. callOnClick needs API 15.
                if (view != null && view.getTag() != null && view.getTag() instanceof RadioButton) {
                    if(Build.VERSION.SDK_INT >= 15)
                    ((RadioButton) view.getTag()).callOnClick();

                }
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!TextUtils.isEmpty(checkedLocationName)) {
                    StringBuilder sotpBuilder = new StringBuilder();
                    StringBuilder httpBuilder = new StringBuilder();


                    Map<String, String> sotpMap;
                    Map<String, String> httpMap;
                    // Picking the row whose name equals CloseTag turns the custom headers off:
                    // both maps become null and the builders stay empty, so empty strings are
                    // saved.
                    if (CustomerHeaderManager.CloseTag.equals(checkedLocationName)) {
                        statusTextView.setText("关闭");
                        sotpMap = httpMap = null;
                    } else {
                        Map<String, Map<String, String>> targetSolutionMap = solutionsHeadersMap.get(checkedLocationName);
                        // A name with no map leaves both maps null; rows built from
                        // solutionsHeadersMap always have one.
                        if (targetSolutionMap == null || targetSolutionMap.isEmpty()) {
                            sotpMap = httpMap = null;
                        } else {
                            httpMap = targetSolutionMap.get("http");
                            sotpMap = targetSolutionMap.get("sotp");

                            // Each header is written as "key^value|" with both sides trimmed; for
                            // example, http {a: 1, b: 2} builds "a^1|b^2|" in map iteration order.
                            Iterator<String> httpKeyIterator = httpMap.keySet().iterator();
                            while (httpKeyIterator.hasNext()) {
                                String headerKey = httpKeyIterator.next();
                                httpBuilder.append(String.format("%s^%s", headerKey.trim(), httpMap.get(headerKey).trim()));
                                httpBuilder.append("|");
                            }
                            Iterator<String> sotpKeyIterator = sotpMap.keySet().iterator();
                            while (sotpKeyIterator.hasNext()) {
                                String headerKey = sotpKeyIterator.next();
                                sotpBuilder.append(String.format("%s^%s", headerKey.trim(), sotpMap.get(headerKey).trim()));
                                sotpBuilder.append("|");
                            }

                            statusTextView.setText("开启");
                        }
                    }

                    // Updates the manager's in-memory cache at once; a null map makes its getter
                    // reload from storage on next use.
                    CustomerHeaderManager.getInstance().setTargetHttpHeaderMap(httpMap);
                    CustomerHeaderManager.getInstance().setTargetSotpHeaderMap(sotpMap);

                    String HTTPHeaderInfoStr = httpBuilder.toString();
                    String SOTPHeaderInfoStr = sotpBuilder.toString();

                    HashMap<String, String> saveMap = new HashMap<>();
                    saveMap.put(CustomerHeaderManager.LocationSPKey, checkedLocationName);
                    // The trailing "|" is stripped, so "a^1|b^2|" is saved as "a^1|b^2", the
                    // format CustomerHeaderManager.formatHeaderMap parses back.
                    saveMap.put(CustomerHeaderManager.HTTPHeaderInfoSPKey, HTTPHeaderInfoStr.endsWith("|") ? HTTPHeaderInfoStr.substring(0, HTTPHeaderInfoStr.length() - 1) : HTTPHeaderInfoStr);
                    saveMap.put(CustomerHeaderManager.SOTPHeaderInfoSPKey, SOTPHeaderInfoStr.endsWith("|") ? SOTPHeaderInfoStr.substring(0, SOTPHeaderInfoStr.length() - 1) : SOTPHeaderInfoStr);

                    CustomerHeaderManager.getInstance().saveHeaderInfoToSP(saveMap);
                    Toast.makeText(context, "保存成功", Toast.LENGTH_LONG).show();
                }

            }
        });

        // The status on open comes from the saved location. Any non-empty name other than CloseTag
        // shows the on text plus that name; otherwise the off text is shown.
        String savedLocationName = CTKVStorage.getInstance().getString(CustomerHeaderManager.NetworkDebugSPNAME, CustomerHeaderManager.LocationSPKey, "");

        if (!TextUtils.isEmpty(savedLocationName) && !CustomerHeaderManager.CloseTag.equals(savedLocationName)) {
            statusTextView.setText("已开启，" + savedLocationName);
        } else {
            statusTextView.setText("关闭");
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Single-choice list of solution names. Selection is tracked in states, keyed by the position
     * as a string rather than by the RadioButton views.
     */
    private static class CheckedListViewAdapter extends BaseAdapter {
        /**
         * Maps a position string to its checked flag; at most one entry is true after any click.
         */
        private HashMap<String, Boolean> states = new HashMap<String, Boolean>();
        private ArrayList<String> items = new ArrayList<String>();
        private Context context;
        private RefreshHeaderInfo refreshHeaderInfo;

        public CheckedListViewAdapter(Context context, List<String> names, RefreshHeaderInfo refreshHeaderInfo) {
            this.refreshHeaderInfo = refreshHeaderInfo;
            this.context = context;
            items.addAll(names);
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Callback fired with the picked name after the selection changes.
         */
        public interface RefreshHeaderInfo {
            public void refresh(String solutionName);
        }

        /**
         * Builds a new row on each call and ignores convertView, so every row gets fresh views and
         * a listener bound to its own position.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            RelativeLayout relativeLayout = new RelativeLayout(context);

            TextView textView = new TextView(context);
            textView.setText(items.get(position));

            textView.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            textViewParams.setMargins(15, 10, 0, 0);
            textViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            textViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
            relativeLayout.addView(textView, textViewParams);

            RadioButton checkbox = new RadioButton(context);
            // Keeps the RadioButton from taking focus, which in a ListView row would stop the
            // list's item-click listener from firing.
            checkbox.setFocusable(false);
            RelativeLayout.LayoutParams checkboxParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            checkboxParams.setMargins(0, 0, 30, 0);
            checkboxParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            relativeLayout.addView(checkbox, checkboxParams);
            if(Build.VERSION.SDK_INT >= 21){
            checkbox.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#0086f6")));
            }
            checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears every recorded flag, marks this position, and redraws the list so the
                    // other radios show unchecked, giving single selection.
                    for (String key : states.keySet()) {
                        states.put(key, false);
                    }
                    states.put(String.valueOf(position), true);
                    CheckedListViewAdapter.this.notifyDataSetChanged();
                    if (null != refreshHeaderInfo) {
                        refreshHeaderInfo.refresh(items.get(position));
                    }
                }
            });
            boolean res = false;

            // Positions never clicked are recorded as false and shown unchecked.
            if (states.get(String.valueOf(position)) == null || !states.get(String.valueOf(position))) {
                res = false;
                states.put(String.valueOf(position), false);
            } else
                res = true;
            checkbox.setChecked(res);
            // The tag lets the activity's item-click listener reach this row's RadioButton.
            relativeLayout.setTag(checkbox);
            return relativeLayout;
        }
    }

    /**
     * Flattens one solution's header maps into rows, HTTP entries first and then SOTP. Each row is
     * a single-entry map whose key carries a "[HTTP]" or "[SOTP]" prefix. It is an inner,
     * non-static class so getView can use the activity's context.
     */
    private class HeadInfoListViewAdapter extends BaseAdapter {
        private ArrayList<Map<String, String>> items = new ArrayList<>();

        public HeadInfoListViewAdapter(Map<String, Map<String, String>> infoList) {
            // A null or empty solution map gives an empty list; otherwise both "http" and "sotp"
            // must be present, as the parser always adds them.
            if (infoList != null && !infoList.isEmpty()) {
                Map<String, String> httpMap = infoList.get("http");
                Map<String, String> sotpMap = infoList.get("sotp");
                Set<String> keys = httpMap.keySet();
                for (String key : keys) {
                    Map<String, String> item = new HashMap<>();
                    item.put("[HTTP]" + key, httpMap.get(key));
                    items.add(item);
                }
                Set<String> keys2 = sotpMap.keySet();
                for (String key : keys2) {
                    Map<String, String> item = new HashMap<>();
                    item.put("[SOTP]" + key, sotpMap.get(key));
                    items.add(item);
                }
            }
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            RelativeLayout relativeLayout = new RelativeLayout(context);
            Map<String, String> map = items.get(position);

            String headerName = "";
            String headerValue = "";
            // Each item holds one entry, so the loop leaves its name and value; an empty map
            // leaves both blank.
            if (map != null && map.size() > 0) {
                Iterator<String> iterator = map.keySet().iterator();
                while (iterator.hasNext()) {
                    headerName = iterator.next();
                    headerValue = map.get(headerName);
                }
            }
            TextView headerNameTextView = new TextView(context);
            headerNameTextView.setText(headerName);

            headerNameTextView.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            textViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            relativeLayout.addView(headerNameTextView, textViewParams);

            TextView headerValueTextView = new TextView(context);
            headerValueTextView.setText(headerValue);

            headerValueTextView.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams textViewParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            textViewParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            relativeLayout.addView(headerValueTextView, textViewParams1);
            return relativeLayout;
        }
    }
}
