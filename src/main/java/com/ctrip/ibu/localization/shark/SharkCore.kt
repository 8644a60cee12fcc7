/*
 * Resolves a localized string for a key. getString wraps the key, attributes and configuration in
 * a SharkDataModel. coreLogic then reads the raw value through a plural or normal access model.
 * The observer is notified with that unfiltered value. Finally a SharkRequest goes through
 * SharkFilterManager, and the returned text is read back from the request, not from the local raw
 * value.
 */
package com.ctrip.ibu.localization.shark

import com.ctrip.ibu.localization.Shark
import com.ctrip.ibu.localization.shark.model.NormalAccessModel
import com.ctrip.ibu.localization.shark.model.PluralAccessModel
import com.ctrip.ibu.localization.shark.model.SharkAccessModel
import com.ctrip.ibu.localization.util.shouldUsePlural
import kotlin.jvm.JvmStatic

object SharkCore {

    interface ISharkCoreObserver {

        fun sharkCoreDidGetValue(rawValue: String?, sharkDescription: SharkDescription, source: String)
    }

    /**
     * The observer is fixed to SharkTraceUtil and is called before any filter runs.
     */
    private val observer: ISharkCoreObserver = SharkTraceUtil
    /*
     * 返回一个pair对象
     * - first是原始数据
     * - second是描述对象
     * */
    internal val coreLogic
            : (SharkDataModel) -> Pair<String?, SharkDescription> = { data ->
        val shouldUsePlural = data.shouldUsePlural()
        val accessModel: SharkAccessModel = if (shouldUsePlural) PluralAccessModel(data) else NormalAccessModel(data)
        val description: SharkDescription = SharkDescription(data.appId, data.locale, data.key)

        accessModel.getSharkValue(description) ?: (null to description)
    }

    @JvmStatic
    @JvmOverloads
    fun getString(key: String?,
                  attributes: Map<SharkAttributesKey, Any?> = SharkDelegation.defaultAttributes,
                  config: ISharkConfiguration = SharkDelegation): String {
        // A null key returns an empty string at once, with no model, observer or filter involved.
        key ?: return ""
        val sharkDataModel = SharkDataModel(key, attributes, config)
        val (rawVale, description) = coreLogic(sharkDataModel)

        observer.sharkCoreDidGetValue(rawVale, description, sharkDataModel.source)

        // arguments is never null, because every branch of SharkDataModel's init builds an array,
        // so it can be spread as varargs.
        val request = SharkFilterManager.SharkRequest(rawVale, description,
                sharkDataModel.source, *(sharkDataModel.arguments as Array<out Any>))

        SharkFilterManager.instance.sendRequest(request)

        // If the value is missing, debug builds show the key itself and release builds show "". If
        // the value is "Hi" and double-value debug mode is on, the result is "Hi Hi".
        val finalString = if (null == request.rawValue) {
            if (Shark.getConfiguration().isDebug) {
                request.description.key
            } else {
                ""
            }
        } else {
            if (Shark.getConfiguration().isDebug && Shark.getConfiguration().isDoubleValueEnabled) {
                "${request.rawValue!!} ${request.rawValue!!}"
            } else {
                request.rawValue!!
            }
        }

        return finalString
    }

}
