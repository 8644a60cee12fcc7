/*
 * Observes SharkCore lookups and records traces: a value fetched for a locale other than the
 * current one is traced, a null value is traced as empty, and a found value is added to usage data
 * when the configuration is not in debug mode.
 */
package com.ctrip.ibu.localization.shark

import com.ctrip.ibu.localization.Shark
import com.ctrip.ibu.localization.shark.dao.usage.SharkUsage
import com.ctrip.ibu.localization.shark.usage.UsageDataSet
import com.ctrip.ibu.localization.shark.util.SharkTrace
import com.ctrip.ibu.localization.site.IBULocaleManager

object SharkTraceUtil : SharkCore.ISharkCoreObserver {
    private const val TAG = "[Shark]"

    override fun sharkCoreDidGetValue(rawValue: String?, sharkDescription: SharkDescription, source: String) {
        // This check runs before the null check, so a null value for another locale gets both
        // traces.
        if (sharkDescription.locale != IBULocaleManager.getInstance().currentLocale.locale)
            SharkTrace.traceI18nTextOtherLocale(sharkDescription.appId, sharkDescription.key, sharkDescription.locale, source)
        if (rawValue == null) {
            val msg = "Get Invalid Shark Value: $sharkDescription"
            SharkTrace.traceI18nTextEmpty(sharkDescription.appId, sharkDescription.key, sharkDescription.locale, source)
        } else {
            if (!Shark.getConfiguration().isDebug)
                UsageDataSet.getInstance().add(SharkUsage(sharkDescription.appId, sharkDescription.locale, sharkDescription.key))
        }
    }
}
