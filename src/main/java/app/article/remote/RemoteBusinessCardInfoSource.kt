/*
 * Sends and fetches the user's business card and its share link, turning each reply into a Result.
 * Every call first reads the token and tenant id from App.preferences and sends them with the
 * request, so changes to those values apply to the next call. updateBusinessCard flattens the card
 * and its nested businessCardExtDTO into separate string parameters, each passed through
 * normalizeOrEmpty. getBusinessCard returns CurrentBusinessCardInfoResult.EMPTY when the reply
 * carries no data. As in the other remote sources, code "200" maps to Result.Success, other codes
 * map to an AppException from code, request id and message, and thrown exceptions are printed and
 * returned as Result.Error.
 */
package app.article.remote

import com.fenlenex.hxxfapp.App
import com.fenlenex.hxxfapp.model.bean.CurrentBusinessCardInfoResult
import com.fenlenex.hxxfapp.model.bean.Result
import data.api.BusinessCardApi
import app.network.client.MainApiClient
import app.net.error.AppException

class RemoteBusinessCardInfoSource(private val client: MainApiClient) : BusinessCardApi {

    companion object {
        val instance: RemoteBusinessCardInfoSource by lazy { RemoteBusinessCardInfoSource(MainApiClient.instance) }
    }

    /**
     * null, "" and whitespace-only values all become "", so the service never receives null for
     * these fields; other values pass through unchanged, e.g. " a" stays " a". This differs from
     * normalizeInput in RemoteAuthSource, which sends null for an empty string.
     */
    fun normalizeOrEmpty(value: String?): String =
        if (value.isNullOrBlank()) "" else value

    override suspend fun updateBusinessCard(cardInfo: CurrentBusinessCardInfoResult): Result<CurrentBusinessCardInfoResult> {
        return try {
            // A missing key yields the default "", and the elvis turns a null return into "", so
            // the request always gets a non-null token and tenant id.
            val token = App.preferences.getString("key_user_token", "") ?: ""
            val tenantId = App.preferences.getString("key_user_tenant_id", "") ?: ""
            // The id is sent as text only when it is zero or positive: -1 becomes "", 0 becomes
            // "0", 42 becomes "42".
            val resp = client.service.updateBusinessCardInfo(
                auth = token,
                tenantId = tenantId,
                businessCardAddress = normalizeOrEmpty(cardInfo.businessCardAddress),
                businessCardEmail = normalizeOrEmpty(cardInfo.businessCardEmail),
                businessCardName = normalizeOrEmpty(cardInfo.businessCardName),
                businessCardPhone = normalizeOrEmpty(cardInfo.businessCardPhone),
                businessCardPost = normalizeOrEmpty(cardInfo.businessCardPost),
                businessCardWx = normalizeOrEmpty(cardInfo.businessCardWx),
                figureUrl = normalizeOrEmpty(cardInfo.figureUrl),
                firmFigureUrl = normalizeOrEmpty(cardInfo.firmFigureUrl),
                id = if (cardInfo.id >= 0) cardInfo.id.toString() else "",
                educationBackgroundDuration = normalizeOrEmpty(cardInfo.businessCardExtDTO.educationBackgroundDuration),
                educationBackgroundEducation = normalizeOrEmpty(cardInfo.businessCardExtDTO.educationBackgroundEducation),
                educationBackgroundSchool = normalizeOrEmpty(cardInfo.businessCardExtDTO.educationBackgroundSchool),
                educationBackgroundSpecialty = normalizeOrEmpty(cardInfo.businessCardExtDTO.educationBackgroundSpecialty),
                myHometown = normalizeOrEmpty(cardInfo.businessCardExtDTO.myHometown),
                selfDescription = normalizeOrEmpty(cardInfo.businessCardExtDTO.selfDescription),
                selfPhotoUrls = normalizeOrEmpty(cardInfo.businessCardExtDTO.selfPhotoUrls),
                selfVideoImgUrl = normalizeOrEmpty(cardInfo.businessCardExtDTO.selfVideoImgUrl),
                selfVideoUrl = normalizeOrEmpty(cardInfo.businessCardExtDTO.selfVideoUrl),
                selfVoiceUrl = normalizeOrEmpty(cardInfo.businessCardExtDTO.selfVoiceUrl),
                templateType = normalizeOrEmpty(cardInfo.templateType),
                selfVoiceLength = normalizeOrEmpty(cardInfo.businessCardExtDTO.selfVoiceLength)
            )
            // On success the reply data is returned as is, without checking it for null, unlike
            // getBusinessCard.
            if (resp.code == "200") {
                Result.Success(resp.data)
            } else {
                Result.Error(
                    exception = AppException.create(
                        resp.code,
                        resp.requestId,
                        resp.message
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Result.Error(exception = e)
        }
    }

    override suspend fun getBusinessCard(): Result<CurrentBusinessCardInfoResult> {
        return try {
            val token = App.preferences.getString("key_user_token", "") ?: ""
            val tenantId = App.preferences.getString("key_user_tenant_id", "") ?: ""
            val resp = client.service.currentBusinessCardInfo(token, tenantId)
            if (resp.code == "200") {
                // A "200" reply without data still counts as success, so callers get the EMPTY
                // placeholder rather than an error.
                if (resp.data != null) {
                    Result.Success(
                        resp.data
                    )
                } else {
                    Result.Success(
                        CurrentBusinessCardInfoResult.EMPTY
                    )
                }
            } else {
                Result.Error(
                    exception = AppException.create(
                        resp.code,
                        resp.requestId,
                        resp.message
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Result.Error(exception = e)
        }
    }

    override suspend fun getCardShareUrl(cardId: String, type: Int): Result<String> {
        return try {
            val token = App.preferences.getString("key_user_token", "") ?: ""
            val tenantId = App.preferences.getString("key_user_tenant_id", "") ?: ""
            // The service takes type before cardId, the reverse of this method's parameter order.
            val resp = client.service.previewBusinessCard(token, tenantId, type, cardId)
            if (resp.code == "200") {
                Result.Success(resp.data)
            } else {
                Result.Error(
                    exception = AppException.create(
                        resp.code,
                        resp.requestId,
                        resp.message
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Result.Error(exception = e)
        }
    }
}
