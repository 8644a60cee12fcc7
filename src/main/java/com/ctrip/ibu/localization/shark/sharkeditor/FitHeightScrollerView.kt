/*
 * A ScrollView whose measured height is capped by a maxHeight dimension read from XML attributes,
 * so content shorter than the cap shrinks the view to fit it.
 */
package com.ctrip.ibu.localization.shark.sharkeditor

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ScrollView

import com.ctrip.ibu.localization.android.R

class FitHeightScrollerView : ScrollView {
    /**
     * Stays 0 unless an attribute set supplies a value.
     */
    private var maxHeight: Float = 0.toFloat()

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        parseAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        parseAttributes(context, attrs)
    }


    private fun parseAttributes(context: Context, attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.FitHeightScrollerView)
        maxHeight = typedArray.getDimension(R.styleable.FitHeightScrollerView_maxHeight, 0f)
        typedArray.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The parent's height spec is ignored; with maxHeight 0 the AT_MOST spec allows no height
        // at all.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(maxHeight.toInt(), View.MeasureSpec.AT_MOST))
    }
}
