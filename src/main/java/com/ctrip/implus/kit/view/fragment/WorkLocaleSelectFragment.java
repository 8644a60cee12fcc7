/*
 * Lets the user pick a working language from a list fetched from the server. It reuses the
 * fast-reply group layout with the menu and add button hidden, marks the name passed in the
 * arguments as current, and loads the list into the adapter. Tapping a row calls closeSession with
 * that row's locale code. On success it posts a NickNameChangeEvent tagged LOCALE carrying the
 * locale name and closes itself; on failure it shows a retry toast.
 */
package com.ctrip.implus.kit.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.WorkLocaleAdapter;
import com.ctrip.implus.kit.events.NickNameChangeEvent;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.widget.customrecyclerview.OnRecyclerViewItemClickListener;
import com.ctrip.implus.lib.IMPlusAgentService;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.model.LocaleInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作语言选择
 * 复用已有的布局 implus_fragment_fast_reply_group
 */
public class WorkLocaleSelectFragment extends BaseFragment implements OnRecyclerViewItemClickListener<LocaleInfo> {

    /**
     * Used as both the argument key and the event change type, and WorkLocaleSettingFragment
     * filters events by the same string; the value stored under it is a locale display name, not a
     * locale code.
     */
    public static final String LOCALE = "locale";

    /**
     * The adapter is given this same instance, so it is cleared and refilled rather than replaced.
     */
    private List<LocaleInfo> localeInfoList;

    private ImageView ivAddGroup;
    private WorkLocaleAdapter workLocaleAdapter;

    public static WorkLocaleSelectFragment newInstance(String selectTag) {
        WorkLocaleSelectFragment fragment = new WorkLocaleSelectFragment();
        Bundle args = new Bundle();
        args.putString(LOCALE, selectTag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBusManager.registerSubscriber(this);
        Bundle bundle = getArguments();

        localeInfoList = new ArrayList<>();

        initToolbar(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_working_language_setting), true);

        initLoadingLayout(R.id.ll_fast_reply_group_loading);
        // Views are looked up here because getView() is non-null only after onCreateView has
        // returned.
        LinearLayout llMenuContent = $(getView(), R.id.ll_menu_content);
        llMenuContent.setVisibility(View.GONE);
        ivAddGroup = $(getView(), R.id.btn_add_group);
        ivAddGroup.setVisibility(View.GONE);

        RecyclerView recyclerView = $(getView(), R.id.rv_reply_group_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        workLocaleAdapter = new WorkLocaleAdapter(R.layout.implus_recycle_item_fast_reply_group, getContext());
        workLocaleAdapter.setOnRecyclerViewItemClickListener(this);
        // Without arguments no row is pre-marked.
        if (bundle != null) {
            workLocaleAdapter.setCurrentSelect(bundle.getString(LOCALE), false);
        }
        recyclerView.setAdapter(workLocaleAdapter);

        // The callback clears this loading state whatever the outcome.
        showLoadingLayoutLoading();
        requestLocaleList();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.implus_fragment_fast_reply_group, container, false);
    }

    private void requestLocaleList(){
        IMPlusClient.getService(IMPlusAgentService.class).getLocaleList(new ResultCallBack<List<LocaleInfo>>() {
            @Override
            public void onResult(ResultCallBack.StatusCode statusCode, List<LocaleInfo> result, String error) {
                hideLoadingLayout();
                // A failed status, a null result and an empty list all lead to the no-data state,
                // and the adapter keeps whatever rows it already had.
                if (statusCode == ResultCallBack.StatusCode.SUCCESS && result != null && result.size() > 0) {
                    localeInfoList.clear();
                    localeInfoList.addAll(result);
                    workLocaleAdapter.setDataList(localeInfoList);
                } else {
                    showLoadingLayoutNoData();
                }
            }
        });
    }

    private void updateLocale(LocaleInfo info){
        if(info == null){
            return;
        }
        // The server gets the locale code from getLocale(), while the event carries the display
        // name from getLocaleName().
        IMPlusClient.getService(IMPlusAgentService.class).closeSession(info.getLocale(), new ResultCallBack<Object>() {
            @Override
            public void onResult(ResultCallBack.StatusCode statusCode, Object result, String error) {
                if (statusCode == ResultCallBack.StatusCode.SUCCESS) {
                    EventBusManager.postEvent(new NickNameChangeEvent(info.getLocaleName(), LOCALE));
                    // The screen closes only after the server confirms, so after a failure another
                    // row can still be tapped.
                    dismissSelf();
                } else {
                    ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_operation_failed_retry));
                }
            }
        });
    }

    @Override
    public void onItemClick(View v, int position, LocaleInfo localeInfo) {
        // The row is marked before the request is sent, so the mark shows at once even if the call
        // later fails.
        workLocaleAdapter.setCurrentSelect(localeInfo.getLocaleName(), true);
        updateLocale(localeInfo);
    }

    /**
     * A long press does nothing; the empty body only satisfies the listener interface.
     */
    @Override
    public void onItemLongClick(View v, int position, LocaleInfo item) {

    }
}
