/*
 * One step of the filter chain; it may rewrite request.rawValue in place.
 */
package com.ctrip.ibu.localization.shark

interface SharkFilter {
    fun execute(request: SharkFilterManager.SharkRequest)
}
