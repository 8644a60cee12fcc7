/*
 * Lists debug pages by title and opens the tapped one by its class-name string, so this page holds
 * no compile-time reference to those classes.
 */
package ctrip.android.debug.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import ctrip.android.basebusiness.debug.CustomerHeaderManager;

/**
 * 调试入口：列出各调试页面，点击打开。页面按类名打开，与悬浮调试按钮打开本页的方式相同。
 */
public class DebugEnterActivity extends ListActivity {

    /**
     * Must stay in step with PAGES: the tapped position indexes both arrays, and position 1 must
     * remain the network page for the extras below.
     */
    private static final String[] TITLES = {"UBT调试", "网络调试", "MobileConfig", "WSLog设置"};
    private static final String[] PAGES = {
            "com.ctrip.ubt.debug.UBTDebugActivity",
            "ctrip.android.basebusiness.debug.CtripNetworkDebugActivity",
            "ctrip.android.debug.activity.DebugMobileConfigActivity",
            "ctrip.android.debug.activity.DebugWSLogActivity"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("调试");
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, TITLES));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent();
        // If the named class is not declared in the manifest, startActivity throws
        // ActivityNotFoundException.
        intent.setClassName(this, PAGES[position]);
        if (position == 1) {
            // the network page reads its solutions ("name^protocol^pattern^value|...") and pattern
            // aliases; the app names none, so it offers turning the saved debug headers off
            intent.putExtra("config", CustomerHeaderManager.CloseTag + "|").putExtra("alias", "");
        }
        startActivity(intent);
    }
}
