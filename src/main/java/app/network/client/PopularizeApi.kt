/*
 * Declares the HTTP endpoint contract that Retrofit turns into a client, and each suspend method
 * sends exactly one request. Values from @Path fill the URL placeholders. @Field values go into a
 * form body when the method is marked @FormUrlEncoded, @Query values go into the query string, and
 * @Header values become request headers. Most methods take Authorization and tenantId as headers,
 * and the caller passes them on every call, because the interface holds no state of its own. Each
 * method returns the decoded body wrapped in WrapResponse, and a non-2xx response surfaces as an
 * exception thrown from the suspend call.
 */
package app.network.client

import com.fenlenex.hxxfapp.model.bean.AddShareResult
import com.fenlenex.hxxfapp.model.bean.ArticleDetails
import com.fenlenex.hxxfapp.model.bean.ArticleDraftRecord
import com.fenlenex.hxxfapp.model.bean.ArticleNotifyMsgResult
import com.fenlenex.hxxfapp.model.bean.ArticlePageInfo
import com.fenlenex.hxxfapp.model.bean.ArticleReprintPareResult
import com.fenlenex.hxxfapp.model.bean.ArticleSaveResult
import com.fenlenex.hxxfapp.model.bean.AuthResult
import com.fenlenex.hxxfapp.model.bean.AvailableVersionInfo
import com.fenlenex.hxxfapp.model.bean.ChatContentResult
import com.fenlenex.hxxfapp.model.bean.ClientResult
import com.fenlenex.hxxfapp.model.bean.ClientSearchResult
import com.fenlenex.hxxfapp.model.bean.CluePackNotificationResult
import com.fenlenex.hxxfapp.model.bean.CluePackPageInfo
import com.fenlenex.hxxfapp.model.bean.CluePageInfo
import com.fenlenex.hxxfapp.model.bean.ClueTaskResult
import com.fenlenex.hxxfapp.model.bean.CommonArticleDetails
import com.fenlenex.hxxfapp.model.bean.CommonArticleRecord
import com.fenlenex.hxxfapp.model.bean.CommonTagInfo
import com.fenlenex.hxxfapp.model.bean.CurrentBusinessCardInfoResult
import com.fenlenex.hxxfapp.model.bean.KeepInfoResult
import com.fenlenex.hxxfapp.model.bean.OutgoingCallResult
import com.fenlenex.hxxfapp.model.bean.PrivateArticleRecord
import com.fenlenex.hxxfapp.model.bean.UserGuideTask
import com.fenlenex.hxxfapp.model.bean.WrapResponse
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * 推广业务主 API。
 */
interface PopularizeApi {

    @POST("api/popularize/member/customer/v4/get/{id}")
    suspend fun getCustomer(
        @Path("id") id: String,
        @Header("Authorization") auth: String,
        @Header("tenantId") tenantId: String
    ): WrapResponse<ClientResult>

    /**
     * The follow-up is addressed by followUpId in the path. By contrast, addFollowUp below passes
     * its id as a form field.
     */
    @POST("api/popularize/member/customer/delete/follow_up/{followUpId}")
    suspend fun deleteFollowUp(
        @Path("followUpId") followUpId: String,
        @Header("Authorization") auth: String,
        @Header("tenantId") tenantId: String
    ): WrapResponse<Unit>

    @FormUrlEncoded
    @POST("api/popularize/popularize/customerFlowVolumeClient/getCallPhoneX")
    suspend fun fetchCallPhone(
        @Field("id") id: String,
        @Header("Authorization") auth: String,
        @Header("tenantId") tenantId: String
    ): WrapResponse<String>

