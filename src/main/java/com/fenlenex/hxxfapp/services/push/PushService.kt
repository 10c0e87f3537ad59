package com.fenlenex.hxxfapp.services.push

import cn.jpush.android.service.JCommonService

/**
 * @describe 推送消息接收器服务 - 配合AndroidManifest.xml 设置 service
 */
class PushService : JCommonService()
