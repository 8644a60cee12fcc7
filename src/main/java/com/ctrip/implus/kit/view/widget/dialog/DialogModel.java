package com.ctrip.implus.kit.view.widget.dialog;

import android.view.View;

import java.io.Serializable;

/**
 * What a dialog shows and how it may be closed; made by its builder, which travels in the dialog
 * fragment's arguments.
 */
public class DialogModel {

    private final DialogModelBuilder builder;

    private DialogModel(DialogModelBuilder builder) {
        this.builder = builder;
    }

    public DialogModelBuilder getBuilder() {
        return builder;
    }

    public DialogType getDialogType() {
        return builder.dialogType;
    }

    public String getTag() {
        return builder.tag;
    }

    public String getOldTag() {
        return builder.oldTag;
    }

    public DialogType getOldDialogType() {
        return builder.oldDialogType;
    }

    public CharSequence getDialogTitle() {
        return builder.dialogTitle;
    }

    public CharSequence getDialogContext() {
        return builder.dialogContext;
    }

    public CharSequence getPostiveText() {
        return builder.postiveText;
    }

    public CharSequence getNegativeText() {
        return builder.negativeText;
    }

    public CharSequence getSingleText() {
        return builder.singleText;
    }

    public int getGravity() {
        return builder.gravity;
    }

    public boolean isBackable() {
        return builder.backable;
    }

    public boolean isSpaceable() {
        return builder.spaceable;
    }

    public boolean isHasTitle() {
        return builder.hasTitle;
    }

    public boolean isStatuBarTransparent() {
        return builder.statuBarTransparent;
    }

    public View.OnClickListener getCompatibilityPositiveListener() {
        return builder.compatibilityPositiveListener;
    }

    public View.OnClickListener getCompatibilityNegativeListener() {
        return builder.compatibilityNegativeListener;
    }

    public static class DialogModelBuilder implements Serializable {
        private final DialogType dialogType;
        private final String tag;
        private String oldTag;
        private DialogType oldDialogType;
        private CharSequence dialogTitle = "";
        private CharSequence dialogContext = "";
        private CharSequence postiveText = "";
        private CharSequence negativeText = "";
        private CharSequence singleText = "";
        private int gravity = -1;
        private boolean backable;
        private boolean spaceable;
        private boolean hasTitle;
        private boolean statuBarTransparent;
        private transient View.OnClickListener compatibilityPositiveListener;
        private transient View.OnClickListener compatibilityNegativeListener;

        public DialogModelBuilder(DialogType dialogType, String tag) {
            this.dialogType = dialogType;
            this.tag = tag;
        }

        public DialogModelBuilder setDialogTitle(CharSequence dialogTitle) {
            this.dialogTitle = dialogTitle == null ? "" : dialogTitle.toString();
            return this;
        }

        public DialogModelBuilder setDialogContext(CharSequence dialogContext) {
            this.dialogContext = dialogContext == null ? "" : dialogContext.toString();
            return this;
        }

        public DialogModelBuilder setPostiveText(CharSequence postiveText) {
            this.postiveText = postiveText == null ? "" : postiveText.toString();
            return this;
        }

        public DialogModelBuilder setNegativeText(CharSequence negativeText) {
            this.negativeText = negativeText == null ? "" : negativeText.toString();
            return this;
        }

        public DialogModelBuilder setSingleText(CharSequence singleText) {
            this.singleText = singleText == null ? "" : singleText.toString();
            return this;
        }

        public DialogModelBuilder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public DialogModelBuilder setBackable(boolean backable) {
            this.backable = backable;
            return this;
        }

        public DialogModelBuilder setSpaceable(boolean spaceable) {
            this.spaceable = spaceable;
            return this;
        }

        public DialogModelBuilder setHasTitle(boolean hasTitle) {
            this.hasTitle = hasTitle;
            return this;
        }

        public DialogModelBuilder setStatuBarTransparent(boolean statuBarTransparent) {
            this.statuBarTransparent = statuBarTransparent;
            return this;
        }

        public DialogModelBuilder setOldTag(String oldTag, DialogType oldDialogType) {
            this.oldTag = oldTag;
            this.oldDialogType = oldDialogType;
            return this;
        }

        public DialogModelBuilder setCompatibilityPositiveListener(View.OnClickListener listener) {
            this.compatibilityPositiveListener = listener;
            return this;
        }

        public DialogModelBuilder setCompatibilityNegativeListener(View.OnClickListener listener) {
            this.compatibilityNegativeListener = listener;
            return this;
        }

        public DialogModel creat() {
            return new DialogModel(this);
        }
    }
}
