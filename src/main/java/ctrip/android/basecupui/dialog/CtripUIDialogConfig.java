/*
 * Collects the settings that CtripUIDialog reads. These are the dialog type, banner, title,
 * message, remark, the text and listener for up to three buttons, cancelability and a custom view.
 * Each setter returns the same instance, so a config can be built in one chained expression. Only
 * the type and custom view are read again after the dialog is constructed.
 */
package ctrip.android.basecupui.dialog;

import android.graphics.drawable.Drawable;
import android.view.View;

public class CtripUIDialogConfig {
    /**
     * Selects which button section CtripUIDialog shows. A null value matches no section and no
     * notification branch.
     */
    private CtripUIDialogType dialogType;
    /**
     * Read only by the two IMG types; all other types hide the banner no matter what is set here.
     */
    private Drawable bannerImgDrawable = null;
    private String title;
    /**
     * Null or empty hides the message line entirely.
     */
    private String text;
    /**
     * Null or empty hides the remark line.
     */
    private String remarkDesc; //备注说明，用于2btn_vertical
    /**
     * The primary text goes to button slot 0, minorBtn0Text to slot 1 and minorBtn1Text to slot 2.
     * A type only reads as many slots as it has buttons.
     */
    private String primaryBtnText;
    private String minorBtn0Text;
    private String minorBtn1Text;
    /**
     * Defaults to false, so the back key cannot cancel the dialog unless this is set.
     */
    private boolean isCancelAble;
    /**
     * May be null. A click then just dismisses the dialog, or does nothing at all for the FORCE
     * single-button type.
     */
    private IBaseDialogInterface.IbuttonOnClickListener primaryBtnClickListener;
    private IBaseDialogInterface.IbuttonOnClickListener minorBtn0ClickListener;
    private IBaseDialogInterface.IbuttonOnClickListener minorBtn1ClickListener;
    /**
     * Used only when the type is TEXT_NOTIFICATION, where it becomes the content of the
     * notification dialog.
     */
    private View customerView;

    /**
     * Only the type is required; every other field starts as null or false until set.
     */
    public CtripUIDialogConfig(CtripUIDialogType dialogType) {
        this.dialogType = dialogType;
    }

    public Drawable getBannerImgDrawable() {
        return bannerImgDrawable;
    }

    public View getCustomerView() {
        return customerView;
    }

    public CtripUIDialogType getDialogType() {
        return dialogType;
    }

    public IBaseDialogInterface.IbuttonOnClickListener getMinorBtn0ClickListener() {
        return minorBtn0ClickListener;
    }

    public String getMinorBtn0Text() {
        return minorBtn0Text;
    }

    public IBaseDialogInterface.IbuttonOnClickListener getMinorBtn1ClickListener() {
        return minorBtn1ClickListener;
    }

    public String getMinorBtn1Text() {
        return minorBtn1Text;
    }

    public IBaseDialogInterface.IbuttonOnClickListener getPrimaryBtnClickListener() {
        return primaryBtnClickListener;
    }

    public String getPrimaryBtnText() {
        return primaryBtnText;
    }

    public String getRemarkDesc() {
        return remarkDesc;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCancelAble() {
        return isCancelAble;
    }

    public CtripUIDialogConfig setBannerImgDrawable(Drawable bannerImgDrawable) {
        this.bannerImgDrawable = bannerImgDrawable;
        return this;
    }

    public CtripUIDialogConfig setCancelAble(boolean cancelAble) {
        isCancelAble = cancelAble;
        return this;
    }

    public CtripUIDialogConfig setCustomerView(View customerView) {
        this.customerView = customerView;
        return this;
    }

    public CtripUIDialogConfig setDialogType(CtripUIDialogType dialogType) {
        this.dialogType = dialogType;
        return this;
    }

    public CtripUIDialogConfig setMinorBtn0ClickListener(IBaseDialogInterface.IbuttonOnClickListener minorBtn0ClickListener) {
        this.minorBtn0ClickListener = minorBtn0ClickListener;
        return this;
    }

    public CtripUIDialogConfig setMinorBtn0Text(String minorBtn0Text) {
        this.minorBtn0Text = minorBtn0Text;
        return this;
    }

    public CtripUIDialogConfig setMinorBtn1ClickListener(IBaseDialogInterface.IbuttonOnClickListener minorBtn1ClickListener) {
        this.minorBtn1ClickListener = minorBtn1ClickListener;
        return this;
    }

    public CtripUIDialogConfig setMinorBtn1Text(String minorBtn1Text) {
        this.minorBtn1Text = minorBtn1Text;
        return this;
    }

    public CtripUIDialogConfig setPrimaryBtnClickListener(IBaseDialogInterface.IbuttonOnClickListener primaryBtnClickListener) {
        this.primaryBtnClickListener = primaryBtnClickListener;
        return this;
    }

    public CtripUIDialogConfig setPrimaryBtnText(String primaryBtnText) {
        this.primaryBtnText = primaryBtnText;
        return this;
    }

    public CtripUIDialogConfig setRemarkDesc(String remarkDesc) {
        this.remarkDesc = remarkDesc;
        return this;
    }

    public CtripUIDialogConfig setText(String text) {
        this.text = text;
        return this;
    }

    public CtripUIDialogConfig setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Each value except TEXT_NOTIFICATION picks a button section in CtripUIDialog.create().
     * TEXT_NOTIFICATION makes show() open a notification dialog instead. The FORCE variant keeps
     * the dialog open when its button is clicked.
     */
    public enum CtripUIDialogType {
        TITLE_TEXT_SINGLECHOICE_HORIZONTAL,
        TITLE_TEXT_TWOCHOICE_HORIZONTAL,
        TITLE_TEXT_IMG_TWOCHOICE_HORIZONTAL,
        TITLE_TEXT_IMG_TWOCHOICE_VERTICAL,
        TITLE_TEXT_MULTICHOICE_VERTICAL,
        TITLE_TEXT_SINGLECHOICE_HORIZONTAL_FORCE,
        TEXT_NOTIFICATION;
    }

}
