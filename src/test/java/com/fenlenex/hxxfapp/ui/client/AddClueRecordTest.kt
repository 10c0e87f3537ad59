/*
 * Checks that a follow-up with a photo is saved on a client. The test creates a client through
 * ClueRepository, opens its details in ClientActivity and goes to the follow-up screen. Instead of
 * using the gallery, it calls the picture library's result listener with a file of its own, then
 * saves from the toolbar. The result is checked three ways: by where navigation lands, by the
 * toast, and by reading the saved record back from the repository.
 */
package com.fenlenex.hxxfapp.ui.client

import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import app.repository.ClueRepository
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.MarkClueTaskParams
import com.fenlenex.hxxfapp.model.bean.Result
import com.fenlenex.hxxfapp.ui.client.ClientScreens.click
import com.fenlenex.hxxfapp.ui.client.ClientScreens.view
import com.fenlenex.hxxfapp.ui.client.ClientScreens.waitUntil
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.StandIn

@RunWith(RobolectricTestRunner::class)
class AddClueRecordTest {

    /**
     * Holds the picked picture file, which is removed after the test.
     */
    @get:Rule
    val folder = TemporaryFolder()

    @Before
    fun signIn() = StandIn.signIn()

    @Test
    fun followUpWithAPhotoIsSavedOnTheClient() {
        val repository = ClueRepository.getInstance()
        // Creating the client first gives the details screen a real id to load. The cast throws if
        // the save fails.
        val id = runBlocking {
            (repository.markClueTask(MarkClueTaskParams(id = "", name = "沈女士", phone = "13588889999", customerLevel = "A")) as Result.Success)
                .data.id.toString()
        }
        val host = ClientScreens.start { ClientActivity.startClientDetailsForResult(it, id, "{}", 7012) }
        waitUntil(host, "the client") { host.view<View>(R.id.nsv_content).visibility == View.VISIBLE }
        // The follow-up button changes the nav destination inside the same host activity.
        host.click(R.id.ll_follow_up)
        val nav = Navigation.findNavController(host, R.id.nav_host_fragment)
        assertEquals(R.id.addClueRecordFragment, nav.currentDestination?.id)

        host.view<EditText>(R.id.etContent).setText("带客户看了样板间")
        val photos = host.view<RecyclerView>(R.id.rvPhotos)
        // Tapping the first photo cell starts the picture library's activity.
        photos.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_photo).performClick()
        // the gallery opened; it hands back the picture the user picked, as the library does when it closes
        assertTrue(shadowOf(host).nextStartedActivity.component!!.className.startsWith("com.luck.picture.lib."))
        val picked = folder.newFile("room.png").apply { writeBytes(byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47)) }
        // The listener is called directly with the temporary file's path, standing in for the
        // user's pick.
        PictureSelectionConfig.listener.onResult(listOf(LocalMedia().apply { realPath = picked.path; path = picked.path }))
        // The test waits until the list holds two entries, after the upload.
        waitUntil(host, "the uploaded photo") { photos.adapter!!.itemCount == 2 }
        host.view<Toolbar>(R.id.tb_toolbar).menu.performIdentifierAction(R.id.menu_save, 0)

        waitUntil(host, "the details again") { nav.currentDestination?.id == R.id.clientDetailsFragment }
        assertEquals("保存成功", ClientScreens.toast())
        // The record is read back from the server, not from the screen.
        val record = runBlocking { (repository.getClueDetails(id) as Result.Success).data }.followUpInfos!!.first()
        assertEquals("带客户看了样板间", record.followUp)
        // The saved record holds exactly one image, and its URL sits under the server's oss/Image/
        // path.
        assertTrue(record.imgUrl!!.single().startsWith(StandIn.baseUrl + "oss/Image/"))
    }
}
