/*
 * Provides a frame that shows a loading view and, on request, an error view built from a server
 * response. The constructor picks layout resource IDs from XML attributes, then lets any
 * HybridConfig value other than -1 override them, before setUpPartProcessLayout inflates and adds
 * the loading view. showErrorInfo rebuilds the error view on every call, either wiring a refresh
 * button and message text or filling a CtripEmptyStateView, then calls showError. showError and
 * showLoading each bring their own view to the front and hide the other one.
 */
package ctrip.android.view.loading;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ctrip.apm.uiwatch.CTUIWatch;

import ctrip.android.basebusiness.sotp.models.ResponseModel;
import ctrip.android.basebusiness.ui.vacantstate.CtripEmptyStateView;
import ctrip.android.basebusiness.ui.vacantstate.EmptyStateViewType;
import ctrip.android.view.h5.HybridConfig;
import ctrip.android.view.h5.R;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.NetworkStateUtil;

/**
 * 加载效果控件
 */
public class CtripLoadingLayout extends FrameLayout {

    /**
     * Inflated once in setUpPartProcessLayout and stays null if inflation throws, which is why
     * every method null-checks it.
     */
    public View loadingLayout;
    /**
     * Null until showErrorInfo first builds it and replaced on each later call, so hideError and
     * showError do nothing before then.
     */
    protected View errorLayout;
    private TextView errorText;
    private ImageView ivBack;
    /**
     * Falls back to common_list_view_loading_indicator when the XML attribute is absent.
     */
    private int loadingLayoutId;
    /**
     * Zero means no error layout is configured, and showErrorInfo then builds nothing because it
     * requires a value above 0.
     */
    private int errorLayoutNormalId;
    private TextView refreashBtn;
    private TextView tvTipsDescript;
    /**
     * Read when showErrorInfo wires its buttons, so it must be set before that call for a retry
     * action to be attached.
     */
    private View.OnClickListener refreashClickListener;
    /**
     * Chooses between the empty-state error UI and the plain refresh-button error UI in
     * showErrorInfo.
     */
    private boolean showEmptyStateView = false;

    public CtripLoadingLayout(Context context) {
        super(context);
        setUpPartProcessLayout();
    }