    @FormUrlEncoded
    @POST("api/popularize/popularize/businessCard/saveOrUpdate")
    suspend fun updateBusinessCardInfo(
        @Header("Authorization") auth: String,
        @Header("tenantId") tenantId: String,
        @Header("clientType") clientType: Int = 1,
        @Field("businessCardAddress") businessCardAddress: String? = null,
        @Field("businessCardEmail") businessCardEmail: String? = null,
        @Field("businessCardName") businessCardName: String? = null,
        @Field("businessCardPhone") businessCardPhone: String? = null,
        @Field("businessCardPost") businessCardPost: String? = null,
        @Field("businessCardWx") businessCardWx: String? = null,
        @Field("figureUrl") figureUrl: String? = null,
        @Field("firmFigureUrl") firmFigureUrl: String? = null,
        @Field("id") id: String? = null,
        @Field("educationBackgroundDuration") educationBackgroundDuration: String? = null,
        @Field("educationBackgroundEducation") educationBackgroundEducation: String? = null,
        @Field("educationBackgroundSchool") educationBackgroundSchool: String? = null,
        @Field("educationBackgroundSpecialty") educationBackgroundSpecialty: String? = null,
        @Field("myHometown") myHometown: String? = null,
        @Field("selfDescription") selfDescription: String? = null,
        @Field("selfPhotoUrls") selfPhotoUrls: String? = null,
        @Field("selfVideoImgUrl") selfVideoImgUrl: String? = null,
        @Field("selfVideoUrl") selfVideoUrl: String? = null,
        @Field("selfVoiceUrl") selfVoiceUrl: String? = null,
        @Field("templateType") templateType: String? = null,
        @Field("selfVoiceLength") selfVoiceLength: String? = null
    ): WrapResponse<CurrentBusinessCardInfoResult>

    /**
     * The articleCode is substituted into the path, and the body is empty. The Unit result means
     * the caller learns the outcome only from the WrapResponse itself.
     */
    @POST("api/popularize/article/articleContinue/{articleCode}")
    suspend fun continueArticle(
        @Path("articleCode") articleCode: String,
        @Header("Authorization") auth: String,
        @Header("tenantId") tenantId: String
    ): WrapResponse<Unit>

    /**
     * Every parameter must be supplied, because the nullable ones have no defaults. Null values
     * are dropped from the body, but addWeChatFlag is always sent. The header parameters sit
     * between the fields, and Retrofit places each one by its annotation, so only positional
     * callers depend on this order.
     */
    @FormUrlEncoded
    @POST("api/popularize/member/customer/v2/save")
    suspend fun saveCustomer(
        @Field("addWeChatFlag") addWeChatFlag: String,
        @Field("age") age: String?,
        @Field("customerLevel") customerLevel: String?,
        @Field("dealStatus") dealStatus: String?,
        @Field("id") id: String?,
        @Field("name") name: String?,
        @Field("phone") phone: String?,
        @Field("remarks") remarks: String?,
        @Field("sex") sex: String?,
        @Field("signStatus") signStatus: String?,
        @Field("signStatusRemark") signStatusRemark: String?,
        @Header("Authorization") auth: String,
        @Header("tenantId") tenantId: String,
        @Field("followUp") followUp: String?,
        @Field("imgUrl") imgUrl: String?,
        @Field("isConnect") isConnect: String?,
        @Field("customerLeaveInfoId") customerLeaveInfoId: String?
    ): WrapResponse<ClientResult>

    /**
     * The request carries only the two headers and returns the task list in one response, without
     * paging.
     */
    @POST("api/popularize/member_new_task_list")
    suspend fun listNewMemberTasks(
        @Header("Authorization") auth: String,
        @Header("tenantId") tenantId: String
    ): WrapResponse<List<UserGuideTask>>

    /**
     * This method is under the oauth path rather than popularize, and clientType has no default
     * here. A null headImg or nickname is omitted, so passing only a nickname updates that field
     * alone in the request.
     */
    @FormUrlEncoded
    @POST("api/oauth/member/update/jt")
    suspend fun updateMemberProfile(
        @Header("Authorization") auth: String,
        @Header("tenantId") tenantId: String,
        @Header("clientType") clientType: Int,
        @Field("headImg") headImg: String?,
        @Field("nickname") nickname: String?
    ): WrapResponse<AuthResult>

    /**
     * The customer id goes in the path and the body is empty.
     */
    @POST("api/popularize/member/customer/delete/{id}")
    suspend fun deleteCustomer(
        @Path("id") id: String,
        @Header("Authorization") auth: String,
        @Header("tenantId") tenantId: String
    ): WrapResponse<Unit>

    /**
     * clientType must be passed here, unlike currentBusinessCardInfo. The id is declared after the
     * headers but still fills {id}, because the annotation decides where it goes.
     */
    @POST("api/popularize/popularize/businessCard/preview/{id}")
    suspend fun previewBusinessCard(
        @Header("Authorization") auth: String,
        @Header("tenantId") tenantId: String,
        @Header("clientType") clientType: Int,
        @Path("id") id: String
    ): WrapResponse<String>

