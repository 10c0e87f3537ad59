/*
 * Runs a filter screen where the user picks at most one option per category from several grids,
 * plus custom date ranges for two of the time categories, and then confirms or resets the choice.
 * Each grid click updates the fragment's own filterType. Filter values delivered by the view model
 * overwrite filterType and are drawn back onto every grid through updateUi. On confirm, any custom
 * ranges are checked, the filter goes to the view model, and on the non-clue screen it is also
 * returned to the hosting activity as JSON before the screen closes. Reset only rebuilds the local
 * filter and redraws it; nothing is sent until confirm.
 */
package com.fenlenex.hxxfapp.ui.client

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.createViewModelLazy
import androidx.navigation.NavArgsLazy
import androidx.recyclerview.widget.RecyclerView
import app.attributes.Resource
import app.attributes.logDebug
import app.attributes.showErrorToast
import app.push.click.ConnectionSensitiveFragment
import app.client.clue.ClueFilterFragmentArgs
import app.core.common.ui.client.adapter.FilterAdapter
import com.google.gson.Gson
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.ui.client.vm.ClientSearchSettingViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

/**
 * Filter screen whose selected values live in filterType and whose visible state is rebuilt from
 * it by updateUi.
 */
class ClueFilterFragment : ConnectionSensitiveFragment() {

    /**
     * Each RecyclerView/adapter pair is assigned by its init*List method in onViewCreated and
     * stays null until then.
     */
    var levAdapter: FilterAdapter? = null
    var wxAddView: RecyclerView? = null
    var wxAddAdapter: FilterAdapter? = null
    var callConfirmedView: RecyclerView? = null
    var callConfirmedAdapter: FilterAdapter? = null
    var getTimeView: RecyclerView? = null
    var getTimeAdapter: FilterAdapter? = null
    var clueTimeView: RecyclerView? = null
    var clueTimeAdapter: FilterAdapter? = null
    var intentView: RecyclerView? = null
    var intentAdapter: FilterAdapter? = null
    var sourceView: RecyclerView? = null
    var sourceAdapter: FilterAdapter? = null
    var levView: RecyclerView? = null

    /**
     * Working copy of the filter; grid clicks and time pickers edit it, onFilterTypeResult and
     * onResetClick replace it, and onConfirmClick validates and sends it.
     */
    internal var filterType = ClientSearchSettingViewModel.FilterType()
    /**
     * Resolved lazily on first access, using the store and factory providers built around this
     * fragment.
     */
    private val viewModel by createViewModelLazy(
        ClientSearchSettingViewModel::class,
        FilterViewModelStoreProvider(this),
        FilterViewModelFactoryProvider(this)
    )
    /**
     * Navigation arguments are read lazily from the bundle that FilterArgumentsProvider supplies;
     * args.isClue chooses between the intent grid and the source grid.
     */
    private val navArgs by NavArgsLazy(ClueFilterFragmentArgs::class, FilterArgumentsProvider(this))
    /**
     * Option lists are built once per fragment instance, so their isSelected flags outlive a
     * destroyed and recreated view until updateUi or a click changes them.
     */
    internal val getTimeItems by lazy(DefaultTimeRangeOptionsProvider)
    internal val clueTimeItems by lazy(TimeRangeOptionsProvider)
    internal val intentItems by lazy(IntentOptionsProvider)
    internal val sourceItems by lazy(SourceOptionsProvider)
    internal val levItems by lazy(FollowUpTypeOptionsProvider)
    internal val wxAddItems by lazy(ConfirmOptionsProvider)
    internal val callConfirmedItems by lazy(YesNoOptionsProvider)
    /**
     * Formats the start and end timestamps in updateUi; it is created once and reused.
     */
    internal val dateFormat: SimpleDateFormat by lazy(DateFormatProvider)

    companion object {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.frag_clue_filter, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The host activity must be an AppCompatActivity, or the cast throws; the layout's toolbar
     * becomes its action bar and its back arrow acts like the system back key.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireActivity() as AppCompatActivity).setSupportActionBar(requireView().findViewById(R.id.toolbar))
        requireView().findViewById<Toolbar>(R.id.toolbar)
            .setNavigationOnClickListener(this::onNavigationClick)

