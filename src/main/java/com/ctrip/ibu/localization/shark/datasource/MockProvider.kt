/*
 * Forwards lookups to a replaceable delegate source and returns null while none is set. The
 * delegate is a public var, so it can be assigned or cleared directly as well as through
 * setDataSource.
 */
package com.ctrip.ibu.localization.shark.datasource

import com.ctrip.ibu.localization.shark.SharkDataModel
import com.ctrip.ibu.localization.shark.SharkDescription

import kotlin.jvm.JvmStatic

object MockProvider : ISharkDataSource {
    var delegate: ISharkDataSource? = null

    /**
     * 设置数据源
     */
    @JvmStatic
    fun setDataSource(delegate: ISharkDataSource) {
        this.delegate = delegate
    }

    override fun getDataSource(model: SharkDataModel): Map<SharkDescription, String>? {
        return delegate?.getDataSource(model)
    }
}
