/*
 * Inflates the business-card navigation graph and checks two things: the generated action from the
 * general screen leads to the hometown editor, and its token and card arguments survive a round
 * trip through a Bundle.
 */
package app.businesscard.nav

import androidx.navigation.NavGraphNavigator
import androidx.navigation.NavInflater
import androidx.navigation.NavigatorProvider
import androidx.navigation.NoOpNavigator
import org.robolectric.RuntimeEnvironment
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.CurrentBusinessCardInfoResult
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BusinessCardDirectionsTest {

    @Test
    fun generalScreenActionsReachTheirEditorsWithTheirArguments() {
        // NoOpNavigator takes the "fragment" navigator's place so the graph inflates without
        // creating fragments, and NavGraphNavigator handles the graph node itself.
        val provider = NavigatorProvider().apply {
            addNavigator("fragment", NoOpNavigator())
            addNavigator(NavGraphNavigator(this))
        }
        val graph = NavInflater(RuntimeEnvironment.getApplication(), provider).inflate(R.navigation.nav_business_card_new)
        val general = graph.findNode(R.id.businessCardGeneralFragment)!!
        val card = CurrentBusinessCardInfoResult(businessCardName = "张三")

        val directions = BusinessCardDirections.actionToEditHometownFragment(card).setToken("t1")
        // getAction searches the general node and then its parent graph, so the !! fails if the
        // action cannot be reached from that screen.
        val destination = general.getAction(directions.actionId)!!.destinationId

        assertEquals(R.id.editHometownFragment, destination)
        val args = EditHometownFragmentArgs.fromBundle(directions.getArguments())
        assertEquals("t1", args.token)
        assertEquals("张三", args.extraData!!.businessCardName)
    }
}
