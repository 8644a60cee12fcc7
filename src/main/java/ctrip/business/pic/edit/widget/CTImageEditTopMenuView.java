/*
 * Top bar of the image editor with back, next and delete buttons, an image count text and an
 * adjustable spacer. Button taps reach onClick, which drops fast repeated taps and then forwards
 * the tap to the registered ImageEditTopMenuListener. The setters adjust the labels, the delete
 * button's visibility, the spacer height and the next button's theme background.
 */
package ctrip.business.pic.edit.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ctrip.android.commoncomponent.R;
import ctrip.business.pic.edit.imagesedit.manager.CTMultipleImagesThemeColorManager;
import ctrip.common.util.CheckDoubleClick;

/**
 * @Package: ctrip.business.pic.edit.widget
 * @Description:图片编辑，顶部布局
 * @关键类：CTImageEditTopMenuView
 * @描述: 图片编辑顶部布局
 */
public class CTImageEditTopMenuView extends FrameLayout implements View.OnClickListener {
    private TextView nextBtn;
    private TextView numberTv;          //选取的图片数量
    private View backBtn, deleteBtn;
    private View offsetView;

    private ImageEditTopMenuListener listener;

    public CTImageEditTopMenuView(@NonNull Context context) {
        super(context);
        initView();
    }

    public CTImageEditTopMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View rootView = inflater.inflate(R.layout.common_multiple_edit_images_top_menu, this, true);
        nextBtn = rootView.findViewById(R.id.edit_images_next_btn);
        numberTv = rootView.findViewById(R.id.edit_images_number_tv);
        backBtn = rootView.findViewById(R.id.edit_images_back_btn);
        deleteBtn = rootView.findViewById(R.id.edit_images_delete_btn);
        offsetView = rootView.findViewById(R.id.edit_images_top_menu_offset);

        backBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch checks CheckDoubleClick before forwarding, so a quick second tap is ignored.
        if (v == backBtn) {
            if(CheckDoubleClick.isFastDoubleClick()){
                return;
            }
            // Without a registered listener, a tap is silently dropped.
            if (listener != null) {
                listener.onBackBtnClick();
            }
        } else if (v == nextBtn) {
            if(CheckDoubleClick.isFastDoubleClick()){
                return;
            }
            if (listener != null) {
                listener.onNextBtnClick();
            }
        } else if (v == deleteBtn){
            if(CheckDoubleClick.isFastDoubleClick()){
                return;
            }
            if (listener != null) {
                listener.onDeleteBtnClick();
            }
        }
    }

    public void setDeleteBtnViewVisibility(boolean showDeleteBtn){
        // Hiding uses INVISIBLE rather than GONE, so the button keeps its space and the other
        // items don't shift.
        deleteBtn.setVisibility(showDeleteBtn ? VISIBLE : INVISIBLE);
    }

    public void setImageEditTopMenuListener(ImageEditTopMenuListener listener) {
        this.listener = listener;
    }

    public void setNextTv(String value) {
        // A null or empty label falls back to the default "下一步" (next).
        if (TextUtils.isEmpty(value)) {
            value = "下一步";
        }
        nextBtn.setText(value);
    }

    public void setNumberTv(String string) {
        numberTv.setText(string);
    }

    public void setOffsetHeight(int offset) {
        ViewGroup.LayoutParams params = offsetView.getLayoutParams();
        // The height is in pixels and directly sets how tall the spacer is.
        params.height = offset;
        offsetView.setLayoutParams(params);
    }

    public void setThemeColorManager(CTMultipleImagesThemeColorManager mThemeColorManager) {
        nextBtn.setBackground(mThemeColorManager.getButtonBgDrawable(getContext()));
    }

    /**
     * Called from onClick on the UI thread, once per accepted tap.
     */
    public interface ImageEditTopMenuListener {
        void onNextBtnClick();
        void onBackBtnClick();
        void onDeleteBtnClick();
    }

}