    /**
     * This GET carries only the two headers, and the returned list is not paged.
     */
    @GET("api/popularize/common/article/tag/info")
    suspend fun listCommonArticleTags(
        @Header("Authorization") auth: String,
        @Header("tenantId") tenantId: String
    ): WrapResponse<List<CommonTagInfo>>

    /**
     * The member id fills {id}, and the key comes back as a plain String inside WrapResponse.
     */
    @GET("api/popularize/member/{id}/public_key")
    suspend fun getPublicKey(
        @Path("id") id: String,
        @Header("Authorization") auth: String,
        @Header("tenantId") tenantId: String
    ): WrapResponse<String>

    /**
     * The list is paged by cursor. lastId is omitted when null, and size is a required String. For
     * example, lastId = null with size = "20" sends the body size=20.
     */
    @FormUrlEncoded
    @POST("api/popularize/customer_leave_info_list")
    suspend fun listKeepInfo(
        @Field("lastId") lastId: String?,
        @Field("size") size: String,
        @Header("Authorization") auth: String,
        @Header("tenantId") tenantId: String
    ): WrapResponse<List<KeepInfoResult>>

    /**
     * The path segment code is substituted per call, and deviceId is always sent in the body. The
     * result is a Boolean.
     */
    @FormUrlEncoded
    @POST("api/popularize/buried_point/{code}")
    suspend fun reportBuriedPoint(
        @Path("code") code: String,
        @Field("deviceId") deviceId: String,
        @Header("Authorization") auth: String,
        @Header("tenantId") tenantId: String
    ): WrapResponse<Boolean>

    /**
     * Here the id is a form field rather than a path segment. followUp and imgUrl are dropped when
     * null, so passing both as null sends only id.
     */
    @FormUrlEncoded
    @POST("api/popularize/member/customer/v2/follow_up")
    suspend fun addFollowUp(
        @Field("followUp") followUp: String?,
        @Field("imgUrl") imgUrl: String?,
        @Field("id") id: String,
        @Header("Authorization") auth: String,
        @Header("tenantId") tenantId: String
    ): WrapResponse<Unit>

    /**
     * The id goes in the path, and this is a POST with an empty body.
     */
    @POST("api/popularize/customer_leave_info_call/{id}")
    suspend fun callLeaveInfo(
        @Path("id") id: String,
        @Header("Authorization") auth: String,
        @Header("tenantId") tenantId: String
    ): WrapResponse<Unit>

    /**
     * Every filter is optional, and Retrofit drops each null one. For example, size = "10" with
     * all other filters null sends only size=10. The startTime/endTime pair and the
     * startFollowTime/endFollowTime pair are separate fields.
     */
    @FormUrlEncoded
    @POST("api/popularize/popularize/customerFlowVolumeClient/v4/customerFlowVolumeCallPage")
    suspend fun listCustomerFlowCalls(
        @Field("addWeChatFlag") addWeChatFlag: String?,
        @Field("customerLevel") customerLevel: String?,
        @Field("endTime") endTime: String?,
        @Field("isConnect") isConnect: String?,
        @Field("lastId") lastId: String?,
        @Field("orderBy") orderBy: String?,
        @Field("signStatus") signStatus: String?,
        @Field("size") size: String?,
        @Field("startTime") startTime: String?,
        @Field("startFollowTime") startFollowTime: String?,
        @Field("endFollowTime") endFollowTime: String?,
        @Header("Authorization") auth: String,
        @Header("tenantId") tenantId: String
    ): WrapResponse<CluePageInfo<ClueTaskResult>>

    /**
     * callPhone is required and always sent in the body. The result type is the same
     * OutgoingCallResult that getAxbPhone returns.
     */
    @FormUrlEncoded
    @POST("api/popularize/popularize/customerFlowVolume/axb_phone/set")
    suspend fun setAxbPhone(
        @Field("callPhone") callPhone: String,
        @Header("Authorization") auth: String,
        @Header("tenantId") tenantId: String
    ): WrapResponse<OutgoingCallResult>

    /**
     * The list is paged by page number through current, not by a lastId cursor. All three fields
     * are required Strings, so the caller converts numbers itself, for example current = "1".
     */
    @FormUrlEncoded
    @POST("api/popularize/article/v3/company/page")
    suspend fun listCompanyArticles(
        @Field("current") current: String,
        @Field("size") size: String,
        @Field("type") type: String,
        @Header("Authorization") auth: String,
        @Header("tenantId") tenantId: String
    ): WrapResponse<ArticlePageInfo<PrivateArticleRecord>>

