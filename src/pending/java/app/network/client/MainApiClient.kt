package app.network.client

class MainApiClient : ApiClient() {

    private val serviceHolder = lazy {
        createService(PopularizeApi::class.java, "https://api.service.example/")
    }

    val service by serviceHolder

    companion object {
        private val instanceHolder = lazy { MainApiClient() }
        val instance by instanceHolder
    }
}
