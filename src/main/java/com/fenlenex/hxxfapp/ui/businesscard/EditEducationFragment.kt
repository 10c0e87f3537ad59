/*
 * Lets the user edit, save or clear the single education entry of a business card. Navigation
 * arguments supply the existing card data, which fills the form. The activity-scoped
 * BusinessCardViewModel receives the update, and its two LiveData streams report success or error
 * back. Saving from the toolbar save action and deleting from a confirmation dialog, which blanks
 * the fields first, both go through saveEducation. That call opens a loading dialog, which is
 * closed only when one of those streams delivers data, while the degree and year-range fields are
 * filled by wheel pickers instead of typing.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import androidx.fragment.app.createViewModelLazy
import androidx.navigation.NavArgsLazy
import androidx.navigation.fragment.findNavController
import com.fenlenex.hxxfapp.App
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.CurrentBusinessCardInfoResult
import app.attributes.Resource
import app.attributes.logDebug
import app.attributes.showToast
import app.push.click.ConnectionSensitiveFragment
import app.businesscard.nav.EditEducationFragmentArgs
import app.businesscard.share.BusinessCardViewModel
import app.ui.dialog.ErrorDialog
import app.ui.dialog.LoadingDialog
import app.ui.dialog.MessageDialog
import java.util.ArrayList
import java.util.Calendar
import java.util.GregorianCalendar
import com.tencent.bugly.crashreport.CrashReport
import com.gyf.immersionbar.ktx.destroyImmersionBar
import com.gyf.immersionbar.ImmersionBar

/**
 * 教育经历页面，可以进行编辑
 */

class EditEducationFragment : ConnectionSensitiveFragment() {

    /**
     * Kept so the result handlers can close it; its own dismiss listener sets it back to null, so
     * a non-null value means a dialog was created and not yet dismissed.
     */
    private var loadingDialog: LoadingDialog? = null


    /**
     * Despite its name this holds the navigation arguments, read from the fragment's arguments
     * bundle on first access; its extraData is the card being edited and may be null.
     */
    private val businessCardViewModel : EditEducationFragmentArgs by NavArgsLazy(EditEducationFragmentArgs::class, FragmentArgumentsProvider(this))
    /**
     * Scoped to the activity, so this instance and its LiveData are shared with other fragments of
     * the same activity instead of being created per visit.
     */
    private val educationViewModel by createViewModelLazy(BusinessCardViewModel::class, ActivityViewModelStoreProvider(this), ActivityViewModelFactoryProvider(this))

    companion object {
    }

    /**
     * The toolbar save action always requests a full save, so every field must be filled.
     */
    fun onMenuSaveClick(view:View){
        logDebug("Menu setOnClickListener","EditEducationFrag")
        saveEducation(true)
    }

