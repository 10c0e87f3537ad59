/*
 * Edits the hometown field of a business card. The current value comes from the navigation
 * arguments, and the user picks a new one from a province, city and area picker built from bundled
 * asset data. Saving writes the text into the card's extension data and hands the card to the
 * shared view model. Results come back through two LiveData streams watched in observeViewModels:
 * a success closes the loading dialog and navigates up. An error shows a toast, or for codes 401
 * and 511 a blocking dialog that finishes the host activity.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.forEach
import androidx.fragment.app.createViewModelLazy
import androidx.navigation.NavArgsLazy
import androidx.navigation.fragment.findNavController
import com.fenlenex.hxxfapp.App
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.CurrentBusinessCardInfoResult
import com.fenlenex.hxxfapp.utils.area.getAreaDatasFromAssets
import app.attributes.showErrorToast
import app.ui.dialog.ErrorDialog
import app.ui.dialog.LoadingDialog
import app.ui.dialog.MessageDialog
import app.push.click.ConnectionSensitiveFragment
import app.businesscard.nav.EditHometownFragmentArgs
import app.businesscard.share.BusinessCardViewModel
import kotlinx.coroutines.Dispatchers
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.tencent.bugly.crashreport.CrashReport
import com.gyf.immersionbar.ktx.destroyImmersionBar
import com.gyf.immersionbar.ImmersionBar

class EditHometownFragment :
ConnectionSensitiveFragment() {

    /**
     * Navigation arguments are read lazily from this fragment's arguments bundle; extraData may be
     * null, which later code handles with fallbacks.
     */
    val args by NavArgsLazy(EditHometownFragmentArgs::class, FragmentArguments(this))

    /**
     * The view model is created in the activity's store, so other fragments of the same activity
     * share this instance and its LiveData.
     */
    val editViewModel by createViewModelLazy(
        BusinessCardViewModel::class,
        ActivityViewModelStore(this),
        ActivityViewModelFactory(this)
    )

    /**
     * Holds the single loading dialog; it is reset to null by the dialog's second app-bar callback
     * so a later save can build a new one.
     */
    private var loadingDialog : LoadingDialog? = null


    fun observeViewModels() {

        // Any update carrying data counts as a successful save: the spinner is closed and the
        // screen pops back.
        editViewModel.currInfoLive.observe(viewLifecycleOwner) {
                res ->
            if (res.data() != null) {
                loadingDialog?.dismiss()
                findNavController().navigateUp()
            }
        }

        // Errors arrive as a pair of code and message; the code picks between a blocking dialog
        // and a plain toast.
        editViewModel.errorInfoLive.observe(viewLifecycleOwner) {
                res ->
            val data = res.data()
            if (data != null) {
                loadingDialog?.dismiss()
                val errorMessage = data.second
                if (data.first == "401") {
                    showErrorDialog("登录状态已失效", "您的登录状态已失效，请重新登录！") {
                        // The result is set before finish so the calling activity can read the
                        // error code from the intent extra.
                        requireActivity().setResult(Activity.RESULT_CANCELED, Intent().putExtra("errorCode", "401"))
                        requireActivity().finish()
                    }
                } else if (data.first == "511") {
                    showErrorDialog("温馨提示", "你已退出该企业 请切换到个人版") {
                        requireActivity().setResult(Activity.RESULT_CANCELED, Intent().putExtra("errorCode", "511"))
                        requireActivity().finish()
                    }
                } else {
                    errorMessage.showErrorToast(requireContext())
                }
            }
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.frag_hometown_edit, container, false)
    }

    /**
     * 初始化 view 的相关操作
     */
    fun setupViews() {
        (requireActivity() as AppCompatActivity).setSupportActionBar(requireView().findViewById<Toolbar>(R.id.toolbar))
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { findNavController().navigateUp() }
        setHasOptionsMenu(true)

       // Falls back to an empty string when there are no card or extension data, which also hides
       // the delete row below.
       requireView().findViewById<TextView>(R.id.tv_hometown).text = args.extraData?.businessCardExtDTO?.myHometown ?: ""
        requireView().findViewById<TextView>(R.id.tv_hometown).setOnClickListener { showSelectAddressDialog() }
        // The delete row only appears when a hometown already exists, since deleting an empty
        // value has no meaning.
        if (requireView().findViewById<TextView>(R.id.tv_hometown).text.isNullOrBlank()) {
            requireView().findViewById<LinearLayout>(R.id.ll_delete_hometown).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_delete_hometown).visibility = View.VISIBLE
        }
        requireView().findViewById<Button>(R.id.bt_delete_hometown).setOnClickListener { showDeleteDialog() }
    }


    // 创建toolbar菜单
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first keeps items already added by the host activity from showing twice.
        menu.clear()
        inflater.inflate(R.menu.menu_save, menu)
        menu.forEach {
            if (it.itemId == R.id.action_save) {
                // The click is taken from the item's action view, not from onOptionsItemSelected,
                // and saves with the blank check on.
                it.actionView.setOnClickListener {
                    saveHometown(show = true)
                }
            }
        }
    }

    // 删除家乡信息弹窗
    fun showDeleteDialog() {
        val messageDialog = MessageDialog(requireContext())
        messageDialog.title = "删除家乡信息"
        messageDialog.message = "是否确定删除当前家乡信息并返回上一页"
        // Confirming blanks the text and saves with show left false, so the blank check is skipped
        // and an empty hometown is sent to the server.
        messageDialog.onConfirm = {
            requireView().findViewById<TextView>(R.id.tv_hometown).text = ""
            saveHometown()
        }
        // Cancelling also leaves the screen, not just the dialog.
        messageDialog.onCancel = { findNavController().navigateUp() }
        messageDialog.setCancelable(false)
        messageDialog.setAppBarListeners({
            activity?.let {
                ImmersionBar.with(it, messageDialog).apply {
                    statusBarColor(R.color.colorN5)
                    navigationBarColor(R.color.colorSnack)
                }.init()
            }
        }, {
            this.destroyImmersionBar(messageDialog)
        } )

        messageDialog.show()
    }


    fun showSelectAddressDialog() {

        // Asset parsing runs on the IO dispatcher inside the view's lifecycle scope, so it stops
        // if the view is destroyed before it ends.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            val areaDatas = getAreaDatasFromAssets()
            val provinceList = ArrayList<String>()
            areaDatas.forEach { provinceList += it.provinceName }
            val cityList = ArrayList<List<String>>()
            areaDatas.forEach {
                // A province with no cities gets a single placeholder city so cityList stays
                // index-aligned with provinceList.
                if (it.mallCityList.isEmpty()) {
                    cityList += arrayListOf("其他")
                } else {
                    val stringList = ArrayList<String>().apply {
                        it.mallCityList.forEach { city ->
                            this += city.cityName
                        }
                    }
                    cityList += stringList
                }
            }
            val areaList = ArrayList<List<List<String>>>()
            areaDatas.forEach { provinceData ->
                if (provinceData.mallCityList.isEmpty()) {
                    // For areas the same rule holds at two levels. A province with cities A (areas
                    // x, y) and B (no areas) yields [[x, y], [placeholder]]. A province with no
                    // cities yields [[placeholder]].
                    areaList += arrayListOf(arrayListOf("其他"))
                } else {
                    val list = ArrayList<List<String>>()
                    provinceData.mallCityList.forEach { cityData ->
                        if (cityData.mallAreaList.isEmpty()) {
                            list += arrayListOf("其他")
                        } else {
                            val stringList = ArrayList<String>()
                            cityData.mallAreaList.forEach {
                                stringList += it.areaName
                            }
                            list += stringList
                        }
                    }
                    areaList += list
                }
            }
            // The three aligned lists are handed to ShowAddressDialog, which runs on the main
            // dispatcher because it touches the UI.
            withContext(
                Dispatchers.Main,
                ShowAddressDialog(this@EditHometownFragment, provinceList, cityList, areaList)
            )
        }
    }

    /**
     * 保存
     * show 时 进行文字或其他 报错 需要弹窗
     * true 弹窗 false 不弹窗
     * 用于 appbar 保存和 删除信息操作区分
     */
    fun saveHometown(show: Boolean = false) {
        // 网络状态判断
        if (!isNetworkAvailable()) {
            // The offline toast has already been shown by isNetworkAvailable, so this just stops.
            return
        }
        // The blank check applies only to the toolbar save; the delete path calls with show false
        // on purpose.
        if (show) {
            val value = requireView().findViewById<TextView>(R.id.tv_hometown).text
            if (value.isNullOrBlank()) {
                "家乡信息不能为空".showErrorToast(App.context)
               return
            }
        }
        showLoadingDialog()
        (args.extraData ?: CurrentBusinessCardInfoResult(id = -1L, templateType = "1")).let {
            it.businessCardExtDTO.myHometown = requireView().findViewById<TextView>(R.id.tv_hometown).text.toString()
            editViewModel.updateInfoNoCard(it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Tags crash reports from this screen with a scene id before the view setup runs.
        CrashReport.setUserSceneTag(requireContext(), 174283)
        super.onViewCreated(view, savedInstanceState)
        // Both calls need the created view: setupViews uses requireView and the observers bind to
        // viewLifecycleOwner.
        setupViews()
        observeViewModels()
    }
    /**
     * Shows a toast as a side effect whenever it returns false.
     */
    fun isNetworkAvailable(): Boolean {
        return if (!isConnected()) {
            ("网络连接异常，请先确保已联网").showErrorToast(requireContext())
            false
        } else {
            true
        }
    }

    fun showLoadingDialog() {
        // Stops a second spinner from being stacked while a request is already running.
        if (loadingDialog?.isShowing == true) {
            return
        }
        loadingDialog = LoadingDialog(requireContext())
        loadingDialog?.setCancelable(false)
        loadingDialog?.setAppBarListeners({
            loadingDialog!!.let {
                activity?.let { context ->
                    ImmersionBar.with(context, it).apply {
                        statusBarColor(R.color.colorPrimaryDark)
                        navigationBarColor(R.color.colorSnack)
                        statusBarDarkFont(true)
                        fitsSystemWindows(true)
                    }.init()
                }
            }

        }, {
            // Tearing down the bar styling and dropping the reference here lets the guard above
            // let a new dialog through next time.
            loadingDialog!!.let {
                this.destroyImmersionBar(it)
                loadingDialog = null
            }
        })
        loadingDialog?.show()
    }

    /**
     * 显示错误弹窗
     */
    fun showErrorDialog(title: String, message: String, action: (() -> Unit)?) {
        val dialog = ErrorDialog(requireContext())
        dialog.title = title
        dialog.message = message
        dialog.setCancelable(false)
        // The dialog is dismissed before the action runs, so an action that finishes the activity
        // does not leave it attached.
        dialog.setConfirmCallback {
            dialog.dismiss()
            action?.invoke()
        }
        dialog.setAppBarListeners({
            activity?.let {
                ImmersionBar.with(it, dialog).apply {
                    barColor(R.color.colorPrimaryDark)
                    statusBarDarkFont(true)
                    fitsSystemWindows(true)
                }.init()
            }
        }, {
            this.destroyImmersionBar(dialog)
        } )
        dialog.show()
    }

    companion object

}
