package com.fenlenex.hxxfapp.ui.businesscard

import com.google.gson.reflect.TypeToken

class ImageListTypeToken : TypeToken<MutableList<f.m.a.a.g1.a>>()
