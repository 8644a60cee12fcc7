/*
 * Credential kinds whose lowercased names become segments of name lookup keys.
 */
package com.ctrip.ibu.localization.l10n.Name

enum class IBUL10nCredentialType {
    IDCard, Passport, DrivingCard, HRP, MTP, Usual, UsualNoMidName
}
