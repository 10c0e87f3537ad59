/*
 * Holds one clue pack with its quantity, status and timestamps. Every field has a default, so an
 * instance can be built with no arguments.
 */
package com.fenlenex.hxxfapp.model.bean

data class CluePackResult(
        val createTime: Long = 0L,
        val createTimeStr: String? = "",
        val customerTelephoneJobId: Long = 0L,
        val endTime: Long = 0L,
        val id: Long = 0L,
        val memberId: Long = 0L,
        val quantity: Int = 0,
        val startTime: Long = 0L,
        val status: Int = 0,
        val title: String? = "",
        val updateTime: Long = 0L,
        val useTime: Long = 0L
){
    /**
     * These codes are compared against status. Its default of 0 matches none of them.
     */
    companion object{
        /**
         * 状态(1可用,2消耗,3作废)
         */
        const val STATUS_AVAILABLE = 1;
        const val STATUS_CONSUME = 2;
        const val STATUS_INVALIDATE = 3;
    }
}
