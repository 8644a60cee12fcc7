/*
 * A map route bar view that inflates its own layout and exposes a back button, a two-choice
 * driving/walking selector, and an optional prompt line. Callers wire behaviour through setters:
 * an explicit Java listener passed to setBackClickListener or showNavBarChoices always takes
 * precedence, and the matching RN-style listener field is consulted only when that argument is
 * null. Both click paths also log the same usage metric, tagged with mBizType and an action type.
 * When setFromCRN(true) is set, every layout request is also followed by a posted re-measure and
 * re-layout at the current bounds.
 */
package ctrip.android.map;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ctrip.android.basebusiness.utils.ResoucesUtils;
import ctrip.foundation.util.UBTLogUtil;

import java.util.HashMap;
import java.util.Map;

public class CtripMapNavBarView extends FrameLayout {
    private View mBackView;
    private RadioGroup mNavBarGroup;
    private TextView mNavBarPrompt;
    private View mEmptyView;
    private RadioButton mLeftRadioBtn;
    private RadioButton mRightRadioBtn;
    private View navBarRadioReplacementView;
    private boolean mInitTypeDone;
    private boolean mFromCRN = false;
    public String mBizType;

    public OnRNBackBtnClickListener mRNBackBtnClickListener;
    public OnRNNavBarTypeSelectListener mRNNavBarSelectListener;

    /**
     * Re-measures with EXACTLY specs built from the current width and height, then lays out at the
     * current position, so the view keeps its present size and bounds.
     */
    private final Runnable measureAndLayout = new Runnable() {
        @Override
        public void run() {
            measure(
                    View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(getHeight(), View.MeasureSpec.EXACTLY));
            layout(getLeft(), getTop(), getRight(), getBottom());
        }
    };

    public CtripMapNavBarView(@NonNull Context context) {
        super(context);
        initViews();
    }

    public CtripMapNavBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CtripMapNavBarView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    /**
     * Caches child views from the inflated layout; the getters and setters below use these fields.
     * The prompt and its spacer start hidden, and mInitTypeDone stays false until
     * setSelectRouterType runs.
     */
    private void initViews() {
        inflate(getContext(), R.layout.cmap_navbar_view, this);
        mBackView = this.findViewById(R.id.navBarBack);
        mNavBarGroup = this.findViewById(R.id.navBarRadio);
        mNavBarPrompt = this.findViewById(R.id.navBarPrompt);
        mEmptyView = this.findViewById(R.id.marginEmptyView);
        mLeftRadioBtn = this.findViewById(R.id.navBarDrive);
        mRightRadioBtn = this.findViewById(R.id.navBarWalk);
        navBarRadioReplacementView = this.findViewById(R.id.navBarRadio_replacement_view);

        mNavBarPrompt.setVisibility(GONE);
        mEmptyView.setVisibility(GONE);
        mInitTypeDone = false;
    }

    public View getBackView() {
        return mBackView;
    }

    /**
     * Any checked id other than navBarDrive maps to WALKING, including -1 when nothing is checked.
     * DRIVING is returned only when the drive button is checked or the group is null.
     */
    public CtripMapRouterModel.RouterType getCurrentNavrBarType() {
        if (mNavBarGroup != null) {
            if (mNavBarGroup.getCheckedRadioButtonId() == R.id.navBarDrive) {
                return CtripMapRouterModel.RouterType.DRIVING;
            } else {
                return CtripMapRouterModel.RouterType.WALKING;
            }
        }
        return CtripMapRouterModel.RouterType.DRIVING;
    }

    public View getNavBar() {
        return mNavBarGroup;
    }

    public void hideNarbarBack() {
        if (mBackView != null) {
            mBackView.setVisibility(GONE);
        }
    }

    /**
     * Swaps the radio group for its replacement view; showNavBarChoices swaps them back.
     */
    public void hideNavBarChoice() {
        if (mNavBarGroup != null) {
            mNavBarGroup.setVisibility(GONE);
            navBarRadioReplacementView.setVisibility(VISIBLE);
        }
    }

    public boolean isBackViewVisible() {
        boolean isVisible = false;
        if (mBackView != null) {
            isVisible = mBackView.getVisibility() == VISIBLE;
        }
        return isVisible;
    }

    public boolean isInitTypeDone() {
        return mInitTypeDone;
    }

    public boolean isNavBarVisible() {
        boolean isVisible = false;
        if (mNavBarGroup != null) {
            isVisible = (mNavBarGroup.getVisibility() == VISIBLE);
        }
        return isVisible;
    }


    /**
     * During the super constructor both mFromCRN and measureAndLayout are unset, but mFromCRN
     * reads as false there, so nothing is posted before setFromCRN(true).
     */
    @Override
    public void requestLayout() {
        super.requestLayout();
        if (mFromCRN) {
            post(measureAndLayout);
        }
    }

