// Stand-in for the app's API server (PopularizeApi, https://api.service.example/), which cannot be had: not a defect.
// It keeps in memory what it is sent, seeded from seed.json, answers every endpoint the app calls in the JSON shapes of
// model/bean (WrapResponse: code, message, timestamp, data, requestId), and answers code "401" (HTTP 200) to an unknown
// token. It also stores uploads (/oss/{dir}/{name}), serves the APK and the H5 package, and the H5 page (/h5/index.html).
package stub.server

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
import com.fenlenex.hxxfapp.model.bean.ClientSearchResult
import com.fenlenex.hxxfapp.model.bean.CluePackNotificationResult
import com.fenlenex.hxxfapp.model.bean.CluePackPageInfo
import com.fenlenex.hxxfapp.model.bean.CluePackResult
import com.fenlenex.hxxfapp.model.bean.CommonArticleDetails
import com.fenlenex.hxxfapp.model.bean.CommonArticleRecord
import com.fenlenex.hxxfapp.model.bean.CommonTagInfo
import com.fenlenex.hxxfapp.model.bean.CurrentBusinessCardInfoResult
import com.fenlenex.hxxfapp.model.bean.KeepInfoResult
import com.fenlenex.hxxfapp.model.bean.MultiUploadResult
import com.fenlenex.hxxfapp.model.bean.OutgoingCallResult
import com.fenlenex.hxxfapp.model.bean.PoliticalIncorrectnessResult
import com.fenlenex.hxxfapp.model.bean.PrivateArticleRecord
import com.fenlenex.hxxfapp.model.bean.TenantInfo
import com.fenlenex.hxxfapp.model.bean.UserGuideTask
import com.fenlenex.hxxfapp.model.bean.VersionInfo
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.jsoup.Jsoup
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLConnection
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.KeyPairGenerator
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Random
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO

class ApiStandIn private constructor(port: Int) {

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** The address the stand-in answers at, ending in `/`: the app's base URL in tests. */
    val baseUrl = "http://127.0.0.1:${server.address.port}/"

    private val gson = Gson()
    // writes the JSON nulls the answers hold (an unknown age is answered as null, not left out)
    private val gsonNulls = GsonBuilder().serializeNulls().create()
    private val files = ConcurrentHashMap<String, ByteArray>()
    private val ids = AtomicLong(100000)
    private val publicKeys = HashMap<String, String>()
    private val state = JsonParser.parseString(resource("seed.json").replace("{base}", baseUrl)).asJsonObject
    private val indexHtml = resource("index.html").replace("/*MEMBERS*/[]", gson.toJson(state.objs("members").map { m ->
        val t = tenantOf(m.s("tenantId"))
        mapOf("phone" to m.s("phone"), "token" to m.s("token"), "tenantId" to m.s("tenantId"), "tenantName" to t.s("name"),
            "userId" to m.s("userId"), "theme" to t.s("theme"))
    })).toByteArray()
    @Volatile private var restarting = false
    private val pool = Executors.newCachedThreadPool { Thread(it, "api-stand-in").apply { isDaemon = true } }

    class ApiError(val code: String, message: String, val data: Any? = null) : Exception(message)

    private class Route(val method: String, val auth: Boolean, path: String, val handler: Call.() -> Any?) {
        val names = Regex("\\{(\\w+)}").findAll(path).map { it.groupValues[1] }.toList()
        val regex = Regex("/" + path.replace(Regex("\\{\\w+}"), "([^/]+)"))
    }

    private fun post(path: String, handler: Call.() -> Any?) = Route("POST", true, path, handler)
    private fun get(path: String, handler: Call.() -> Any?) = Route("GET", true, path, handler)
    private fun open(path: String, handler: Call.() -> Any?) = Route("POST", false, path, handler)

