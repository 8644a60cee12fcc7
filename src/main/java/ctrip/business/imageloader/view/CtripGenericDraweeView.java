/*
 * A Fresco DraweeView whose GenericDraweeHierarchy comes either from XML attributes or from a
 * hierarchy passed in. Every constructor except the hierarchy one routes through inflateHierarchy.
 * The hierarchy constructor calls setHierarchy directly and does no attribute inflation, so no
 * aspect ratio is set from a builder.
 */
package ctrip.business.imageloader.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.GenericDraweeHierarchyInflater;
import com.facebook.drawee.view.DraweeView;

public class CtripGenericDraweeView extends DraweeView<GenericDraweeHierarchy> {
    public CtripGenericDraweeView(Context context) {
        super(context);
        inflateHierarchy(context, null);
    }

    public CtripGenericDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateHierarchy(context, attrs);
    }

    public CtripGenericDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateHierarchy(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CtripGenericDraweeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateHierarchy(context, attrs);
    }

    public CtripGenericDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context);
        setHierarchy(hierarchy);
    }

    protected void inflateHierarchy(Context context, AttributeSet attrs) {
        // The builder reads the view's attributes, and its desired aspect ratio is applied to the
        // view before the built hierarchy is attached. An override must keep setting a hierarchy,
        // since the constructors rely on it.
        GenericDraweeHierarchyBuilder builder = GenericDraweeHierarchyInflater.inflateBuilder(context, attrs);
        setAspectRatio(builder.getDesiredAspectRatio());
        setHierarchy(builder.build());
    }
}
