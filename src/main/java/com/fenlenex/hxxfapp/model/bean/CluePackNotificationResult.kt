/*
 * Carries one clue pack notification, whose status field holds one of the codes listed in the
 * companion object.
 */
package com.fenlenex.hxxfapp.model.bean

data class CluePackNotificationResult(
    val createTime:Long = 0, // 创建时间
    val createTimeStr:String? = null, // 创建时间
    val messageContext:String? = null,
    val status:Int = 0, // 1待使用、2已扣除、3已失效
    val telephoneJobId:Long = 0,
    val title:String? = null
){
  /**
   * Compare status against these constants. The default status of 0 matches none of them.
   */
  companion object{
      // 待使用
      const val STATUS_AVAILABLE = 1
      // 已扣除
      const val STATUS_CONSUME = 2
      // 已失效
      const val STATUS_INVALIDATE= 3
  }
}
