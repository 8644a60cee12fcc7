/*
 * Inflates its layout into itself, forwards back taps to the ReportViewListener, and routes
 * adapter clicks through onReportItemClick. The list stays empty until setDataParams stores the
 * config, sets the title and loads the presenter's reasons; getBaseMap then reflects that config.
 */
package ctrip.base.ui.report.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.commoncomponent.R;
import ctrip.base.ui.report.CTReportConfig;
import ctrip.base.ui.report.CTReportManager;
import ctrip.base.ui.report.model.CTReportModel;
import ctrip.base.ui.report.presenter.CTReportViewPresenter;
import ctrip.base.ui.report.presenter.ICTReportViewPresenter;
import ctrip.base.ui.report.view.adapter.CTReportViewAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * The content of the report dialog: a title with a back button over the list of reasons. Picking
 * a reason sends the report, calls the caller back and tells the dialog.
 */
public class CTReportView extends FrameLayout {

    public interface ReportViewListener {
        void onBackBtnClick();

        void onItemSelected(CTReportModel reportModel);
    }

    /**
     * Each view owns its presenter and adapter, and the adapter's data comes only from this
     * presenter.
     */
    private final ICTReportViewPresenter mPresenter = new CTReportViewPresenter();
    private final CTReportViewAdapter mAdapter = new CTReportViewAdapter();
    private final TextView mTitleTv;
    private CTReportConfig mReportConfig;
    private boolean mIsReportUser;
    private CTReportManager.CTReportCallback mCallback;
    private ReportViewListener mReportViewListener;

    public CTReportView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.common_report_view, this, true);
        mTitleTv = findViewById(R.id.common_report_title_tv);
        findViewById(R.id.common_report_back_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mReportViewListener != null) {
                    mReportViewListener.onBackBtnClick();
                }
            }
        });
        RecyclerView recyclerView = findViewById(R.id.common_report_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new CTReportViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CTReportModel model) {
                onReportItemClick(model);
            }
        });
    }

    private void onReportItemClick(CTReportModel model) {
        // Without a config no request is sent, but the caller's callback and the listener still
        // run.
        if (mReportConfig != null) {
            mPresenter.sendReportSelectedRequest(mReportConfig, model);
        }
        // The order is send, then the caller's callback, then the listener, so the caller hears
        // the pick before the dialog reacts to it.
        if (mCallback != null) {
            mCallback.onReportSelected(model);
        }
        if (mReportViewListener != null) {
            mReportViewListener.onItemSelected(model);
        }
    }

    /**
     * Call this before the dialog is shown: it fills the list, and the title picks one of two
     * fixed texts by isReportUser.
     */
    public void setDataParams(CTReportConfig reportConfig, boolean isReportUser, CTReportManager.CTReportCallback callback) {
        mReportConfig = reportConfig;
        mIsReportUser = isReportUser;
        mCallback = callback;
        mTitleTv.setText(isReportUser ? "举报用户" : "举报内容");
        mAdapter.setData(mPresenter.getReportSourceData());
        // The adapter is told of the change so rows appear even though it is already attached to
        // the list.
        mAdapter.notifyDataSetChanged();
    }

    public void setReportViewListener(ReportViewListener listener) {
        mReportViewListener = listener;
    }

    /** The fields every report trace carries. */
    public Map<String, Object> getBaseMap() {
        // Builds a new map on each call. isReportUser is always present, while the config fields
        // appear only when a config is set and may be null values.
        Map<String, Object> map = new HashMap<>();
        if (mReportConfig != null) {
            map.put("contentType", mReportConfig.contentType);
            map.put("contentId", mReportConfig.contentId);
            map.put("businessId", mReportConfig.businessId);
        }
        map.put("isReportUser", mIsReportUser);
        return map;
    }
}