    /** One request: its form, query and path parameters, and the member its token names. */
    private inner class Call(val params: Map<String, String>) {
        lateinit var member: JsonObject
        var tenant = ""
        val me get() = member.s("userId")
        val size get() = p("size")?.toIntOrNull()?.coerceAtLeast(1) ?: 10

        fun p(key: String) = params[key]?.takeIf { it.isNotBlank() }
        fun need(key: String) = p(key) ?: throw ApiError("400", "缺少参数：$key")

        fun signIn(headers: Headers) {
            val token = headers.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
            member = state.objs("members").firstOrNull { !token.isNullOrEmpty() && it.s("token") == token }
                ?: throw ApiError("401", "您的登录状态已失效，请重新登录！")
            tenant = headers.getFirst("tenantId")?.takeIf { it.isNotBlank() } ?: member.s("tenantId")!!
            if (member.arr("tenants").none { it.asString == tenant }) throw ApiError("511", "你已退出该企业 请切换到个人版")
        }

        fun own(name: String) = state.objs(name).filter { it.s("memberId") == me && it.s("tenantId") == tenant }
        fun one(name: String, key: String, id: String?) = own(name).firstOrNull { it.s(key) == id } ?: throw notFound()
        fun newRecord() = JsonObject().apply {
            addProperty("id", ids.incrementAndGet()); add("memberId", member["userId"]); addProperty("tenantId", tenant)
            addProperty("createTime", now()); addProperty("updateTime", now())
        }
        fun finish(task: String) = member.arr("finishedTasks").let { if (it.none { c -> c.asString == task }) it.add(task) }

        // Customers and clues: one store; a clue from a pack shows once its pack is claimed.
        fun customers() = own("customers").filter { c ->
            c.s("jobId")?.let { job -> own("packs").firstOrNull { it.s("customerTelephoneJobId") == job }?.let(::packStatus) == 2 } ?: true
        }
        fun customer(id: String?) = customers().firstOrNull { it.s("id") == id } ?: throw ApiError("404", "客户不存在")
        fun mark(c: JsonObject) {
            // a clue's virtual (AXB) number stays as it is: the form sends it back with its "(虚拟)" marker
            val virtual = (c.s("source") ?: c.s("customerType")) == "5" && c.get("canAxbGetPhoneB")?.asBoolean != true
            "customerLevel name phone remarks signStatusRemark".split(' ').filter { !(virtual && it == "phone") }
                .forEach { k -> params[k]?.let { c.addProperty(k, it) } }
            "addWeChatFlag age dealStatus sex signStatus isConnect".split(' ').forEach { k ->
                params[k]?.let { v -> c.add(k, v.toIntOrNull()?.let { JsonPrimitive(it) } ?: JsonNull.INSTANCE) }
            }
            c.addProperty("updateTime", now())
            c.addProperty("marked", true)
            p("followUp")?.let { followUp(c, it, p("imgUrl")) }
        }
        fun followUp(c: JsonObject, text: String, imgs: String?) {
            val record = JsonObject().apply {
                addProperty("followUpId", ids.incrementAndGet()); addProperty("followUp", text); addProperty("date", now())
                add("imgUrl", JsonArray().also { a -> imgs?.split(',')?.filter { it.isNotBlank() }?.forEach(a::add) })
                addProperty("tenantMemberImgUrl", member.s("headImg")); addProperty("tenantMemberName", member.s("name"))
            }
            c.add("followUpInfos", JsonArray().apply { add(record); addAll(c.arr("followUpInfos")) })
            c.addProperty("updateTime", now())
        }

        // Articles: the tenant's company articles and the member's own ("mine", "web" = reprinted).
        fun articles() = state.objs("articles").filter { it.s("tenantId") == tenant && (it.s("kind") == "company" || it.s("createUserId") == me) }
        fun myArticle(id: String?) = articles().firstOrNull { it.s("id") == id && it.s("createUserId") == me } ?: throw notFound()
        fun saveArticle(a: JsonObject): ArticleSaveResult {
            "content contentData coverImg description resourceInfo resourceUrl title".split(' ').forEach { k -> params[k]?.let { a.addProperty(k, it) } }
            "contentType status type".split(' ').forEach { k -> p(k)?.toIntOrNull()?.let { a.addProperty(k, it) } }
            a.addProperty("updateTime", now())
            val hits = sensitive(a.s("title"), a.s("description"), a.s("content"))
            val scan = hits.map { PoliticalIncorrectnessResult(it, "敏感词") }
            val result = { a.copyWith("articleCode" to a.l("id"), "articleTextScanResult" to scan).to<ArticleSaveResult>() }
            if (a.i("status") == 2 && hits.isNotEmpty()) {
                a.addProperty("status", 1)
                throw ApiError("1104", "文章包含敏感词：" + hits.joinToString("、"), result())
            }
            if (a.i("status") == 2) publish(a)
            return result()
        }
        fun publish(a: JsonObject) {
            a.addProperty("publishTime", now())
            finish(if (a.s("kind") == "web") "lead_do_article_zz" else "lead_do_article_yc")
        }

        fun <T> page(rows: List<T>): ArticlePageInfo<T> {
            val current = p("current")?.toLongOrNull()?.coerceAtLeast(1) ?: 1
            val records = rows.drop(((current - 1) * size).toInt()).take(size)
            return ArticlePageInfo(current, (rows.size + size - 1L) / size, records, true, size.toLong(), rows.size.toLong())
        }

        fun auth(): AuthResult {
            val home = tenantOf(member.s("tenantId"))
            return AuthResult(home.s("appId")!!, home.s("contentSource")!!, member.s("headImg"), me!!, member.s("name"), member.s("phone"),
                member.s("tenantId")!!, member.arr("tenants").map { tenantOf(it.asString).copyWith("position" to member.s("position")).to<TenantInfo>() },
                home.s("wechatOpenAppId")!!, tenant)
        }
        fun outgoing() = OutgoingCallResult(member.s("callPhone") ?: "", member.l("callPhoneTime"), member.l("userId"),
            tenant.toLongOrNull() ?: 0, member.l("callPhoneTime"))
    }

