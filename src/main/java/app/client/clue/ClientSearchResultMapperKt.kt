/*
 * Converts a search result bean into the adapter's display item, turning integer flags equal to 1
 * into booleans and a missing last follow-up time into 0.
 */
package app.client.clue

import app.clientsearch.ui.ClientSearchAdapter.ClientSearchDetails
import com.fenlenex.hxxfapp.model.bean.ClientSearchResult

fun ClientSearchResult.toClientItem(): ClientSearchDetails = ClientSearchDetails(
    clientId = id,
    headImg = headImg,
    customerLevel = customerLevel,
    createTime = createTime,
    connect = isConnect == 1,
    clientSource = source,
    clientPhone = phone,
    age = age,
    clientName = name,
    wx = addWeChatFlag == 1,
    sex = sex,
    isDeal = dealStatus == 1,
    followTime = lastFollowUpTime ?: 0L,
    tracksBrief = followUpContent,
    tagNames = keywordsInfos,
)
