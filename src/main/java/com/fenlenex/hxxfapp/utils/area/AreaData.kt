/*
 * Leaf of the area tree: one district code and name, listed under CityData.
 */
package com.fenlenex.hxxfapp.utils.area

data class AreaData(
    var areaCode: String,
    var areaName: String
)
