/*
 * Lists the three environments a configuration can target, with PROD as the default.
 */
package com.ctrip.ibu.localization.cfg

enum class SharkEnvType {
    FAT,
    UAT,
    PROD
}