    /**
     * The default of false lets the delete path send blank fields; with true, any blank field
     * stops the save with a toast before the loading dialog appears. The network check runs first,
     * so nothing is read or sent while offline.
     */
    fun saveEducation(isFullSave:Boolean = false){
        if (!checkNetwork())
            return
        // Order matters: indexes 0 to 3 are school, degree, specialty and duration, matching the
        // assignments below.
        val edus = arrayOf(requireView().findViewById<EditText>(R.id.et_school).text.toString(),
                        requireView().findViewById<TextView>(R.id.tv_education).text.toString(),
                        requireView().findViewById<EditText>(R.id.et_specialty).text.toString(),
                        requireView().findViewById<TextView>(R.id.tv_duration).text.toString())
        if (isFullSave){
            if (edus.any { it.isBlank() }) {
                "请输入完整的教育经历信息".showToast(App.context)
                return
            }
        }
        showLoadingDialog()
        // Without passed-in data, a new result with id -1 and template type "1" is built so the
        // update still has an object to carry the fields; otherwise the arguments' own object has
        // its fields overwritten.
        val extraInfo = businessCardViewModel.extraData?:CurrentBusinessCardInfoResult(id = -1L, templateType = "1")
        extraInfo.businessCardExtDTO.educationBackgroundSchool = edus[0]
        extraInfo.businessCardExtDTO.educationBackgroundEducation = edus[1]
        extraInfo.businessCardExtDTO.educationBackgroundSpecialty = edus[2]
        extraInfo.businessCardExtDTO.educationBackgroundDuration = edus[3]
        // No result comes back here; completion arrives through currInfoLive or errorInfoLive,
        // observed in observeData.
        educationViewModel.updateInfoNoCard(extraInfo)
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first drops any items already in the menu, so only the items from menu_save
        // remain.
        menu.clear()
        inflater.inflate(R.menu.menu_save, menu)
        val saveItem = menu.size()
        for (i in 0 until saveItem) {
            val item = menu.getItem(i)
            if (item.itemId == R.id.action_save) {
                // The listener is set on the item's action view, so action_save must have an
                // action view in menu_save, since actionView is dereferenced directly here.
                item.actionView.setOnClickListener {view->
                    onMenuSaveClick(view)
                }
            }
        }
    }


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_education_edit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        CrashReport.setUserSceneTag(requireContext(), 174282)
        super.onViewCreated(view, savedInstanceState)
        // Listeners and prefilled values are set up before observeData registers the result
        // observers.
        initViews()
        observeData()
    }

    private fun observeData() {
        // Despite the handler's name, any non-null info here ends both save and delete: it closes
        // the loading dialog and leaves the page.
        educationViewModel.currInfoLive.observe(viewLifecycleOwner) {res ->
            onDeleteResult(res)
        }
        // Errors from both save and delete land in onSaveResult.
        educationViewModel.errorInfoLive.observe(viewLifecycleOwner){res->
            onSaveResult(res)
        }
    }

    /**
     * Confirm blanks all four fields and sends a non-full save, so the entry is stored as empty;
     * cancel leaves the page without saving anything.
     */
    private fun showDeleteDialog(){
        val dialog = MessageDialog(requireContext())
        dialog.title = "删除教育经历"
        dialog.message = "是否确定删除当前教育经历并返回上一页"
        dialog.onConfirm = {
            requireView().findViewById<TextView>(R.id.tv_duration).text = ""
            requireView().findViewById<TextView>(R.id.tv_education).text = ""
            requireView().findViewById<EditText>(R.id.et_school).setText("")
            requireView().findViewById<EditText>(R.id.et_specialty).setText("")
            saveEducation(false)
        }
        dialog.onCancel = {
            findNavController().navigateUp()
        }
        // With cancelling turned off, the dialog can only be closed through confirm or cancel,
        // each of which leads to saving or leaving.
        dialog.setCancelable(false)
        // The first listener styles the system bars while the dialog is shown; the second releases
        // that styling for the dialog.
        dialog.setAppBarListeners({
            activity?.let {
                ImmersionBar.with(it, dialog).apply {
                    statusBarColor(R.color.colorPrimaryDark)
                    navigationBarColor(R.color.colorSnack)
                    statusBarDarkFont(true)
                    fitsSystemWindows(true)
                    init()
                }
            }
        }, { this.destroyImmersionBar(dialog) })
        dialog.show()
    }

    /**
     * Back and outside taps are disabled, so the confirm button is the only way out;
     * DismissDialogAction is given both the dialog and neverDisappearCallback.
     */
    private fun showMessageDialog(title:String,msg:String, neverDisappearCallback:()->Unit){
        val dialog = ErrorDialog(requireContext())
        dialog.title = title
        dialog.message = msg
        dialog.setCancelable(false)
        dialog.setConfirmCallback(DismissDialogAction(dialog,neverDisappearCallback))
        dialog.setAppBarListeners({
            activity?.let {
                ImmersionBar.with(it, dialog).apply {
                    barColor(R.color.colorPrimaryDark)
                    statusBarDarkFont(true)
                    fitsSystemWindows(true)
                    init()
                }
            }
        }, { this.destroyImmersionBar(dialog) })
        dialog.show()
    }

    private fun showLoadingDialog(){
        // Prevents stacking a second loading dialog when save is tapped again while one is
        // showing.
        if (loadingDialog?.isShowing==true)
            return
        loadingDialog = LoadingDialog(requireContext())
        loadingDialog?.setCancelable(false)
        loadingDialog?.setAppBarListeners( {
            val dialog = loadingDialog!!
            activity?.let {
                ImmersionBar.with(it, dialog).apply {
                    statusBarColor(R.color.colorPrimaryDark)
                    navigationBarColor(R.color.colorSnack)
                    statusBarDarkFont(true)
                    fitsSystemWindows(true)
                    init()
                }
            }
        }, {
            // Clearing the field here makes later dismiss calls in the result handlers no-ops once
            // the dialog is gone.
            this.destroyImmersionBar(loadingDialog!!)
            loadingDialog=null
        })
        loadingDialog?.show()
    }



    private fun showEducationPicker(){
        // The picker reports only an index, so this same list is passed to the callback to turn
        // the index back into text.
        val edus = listOf<String>("幼儿园","小学","初中","高中","中专","大专","本科","硕士","博士")
        // The wheel opens on index 0, the first entry, and does not wrap around.
        val pickerView = OptionsPickerBuilder(requireContext()) {
                options1, _, _, _ ->
            onEducationTypeSelected(edus, options1)
        }.isCenterLabel(false).isRestoreItem(true).setCancelText("取消").setCancelColor(Color.parseColor("#FF666666"))
                .setContentTextSize(17).setBgColor(Color.WHITE).isAlphaGradient(false).setDecorView(requireActivity()
                        .window.decorView.findViewById(android.R.id.content))
                .setDividerColor(0).setItemVisibleCount(5).setOutSideCancelable(true).setSubCalSize(17)
                .setCyclic(false,false,false).setSelectOptions(0, 0, 0).setLineSpacingMultiplier(2.5f)
                .setSubmitColor(ResourcesCompat.getColor(resources,R.color.colorMainTheme,context?.theme)).setSubmitText("确认").build<String>()
        pickerView.setPicker(edus)
        pickerView.show()
    }

    private fun onEducationTypeSelected(educations:List<String>,type:Int){
        requireView().findViewById<TextView>(R.id.tv_education).text = educations[type]
    }

    /**
     * With current year Y, the first column lists 121 start years from Y-120 through Y. Each start
     * year's second column runs from that start to Y, so an end year can never precede its start;
     * for a start of Y-2 the ends are Y-2, Y-1 and Y.
     */
    private fun showDurationPicker(){
        val startBuilder = ArrayList<String>()
        val endBuilder = ArrayList<List<String>>()
        val rightNow = GregorianCalendar()
        val currentYear = rightNow.get(Calendar.YEAR)
        // 起始年份从当前年份往前 120 年，包含当前年份
        repeat(121){
            startBuilder.add((currentYear-120+it).toString())
        }
        startBuilder.forEach {
            val year = it.toInt()
            val sub = ArrayList<String>()
            for (i in year..currentYear){
                sub.add(i.toString())
            }
            endBuilder.add(sub)
        }
        // The initial selection is the last start year and index 0 of its one-entry end list, so
        // the wheel opens on Y to Y.
        val pickerView = OptionsPickerBuilder(requireContext()) {
            options1, options2, _, _ ->
            onYearRangeSelected(startBuilder, endBuilder, options1, options2)
        }.isCenterLabel(true).isRestoreItem(true).setCancelText("取消")
                .setCancelColor(Color.parseColor("#FF666666"))
                .setContentTextSize(17)
                .setBgColor(Color.WHITE)
                .isAlphaGradient(false)
                .setDecorView(requireActivity()
                        .window.decorView.findViewById(android.R.id.content))
                .setDividerColor(0)
                .setItemVisibleCount(5).setOutSideCancelable(true)
                .setSubCalSize(17)
                .setLabels("至", "", "")
                .setCyclic(false,false,false)
                .setSelectOptions(startBuilder.lastIndex, endBuilder.last().lastIndex, 0).setLineSpacingMultiplier(2.5f)
                .setSubmitColor(ResourcesCompat.getColor(resources,R.color.colorMainTheme,context?.theme)).setSubmitText("确认").build<String>()
        // Passing the nested list makes the second column follow the first, showing only the end
        // years for the chosen start.
        pickerView.setPicker(startBuilder,endBuilder)
        pickerView.show()
    }

    /**
     * endOption indexes the sublist of the chosen start, so both indexes are needed to read the
     * end year; start index 118 (Y-2) with end option 1 gives "(Y-2)年-(Y-1)年".
     */
    private fun onYearRangeSelected(start:List<String>,end :List<List<String>>,startOption:Int,endOption:Int){
        requireView().findViewById<TextView>(R.id.tv_duration).text = "${start[startOption]}年-${end[startOption][endOption]}年"
    }

    /**
     * Shows a toast and returns false when isConnected, inherited from
     * ConnectionSensitiveFragment, reports no connection.
     */
    private fun checkNetwork(): Boolean {
        if (isConnected().not()){
            "网络连接异常，请先确保已联网".showToast(requireContext())
            return false
        }
        return true
    }

    private fun initViews() {
        val mainActivity = requireActivity() as AppCompatActivity
        val chgToolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        // The toolbar becomes the activity's action bar, and setHasOptionsMenu makes that bar call
        // onCreateOptionsMenu on this fragment.
        mainActivity.setSupportActionBar(chgToolbar)
        chgToolbar.setNavigationOnClickListener (::onNavigationClick)
        setHasOptionsMenu(true)

        requireView().findViewById<TextView>(R.id.tv_education).setOnClickListener(::onEducationClick)

        val educationData = businessCardViewModel.extraData
        // The delete row is hidden only when all four stored fields are null or blank, including
        // when no data was passed at all; otherwise the existing values fill the form.
        if (educationData?.businessCardExtDTO?.educationBackgroundEducation.isNullOrBlank()
                &&educationData?.businessCardExtDTO?.educationBackgroundDuration.isNullOrBlank()
                &&educationData?.businessCardExtDTO?.educationBackgroundSchool.isNullOrBlank()
                &&educationData?.businessCardExtDTO?.educationBackgroundSpecialty.isNullOrBlank()){
            requireView().findViewById<LinearLayout>(R.id.ll_delete).visibility = View.GONE
        }else{
            requireView().findViewById<LinearLayout>(R.id.ll_delete).visibility = View.VISIBLE
            requireView().findViewById<EditText>(R.id.et_school).setText(educationData?.businessCardExtDTO?.educationBackgroundSchool)
            requireView().findViewById<TextView>(R.id.tv_education).text = educationData?.businessCardExtDTO?.educationBackgroundEducation
            requireView().findViewById<EditText>(R.id.et_specialty).setText(educationData?.businessCardExtDTO?.educationBackgroundSpecialty)
            requireView().findViewById<TextView>(R.id.tv_duration).text = educationData?.businessCardExtDTO?.educationBackgroundDuration
        }

        requireView().findViewById<Button>(R.id.btn_delete).setOnClickListener(::onDeleteClick)
        requireView().findViewById<TextView>(R.id.tv_duration).setOnClickListener(::onDurationClick)
    }

    private fun onNavigationClick(view:View){
        findNavController().navigateUp()
    }

    private fun onEducationClick(view:View){
        showEducationPicker()
    }

    private fun onDeleteClick(view:View){
        showDeleteDialog()
    }

    private fun onDurationClick(view: View){
        showDurationPicker()
    }

    private fun onDeleteResult(res:Resource<CurrentBusinessCardInfoResult?>){
        // Non-null data signals that the update succeeded; null data is ignored and leaves the
        // loading dialog open.
        if (res.data()!=null){
            loadingDialog?.dismiss()
            findNavController().navigateUp()
        }
    }

    /**
     * The pair's first item is a code and the second a message. Codes "401" and "511" open a
     * blocking dialog whose confirm runs the matching finisher, and any other code shows the
     * message as a toast.
     */
    private fun onSaveResult(res:Resource<Pair<String,String>>){
        val error = res.data()
        if (error!=null){
            // The loading dialog is closed before any error is shown, so the user can retry from
            // the form after a toast.
            loadingDialog?.dismiss()
            when(error.first){
                "401"->{
                    showMessageDialog("登录状态已失效","您的登录状态已失效，请重新登录！",Error401Finisher(
                        this@EditEducationFragment))
                }
                "511"->{
                    showMessageDialog("温馨提示","你已退出该企业 请切换到个人版",Error511Finisher(this))
                }
                else->{
                    error.second.showToast(requireContext())
                }
            }
        }
    }


}
