/*
 * Middle level of the area tree: a city with its district list.
 */
package com.fenlenex.hxxfapp.utils.area

data class CityData(
    var cityCode: String,
    var cityName: String,
    var mallAreaList: MutableList<AreaData>
)
