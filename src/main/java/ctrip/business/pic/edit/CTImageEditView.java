package ctrip.business.pic.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import ctrip.business.pic.edit.config.CTImageEditWatermarkConfig;
import ctrip.business.pic.edit.imagesedit.ICTMultipleImagesEdit;
import ctrip.business.pic.edit.imagesedit.model.CTImageFilterModel;
import ctrip.business.pic.edit.stickerv2.model.StickerItemModel;
import ctrip.business.pic.edit.stickerv2.templates.StickerTemplateView;
import ctrip.business.pic.edit.tags.CTAddTagModel;
import ctrip.business.pic.edit.tags.CTImageEditTagsHelper;
import ctrip.business.pic.edit.watermark.CTImageEditWatermarkHelper;
import ctrip.foundation.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The editing canvas: shows the picture fitted in the view and lets the user doodle, paint
 * mosaic, clip and turn it (by the mode set), put texts and stickers on it, and place tags and a
 * watermark over it; saveBitmap draws all of it into a bitmap of the picture's own size.
 */
public class CTImageEditView extends FrameLayout {

    public interface CaptureLister {
        /** Something was drawn, clipped, turned, added or removed. */
        void doAction();

        /** A text or sticker was put on the picture. */
        void onStickerShow();

        /** A tap on the picture with no tool chosen. */
        void onTouchDown();
    }

    private static final int DOODLE_COLOR = Color.RED;

    private final CTImageEditHelper mHelper = new CTImageEditHelper();
    private final CTImageEditTagsHelper mTagsHelper = new CTImageEditTagsHelper(this);
    private final CTImageEditWatermarkHelper mWatermarkHelper = new CTImageEditWatermarkHelper(this);
    private final List<View> mStickerViews = new ArrayList<>();
    private final Paint mClipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CTImageEditMode mMode = CTImageEditMode.NONE;
    private CaptureLister mCaptureLister;
    private CTImageFilterModel mFilterModel;
    /** The view only shows the picture (a page of the multi-image editor): no clip frame, no touch. */
    private boolean mCancelClipRect;
    /** Whether the clip frame's size may be dragged, besides its place. */
    private boolean mClipResizable = true;
    private int[] mInsets = {0, 0};

    private float mDownX, mDownY, mLastX, mLastY;
    private boolean mMoved, mResizing;
    private CTImageEditHelper.Stroke mStroke;

    public CTImageEditView(Context context) {
        this(context, null);
    }

    public CTImageEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CTImageEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    public CTImageEditHelper getImageEditHelper() {
        return mHelper;
    }

    public void setCaptureLister(CaptureLister lister) {
        mCaptureLister = lister;
    }

    private void onAction() {
        if (mCaptureLister != null) {
            mCaptureLister.doAction();
        }
    }

    /**
     * Shows the picture with nothing drawn on it yet; texts, stickers, tags and watermark stay.
     */
    public void setImageBitmap(Bitmap bitmap) {
        mHelper.setImage(bitmap);
        if (mMode == CTImageEditMode.CLIP) {
            mHelper.resetClip();
        }
        layoutImage();
        invalidate();
    }

    /** True while no picture has been set. */
    public boolean isDefaultBitmap() {
        return mHelper.getImage() == null;
    }

