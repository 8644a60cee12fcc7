/*
 * Builds a search field above a result list entirely in code. An editor action on the field runs
 * one search of the trimmed text, asking the conversation service for a page of up to PAGE_SIZE
 * matches. The callback runs on the main thread and joins the matches by content, nickname, order
 * and date into one list in that order. That list goes to the adapter together with the text, and
 * tapping a row opens that conversation's chat.
 */
package com.ctrip.implus.kit.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ctrip.implus.kit.adapter.SearchResultAdapter;
import com.ctrip.implus.kit.view.widget.customrecyclerview.OnRecyclerViewItemClickListener;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusConversationService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.SearchInfo;

import java.util.ArrayList;
import java.util.List;

import ctrip.foundation.util.threadUtils.ThreadUtils;

/**
 * Searches the conversations by a text (content, customer, order) and opens the one tapped.
 */
public class SearchActivity extends AppCompatActivity {

    /**
     * This is the page size passed with every search.
     */
    private static final int PAGE_SIZE = 20;

    private SearchResultAdapter adapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText input = new EditText(this);
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        root.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SearchResultAdapter(0);
        adapter.setListener(new OnRecyclerViewItemClickListener<Conversation>() {
            @Override
            public void onItemClick(android.view.View v, int position, Conversation conversation) {
                ChatActivity.startChat(SearchActivity.this, conversation);
            }

            @Override
            public void onItemLongClick(android.view.View v, int position, Conversation conversation) {
            }
        });
        list.setAdapter(adapter);
        // A height of 0 with weight 1 lets the list take all the height below the input field.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // Any editor action runs the search, not only the search key. Returning true stops the
        // keyboard from handling the action further.
        input.setOnEditorActionListener((v, actionId, event) -> {
            search(input.getText().toString().trim());
            return true;
        });
    }

    private void search(final String text) {
        // An empty text, including one that was blank before the caller trimmed it, asks nothing
        // and keeps the current results.
        if (text.isEmpty()) return;
        IMPlusClient.getService(IMPlusConversationService.class).searchConversations(0, text, 1, PAGE_SIZE, 0, 0,
                (code, info, msg) -> ThreadUtils.runOnUiThread(() -> {
                    List<Conversation> found = new ArrayList<>();
                    // On failure, or when info is null, the adapter receives an empty list, which
                    // clears the old results.
                    if (code == ResultCallBack.StatusCode.SUCCESS && info != null) {
                        // The groups are joined as they come, so a conversation that matches in
                        // several ways appears once per group.
                        addAll(found, info.getContents());
                        addAll(found, info.getNicks());
                        addAll(found, info.getOrders());
                        addAll(found, info.getDateCons());
                    }
                    adapter.updateConversations(text, found);
                }));
    }

    /**
     * Null groups are skipped, so a category missing from the answer does not throw.
     */
    private static void addAll(List<Conversation> target, List<Conversation> list) {
        if (list != null) target.addAll(list);
    }
}
