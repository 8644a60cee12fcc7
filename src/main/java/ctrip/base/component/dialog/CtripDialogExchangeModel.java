/*
 * A read-only model wraps a mutable, serializable builder: the builder is set up with chained
 * setters, creat wraps it without copying, and every getter reads the builder live.
 * CtripDialogManager puts the builder, not the model, in the fragment's Bundle, and the fragment
 * rebuilds a model from it, so only the builder needs to be serializable.
 */
package ctrip.base.component.dialog;

import android.view.Gravity;
import android.view.View;

import java.io.Serializable;

/**
 * What a dialog shows and how it closes. Dialog fragments receive the builder in their arguments
 * and build the model from it.
 */
public class CtripDialogExchangeModel {

    private final CtripDialogExchangeModelBuilder builder;

    /**
     * The constructor is private, so creat is the only way to get a model.
     */
    private CtripDialogExchangeModel(CtripDialogExchangeModelBuilder builder) {
        this.builder = builder;
    }

    /**
     * Returns the same builder object, so a later setter call on it is seen by this model too.
     */
    public CtripDialogExchangeModelBuilder getBuilder() {
        return builder;
    }

    public CtripDialogType getCtripDialogType() {
        return builder.dialogType;
    }

    public String getTag() {
        return builder.tag;
    }

    /**
     * oldTag and oldDialogType have no setter, so they always equal the tag and type given to the
     * builder's constructor.
     */
    public String getOldTag() {
        return builder.oldTag;
    }

    public CtripDialogType getOldCtripDialogType() {
        return builder.oldDialogType;
    }

    public CharSequence getDialogTitle() {
        return builder.dialogTitle;
    }

    public CharSequence getDialogContext() {
        return builder.dialogContext;
    }

    public CharSequence getDialogSubContext() {
        return builder.dialogSubContext;
    }

    public CharSequence getPostiveText() {
        return builder.postiveText;
    }

    public CharSequence getNegativeText() {
        return builder.negativeText;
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

    public boolean isBussinessCancleable() {
        return builder.bussinessCancleable;
    }

    public boolean isStatuBarTransparent() {
        return builder.statuBarTransparent;
    }

    public int getGravity() {
        return builder.gravity;
    }

    /**
     * No setter exists for this, so it always returns the default false; the title, sub-text,
     * gravity, hasTitle and status-bar flag likewise keep their defaults.
     */
    public Boolean getAccessibility() {
        return builder.accessibility;
    }

    /**
     * This is null once the builder has been through serialization, because the field is
     * transient.
     */
    public View.OnClickListener getCompatibilityCancelListener() {
        return builder.compatibilityCancelListener;
    }

    public static class CtripDialogExchangeModelBuilder implements Serializable {

        private final CtripDialogType dialogType;
        private final String tag;
        /**
         * The constructor overwrites this initializer with the given tag.
         */
        private String oldTag = "";
        private CtripDialogType oldDialogType;
        private CharSequence dialogTitle = "";
        private CharSequence dialogContext = "";
        private CharSequence dialogSubContext = "";
        private CharSequence postiveText = "";
        private CharSequence negativeText = "";
        /**
         * The three cancel flags start true, statuBarTransparent defaults to false, and gravity
         * defaults to CENTER.
         */
        private boolean backable = true;
        private boolean spaceable = true;
        private boolean hasTitle = true;
        private boolean bussinessCancleable = true;
        private boolean statuBarTransparent;
        private int gravity = Gravity.CENTER;
        private Boolean accessibility = false;
        // a listener is not serializable: it lives as long as this builder instance
        private transient View.OnClickListener compatibilityCancelListener;

        /**
         * A null tag or type is stored as given; nothing here checks them.
         */
        public CtripDialogExchangeModelBuilder(CtripDialogType dialogType, String tag) {
            this.dialogType = dialogType;
            this.tag = tag;
            this.oldDialogType = dialogType;
            this.oldTag = tag;
        }

        public CtripDialogExchangeModelBuilder setDialogContext(CharSequence dialogContext) {
            // Null text is stored as an empty string, so the text getters never return null.
            this.dialogContext = dialogContext == null ? "" : dialogContext;
            return this;
        }

        public CtripDialogExchangeModelBuilder setPostiveText(CharSequence postiveText) {
            this.postiveText = postiveText == null ? "" : postiveText;
            return this;
        }

        public CtripDialogExchangeModelBuilder setNegativeText(CharSequence negativeText) {
            this.negativeText = negativeText == null ? "" : negativeText;
            return this;
        }

        public CtripDialogExchangeModelBuilder setBackable(boolean backable) {
            this.backable = backable;
            return this;
        }

        public CtripDialogExchangeModelBuilder setSpaceable(boolean spaceable) {
            this.spaceable = spaceable;
            return this;
        }

        public CtripDialogExchangeModelBuilder setBussinessCancleable(boolean bussinessCancleable) {
            this.bussinessCancleable = bussinessCancleable;
            return this;
        }

        public CtripDialogExchangeModelBuilder setCompatibilityCancelListener(View.OnClickListener listener) {
            this.compatibilityCancelListener = listener;
            return this;
        }

        /**
         * Each call makes a new model over this same builder.
         */
        public CtripDialogExchangeModel creat() {
            return new CtripDialogExchangeModel(this);
        }
    }
}
