/*
 * Shows a bottom-sheet style picker made of linked wheel columns built from JSON, and reports the
 * chosen row ids or a cancel. After inflation, onFinishInflate binds the title, tips, content area
 * and the two buttons. setWheelDataJSON stores the raw and sort JSON, and updatePickerView parses
 * them on a new thread into adapters keyed by a mark key before building the columns on the UI
 * thread. The adapter map and the column list are shared by both threads and by the selection
 * listener, which, when a column changes, looks up adapters for the following columns from the
 * chosen row id. Every failure is reported as a cancel on the UI thread.
 */
package ctrip.android.basebusiness.ui.wheel;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import ctrip.android.basebusiness.ui.wheel.WheelModelManager.WheelItemModel;
import ctrip.android.basebusiness.ui.wheel.WheelModelManager.WheelRowModel;
import ctrip.android.basebusinessui.R;
import ctrip.foundation.util.UBTLogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Handles its own cancel and confirm taps; the rest of the behaviour hangs on the data loaded by
 * updatePickerView.
 */
public class CombWheelPickerView extends LinearLayout implements View.OnClickListener {

    private TextView mPickerTitle;
    private TextView mPickerTips;
    private LinearLayout mPickerContent;

    /**
     * Both JSON objects are only read inside updatePickerView, so setWheelDataJSON must be called
     * before it.
     */
    private JSONObject mRawDataJSON;
    private JSONObject mSortDataJSON;

    private WheelModelManager.WheelDataModel mWheelDataModel;
    /**
     * Adapter for every group of rows, keyed by the mark key produced by
     * WheelModelManager.getMarkKey; later columns swap adapters by looking them up here.
     */
    private HashMap<String, WheelDataAdapter> mWheelAdapterMap = new HashMap<>();
    /**
     * Wheel columns in display order; the index in this list equals the column index stored as
     * each wheel's tag.
     */
    private List<WheelPickerView> mPickerViewList = new ArrayList<>();

    private OnWheelPickerCallback mOnWheelPickerCallback;

    public CombWheelPickerView(Context context) {
        super(context);
    }

