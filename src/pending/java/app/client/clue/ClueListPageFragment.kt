package app.client.clue

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import app.ui.dialog.ErrorDialog
import app.ui.dialog.LoadingDialog
import com.fenlenex.hxxfapp.R
import f.h.a.h_2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ClueListPageFragment : Fragment() {

    internal var loadingDialog: LoadingDialog? = null

    internal class DismissThenAction(
        private val dialog: ErrorDialog,
        private val action: (() -> Unit)?
    ) : () -> Unit {
        override fun invoke() {
            dialog.dismiss()
            action?.invoke()
        }
    }

    internal class ExitWithCode401(private val fragment: ClueListPageFragment) : () -> Unit {
        override fun invoke() {
            fragment.requireActivity().setResult(
                Activity.RESULT_CANCELED,
                Intent().putExtra("errorCode", "401")
            )
            fragment.requireActivity().finish()
        }
    }

    internal class ExitWithCode511(private val fragment: ClueListPageFragment) : () -> Unit {
        override fun invoke() {
            fragment.requireActivity().setResult(
                Activity.RESULT_CANCELED,
                Intent().putExtra("errorCode", "511")
            )
            fragment.requireActivity().finish()
        }
    }

    internal class ShowLoadingDialogAction(
        private val isInitStyle: Boolean,
        private val fragment: ClueListPageFragment
    ) : () -> Unit {
        override fun invoke() {
            if (isInitStyle) {
                GlobalScope.launch(Dispatchers.Main) {
                    val dialog = fragment.loadingDialog!!
                    fragment.activity?.let {
                        h_2.r0(it, dialog).apply {
                            g0(R.color.colorPrimaryDark)
                            P(R.color.colorSnack)
                            j0(true)
                            m(true)
                        }.H()
                    }
                }
            } else {
                val dialog = fragment.loadingDialog!!
                fragment.activity?.let {
                    h_2.r0(it, dialog).apply {
                        g0(R.color.colorPrimaryDark)
                        P(R.color.colorSnack)
                        j0(true)
                        m(true)
                    }.H()
                }
            }

        }
    }

    internal class ActivityViewModelStoreProvider(
        private val fragment: Fragment
    ) : () -> ViewModelStore {
        override fun invoke(): ViewModelStore {
            return fragment.requireActivity().viewModelStore
        }
    }

    internal class ActivityViewModelFactoryProvider(
        private val fragment: Fragment
    ) : () -> ViewModelProvider.Factory {
        override fun invoke(): ViewModelProvider.Factory {
            return fragment.requireActivity().defaultViewModelProviderFactory
        }
    }

    internal class ActivityViewModelStoreProvider2(
        private val fragment: Fragment
    ) : () -> ViewModelStore {
        override fun invoke(): ViewModelStore {
            return fragment.requireActivity().viewModelStore
        }
    }

    internal class ActivityViewModelFactoryProvider2(
        private val fragment: Fragment
    ) : () -> ViewModelProvider.Factory {
        override fun invoke(): ViewModelProvider.Factory {
            return fragment.requireActivity().defaultViewModelProviderFactory
        }
    }
}
