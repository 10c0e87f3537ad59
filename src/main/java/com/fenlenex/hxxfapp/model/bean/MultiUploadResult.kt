/*
 * Holds a result code, a message and an array of strings, with equals and hashCode overridden so
 * that two results with equal array contents match.
 */
package com.fenlenex.hxxfapp.model.bean

data class MultiUploadResult(
        val code: Int,
        val message: String,
        val data: Array<String>
) {
    // Arrays are compared by content rather than by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MultiUploadResult

        if (code != other.code) return false
        if (message != other.message) return false
        if (!data.contentEquals(other.data)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = code
        result = 31 * result + message.hashCode()
        // contentHashCode keeps the hash consistent with contentEquals above, so equal contents
        // always produce equal hashes.
        result = 31 * result + data.contentHashCode()
        return result
    }
}
