/*
 * Process-wide mutable flags and a currency, held in public static fields; both flags start false.
 */
package com.ctrip.ibu.localization.site;

import com.ctrip.ibu.localization.site.model.IBUCurrency;

public class CurrencyDelConst {

    public static boolean isDeleteEnabled = false;

    public static boolean isDeleteFlag = false;

    public static IBUCurrency currency;

}
