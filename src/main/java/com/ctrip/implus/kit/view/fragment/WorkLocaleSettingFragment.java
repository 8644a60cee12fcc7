/*
 * Shows the current working language name and opens WorkLocaleSelectFragment with that name when
 * its row is tapped. While its view exists it listens on the event bus for NickNameChangeEvents
 * whose type is LOCALE, which the select screen posts after closeSession succeeds. Each such event
 * updates localeInfo and the label. A second path lists locales in a single-choice
 * TimeZoneSelectDialog, maps the chosen name back to its locale code, and sends the same
 * closeSession request and event itself.
 */
package com.ctrip.implus.kit.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.TimeSelectAdapter;
import com.ctrip.implus.kit.events.NickNameChangeEvent;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.widget.dialog.TimeZoneSelectDialog;
import com.ctrip.implus.lib.IMPlusAgentService;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.model.LocaleInfo;
import com.ctrip.implus.lib.utils.CollectionUtils;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class WorkLocaleSettingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The bundle key for the locale name and the only changeType that onEvent accepts;
     * WorkLocaleSelectFragment uses the same string.
     */
    public static final String LOCALE = "locale";
    private TextView tvLocaleView;

    /**
     * Arguments and events set only the name; the locale code is filled in only by the dialog
     * path.
     */
    private LocaleInfo localeInfo;

    public static WorkLocaleSettingFragment newInstance(String selectTag) {
        WorkLocaleSettingFragment fragment = new WorkLocaleSettingFragment();
        Bundle args = new Bundle();
        args.putString(LOCALE, selectTag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onDestroyView unregisters the subscriber, so events arrive only while tvLocaleView
        // exists.
        EventBusManager.registerSubscriber(this);
        initToolbar(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_working_language_setting), true);

        Bundle bundle = getArguments();
        localeInfo = new LocaleInfo();
        if(bundle != null){
            localeInfo.setLocaleName(bundle.getString(LOCALE));
        }
        tvLocaleView = $(getView(), R.id.tv_locale);
        View rlWorkLocale = $(getView(), R.id.rl_work_locale);
        rlWorkLocale.setOnClickListener(this);

        // If the arguments are missing or the name is empty, the label keeps its layout default.
        if(! TextUtils.isEmpty(localeInfo.getLocaleName())){
            tvLocaleView.setText(localeInfo.getLocaleName());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_work_locale) {
            // The name held here changes with each event, so the select screen opens with the
            // newest choice marked.
            WorkLocaleSelectFragment workLocaleSelectFragment = WorkLocaleSelectFragment.newInstance(localeInfo.getLocaleName());
            addFragment(workLocaleSelectFragment, this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.implus_fragment_work_locale, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusManager.unregisterSubscriber(this);
    }

    @Subscribe
    public void onEvent(NickNameChangeEvent event) {
        // The type check ignores case, and events with any other type are dropped so that other
        // uses of this event class do not overwrite the label.
        if (event == null || !StringUtils.isEqualsIgnoreCase(event.changeType, LOCALE)) {
            return;
        }
        // Only the name changes; the locale code in localeInfo keeps its previous value.
        localeInfo.setLocaleName(event.nickName);
        tvLocaleView.setText(event.nickName);
    }

    private void requestLocaleList(){
        IMPlusClient.getService(IMPlusAgentService.class).getLocaleList(new ResultCallBack<List<LocaleInfo>>() {
            @Override
            public void onResult(ResultCallBack.StatusCode statusCode, List<LocaleInfo> result, String error) {
                // A failed call or an empty list is dropped with no dialog or message.
                if (statusCode == ResultCallBack.StatusCode.SUCCESS && CollectionUtils.isNotEmpty(result)) {
                    showSelectLocaleDialog(result);
                }
            }
        });
    }

    private void showSelectLocaleDialog(List<LocaleInfo> list) {
        TimeZoneSelectDialog dialog = new TimeZoneSelectDialog(getContext());
        // Names are added in list order, so index i here matches list.get(i).
        List<String> timeZoneNames = new ArrayList<>();
        for (LocaleInfo info : list) {
            timeZoneNames.add(info.getLocaleName());
        }

        dialog.updateDataSource(timeZoneNames);
        dialog.setDialogMode("工作语言选择", true, true, TimeSelectAdapter.SelectMode.SINGLE);
        dialog.setSelectChangedListener(new TimeSelectAdapter.OnTimeSelectChangedListener() {
            @Override
            public void onChanged(List<String> selectedTimeZones) {
                // Only the first selected entry is used, which fits single-select mode; an empty
                // selection changes nothing.
                if(selectedTimeZones == null || selectedTimeZones.size() <= 0){
                    return;
                }
                tvLocaleView.setText(selectedTimeZones.get(0));
                // The name is mapped back to its code by position. With names [A, B] and B chosen,
                // indexOf gives 1 and list.get(1) supplies the code. Because indexOf returns the
                // first match, duplicate names resolve to the earliest entry.
                int currentLocaleIndex = timeZoneNames.indexOf(selectedTimeZones.get(0));
                localeInfo.setLocaleName(selectedTimeZones.get(0));
                localeInfo.setLocale(list.get(currentLocaleIndex).getLocale());
                updateLocale(localeInfo);
            }
        });
        dialog.show();
    }

    private void updateLocale(LocaleInfo info){
        // Unlike the select screen this has no null check; its caller passes the localeInfo field,
        // which onActivityCreated always sets.
        IMPlusClient.getService(IMPlusAgentService.class).closeSession(info.getLocale(), new ResultCallBack<Object>() {
            @Override
            public void onResult(ResultCallBack.StatusCode statusCode, Object result, String error) {
                if (statusCode == ResultCallBack.StatusCode.SUCCESS) {
                    // The event also reaches this fragment's own onEvent, which sets the same name
                    // again.
                    EventBusManager.postEvent(new NickNameChangeEvent(info.getLocaleName(), LOCALE));
                } else {
                    ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_operation_failed_retry));
                }
            }
        });
    }
}
