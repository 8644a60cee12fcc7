/*
 * Places location tags over the image in the edit view and stores each tag's position as fractions
 * of the image frame, so the position can be restored. addStickerTagView adds a hidden tag view
 * and waits for its first layout pass. At that point the view has been measured, so calculate
 * positions it, addListener wires its delete, edit, flip and move callbacks, and the view is made
 * visible. Editing takes two steps: onEdit records the tag being edited and opens the place
 * picker, and the next addStickerTagView call removes that tag and passes its stored position and
 * side to the new model. allTagModels is the caller's list, and it is swapped in on every
 * addStickerTagView call.
 */
package ctrip.business.pic.edit.tags;

import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import ctrip.business.pic.edit.CTImageEditView;
import ctrip.business.pic.edit.imagesedit.ICTMultipleImagesEdit;
import ctrip.business.pic.edit.imagesedit.utils.MultipleImagesEditLogUtil;
import ctrip.business.pic.edit.imagesedit.utils.MultipleImagesEditUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @Package: ctrip.business.pic.edit.tags
 * @Description:图片编辑，打点类
 */
public class CTImageEditTagsHelper {

    /**
     * Container for the tag views, which are added as its children; the image frame also comes
     * from its image edit helper.
     */
    private CTImageEditView mImageEditView;

    /**
     * The caller's model list, replaced by reference in addStickerTagView; deleteTag removes
     * models from it, so the caller sees those removals.
     */
    private List<CTAddTagModel> allTagModels = new ArrayList<>();
    /**
     * Set only by onEdit and cleared by clearTagEditingState; addStickerTagView treats the call as
     * a replacement only when this and editingItemTagView are both non-null.
     */
    private CTAddTagModel editingCTAddTagModel;     //正在编辑的对像，编辑后删除该对象重新添加一个新的
    private CTImageEditTagView editingItemTagView;  //正在编辑的View,编辑完成后删除该view,重新添加一个新的
    /**
     * Null until the first addStickerTagView call, so every callback checks it before logging.
     */
    private ICTMultipleImagesEdit ictMultipleImagesEdit;

    public CTImageEditTagsHelper(CTImageEditView imageView) {
        this.mImageEditView = imageView;
    }

    /**
     * 计算坐标和文案角度
     *
     * @param itemTagView
     * @param model
     */
    private void calculate(CTImageEditTagView itemTagView, CTAddTagModel model) {
        // Must run after layout, because it reads the view's measured width and laid-out height.
        int tagWidth = itemTagView.getMeasuredWidth();
        int tagHeight = itemTagView.getHeight();

        RectF frame = getFrame();
        float x = 0, y = 0;
        int circleRaidus = itemTagView.circleradius;
        boolean isRight = false;

        // A stored fraction of 0 on either axis is treated as "never placed", so the tag is
        // centred again.
        if (model.getPointPercentX() > 0 && model.getPointPercentY() > 0) {
            //已经计算过，再次还原
            isRight = model.isRight();
            y = frame.top + frame.height() * model.getPointPercentY();
            if (isRight) {
                //右边
                int margin = (int) (frame.width() * model.getPointPercentX() + circleRaidus - tagWidth);
                if (margin < 0) {
                    //超出图片剔边后需要将文案的width 减少左边移出来的距离
                    itemTagView.setTextViewWidth((int) (frame.width() * model.getPointPercentX() - circleRaidus - itemTagView.getCircleViewWidth() - itemTagView.getLeftImageWidth()));
                    margin = 0;
                }
                x = frame.left + margin;
            } else {
                //左边
                x = frame.left + frame.width() * model.getPointPercentX() - itemTagView.circleradius;
            }
        } else {
            //第一次计算，定位居中，默认左边显示
            isRight = false;
            // Centres the tag horizontally in the edit view. Example: view width 1080, tag width
            // 400 gives x = 340. With frame.left 0, width 1080 and radius 10, the stored fraction
            // is 350/1080 ≈ 0.324.
            x = mImageEditView.getWidth() / 2.0F - tagWidth / 2.0F;
            y = mImageEditView.getHeight() / 2.0F;
            model.setPointPercentX(((x - frame.left + circleRaidus) / frame.width()));
            model.setPointPercentY((y - frame.top) / frame.height());
            model.setRight(false);
            //不超出图片左边界
            if (x < frame.left) {
                x = frame.left;
            }
        }
        // Left-side tags that would pass the frame's right edge get their text narrowed. Example:
        // frame.right 1000, x 800, tag width 300 gives 200 px of room, so the text width becomes
        // 200 minus the circle and left image widths.
        if (!isRight) {
            float rightMargin = frame.right - x;
            if (rightMargin < tagWidth) {
                itemTagView.setTextViewWidth((int) rightMargin - itemTagView.getCircleViewWidth() - itemTagView.getLeftImageWidth());
            }
        }
        itemTagView.setTranslationX(x);
        // Centres the tag vertically on y.
        itemTagView.setTranslationY(y - tagHeight / 2);
    }

    /**
     * Every tag position in this class is computed against this rectangle.
     */
    public RectF getFrame() {
        return mImageEditView.getImageEditHelper().getFrame();
    }

    /**
     * 取消正在编辑的对象
     */
    public void clearTagEditingState() {
        // After this call, the next addStickerTagView only adds a tag and removes none.
        editingItemTagView = null;
        editingCTAddTagModel = null;
    }

