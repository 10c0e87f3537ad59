package app.audio.model

/**
 * 录音记录中的一段
 */
class DataDto
