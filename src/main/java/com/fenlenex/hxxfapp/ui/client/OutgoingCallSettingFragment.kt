/*
 * Lets the user set an outgoing call phone number and submit it through an activity-scoped
 * OutgoingSettingViewModel. The submit button is enabled only while the phone field holds at least
 * 11 characters. A submit opens a blocking loading dialog and hands the text to
 * setOutgoingCallPhone. Two LiveData observers then close the dialog: a success writes the
 * returned number back into the field, shows a toast and navigates back. A failure picks between a
 * confirm dialog that finishes the activity with an error code and a toast.
 */
package com.fenlenex.hxxfapp.ui.client

import com.gyf.immersionbar.ktx.destroyImmersionBar
import com.gyf.immersionbar.ImmersionBar
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.navArgs
import app.attributes.Resource
import app.ui.dialog.ErrorDialog
import app.ui.dialog.LoadingDialog
import app.net.error.AppException
import app.attributes.showErrorToast
import app.push.click.ConnectionSensitiveFragment
import app.client.clue.OutgoingCallSettingFragmentArgs
import app.client.viewmodel.OutgoingSettingViewModel
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.OutgoingCallResult

class OutgoingCallSettingFragment : ConnectionSensitiveFragment() {
    private var loadingDialog: LoadingDialog? = null
    private val navArgs by navArgs<OutgoingCallSettingFragmentArgs>()
    /**
     * Scoped to the host activity, so every fragment in that activity shares the same view model
     * and its LiveData.
     */
    private val viewModel by activityViewModels<OutgoingSettingViewModel>()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.frag_outgoing_call_setting, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast requires the host to be an AppCompatActivity; any other host throws
        // ClassCastException.
        val appCompatActivity = requireActivity() as AppCompatActivity
        val toolbar: Toolbar = requireView().findViewById(R.id.toolbar)
        appCompatActivity.setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener(::onBackClick)
        initViews(view)
        observeViewModel()
    }

    private fun onBackClick(view: View) {
        requireActivity().onBackPressed()
    }

    private fun initViews(view: View) {
        val etMobile : EditText = requireView().findViewById(R.id.et_phone)
        etMobile.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Runs after every edit, so pasting or deleting updates the button at once; for
            // example, 10 characters leave it disabled and an 11th enables it.
            override fun afterTextChanged(s: Editable?) {
                val length = s?.length ?: 0
                requireView().findViewById<Button>(R.id.btn_submit).isEnabled = length >= 11
            }
        })
        requireView().findViewById<Button>(R.id.btn_submit).apply {
            setOnClickListener(::onSubmitClick)
            // The watcher only fires on later edits, so the initial state is set here for text
            // already present when the view is built.
            isEnabled = etMobile.text?.length ?: 0 >= 11
        }
    }

    private fun onSubmitClick(view: View) {
        // The dialog stays up until one of the two observers below dismisses it.
        showLoadingDialog("加载中")
        viewModel.setOutgoingCallPhone(requireView().findViewById<EditText>(R.id.et_phone).text.toString())
    }

    private fun observeViewModel() {
        // Tied to viewLifecycleOwner, so the observers are dropped when the view is destroyed and
        // added again when it is recreated.
        viewModel.outgoingCallResult.observe(viewLifecycleOwner, ::onSaveResult)
        viewModel.saveCheck.observe(viewLifecycleOwner, ::onSaveError)
    }

    private fun onSaveResult(resource: Resource<*>?) {
        // Returns early when the resource has no data, and the loading dialog then stays open.
        val item = resource?.data() as OutgoingCallResult? ?: return
        loadingDialog?.dismiss()
        requireView().findViewById<EditText>(R.id.et_phone).setText(item.callPhone)
        showErrorToast("保存成功", requireContext())
        requireActivity().onBackPressed()
    }

    private fun onSaveError(resource: Resource<*>?) {
        // The error data is expected to be a Pair of a source name and an exception; any other
        // type makes the cast throw.
        val data = (resource?.data() ?: return) as Pair<String, Exception>
        loadingDialog?.dismiss()
        // Branch order matters: the specific AppException subtypes are checked before the general
        // AppException branch, which would otherwise catch them.
        when {
            data.second is AppException.UnauthorizedException || data.second is AppException.ServerRestartException -> {
                showConfirmDialog("登录状态已失效", "您的登录状态已失效，请重新登录！") {
                    // Reports the failure to the caller through RESULT_CANCELED with an errorCode
                    // extra before the activity closes.
                    requireActivity().setResult(Activity.RESULT_CANCELED, Intent().putExtra("errorCode", "401"))
                    requireActivity().finish()
                }
            }
            data.second is AppException.CompanyQuitException-> {
                showConfirmDialog("温馨提示", "你已退出该企业 请切换到个人版") {
                    requireActivity().setResult(Activity.RESULT_CANCELED, Intent().putExtra("errorCode", "511"))
                    requireActivity().finish()
                }
            }
            data.second is AppException -> {
                showErrorToast(data.second.message ?: "服务器异常", requireContext())
            }
            // Failures that are not AppException are told apart by the source name in the pair's
            // first element.
            data.first == "setOutgoingCallPhone" -> {
                showErrorToast("网络异常，设置外呼号码失败", requireContext())
            }
            data.first == "saveCheck" -> {
                data.second.message?.let { showErrorToast(it, requireContext()) }
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so the only way out is the confirm button, which dismisses
     * it and then runs action.
     */
    private fun showConfirmDialog(title: String, message: String, action: (() -> Unit)?) {
        val dialog = ErrorDialog(requireContext()).apply {
            this.title = title
            this.message = message
            setCancelable(false)
            setConfirmCallback {
                dismiss()
                action?.invoke()
            }
        }
        dialog.setAppBarListeners({
            activity?.let { ImmersionBar.with(it, dialog).apply {
                barColor(R.color.colorPrimaryDark)
                statusBarDarkFont(true)
                fitsSystemWindows(true)
            }.init()
            }
        }) {
            this.destroyImmersionBar(dialog)
        }
        dialog.show()
    }


    private fun showLoadingDialog(title: String) {
        // Skips the call while a loading dialog is still showing, so repeated submits do not stack
        // dialogs.
        if (loadingDialog?.isShowing == true) return
        loadingDialog = LoadingDialog(requireContext()).apply {
            setLoadingTitleText(title)
            setCancelable(false)
        }
        // The first callback applies status-bar and navigation-bar styling to the dialog, and the
        // second releases that styling.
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
        }) {
            this@OutgoingCallSettingFragment.destroyImmersionBar(loadingDialog!!)
            // Clearing the field means the isShowing guard sees no dialog, and the next call
            // builds a new one.
            loadingDialog = null
        }
        loadingDialog?.show()
    }
}
