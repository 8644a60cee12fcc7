/*
 * Identifies which name field a model describes. Each value is an order part followed by "_NAME".
 */
package com.ctrip.ibu.localization.l10n.Name

enum class IBUL10nNameType {
    FIRST_NAME, LAST_NAME
}