    /**
     * The field set matches saveCustomer without customerLeaveInfoId, and the request goes to the
     * v3 update path instead of v2 save. As there, nullable fields have no defaults and nulls are
     * left out of the body.
     */
    @FormUrlEncoded
    @POST("api/popularize/member/customer/v3/update")
    suspend fun updateCustomer(
        @Field("addWeChatFlag") addWeChatFlag: String,
        @Field("age") age: String?,
        @Field("customerLevel") customerLevel: String?,
        @Field("dealStatus") dealStatus: String?,
        @Field("id") id: String?,
        @Field("name") name: String?,
        @Field("phone") phone: String?,
        @Field("remarks") remarks: String?,
        @Field("sex") sex: String?,
        @Field("signStatus") signStatus: String?,
        @Field("signStatusRemark") signStatusRemark: String?,
        @Header("Authorization") auth: String,
        @Header("tenantId") tenantId: String,
        @Field("followUp") followUp: String?,
        @Field("imgUrl") imgUrl: String?,
        @Field("isConnect") isConnect: String?
    ): WrapResponse<ClientResult>

    /**
     * The article id goes in the path, and the body is empty.
     */
    @POST("api/popularize/article/del/{id}")
    suspend fun deleteArticle(
        @Path("id") id: String,
        @Header("Authorization") auth: String,
        @Header("tenantId") tenantId: String
    ): WrapResponse<Unit>

    /**
     * Both fields are non-null, so the body always holds dealStatus and id.
     */
    @FormUrlEncoded
    @POST("api/popularize/member/customer/deal_status")
    suspend fun updateDealStatus(
        @Field("dealStatus") dealStatus: String,
        @Field("id") id: String,
        @Header("Authorization") auth: String,
        @Header("tenantId") tenantId: String
    ): WrapResponse<Unit>

    /**
     * This is the GET counterpart of setAxbPhone. It needs only the headers and returns the same
     * OutgoingCallResult.
     */
    @GET("api/popularize/popularize/customerFlowVolume/axb_phone/get")
    suspend fun getAxbPhone(
        @Header("Authorization") auth: String,
        @Header("tenantId") tenantId: String
    ): WrapResponse<OutgoingCallResult>

    /**
     * clientType defaults to 1, the same as updateBusinessCardInfo, so a call with only the two
     * required headers sends clientType: 1.
     */
    @POST("api/popularize/popularize/businessCard/get/currentBusinessCardInfo")
    suspend fun currentBusinessCardInfo(
        @Header("Authorization") auth: String,
        @Header("tenantId") tenantId: String,
        @Header("clientType") clientType: Int = 1
    ): WrapResponse<CurrentBusinessCardInfoResult>

    /**
     * tenantId is a form field here, not a header, so it travels in the body. Authorization is the
     * only header. All six fields are non-null and always sent.
     */
    @FormUrlEncoded
    @POST("api/popularize/common/error_info_upload")
    suspend fun uploadErrorInfo(
        @Field("code") code: String,
        @Field("msg") msg: String,
        @Field("requestId") requestId: String,
        @Field("url") url: String,
        @Field("userId") userId: String,
        @Field("tenantId") tenantId: String,
        @Header("Authorization") auth: String
    ): WrapResponse<Unit>

    /**
     * keywords is inserted into the path and percent-encoded because encoded is not set. For
     * example, "a b" becomes a%20b in the URL.
     */
    @GET("api/popularize/app_member_customer/_search/{keywords}")
    suspend fun searchCustomers(
        @Path("keywords") keywords: String,
        @Header("Authorization") auth: String,
        @Header("tenantId") tenantId: String
    ): WrapResponse<List<ClientSearchResult>>

    /**
     * The list is paged by page number and filtered by the required commonArticleTagId field.
     */
    @FormUrlEncoded
    @POST("api/popularize/common/article/page")
    suspend fun listCommonArticles(
        @Field("commonArticleTagId") commonArticleTagId: String,
        @Field("current") current: String,
        @Field("size") size: String,
        @Header("Authorization") auth: String,
        @Header("tenantId") tenantId: String
    ): WrapResponse<ArticlePageInfo<CommonArticleRecord>>