    public CombWheelPickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CombWheelPickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CombWheelPickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The listed ids must exist in the inflated layout; a missing cancel or confirm button throws
     * here.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPickerTitle = (TextView) this.findViewById(R.id.picker_view_title);
        mPickerTips = (TextView) this.findViewById(R.id.picker_tips_text);
        mPickerContent = (LinearLayout) this.findViewById(R.id.picker_content);
        this.findViewById(R.id.picker_cancel_btn).setOnClickListener(this);
        this.findViewById(R.id.picker_confirm_btn).setOnClickListener(this);
    }

    public void setOnWheelPickerCallback(OnWheelPickerCallback callback) {
        mOnWheelPickerCallback = callback;
    }

    public void setWheelDataJSON(JSONObject rawDataJSON, JSONObject sortDataJSON) {
        // Only stored; nothing is parsed or shown until updatePickerView runs.
        mRawDataJSON = rawDataJSON;
        mSortDataJSON = sortDataJSON;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.picker_cancel_btn) {
            if (mOnWheelPickerCallback != null) {
                mOnWheelPickerCallback.onWheelPickerCancel();
            }
        } else if (id == R.id.picker_confirm_btn) {
            if (mOnWheelPickerCallback != null) {
                // With no columns (nothing loaded, or loading failed) confirm reports success with
                // null instead of an empty map.
                if (mPickerViewList != null && !mPickerViewList.isEmpty()) {
                    HashMap<String, String> selectedResultMap = new HashMap<>();
                    for (int j = 0; j < mPickerViewList.size(); j++) {
                        int currentItem = mPickerViewList.get(j).getCurrentItem();
                        WheelAdapter adapter = mPickerViewList.get(j).getAdapter();
                        // A column whose current position falls outside its adapter is skipped
                        // instead of failing the whole confirm.
                        if (adapter != null && currentItem >= 0 && currentItem < adapter.getItemsCount()) {
                            WheelRowModel model = ((WheelDataAdapter) adapter).getItem(currentItem);
                            if (model != null) {
                                // Keyed by the row's combIndex as text, so two columns whose rows
                                // share a combIndex leave only the later column's rid.
                                selectedResultMap.put(String.valueOf(model.combIndex), model.rid);
                            }
                        }
                    }
                    mOnWheelPickerCallback.onWheelPickerSuccess(selectedResultMap);
                } else {
                    mOnWheelPickerCallback.onWheelPickerSuccess(null);
                }
            }
        }
    }

    private void bindTextModelToView(TextView textView, WheelModelManager.WheelTextModel textModel) {
        // Either argument being null skips the binding entirely.
        if (textView != null && textModel != null) {
            textView.setText(textModel.text);
            try {
                // A null or unparsable colour string is caught, and the view keeps its current
                // text colour.
                int textColor = Color.parseColor(textModel.textColor);
                textView.setTextColor(textColor);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // A size of 0 or less keeps the layout's size; positive values go through
            // TextView.setTextSize(float), which uses sp units.
            if (textModel.fontSize > 0) {
                textView.setTextSize(textModel.fontSize);
            }
        }
    }

    private void callbackFail() {
        // Posted to the UI thread so a failure found on the loading thread reaches the callback on
        // the main thread.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mOnWheelPickerCallback != null) {
                    mOnWheelPickerCallback.onWheelPickerCancel();
                }
            }
        });
    }

    private void updatePickerViewUI() {
        // Runs after the loading thread has filled mWheelAdapterMap and mWheelDataModel; it builds
        // one inflated column per entry of comps.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any exception during building, including a missing adapter, is turned into a
                // cancel through callbackFail.
                try {
                    bindTextModelToView(mPickerTitle, mWheelDataModel.title);
                    bindTextModelToView(mPickerTips, mWheelDataModel.tip);
                    // once the first column has no title, all column titles stay hidden
                    boolean shouldHideTitle = false;
                    for (int i = 0; i < mWheelDataModel.comps.size(); i++) {
                        View view = View.inflate(getContext(), R.layout.common_wheel_single_view, null);
                        final WheelPickerView wheelPickerView = view.findViewById(R.id.picker_wheel);
                        TextView itemTitleView = view.findViewById(R.id.picker_item_title);
                        WheelItemModel wheelItemModel = mWheelDataModel.comps.get(i);

                        if (i == 0) {
                            shouldHideTitle = (wheelItemModel.title == null)
                                    || TextUtils.isEmpty(wheelItemModel.title.text);
                        }
                        if (shouldHideTitle) {
                            itemTitleView.setVisibility(View.GONE);
                        } else {
                            itemTitleView.setVisibility(View.VISIBLE);
                            bindTextModelToView(itemTitleView, wheelItemModel.title);
                        }
                        // Width 0 with a weight shares the row by weights: flex values 2 and 1
                        // give about two thirds and one third; a flex of 0 or less counts as 1.
                        LinearLayout.LayoutParams layoutParams = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                        layoutParams.gravity = Gravity.CENTER;
                        layoutParams.weight = wheelItemModel.flex > 0 ? wheelItemModel.flex : 1f;
                        view.setLayoutParams(layoutParams);

                        // Added to the list before the adapter is set, so the next iteration can
                        // read this column's adapter through mPickerViewList.get(i - 1).
                        mPickerViewList.add(wheelPickerView);
                        mPickerContent.addView(view);

                        // The column index stored here is how the shared listener finds which
                        // columns follow the one that moved.
                        wheelPickerView.setTag(i);
                        wheelPickerView.setWrapSelectorWheel(false);
                        wheelPickerView.setOnItemSelectedListener(new WheelPickerView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(WheelPickerView picker, int position) {
                                // Walks every later column in order, carrying the previous
                                // column's markKey and chosen rid forward so each lookup uses the
                                // updated parent.
                                int currentIndex = (int) picker.getTag();
                                WheelDataAdapter adapter = (WheelDataAdapter) picker.getAdapter();
                                WheelRowModel wheelRowModel = adapter.getItem(position);
                                String selectedRid = wheelRowModel.rid;
                                String markKey = adapter.markKey;
                                for (int j = currentIndex + 1; j < mPickerViewList.size(); j++) {
                                    WheelPickerView wheelPickerView = mPickerViewList.get(j);
                                    WheelDataAdapter nextPickerAdapter = (WheelDataAdapter) wheelPickerView.getAdapter();
                                    // For example, choosing rid "A" in a column whose adapter key
                                    // is K looks up getMarkKey(K, "A") for the next column.
                                    String nextMarkKey = WheelModelManager.getMarkKey(markKey, selectedRid);
                                    WheelDataAdapter curWheelAdapter = mWheelAdapterMap.get(nextMarkKey);
                                    WheelDataAdapter updateAdapter = null;
                                    // A different adapter replaces the column's adapter and jumps
                                    // to its initial row, and that row's showId keys the column
                                    // after it.
                                    if (curWheelAdapter != null && (curWheelAdapter != nextPickerAdapter)) {
                                        updateAdapter = curWheelAdapter;
                                        wheelPickerView.setAdapter(updateAdapter);
                                        wheelPickerView.setCurrentItem(updateAdapter.showIDIndex);
                                        selectedRid = updateAdapter.showId;
                                        markKey = updateAdapter.markKey;
                                    } else {
                                        // With no replacement the column keeps its adapter, and
                                        // its current row, or null when out of range, drives the
                                        // next lookup.
                                        int nextItem = wheelPickerView.getCurrentItem();
                                        selectedRid = (nextItem >= 0 && nextItem < nextPickerAdapter.getItemsCount())
                                                ? nextPickerAdapter.getItem(nextItem).rid : null;
                                        markKey = nextPickerAdapter.markKey;
                                    }
                                }
                            }
                        });

                        WheelDataAdapter curWheelAdapter;
                        // Initial adapters form a chain: the first column uses the FIRST_KEY entry
                        // with an empty id, and each later column uses the previous adapter's
                        // markKey and showId.
                        if (i == 0) {
                            String key = WheelModelManager.getMarkKey(WheelModelManager.FIRST_KEY, "");
                            curWheelAdapter = mWheelAdapterMap.get(key);
                        } else {
                            WheelPickerView preWheelPickerView = mPickerViewList.get(i - 1);
                            WheelDataAdapter preAdapter = (WheelDataAdapter) preWheelPickerView.getAdapter();
                            String preKey = WheelModelManager.getMarkKey(preAdapter.markKey, preAdapter.showId);
                            curWheelAdapter = mWheelAdapterMap.get(preKey);
                        }
                        // A key with no adapter makes curWheelAdapter null, which throws on the
                        // next line and ends in the catch below.
                        wheelPickerView.setAdapter(curWheelAdapter);
                        wheelPickerView.setCurrentItem(curWheelAdapter.showIDIndex);
                    }

                    // Written only after every column is built without an exception.
                    HashMap<String, String> logMap = new HashMap<>();
                    logMap.put("type", "2");
                    UBTLogUtil.logMetric("o_base_comb_wheel_picker", 0, logMap);
                } catch (Throwable e) {
                    e.printStackTrace();
                    callbackFail();
                }
            }
        });
    }

    public void updatePickerView() {
        // Old columns are removed on the calling thread, so this must be called on the UI thread.
        if (mPickerContent != null) {
            mPickerContent.removeAllViews();
        }
        // Parsing and sorting run on a new plain thread; only the UI work is posted back.
        Thread thread = new Thread() {
            public void run() {
                try {
                    // Both shared collections are reset before parsing so a reload does not mix
                    // old columns or adapters with new ones.
                    mPickerViewList.clear();
                    mWheelAdapterMap.clear();
                    // Missing raw JSON, a failed parse, no sorted groups or no columns each end in
                    // a cancel and no UI is built.
                    if (mRawDataJSON == null) {
                        callbackFail();
                        return;
                    }
                    mWheelDataModel = WheelModelManager.parseWheelData(mRawDataJSON.toString());
                    if (mWheelDataModel == null) {
                        callbackFail();
                        return;
                    }
                    // The sort JSON may be null here; it is handed to WheelModelManager as is.
                    HashMap<String, List<WheelModelManager.WheelRowModel>> resultData = WheelModelManager.getSortWheelRowData(mWheelDataModel, mSortDataJSON);
                    if (resultData == null || resultData.isEmpty() || mWheelDataModel.comps == null || mWheelDataModel.comps.isEmpty()) {
                        callbackFail();
                        return;
                    }
                    Set<Map.Entry<String, List<WheelModelManager.WheelRowModel>>> entries = resultData.entrySet();
                    // One adapter is made for every group of rows, including groups that are null
                    // or empty; those keep showIDIndex 0 and a null showId.
                    for (Map.Entry<String, List<WheelModelManager.WheelRowModel>> entry : entries) {
                        List<WheelModelManager.WheelRowModel> adapterArrayList = entry.getValue();
                        WheelDataAdapter adapter = new WheelDataAdapter(adapterArrayList);
                        int showIDIndex = 0;
                        String showId = null;
                        if (adapterArrayList != null && !adapterArrayList.isEmpty()) {
                            // The initial row comes from the first row's the_showId. If no row's
                            // rid matches it, showIDIndex stays 0 and showId becomes that row's rid.
                            showId = adapterArrayList.get(0).the_showId;
                            if (!TextUtils.isEmpty(showId)) {
                                for (int k = 0; k < adapterArrayList.size(); k++) {
                                    WheelModelManager.WheelRowModel model = adapterArrayList.get(k);
                                    if (model != null && showId.equals(model.rid)) {
                                        showIDIndex = k;
                                        break;
                                    }
                                }
                            }
                            showId = adapterArrayList.get(showIDIndex).rid;
                        }
                        // The map key is kept on the adapter so the selection listener can form
                        // the keys of following columns from it.
                        adapter.markKey = entry.getKey();
                        adapter.showId = showId;
                        adapter.showIDIndex = showIDIndex;
                        mWheelAdapterMap.put(entry.getKey(), adapter);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    callbackFail();
                    return;
                }
                // Reached only when parsing and adapter building finished without an exception.
                updatePickerViewUI();
            }
        };
        thread.start();
    }

    /**
     * Thin adapter over a row list plus the key and initial row it was built with; it holds no
     * selection state.
     */
    private static class WheelDataAdapter implements WheelAdapter {

        /**
         * Key under which this adapter is stored in mWheelAdapterMap.
         */
        String markKey;
        String showId; // 初次加载时tid
        int showIDIndex = 0; // 初次加载时tid row下标，未获取到时为0
        List<WheelModelManager.WheelRowModel> dataList;

        public WheelDataAdapter(List<WheelModelManager.WheelRowModel> dataList) {
            this.dataList = dataList;
        }

        @Override
        public int getItemsCount() {
            // Assumes a non-null list; a null row group would throw when a wheel asks for the
            // count.
            return dataList.size();
        }

        @Override
        public WheelModelManager.WheelRowModel getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public int indexOf(Object o) {
            // Looks up by list position using the rows' equals.
            return dataList.indexOf(o);
        }

    }

}
