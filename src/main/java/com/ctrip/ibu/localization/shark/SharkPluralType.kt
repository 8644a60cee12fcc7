/*
 * Holds the key suffix for each plural category; toString() returns it, so Default and One add
 * nothing.
 */
package com.ctrip.ibu.localization.shark

enum class SharkPluralType(private val type: String) {
    Default(""),
    Zero(".pluralsuffix.zero"),
    One(""),
    Two(".pluralsuffix.two"),
    Few(".pluralsuffix.few"),
    Many(".pluralsuffix.many"),
    Other(".pluralsuffix.other");

    override fun toString() = type
}
