/*
 * Picks a plural category per language: each constant wraps a when-lambda over the number's `i`,
 * `v` and `f` values that returns the first matching SharkPluralType, and suffix() is the only
 * place that lambda is run.
 */
package com.ctrip.ibu.localization.shark

enum class SharkPluralLogic(private val logic: (number: Number) -> SharkPluralType) {
    en({ number ->
        when {
            number.i == 1 && number.v == 0 -> SharkPluralType.One
            else -> SharkPluralType.Other
        }
    }),
    de({ number ->
        when {
            number.i == 1 && number.v == 0 -> SharkPluralType.One
            else -> SharkPluralType.Other
        }
    }),
    /**
     * Branches are checked top to bottom, so with v 0, i 21 gives One, i 22 gives Few, and i 11
     * fails the first test and lands in Many; a nonzero v falls to Other.
     */
    ru({ number ->
        when {
            number.v == 0 && number.i % 10 == 1 && number.i % 100 != 11 -> SharkPluralType.One
            number.v == 0 && number.i % 10 in listOf(2, 3, 4) && number.i % 100 !in listOf(12, 13, 14) -> SharkPluralType.Few
            number.v == 0 && (number.i % 10 == 0 || number.i % 10 in listOf(5, 6, 7, 8, 9) || number.i % 100 in listOf(11, 12, 13, 14)) -> SharkPluralType.Many
            else -> SharkPluralType.Other
        }
    }),
    /**
     * Only `i` is tested here, so 0 and 1 give One whatever v and f hold.
     */
    fr({ number ->
        when {
            number.i in 0..1 -> SharkPluralType.One
            else -> SharkPluralType.Other
        }
    }),
    es({ number ->
        when {
            number.i == 1 && number.f == 0 -> SharkPluralType.One
            else -> SharkPluralType.Other
        }
    }),
    tl({ number ->
        when {
            number.v == 0 && (number.i in listOf(1, 2, 3) || number.i % 10 !in listOf(4, 6, 9)) -> SharkPluralType.One
            number.v == 0 || number.f % 10 in listOf(4, 6, 9) -> SharkPluralType.Other
            else -> SharkPluralType.One
        }
    }),
    it({ number ->
        when {
            number.i == 1 && number.v == 0 -> SharkPluralType.One
            else -> SharkPluralType.Other
        }
    }),
    tr({ number ->
        when {
            number.i == 1 -> SharkPluralType.One
            else -> SharkPluralType.Other
        }
    }),
    pt({ number ->
        when {
            number.i in 0..1 -> SharkPluralType.One
            else -> SharkPluralType.Other
        }
    }),
    nl({ number ->
        when {
            number.i == 1 && number.v == 0 -> SharkPluralType.One
            else -> SharkPluralType.Other
        }
    }),
    el({ number ->
        when {
            number.i == 1 && number.v == 0 -> SharkPluralType.One
            else -> SharkPluralType.Other
        }
    }),
    /**
     * Order matters: i 1 with v 0 is caught as One before reaching Many; i 22 gives Few, while i
     * 12 skips Few and gives Many through the % 100 check.
     */
    pl({ number ->
        when {
            number.i == 1 && number.v == 0 -> SharkPluralType.One
            number.v == 0 && number.i % 10 in listOf(2, 3, 4)
                    && number.i % 100 !in listOf(12, 13, 14) -> SharkPluralType.Few
            number.v == 0 && number.i != 1 && number.i % 10 in listOf(0, 1) -> SharkPluralType.Many
            number.v == 0 && number.i % 10 in listOf(5, 6, 7, 8, 9)
                    || number.v == 0 && number.i % 100 in listOf(12, 13, 14) -> SharkPluralType.Many
            else -> SharkPluralType.Other
        }
    }),
    /**
     * Each branch except Other requires f to be 0; i 105 gives Few because 105 % 100 is 5, and i
     * 100 gives Other because 0 is in neither range.
     */
    ar({ number ->
        when {
            number.i == 0 && number.f == 0 -> SharkPluralType.Zero
            number.i == 1 && number.f == 0 -> SharkPluralType.One
            number.i == 2 && number.f == 0 -> SharkPluralType.Two
            number.i % 100 in 3..10 && number.f == 0 -> SharkPluralType.Few
            number.i % 100 in 11..99 && number.f == 0 -> SharkPluralType.Many
            else -> SharkPluralType.Other
        }
    }),

    default({
        SharkPluralType.Default
    });

    // Negative numbers never get a plural suffix
    fun suffix(number: Number): SharkPluralType = if (number.toDouble() < 0) SharkPluralType.Default else logic(number)
}
