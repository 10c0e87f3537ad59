/*
 * Signs in, sends a text message through ChatRepository.getChatContent, then fetches a history
 * page of 10 for the same pair of ids and expects its first entry to be the message just sent,
 * with the same id and text.
 */
package app.repository

import com.fenlenex.hxxfapp.model.bean.Result
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.StandIn

@RunWith(RobolectricTestRunner::class)
class ChatRepositoryTest {

    @Test
    fun messageSentThenListed() = runBlocking {
        StandIn.signIn()
        val repository = ChatRepository.getInstance()

        val sent = (repository.getChatContent("周六来看样板间吧", "9500", "9600", "text") as Result.Success).data
        val latest = (repository.getChatHistoryPage("9500", "9600", 10) as Result.Success).data.first()

        assertEquals(sent.id, latest.id)
        assertEquals("周六来看样板间吧", latest.content.content)
    }
}
