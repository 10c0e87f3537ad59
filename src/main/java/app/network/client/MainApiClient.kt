/*
 * Lazily creates one shared MainApiClient and its PopularizeApi service on first access, and
 * Kotlin's default lazy synchronizes that creation.
 */
package app.network.client

import app.attributes.AppConstants

class MainApiClient : ApiClient() {

    private val serviceHolder = lazy {
        createService(PopularizeApi::class.java, AppConstants.API_BASE_URL)
    }

    val service by serviceHolder

    companion object {
        private val instanceHolder = lazy { MainApiClient() }
        val instance by instanceHolder
    }
}
