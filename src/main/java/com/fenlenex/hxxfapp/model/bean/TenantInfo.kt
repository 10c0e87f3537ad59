/*
 * Carries one tenant's identity, display and type fields, each defaulted so an empty instance can
 * be built.
 */
package com.fenlenex.hxxfapp.model.bean

import java.io.Serializable

data class TenantInfo(val appId: String = "",
					  var contentSource: String = "",
					  var logo: String? = "",
					  var name: String? = "",
					  val position: String = "",
					  /**
					   * 租户属性 0-自有租户  1-联动租户
					   */
					  var propertyType: Int = 1,
					  var tenantId: String = "",
					  /**
					   * 0正常租户 1-联动租户
					   */
					  var type: Int = 1,
					  var typeUpdateTime: Long = 0,
					  var wechatOpenAppId: String = "") : Serializable {
	companion object {
		/**
		 * Fixed stream version for Java serialization of this class.
		 */
		const val serialVersionUID = 1L
	}
}
