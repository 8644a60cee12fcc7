/*
 * Holds one process-wide chain of filters that each localized text request passes through in
 * order. The lazily created instance registers the formatter filter first and SharkEditor second,
 * so placeholders are filled before the editor sees the request. Filters added later with
 * setFilter run after these two. All filters read and rewrite the same SharkRequest object.
 */
package com.ctrip.ibu.localization.shark

import com.ctrip.ibu.localization.shark.sharkeditor.SharkEditor

class SharkFilterManager private constructor() {

    companion object {
        val instance: SharkFilterManager by lazy {
            SharkFilterManager()
        }
    }

    private var filterChain = FilterChain()

    init {
        setFilter(SharkFormatterFilter.instance)
        setFilter(SharkEditor)
    }

    fun sendRequest(sharkRequest: SharkRequest) {
        filterChain.execute(sharkRequest)
    }

    fun setFilter(sharkFilter: SharkFilter) {
        filterChain.addFilter(sharkFilter)
    }


    /**
     * @param arguments 占位符参数
     */
    class SharkRequest(
        var rawValue: String?,
        val description: SharkDescription,
        val source: String,
        vararg val arguments: Any
    )

    class FilterChain {

        private val filters = mutableListOf<SharkFilter>()

        fun addFilter(filter: SharkFilter) {
            filters.add(filter)
        }

        fun execute(request: SharkRequest) {
            // Filters run in the order they were added, and each one runs even if an earlier
            // filter changed the request.
            filters.forEach { it.execute(request) }
        }

    }

}
