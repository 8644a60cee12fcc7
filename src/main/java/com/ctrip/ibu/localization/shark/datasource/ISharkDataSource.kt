/*
 * Lookup contract for translation sources: given a model, return texts keyed by description, or
 * null.
 */
package com.ctrip.ibu.localization.shark.datasource

import com.ctrip.ibu.localization.shark.SharkDataModel
import com.ctrip.ibu.localization.shark.SharkDescription

interface ISharkDataSource {
    fun getDataSource(model: SharkDataModel): Map<SharkDescription, String>?
}
