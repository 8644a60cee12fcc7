/*
 * A Fresco drawee view whose hierarchy is either handed in ready made or built from a
 * GenericDraweeHierarchyBuilder read from layout attributes. Each constructor calls the matching
 * superclass constructor first and then either sets the given hierarchy or calls inflateHierarchy,
 * so the aspect ratio and hierarchy are applied only once the base view exists.
 */
package android.common.lib.imageloader.fresco.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.GenericDraweeHierarchyInflater;
import com.facebook.drawee.view.DraweeView;

public class CtripGenericDraweeView extends DraweeView<GenericDraweeHierarchy> {

	/**
	 * Uses the caller's hierarchy as it is; no attributes are read and the aspect ratio is left
	 * unchanged.
	 */
	public CtripGenericDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
		super(context);
		setHierarchy(hierarchy);
	}

	/**
	 * Reads a builder from the given attributes, copies its desired aspect ratio onto the view,
	 * then installs the hierarchy it builds, replacing any set before.
	 */
	protected void inflateHierarchy(Context context, AttributeSet attrs) {
		GenericDraweeHierarchyBuilder builder = GenericDraweeHierarchyInflater.inflateBuilder(context, attrs);
		setAspectRatio(builder.getDesiredAspectRatio());
		setHierarchy(builder.build());
	}

	public CtripGenericDraweeView(Context context) {
		super(context);
		inflateHierarchy(context, null);
	}

	public CtripGenericDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateHierarchy(context, null);
	}

	public CtripGenericDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflateHierarchy(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CtripGenericDraweeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		inflateHierarchy(context, attrs);
	}
}