    /**
     * Every field and both headers default to null, and Retrofit omits null headers as well as
     * null fields. A call without auth therefore sends no Authorization header. The headers sit
     * between the fields, so named arguments keep calls unambiguous.
     */
    @FormUrlEncoded
    @POST("api/popularize/article/v3/add")
    suspend fun addArticle(
        @Field("content") content: String? = null,
        @Field("contentData") contentData: String? = null,
        @Field("contentType") contentType: String? = null,
        @Field("coverImg") coverImg: String? = null,
        @Field("description") description: String? = null,
        @Field("id") id: String? = null,
        @Field("objectId") objectId: String? = null,
        @Field("objectType") objectType: String? = null,
        @Field("resourceInfo") resourceInfo: String? = null,
        @Field("resourceUrl") resourceUrl: String? = null,
        @Field("status") status: String? = null,
        @Header("tenantId") tenantId: String? = null,
        @Header("Authorization") auth: String? = null,
        @Field("title") title: String? = null,
        @Field("type") type: String? = null
    ): WrapResponse<ArticleSaveResult>

    /**
     * The id fills {id}, and the path ends in the literal _read segment. The request has no body.
     */
    @POST("api/popularize/member/message/{id}/_read")
    suspend fun markMessageRead(
        @Path("id") id: String,
        @Header("Authorization") auth: String,
        @Header("tenantId") tenantId: String
    ): WrapResponse<Unit>

    /**
     * The drafts are paged by page number through current and size, both required Strings.
     */
    @FormUrlEncoded
    @POST("api/popularize/page/article/draft")
    suspend fun listArticleDrafts(
        @Field("current") current: String,
        @Field("size") size: String,
        @Header("Authorization") auth: String,
        @Header("tenantId") tenantId: String
    ): WrapResponse<ArticlePageInfo<ArticleDraftRecord>>

    /**
     * The parameters are the same as listCluePacks, but the response is a plain list rather than a
     * page object. Null lastId, size or status values are left out of the body.
     */
    @FormUrlEncoded
    @POST("api/popularize/customer_telephone_member_message_job_list")
    suspend fun listCluePackNotifications(
        @Field("lastId") lastId: String?,
        @Field("size") size: String?,
        @Field("status") status: String?,
        @Header("Authorization") auth: String,
        @Header("tenantId") tenantId: String
    ): WrapResponse<List<CluePackNotificationResult>>

    /**
     * All four fields are nullable and dropped when null. The response is a single
     * ChatContentResult for the sent message.
     */
    @FormUrlEncoded
    @POST("api/popularize/popularize_jt_im_message_send")
    suspend fun sendChatMessage(
        @Field("content") content: String?,
        @Field("msgRelationId") msgRelationId: String?,
        @Field("receiveObjectId") receiveObjectId: String?,
        @Field("type") type: String?,
        @Header("Authorization") auth: String,
        @Header("tenantId") tenantId: String
    ): WrapResponse<ChatContentResult>

    /**
     * The path carries customerTelephoneJobId, and the response wraps a bare Int.
     */
    @GET("api/popularize/customer_telephone_member_job_get/{customerTelephoneJobId}")
    suspend fun getTelephoneJobStatus(
        @Path("customerTelephoneJobId") customerTelephoneJobId: String,
        @Header("Authorization") auth: String,
        @Header("tenantId") tenantId: String
    ): WrapResponse<Int>

    /**
     * Nullable lastId, size and status are omitted when null. The result is a CluePackPageInfo
     * rather than a list.
     */
    @FormUrlEncoded
    @POST("api/popularize/customer_telephone_member_job_list")
    suspend fun listCluePacks(
        @Field("lastId") lastId: String?,
        @Field("size") size: String?,
        @Field("status") status: String?,
        @Header("Authorization") auth: String,
        @Header("tenantId") tenantId: String
    ): WrapResponse<CluePackPageInfo>

    /**
     * Every field is non-null and always sent. The Int values addCard and clientType are sent as
     * their string form, for example 0 becomes addCard=0.
     */
    @FormUrlEncoded
    @POST("api/popularize/share/add")
    suspend fun addShare(
        @Header("Authorization") auth: String,
        @Header("tenantId") tenantId: String,
        @Header("clientType") clientType: Int,
        @Field("addCard") addCard: Int,
        @Field("appId") appId: String,
        @Field("articleId") articleId: String,
        @Field("shareId") shareId: String,
        @Field("shareType") shareType: String,
        @Field("targetType") targetType: String,
        @Field("type") type: String
    ): WrapResponse<AddShareResult>