    private void layoutImage() {
        mHelper.layout(0, mInsets[0], getWidth(), getHeight() - mInsets[1]);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    public CTImageEditMode getMode() {
        return mMode;
    }

    /**
     * Leaving clip mode drops a clip frame that was not applied; entering it shows a new one.
     */
    public void setMode(CTImageEditMode mode) {
        if (mMode == CTImageEditMode.CLIP && mode != CTImageEditMode.CLIP) {
            mHelper.cancelClip();
        }
        setMode2(mode);
        if (mode == CTImageEditMode.CLIP) {
            mHelper.resetClip();
        }
        invalidate();
    }

    /** Sets the mode only. */
    public void setMode2(CTImageEditMode mode) {
        mMode = mode == null ? CTImageEditMode.NONE : mode;
        mStroke = null;
    }

    // ---- doodle and mosaic

    public boolean isDoodleEmpty() {
        return mHelper.doodles.isEmpty();
    }

    public boolean isMosaicEmpty() {
        return mHelper.mosaics.isEmpty();
    }

    public void undoDoodle() {
        if (!mHelper.doodles.isEmpty()) {
            mHelper.doodles.remove(mHelper.doodles.size() - 1);
            invalidate();
            onAction();
        }
    }

    public void undoMosaic() {
        if (!mHelper.mosaics.isEmpty()) {
            mHelper.mosaics.remove(mHelper.mosaics.size() - 1);
            invalidate();
            onAction();
        }
    }

    public void cancelDoodle() {
        mHelper.doodles.clear();
        invalidate();
    }

    public void cancelMosaic() {
        mHelper.mosaics.clear();
        invalidate();
    }

    // ---- clip and rotate

    /** Width over height of the clip frame; 0 or less frees it. */
    public void setClipRatio(float ratio) {
        mHelper.setClipRatio(ratio > 0 ? ratio : null);
    }

    /**
     * resizable: whether the clip frame's size may be dragged; insets: the top and bottom room
     * (pixels) the picture leaves for menus.
     */
    public void setClipConfig(boolean resizable, int[] insets) {
        mClipResizable = resizable;
        if (insets != null && insets.length >= 2) {
            mInsets = insets;
        }
        layoutImage();
    }

    public void setCancelClipRect(boolean cancelClipRect) {
        mCancelClipRect = cancelClipRect;
        invalidate();
    }

    public void resetClip() {
        resetClip(0);
    }

    /**
     * Lays the picture out again and puts the clip frame back to the largest centred one of the
     * clip ratio; nothing in other modes. The argument is not used.
     */
    public void resetClip(int unused) {
        layoutImage();
        if (mMode == CTImageEditMode.CLIP) {
            mHelper.resetClip();
            onAction();
        }
        invalidate();
    }

    public void doClip() {
        mHelper.doClip();
        layoutImage();
        invalidate();
    }

    public void cancelClip() {
        mHelper.cancelClip();
        invalidate();
    }

    public void doRotate() {
        mHelper.rotate();
        layoutImage();
        invalidate();
        onAction();
    }

    // ---- texts and stickers

    /**
     * Puts a text on the middle of the picture, ready to type in; the user drags it around.
     */
    public void addStickerText(CTImageEditText text) {
        EditText view = new EditText(getContext());
        view.setText(text.getText());
        view.setTextColor(text.getColor());
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        view.setBackgroundColor(Color.TRANSPARENT);
        view.setGravity(Gravity.CENTER);
        addSticker(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        view.requestFocus();
    }

    /**
     * Puts a sticker of the given template on the middle of the picture, at the sticker's size.
     */
    public void addStickerV2(StickerTemplateView stickerView, StickerItemModel model) {
        stickerView.setData(model);
        int width = StickerTemplateView.toPX(model.getWidth());
        int height = StickerTemplateView.toPX(model.getHeight());
        addSticker(stickerView, new LayoutParams(width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT,
                height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    private void addSticker(final View view, LayoutParams params) {
        view.setOnTouchListener(new OnTouchListener() {
            float lastX, lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        v.setTranslationX(v.getTranslationX() + event.getRawX() - lastX);
                        v.setTranslationY(v.getTranslationY() + event.getRawY() - lastY);
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });
        addView(view, params);
        mStickerViews.add(view);
        if (mCaptureLister != null) {
            mCaptureLister.onStickerShow();
        }
        onAction();
    }

    public int getAllStickerViewSize() {
        return mStickerViews.size();
    }

    public void removeLastStickerView() {
        if (!mStickerViews.isEmpty()) {
            removeView(mStickerViews.remove(mStickerViews.size() - 1));
            onAction();
        }
    }

    public void clearAllStickerView() {
        for (View view : mStickerViews) {
            removeView(view);
        }
        mStickerViews.clear();
    }

    /** Takes off the texts left empty, so they are not saved. */
    public void checkSavedNullSticker() {
        for (View view : new ArrayList<>(mStickerViews)) {
            if (view instanceof EditText && ((EditText) view).getText().toString().trim().isEmpty()) {
                removeView(view);
                mStickerViews.remove(view);
            }
        }
    }

    // ---- tags, watermark, filter

    public void addStickerTagView(ICTMultipleImagesEdit edit, List<CTAddTagModel> models, CTAddTagModel model, String selectTagUrl) {
        mTagsHelper.addStickerTagView(edit, models, model, selectTagUrl);
    }

    public void removeAllStickerTagView() {
        mTagsHelper.removeAllStickerTagView();
    }

    public void addWatermark(CTImageEditWatermarkConfig config) {
        layoutImage();
        mWatermarkHelper.addWatermarkView(config);
    }

    /** The filter the shown picture has had put on it; null for none. */
    public CTImageFilterModel getFilterModel() {
        return mFilterModel;
    }

    public void setNewFilterModel(CTImageFilterModel model) {
        if (model == null) {
            mFilterModel = null;
            return;
        }
        // A copy, so later changes to the image's model show as a difference.
        mFilterModel = new CTImageFilterModel();
        mFilterModel.setFilterName(model.getFilterName());
        mFilterModel.setStrength(model.getStrength());
        mFilterModel.setAppliedName(model.getAppliedName());
    }

    // ---- output

    /**
     * The picture with its strokes, and the texts, stickers, tags and watermark over it, at the
     * picture's size (the clip frame's part of it in clip mode); null without a picture.
     */
    public Bitmap saveBitmap() {
        Bitmap image = mHelper.getImage();
        if (image == null) {
            return null;
        }
        Bitmap out = mHelper.render();
        RectF frame = mHelper.getFrame();
        if (getChildCount() > 0 && !frame.isEmpty()) {
            Canvas canvas = new Canvas(out);
            float scale = 1f / mHelper.getScale();
            canvas.scale(scale, scale);
            canvas.translate(-frame.left, -frame.top);
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() != VISIBLE) {
                    continue;
                }
                canvas.save();
                canvas.translate(child.getLeft() + child.getTranslationX(), child.getTop() + child.getTranslationY());
                child.draw(canvas);
                canvas.restore();
            }
        }
        RectF clip = mHelper.getClip();
        if (mMode == CTImageEditMode.CLIP && clip != null) {
            int l = Math.max(0, Math.round(clip.left));
            int t = Math.max(0, Math.round(clip.top));
            return Bitmap.createBitmap(out, l, t, Math.max(1, Math.min(out.getWidth() - l, Math.round(clip.width()))),
                    Math.max(1, Math.min(out.getHeight() - t, Math.round(clip.height()))));
        }
        return out;
    }

    public void release() {
        mHelper.setImage(null);
        clearAllStickerView();
        removeAllViews();
    }

    // ---- drawing and touch

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap image = mHelper.getImage();
        RectF frame = mHelper.getFrame();
        if (image == null || image.isRecycled() || frame.isEmpty()) {
            return;
        }
        float scale = mHelper.getScale();
        canvas.save();
        canvas.translate(frame.left, frame.top);
        canvas.scale(scale, scale);
        canvas.drawBitmap(image, 0, 0, null);
        mHelper.drawStrokes(canvas);
        canvas.restore();
        RectF clip = mHelper.getClip();
        if (mMode == CTImageEditMode.CLIP && clip != null && !mCancelClipRect) {
            RectF c = new RectF(frame.left + clip.left * scale, frame.top + clip.top * scale,
                    frame.left + clip.right * scale, frame.top + clip.bottom * scale);
            mClipPaint.setStyle(Paint.Style.FILL);
            mClipPaint.setColor(0x99000000);
            canvas.drawRect(frame.left, frame.top, frame.right, c.top, mClipPaint);
            canvas.drawRect(frame.left, c.bottom, frame.right, frame.bottom, mClipPaint);
            canvas.drawRect(frame.left, c.top, c.left, c.bottom, mClipPaint);
            canvas.drawRect(c.right, c.top, frame.right, c.bottom, mClipPaint);
            mClipPaint.setStyle(Paint.Style.STROKE);
            mClipPaint.setStrokeWidth(DeviceUtil.getPixelFromDip(2));
            mClipPaint.setColor(Color.WHITE);
            canvas.drawRect(c, mClipPaint);
        }
    }

    /**
     * Doodle and mosaic modes draw where the finger goes; clip mode drags the clip frame (its
     * bottom-right corner resizes it); a tap turns the picture in rotate mode, and tells the
     * listener in no mode.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCancelClipRect || mHelper.getImage() == null) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        float scale = mHelper.getScale();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = x;
                mDownY = mLastY = y;
                mMoved = false;
                mResizing = false;
                if (mMode == CTImageEditMode.DOODLE || mMode == CTImageEditMode.MOSAIC) {
                    boolean mosaic = mMode == CTImageEditMode.MOSAIC;
                    mStroke = mHelper.startStroke(mosaic, DOODLE_COLOR, DeviceUtil.getPixelFromDip(mosaic ? 24 : 6) / scale);
                    mStroke.path.moveTo(mHelper.toImageX(x), mHelper.toImageY(y));
                } else if (mMode == CTImageEditMode.CLIP && mHelper.getClip() != null && mClipResizable) {
                    RectF clip = mHelper.getClip();
                    float cornerX = mHelper.getFrame().left + clip.right * scale;
                    float cornerY = mHelper.getFrame().top + clip.bottom * scale;
                    mResizing = Math.hypot(x - cornerX, y - cornerY) < DeviceUtil.getPixelFromDip(32);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(x - mDownX, y - mDownY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    mMoved = true;
                }
                if (mStroke != null) {
                    mStroke.path.lineTo(mHelper.toImageX(x), mHelper.toImageY(y));
                } else if (mMode == CTImageEditMode.CLIP) {
                    if (mResizing) {
                        mHelper.resizeClip(mHelper.toImageX(x), mHelper.toImageY(y), DeviceUtil.getPixelFromDip(48) / scale);
                    } else {
                        mHelper.moveClip((x - mLastX) / scale, (y - mLastY) / scale);
                    }
                }
                mLastX = x;
                mLastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mStroke != null) {
                    mStroke = null;
                    onAction();
                } else if (!mMoved && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (mMode == CTImageEditMode.ROTATE) {
                        doRotate();
                    } else if (mMode == CTImageEditMode.NONE && mCaptureLister != null) {
                        mCaptureLister.onTouchDown();
                    }
                } else if (mMode == CTImageEditMode.CLIP) {
                    onAction();
                }
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