    private val clientKeys = "addWeChatFlag age canAxbGetPhoneB canAxbGetPhoneX createTime customerLevel customerName customerType dealStatus " +
        "extendInfos followUpInfos headImg id importStatus language name phone remarks restAxbCallCount sex signStatus signStatusRemark source " +
        "updateTime isConnect phone2 canShowPhone2"
    private val clueKeys = "addWeChatFlag age canAxbGetPhoneB canAxbGetPhoneX createTime customerType dealStatus id name phone remarks " +
        "restAxbCallCount sex signStatus signStatusRemark customerLevel customerName isConnect"
    private val cardKeys = "businessCardAddress businessCardEmail businessCardName businessCardPhone businessCardPost businessCardWx figureUrl " +
        "firmFigureUrl templateType"
    private val cardExtKeys = "educationBackgroundDuration educationBackgroundEducation educationBackgroundSchool educationBackgroundSpecialty " +
        "myHometown selfDescription selfPhotoUrls selfVideoImgUrl selfVideoUrl selfVoiceUrl selfVoiceLength"

    // ClientResult and ClueTaskResult wait in src/pending: their shapes are written out here
    private fun clientOut(c: JsonObject) = pick(c, clientKeys).apply {
        if ((c.s("age")?.toIntOrNull() ?: -1) < 0) add("age", JsonNull.INSTANCE)
    }
    private fun clueOut(c: JsonObject) = pick(c, clueKeys).apply {
        addProperty("haveRelationCustomer", c.get("marked")?.asBoolean ?: false)
        if (c.arr("extendInfos").size() > 0) {
            add("customerExtend", JsonObject().apply { add("data", c.arr("extendInfos")); add("source", c["customerType"]) })
        }
    }
    private fun searchOut(c: JsonObject): ClientSearchResult {
        val r = pick(c, "id headImg customerLevel createTime dealStatus name sex source addWeChatFlag isConnect age phone")
        c.objs("followUpInfos").firstOrNull()?.let { r.add("lastFollowUpTime", it["date"]); r.add("followUpContent", it["followUp"]) }
        r.add("keywordsInfos", JsonArray().also { a ->
            c.objs("extendInfos").forEach { e ->
                a.add(JsonObject().apply {
                    addProperty("keywords", e.arr("keywords").joinToString(",") { it.asString }); add("name", e["name"]); add("viewTime", e["view_tile"])
                })
            }
        })
        return r.to()
    }
    private fun cardOut(card: JsonObject): CurrentBusinessCardInfoResult {
        val values = cardKeys.split(' ').dropLast(1).map { card.s(it) } + cardExtKeys.split(' ').map { card.obj("businessCardExtDTO").s(it) }
        card.obj("businessCardExtDTO").addProperty("integrity", values.count { !it.isNullOrBlank() } * 100 / values.size)
        return card.to()
    }
    private fun packStatus(pack: JsonObject) = pack.i("status").let { if (it == 1 && pack.l("endTime") < now()) 3 else it }

