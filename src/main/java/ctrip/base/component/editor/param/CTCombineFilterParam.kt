/*
 * Pairs two filter settings with a float ratio for the left one.
 */
package ctrip.base.component.editor.param

data class CTCombineFilterParam(
    val leftFilterParam: CTFilterParam,
    val rightFilterParam: CTFilterParam,
    val leftRatio: Float
)
