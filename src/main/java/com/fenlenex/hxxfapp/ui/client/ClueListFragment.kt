/*
 * Hosts a two-page clue screen: a ViewPager2 with swiping turned off shows a clue list page and an
 * outgoing-call settings page, and only taps on the bottom tab bar switch between them.
 * onViewCreated installs the toolbar as the action bar, then builds the pager and paints the tab
 * bar from selectedTab. The pager position, selectedTab and the tab visuals are kept in step by
 * hand in each tab handler. Both child pages get a weak reference to this fragment, through which
 * they can call the public navigate methods that push destinations through the Navigation
 * component.
 */
package com.fenlenex.hxxfapp.ui.client

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.attributes.logDebug
import app.attributes.showErrorToast
import app.push.click.ConnectionSensitiveFragment
import app.client.clue.ClueListFragmentDirections
import app.client.clue.ClueListPageFragment
import app.client.clue.OutgoingCallFragment
import com.fenlenex.hxxfapp.R
import java.lang.ref.WeakReference

class ClueListFragment : ConnectionSensitiveFragment() {
    /**
     * Nullable so onDestroyView can drop it; every use goes through ?. and does nothing while no
     * view exists.
     */
    private var viewPager: ViewPager2? = null
    /**
     * Replaced by a new adapter each time setupViewPager runs, which is once per view creation.
     */
    private lateinit var mAdapter: ClueListPagerAdapter
    /**
     * Index of the shown page, 0 for clues and 1 for settings. It is a field of the fragment
     * instance, not the view, so it outlives a view teardown, and setupViewPager paints the tab
     * bar from it when the view is rebuilt.
     */
    private var selectedTab = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.frag_clue_list, container, false)
    }

    override fun onDestroyView() {
        "onDestroyView".logDebug("ClueListFrag")
        // Clearing the adapter detaches FragmentStateAdapter from the pager's RecyclerView, which
        // unregisters the observers it added on attach; it runs before super while the view still
        // exists.
        viewPager?.adapter = null
        viewPager = null
        super.onDestroyView()
    }

    @Suppress("DEPRECATION")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The toolbar becomes the activity's action bar each time the view is built, and its
        // navigation icon goes through onBackClick.
        requireView().findViewById<Toolbar>(R.id.toolbar).let {
            (requireActivity() as AppCompatActivity).setSupportActionBar(it)
            it.setNavigationOnClickListener(this::onBackClick)
        }
        setupViews(view)
        onSetupComplete()
        "onViewCreated currentItem = ${savedInstanceState?.getInt("currentItem", 0) ?: 0}".logDebug("ClueListFrag")
    }

    /**
     * Sends the toolbar tap through the activity's back handling, the same path the system back
     * key takes.
     */
    private fun onBackClick(view: View) {
        requireActivity().onBackPressed()
    }

    /**
     * Moves to page 1 and repaints the tab bar to match. The painting copies the else branch of
     * setupViewPager, so a change to the tab visuals has to be made in both places.
     */
    private fun selectSettingTab(view: View) {
        viewPager?.setCurrentItem(1)
        selectedTab = 1
        requireView().findViewById<TextView>(R.id.tv_title).text = "外呼设置"
        requireView().findViewById<TextView>(R.id.tv_clue_icon).isSelected = false
        requireView().findViewById<TextView>(R.id.tv_clue_icon).setText(R.string.icon_tab_clue_unselected)
        requireView().findViewById<TextView>(R.id.tv_clue_text).isSelected = false
        requireView().findViewById<TextView>(R.id.tv_setting_icon).isSelected = true
        requireView().findViewById<TextView>(R.id.tv_setting_icon).setText(R.string.icon_tab_setting_selected)
        requireView().findViewById<TextView>(R.id.tv_setting_text).isSelected = true
    }
    
    /**
     * Counterpart of selectSettingTab for page 0, matching the if branch of setupViewPager.
     */
    private fun selectClueTab(view: View) {
        viewPager?.setCurrentItem(0)
        selectedTab = 0
        requireView().findViewById<TextView>(R.id.tv_title).text = "线索"
        requireView().findViewById<TextView>(R.id.tv_clue_icon).isSelected = true
        requireView().findViewById<TextView>(R.id.tv_clue_icon).setText(R.string.icon_tab_clue_selected)
        requireView().findViewById<TextView>(R.id.tv_clue_text).isSelected = true
        requireView().findViewById<TextView>(R.id.tv_setting_icon).isSelected = false
        requireView().findViewById<TextView>(R.id.tv_setting_icon).setText(R.string.icon_tab_setting_unselected)
        requireView().findViewById<TextView>(R.id.tv_setting_text).isSelected = false
    }
    
    /**
     * The statistics tab has no page behind it; a tap shows a toast and leaves the pager,
     * selectedTab and the tab visuals unchanged.
     */
    private fun showFeatureNotReady(view: View) {
        "当前功能暂未没开放，敬请期待".showErrorToast(requireContext())
    }

    /**
     * A phone number passed in here becomes the argument of the outgoing-call settings
     * destination.
     */
    fun navigateToSetting(phone: String) {
        findNavController().navigate(ClueListFragmentDirections.toOutgoingCallSettingFragment(phone))
    }

    fun setupViews(view: View) {
        setupViewPager(view)
    }

    /**
     * Called last in onViewCreated, after the pager exists; its body is empty.
     */
    private fun onSetupComplete() {

    }

    private fun setupViewPager(view: View) {
        "setupViewPager".logDebug("ClueListFrag")
        viewPager = view.findViewById(R.id.vp2_content)
        mAdapter = ClueListPagerAdapter(this)
        viewPager?.adapter = mAdapter
        // With swiping off, the page changes only through selectSettingTab and selectClueTab,
        // which keeps it matched to selectedTab.
        viewPager?.isUserInputEnabled = false
        // Any value other than 0 paints the settings state, so 0 is the only value that shows the
        // clue tab as selected.
        if (selectedTab == 0) {
            requireView().findViewById<TextView>(R.id.tv_clue_icon).isSelected = true
            requireView().findViewById<TextView>(R.id.tv_clue_icon).setText(R.string.icon_tab_clue_selected)
            requireView().findViewById<TextView>(R.id.tv_clue_text).isSelected = true
            requireView().findViewById<TextView>(R.id.tv_setting_icon).isSelected = false
            requireView().findViewById<TextView>(R.id.tv_setting_icon).setText(R.string.icon_tab_setting_unselected)
            requireView().findViewById<TextView>(R.id.tv_setting_text).isSelected = false
            requireView().findViewById<TextView>(R.id.tv_title).text = "线索"
        } else {
            requireView().findViewById<TextView>(R.id.tv_clue_icon).isSelected = false
            requireView().findViewById<TextView>(R.id.tv_clue_icon).setText(R.string.icon_tab_clue_unselected)
            requireView().findViewById<TextView>(R.id.tv_clue_text).isSelected = false
            requireView().findViewById<TextView>(R.id.tv_setting_icon).isSelected = true
            requireView().findViewById<TextView>(R.id.tv_setting_icon).setText(R.string.icon_tab_setting_selected)
            requireView().findViewById<TextView>(R.id.tv_setting_text).isSelected = true
            requireView().findViewById<TextView>(R.id.tv_title).text = "外呼设置"
        }
        // The statistics tab is painted unselected in both branches because no page backs it.
        requireView().findViewById<TextView>(R.id.tv_stat_text).isSelected = false
        requireView().findViewById<TextView>(R.id.tv_stat_icon).isSelected = false
        requireView().findViewById<TextView>(R.id.tv_stat_icon).setText(R.string.icon_tab_stat_unselected)
        requireView().findViewById<LinearLayout>(R.id.ll_setting_tab).setOnClickListener { v -> selectSettingTab(v) }
        requireView().findViewById<LinearLayout>(R.id.ll_clue_tab).setOnClickListener { v -> selectClueTab(v) }
        requireView().findViewById<LinearLayout>(R.id.ll_stat_tab).setOnClickListener { v -> showFeatureNotReady(v) }
    }

    /**
     * Serves exactly two pages. FragmentStateAdapter may destroy and recreate these pages, so
     * every page it creates gets the same weak reference rather than a strong one, and a page does
     * not keep this fragment reachable.
     */
    private class ClueListPagerAdapter(fragment: ClueListFragment) : FragmentStateAdapter(fragment) {
        private val fragmentRef: WeakReference<ClueListFragment> = WeakReference(fragment)

        override fun getItemCount(): Int = 2

        override fun createFragment(position: Int): Fragment {
            // Position 0 is the clue list; every other position, which with a count of 2 means
            // only 1, is the outgoing-call page.
            return when (position) {
                0 -> ClueListPageFragment().apply {
                    clueListFragmentRef = fragmentRef
                }
                else -> OutgoingCallFragment().apply {
                    clueListFragmentRef = fragmentRef
                }
            }
        }
    }

    fun navigateToClientDetails(id: String) {
        val nav = ClueListFragmentDirections.toClientDetailsFragment(id)
        // needRefresh is set on the generated directions object after it is built, because the
        // factory call takes only the id.
        nav.setNeedRefresh(true)
        findNavController().navigate(nav)
    }

    fun navigateToClueDetails(id: String) {
        val nav = ClueListFragmentDirections.toClueDetailsFragment(id)
        nav.setNeedRefresh(true)
        findNavController().navigate(nav)
    }

    fun navigateToClueFilter(isClue: Boolean) {
        val nav = ClueListFragmentDirections.toClueFilterFragment()
        // isClue tells the target screen which list opened it; ClueOrderFragment reads this flag
        // from its args to decide whether to return an activity result.
        nav.setIsClue(isClue)
        findNavController().navigate(nav)
    }

    fun navigateToClueOrder(isClue: Boolean) {
        val nav = ClueListFragmentDirections.toClueOrderFragment()
        nav.setIsClue(isClue)
        findNavController().navigate(nav)
    }

    fun navigateToClue(id: String) {
        // The two nulls fill the remaining positional arguments of the mark-clue destination, and
        // only the id carries a value.
        val nav = ClueListFragmentDirections.toClientMarkClueFragment(id, null, null)
        nav.setNeedRefresh(true)
        findNavController().navigate(nav)
    }

    companion object
}
