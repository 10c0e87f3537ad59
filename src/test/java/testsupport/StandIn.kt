package testsupport

import com.fenlenex.hxxfapp.App
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import stub.server.ApiStandIn

/**
 * The stand-in API server, shared by every test in the JVM: started on first use, never stopped.
 * Touch [baseUrl] before anything touches MainApiClient (it builds its service once, from that setting).
 */
object StandIn {

    // one stand-in per JVM: Robolectric loads this object again in each sandbox, so a later one finds the setting made
    val baseUrl: String by lazy {
        // System properties outlive the sandbox class loaders, so only the first load starts a
        // server.
        System.getProperty("hxxf.api.baseUrl") ?: ApiStandIn.start().baseUrl.also { System.setProperty("hxxf.api.baseUrl", it) }
    }

    /** A member seeded in the stand-in, with the tenant the page signs it in to. */
    class Member(val phone: String, val token: String, val tenantId: String, val tenantName: String, val userId: String)

    fun member(phone: String = "13800000001"): Member {
        baseUrl
        /**
         * Reads seed.json as shipped, not the server's live state, so changes made through the API
         * are not seen here.
         */
        val seed = JsonParser.parseString(ApiStandIn::class.java.getResource("seed.json")!!.readText()).asJsonObject
        fun JsonObject.list(key: String) = getAsJsonArray(key).map { it.asJsonObject }
        /**
         * first() throws NoSuchElementException when no seeded member has this phone.
         */
        val member = seed.list("members").first { it["phone"].asString == phone }
        val tenant = seed.list("tenants").first { it["tenantId"] == member["tenantId"] }
        return Member(phone, member["token"].asString, tenant["tenantId"].asString, tenant["name"].asString, member["userId"].asString)
    }

    /** Signs in as the H5 page's login does: the seeded member with [phone], in its own tenant. */
    fun signIn(phone: String = "13800000001") {
        val member = member(phone)
        // commit() writes before it returns, so the next app call already sees the sign-in.
        App.preferences.edit()
            .putString("key_user_id", phone)
            .putString("key_user_token", member.token)
            .putString("key_user_tenant_id", member.tenantId)
            .putString("key_user_tenant_name", member.tenantName)
            .putString("key_user_id_web", member.userId)
            .commit()
    }
}
