/*
 * A bottom dialog that lists strings in a RecyclerView through a TimeSelectAdapter and reports the
 * chosen items to a listener the caller supplies. getDialogView builds the views and the adapter,
 * and registers the dialog itself as the adapter's change listener. One of setAdapterSelectMode,
 * setDialogMode or setDialogSelectBizType then fixes the mode and the header, and updateDataSource
 * fills the list. In single mode each adapter change is passed on at once and the dialog closes.
 * In multi mode the latest items are kept and sent only when confirm is tapped. The setters use
 * views assigned in getDialogView, so they must run after it.
 */
package com.ctrip.implus.kit.view.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.TimeSelectAdapter;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.FindViewUtils;

import java.util.List;

public class TimeZoneSelectDialog extends BaseBottomDialog implements View.OnClickListener,TimeSelectAdapter.OnTimeSelectChangedListener {

    private TextView tvCancel;
    private TextView tvConfirm;
    private TextView tvTitle;
    private TextView tvCancelBottom;
    private View splitView;
    private TimeSelectAdapter timeSelectAdapter;
    /**
     * Holds the latest selection reported by the adapter. It stays null until the first onChanged,
     * so tapping confirm before any change hands null to the listener.
     */
    private java.util.List<String> itemsList;

    private TimeSelectAdapter.OnTimeSelectChangedListener selectChangedListener;

    /**
     * Null until a mode setter runs. While it is null, onChanged matches neither branch and only
     * stores the items.
     */
    private TimeSelectAdapter.SelectMode selectMode;

    public TimeZoneSelectDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public View getDialogView(Context context2) {
        View dialogView = LayoutInflater.from(context2.getApplicationContext()).inflate(R.layout.implus_dialog_select_timezone, null);
        timeSelectAdapter = new TimeSelectAdapter();
        // Adapter changes come back through onChanged, which decides by mode whether to forward
        // them straight away or wait for confirm.
        timeSelectAdapter.setSelectChangedListener(this);
        tvTitle = (TextView) FindViewUtils.findView(dialogView, R.id.tv_title);
        tvCancel = (TextView) FindViewUtils.findView(dialogView, R.id.tv_cancel);
        tvConfirm = (TextView) FindViewUtils.findView(dialogView, R.id.tv_confirm);
        tvConfirm.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        splitView = FindViewUtils.findView(dialogView, R.id.split_line);
        // A bottom cancel button, made visible by setDialogSelectBizType. It shares the cancel
        // handling in onClick.
        tvCancelBottom = (TextView) FindViewUtils.findView(dialogView, R.id.cancle);
        tvCancelBottom.setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) FindViewUtils.findView(dialogView, R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(timeSelectAdapter);

        return dialogView;
    }

    @Override
    public void onChanged(java.util.List<String> itemsList) {
       this.itemsList = itemsList;
       // Single mode treats one tap as the final answer: forward the list, then close, with no
       // confirm step.
       if(selectMode == TimeSelectAdapter.SelectMode.SINGLE){
           if(null != selectChangedListener){
               selectChangedListener.onChanged(itemsList);
           }
           this.dismiss();
       }else if(selectMode == TimeSelectAdapter.SelectMode.MULTI){
          // Multi mode only gates confirm. A null or empty list disables it, and one or more items
          // enable it.
          if(itemsList != null && itemsList.size() > 0){
              tvConfirm.setEnabled(true);
          }else {
              tvConfirm.setEnabled(false);
          }
       }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Both cancel buttons close without notifying the listener, so the caller's state stays as
        // it was.
        if (i == R.id.tv_cancel||i == R.id.cancle) {
            this.dismiss();

        } else if (i == R.id.tv_confirm) {
            // Sends whatever onChanged last stored. This may be null if the adapter never reported
            // a change.
            if(null != selectChangedListener){
                selectChangedListener.onChanged(itemsList);
            }
            this.dismiss();

        }
    }

    public static void show(Context activity) {
        // Only an Activity context opens the dialog; any other context is silently ignored. The
        // dialog opens with no listener, mode or data.
        if (activity instanceof Activity) {
            new TimeZoneSelectDialog(activity).show();
        }
    }

    public void setSelectChangedListener(TimeSelectAdapter.OnTimeSelectChangedListener selectChangedListener){
        this.selectChangedListener = selectChangedListener;
    }

    public void setAdapterSelectMode(TimeSelectAdapter.SelectMode selectMode){
        this.selectMode = selectMode;
        if(selectMode == TimeSelectAdapter.SelectMode.SINGLE){
            tvCancel.setVisibility(View.GONE);
            tvConfirm.setVisibility(View.GONE);
            tvTitle.setText(SharkI18NManager.getInstance().getStringById(getContext(), R.string.key_implus_select_timezone));
        }else if(selectMode == TimeSelectAdapter.SelectMode.MULTI){
            tvCancel.setVisibility(View.VISIBLE);
            tvConfirm.setVisibility(View.VISIBLE);
            // Confirm starts disabled and turns on only once onChanged reports a non-empty
            // selection.
            tvConfirm.setEnabled(false);
            tvTitle.setText(SharkI18NManager.getInstance().getStringById(getContext(),R.string.key_implus_choose_work_cycle));
        }
        // The adapter gets the same mode as the dialog's field, so its reports match the branch
        // onChanged takes.
        timeSelectAdapter.setSelectMode(selectMode);
    }

    /**
     * Both the dialog's own selectMode field and the adapter mode change, so onChanged branches on
     * the mode given here.
     */
    public void setDialogMode(String title, boolean isShowCancel, boolean isShowConfirm,TimeSelectAdapter.SelectMode selectMode){
        tvTitle.setText(title);
        tvCancel.setVisibility(isShowCancel ? View.VISIBLE : View.GONE);
        tvConfirm.setVisibility(isShowConfirm ? View.VISIBLE: View.GONE);
        // Unlike setAdapterSelectMode, this leaves confirm's enabled state untouched.
        this.selectMode = selectMode;
        timeSelectAdapter.setSelectMode(selectMode);
    }

    /**
     * Configures a single-choice picker: the top cancel and confirm buttons are hidden, and the
     * bottom cancel bar with its split line is shown instead.
     */
    public void setDialogSelectBizType(String title){
        splitView.setVisibility(View.VISIBLE);
        tvCancelBottom.setVisibility(View.VISIBLE);
        tvTitle.setText(title);
        tvCancel.setVisibility(View.GONE);
        tvConfirm.setVisibility(View.GONE);
        this.selectMode = TimeSelectAdapter.SelectMode.SINGLE;
        timeSelectAdapter.setSelectMode(this.selectMode);
    }

    public void updateDataSource(java.util.List<String> dataList){
        // Replaces the adapter's list. The dialog's stored itemsList is left as it was.
        timeSelectAdapter.updateDataList(dataList);
    }



}
