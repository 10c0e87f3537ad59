/*
 * Lets the user edit a business card's self-introduction, pre-filled from the navigation argument,
 * beside a list of sample texts that copy to the clipboard when tapped. The toolbar's save action
 * checks connectivity, opens a loading dialog, writes the edited text into the card info object
 * and sends it through the activity-scoped view model. The two observers registered in
 * onViewCreated then close that dialog and either navigate back on success or show an error dialog
 * or toast. The loadingDialog field is the state shared by the save path, the observers and the
 * dialog's own hide callback.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.gyf.immersionbar.ImmersionBar
import com.gyf.immersionbar.ktx.destroyImmersionBar
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.CurrentBusinessCardInfoResult
import app.attributes.logDebug
import app.attributes.showErrorToast
import app.push.click.ConnectionSensitiveFragment
import app.businesscard.nav.SelfIntroFragmentArgs
import app.businesscard.adapter.ShowcaseAdapter
import app.businesscard.share.BusinessCardViewModel
import app.ui.dialog.ErrorDialog
import app.ui.dialog.LoadingDialog
import com.tencent.bugly.crashreport.CrashReport

class SelfIntroFragment : ConnectionSensitiveFragment() {

    companion object

    /**
     * Assigned in initToolbar, so it is only usable after onViewCreated has run.
     */
    private lateinit var mAdapter: ShowcaseAdapter
    /**
     * Non-null only between showLoadingDialog and the dialog's hide callback, which clears it.
     */
    private var loadingDialog: LoadingDialog? = null
    private val navArgs: SelfIntroFragmentArgs by navArgs()

    /**
     * Scoped to the activity, so the same view model instance and its LiveData are shared with
     * other fragments of that activity.
     */
    private val bcVm by activityViewModels<BusinessCardViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Tags crash reports with this screen's scene id before any view setup runs.
        CrashReport.setUserSceneTag(requireContext(), 174287)
        super.onViewCreated(view, savedInstanceState)
        // Must run before initObserver, since it creates the adapter and menu that the save flow
        // depends on.
        initToolbar()
        initObserver()
    }

    private fun initToolbar() {
        val toolbar = requireView().findViewById<Toolbar>(R.id.bc_self_intro_tb)
        val activity = requireActivity() as AppCompatActivity
        // Installing the toolbar as the action bar is what places the menu from
        // onCreateOptionsMenu into it.
        activity.setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            findNavController().navigateUp()
        }
        setHasOptionsMenu(true)
        /* 初始化数据*/
        val inputEdit = requireView().findViewById<TextInputEditText>(R.id.bc_self_intro_edit)
        val currInfo = navArgs.extraData
        // A missing argument, missing extension object or null description all leave the editor
        // empty.
        val originalDesc = currInfo?.businessCardExtDTO?.selfDescription ?: ""
        inputEdit.setText(originalDesc)

        /* 初始化样例列表*/
        val dataList = arrayListOf(
            ShowcaseAdapter.ShowcaseGroup(
                "实例1", arrayListOf<ShowcaseAdapter.Item>().also {
                    it.add(
                        ShowcaseAdapter.Item(
                            "HI，大家好，我是示例公司的首席服务管-lily,欢迎大家来到我的名片主页，我在示例公司负责售后服务，如果您在只能名片使用方面需要帮助，请直接咨询我",
                            false
                        )
                    )
                }
            ),

            ShowcaseAdapter.ShowcaseGroup(
                "实例2", arrayListOf<ShowcaseAdapter.Item>().also {
                    it.add(
                        ShowcaseAdapter.Item(
                            "Hi，我是一个性格外向的人，我喜欢旅游，交朋友，擅长将困难的事情简单，我在企业服务行业已经12年了，具有非常专业的相关知识，如果您在智能名片使用方面需要帮忙，请直接咨询我",
                            false
                        )
                    )
                }
            )


        )
        // Each sample group holds one item with a fixed example text.
        mAdapter = ShowcaseAdapter(dataList)
        mAdapter.setItemClickListener {
            // The adapter reports the tapped item's text, which is copied as plain text.
            copyToClipboard(it)
        }
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.bc_self_intro_rv)
        recyclerView.adapter = mAdapter
        // Toggles the first sample group once at startup.
        mAdapter.toggleGroup(0)
    }

    private fun initObserver() {
        bcVm.currInfoLive.observe(viewLifecycleOwner) {
            // Only a non-null payload counts as a finished save; then the loading dialog closes
            // and the screen pops back.
            if (it.data() != null) {
                // 关闭加载框
                loadingDialog?.dismiss()
                findNavController().navigateUp()
            }
        }
        bcVm.errorInfoLive.observe(viewLifecycleOwner) { errorResult ->
            errorResult.data()?.let {
                // 关闭加载框
                loadingDialog?.dismiss()
                // The pair holds an error code string first and a message second; only "401" and
                // "511" get a blocking dialog.
                when (it.first) {
                    "401" -> {
                        // On confirm the activity returns RESULT_CANCELED with an "errorCode"
                        // extra of "401" and finishes, leaving the caller to react.
                        showConfirmDialog(
                            "登录状态已失效",
                            "您的登录状态已失效，请重新登录！",
                            action = {
                                this@SelfIntroFragment.requireActivity().setResult(
                                    Activity.RESULT_CANCELED,
                                    Intent().putExtra("errorCode", "401")
                                )
                                this.requireActivity().finish()
                            }
                        )
                    }

                    "511" -> {
                        showConfirmDialog(
                            "温馨提示",
                            "你已退出该企业 请切换到个人版",
                            action = {
                                this@SelfIntroFragment.requireActivity().setResult(
                                    Activity.RESULT_CANCELED,
                                    Intent().putExtra("errorCode", "511")
                                )
                                this@SelfIntroFragment.requireActivity().finish()
                            }
                        )
                    }

                    else -> showErrorToast(it.second, requireContext())
                }
            }
        }
    }

    private fun copyToClipboard(text: String) {
        try {
            // The service lookup can return null, in which case the safe call skips setting the
            // clip.
            val clipboard = ContextCompat.getSystemService(requireContext(), ClipboardManager::class.java)
            val clip = ClipData.newPlainText("Label", text)
            clipboard?.setPrimaryClip(clip)
            showErrorToast("已复制到剪切板", requireContext())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.frag_self_intro, container, false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clears items other menus already added so only the save action shows here.
        menu.clear()
        inflater.inflate(R.menu.menu_save, menu)
        val size = menu.size()
        for (menuIndex in 0 until size) {
            val menuItem = menu.getItem(menuIndex)
            if (menuItem.itemId == R.id.action_save) {
                // The save item uses a custom action view, so its clicks go to this listener
                // rather than onOptionsItemSelected.
                val actionView = menuItem.actionView
                actionView.setOnClickListener {
                    logDebug("Menu setOnClickListener", "SelfIntroFrag")
                    // When offline a toast is shown and no loading dialog or request is started.
                    if (!this.checkNetworkConnected()) return@setOnClickListener
                    /* 用请求参数请求网络*/
                    showLoadingDialog()
                    val currentBusinessCardInfo =
                        navArgs.extraData ?: CurrentBusinessCardInfoResult(id = -1L, templateType = "1")
                    val text =
                        requireView().findViewById<TextInputEditText>(R.id.bc_self_intro_edit)
                            .text.toString()
                    // Changes the argument's own object in place before it is handed to the view
                    // model.
                    currentBusinessCardInfo.businessCardExtDTO.selfDescription = text
                    // No result is returned here; success or failure arrives through the observers
                    // set up in initObserver.
                    bcVm.updateInfoNoCard(currentBusinessCardInfo)

                }
            }

        }

    }

    private fun checkNetworkConnected(): Boolean {
        // isConnected comes from the base class; a false result stops the caller with a toast.
        if (!this.isConnected()) {
            showErrorToast("网络连接异常，请先确保已联网", requireContext())
            return false
        }
        return true
    }

    /**
     * 显示加载框，已在显示时不重复创建
     */
    private fun showLoadingDialog() {
        // Skips creating a second dialog while one is visible, e.g. on a double tap of save.
        if (loadingDialog?.isShowing == true) return
        // Not cancelable, so only the observers' dismiss calls can close it.
        loadingDialog = LoadingDialog(requireContext()).also { it.setCancelable(false) }
        loadingDialog?.setAppBarListeners(
            onAppBarShow = {
                // 加载框显示时设置状态栏和导航栏样式
                val dialog = loadingDialog!!
                activity?.let { atv ->
                    ImmersionBar.with(atv, dialog)
                        .statusBarColor(R.color.colorPrimaryDark)
                        .navigationBarColor(R.color.colorSnack)
                        .statusBarDarkFont(true)
                        .fitsSystemWindows(true)
                        .init()
                }
            },
            onAppBarHide = {
                this@SelfIntroFragment.destroyImmersionBar(loadingDialog!!)
                loadingDialog = null
            })
        loadingDialog?.show()
    }

    /**
     * 显示二次确认的对话框
     */
    private fun showConfirmDialog(title: String, content: String, action: (() -> Unit)?) {
        // Inside run, this is the Context, so the fragment is reached with a qualified this.
        requireContext().run {
            val errorDialog = ErrorDialog(this)
            errorDialog.title = title
            errorDialog.message = content
            errorDialog.setCancelable(false)
            errorDialog.setConfirmCallback {
                // The dialog is dismissed before the action runs, so an action that finishes the
                // activity never leaves it open.
                errorDialog.dismiss()
                action?.invoke()
            }
            errorDialog.setAppBarListeners(
                onAppBarShow = {
                    activity?.let { atv ->
                        ImmersionBar.with(atv, errorDialog)
                            .barColor(R.color.colorPrimaryDark)
                            .statusBarDarkFont(true)
                            .fitsSystemWindows(true)
                            .init()
                    }
                },
                onAppBarHide = {
                    this@SelfIntroFragment.destroyImmersionBar(errorDialog)
                })
            errorDialog.show()
        }
    }
}
