/*
 * Feeds a ListView from a list of string maps, one row per map, inflating debug_ab_list_item and
 * reusing recycled rows.
 */
package ctrip.android.debug;

import android.bookingcar.zuchebao.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 调试页面的列表，每行显示"title"、"info"、"detail"三项
 */
public class ABListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Null is allowed and shows no rows.
     */
    private ArrayList<HashMap<String, String>> dataList;

    public ABListAdapter(Context context, ArrayList<HashMap<String, String>> dataList) {
        this.inflater = LayoutInflater.from(context);
        this.dataList = dataList;
    }

    public void setDataList(ArrayList<HashMap<String, String>> dataList) {
        // This does not refresh the list; notifyDataSetChanged must follow before the new rows
        // appear.
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already holds the inflated views, so inflation runs only for new rows.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.debug_ab_list_item, parent, false);
        }
        // A missing key yields null, which TextView shows as empty text.
        HashMap<String, String> item = getItem(position);
        ((TextView) convertView.findViewById(R.id.textView_title)).setText(item.get("title"));
        ((TextView) convertView.findViewById(R.id.textView_info)).setText(item.get("info"));
        ((TextView) convertView.findViewById(R.id.textView_detail)).setText(item.get("detail"));
        return convertView;
    }
}
