/*
 * Defines five speed levels whose integer values run from 0 to 4, slowest first.
 */
package ctrip.base.component.editor.param

/**
 * 速度的5档，
 */
enum class CTSpeedLevel(val value: Int) {
    CT_SPEED_LEVEL_SLOWEST(0),
    CT_SPEED_LEVEL_SLOW(1),
    CT_SPEED_LEVEL_NORMAL(2),
    CT_SPEED_LEVEL_FAST(3),
    CT_SPEED_LEVEL_FASTEST(4)
}
