/*
 * Displays the outgoing-call number on a settings row and, when the row is tapped, opens the
 * parent's setting screen with that number. On the first view creation it shows a loading dialog
 * and asks the activity-scoped OutgoingSettingViewModel for the number. The outgoingCallResult
 * LiveData then fills tvPhone and dismisses the dialog. Errors arrive through the saveCheck
 * LiveData as (action, exception) pairs. Session and company errors open a blocking dialog that
 * finishes the activity with a result code, and other errors become toasts chosen by exception
 * type and action.
 */
package app.client.clue

import com.gyf.immersionbar.ktx.destroyImmersionBar
import com.gyf.immersionbar.ImmersionBar
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import app.attributes.Resource
import app.attributes.logWarning
import app.attributes.showErrorToast
import app.client.viewmodel.OutgoingSettingViewModel
import app.net.error.AppException
import app.net.error.AppException.CompanyQuitException
import app.net.error.AppException.ServerRestartException
import app.net.error.AppException.UnauthorizedException
import app.ui.dialog.ErrorDialog
import app.ui.dialog.LoadingDialog
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.OutgoingCallResult
import com.fenlenex.hxxfapp.ui.client.ClueListFragment
import java.lang.ref.WeakReference

class OutgoingCallFragment : Fragment() {

    companion object {

    }

    /**
     * Set by showLoadingDialog and reset to null by that dialog's second app-bar listener.
     */
    private var loadingDialog: LoadingDialog? = null

    /**
     * Navigation goes through ?.get(), so a tap does nothing while this is unset or the parent has
     * been collected.
     */
    var clueListFragmentRef: WeakReference<ClueListFragment>? = null

    /**
     * Activity-scoped, so results survive view recreation, and LiveData delivers the last value
     * again to the new view's observer.
     */
    private val viewModel by activityViewModels<OutgoingSettingViewModel>()

    /**
     * Both getters look the view up through requireView on every read, so they work only while the
     * fragment has a view.
     */
    private val llSetting get() = requireView().findViewById<LinearLayout>(R.id.llSetting)
    private val tvPhone get() = requireView().findViewById<TextView>(R.id.tvPhone)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ) = inflater.inflate(R.layout.page_setting_outgoing_call, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        observeViewModel()
    }

    private fun bindViews(view: View) {
        llSetting.setOnClickListener(::onPhoneClick)
    }


    private fun onPhoneClick(v: View) {
        // Sends the number exactly as it is currently displayed.
        clueListFragmentRef?.get()?.navigateToSetting(tvPhone.text.toString())
    }

    private fun onOutgoingCallResult(event: Resource<OutgoingCallResult>) {
        event.data.let { data ->
            tvPhone.text = data!!.callPhone
        }
        // The loading dialog is dismissed only when the result carries data.
        event.data()?.let {
            loadingDialog?.dismiss()
        }
    }

    /**
     * Once the user confirms, returns a canceled result with errorCode 401 and finishes the
     * activity.
     */
    private fun onAuthFailure(error: Exception) {
        showConfirmDialog("登录状态已失效", "您的登录状态已失效，请重新登录！") {
            requireActivity().setResult(
                Activity.RESULT_CANCELED,
                Intent().putExtra("errorCode", "401")
            )
            requireActivity().finish()
        }
    }

    /**
     * Same as onAuthFailure, but with errorCode 511.
     */
    private fun onCompanyQuitFailure(data: Exception) {
        showConfirmDialog("温馨提示", "你已退出该企业 请切换到个人版") {
            requireActivity().setResult(
                Activity.RESULT_CANCELED,
                Intent().putExtra("errorCode", "511")
            )
            requireActivity().finish()
        }
    }

    /**
     * Non-AppException errors toast a fixed message for getOutgoingCallPhone, the exception's own
     * message for saveCheck, and nothing for any other action.
     */
    private fun onErrorResult(event: Resource<Pair<String, Exception>>) {
        event.data()?.also { error ->

            ("normalError observe").logWarning("OutCallSetPageF")

            // Every delivered error closes the loading dialog first, whichever branch follows.
            loadingDialog?.dismiss()

            when (error.second) {
                is UnauthorizedException, is ServerRestartException -> {
                    onAuthFailure(error.second as Exception)
                }
                is CompanyQuitException -> {
                    onCompanyQuitFailure(error.second as Exception)
                }
                else -> {
                    when (error.second) {
                        is AppException -> (error.second.message
                            ?: "服务器异常").showErrorToast(requireContext())
                        else -> when (error.first) {

                            "getOutgoingCallPhone" -> {
                                "网络异常，获取外呼号码失败".showErrorToast(requireContext())
                            }
                            "saveCheck" -> {
                                error.second.message?.showErrorToast(requireContext())
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fragment-level flag, so the initial request runs once per fragment instance even when the
     * view is recreated.
     */
    private var firstLoad = true

    private fun observeViewModel() {
        viewModel.outgoingCallResult.observe(viewLifecycleOwner) {
            onOutgoingCallResult(it)
        }
        viewModel.saveCheck.observe(viewLifecycleOwner) {
            onErrorResult(it)
        }

        if (firstLoad) {
            firstLoad = false
            // The dialog is opened before the request, so the result handler has a dialog to
            // dismiss.
            showLoadingDialog("加载中")
            viewModel.getOutgoingCallPhone()
        }
    }

    /**
     * The dialog is not cancelable; confirm dismisses it and then runs action, and the two lambdas
     * style the system bars for the dialog and release that styling.
     */
    private fun showConfirmDialog(title: String, content: String, action: (() -> Unit)? = null) {
        ErrorDialog(requireContext()).apply {
            this.title = title
            this.message = content
            setCancelable(false)
            setConfirmCallback {
                dismiss()
                action?.invoke()
            }
            setAppBarListeners({
                this@OutgoingCallFragment.activity?.let {
                    ImmersionBar.with(it, this).apply {
                        barColor(R.color.colorPrimaryDark)
                        statusBarDarkFont(true)
                        fitsSystemWindows(true)
                    }.init()
                }
            }, {
                this@OutgoingCallFragment.destroyImmersionBar(this)
            })
            show()
        }
    }

    /**
     * Skips creation while a dialog is showing. The second listener releases the bar styling and
     * clears loadingDialog, so the next call builds a new dialog.
     */
    private fun showLoadingDialog(title: String) {
        if (loadingDialog?.isShowing == true) {
            return
        }
        loadingDialog = LoadingDialog(requireContext()).apply {
            setLoadingTitleText(title)
        }
        loadingDialog?.setCancelable(false)
        loadingDialog?.setAppBarListeners({
            val dialog = loadingDialog!!
            activity?.let {
                ImmersionBar.with(it, dialog).apply {
                    statusBarColor(R.color.colorPrimaryDark)
                    navigationBarColor(R.color.colorSnack)
                    statusBarDarkFont(true)
                    fitsSystemWindows(true)
                }.init()
            }
        }, {
            this.destroyImmersionBar(loadingDialog!!)
            loadingDialog = null
        })
        loadingDialog?.show()
    }
}
