/*
 * Derives plural operands from a number's string form, for example 1.5 gives i = 1, f = 5 and v =
 * 1. Also chooses a plural rule by language code.
 */
package com.ctrip.ibu.localization.shark

/** 复数逻辑参数 - 整数部分 */
val Number.i get() = this.toInt()

/** 复数逻辑参数 - 小数部分 */
val Number.f
    get() =
        if (this.toString().contains('.')) this.toString().split('.').last().toInt()
        else 0

/** 复数逻辑参数 - 小数位数量 */
val Number.v
    get() =
        if (this.toString().contains('.')) this.toString().split('.').last().length
        else 0

/**
 * Codes that match no enum constant fall back to SharkPluralLogic.default.
 */
fun sharkPluralLogic(languageCode: String): SharkPluralLogic = try {
    enumValueOf<SharkPluralLogic>(languageCode)
} catch (e: IllegalArgumentException) {
    SharkPluralLogic.default
}