    public void setBackClickListener(final View.OnClickListener listener) {
        if (mBackView != null) {
            // The RN listener field is read at click time, so assigning it after this call still
            // takes effect as long as listener is null. The metric is logged on every click,
            // whichever listener ran.
            mBackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(v);
                    } else {
                        if (mRNBackBtnClickListener != null) {
                            mRNBackBtnClickListener.onClick(CtripMapNavBarView.this);
                        }
                    }
                    Map<String, Object> map = new HashMap<>();
                    map.put("biztype", mBizType);
                    map.put("type", "back");
                    UBTLogUtil.logMetric("o_map_component_operation_click", 1, map);
                }
            });
        }
    }

    public void setFromCRN(boolean fromCRN) {
        mFromCRN = fromCRN;
    }

    public void setNavBarChoiceText(String driving, String walk) {
        // With both arguments null, the buttons show only their fixed labels and no subtitle line.
        if (driving == null && walk == null) {
            if (mLeftRadioBtn != null) {
                // 驾车
                mLeftRadioBtn.setText("\u9a7e\u8f66");
            }
            if (mRightRadioBtn != null) {
                // 步行
                mRightRadioBtn.setText("\u6B65\u884c");
            }
        } else {
            driving = driving == null ? "" : driving;
            walk = walk == null ? "" : walk;
            int drivingLen = driving.length();
            int walkLen = walk.length();
            int maxLen = Math.max(drivingLen, walkLen);
            // Only the shorter subtitle is padded with backspace characters. For example, driving
            // "abc" and walk "a" give maxLen 3 and suffix 2, so the loop runs once. walk first
            // becomes "a" plus four backspaces, then three more are prepended, for length 8.
            if (drivingLen < maxLen) {
                int suffix = maxLen - drivingLen;
                String empty = "";
                for (int i = 0; i < suffix / 2; i++) {
                    empty += "\b\b";
                }
                driving = driving + empty + "\b\b";
                driving = "\b" + empty + driving;
            } else if (walkLen < maxLen) {
                int suffix = maxLen - walkLen;
                String empty = "";
                for (int i = 0; i < suffix / 2; i++) {
                    empty += "\b\b";
                }
                walk = walk + empty + "\b\b";
                walk = "\b" + empty + walk;
            }

            if (mLeftRadioBtn != null) {
                // A newline and subtitle are appended only when either subtitle is non-empty;
                // maxLen 0 leaves the bare label. indexOf finds where the subtitle starts, so the
                // 11dp size span covers only that part.
                String str = "\u9a7e\u8f66" + (maxLen > 0 ? "\n" : "") + driving;
                SpannableString ss = new SpannableString(str);
                AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(ResoucesUtils.getPixelFromDip(11f));//设置字体大小
                int start = str.indexOf(driving);
                ss.setSpan(absoluteSizeSpan, start, start + driving.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mLeftRadioBtn.setText(ss);
            }
            if (mRightRadioBtn != null) {
                String str = "\u6B65\u884c" + (maxLen > 0 ? "\n" : "") + walk;
                SpannableString ss = new SpannableString(str);
                AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(ResoucesUtils.getPixelFromDip(11f));//设置字体大小
                int start = str.indexOf(walk);
                ss.setSpan(absoluteSizeSpan, start, start + walk.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mRightRadioBtn.setText(ss);
            }
        }
    }

    public void setRNBackBtnClickListener(OnRNBackBtnClickListener RNBackBtnClickListener) {
        mRNBackBtnClickListener = RNBackBtnClickListener;
    }

    public void setRNNavBarSelectListener(OnRNNavBarTypeSelectListener RNNavBarSelectListener) {
        mRNNavBarSelectListener = RNNavBarSelectListener;
    }

    /**
     * The flag is set even when type is null or the selection does not change. A RadioGroup check
     * that changes the selection fires the listener installed by showNavBarChoices, so that
     * listener and the metric also run for programmatic selection.
     */
    public void setSelectRouterType(CtripMapRouterModel.RouterType type) {
        if (mNavBarGroup != null) {
            mInitTypeDone = true;
            if (type == CtripMapRouterModel.RouterType.DRIVING) {
                mNavBarGroup.check(R.id.navBarDrive);
            } else if (type == CtripMapRouterModel.RouterType.WALKING) {
                mNavBarGroup.check(R.id.navBarWalk);
            }
        }
    }

    public void showNavBarChoices(final OnNavBarTypeSelectListener listener) {
        if (mNavBarGroup != null) {
            mNavBarGroup.setVisibility(VISIBLE);
            navBarRadioReplacementView.setVisibility(GONE);
            // Replaces any earlier checked-change listener. Without a Java listener, the RN
            // listener receives the type's mName string instead of the enum.
            mNavBarGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                    if (listener != null) {
                        listener.navBarTypeSelect(
                                checkedId == R.id.navBarDrive ?
                                        CtripMapRouterModel.RouterType.DRIVING :
                                        CtripMapRouterModel.RouterType.WALKING
                        );
                    } else {
                        if (mRNNavBarSelectListener != null) {
                            mRNNavBarSelectListener.navBarTypeSelect(
                                    CtripMapNavBarView.this,
                                    checkedId == R.id.navBarDrive ?
                                            CtripMapRouterModel.RouterType.DRIVING.mName :
                                            CtripMapRouterModel.RouterType.WALKING.mName
                            );
                        }
                    }
                    Map<String, Object> map = new HashMap<>();
                    map.put("biztype", mBizType);
                    map.put("type", "navi");
                    UBTLogUtil.logMetric("o_map_component_operation_click", 1, map);
                }
            });
        }
    }

    /**
     * The spacer view is shown and hidden together with the prompt text.
     */
    public void showNavBarMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            if (mNavBarPrompt != null) {
                mNavBarPrompt.setVisibility(GONE);
            }
            mEmptyView.setVisibility(GONE);
        } else {
            mNavBarPrompt.setVisibility(VISIBLE);
            mEmptyView.setVisibility(VISIBLE);
            mNavBarPrompt.setText(message);
        }
    }

    public interface OnNavBarTypeSelectListener {
        void navBarTypeSelect(CtripMapRouterModel.RouterType routerType);
    }


    public interface OnRNBackBtnClickListener {
        void onClick(CtripMapNavBarView navBarView);
    }

    public interface OnRNNavBarTypeSelectListener {
        void navBarTypeSelect(CtripMapNavBarView navBarView, String routerType);
    }
}