    private void addListener(final CTImageEditTagView itemTagView, final CTAddTagModel ctAddTagModel, final String selectTagUrl) {
        itemTagView.setEditTagPopupWindowListener(new CTImageEditTagPopupWindow.EditTagPopupWindowListener() {
            @Override
            public void onDelete() {
                deleteTag(itemTagView, ctAddTagModel);
                if (null != ictMultipleImagesEdit){
                    MultipleImagesEditLogUtil.locationDeleteLog(ictMultipleImagesEdit.getBaseLogMap());
                }
            }

            @Override
            public void onEdit() {
                if (null != ictMultipleImagesEdit){
                    MultipleImagesEditLogUtil.locationEditLog(ictMultipleImagesEdit.getBaseLogMap());
                }
                // The picker opens first, and the editing pair is recorded after it; the result
                // arrives through a later addStickerTagView call.
                MultipleImagesEditUtil.gotoSelectPoi(itemTagView.getContext(), selectTagUrl);
                /**
                 * 编辑到选择poi后，poi完成交互后返回结果，调用addStickerTagView方法，先删除编辑点，然后插入一个新的点
                 */
                editingCTAddTagModel = ctAddTagModel;
                editingItemTagView = itemTagView;

            }

            @Override
            public void onFlip() {

                if (null != ictMultipleImagesEdit){
                    MultipleImagesEditLogUtil.locationOverturnLog(ictMultipleImagesEdit.getBaseLogMap());
                }
                flip(itemTagView, ctAddTagModel);
            }

            @Override
            public void onTouchMove() {
                if (null != ictMultipleImagesEdit){
                    ictMultipleImagesEdit.hasEditAction();
                }
            }
        });
    }

    /**
     * Switches the tag's side and shifts the stored point by the view width minus the radius.
     * Example: frame width 1000, fraction 0.2, view width 300, radius 10: switching to the right
     * gives (200+290)/1000 = 0.49, and switching back gives 0.2 again.
     */
    private void flip(CTImageEditTagView itemTagView, CTAddTagModel model) {
        RectF frame = getFrame();
        int circleRaidus = itemTagView.circleradius;
        //获取翻转后的 坐标x
        boolean isRight = !model.isRight();
        float pointPercentX = frame.width() * model.getPointPercentX();

        if (isRight) {
            //若翻转后向右（点位在右，文本向左侧偏移）,那么点位在右应该加放整个View的宽度
            model.setPointPercentX((pointPercentX + itemTagView.getWidth() - circleRaidus) / frame.width());
        } else {
            //若翻转后向左（点位在左，文本向右侧偏移）,那么点位在左应该减去整个View的宽度
            model.setPointPercentX((pointPercentX - itemTagView.getWidth() + circleRaidus) / frame.width());
        }
        model.setRight(isRight);
        itemTagView.setShowRightOrLeft(isRight);
    }

    public void removeAllStickerTagView() {
        // Matching views are collected first, because removing them inside the index loop would
        // shift the indices and skip children; models and editing state are left untouched.
        List<CTImageEditTagView> tagViewList = new ArrayList<>();
        for (int i = 0; i < mImageEditView.getChildCount(); i++) {
            View view = mImageEditView.getChildAt(i);
            if (view instanceof CTImageEditTagView) {
                tagViewList.add((CTImageEditTagView) view);
            }
        }
        for (CTImageEditTagView tagView : tagViewList) {
            mImageEditView.removeView(tagView);
        }
    }

    public void addStickerTagView(ICTMultipleImagesEdit edit, List<CTAddTagModel> allTagModels, final CTAddTagModel ctAddTagModel, final String selectTagUrl) {
        this.allTagModels = allTagModels;
        this.ictMultipleImagesEdit = edit;
        // Only a pending edit (both fields set) makes this call a replacement of an existing tag.
        if (null != editingCTAddTagModel && null != editingItemTagView) {
            deleteTag(editingItemTagView, editingCTAddTagModel);
            //更新坐标和左右信息
            ctAddTagModel.setPointPercentX(editingCTAddTagModel.getPointPercentX());
            ctAddTagModel.setPointPercentY(editingCTAddTagModel.getPointPercentY());
            ctAddTagModel.setRight(editingCTAddTagModel.isRight());
            //清楚正在编辑的信息,防止重复移除
            clearTagEditingState();
        }
        final CTImageEditTagView itemTagView = new CTImageEditTagView(mImageEditView.getContext());
        mImageEditView.addView(itemTagView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Kept hidden until calculate has positioned it, so it never shows at its unpositioned
        // spot.
        itemTagView.setVisibility(View.INVISIBLE);
        itemTagView.setData(ctAddTagModel,getFrame());
        itemTagView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Unregistering first makes positioning and listener wiring happen once; otherwise
                // every later layout pass would repeat them.
                itemTagView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                calculate(itemTagView, ctAddTagModel);
                addListener(itemTagView, ctAddTagModel, selectTagUrl);
                itemTagView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Exceptions are printed and swallowed; if removeView throws, the model stays in the list.
     */
    private void deleteTag(CTImageEditTagView itemTagView, CTAddTagModel ctAddTagModel) {
        //先删除,在重新添加
        try {
            mImageEditView.removeView(itemTagView);
            allTagModels.remove(ctAddTagModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
