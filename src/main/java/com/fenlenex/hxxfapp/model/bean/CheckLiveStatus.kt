/*
 * Enumerates the three outcomes a live check can report.
 */
package com.fenlenex.hxxfapp.model.bean

enum class CheckLiveStatus { Failed, CheckNoAvailable, Finished}
