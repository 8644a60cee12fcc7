/*
 * Only two placements exist: the symbol leads or trails the number.
 */
package com.ctrip.ibu.localization.l10n.number;

/**
 * Whether the currency symbol goes before or after the amount.
 */
public enum CurrencySymbolOrder {
    START,
    END
}