        // Views and adapters are set up before observing, so the first filter value that arrives
        // can already be drawn through the adapters in updateUi.
        initViews(view)
        observeViewModel()
    }

    /**
     * Builds all seven option grids and then wires the reset, confirm and four date-field clicks;
     * only the date fields open pickers, while the grids update filterType directly.
     */
    private fun initViews(view: View) {
        initGetTimeList(view)
        initClueTimeList(view)
        initIntentList(view)
        initSourceList(view)
        initLevList(view)
        initWxAddList(view)
        initCallConfirmedList(view)
        requireView().findViewById<Button>(R.id.btnReset).setOnClickListener { onResetClick(it) }
        requireView().findViewById<Button>(R.id.btnConfirm).setOnClickListener { onConfirmClick(it) }
        requireView().findViewById<TextView>(R.id.tvGetTimeStart).setOnClickListener(::onGetTimeStartClick)
        requireView().findViewById<TextView>(R.id.tvGetTimeEnd).setOnClickListener(::onGetTimeEndClick)
        requireView().findViewById<TextView>(R.id.tvClueTimeStart).setOnClickListener(::onClueTimeStartClick)
        requireView().findViewById<TextView>(R.id.tvClueTimeEnd).setOnClickListener(::onClueTimeEndClick)
    }

    /**
     * Intent grid and its label appear only on the clue screen; the source grid below does the
     * opposite, so exactly one of the two is visible at a time.
     */
    private fun initIntentList(view: View) {
        intentView = view.findViewById(R.id.rv_intent)
        if (args.isClue) {
            intentView?.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvIntent).visibility = View.VISIBLE
        } else {
            intentView?.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvIntent).visibility = View.GONE
        }
        // The spacing decoration is added only when the RecyclerView has none, so running this
        // setup again on the same view does not stack extra spacing.
        if ((intentView?.itemDecorationCount ?: 0) <= 0) {
            intentView?.addItemDecoration(
                GridSpacingItemDecoration(
                    3,
                    resources.getDimensionPixelSize(R.dimen.dp_10),
                    false
                )
            )
        }
        intentAdapter = FilterAdapter(intentItems)
        // A click toggles the item and clears the others, then stores the item text in the filter
        // or null when the click cleared the item; the same pattern is used by every grid.
        intentAdapter?.setOnItemClick {
            toggleItem(it, intentAdapter, intentItems)
            val clicked = intentItems[it]
            filterType.intent = if (clicked.isSelected) clicked.text else null
        }

        intentView?.adapter = intentAdapter
    }

    private fun initSourceList(view: View) {
        sourceView = view.findViewById(R.id.rv_source)
        if (args.isClue) {
            sourceView?.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvSource).visibility = View.GONE
        } else {
            sourceView?.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvSource).visibility = View.VISIBLE
        }
        if ((sourceView?.itemDecorationCount ?: 0) <= 0) {
            sourceView?.addItemDecoration(
                GridSpacingItemDecoration(
                    3,
                    resources.getDimensionPixelSize(R.dimen.dp_10),
                    false
                )
            )
        }
        sourceAdapter = FilterAdapter(sourceItems)
        sourceAdapter?.setOnItemClick {
            toggleItem(it, sourceAdapter, sourceItems)
            val clicked = sourceItems[it]
            filterType.source = if (clicked.isSelected) clicked.text else null
        }

        sourceView?.adapter = sourceAdapter
    }

    /**
     * Follow-up grid; its value is stored in filterType.lev and is shown on both screens.
     */
    private fun initLevList(view: View) {
        levView = view.findViewById(R.id.rv_lev)
        if ((levView?.itemDecorationCount ?: 0) <= 0) {
            levView?.addItemDecoration(
                GridSpacingItemDecoration(
                    3,
                    resources.getDimensionPixelSize(R.dimen.dp_10),
                    false
                )
            )
        }
        levAdapter = FilterAdapter(levItems)
        levAdapter?.setOnItemClick {
            toggleItem(it, levAdapter, levItems)
            val clicked = levItems[it]
            filterType.lev = if (clicked.isSelected) clicked.text else null
        }
        levView?.adapter = levAdapter
    }

    private fun initCallConfirmedList(view: View) {
        callConfirmedView = view.findViewById(R.id.rv_call_confirmed)
        if ((callConfirmedView?.itemDecorationCount ?: 0) <= 0) {
            callConfirmedView?.addItemDecoration(
                GridSpacingItemDecoration(
                    3,
                    resources.getDimensionPixelSize(R.dimen.dp_10),
                    false
                )
            )
        }
        callConfirmedAdapter = FilterAdapter(callConfirmedItems)
        callConfirmedAdapter?.setOnItemClick {
            toggleItem(it, callConfirmedAdapter, callConfirmedItems)
            val clicked = callConfirmedItems[it]
            filterType.callConfirmed = if (clicked.isSelected) clicked.text else null
        }
        callConfirmedView?.adapter = callConfirmedAdapter
    }

    private fun initWxAddList(view: View) {
        wxAddView = view.findViewById(R.id.rv_wx_add)
        if ((wxAddView?.itemDecorationCount ?: 0) <= 0) {
            wxAddView?.addItemDecoration(
                GridSpacingItemDecoration(
                    3,
                    resources.getDimensionPixelSize(R.dimen.dp_10),
                    false
                )
            )
        }
        wxAddAdapter = FilterAdapter(wxAddItems)
        wxAddAdapter?.setOnItemClick {
            toggleItem(it, wxAddAdapter, wxAddItems)
            val clicked = wxAddItems[it]
            filterType.wxAdd = if (clicked.isSelected) clicked.text else null
        }
        wxAddView?.adapter = wxAddAdapter
    }

    /**
     * The item at index 6 switches the custom date row on and off, so getTimeItems must hold at
     * least seven items or this throws.
     */
    private fun initGetTimeList(view: View) {
        getTimeView = view.findViewById(R.id.rv_get_time)
        if ((getTimeView?.itemDecorationCount ?: 0) <= 0) {
            getTimeView?.addItemDecoration(
                GridSpacingItemDecoration(
                    3,
                    resources.getDimensionPixelSize(R.dimen.dp_10),
                    false
                )
            )
        }
        getTimeAdapter = FilterAdapter(getTimeItems)
        getTimeAdapter?.setOnItemClick {
            toggleItem(it, getTimeAdapter, getTimeItems)
            val clicked = getTimeItems[it]
            filterType.getTimeString = if (clicked.isSelected) clicked.text else null

            // Checked after toggleItem, so it reflects the state after the click. Showing the row
            // also clears the selected state of both date fields, which onConfirmClick uses to
            // mark an invalid range.
            if (getTimeItems[6].isSelected) {
                requireView().findViewById<LinearLayout>(R.id.layoutGetTime).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvGetTimeStart).isSelected = false
                requireView().findViewById<TextView>(R.id.tvGetTimeEnd).isSelected = false
            } else {
                requireView().findViewById<LinearLayout>(R.id.layoutGetTime).visibility = View.GONE
            }
        }
        // Repeats the visibility check once at setup so the row matches any selection kept from an
        // earlier view of this fragment.
        if (getTimeItems[6].isSelected) {
            requireView().findViewById<LinearLayout>(R.id.layoutGetTime).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvGetTimeStart).isSelected = false
            requireView().findViewById<TextView>(R.id.tvGetTimeEnd).isSelected = false
        } else {
            requireView().findViewById<LinearLayout>(R.id.layoutGetTime).visibility = View.GONE
        }
        getTimeView?.adapter = getTimeAdapter
    }

    /**
     * Same layout as the get-time grid, but for clueTimeItems, filterType.clueTimeString and the
     * clue date row; index 6 again controls the custom row.
     */
    private fun initClueTimeList(view: View) {
        clueTimeView = view.findViewById(R.id.rv_clue_time)
        if ((clueTimeView?.itemDecorationCount ?: 0) <= 0) {
            clueTimeView?.addItemDecoration(
                GridSpacingItemDecoration(
                    3,
                    resources.getDimensionPixelSize(R.dimen.dp_10),
                    false
                )
            )
        }
        clueTimeAdapter = FilterAdapter(clueTimeItems)
        clueTimeAdapter?.setOnItemClick {
            toggleItem(it, clueTimeAdapter, clueTimeItems)
            val clicked = clueTimeItems[it]
            filterType.clueTimeString = if (clicked.isSelected) clicked.text else null

            if (clueTimeItems[6].isSelected) {
                requireView().findViewById<LinearLayout>(R.id.layoutClueTime).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvClueTimeStart).isSelected = false
                requireView().findViewById<TextView>(R.id.tvClueTimeEnd).isSelected = false
            } else {
                requireView().findViewById<LinearLayout>(R.id.layoutClueTime).visibility = View.GONE
            }
        }

        if (clueTimeItems[6].isSelected) {
            requireView().findViewById<LinearLayout>(R.id.layoutClueTime).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvClueTimeStart).isSelected = false
            requireView().findViewById<TextView>(R.id.tvClueTimeEnd).isSelected = false
        } else {
            requireView().findViewById<LinearLayout>(R.id.layoutClueTime).visibility = View.GONE
        }
        clueTimeView?.adapter = clueTimeAdapter
    }

    /**
     * The observer is attached before the next call so that any value it causes reaches
     * onFilterTypeResult. On the non-clue screen with default data the filter is seeded from the
     * arguments through setFilterSilently; in all other cases the view model is asked to notify
     * its current filter.
     */
    private fun observeViewModel() {
        viewModel.filterChangesView.observe(viewLifecycleOwner) { onFilterTypeResult(it) }
        if (!args.isClue && args.getDefaultData() != null) {
            viewModel.setFilterSilently(args.getDefaultData() ?: ClientSearchSettingViewModel.FilterType())
        } else {
            viewModel.notifyFilterChanged()
        }
    }

    /**
     * The result is marked handled before its content is read; the content then replaces the local
     * filterType and is redrawn in full.
     */
    private fun onFilterTypeResult(resource: Resource<ClientSearchSettingViewModel.FilterType>) {
        resource.markHandled()
        val type = resource.content()
        "filterTypeResult $type".logDebug("ClueFilterFrag")
        filterType = type
        updateUi(type)
    }

    /**
     * Redraws every control from the given filter; onResetClick passes a new default filter, and a
     * filter from the view model comes through onFilterTypeResult.
     */
    private fun updateUi(filterType: ClientSearchSettingViewModel.FilterType) {
        applyItemSelection(filterType.getTimeString, getTimeAdapter, getTimeItems)
        // Timestamps below -28,800,000 ms count as unset and clear the field; for example
        // -28,800,001 shows no text, while -28,800,000 or any larger value is formatted with
        // dateFormat.
        if (filterType.getTimeScopeStart < -28800 * 1000) {
            requireView().findViewById<TextView>(R.id.tvGetTimeStart).text = null
        } else {
            requireView().findViewById<TextView>(R.id.tvGetTimeStart).text =
                dateFormat.format(Date(filterType.getTimeScopeStart))
        }
        if (filterType.getTimeScopeEnd < -28800 * 1000) {
            requireView().findViewById<TextView>(R.id.tvGetTimeEnd).text = null
        } else {
            requireView().findViewById<TextView>(R.id.tvGetTimeEnd).text =
                dateFormat.format(Date(filterType.getTimeScopeEnd))
        }

        // Decides the row visibility from the item flags that applyItemSelection has just set, not
        // from the filter string, so a match on index 6 opens the custom row.
        if (getTimeItems[6].isSelected) {
            requireView().findViewById<LinearLayout>(R.id.layoutGetTime).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvGetTimeStart).isSelected = false
            requireView().findViewById<TextView>(R.id.tvGetTimeEnd).isSelected = false
        } else {
            requireView().findViewById<LinearLayout>(R.id.layoutGetTime).visibility = View.GONE
        }

        applyItemSelection(filterType.clueTimeString, clueTimeAdapter, clueTimeItems)
        if (filterType.clueTimeScopeStart < -28800 * 1000) {
            requireView().findViewById<TextView>(R.id.tvClueTimeStart).text = null
        } else {
            requireView().findViewById<TextView>(R.id.tvClueTimeStart).text =
                dateFormat.format(Date(filterType.clueTimeScopeStart))
        }
        if (filterType.clueTimeScopeEnd < -28800 * 1000) {
            requireView().findViewById<TextView>(R.id.tvClueTimeEnd).text = null
        } else {
            requireView().findViewById<TextView>(R.id.tvClueTimeEnd).text =
                dateFormat.format(Date(filterType.clueTimeScopeEnd))
        }

        if (clueTimeItems[6].isSelected) {
            requireView().findViewById<LinearLayout>(R.id.layoutClueTime).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvClueTimeStart).isSelected = false
            requireView().findViewById<TextView>(R.id.tvClueTimeEnd).isSelected = false
        } else {
            requireView().findViewById<LinearLayout>(R.id.layoutClueTime).visibility = View.GONE
        }

        // Repeats the intent/source swap from setup and applies only the visible one of the two,
        // so the hidden grid keeps whatever flags it had.
        if (args.isClue) {
            sourceView?.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvSource).visibility = View.GONE
            intentView?.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvIntent).visibility = View.VISIBLE
            applyItemSelection(filterType.intent, intentAdapter, intentItems)
        } else {
            sourceView?.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvSource).visibility = View.VISIBLE
            intentView?.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvIntent).visibility = View.GONE
            applyItemSelection(filterType.source, sourceAdapter, sourceItems)
        }
        applyItemSelection(filterType.lev, levAdapter, levItems)
        applyItemSelection(filterType.wxAdd, wxAddAdapter, wxAddItems)
        applyItemSelection(filterType.callConfirmed, callConfirmedAdapter, callConfirmedItems)
    }

    /**
     * Makes the item whose text equals target the only selected one; a null target or one with no
     * match leaves nothing selected. For example, with A selected and target B, A is cleared and B
     * is set, each row is notified, and then the whole list is refreshed.
     */
    private fun applyItemSelection(
        target: String?,
        adapter: FilterAdapter?,
        items: List<FilterAdapter.Item>
    ) {
        // Rows whose flag already matches are skipped, so only rows that really change get a
        // per-item notification.
        items.forEachIndexed { index, item ->
            if (item.text == target) {
                if (!item.isSelected) {
                    item.isSelected = true
                    adapter?.notifyItemChanged(index)
                }
            } else {
                if (item.isSelected) {
                    item.isSelected = false
                    adapter?.notifyItemChanged(index)
                }
            }
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * Single-choice toggle: the clicked item flips and every other selected item is cleared. With
     * A selected, clicking C leaves only C selected; clicking C again leaves nothing selected, and
     * the click handler then stores null.
     */
    internal fun toggleItem(index: Int, adapter: FilterAdapter?, items: List<FilterAdapter.Item>) {
        items.forEachIndexed { i, item ->
            val isSelected = item.isSelected
            if (index == i) {
                item.isSelected = !isSelected
                adapter?.notifyItemChanged(i)
            } else if (isSelected) {
                item.isSelected = false
                adapter?.notifyItemChanged(i)
            }
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * The toolbar arrow behaves like the system back key and does not apply the filter.
     */
    private fun onNavigationClick(view: View) {
        requireActivity().onBackPressed()
    }

    /**
     * The four date fields open the same picker, starting from the stored timestamp; each passes
     * its own callback, which receives the chosen date in milliseconds.
     */
    private fun onGetTimeStartClick(view: View) {
        showTimePicker(filterType.getTimeScopeStart, true, TimeStartPickerCallback(this))
    }

    private fun onGetTimeEndClick(view: View) {
        showTimePicker(filterType.getTimeScopeEnd, false, TimeEndPickerCallback(this))
    }

    private fun onClueTimeStartClick(view: View) {
        showTimePicker(filterType.clueTimeScopeStart, true, ClueStartPickerCallback(this))
    }

    private fun onClueTimeEndClick(view: View) {
        showTimePicker(filterType.clueTimeScopeEnd, false, ClueEndPickerCallback(this))
    }

    /**
     * Shows a year-month-day picker inside the activity's content view. A stored time of
     * -28,800,000 ms or more is used as the starting date, and any other value falls back to now.
     */
    private fun showTimePicker(time: Long, isStart: Boolean, onSelected: ((Long) -> Unit)?) {
        val selectedDate = GregorianCalendar()
        if (time >= -28800000L) {
            selectedDate.timeInMillis = time
        }
        // The starting date is moved to 23:59:59.999 of its day; the bounds below use the same
        // -28,800,000 ms floor that updateUi and onConfirmClick treat as unset.
        selectedDate.set(Calendar.HOUR_OF_DAY, 23)
        selectedDate.set(Calendar.MINUTE, 59)
        selectedDate.set(Calendar.SECOND, 59)
        selectedDate.set(Calendar.MILLISECOND, 999)
        // Dates can be picked from the epoch up to the end of today
        val startDate = GregorianCalendar()
        startDate.timeInMillis = -28800000L
        // The upper bound is 23:59:59.999 of the current day, so any date up to and including
        // today can be chosen.
        val endDate = GregorianCalendar()
        endDate.set(Calendar.HOUR_OF_DAY, 23)
        endDate.set(Calendar.MINUTE, 59)
        endDate.set(Calendar.SECOND, 59)
        endDate.set(Calendar.MILLISECOND, 999)
        // The listener passes the picked Date as epoch milliseconds; a cancelled or dismissed
        // picker never calls it, so the stored value stays as it was.
        TimePickerBuilder(requireContext()) { date, _ ->
            "onTimeSelect date = $date".logDebug("ClueFilterFrag")
            onSelected?.invoke(date.time)
        }
            .setType(booleanArrayOf(true, true, true, false, false, false)).setCancelText("取消")
            .setCancelColor(ResourcesCompat.getColor(resources, R.color.colorTextLighter, context?.theme))
            .setSubmitText("确定")
            .setSubmitColor(ResourcesCompat.getColor(resources, R.color.colorMainTheme, context?.theme))
            .setContentTextSize(18).setBgColor(-1).isCenterLabel(false)
            .setDecorView(requireActivity().window.decorView.findViewById<ViewGroup>(android.R.id.content))
            .setDividerColor(0).setItemVisibleCount(7).setOutSideCancelable(true)
            .setSubCalSize(16).setLineSpacingMultiplier(3.0f).setDate(selectedDate).setRangDate(startDate, endDate).build().show()
    }

    /**
     * Only the local copy is reset and redrawn; the view model and the host activity see the
     * cleared filter only after confirm.
     */
    private fun onResetClick(view: View) {
        filterType = ClientSearchSettingViewModel.FilterType()
        updateUi(filterType)
    }

    private val args get() = navArgs

    /**
     * Checks both custom ranges, highlights the date fields of any invalid range and shows one
     * toast, or, if both ranges are valid, sends the filter and closes the screen.
     */
    private fun onConfirmClick(view: View) {
        var errorMessage: String? = null
        var errorMessage2: String? = null

        // Each range is checked in order: start unset, then end unset, then end before start, and
        // the first failure wins. For example, start 1,000,000 and end 500,000 gives the third
        // message.
        if (filterType.clueTimeString == "自定义") {
            if (filterType.clueTimeScopeStart < -28800 * 1000) {
                errorMessage = "自定义跟进开始时间不能为空"
            } else if (filterType.clueTimeScopeEnd < -28800 * 1000) {
                errorMessage = "自定义跟进结束时间不能为空"
            } else if (filterType.clueTimeScopeEnd < filterType.clueTimeScopeStart) {
                errorMessage = "自定义跟进开始时间不能大于结束时间"
            }
            // Both fields of the range are marked selected when it fails and cleared when it
            // passes, so stale highlights go away once the input is corrected.
            if (errorMessage.isNullOrBlank()) {
                requireView().findViewById<TextView>(R.id.tvClueTimeStart).isSelected = false
                requireView().findViewById<TextView>(R.id.tvClueTimeEnd).isSelected = false
            } else {
                requireView().findViewById<TextView>(R.id.tvClueTimeStart).isSelected = true
                requireView().findViewById<TextView>(R.id.tvClueTimeEnd).isSelected = true
            }
        }
        if (filterType.getTimeString == "自定义") {
            if (filterType.getTimeScopeStart < -28800 * 1000) {
                errorMessage2 = "自定义领取开始时间不能为空"
            } else if (filterType.getTimeScopeEnd < -28800 * 1000) {
                errorMessage2 = "自定义领取结束时间不能为空"
            } else if (filterType.getTimeScopeEnd < filterType.getTimeScopeStart) {
                errorMessage2 = "自定义领取开始时间不能大于结束时间"
            }
            if (errorMessage2.isNullOrBlank()) {
                requireView().findViewById<TextView>(R.id.tvGetTimeStart).isSelected = false
                requireView().findViewById<TextView>(R.id.tvGetTimeEnd).isSelected = false
            } else {
                requireView().findViewById<TextView>(R.id.tvGetTimeStart).isSelected = true
                requireView().findViewById<TextView>(R.id.tvGetTimeEnd).isSelected = true
            }
        }

        // When both ranges fail, both sets of fields stay highlighted but only the get-time
        // message is shown.
        if (!errorMessage2.isNullOrBlank()) {
            errorMessage2.showErrorToast(requireContext())
        } else if (!errorMessage.isNullOrBlank()) {
            errorMessage.showErrorToast(requireContext())
        } else {
            // The filter is sent to the view model on both screens; the non-clue screen also
            // returns it to ClientActivity, which must be the host or the cast throws.
            viewModel.updateFilter(filterType)
            if (!args.isClue) {
                (requireActivity() as ClientActivity).apply {
                    // The result carries errorCode "200", the tag ("{}" when blank) and the whole
                    // filter as Gson JSON under "extra".
                    setResult(
                        Activity.RESULT_OK, Intent()
                            .putExtra("errorCode", "200")
                            .putExtra("tag", if (tag.isBlank()) "{}" else tag)
                            .putExtra("extra", Gson().toJson(filterType))
                    )

                }
            }
            // Closing happens only on success; after a validation error the screen stays open with
            // the current choices.
            requireActivity().onBackPressed()
        }
    }
}
