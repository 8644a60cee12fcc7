/*
 * Runnable wrapper that lets the debug translation caching run on a separate thread.
 */
package com.ctrip.ibu.localization.shark.component

import com.ctrip.ibu.localization.shark.datasource.TempCacheProvider

internal object DebugCacheTask : Runnable {
    override fun run() {
        TempCacheProvider.cacheDBTranslationForDebug()
    }
}
