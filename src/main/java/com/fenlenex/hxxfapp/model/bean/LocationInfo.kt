/*
 * Holds a location as strings, latitude and longitude included; each field defaults to empty and
 * none can be null.
 */
package com.fenlenex.hxxfapp.model.bean

data class LocationInfo(
        val address: String = "",
        val city: String = "",
        val detailedAddress: String = "",
        val latitude: String = "",
        val longitude: String = "",
        val province: String = "",
        val region: String = ""
)
