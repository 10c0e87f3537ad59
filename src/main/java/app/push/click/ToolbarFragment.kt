/*
 * Base fragment for pages with an optional toolbar. When getToolbar returns a view, its navigation
 * icon calls onNavigateUp. If getMenuResId is non-zero, the menu is inflated onto the toolbar and
 * every item click calls onMenuClick. The same menu is offered to the options menu, so a toolbar
 * set as the action bar behaves the same.
 */
package app.push.click

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController

/**
 * 带标题栏的页面基类: 返回键回调 [onNavigateUp],有菜单时点击回调 [onMenuClick]
 */
abstract class ToolbarFragment : ConnectionSensitiveFragment() {

    open fun getToolbar(): Toolbar? = null

    open fun getMenuResId(): Int = 0

    open fun hasMenu(): Boolean = getMenuResId() != 0

    open fun onMenuClick() {}

    open fun onNavigateUp() {
        // navigateUp returns false when the back stack has nothing to pop, so the first page of
        // the graph closes its activity instead.
        if (!findNavController().navigateUp()) {
            requireActivity().finish()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a toolbar, no listeners are set and the options menu is not requested.
        val toolbar = getToolbar() ?: return
        toolbar.setNavigationOnClickListener { onNavigateUp() }
        if (hasMenu()) {
            // Clearing first leaves the toolbar with only this resource's items, with nothing left
            // from an earlier inflation.
            toolbar.menu.clear()
            toolbar.inflateMenu(getMenuResId())
            toolbar.setOnMenuItemClickListener {
                onMenuClick()
                true
            }
            // a subclass that makes this toolbar the activity's action bar gets its menu through the options menu
            setHasOptionsMenu(true)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (hasMenu()) inflater.inflate(getMenuResId(), menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home/up item goes to the default handling, so the up arrow is never reported as a
        // menu click; every other item calls onMenuClick, whatever its id.
        if (!hasMenu() || item.itemId == android.R.id.home) return super.onOptionsItemSelected(item)
        onMenuClick()
        return true
    }
}
