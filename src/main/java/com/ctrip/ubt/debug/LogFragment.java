/*
 * Shows the lines of a test log file in a list, optionally narrowed by filter text. The read
 * button reads the file through TestLogFile and splits it into lines. It keeps only the lines that
 * contain the trimmed filter text, when there is any, and gives the result to one list adapter
 * that is created on the first read and reused after that. The clear button writes empty content
 * to the same file; the list on screen changes only on the next read.
 */
package com.ctrip.ubt.debug;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ctrip.ubt.mobile.R;
import com.ctrip.ubt.mobile.util.TestLogFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LogFragment extends Fragment {


    private ListView logListView;
    private Button bt_clearLog;
    private Button bt_readLog;
    private EditText et_filterText;
    /**
     * Records whether logListAdapter has been created and attached; a read click uses it to choose
     * between building the adapter and swapping the adapter's list.
     */
    private boolean logListHasInit = false;
    private LogListViewAdapter logListAdapter;
    /**
     * Captured in onCreateView so the inner adapter can build its row views.
     */
    private Context context;
    private List<String> logList = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_log, container, false);
        context = getContext();
        logListView = view.findViewById(R.id.logfragment_lv_log);
        et_filterText = view.findViewById(R.id.logfragment_et_filterlog);

        bt_clearLog = view.findViewById(R.id.logfragment_bt_clearlog);
        bt_clearLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清空TestLogFile文件
                TestLogFile.writeToSDCardFile("UBTTest", "UBTtestLogFile.txt", "", false);
            }
        });

        bt_readLog = view.findViewById(R.id.logfragment_bt_readlog);
        bt_readLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //读取TestLogFile文件
                String mlog = TestLogFile.readFile("UBTTest", "UBTtestLogFile.txt");

                // Splitting on newlines gives one entry per line; for example "a\nb\n" becomes
                // ["a", "b"], because String.split drops trailing empty strings. The ArrayList
                // copy makes the list resizable. This local hides the field of the same name.
                List<String> logList = new ArrayList(Arrays.asList(mlog.split("\n")));

                //获取输入框输入的过滤字段
                String filterText = et_filterText.getText().toString().trim();

                //过滤logList
                if (!TextUtils.isEmpty(filterText)) {
                    // The match is a case-sensitive substring test: the filter "err" keeps "net
                    // err 1" but drops "Err". If the filter is empty after trimming, every line is
                    // kept.
                    List<String> filterLogList = new ArrayList<>();
                    for (String item : logList) {
                        if (item != null) {
                            if (item.contains(filterText)) {
                                filterLogList.add(item);
                            }
                        }
                    }
                    logList = filterLogList;
                }

                // The adapter is created and attached only once. Later reads replace its list and
                // call notifyDataSetChanged, so the same ListView redraws with the new lines.
                if (logListHasInit) {
                    logListAdapter.logitemsList = logList;
                    logListAdapter.notifyDataSetChanged();
                } else {
                    logListAdapter = new LogListViewAdapter(logList);
                    logListView.setAdapter(logListAdapter);
                    logListHasInit = true;
                }
            }
        });


        return view;
    }


    /**
     * Shows one row per string. The fragment assigns logitemsList directly, so the new list must
     * be in place before notifyDataSetChanged is called.
     */
    private class LogListViewAdapter extends BaseAdapter {
        private List<String> logitemsList;

        public LogListViewAdapter(List<String> itemsList) {
            this.logitemsList = itemsList;
        }

        @Override
        public int getCount() {
            return logitemsList.size();
        }

        @Override
        public Object getItem(int position) {
            return logitemsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids change meaning whenever the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a new TextView on every call and ignores convertView; the size of 10 is in
            // sp, the default unit of setTextSize.
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            textView.setTextSize(10f);
            textView.setText(logitemsList.get(position));

            return textView;
        }
    }
}
