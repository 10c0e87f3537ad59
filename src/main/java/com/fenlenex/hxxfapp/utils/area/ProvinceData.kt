/*
 * Top level of the area tree, the root type the loader returns.
 */
package com.fenlenex.hxxfapp.utils.area

data class ProvinceData(
    var provinceCode: String,
    var provinceName: String,
    var mallCityList: MutableList<CityData>
)
