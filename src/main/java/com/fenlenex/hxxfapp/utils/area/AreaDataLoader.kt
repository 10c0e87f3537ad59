/*
 * Reads the bundled raw area resource as UTF-8 text and parses it with Gson into a province, city,
 * district tree; the Fragment version uses the application context.
 */
@file:JvmName("AreaDataKt")

package com.fenlenex.hxxfapp.utils.area

import android.content.Context
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.fenlenex.hxxfapp.App
import com.fenlenex.hxxfapp.R
import okio.buffer
import okio.source

fun Context.getAreaDatasFromAssets(): List<ProvinceData> {
    val gson = Gson()
    val source = resources.openRawResource(R.raw.area).source()
    val rawString = source.buffer().readUtf8()
    source.close()
    // The anonymous TypeToken keeps the generic List type, so Gson builds ProvinceData elements.
    return gson.fromJson(rawString, object : TypeToken<List<ProvinceData>>() {}.type)
}

fun Fragment.getAreaDatasFromAssets(): List<ProvinceData> {
    return App.context.getAreaDatasFromAssets()
}
