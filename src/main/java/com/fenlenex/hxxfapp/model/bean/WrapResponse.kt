/*
 * Generic API reply envelope holding a code, an optional message and request id, a timestamp and a
 * payload of type T.
 */
package com.fenlenex.hxxfapp.model.bean

/**
 * Api接口返回的数据格式
 */
data class WrapResponse<T>(val code: String,
						   val message: String?,
						   val timestamp: Long,
						   val data: T,
						   val requestId: String?) {
	override fun toString(): String {
		return "WrapResponse(code=$code, message=$message, timestamp=$timestamp, data=$data, requestId=$requestId)"
	}

}
