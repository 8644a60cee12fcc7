/*
 * Checks the per-language rules that pick a key's plural suffix, and checks that a negative count
 * or a language with no rules gives Default.
 */
package com.ctrip.ibu.localization.shark;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The plural categories that choose a key's ".pluralsuffix." form.
 */
public class SharkPluralLogicTest {

    @Test
    public void russianAndArabicCategories() {
        SharkPluralLogic ru = SharkPluralKt.sharkPluralLogic("ru");
        // Russian: 21 ends in 1 but not in 11, so One; 3 lies in 2 to 4, so Few; 11 is in the
        // teens, so Many.
        assertEquals(SharkPluralType.One, ru.suffix(21));
        assertEquals(SharkPluralType.Few, ru.suffix(3));
        assertEquals(SharkPluralType.Many, ru.suffix(11));
        SharkPluralLogic ar = SharkPluralKt.sharkPluralLogic("ar");
        assertEquals(SharkPluralType.Zero, ar.suffix(0));
        assertEquals(SharkPluralType.Two, ar.suffix(2));
        // Arabic: 103 mod 100 is 3, within 3 to 10, so Few; 111 mod 100 is 11, within 11 to 99, so
        // Many.
        assertEquals(SharkPluralType.Few, ar.suffix(103));
        assertEquals(SharkPluralType.Many, ar.suffix(111));
    }

    @Test
    public void negativeNumbersAndUnknownLanguagesTakeNoSuffix() {
        assertEquals(SharkPluralType.Default, SharkPluralKt.sharkPluralLogic("en").suffix(-3));
        assertEquals(SharkPluralType.Default, SharkPluralKt.sharkPluralLogic("xx").suffix(5));
    }
}
