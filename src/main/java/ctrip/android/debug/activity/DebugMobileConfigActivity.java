/*
 * Lists the app's mobile config entries and lets the user filter them by category while typing.
 * onCreate fills an ABListAdapter with every entry. Each edit of the filter field calls
 * updateData, which rebuilds the rows through getData and hands them to the adapter. getData reads
 * the entries from CtripMobileConfigManager each time it runs, so the screen shows the manager's
 * current list.
 */
package ctrip.android.debug.activity;

import android.app.ListActivity;
import android.bookingcar.zuchebao.R;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ctrip.android.debug.ABListAdapter;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.foundation.config.AppInfoConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DebugMobileConfigActivity extends ListActivity {

    private static final String tag = "DebugMobileConfigActivity";
    /**
     * Replaced by the manager's full list on each getData call that gets a non-null list, so it
     * never holds only the filtered rows.
     */
    public List<CtripMobileConfigManager.CtripMobileConfigModel> mDataList = new ArrayList<>();
    public ABListAdapter mABListAdapter;
    private TextView appIdTv;
    private EditText filterTextEt;
    /**
     * Holds the text last typed into the filter field.
     */
    private String currentFilter;

    /**
     * Builds one row map per matching entry, with the keys "title", "info" and "detail". It
     * returns an empty list when the manager has no list.
     */
    public ArrayList<HashMap<String, String>> getData(String filterString) {
        ArrayList<HashMap<String, String>> array = new ArrayList<>();
        List<CtripMobileConfigManager.CtripMobileConfigModel> mobileConfigList = CtripMobileConfigManager.getMobileConfigList();
        if (mobileConfigList != null) {
            for (Iterator iterator = mobileConfigList.iterator(); iterator.hasNext(); ) {
                CtripMobileConfigManager.CtripMobileConfigModel resId = (CtripMobileConfigManager.CtripMobileConfigModel) iterator.next();

                // The match ignores case and looks for a substring, and an entry with an empty
                // category always passes. For example, filter "NET" keeps category "network" but
                // drops "ui", and a null or empty filter keeps every entry.
                if (TextUtils.isEmpty(filterString) || TextUtils.isEmpty(resId.configCategory) || resId.configCategory.toLowerCase().contains(filterString.toLowerCase())) {
                    HashMap item = new HashMap<>();
                    item.put("title", "Category:" + resId.configCategory);
                    item.put("info", "Content:" + resId.configContent);
                    item.put("detail", "");
                    array.add(item);
                }

            }
            mDataList = mobileConfigList;
        }
        return array;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_debug_mobile_config);
        this.appIdTv = (TextView) this.findViewById(R.id.appid_tv);
        this.appIdTv.setText(AppInfoConfig.getAppId());
        // A null filter makes the list start with every entry before anything is typed.
        this.mABListAdapter = new ABListAdapter(this, this.getData(null));
        this.filterTextEt = (EditText) this.findViewById(R.id.filter_text_et);
        this.filterTextEt.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                currentFilter = editable.toString();
                // Only afterTextChanged reacts, so each edit rebuilds the list once from the
                // manager.
                updateData(editable.toString());
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
        });
        this.getListView().setAdapter(this.mABListAdapter);
    }

    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        TextView detail = (TextView) v.findViewById(R.id.textView_detail);
        // Hides the detail text of the tapped row only.
        detail.setVisibility(View.GONE);
    }

    public void updateData(String filterString) {
        // The rows are swapped first and notifyDataSetChanged comes second, so the list redraws
        // with the new rows.
        this.mABListAdapter.setDataList(this.getData(filterString));
        this.mABListAdapter.notifyDataSetChanged();
    }

}
