package com.fenlenex.hxxfapp.ui.businesscard

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.Observer
import lib.core.common.Event
import app.attributes.ToastUtils
import app.ui.dialog.ErrorDialog

class EditBusinessCardFragment : DataBindingFragment<BusinessCardEdit>() {
    private inner class CheckResultObserver : Observer<Event<Pair<String, String>>> {

        override fun onChanged(event: Event<Pair<String, String>>) {
            handleResult(event)
        }

        fun handleResult(it: Event<Pair<String, String>>) {
            it.tryToGet()?.let { (code, msg) ->
                loadingDialog?.dismiss()
                when (code) {
                    "511" -> {// errCode为511，退出当前企业版登录
                        val dialog = ErrorDialog(requireContext()).apply {
                            title = "温馨提示"
                            message = "你已退出该企业 请切换到个人版"
                            setCancelable(false)
                        }
                        dialog.setConfirmCallback(ExitAppAction(dialog, this))
                        dialog.show()
                        return@let
                    }
                    "401" -> {// 未登录或者登录已失效
                        val dialog = ErrorDialog(requireContext()).apply {
                            title = "登录状态已失效"
                            message = "您的登录状态已失效，请重新登录！"
                            setCancelable(false)
                        }
                        dialog.setConfirmCallback(ErrorExitCallback(dialog, this))
                        dialog.show()
                        return@let
                    }
                }

                ToastUtils.showToast(msg, requireContext())
            }

        }

        private inner class ExitAppAction(
            private val dialog: ErrorDialog,
            private val observer: CheckResultObserver
        ) : () -> Unit {
            override fun invoke() {
                dismissAndFinish()
            }

            private fun dismissAndFinish() {
                dialog.dismiss()
                requireActivity().run {
                    setResult(Activity.RESULT_CANCELED, Intent().putExtra("errorCode", "511"))
                    finish()
                }
            }
        }
    }
}
