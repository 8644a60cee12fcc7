/*
 * A React Native loading placeholder that stacks a loading view and a lazily built error view
 * inside one FrameLayout and switches between them. XML attributes give the resource ids and
 * whether an error view is allowed; the loading view is inflated once at construction, while
 * showErrorInfo inflates a fresh error view on every call. Text and listener setters store their
 * values in fields so that a newly inflated error view can pick them up. showLoading and showError
 * each bring their view to the front and hide the other one.
 */
package ctrip.android.reactnative.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.react.uimanager.PixelUtil;

import ctrip.android.reactnative.CRNConfig;
import ctrip.android.reactnative.R;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;

/**
 * 框架层提供的加载占位布局：
 * 有loading加载界面，有“加载失败”的文案，有刷新按钮。
 * loading布局和error布局的资源id通过xml属性指定。
 */
public class CtripLoadingLayout extends FrameLayout {
    public View loadingLayout;
    protected View errorLayout;
    private ImageView ivBack;
    private TextView errorText, loadingTextView, refreashBtn,tvTipsDescript;
    private int loadingLayoutId, errorLayoutId;
    private int bgColor;
    /**
     * Set only from the crn_show_error_layout attribute. While false, every error method returns
     * without doing anything.
     */
    private boolean hasErrorLayout = false;

    /**
     * Cached so that showErrorInfo can put them back on each new error view. The update* methods
     * change only the current views and do not write to this cache.
     */
    private String loadingFailedTextStr, loadingTextStr, retryTextStr;
    private View.OnClickListener backClickListener, refreashClickListener;

    /**
     * The loading view's own background, captured before any color is applied, so that
     * setBgColor(-1) can restore it.
     */
    private Drawable oldLoadingBg;

    public CtripLoadingLayout(Context context) {
        super(context);
        // No attributes are read here, so loadingLayoutId stays 0 and no loading view is inflated.
        setUpPartProcessLayout();
    }