    /**
     * This GET is under the oauth path and returns the same AuthResult type as
     * updateMemberProfile. clientType is required.
     */
    @GET("api/oauth/token/jt/check")
    suspend fun checkJtToken(
        @Header("Authorization") auth: String,
        @Header("tenantId") tenantId: String,
        @Header("clientType") clientType: Int
    ): WrapResponse<AuthResult>

    /**
     * This fetches a common article with GET. getArticleDetails uses POST for its own article
     * type.
     */
    @GET("api/popularize/common/article/get/{id}")
    suspend fun getCommonArticle(
        @Path("id") id: String,
        @Header("Authorization") auth: String,
        @Header("tenantId") tenantId: String
    ): WrapResponse<CommonArticleDetails>

    /**
     * This is a POST with an empty body even though it only reads. The id travels in the path.
     */
    @POST("api/popularize/article/v2/detail/{id}")
    suspend fun getArticleDetails(
        @Path("id") id: String,
        @Header("Authorization") auth: String,
        @Header("tenantId") tenantId: String
    ): WrapResponse<ArticleDetails>

    /**
     * articleUrl is sent as a form field, so form encoding escapes characters such as & and = in
     * the URL before sending.
     */
    @FormUrlEncoded
    @POST("api/popularize/article/parse")
    suspend fun parseArticle(
        @Field("articleUrl") articleUrl: String,
        @Header("Authorization") auth: String,
        @Header("tenantId") tenantId: String
    ): WrapResponse<ArticleReprintPareResult>

    /**
     * The parameter list and defaults are the same as addArticle, and only the path differs. Null
     * fields and null headers are likewise omitted.
     */
    @FormUrlEncoded
    @POST("api/popularize/article/v3/update")
    suspend fun updateArticle(
        @Field("content") content: String? = null,
        @Field("contentData") contentData: String? = null,
        @Field("contentType") contentType: String? = null,
        @Field("coverImg") coverImg: String? = null,
        @Field("description") description: String? = null,
        @Field("id") id: String? = null,
        @Field("objectId") objectId: String? = null,
        @Field("objectType") objectType: String? = null,
        @Field("resourceInfo") resourceInfo: String? = null,
        @Field("resourceUrl") resourceUrl: String? = null,
        @Field("status") status: String? = null,
        @Header("tenantId") tenantId: String? = null,
        @Header("Authorization") auth: String? = null,
        @Field("title") title: String? = null,
        @Field("type") type: String? = null
    ): WrapResponse<ArticleSaveResult>

    /**
     * This GET sends filters as query parameters, and null ones are omitted. For example, only
     * size = "20" produces ?size=20.
     */
    @GET("api/popularize/member/message/_list")
    suspend fun listNotifyMessages(
        @Query("beginId") beginId: String?,
        @Query("lastId") lastId: String?,
        @Query("size") size: String?,
        @Header("Authorization") auth: String,
        @Header("tenantId") tenantId: String
    ): WrapResponse<List<ArticleNotifyMsgResult>>

    /**
     * This is the only method here that takes neither Authorization nor tenantId. It sends just
     * terminal and version in the body.
     */
    @FormUrlEncoded
    @POST("api/popularize/version/available/list")
    suspend fun listAvailableVersions(
        @Field("terminal") terminal: String,
        @Field("version") version: String
    ): WrapResponse<AvailableVersionInfo>

    /**
     * The gtId and ltId fields are independent, and each is dropped when null, like the other
     * optional fields. The result is a plain list of ChatContentResult.
     */
    @FormUrlEncoded
    @POST("api/popularize/popularize_jt_im_message_page")
    suspend fun listChatMessages(
        @Field("relationId") relationId: String?,
        @Field("size") size: String?,
        @Field("cusMemberId") cusMemberId: String?,
        @Field("gtId") gtId: String?,
        @Field("ltId") ltId: String?,
        @Field("messageObjType") messageObjType: String?,
        @Header("Authorization") auth: String,
        @Header("tenantId") tenantId: String
    ): WrapResponse<List<ChatContentResult>>
}
