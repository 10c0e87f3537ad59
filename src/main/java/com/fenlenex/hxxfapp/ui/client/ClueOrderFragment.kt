/*
 * Lets the user pick one of four sort orders for a list, shown as a single-choice RecyclerView.
 * The choice lives in an activity-scoped ClientSearchSettingViewModel. On view creation the
 * fragment either seeds that view model from the nav argument or calls notifyOrderChanged, and it
 * observes orderChangesView to check the matching row. A tap checks the row, sends the OrderType
 * to the view model and goes back; when the screen was not opened for clues, it also sets a result
 * on the hosting ClientActivity first.
 */
package com.fenlenex.hxxfapp.ui.client

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView
import app.attributes.Resource
import app.push.click.ConnectionSensitiveFragment
import app.client.clue.ClueOrderFragmentArgs
import app.common.core.ui.client.adapter.OrderAdapter
import app.common.core.ui.client.adapter.OrderAdapter.OrderItem
import com.google.gson.Gson
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.ui.client.vm.ClientSearchSettingViewModel

class ClueOrderFragment : ConnectionSensitiveFragment() {

    /**
     * Activity scope means the order written here is still held after this screen is popped, for
     * any fragment of the same activity that uses this view model.
     */
    private val viewModel: ClientSearchSettingViewModel by activityViewModels()
    /**
     * isClue selects between the plain in-app path and the path that returns an activity result;
     * defaultData seeds the order only on the second path.
     */
    private val navArgs: ClueOrderFragmentArgs by navArgs()
    
    private var adapter: OrderAdapter? = null
    private var recyclerView: RecyclerView? = null
    
    /**
     * The row order is fixed and must match both the index mapping in onOrderSelected and the
     * position mapping in the click listener. The first row starts checked. The list is held by
     * the fragment, so its check states survive a view rebuild.
     */
    private val orderItems: ArrayList<OrderItem> by lazy {
        arrayListOf(
            OrderItem("领取时间从近到远", true),
            OrderItem("领取时间从远到近"),
            OrderItem("跟进时间从近到远"),
            OrderItem("跟进时间从远到近")
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.frag_clue_order, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @Suppress("DEPRECATION")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Toolbar>(R.id.toolbar).let {
            (requireActivity() as AppCompatActivity).setSupportActionBar(it)
            it.setNavigationOnClickListener(this::onBackClick)
        }
        setupViews(view)
        observeOrderType()
    }

    private fun onBackClick(view: View) {
        requireActivity().onBackPressed()
    }

    /**
     * Runs for each emission of orderChangesView. The data is cast to OrderType, and the cast
     * throws if it is anything else.
     */
    private fun onOrderSelected(resource: Resource<*>) {
        resource.consume()
        val orderType = resource.data as ClientSearchSettingViewModel.OrderType
        
        val dependency = orderType.dependency
        val isDesc = orderType.isDesc
        
        // Rows: dependency 0 first, then dependency 1; descending before ascending
        val targetIndex = if (dependency == 0) {
            if (isDesc) 0 else 1
        } else {
            if (isDesc) 2 else 3
        }
        
        // Every other row is cleared, so exactly one row ends up checked. For example, dependency
        // 1 with isDesc false gives index 3, and only the fourth row stays checked.
        orderItems.forEachIndexed { index, item ->
            if (targetIndex == index) {
                if (!item.isChecked) {
                    item.isChecked = true
                    adapter?.notifyItemChanged(index)
                }
            } else {
                if (item.isChecked) {
                    item.isChecked = false
                    adapter?.notifyItemChanged(index)
                }
            }
        }
        // The per-row notifications are followed by a full refresh, so every row is rebound
        // anyway.
        adapter?.notifyDataSetChanged()
    }

    fun setupViews(view: View) {
        setupRecyclerView(view)
    }

    private fun setupRecyclerView(view: View) {
        recyclerView = view.findViewById(R.id.rv_content)
        adapter = OrderAdapter(this.orderItems)
        // The tapped position goes through the same single-check pass as onOrderSelected and is
        // then mapped back to an OrderType. A position outside 0..3 falls back to dependency 0,
        // descending.
        adapter?.setOnItemClickListener { position ->
            orderItems.forEachIndexed { index, item ->
                if (position == index) {
                    if (!item.isChecked) {
                        item.isChecked = true
                        adapter?.notifyItemChanged(index)
                    }
                } else {
                    if (item.isChecked) {
                        item.isChecked = false
                        adapter?.notifyItemChanged(index)
                    }
                }
            }
            adapter?.notifyDataSetChanged()
            val orderType = when (position) {
                0 -> ClientSearchSettingViewModel.OrderType(0, true)
                1 -> ClientSearchSettingViewModel.OrderType(0, false)
                2 -> ClientSearchSettingViewModel.OrderType(1, true)
                3 -> ClientSearchSettingViewModel.OrderType(1, false)
                else -> ClientSearchSettingViewModel.OrderType(0, true)
            }
            viewModel.updateOrder(orderType)
            // On the non-clue path, the result carries errorCode "200", the activity's tag (or
            // "{}" when the tag is blank) and the order as JSON. It is set before the back press.
            if (!navArgs.isClue) {
                // The cast throws if this fragment is hosted by any activity other than
                // ClientActivity.
                val activity = requireActivity() as ClientActivity
                activity.setResult(Activity.RESULT_OK, Intent().apply {
                    putExtra("errorCode", "200")
                    putExtra("tag", if (activity.tag.isBlank()) "{}" else activity.tag)
                    putExtra("extra", Gson().toJson(orderType))
                })
            }
            requireActivity().onBackPressed()
        }
        recyclerView?.adapter = adapter
    }

    private fun observeOrderType() {
        // The observer is bound to viewLifecycleOwner, so it is removed together with the view,
        // and it is registered before the view model is seeded or notified.
        viewModel.orderChangesView.observe(viewLifecycleOwner, Observer(this::onOrderSelected))
        // Both conditions must hold for the seed: the screen is not opened for clues and
        // defaultData is present. In any other case notifyOrderChanged is called instead.
        if (!navArgs.isClue && navArgs.getDefaultData() != null) {
            viewModel.setOrderSilently(navArgs.getDefaultData() ?: ClientSearchSettingViewModel.OrderType())
        } else {
            viewModel.notifyOrderChanged()
        }
    }
}