    public CtripLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray hybridTypeArray = context.obtainStyledAttributes(attrs, R.styleable.CtripLoadingLayout);
            if (hybridTypeArray != null) {
                loadingLayoutId = hybridTypeArray.getResourceId(R.styleable.CtripLoadingLayout_loading_layout, R.layout.common_list_view_loading_indicator);
                errorLayoutNormalId = hybridTypeArray.getResourceId(R.styleable.CtripLoadingLayout_error_layout_normal_fail, 0);
                hybridTypeArray.recycle();
            }
        }
        // -1 marks an unset config value, so a configured layout wins over the XML attribute.
        if (HybridConfig.getHybridViewConfig() != null && HybridConfig.getHybridViewConfig().getHybridLoadingLayoutResId() != -1) {
            loadingLayoutId = HybridConfig.getHybridViewConfig().getHybridLoadingLayoutResId();
        }
        if (HybridConfig.getHybridViewConfig() != null && HybridConfig.getHybridViewConfig().getHybridErrorLayoutResId() != -1) {
            errorLayoutNormalId = HybridConfig.getHybridViewConfig().getHybridErrorLayoutResId();
        }
        setUpPartProcessLayout();
    }

    public boolean getErrorViewVisible() {
        return errorLayout != null && errorLayout.getVisibility() == VISIBLE;
    }

    public boolean getLoadingViewVisible() {
        return loadingLayout != null && loadingLayout.getVisibility() == VISIBLE;
    }

    public void hideError() {
        if (this.errorLayout != null) {
            this.errorLayout.setVisibility(GONE);
        }
    }

    public void hideLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(GONE);
        }
        if (tvTipsDescript != null) {
            tvTipsDescript.setVisibility(GONE);
        }
    }

    public void setRefreashClickListener(OnClickListener onClickListener) {
        this.refreashClickListener = onClickListener;
    }

    public void setShowEmptyStateView(boolean showEmptyStateView) {
        this.showEmptyStateView = showEmptyStateView;
    }

    /**
     * 显示H5页面渲染过程的提示，仅在xlg开启时生效
     */
    public void setTipsDescript(String tipsDescript) {
        if (LogUtil.xlgEnabled() && tvTipsDescript != null) {
            tvTipsDescript.setVisibility(View.VISIBLE);
            tvTipsDescript.setText(tipsDescript);
        }
    }

    protected void setUpPartProcessLayout() {
        try {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the layout's own root params are dropped; the
            // MATCH_PARENT, centered params below replace them.
            loadingLayout = layoutInflater.inflate(loadingLayoutId, null);

            if (loadingLayout != null) {
                tvTipsDescript = (TextView) loadingLayout.findViewById(R.id.loadingTipsDescript);
                if (tvTipsDescript != null) {
                    // Caps the tip text at 55% of the screen width, e.g. 1080 px wide gives a 594
                    // px maximum.
                    tvTipsDescript.setMaxWidth((int) (DeviceUtil.getScreenWidth() * 0.55));
                    // Stays hidden until setTipsDescript shows it.
                    tvTipsDescript.setVisibility(View.GONE);
                }
            }
            // In the layout editor the view is inflated but not added.
            if (isInEditMode()) {
                return;
            }
            addView(loadingLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                    Gravity.CENTER));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showError() {
        if (this.errorLayout != null) {
            if (loadingLayout != null) {
                loadingLayout.setVisibility(GONE);
            }
            // Clickable so taps on the error view do not reach views underneath.
            this.errorLayout.setClickable(true);
            this.errorLayout.setVisibility(VISIBLE);
            this.errorLayout.bringToFront();
        }
        //Track H5错误信息
        Context context = getContext();
        // Only Activity contexts are reported; tracking errors are ignored so they cannot stop the
        // error view from showing.
        if (context instanceof Activity) {
            try {
                CTUIWatch.getInstance().h5ErrorCallback((Activity) context);
            } catch (Exception e) {
            }
        }
    }

    public void showErrorInfo(ResponseModel responseModel, boolean showInTop) {
        // A null response leaves any current error view as it is.
        if (responseModel == null) {
            return;
        }
        if (this.errorLayout != null) {
            // Removing the old view first keeps repeated calls from stacking error views.
            removeView(this.errorLayout);
        }
        if (errorLayoutNormalId > 0 && getContext() != null) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            errorLayout = layoutInflater.inflate(errorLayoutNormalId, null);
            if (errorLayout != null) {
                if (showEmptyStateView) {
                    showEmptyStateView(responseModel);
                } else {
                    refreashBtn = (TextView) errorLayout.findViewById(R.id.load_layout_refreash_btn);
                    if (refreashBtn != null && refreashClickListener != null) {
                        // The wrapper reads the field at click time, so a later
                        // setRefreashClickListener takes effect, but it is attached only if a
                        // listener existed now.
                        refreashBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                refreashClickListener.onClick(v);
                            }
                        });
                    }
                    errorText = (TextView) errorLayout.findViewById(R.id.load_layout_error_text);
                    // An empty message keeps whatever text the layout defines.
                    if (errorText != null && !TextUtils.isEmpty(responseModel.getErrorInfo())) {
                        errorText.setText(responseModel.getErrorInfo());
                    }
                }
                addView(errorLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
                showError();
            }
        }
    }

    public void showLoading() {
        // Looked up once and then cached for later calls.
        if (ivBack == null && loadingLayout != null) {
            ivBack = (ImageView) loadingLayout.findViewById(R.id.loading_back);
        }
        if (loadingLayout != null) {
            loadingLayout.setClickable(true);
            loadingLayout.setVisibility(VISIBLE);
            loadingLayout.bringToFront();
        }
        if (errorLayout != null) {
            errorLayout.setVisibility(GONE);
        }
    }

    private void showEmptyStateView(ResponseModel responseModel) {
        if (errorLayout == null) {
            return;
        }
        CtripEmptyStateView ctripEmptyStateView = (CtripEmptyStateView) errorLayout.findViewById(R.id.load_layout_error_empty_state_view);
        if (ctripEmptyStateView != null) {
            // Switches to the no-network state only when the check fails; otherwise the state
            // defined in the layout stays.
            if (!NetworkStateUtil.checkNetworkState()) {
                ctripEmptyStateView.setupCtripEmptyStateView(EmptyStateViewType.NO_NETWORK, "Base_Hybrid");
            }
            if (refreashClickListener != null) {
                ctripEmptyStateView.setRetryButtonText(getResources().getString(R.string.commom_list_loading_retry02),
                        new CtripEmptyStateView.OnEmptyStateViewClickListener() {
                            @Override
                            public void onClick() {
                                // The listener gets a null view here, unlike the refresh-button
                                // path, so it must not rely on its argument.
                                refreashClickListener.onClick(null);
                            }
                        });
            }
            if (!TextUtils.isEmpty(responseModel.getErrorInfo())) {
                ctripEmptyStateView.setSubText(responseModel.getErrorInfo(), "", "", null);
            }
            ctripEmptyStateView.showVerticalHolderView(true);
        }
    }
}
