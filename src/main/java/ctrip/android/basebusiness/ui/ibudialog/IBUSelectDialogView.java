/*
 * Body of a selection dialog: a RecyclerView list of options, an optional title with a divider,
 * and select/cancel buttons. init builds the list with a vertical LinearLayoutManager and an
 * IBUSelectDialogViewAdapter. initConfig wires the buttons, applies the texts, and gives the
 * adapter the type and the option list. Confirm passes the adapter's list, with the isSelected
 * flags it changed in place, to selectPositiveOnClickListener and then calls clickListener. Cancel
 * calls the negative listener and then clickListener.
 */
package ctrip.android.basebusiness.ui.ibudialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ctrip.android.basebusinessui.R;

public class IBUSelectDialogView extends LinearLayout {

    private RecyclerView recyclerView;
    private TextView tvSelect;
    private TextView tvCancel;
    private TextView tvTitle;
    private IBUSelectDialogViewAdapter adapter;
    private View vTitleLine;
    /**
     * Dismiss hook set by the host; each button calls it after the config listener, if it is set.
     */
    private IBUDialogInterface.ButtonClickListener clickListener;

    public IBUSelectDialogView(Context context) {
        super(context);
        init();
    }

    public IBUSelectDialogView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IBUSelectDialogView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.common_basebusinessui_baseview_view_dialog_select, this);
        recyclerView = findViewById(R.id.v_list);
        tvTitle = findViewById(R.id.tv_title);
        vTitleLine = findViewById(R.id.v_title_line);
        // The list shows no rows until a layout manager is set; this one lays them out vertically.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new IBUSelectDialogViewAdapter();
        recyclerView.setAdapter(adapter);
        tvSelect = findViewById(R.id.tv_select);
        tvCancel = findViewById(R.id.tv_cancel);
    }


    /**
     * config must not be null; the click handlers read its listeners when clicked, so listeners
     * set on the config afterwards are still used.
     */
    public void initConfig(final IBUDialogConfig config) {
        tvSelect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (config.selectPositiveOnClickListener != null) {
                    // This is the same list that was given as config.selectConfigs, now carrying
                    // the user's current isSelected flags.
                    config.selectPositiveOnClickListener.onClick(adapter.getConfigs());
                }
                if (clickListener != null) {
                    clickListener.onClick();
                }
            }
        });
        tvCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (config.selectNegativeOnClickListener != null) {
                    config.selectNegativeOnClickListener.onClick();
                }
                if (clickListener != null) {
                    clickListener.onClick();
                }
            }
        });

        if (!TextUtils.isEmpty(config.textPositive)) {
            tvSelect.setText(config.textPositive);
        }
        if (!TextUtils.isEmpty(config.textNegative)) {
            tvCancel.setText(config.textNegative);
        }

        // An empty title hides both the title and its divider line.
        if (TextUtils.isEmpty(config.title)) {
            vTitleLine.setVisibility(GONE);
            tvTitle.setVisibility(GONE);
        } else {
            tvTitle.setText(config.title);
        }
        // The type must not be null once the list has rows, because binding calls type.equals.
        adapter.setType(config.type);
        adapter.setConfigs(config.selectConfigs);
    }

    public void setClickListener(IBUDialogInterface.ButtonClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