    private val routes = listOf(
        post("api/popularize/member/customer/v4/get/{id}") { clientOut(customer(p("id"))) },
        post("api/popularize/member/customer/delete/follow_up/{followUpId}") {
            val c = customers().firstOrNull { c -> c.objs("followUpInfos").any { it.s("followUpId") == p("followUpId") } } ?: throw notFound()
            c.arr("followUpInfos").remove(c.objs("followUpInfos").first { it.s("followUpId") == p("followUpId") })
            Unit
        },
        post("api/popularize/popularize/customerFlowVolumeClient/getCallPhoneX") {
            val c = customer(need("id"))
            if (c.i("restAxbCallCount") > 0) c.addProperty("restAxbCallCount", c.i("restAxbCallCount") - 1)
            c.s("phone") ?: ""
        },
        post("api/popularize/popularize/businessCard/saveOrUpdate") {
            val card = own("cards").firstOrNull() ?: newRecord().also {
                it.addProperty("tenantName", tenantOf(tenant).s("name"))
                state.arr("cards").add(it)
            }
            cardKeys.split(' ').forEach { k -> params[k]?.let { card.addProperty(k, it) } }
            cardExtKeys.split(' ').forEach { k -> params[k]?.let { card.obj("businessCardExtDTO").addProperty(k, it) } }
            finish("lead_do_business_card")
            cardOut(card)
        },
        post("api/popularize/article/articleContinue/{articleCode}") {
            myArticle(p("articleCode")).let { it.addProperty("status", 2); it.addProperty("auditStatus", 1); publish(it) }
        },
        post("api/popularize/member/customer/v2/save") {
            val lead = p("customerLeaveInfoId")?.let { one("leads", "id", it) }
            val c = newRecord().apply { addProperty("customerType", 0); addProperty("source", 0); addProperty("restAxbCallCount", 0) }
            state.arr("customers").add(c)
            mark(c)
            lead?.let { it.addProperty("status", 2); it.add("customerId", c["id"]) }
            clientOut(c)
        },
        post("api/popularize/member_new_task_list") {
            state.objs("guideTasks").map { t ->
                UserGuideTask(t.s("code")!!, if (member.arr("finishedTasks").any { it.asString == t.s("code") }) 1 else 0, t.s("text")!!, t.s("title")!!)
            }
        },
        post("api/oauth/member/update/jt") {
            params["headImg"]?.let { member.addProperty("headImg", it) }
            params["nickname"]?.let { member.addProperty("name", it) }
            auth()
        },
        post("api/popularize/member/customer/delete/{id}") { state.arr("customers").remove(customer(p("id"))); Unit },
        post("api/popularize/popularize/businessCard/preview/{id}") {
            val card = one("cards", "id", p("id"))
            newRecord().also { it.add("card", card.deepCopy()); state.arr("previews").add(it) }.s("id")
        },
        get("api/popularize/common/article/tag/info") { state.objs("tags").map { it.to<CommonTagInfo>() } },
        get("api/popularize/member/{id}/public_key") {
            val id = p("id")!!
            if (state.objs("members").none { it.s("userId") == id }) throw notFound()
            publicKeys.getOrPut(id) {
                Base64.getEncoder().encodeToString(KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.genKeyPair().public.encoded)
            }
        },
        post("api/popularize/customer_leave_info_list") {
            after(own("leads").sortedByDescending { it.l("id") }, p("lastId"), "id", size).map { it.to<KeepInfoResult>() }
        },
        post("api/popularize/buried_point/{code}") {
            state.arr("buriedPoints").add(newRecord().apply { addProperty("code", p("code")); addProperty("deviceId", params["deviceId"]) })
            true
        },
        post("api/popularize/member/customer/v2/follow_up") { followUp(customer(need("id")), need("followUp"), p("imgUrl")) },
        post("api/popularize/customer_leave_info_call/{id}") {
            one("leads", "id", p("id")).let { if (it.i("status") == 0) it.addProperty("status", 1) }
        },
        // orderBy: "1" claim time newest first (the default), "2" oldest first, "3" last follow-up newest first, "4" oldest first
        post("api/popularize/popularize/customerFlowVolumeClient/v4/customerFlowVolumeCallPage") {
            val followed = { c: JsonObject -> c.objs("followUpInfos").firstOrNull()?.l("date") ?: 0L }
            val within = { t: Long, from: String, to: String ->
                (p(from)?.toLongOrNull() ?: Long.MIN_VALUE) <= t && t <= (p(to)?.toLongOrNull() ?: Long.MAX_VALUE)
            }
            val rows = customers().filter { c ->
                c.i("customerType") > 0 && "addWeChatFlag customerLevel isConnect signStatus".split(' ').all { p(it) == null || c.s(it) == p(it) } &&
                    within(c.l("createTime"), "startTime", "endTime") &&
                    (p("startFollowTime") == null && p("endFollowTime") == null || within(followed(c), "startFollowTime", "endFollowTime"))
            }.let { r ->
                when (p("orderBy")) {
                    "2" -> r.sortedWith(compareBy<JsonObject> { it.l("createTime") }.thenBy { it.l("id") })
                    "3" -> r.sortedWith(compareByDescending(followed).thenByDescending { it.l("id") })
                    "4" -> r.sortedWith(compareBy(followed).thenBy { it.l("id") })
                    else -> r.sortedWith(compareByDescending<JsonObject> { it.l("createTime") }.thenByDescending { it.l("id") })
                }
            }
            mapOf("records" to after(rows, p("lastId"), "id", size).map(::clueOut), "total" to rows.size)
        },
        post("api/popularize/popularize/customerFlowVolume/axb_phone/set") {
            val phone = need("callPhone")
            if (!Regex("1\\d{10}").matches(phone)) throw ApiError("400", "请输入正确的手机号")
            member.addProperty("callPhone", phone)
            member.addProperty("callPhoneTime", now())
            outgoing()
        },
        // type: "1" the company's articles, "2" the member's own, "3" the member's reprints; drafts (status 1) are not listed
        post("api/popularize/article/v3/company/page") {
            val kind = mapOf("1" to "company", "2" to "mine", "3" to "web")[p("type")]
            page(articles().filter { it.i("status") != 1 && (kind == null || it.s("kind") == kind) }
                .sortedWith(compareByDescending<JsonObject> { it.i("top") }.thenByDescending { it.l("publishTime") })
                .map { it.copyWith("simpleContent" to Jsoup.parse(it.s("content") ?: "").text().take(100)).to<PrivateArticleRecord>() })
        },
        post("api/popularize/member/customer/v3/update") { clientOut(customer(need("id")).also { mark(it) }) },
        post("api/popularize/article/del/{id}") { state.arr("articles").remove(myArticle(p("id"))); Unit },
        post("api/popularize/member/customer/deal_status") {
            customer(need("id")).add("dealStatus", JsonPrimitive(need("dealStatus").toIntOrNull() ?: throw ApiError("400", "跟进状态有误")))
        },
        get("api/popularize/popularize/customerFlowVolume/axb_phone/get") { outgoing() },
        post("api/popularize/popularize/businessCard/get/currentBusinessCardInfo") { own("cards").firstOrNull()?.let(::cardOut) },
        open("api/popularize/common/error_info_upload") { state.arr("errorReports").add(gson.toJsonTree(params + ("time" to "${now()}"))) },
        get("api/popularize/app_member_customer/_search/{keywords}") {
            val words = need("keywords")
            customers().filter { c -> listOf(c.s("name"), c.s("phone")).any { it?.contains(words, true) == true } }
                .sortedByDescending { it.l("updateTime") }.map(::searchOut)
        },
        post("api/popularize/common/article/page") {
            val tag = p("commonArticleTagId")
            val all = tag == null || state.objs("tags").any { it.s("id") == tag && it.i("allValue") == 1 }
            val tagged = { a: JsonObject, t: String? -> a.arr("commonArticleTagValues").any { it.asString == t } }
            page(state.objs("commonArticles").filter { all || tagged(it, tag) }
                .sortedWith(compareByDescending<JsonObject> { it.i("top") }.thenByDescending { it.l("publishTime") })
                .map { a -> a.copyWith("articleTagInfoSimpleSet" to state.objs("tags").filter { tagged(a, it.s("id")) }).to<CommonArticleRecord>() })
        },
        // an article titled as the member's last parsed one is that reprint
        post("api/popularize/article/v3/add") {
            val parsed = member.obj("lastParsed")
            val web = parsed.s("tittle") != null && parsed.s("tittle") == params["title"]
            val a = newRecord().apply {
                addProperty("kind", if (web) "web" else "mine"); addProperty("isOriginal", if (web) 2 else 1); addProperty("auditStatus", 0)
                if (web) addProperty("source", "来源微信公众号")
                remove("memberId"); add("createUserId", member["userId"]); addProperty("createUserName", member.s("name"))
                addProperty("createUserImg", member.s("headImg")); addProperty("createUserPhoneNumber", member.s("phone"))
            }
            state.arr("articles").add(a)
            saveArticle(a)
        },
        post("api/popularize/member/message/{id}/_read") { one("messages", "id", p("id")).addProperty("status", 1) },
        post("api/popularize/page/article/draft") {
            page(articles().filter { it.i("status") == 1 && it.s("createUserId") == me }
                .sortedByDescending { maxOf(it.l("updateTime"), it.l("createTime")) }.map { it.to<ArticleDraftRecord>() })
        },
        post("api/popularize/customer_telephone_member_message_job_list") {
            val rows = own("packNotifications").map { n ->
                val pack = own("packs").firstOrNull { it.s("customerTelephoneJobId") == n.s("telephoneJobId") }
                n.copyWith("status" to (pack?.let(::packStatus) ?: 3), "createTimeStr" to day(n.l("createTime")))
            }.filter { p("status") == null || it.s("status") == p("status") }.sortedByDescending { it.l("telephoneJobId") }
            after(rows, p("lastId"), "telephoneJobId", size).map { it.to<CluePackNotificationResult>() }
        },
        post("api/popularize/popularize_jt_im_message_send") {
            val text = need("content")
            val last = own("chats").lastOrNull { it.s("msgRelationId") == p("msgRelationId") || it.s("cusMemberId") == p("receiveObjectId") }
                ?: throw ApiError("404", "会话不存在")
            val sent = last.deepCopy().apply {
                addProperty("id", ids.incrementAndGet()); addProperty("messageObjectType", 1); addProperty("sendTime", now()); remove("receiveTime")
                add("content", JsonObject().apply { addProperty("content", text); addProperty("type", p("type") ?: "text") })
                add("empMemberId", member["userId"]); addProperty("empMemberName", member.s("name")); addProperty("empMemberHeaderUrl", member.s("headImg"))
            }
            state.arr("chats").add(sent)
            finish("lead_im_lyl")
            sent.to<ChatContentResult>()
        },
        get("api/popularize/customer_telephone_member_job_get/{customerTelephoneJobId}") {
            val pack = one("packs", "customerTelephoneJobId", p("customerTelephoneJobId"))
            when (packStatus(pack)) {
                3 -> throw ApiError("1902", "线索包已失效")
                2 -> throw ApiError("1901", "线索包已领取")
            }
            pack.addProperty("status", 2); pack.addProperty("useTime", now()); pack.addProperty("updateTime", now())
            own("customers").filter { it.s("jobId") == pack.s("customerTelephoneJobId") }
                .onEach { it.addProperty("createTime", now()); it.addProperty("updateTime", now()) }.size
        },
        post("api/popularize/customer_telephone_member_job_list") {
            val packs = own("packs").map { pack ->
                pack.copyWith("status" to packStatus(pack), "createTimeStr" to day(pack.l("createTime")),
                    "quantity" to own("customers").count { it.s("jobId") == pack.s("customerTelephoneJobId") })
            }.sortedByDescending { it.l("customerTelephoneJobId") }
            val count = { status: Int -> packs.count { it.i("status") == status }.toLong() }
            val rows = packs.filter { p("status") == null || it.s("status") == p("status") }
            CluePackPageInfo(count(1), after(rows, p("lastId"), "customerTelephoneJobId", size).map { it.to<CluePackResult>() }, count(3), count(2))
        },
        post("api/popularize/share/add") {
            val target = need("articleId")
            val type = p("type") ?: "1"
            val shared = when (type) {
                "3" -> own("cards").firstOrNull { it.s("id") == target }
                "4" -> state.objs("commonArticles").firstOrNull { it.s("id") == target }
                else -> articles().firstOrNull { it.s("id") == target }
            } ?: throw notFound()
            shared.addProperty("shareCount", shared.l("shareCount") + 1)
            finish(if (type == "3") "lead_share_business_card" else "lead_share_article")
            val share = newRecord().apply { "addCard appId articleId shareId shareType targetType type".split(' ').forEach { k -> addProperty(k, params[k]) } }
            state.arr("shares").add(share)
            val id = share.s("id")!!
            files["xcx/$id.png"] = png(id.hashCode().toLong())
            AddShareResult(target, id, id, p("shareType") ?: "", type, url("xcx/$id.png"))
        },
        get("api/oauth/token/jt/check") { auth() },
        get("api/popularize/common/article/get/{id}") {
            state.objs("commonArticles").firstOrNull { it.s("id") == p("id") }?.to<CommonArticleDetails>() ?: throw notFound()
        },
        post("api/popularize/article/v2/detail/{id}") { articles().firstOrNull { it.s("id") == p("id") }?.to<ArticleDetails>() ?: throw notFound() },
        post("api/popularize/article/parse") {
            val url = need("articleUrl")
            val doc = try { Jsoup.connect(url).timeout(10000).get() } catch (e: Exception) { throw ApiError("400", "文章解析失败") }
            val meta = { n: String -> doc.select("meta[property=\"$n\"], meta[name=\"$n\"]").attr("content").takeIf { it.isNotBlank() } }
            val body = doc.selectFirst("#js_content") ?: doc.body()
            val result = ArticleReprintPareResult(
                author = meta("author") ?: doc.select("#js_author_name").text(), content = body.html(), contentText = body.text(),
                description = meta("og:description") ?: meta("description") ?: "",
                img = doc.select("meta[property=\"og:image\"]").attr("abs:content").ifBlank { body.select("img[src]").attr("abs:src") },
                publicSign = doc.select("#js_name").text().ifBlank { meta("og:site_name") ?: "" },
                time = doc.select("#publish_time").text().ifBlank { meta("article:published_time") ?: "" },
                tittle = meta("og:title") ?: doc.select("#activity-name").text().ifBlank { doc.title() })
            val hits = sensitive(result.tittle, result.contentText)
            if (hits.isNotEmpty()) throw ApiError("1104", "文章包含敏感词：" + hits.joinToString("、"))
            member.add("lastParsed", JsonObject().apply { addProperty("url", url); addProperty("tittle", result.tittle) })
            result
        },
        post("api/popularize/article/v3/update") { saveArticle(myArticle(need("id"))) },
        get("api/popularize/member/message/_list") {
            val begin = p("beginId")?.toLongOrNull() ?: Long.MIN_VALUE
            val last = p("lastId")?.toLongOrNull() ?: Long.MAX_VALUE
            own("messages").filter { it.l("id") in (begin + 1) until last }.sortedByDescending { it.l("id") }.take(size)
                .map { it.to<ArticleNotifyMsgResult>() }
        },
        open("api/popularize/version/available/list") {
            val list = state.objs("versions").filter { it.s("terminal") == p("terminal") && compareVersions(it.s("version")!!, p("version") ?: "0") > 0 }
                .sortedWith { a, b -> compareVersions(b.s("version")!!, a.s("version")!!) }
            AvailableVersionInfo(list.isNotEmpty(), list.map { VersionInfo(it.s("id")!!, it.s("createTime")!!, it.s("version")!!, url(it.s("file")!!)) })
        },
        post("api/popularize/popularize_jt_im_message_page") {
            val gt = p("gtId")?.toLongOrNull()
            val lt = p("ltId")?.toLongOrNull() ?: Long.MAX_VALUE
            val filters = listOf("relationId" to "msgRelationId", "cusMemberId" to "cusMemberId", "messageObjType" to "messageObjectType")
            val rows = own("chats").filter { c ->
                filters.all { (q, k) -> p(q) == null || c.s(k) == p(q) } &&
                    c.l("id") > (gt ?: Long.MIN_VALUE) && c.l("id") < lt
            }.sortedBy { it.l("id") }
            (if (gt != null) rows.take(size) else rows.takeLast(size)).reversed().map { it.to<ChatContentResult>() }
        },
        // The server restarting: while on, every signed-in call answers 502 (as the API gateway does then).
        open("stand-in/restarting") { restarting = p("on") == "true"; restarting },
        // The visitor's side (the customer's H5 page), not the app's API: the visitor reads the conversation and writes in it.
        open("visitor/im_message_send") {
            val relation = need("msgRelationId")
            val chats = state.objs("chats").filter { it.s("msgRelationId") == relation }
            chats.filter { it.i("messageObjectType") == 1 && it.s("receiveTime") == null }.forEach { it.addProperty("receiveTime", now()) }
            // A first message opens the conversation with the member whose page the visitor is on.
            (chats.lastOrNull() ?: state.objs("members").first { it.s("phone") == need("memberPhone") }.let { m ->
                JsonObject().apply {
                    addProperty("msgRelationId", relation.toLong()); addProperty("cusMemberId", need("cusMemberId").toLong())
                    addProperty("cusMemberName", p("cusMemberName") ?: "访客"); addProperty("cusMemberHeaderUrl", "")
                    add("memberId", m["userId"]); add("tenantId", m["tenantId"]); add("empMemberId", m["userId"])
                    add("empMemberName", m["name"]); add("empMemberHeaderUrl", m["headImg"]); addProperty("sourceType", "card")
                }
            }).deepCopy().apply {
                addProperty("id", ids.incrementAndGet()); addProperty("messageObjectType", 2); addProperty("sendTime", now()); addProperty("receiveTime", now())
                add("content", JsonObject().apply { addProperty("content", need("content")); addProperty("type", "text") })
                state.arr("chats").add(this)
            }.to<ChatContentResult>()
        },
        // The visitor's side: a form left on a member's shared page becomes a lead.
        open("visitor/leave_info") {
            val member = state.objs("members").first { it.s("phone") == need("memberPhone") }
            JsonObject().apply {
                addProperty("id", ids.incrementAndGet()); add("memberId", member["userId"]); add("tenantId", member["tenantId"]); addProperty("status", 0)
                addProperty("createTime", now()); addProperty("leaveTime", now()); add("customerId", JsonNull.INSTANCE)
                addProperty("leaveNumber", p("leaveNumber") ?: "随时"); addProperty("leavePhone", p("phone")); addProperty("pageChannelPath", "名片")
                addProperty("pageTitle", p("pageTitle") ?: "${member.s("name")}的名片")
                add("formInfo", JsonArray().apply { p("phone")?.let { add(JsonObject().apply { addProperty("fieldCode", "phone"); addProperty("fieldName", "电话"); addProperty("fieldValue", it) }) } })
                state.arr("leads").add(this)
            }.to<KeepInfoResult>()
        },
    )

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.rawPath
        when {
            path.startsWith("/oss/") -> oss(ex, ex.requestURI.path.removePrefix("/oss/"))
            path == "/h5/index.html" && ex.requestMethod == "GET" -> send(ex, 200, "text/html; charset=utf-8", indexHtml)
            else -> api(ex, path)
        }
    }

    private fun api(ex: HttpExchange, path: String) {
        val found = routes.mapNotNull { r -> r.regex.matchEntire(path)?.let { r to it } }
        val (route, match) = found.firstOrNull { it.first.method == ex.requestMethod }
            ?: return send(ex, if (found.isEmpty()) 404 else 405, "text/plain", "${ex.requestMethod} $path".toByteArray())
        val params = HashMap<String, String>()
        form(ex.requestURI.rawQuery, params)
        if (ex.requestHeaders.getFirst("Content-Type")?.startsWith("application/x-www-form-urlencoded") == true) {
            form(String(ex.requestBody.readBytes(), Charsets.UTF_8), params)
        }
        route.names.forEachIndexed { i, name -> params[name] = URLDecoder.decode(match.groupValues[i + 1], "UTF-8") }
        val call = Call(params)
        val answer = synchronized(state) {
            try {
                if (route.auth && restarting) throw ApiError("502", "后台服务器正在重启，请稍后登录")
                if (route.auth) call.signIn(ex.requestHeaders)
                wrap("200", "success", route.handler(call))
            } catch (e: ApiError) {
                wrap(e.code, e.message, e.data)
            }
        }
        send(ex, 200, "application/json; charset=utf-8", gsonNulls.toJson(answer).toByteArray())
    }

    /** Uploads: POST stores the raw body and answers a MultiUploadResult; GET hands back what was stored. */
    private fun oss(ex: HttpExchange, key: String) {
        if (!Regex("[^/]+/[^/]+").matches(key)) return send(ex, 404, "text/plain", key.toByteArray())
        when (ex.requestMethod) {
            "POST" -> {
                files[key] = ex.requestBody.readBytes()
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(MultiUploadResult(200, "success", arrayOf(url(key)))).toByteArray())
            }
            "GET" -> files[key]?.let { send(ex, 200, URLConnection.guessContentTypeFromName(key) ?: "application/octet-stream", it) }
                ?: send(ex, 404, "text/plain", key.toByteArray())
            else -> send(ex, 405, "text/plain", key.toByteArray())
        }
    }

    private fun wrap(code: String, message: String?, data: Any?) = JsonObject().apply {
        addProperty("code", code)
        addProperty("message", message)
        addProperty("timestamp", now())
        if (data != null && data != Unit) add("data", data as? JsonElement ?: gson.toJsonTree(data))
        addProperty("requestId", UUID.randomUUID().toString().replace("-", ""))
    }

    private fun send(ex: HttpExchange, status: Int, type: String, body: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    private fun form(raw: String?, into: MutableMap<String, String>) = raw?.split('&')?.filter { it.isNotEmpty() }?.forEach {
        into[URLDecoder.decode(it.substringBefore('='), "UTF-8")] = URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    private fun url(key: String) = baseUrl + "oss/" + key.split('/').joinToString("/") { URLEncoder.encode(it, "UTF-8").replace("+", "%20") }
    private fun resource(name: String) = ApiStandIn::class.java.getResource(name)!!.readText()
    private fun tenantOf(id: String?) = state.objs("tenants").first { it.s("tenantId") == id }
    private fun sensitive(vararg texts: String?) = state.arr("sensitiveWords").map { it.asString }.filter { w -> texts.any { it?.contains(w) == true } }
    private fun notFound() = ApiError("404", "记录不存在")
    private fun now() = System.currentTimeMillis()
    private fun day(time: Long) = SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(time))

    /** lastId paging: the rows after the one whose [key] is lastId (or, that row gone, those below it). */
    private fun after(rows: List<JsonObject>, lastId: String?, key: String, size: Int): List<JsonObject> {
        if (lastId == null) return rows.take(size)
        val i = rows.indexOfFirst { it.s(key) == lastId }
        return (if (i >= 0) rows.drop(i + 1) else rows.filter { it.l(key) < (lastId.toLongOrNull() ?: Long.MAX_VALUE) }).take(size)
    }

    private fun compareVersions(a: String, b: String): Int {
        val x = a.split('.').map { it.toIntOrNull() ?: 0 }
        val y = b.split('.').map { it.toIntOrNull() ?: 0 }
        return (0 until maxOf(x.size, y.size)).map { x.getOrElse(it) { 0 }.compareTo(y.getOrElse(it) { 0 }) }.firstOrNull { it != 0 } ?: 0
    }

    private fun zip(name: String, bytes: ByteArray) = ByteArrayOutputStream().also { out ->
        ZipOutputStream(out).use { it.putNextEntry(ZipEntry(name)); it.write(bytes); it.closeEntry() }
    }.toByteArray()

    /** The share's mini-program code image: a 21x21 pattern drawn from the share id. */
    private fun png(seed: Long): ByteArray {
        val random = Random(seed)
        val image = BufferedImage(21, 21, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 21) for (y in 0 until 21) image.setRGB(x, y, if (random.nextBoolean()) 0 else 0xFFFFFF)
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun JsonObject.s(key: String) = get(key)?.takeUnless { it.isJsonNull }?.asString
    private fun JsonObject.l(key: String) = get(key)?.takeUnless { it.isJsonNull }?.asLong ?: 0L
    private fun JsonObject.i(key: String) = get(key)?.takeUnless { it.isJsonNull }?.asInt ?: 0
    private fun JsonObject.arr(key: String): JsonArray = getAsJsonArray(key) ?: JsonArray().also { add(key, it) }
    private fun JsonObject.obj(key: String): JsonObject = getAsJsonObject(key) ?: JsonObject().also { add(key, it) }
    private fun JsonObject.objs(key: String) = arr(key).map { it.asJsonObject }
    private fun JsonObject.copyWith(vararg values: Pair<String, Any?>) = deepCopy().also { c -> values.forEach { (k, v) -> c.add(k, gson.toJsonTree(v)) } }
    private fun pick(from: JsonObject, keys: String) = JsonObject().also { r -> keys.split(' ').forEach { k -> from.get(k)?.let { r.add(k, it) } } }
    private inline fun <reified T> JsonElement.to(): T = gson.fromJson(this, T::class.java)

    fun stop() {
        server.stop(0)
        pool.shutdownNow()
    }

    init {
        state.getAsJsonObject("files").entrySet().forEach { (k, v) -> files[k] = Base64.getDecoder().decode(v.asString) }
        // Each version file is a zip with one entry. An H5 package holds index.html. An APK holds
        // only a plain-text AndroidManifest.xml with no code or signature, so unlike a real APK it
        // cannot be installed.
        state.objs("versions").forEach { v ->
            files[v.s("file")!!] = if (v.s("terminal") == "3") zip("index.html", indexHtml)
            else zip("AndroidManifest.xml", "<manifest package=\"com.fenlenex.hxxfapp\" versionName=\"${v.s("version")}\"/>".toByteArray())
        }
        server.executor = pool
        server.createContext("/") { ex ->
            try {
                handle(ex)
            } catch (e: Exception) {
                e.printStackTrace()
                runCatching { send(ex, 500, "text/plain", e.toString().toByteArray()) }
            } finally {
                ex.close()
            }
        }
        server.start()
    }

    companion object {
        /** Starts the stand-in on 127.0.0.1 ([port] 0: a free one). */
        @JvmStatic
        @JvmOverloads
        fun start(port: Int = 0) = ApiStandIn(port)
    }
}

/** Runs the stand-in on its own: `exec:java -Dexec.args=8080` (no argument: a free port). */
fun main(args: Array<String>) {
    val standIn = ApiStandIn.start(args.firstOrNull()?.toInt() ?: 0)
    println("API stand-in at ${standIn.baseUrl}")
    Thread.currentThread().join()
}
