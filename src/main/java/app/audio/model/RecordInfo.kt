/*
 * Plain mutable holder for one recording's start time, duration and text fields, plus five
 * separate mutable lists of DataDto entries that nothing here keeps in sync.
 */
package app.audio.model

class RecordInfo {
    var startTime: Long = 0L
    var duration: Long = 0
    var title: String? = null
    var author: String? = null
    var remark: String? = null

    var segments: MutableList<DataDto> = mutableListOf<DataDto>()
    var pendingSegments: MutableList<DataDto> = mutableListOf<DataDto>()
    var uploadedSegments: MutableList<DataDto> = mutableListOf<DataDto>()
    var failedSegments: MutableList<DataDto> = mutableListOf<DataDto>()
    var finishedSegments: MutableList<DataDto> = mutableListOf<DataDto>()
}
