/*
 * Records the app id, key and locale behind one tagged string.
 */
package com.ctrip.ibu.localization.shark.sharkeditor

class EditKeyStore(var appid: String, var sharkKey: String, var locale: String)
