/*
 * Shows a screen for reporting a customer, or for viewing and withdrawing an existing report,
 * depending on the Params passed in the arguments. When Params is absent or its report flag is
 * true, the text box is editable, a counter tracks the 300-character display limit and the action
 * button opens a report confirmation. When the flag is false, the view shows the stored reason
 * read-only and hides the button and counter. Confirming sends a ReportRequest whose flag is "1"
 * for a report or "0" for a withdrawal, and handleReportResult shows the outcome with a toast.
 */
package com.ctrip.implus.kit.view.widget.morepanel.report;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.IMTextUtils;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.fragment.BaseFragment;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.request.ReportRequest;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public class ReportFragment extends BaseFragment {
    /**
     * Bundle key under which newInstance(Params) stores the Params that initView reads back.
     */
    private static final String PARAMS_FRAGMENT = "fragment_params";
    private ImageView closeImageView;
    private EditText reportEditText;
    private TextView limitTextView;
    private TextView titleTextView;
    private TextView actionTextView;
    /**
     * Null when the fragment was made with the no-argument newInstance. In that case it behaves as
     * report mode, but reportUser sends nothing.
     */
    private Params fragmentParams;

    /**
     * On success it toasts report or withdraw success and closes the screen. On failure it shows
     * the server text s if there is one, otherwise a generic failure message for the action. It
     * returns early when the fragment has no activity, since the callback may arrive after it is
     * detached.
     */
    private void handleReportResult(boolean isReport, ResultCallBack.StatusCode statusCode, Object o, String s) {
        if (getActivity() == null) {
            return;
        }
        if (statusCode == ResultCallBack.StatusCode.SUCCESS) {
            if (isReport) {
                ToastUtils.showShortToast(getActivity(), IMTextUtils.getSharkText(getActivity(), R.string.key_implus_report_succeed));
            } else {
                ToastUtils.showShortToast(getActivity(), IMTextUtils.getSharkText(getActivity(), R.string.key_implus_withdraw_succeed));
            }
            onBackPressed();
        } else if (!TextUtils.isEmpty(s)) {
            ToastUtils.showShortToast(getActivity(), s);
        } else {
            if (isReport) {
                ToastUtils.showShortToast(getActivity(), IMTextUtils.getSharkText(getActivity(), R.string.key_implus_report_failed));
            } else {
                ToastUtils.showShortToast(getActivity(), IMTextUtils.getSharkText(getActivity(), R.string.key_implus_withdraw_failed));
            }

        }
    }

    private void initListener() {
        reportEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // At 300 or more characters the counter is pinned to "300/300" in the warning
                // color. Otherwise it shows the length, for example 42 chars gives "42/300", in
                // the normal color.
                if (editable != null && editable.length() >= 300) {
                    limitTextView.setTextColor(getActivity().getResources().getColor(R.color.implus_ff3737));
                    limitTextView.setText("300" + "/" + 300);
                } else {
                    limitTextView.setText(editable.length() + "/" + 300);
                    limitTextView.setTextColor(getActivity().getResources().getColor(R.color.implus_afb6c7));
                }
                // In report mode the action button is enabled only while the text is non-empty; in
                // view-reason mode its state is left as initView set it.
                if (!isCheckReportReason()) {
                    if (editable.length() > 0) {
                        actionTextView.setEnabled(true);
                    } else {
                        actionTextView.setEnabled(false);
                    }
                }
            }
        });
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        actionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same button either withdraws or submits, depending on the mode taken from
                // fragmentParams.
                if (isCheckReportReason()) {
                    showWithdrawReportDialog();
                } else {
                    showReportConfirmDialog();
                }
            }
        });
    }

    /**
     * Arguments are read before any view is set up, so isCheckReportReason reflects the passed
     * Params when the mode is chosen.
     */
    private void initView(View rootView) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            Parcelable parcelable = bundle.getParcelable(PARAMS_FRAGMENT);
            fragmentParams = (Params) parcelable;
        }
        closeImageView = rootView.findViewById(R.id.img_close);
        titleTextView = rootView.findViewById(R.id.tv_title);
        actionTextView = rootView.findViewById(R.id.tv_action);
        reportEditText = rootView.findViewById(R.id.et_report);
        limitTextView = rootView.findViewById(R.id.tv_limit);
        reportEditText.setHint(IMTextUtils.getSharkText(getActivity(), R.string.key_implus_report_hint));
        // View-reason mode: hides and disables the action button and the counter, and makes the
        // text box read-only with the stored reason.
        if (isCheckReportReason()) {
            actionTextView.setText("");
            actionTextView.setEnabled(false);
            actionTextView.setVisibility(View.GONE);
            reportEditText.setEnabled(false);
            reportEditText.setText(fragmentParams.getReason());
            titleTextView.setText(IMTextUtils.getSharkText(getActivity(), R.string.key_implus_report_reason));
            //隐藏字数显示
            limitTextView.setVisibility(View.GONE);
        }
    }

    private boolean isCheckReportReason() {
        return fragmentParams != null && !fragmentParams.isReport();
    }

    public static ReportFragment newInstance() {
        ReportFragment reportFragment = new ReportFragment();
        return reportFragment;
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.implus_fragment_report, container, false);
        initView(rootView);
        initListener();
        return rootView;
    }

    /**
     * 用户上报
     */
    private void reportUser(final boolean isReport) {
        // Without Params there are no ids to send, so nothing is requested.
        if (fragmentParams == null) {
            return;
        }
        HttpRequest reportRequest = new ReportRequest();
        HashMap<String, Object> params = new HashMap<>();
        params.put("customerUid", fragmentParams.getCustomerId());
        params.put("serviceType", fragmentParams.getServiceType());
        params.put("gid", fragmentParams.getGid());
        params.put("sessionId", fragmentParams.getSessionId());
        // The reason is read from the text box at send time; for a withdrawal this is the
        // read-only stored reason.
        params.put("reason", reportEditText.getText().toString());
        params.put("flag", isReport ? "1" : "0");
        reportRequest.setParams(params);
        reportRequest.setCallBack((statusCode, o, s) -> handleReportResult(isReport, statusCode, o, s));
        reportRequest.sendAsync();
    }

    /**
     * Builds a two-button dialog from a shared confirm layout. The padding and the top margin of
     * the action row are set in dp here. The cancel button only dismisses; the OK button dismisses
     * first and then runs onClickListener if given.
     */
    private void showConfirmDialog(int contentResID, int okResID, final View.OnClickListener onClickListener) {
        Dialog dialog = new Dialog(getActivity(), R.style.MultiContentDialog);
        @SuppressLint("InflateParams")
        View contentView = View.inflate(getActivity(), R.layout.implus_layout_confirm_collect_demand, null);
        contentView.setPadding(contentView.getPaddingLeft(), DensityUtils.dp2px(getActivity(), 30), contentView.getPaddingRight(), DensityUtils.dp2px(getActivity(), 25));
        TextView contentTextView = contentView.findViewById(R.id.tv_content);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentView.findViewById(R.id.ll_action).getLayoutParams();
        layoutParams.topMargin = DensityUtils.dp2px(getActivity(), 25);
        contentTextView.setText(IMTextUtils.getSharkText(getActivity(), contentResID));
        TextView actionTextView = contentView.findViewById(R.id.tv_sure);
        actionTextView.setText(IMTextUtils.getSharkText(getActivity(), okResID));
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The dialog width is set to two thirds of the screen width, for example 1080 px gives 720
        // px.
        float scale = 2f / 3;
        lp.width = (int) (DensityUtils.getScreenWidth() * scale);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(view -> dialog.dismiss());
        actionTextView.setOnClickListener(view -> {
            dialog.dismiss();
            if (onClickListener != null) {
                onClickListener.onClick(view);
            }
        });
        dialog.show();
    }

    private void showReportConfirmDialog() {
        showConfirmDialog(R.string.key_implus_sure_submit_report_reason, R.string.key_implus_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text is refused with a prompt even after confirming, since the dialog does
                // not check the input itself.
                if (TextUtils.isEmpty(reportEditText.getText().toString())) {
                    ToastUtils.showShortToast(getActivity(), IMTextUtils.getSharkText(getActivity(), R.string.key_implus_input_report_reason));
                } else {
                    reportUser(true);
                }
            }
        });
    }

    private void showWithdrawReportDialog() {
        showConfirmDialog(R.string.key_implus_sure_withdraw_report, R.string.key_implus_revoke, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportUser(false);
            }
        });
    }


    /**
     * Stores params in the arguments bundle so initView can restore them.
     */
    public static ReportFragment newInstance(Params params) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(PARAMS_FRAGMENT, params);
        ReportFragment reportFragment = new ReportFragment();
        reportFragment.setArguments(bundle);
        return reportFragment;
    }

    /**
     * Data the fragment needs for a report request, plus the existing reason and a flag choosing
     * report mode (true) or view-reason mode (false). It is parceled so it can travel in the
     * fragment's arguments.
     */
    public static class Params implements Parcelable {
        private String customerId;
        private String gid;
        private String sessionId;
        private String reason;
        private String serviceType;
        /**
         * Defaults to false, which makes the fragment open in view-reason mode unless
         * setReport(true) is called.
         */
        private boolean report;

        public Params() {
        }

        public Params(String customerId, String gid, String sessionId, String reason, String serviceType) {
            this.customerId = customerId;
            this.gid = gid;
            this.sessionId = sessionId;
            this.reason = reason;
            this.serviceType = serviceType;
        }

        public String getCustomerId() {
            return customerId;
        }

        public String getGid() {
            return gid;
        }

        public String getReason() {
            return reason;
        }

        public String getServiceType() {
            return serviceType;
        }

        public String getSessionId() {
            return sessionId;
        }

        public boolean isReport() {
            return report;
        }

        public void setCustomerId(String customerId) {
            this.customerId = customerId;
        }

        public void setGid(String gid) {
            this.gid = gid;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        public void setReport(boolean report) {
            this.report = report;
        }

        public void setServiceType(String serviceType) {
            this.serviceType = serviceType;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.customerId);
            dest.writeString(this.gid);
            dest.writeString(this.sessionId);
            dest.writeString(this.reason);
            dest.writeString(this.serviceType);
            // The flag is written inverted (0 for true, 1 for false), and the Parcel constructor
            // reads 0 back as true. The fields must be read in this same order.
            dest.writeInt(!this.report ? 1 : 0);
        }

        protected Params(Parcel in) {
            this.customerId = in.readString();
            this.gid = in.readString();
            this.sessionId = in.readString();
            this.reason = in.readString();
            this.serviceType = in.readString();
            this.report = in.readInt() == 0;
        }

        public static final Parcelable.Creator<Params> CREATOR = new Parcelable.Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel source) {
                return new Params(source);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };
    }
}