    public CtripLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CRNLoadingLayout);
            if (typedArray != null) {
                hasErrorLayout = typedArray.getBoolean(R.styleable.CRNLoadingLayout_crn_show_error_layout, false);
                //获取loading布局资源id， 默认值为0
                loadingLayoutId = typedArray.getResourceId(R.styleable.CRNLoadingLayout_crn_loading_layout, 0);
                //获取error布局资源id， 默认值为0
                errorLayoutId = typedArray.getResourceId(R.styleable.CRNLoadingLayout_crn_error_layout, 0);

                typedArray.recycle();
            }
        }

        // Must run after the attributes are read, because the inflation depends on
        // loadingLayoutId.
        setUpPartProcessLayout();
    }

    public void hideError() {
        if (hasErrorLayout && errorLayout != null) {
            errorLayout.setVisibility(GONE);
        }
    }

    public void hideLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(GONE);
        }
        if(tvTipsDescript != null){
            // The tips line belongs to the loading view, so it is hidden together with it.
            tvTipsDescript.setVisibility(GONE);
        }
    }

    public void setAsLoadingComponent(boolean centerElement) {
        try {
            RelativeLayout gifLayout = (RelativeLayout) loadingLayout.findViewById(R.id.loading_rl_container);
            View gifView = loadingLayout.findViewById(R.id.gif_iv_load);
            int topMargin = 0;
            int centerGravity = Gravity.TOP;
            if (centerElement) {
                centerGravity = Gravity.CENTER;
                topMargin = 0;
            } else {
                // When not centred, the spinner sits at the top with a 180dp gap, converted to
                // pixels for the current screen density. Any failure in this method is swallowed.
                topMargin = (int) PixelUtil.toPixelFromDIP(180);
            }
            if (gifLayout != null) {
                gifLayout.setGravity(centerGravity);
            }
            if (gifView != null && gifView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) gifView.getLayoutParams()).topMargin = topMargin;
            }
        } catch (Exception e) {
        }
    }

    /*Set back click listener for the back imageView*/
    public void setBackClickListener(View.OnClickListener backClickListener) {
        this.backClickListener = backClickListener;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;

        if (loadingLayout != null) {
            // Any other value is used as a plain color. Color.WHITE is 0xFFFFFFFF, which equals -1
            // as an int, so passing white also restores the original background when one was
            // captured.
            if (bgColor == -1 && oldLoadingBg != null) {//-1 时恢复布局原有背景
                loadingLayout.setBackground(oldLoadingBg);
            } else {
                loadingLayout.setBackgroundColor(bgColor);
            }
        }
    }

    public void setErrorLayoutMarginTop(int topMargin) {
        if (errorLayout != null) {
            // The cast holds because showErrorInfo adds the error view with
            // FrameLayout.LayoutParams. Before the first showErrorInfo, errorLayout is null and
            // this does nothing.
            FrameLayout.LayoutParams errorLayoutParams =
                    (FrameLayout.LayoutParams) errorLayout.getLayoutParams();
            errorLayoutParams.topMargin = topMargin;
            errorLayout.requestLayout();
        }
    }


    public void setLoadingFailedText(String text) {
        if (errorText != null) {
            errorText.setText(text);
        }
        loadingFailedTextStr = text;
    }

    public void setLoadingLayoutMarginTop(int topMargin) {
        if (loadingLayout != null) {
            FrameLayout.LayoutParams loadingParams =
                    (FrameLayout.LayoutParams) loadingLayout.getLayoutParams();
            loadingParams.topMargin = topMargin;
            loadingLayout.requestLayout();
        }
    }

    public void setLoadingText(String text) {
        if (loadingTextView != null) {
            loadingTextView.setText(text);
        }
        loadingTextStr = text;
    }

    public void setRefreashBtnText(String text) {
        if (refreashBtn != null) {
            refreashBtn.setText(text);
        }
        retryTextStr = text;
    }

    public void setRefreashClickListener(OnClickListener listener) {
        refreashClickListener = listener;
    }

    /**
     * 显示加载动画下面的提示（仅在 xlg 日志开启时）
     */
    public void setTipsDescript(String msg){
        // Has an effect only when xlg logging is enabled and the loading view contains the tips
        // TextView. Otherwise msg is dropped.
        if(LogUtil.xlgEnabled()&&tvTipsDescript!=null){
            tvTipsDescript.setVisibility(VISIBLE);
            tvTipsDescript.setText(msg);
        }
    }

    protected void setUpPartProcessLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        loadingLayout = loadingLayoutId != 0 ? inflater.inflate(loadingLayoutId, null) : null;
        if (loadingLayout != null) {
            loadingTextView = loadingLayout.findViewById(R.id.load_layout_loading_text);
            //限制一下提示文案的宽度，不能超过屏幕的55%
            tvTipsDescript = loadingLayout.findViewById(R.id.loadingTipsDescript);
            if(tvTipsDescript!=null){
                // For example, on a 1080px wide screen the tips text is capped at 594px.
                tvTipsDescript.setMaxWidth((int)(DeviceUtil.getScreenWidth()*.55));
                tvTipsDescript.setVisibility(GONE);
            }
            oldLoadingBg = loadingLayout.getBackground();
        }

        // In the layout editor the view is inflated but never attached. It is also never attached
        // when no loading layout id was given.
        if (isInEditMode() || loadingLayout == null) {
            return;
        }
        addView(loadingLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void showError() {
        if (hasErrorLayout && errorLayout != null) {
            if (loadingLayout != null) {
                loadingLayout.setVisibility(GONE);
            }
            // Like the loading view, the error view is made clickable so that touches do not reach
            // the views underneath it.
            errorLayout.setClickable(true);//同样需要拦截点击
            errorLayout.setVisibility(VISIBLE);
            errorLayout.bringToFront();
        }
        // This callback runs even when no error view is shown.
        CRNConfig.getUiConfig().onShowError(getContext());
    }

    public void showErrorInfo(String errorMsg) {
        if (!hasErrorLayout) {
            return;
        }

        try {
            if (errorLayout != null) {
                // The previous error view is always detached first, so repeated calls do not stack
                // error views.
                removeView(errorLayout);
            }
            if (errorLayoutId <= 0 || getContext() == null) {
                return;
            }

            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            errorLayout = inflater.inflate(errorLayoutId, null);
            if (errorLayout != null) {
                refreashBtn = (TextView) errorLayout.findViewById(R.id.load_layout_refreash_btn);
                if (refreashBtn != null && !TextUtils.isEmpty(retryTextStr)) {
                    refreashBtn.setText(retryTextStr);
                }

                if (refreashBtn != null && refreashClickListener != null) {
                    // The wrapper reads the field when it is clicked, so a later listener set
                    // through setRefreashClickListener takes effect. It is attached only if a
                    // listener was already set when the view was inflated.
                    refreashBtn.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            refreashClickListener.onClick(v);
                        }
                    });
                }

                errorText = (TextView) errorLayout.findViewById(R.id.load_layout_error_text);
                if (errorText != null && !TextUtils.isEmpty(loadingFailedTextStr)) {
                    errorText.setText(loadingFailedTextStr);
                }
                // A non-empty errorMsg overrides the cached failure text, which in turn overrides
                // the layout's own default text.
                if (null != errorText && !TextUtils.isEmpty(errorMsg)) {
                    errorText.setText(errorMsg);
                }

                addView(errorLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
                showError();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    public void showLoading() {
        showLoading(false);
    }

    public void updateBtnErrText(String btnText) {
        if (refreashBtn != null) {
            refreashBtn.setText(btnText);
        }
    }

    public void updateErrorText(String error) {
        if (errorText != null) {
            errorText.setText(error);
        }
    }

    public void updateLoadingText(String loadingText) {
        if (loadingTextView != null) {
            loadingTextView.setText(loadingText);
        }
    }

    public void showLoading(boolean showBackImage) {
        if (ivBack == null) {
            // The back button is looked up once and then reused. Its listener is reassigned on
            // every call, so a listener set later is still used.
            ivBack = (ImageView) loadingLayout.findViewById(R.id.loading_back);
        }

        if (ivBack != null) {
            ivBack.setOnClickListener(backClickListener);
            ivBack.setVisibility(showBackImage ? VISIBLE : GONE);
        }

        if (loadingLayout != null) {
            loadingLayout.setClickable(true);
            loadingLayout.setVisibility(VISIBLE);
            loadingLayout.bringToFront();
        }
        if (hasErrorLayout && errorLayout != null) {
            errorLayout.setVisibility(GONE);
        }
    }
}
