/*
 * Holds one follow-up entry on a clue, with its date, image URLs and a tenant member's name and
 * image, and defines equality field by field.
 */
package com.fenlenex.hxxfapp.model.bean

import java.util.Arrays

data class ClueRecord(
        var followUp: String? = "",
        var date: Long = 0,
        var followUpId: Long = 0,
        var imgUrl: Array<String>? = null,
        var tenantMemberImgUrl: String? = "",
        var tenantMemberName: String? = ""
) {
    // Image URLs are compared by content, not by array reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ClueRecord) return false
        if (followUp != other.followUp) return false
        if (date != other.date) return false
        if (followUpId != other.followUpId) return false
        // Copied into a local val so that the null check smart-casts it, which the var property
        // itself would not allow.
        val imgUrl = this.imgUrl
        // Both null counts as equal, and exactly one null as unequal. Otherwise Arrays.equals
        // compares element by element, so two separate arrays both holding ["a"] are equal.
        if (imgUrl != null) {
            val otherImgUrl = other.imgUrl ?: return false
            if (!Arrays.equals(imgUrl, otherImgUrl)) return false
        } else if (other.imgUrl != null) return false
        if (tenantMemberImgUrl != other.tenantMemberImgUrl) return false
        if (tenantMemberName != other.tenantMemberName) return false
        return true
    }
}
