/*
 * Runs ClueRepository against the signed-in session, covering a customer saved and fetched back, a
 * keyword search, cursor paging and the answer to an unknown token. @Before signs in before each
 * test.
 */
package app.repository

import app.net.error.AppException
import com.fenlenex.hxxfapp.App
import com.fenlenex.hxxfapp.model.bean.MarkClueTaskParams
import com.fenlenex.hxxfapp.model.bean.Result
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.StandIn

@RunWith(RobolectricTestRunner::class)
class ClueRepositoryTest {

    /**
     * A getter, so every access goes through getInstance again.
     */
    private val repository get() = ClueRepository.getInstance()

    @Before
    fun signIn() = StandIn.signIn()

    @Test
    fun customerSavedThenFetched() = runBlocking {
        // An empty id asks for a new customer, and the id in the saved result is then used for the
        // fetch.
        val params = MarkClueTaskParams(id = "", name = "林女士", phone = "13511112222", followup = "初次到店")
        val saved = repository.markClueTask(params) as Result.Success

        val fetched = (repository.getClueDetails(saved.data.id.toString()) as Result.Success).data

        assertEquals("林女士", fetched.name)
        assertEquals("13511112222", fetched.phone)
        assertEquals("初次到店", fetched.followUpInfos!!.single().followUp)
    }

    @Test
    fun keywordSearchFindsTheCustomer() = runBlocking {
        val found = (repository.searchClients("陈") as Result.Success).data

        assertTrue(found.any { it.name == "陈先生" })
        // Every hit must carry the keyword in its name or phone, not only the expected customer.
        assertTrue(found.all { "陈" in it.name || "陈" in it.phone })
    }

    @Test
    fun clueTasksPageOnFromTheLastId() = runBlocking {
        fun page(lastId: String?, size: String) = runBlocking {
            (repository.getCluePage(null, null, null, null, lastId, null, null, size, null, null, null) as Result.Success).data.records!!
        }
        val firstTwo = page(null, "2")
        val first = page(null, "1")
        val second = page(first.single().id.toString(), "1")

        assertEquals(2, firstTwo.size)
        // Two pages of size 1, the second starting after the first's id, must give the same ids in
        // the same order as one page of size 2, so lastId is exclusive.
        assertEquals(firstTwo.map { it.id }, (first + second).map { it.id })
    }

    @Test
    fun unknownTokenEndsInUnauthorized() = runBlocking {
        // Overwrites the token that signIn stored, and commit writes it synchronously before the
        // request is made.
        App.preferences.edit().putString("key_user_token", "no-such-token").commit()

        val error = (repository.searchClients("陈") as Result.Error).exception

        assertTrue(error is AppException.UnauthorizedException)
        assertEquals("401", (error as AppException).code)
    }
}
