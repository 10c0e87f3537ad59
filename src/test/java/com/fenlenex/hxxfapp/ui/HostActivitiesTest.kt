/*
 * Launches each host activity through its own static starter via Hosts.start. Each test checks
 * where the activity's navigation graph opened, which arguments reached the start destination, and
 * what result the activity already holds. nav reads the NavController of the nav_host_fragment
 * container, and Robolectric's shadow exposes resultIntent without the activity finishing.
 */
package com.fenlenex.hxxfapp.ui

import android.app.Activity
import android.net.Uri
import androidx.appcompat.widget.AppCompatImageView
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.CurrentBusinessCardInfoResult
import com.fenlenex.hxxfapp.ui.article.ArticleEditActivity
import com.fenlenex.hxxfapp.ui.article.web.ArticleBuildWebActivity
import com.fenlenex.hxxfapp.ui.businesscard.BusinessCardTestActivity
import com.fenlenex.hxxfapp.ui.businesscard.PhotoPreviewActivity
import com.fenlenex.hxxfapp.ui.chat.ChatActivity
import com.fenlenex.hxxfapp.ui.client.ClientActivity
import com.fenlenex.hxxfapp.ui.message.MessageActivity
import com.fenlenex.hxxfapp.wxapi.WXEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.Hosts

@RunWith(RobolectricTestRunner::class)
class HostActivitiesTest {

    /**
     * Throws if the activity has no NavController on nav_host_fragment, so a wrong layout fails
     * right away.
     */
    private fun Activity.nav(): NavController = Navigation.findNavController(this, R.id.nav_host_fragment)

    @Test
    fun clientSearchOpensOnTheSearchScreen() {
        val host = Hosts.start(ClientActivity::class.java) { ClientActivity.startClientSearchForResult(it, 60011) }

        assertEquals(R.id.clientSearchFragment, host.nav().currentDestination?.id)
        // getBoolean gives false when the key is missing, so true proves the argument was passed.
        assertEquals(true, host.nav().currentBackStackEntry?.arguments?.getBoolean("needRefresh"))
        // until a screen saves something, the page is told 200 with empty tag and extra
        val result = shadowOf(host).resultIntent
        assertEquals("200", result.getStringExtra("errorCode"))
        assertEquals("{}", result.getStringExtra("tag"))
    }

    @Test
    fun chatOpensTheConversationItWasAskedFor() {
        val host = Hosts.start(ChatActivity::class.java) {
            // Of these arguments only the first and third are checked, as conversationId and
            // cusMemberName.
            ChatActivity.start(it, "c-1", "m-7", "王先生", null, null, 60012)
        }

        assertEquals(R.id.chatFragment, host.nav().currentDestination?.id)
        val args = host.nav().currentBackStackEntry?.arguments!!
        assertEquals("c-1", args.getString("conversationId"))
        assertEquals("王先生", args.getString("cusMemberName"))
    }

    @Test
    fun messagesOpenOnTheLeftInfoListAndAnswerTheirTag() {
        val host = Hosts.start(MessageActivity::class.java) { MessageActivity.start(it, "{\"id\":\"9\"}", 60013) }

        assertEquals(R.id.infoKeepFragment, host.nav().currentDestination?.id)
        // The tag given to start comes back unchanged in the result intent.
        assertEquals("{\"id\":\"9\"}", shadowOf(host).resultIntent.getStringExtra("tag"))
    }

    @Test
    fun businessCardCreatedDirectlyOpensTheGeneralPageWithTheCard() {
        val host = Hosts.start(BusinessCardTestActivity::class.java) {
            BusinessCardTestActivity.launch(
                it, "mp-1", "TEST", "wx-1", "t-1", "token-1", "优推", true,
                "{\"businessCardName\":\"张三\"}", 60014
            )
        }

        assertEquals(R.id.businessCardGeneralFragment, host.nav().currentDestination?.id)
        val args = host.nav().currentBackStackEntry?.arguments!!
        // The token arrives under "Token", and the JSON string is parsed into a parcelable
        // CurrentBusinessCardInfoResult under "ExtraData"; both keys are case-sensitive.
        assertEquals("token-1", args.getString("Token"))
        assertEquals("张三", args.getParcelable<CurrentBusinessCardInfoResult>("ExtraData")?.businessCardName)
    }

    @Test
    fun photoPreviewShowsThePhotoView() {
        val host = Hosts.start(PhotoPreviewActivity::class.java) {
            PhotoPreviewActivity.startFromActivity(it, Uri.parse("file:///sdcard/photo.jpg"))
        }

        assertNotNull(host.findViewById<AppCompatImageView>(R.id.photoPreviewImage))
        // The activity must stay open after setup when given a file Uri.
        assertFalse(host.isFinishing)
    }

    @Test
    fun newOriginalArticleOpensTheEditor() {
        val host = Hosts.start(ArticleEditActivity::class.java) { ArticleEditActivity.start(it, 60008) }

        assertEquals(R.id.articleEditFragment, host.nav().currentDestination?.id)
        // wxApi must already be set once setup has run.
        assertNotNull(host.wxApi)
    }

    @Test
    fun webArticlesOpenOnTheList() {
        val host = Hosts.start(ArticleBuildWebActivity::class.java) { ArticleBuildWebActivity.start(it, 60015) }

        assertEquals(R.id.articleWebListFragment, host.nav().currentDestination?.id)
        assertNotNull(host.wxApi)
    }

    @Test
    fun weChatEntryStaysOpenUntilWeChatAnswers() {
        // Built directly with no intent, and it must not finish on its own during setup.
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()

        assertFalse(entry.isFinishing)
    }
}
