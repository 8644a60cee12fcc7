/*
 * Hosts a full-screen image editor that decodes the original image, downsampled to fit the screen,
 * and lets the user apply configured edit modes before returning a result. Configuration arrives
 * through CTImageEditDataHolder under the intent's "tag" extra; without it the activity closes at
 * once. The screen alternates between a preview state (mode tabs and title buttons) and an edit
 * state (cancel, save and undo actions). Confirming a mode renders CTImageEditView into
 * savedBitmap, which becomes the new baseline that cancelling later restores. Finishing either
 * writes the rendered image to the configured edit path and returns it, with the original path and
 * any picked location, or returns a cancel.
 */
package ctrip.business.pic.edit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.iconfont.IconFontView;
import ctrip.android.commoncomponent.R;
import ctrip.base.commoncomponent.language.ComponentLanguageData;
import ctrip.base.commoncomponent.language.ComponentLanguageManager;
import ctrip.base.component.dialog.CtripDialogCallBackContainer;
import ctrip.base.component.dialog.CtripDialogExchangeModel;
import ctrip.base.component.dialog.CtripDialogHandleEvent;
import ctrip.base.component.dialog.CtripDialogManager;
import ctrip.base.component.dialog.CtripDialogType;
import ctrip.business.pic.edit.config.CTImageEditBaseConfig;
import ctrip.business.pic.edit.data.CTImageEditImageModel;
import ctrip.business.pic.edit.widget.CTImageEditTabLayout;
import ctrip.business.pic.picupload.ImagePickerUtil;
import ctrip.foundation.util.DeviceUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CTImageEditActivity extends CtripBaseActivity implements View.OnClickListener {
    /**
     * Used as the dialog tag for the discard-confirmation dialog.
     */
    public static final String tag = "EditImageViewActivity";
    private View mLbsView = null;
    /**
     * 裁剪后的bitmap
     */
    private Bitmap savedBitmap;
    /**
     * Created lazily on the first onTextModeClick and reused after that.
     */
    private CTImageEditTextEditDialog mTextDialog;

    /**
     * Set by every confirmed mode, even one that changed nothing; when true, backing out first
     * asks whether to discard the edits.
     */
    private boolean imgIsEdited = false;
    /**
     * When true, cancelling still returns RESULT_OK, with an empty edit path and the original
     * path.
     */
    private boolean rawImgFromCamera = false;
    /**
     * Stays null until a location lookup returns a non-empty lbsTitle, and goes back to null when
     * the location is deleted; imageEditSuccess attaches it only when it is non-empty.
     */
    private String mLbsJsonString = null;
    public static final String EDIT_IMAGE_FROM_CAMERA = "fromCamera";

    public static final String EDIT_IMAGE_INFO = "imgInfo";

    /**
     * 加载配置文件
     *
     * @return 是否成功加载
     */
    private boolean loadConfig() {
        // Returns false when there is no intent or no config is stored under the "tag" extra, and
        // onCreate then finishes without inflating a layout.
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        CTImageEditConfig config = CTImageEditDataHolder.get(intent.getStringExtra("tag"));
        if (config == null) {
            return false;
        }
        mImageEditConfig = config;

        // Called only after the config has been copied into the field, so the activity keeps its
        // own reference.
        CTImageEditDataHolder.clear();
        return true;
    }

    // 公共模块
    private CTImageEditConfig mImageEditConfig;
    /**
     * The editing canvas; it owns the current mode and the per-mode undo and cancel state.
     */
    protected CTImageEditView mImgView;

    // title模块
    private RelativeLayout titleRootLayout;
    private TextView titleFinish;
    private TextView titleCancel;

    //title text（拍照编辑）
    private TextView actionTitle;

    // menu模块
    private FrameLayout bottomRootLayout;
    private CTImageEditTabLayout menuContent;
    private TextView addText;

    // action模块
    private LinearLayout actionLayout;
    private IconFontView actionCancel;
    private IconFontView actionSave;
    private TextView lastStep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because every later step reads mImageEditConfig.
        if (!loadConfig()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_edit_image);
        rawImgFromCamera = mImageEditConfig.rawImageFromCamera();
        String path = mImageEditConfig.getOrgImagePath();
        try {
            // Any exception while decoding or rotating is swallowed here; a null result is handled
            // just below by finishing.
            savedBitmap = getBitmap(path);
            savedBitmap = ImagePickerUtil.redressRotate(savedBitmap, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (savedBitmap == null) {
            finish();
            return;
        }
        initViews();
        // Scaling must happen before the bitmap is handed to the view, so the view receives the
        // screen-fitted copy.
        scaleImageBitmap();
        mImgView.setImageBitmap(savedBitmap);
    }


    private void initViews() {
        //=============title======================
        titleRootLayout = (RelativeLayout) findViewById(R.id.edit_img_title_layout);
        titleFinish = (TextView) findViewById(R.id.edit_img_title_finish_text);
        titleFinish.setOnClickListener(this);
        titleCancel = (TextView) findViewById(R.id.edit_img_title_cancel_text);
        titleCancel.setText(ComponentLanguageManager.getLanguageText(ComponentLanguageData.getEditCancelData()));
        titleFinish.setText(ComponentLanguageManager.getLanguageText(ComponentLanguageData.getSelectImageConfirmData()));
        titleCancel.setOnClickListener(this);
        actionTitle = (TextView) findViewById(R.id.edit_img_title_text);
        actionTitle.setVisibility(View.GONE);
        //=============图片===================
        bottomRootLayout = (FrameLayout) findViewById(R.id.edit_img_bottom_layout);
        mImgView = (CTImageEditView) findViewById(R.id.edit_img_image_canvas);
        // The view reports actions, sticker display and touches back through this listener, which
        // keeps the undo colour and the chrome visibility in step.
        mImgView.setCaptureLister(new CTImageEditView.CaptureLister() {
            @Override
            public void doAction() {
                updateLastStep();
            }

            @Override
            public void onStickerShow() {
                titleRootLayout.setVisibility(View.VISIBLE);
                bottomRootLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTouchDown() {
                // Each touch flips both bars between VISIBLE and INVISIBLE; INVISIBLE keeps their
                // layout space, so the image does not shift.
                titleRootLayout.setVisibility(titleRootLayout.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                bottomRootLayout.setVisibility(bottomRootLayout.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
            }
        });

        // ========menu============
        menuContent = (CTImageEditTabLayout) findViewById(R.id.edit_img_bottom_edit_menu);

        // Tabs appear in this fixed order, and any mode whose config is null is left out; sb
        // collects the log code of each shown mode followed by a comma.
        List<CTImageEditTabLayout.Model> items = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        initEditConfig(mImageEditConfig.getMosaicConfig(), items, sb);
        initEditConfig(mImageEditConfig.getDoodleConfig(), items, sb);
        initEditConfig(mImageEditConfig.getTextConfig(), items, sb);
        initEditConfig(mImageEditConfig.getClipConfig(), items, sb);
        initEditConfig(mImageEditConfig.getRotateConfig(), items, sb);
        initEditConfig(mImageEditConfig.getFilterConfig(), items, sb);
        initLbsConfig(sb);
        // The length check guards the substring, which would throw on an empty builder; e.g.
        // "a,location," is logged as "a,location".
        if (sb.length() != 0) {
            logUBTTrace("o_edit_show", sb.substring(0, sb.length() - 1));
        }
        menuContent.setTabItems(items);
        //========action bar==========
        actionLayout = (LinearLayout) findViewById(R.id.edit_img_bottom_edit_action_layout);
        addText = (TextView) findViewById(R.id.edit_img_bottom_edit_action_addtext);
        addText.setText("+ " + ComponentLanguageManager.getLanguageText(ComponentLanguageData.getEditNewwordsboxData()));
        addText.setOnClickListener(this);
        actionCancel = (IconFontView) findViewById(R.id.edit_img_bottom_edit_action_cancel);
        actionSave = (IconFontView) findViewById(R.id.edit_img_bottom_edit_action_save);
        lastStep = (TextView) findViewById(R.id.edit_img_bottom_edit_action_laststep);
        lastStep.setOnClickListener(this);
        actionCancel.setOnClickListener(actionClickListener);
        actionSave.setOnClickListener(actionClickListener);
    }

    /**
     * Adds one tab per non-null config; its click enters that config's mode and logs the mode's
     * code.
     */
    private void initEditConfig(final CTImageEditBaseConfig config, List<CTImageEditTabLayout.Model> items, StringBuilder sb) {
        if (config == null) {
            return;
        }
        final CTImageEditMode mode = config.getMode();
        sb.append(mode.getLogCode());
        sb.append(",");
        items.add(new CTImageEditTabLayout.Model(mode, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toEditMode(mode);
                logUBTAction("c_edit_click", mode.getLogCode());
            }
        }));
    }

    /**
     * The location row is shown only when an LBS config exists, and it also contributes "location"
     * to the shown-features log.
     */
    private void initLbsConfig(StringBuilder sb) {
        if (mImageEditConfig.getLBSConfig() != null) {
            sb.append("location");
            sb.append(",");
            mLbsView = findViewById(R.id.image_edit_lbs_info_layout);
            mLbsView.setVisibility(View.VISIBLE);
            final TextView lbsTitleView = (TextView) findViewById(R.id.image_edit_lbs_address_tv);
            // Limits the address text to the screen width minus 88dp, so long addresses leave room
            // for the rest of the row.
            lbsTitleView.setMaxWidth(DeviceUtil.getScreenWidth() - DeviceUtil.getPixelFromDip(88.0F));
            final View lbsDeleteView = findViewById(R.id.image_edit_lbs_address_delete_view);
            lbsDeleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting clears the stored JSON, so a later result carries no location, and
                    // restores the placeholder text.
                    lbsDeleteView.setVisibility(View.GONE);
                    mLbsJsonString = null;
                    lbsTitleView.setText(R.string.image_edit_add_picture_address);
                }
            });
            mLbsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mImageEditConfig.getLBSConfig().getLBSHandler().requestLBSInfo(new CTImageEditLBSHandler.Callback() {
                        @Override
                        public void onResult(String jsonString) {
                            try {
                                // A result is accepted only if it parses as JSON and has a
                                // non-empty lbsTitle; optString yields "" for a missing key, so
                                // such results leave the previous state untouched.
                                JSONObject data = new JSONObject(jsonString);
                                String title = data.optString("lbsTitle");
                                if (StringUtil.isNotEmpty(title)) {
                                    lbsTitleView.setText(title);
                                    mLbsJsonString = jsonString;
                                    lbsDeleteView.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e) {
                                LogUtil.e("error", e);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Handles only the edit-state cancel and save icons; every other click goes through onClick on
     * the activity itself.
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.edit_img_bottom_edit_action_cancel) {
                modeCancel();
            } else if (id == R.id.edit_img_bottom_edit_action_save) {
                modelDone();
            }
        }
    };


    /**
     * 进入编辑模式
     */
    private void toEditMode(CTImageEditMode editMode) {
        // Switches the chrome to edit state: the location row and tabs hide, and the action bar
        // and mode title show in place of the finish and cancel buttons.
        setLbsViewVisibility(View.GONE);
        menuContent.setVisibility(View.INVISIBLE);
        actionLayout.setVisibility(View.VISIBLE);
        actionCancel.setVisibility(View.VISIBLE);
        actionSave.setVisibility(View.VISIBLE);
        titleFinish.setVisibility(View.GONE);
        titleCancel.setVisibility(View.GONE);
        actionTitle.setVisibility(View.VISIBLE);
        // Re-applies the confirmed baseline, so each mode starts from the last confirmed image.
        if(savedBitmap != null){
            scaleImageBitmap();
            mImgView.setImageBitmap(savedBitmap);
        }
        onModeClick(editMode);
        actionTitle.setText(editMode.getTitleRes());
        // Text mode adds an empty sticker at once and shows the add-text button; clip mode labels
        // the undo button as reset, matching onUndoClick, which calls resetClip for clip.
        if (editMode == CTImageEditMode.TEXT) {
            addText.setVisibility(View.VISIBLE);
            addTextView();
            lastStep.setText(ComponentLanguageManager.getLanguageText(ComponentLanguageData.getEditLastStepData()));
        } else {
            addText.setVisibility(View.GONE);
            if (editMode == CTImageEditMode.CLIP) {
                lastStep.setText(ComponentLanguageManager.getLanguageText(ComponentLanguageData.getEditResetData()));
            } else {
                lastStep.setText(ComponentLanguageManager.getLanguageText(ComponentLanguageData.getEditLastStepData()));
            }
        }
    }

    private void addTextView() {
        // Adds a sticker with empty text, ready for the user to type into.
        mImgView.addStickerText(new CTImageEditText(""));
    }

    private void setLbsViewVisibility(int visibility) {
        if (mLbsView != null) {
            mLbsView.setVisibility(visibility);
        }
    }

    /**
     * 回复预览模式
     */
    private void toPreviewMode() {
        // Reverses toEditMode's visibility changes; it does not touch the image or the view's
        // mode, which the callers handle.
        setLbsViewVisibility(View.VISIBLE);
        menuContent.setVisibility(View.VISIBLE);
        actionLayout.setVisibility(View.INVISIBLE);
        actionCancel.setVisibility(View.INVISIBLE);
        actionSave.setVisibility(View.INVISIBLE);
        addText.setVisibility(View.GONE);
        titleFinish.setVisibility(View.VISIBLE);
        titleCancel.setVisibility(View.VISIBLE);
        actionTitle.setVisibility(View.GONE);

    }

    /**
     * Scales up only when the bitmap is smaller than the screen in both dimensions, by the smaller
     * of the two ratios so it still fits; e.g. a 540x600 bitmap on a 1080x1920 screen gets
     * min(3.2, 2.0) = 2.0 and becomes 1080x1200. Larger bitmaps are left as they are.
     */
    private void scaleImageBitmap() {
        int viewWidth = DeviceUtil.getScreenWidth();
        int viewHeight = DeviceUtil.getScreenHeight();
        int bitmapWidth = Math.round(savedBitmap.getWidth());
        int bitmapHeight = Math.round(savedBitmap.getHeight());
        float multiplier = 1.0F;
        if (viewWidth > bitmapWidth && viewHeight > bitmapHeight) {
            multiplier = Math.min(
                    viewHeight * 1.0f / bitmapHeight,
                    viewWidth * 1.0f / bitmapWidth
            );
            savedBitmap = Bitmap.createScaledBitmap(savedBitmap, (int) (bitmapWidth * multiplier), (int) (bitmapHeight * multiplier), false);
        }
    }

    private void updateLastStep() {
        // The undo label turns white when there is something to undo in the current mode and grey
        // otherwise; clip is always white because its action is a reset.
        CTImageEditMode currentMode = mImgView.getMode();
        if (currentMode == CTImageEditMode.DOODLE && !mImgView.isDoodleEmpty()) {
            lastStep.setTextColor(0xffffffff);
        } else if (currentMode == CTImageEditMode.MOSAIC && !mImgView.isMosaicEmpty()) {
            lastStep.setTextColor(0xffffffff);
        } else if (currentMode == CTImageEditMode.TEXT && mImgView.getAllStickerViewSize() > 0) {
            lastStep.setTextColor(0xffffffff);
        } else if (currentMode == CTImageEditMode.CLIP) {
            lastStep.setTextColor(0xffffffff);
        } else {
            lastStep.setTextColor(0xff999999);
        }
    }

    /**
     * 确认编辑
     */
    private void modelDone() {
        // The mode is read before toPreviewMode and before being reset to NONE below, so the right
        // finishing step runs.
        CTImageEditMode currentMode = mImgView.getMode();
        toPreviewMode();
        imgIsEdited = true;
        if (currentMode == CTImageEditMode.CLIP) {
            // The clip is applied, or empty text stickers are checked, before saveBitmap, so the
            // rendered baseline includes the finished edit.
            mImgView.doClip();
        } else if (currentMode == CTImageEditMode.TEXT) {
            mImgView.checkSavedNullSticker();
        }
        // The rendered image replaces the baseline; only a non-null result is rescaled and shown
        // again.
        savedBitmap = mImgView.saveBitmap();
        if (savedBitmap != null) {
            scaleImageBitmap();
            mImgView.setImageBitmap(savedBitmap);
        }
        mImgView.setMode(CTImageEditMode.NONE);
    }

    /**
     * 取消模式
     */
    private void modeCancel() {
        // Each mode discards its own pending changes; then the baseline from the last confirm is
        // shown again.
        CTImageEditMode currentMode = mImgView.getMode();
        toPreviewMode();
        if (currentMode == CTImageEditMode.CLIP) {
            mImgView.cancelClip();
        } else if (currentMode == CTImageEditMode.DOODLE) {
            mImgView.cancelDoodle();
        } else if (currentMode == CTImageEditMode.MOSAIC) {
            mImgView.cancelMosaic();
        } else if (currentMode == CTImageEditMode.TEXT) {
            mImgView.clearAllStickerView();
        }
        mImgView.setImageBitmap(savedBitmap);
        mImgView.setMode(CTImageEditMode.NONE);
    }

    /**
     * 执行取消操作
     */
    private void onCancel() {
        this.setResult(RESULT_CANCELED);
        this.finish();
    }

    private void cancelGoResult() {
        // For a camera capture, cancelling still succeeds with an empty edit path, so the caller
        // keeps the original photo; otherwise the result is RESULT_CANCELED.
        if (rawImgFromCamera) {
            imageEditSuccess("");
        } else {
            onCancel();
        }
    }

    public void onCancelClick() {
        // Unedited images leave at once; after any confirm, a dialog offers to keep editing (its
        // callback does nothing) or to give up, which follows the same exit path as an unedited
        // image.
        if (imgIsEdited) {
            CtripDialogExchangeModel.CtripDialogExchangeModelBuilder builder = new CtripDialogExchangeModel.CtripDialogExchangeModelBuilder(CtripDialogType.EXCUTE, tag);
            builder.setBackable(true).setSpaceable(true).
                    setPostiveText(ComponentLanguageManager.getLanguageText(ComponentLanguageData.getContinueEditingData()))
                    .setNegativeText(ComponentLanguageManager.getLanguageText(ComponentLanguageData.getGiveupData()))
                    .setDialogContext(ComponentLanguageManager.getLanguageText(ComponentLanguageData.getEditGiveupAlertMessageData()));
            CtripDialogCallBackContainer callBackContainer = new CtripDialogCallBackContainer();
            callBackContainer.positiveClickCallBack = new CtripDialogHandleEvent() {
                @Override
                public void callBack() {
                }
            };
            callBackContainer.negativeClickCallBack = new CtripDialogHandleEvent() {
                @Override
                public void callBack() {
                    cancelGoResult();
                }
            };
            CtripDialogManager.showDialogFragment(getSupportFragmentManager(), builder.creat(), callBackContainer, null, this);
        } else {
            cancelGoResult();
        }
        // Logged on every tap, whether or not the dialog is shown, and before the user chooses.
        logUBTAction("c_edit_back", "");
    }

    private Bitmap getBitmap(String path) {
        //取得图片
        int viewWidth = DeviceUtil.getScreenSize(getResources().getDisplayMetrics())[0];
        int viewHeight = DeviceUtil.getScreenSize(getResources().getDisplayMetrics())[1];
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        //不获取bitmap，只有options
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int bitmapWidth = opts.outWidth;
        int bitmapHeight = opts.outHeight;

        float multiplier = 1.0F;
        // Each over-sized side gives a rounded ratio passed through CTImageEditUtils.inSampleSize,
        // and the larger result wins; e.g. 4000x3000 on 1080x1920 gives ratios 3.70 and 1.56,
        // rounded to 4 and 2. When the bounds pass fails, outWidth and outHeight are -1, so
        // neither branch runs and the second decode returns null.
        if (bitmapWidth > viewWidth) {
            multiplier = bitmapWidth * 1.0f / viewWidth;
            opts.inSampleSize = CTImageEditUtils.inSampleSize(Math.round(multiplier));
        }
        if (bitmapHeight > viewHeight) {
            multiplier = bitmapHeight * 1.0f / viewHeight;
            opts.inSampleSize = Math.max(opts.inSampleSize, CTImageEditUtils.inSampleSize(Math.round(multiplier)));
        }

        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            return null;
        }
        return bitmap;
    }

    public void onUndoClick() {
        // Undo acts only on the current mode; in any other mode nothing is undone and editTag
        // stays empty, so the log carries no "edit" key.
        CTImageEditMode currentMode = mImgView.getMode();
        String editTag = "";
        if (currentMode == CTImageEditMode.DOODLE) {
            mImgView.undoDoodle();
            editTag = "doodling";
        } else if (currentMode == CTImageEditMode.MOSAIC) {
            mImgView.undoMosaic();
            editTag = "mosaic";
        } else if (currentMode == CTImageEditMode.CLIP) {
            mImgView.resetClip();
            editTag = "trim";
        } else if (currentMode == CTImageEditMode.TEXT) {
            mImgView.removeLastStickerView();
            editTag = "word";
        }
        logUBTAction("c_edit_prev", editTag);
    }

    public void onDoneClick() {
        // Renders the view's current contents; a null render ends the activity as a cancel instead
        // of writing a file.
        Bitmap saveBitmap = mImgView.saveBitmap();
        logUBTAction("c_edit_select", "");
        if (saveBitmap != null) {
            // The image is written to the configured edit path, and that same path is returned in
            // the result.
            CTImageEditUtils.saveBitmapToSDCard(saveBitmap, mImageEditConfig.getEditImagePath());
            imageEditSuccess(mImageEditConfig.getEditImagePath());
        } else {
            onCancel();
        }
    }

    public void onModeClick(CTImageEditMode mode) {
        // Selecting the mode that is already active switches the view back to NONE.
        if (mImgView.getMode() == mode) {
            mode = CTImageEditMode.NONE;
        }
        mImgView.setMode(mode);
    }

    public void onTextModeClick() {
        if (mTextDialog == null) {
            mTextDialog = new CTImageEditTextEditDialog(this, new CTImageEditTextEditDialog.Callback() {
                @Override
                public void onText(CTImageEditText text) {
                    mImgView.addStickerText(text);
                }
            });
        }
        mTextDialog.show();
    }

    public Map<String, Object> getLogBaseMap() {
        // Empty when no config is loaded; it serves as the page code data and as the base of every
        // action and trace log.
        Map<String, Object> logMap = new HashMap<>();
        if (this.mImageEditConfig != null) {
            logMap.put("biztype", this.mImageEditConfig.getBiztype());
            logMap.put("source", this.mImageEditConfig.getSource());
            logMap.put("ext", this.mImageEditConfig.getExt());
        }
        return logMap;
    }

    @Override
    public Map<String, Object> getPageCodeData() {
        return getLogBaseMap();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.edit_img_bottom_edit_action_laststep) {
            onUndoClick();
        } else if (id == R.id.edit_img_title_finish_text) {
            onDoneClick();
        } else if (id == R.id.edit_img_title_cancel_text) {
            onCancelClick();
        } else if (id == R.id.edit_img_bottom_edit_action_addtext) {
            addTextView();
        }
    }

    /**
     * Logs a user action with the base fields, mode "picture" and the optional edit detail; an
     * empty action is dropped and an empty edit omits the key.
     */
    private void logUBTAction(String action, String edit) {
        if (TextUtils.isEmpty(action)) {
            return;
        }
        Map<String, Object> ext = new HashMap<>();
        ext.putAll(getLogBaseMap());
        ext.put("mode", "picture");
        if (!TextUtils.isEmpty(edit)) {
            ext.put("edit", edit);
        }
        UBTLogUtil.logAction(action, ext);
    }

    /**
     * Builds the same map as logUBTAction but sends it as a trace, used for the features-shown
     * event.
     */
    private void logUBTTrace(String action, String edit) {
        if (TextUtils.isEmpty(action)) {
            return;
        }
        Map<String, Object> ext = new HashMap<>();
        ext.putAll(getLogBaseMap());
        ext.put("mode", "picture");
        if (!TextUtils.isEmpty(edit)) {
            ext.put("edit", edit);
        }
        UBTLogUtil.logTrace(action, ext);
    }

    @Override
    public String getPageCode() {
        return "widget_img_edit";
    }

    /**
     * The result always holds a one-element list under "imageEditResult" with the edit path, which
     * is empty for an unedited camera image, the original path and any picked location JSON.
     */
    private void imageEditSuccess(String editImagePath) {
        Intent intent = new Intent();
        CTImageEditImageModel model = new CTImageEditImageModel();
        model.setEditImagePath(editImagePath);
        model.setOrgImagePath(mImageEditConfig.getOrgImagePath());
        String lbsJsonString = mLbsJsonString;
        if (StringUtil.isNotEmpty(lbsJsonString)) {
            model.setLbsJsonString(lbsJsonString);
        }
        ArrayList<CTImageEditImageModel> list = new ArrayList<>();
        list.add(model);
        intent.putParcelableArrayListExtra("imageEditResult", list);
        setResult(RESULT_OK, intent);
        finish();
    }
}
