/*
 * Holds a filter bitmap together with a float strength.
 */
package ctrip.base.component.editor.param

import android.graphics.Bitmap

data class CTFilterParam(
    val filterBitmap: Bitmap,
    val strength: Float
)
