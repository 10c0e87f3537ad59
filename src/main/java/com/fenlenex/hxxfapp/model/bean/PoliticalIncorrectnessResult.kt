package com.fenlenex.hxxfapp.model.bean

// 政治不正确显示的内容
data class PoliticalIncorrectnessResult(val content: String = "", val label: String = "")
