/*
 * Searches clients by keyword, lists the results, and lets the user open a client's details or
 * dial the client's phone. A keyword search or a refresh shows a loading dialog and asks the
 * activity-scoped ClientViewModel to search. The view model's results, phone-tag and error
 * LiveData streams feed handlers that dismiss the dialog and then update the list, the empty
 * state, the dialer or an error dialog. clientList is the single list the adapter reads, so
 * handlers refill it in place. onViewCreated must create the adapter before observing, because
 * LiveData can deliver a stored value as soon as it is observed.
 */
package com.fenlenex.hxxfapp.ui.client

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import app.attributes.Resource
import app.attributes.logLifecycle
import app.attributes.showErrorToast
import app.ui.dialog.ErrorDialog
import app.ui.dialog.LoadingDialog
import app.net.error.AppException
import app.push.click.ConnectionSensitiveFragment
import app.client.clue.ClientSearchFragmentDirections
import app.clientsearch.ui.ClientSearchAdapter
import app.client.clue.toClientItem
import app.client.viewmodel.ClientViewModel
import com.gyf.immersionbar.ImmersionBar
import com.gyf.immersionbar.ktx.destroyImmersionBar
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.ClientSearchResult

class ClientSearchFragment : ConnectionSensitiveFragment() {

    /**
     * Assigned in initRecyclerView, which runs before observeViewModel, because onClientListLoaded
     * calls notifyDataSetChanged on it.
     */
    private lateinit var mAdapter : ClientSearchAdapter

    private var recyclerView: RecyclerView? = null
    private var emptyContainer: LinearLayout? = null
    private var emptyImage: ImageView? = null
    private var emptyTitle: TextView? = null
    private var emptyDescription: TextView? = null
    private var refreshButton: Button? = null

    private var loadingDialog: LoadingDialog? = null
    private var rootView: View? = null

    /**
     * The adapter is built over this exact instance, so it is cleared and refilled, never
     * reassigned. Item clicks index into it by position, which stays valid only while both share
     * the list.
     */
    private val clientList = java.util.ArrayList<ClientSearchAdapter.ClientSearchDetails>()

    /**
     * Scoped to the activity, so the last search survives this fragment's view being destroyed,
     * for example while the detail screen is shown, and is delivered again on return.
     */
    private val viewModel: ClientViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        logLifecycle("onCreateView")
        // onDestroyView nulls rootView, so a new layout is inflated each time the fragment gets a
        // view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_client_search, container, false)
        }
        return rootView
    }

    override fun onDestroyView() {
        logLifecycle("onDestroyView")
        // The loadingDialog field is left alone here; its own teardown listener clears it.
        rootView = null
        recyclerView = null
        emptyContainer = null
        emptyImage = null
        emptyTitle = null
        emptyDescription = null
        refreshButton = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        logLifecycle("onViewCreated")
        super.onViewCreated(view, savedInstanceState)
        // Views and the adapter must exist before observers run, since the handlers read them.
        initViews()
        initRecyclerView()
        observeViewModel()
    }

    private fun observeViewModel() {
        // 观察搜索结果
        viewModel.searchResults.observe(viewLifecycleOwner) { result ->
            onClientListLoaded(result)
        }

        // 观察电话标签
        viewModel.phoneTags.observe(viewLifecycleOwner) { result ->
            onPhoneCallResult(result)
        }

        // 观察错误信息
        viewModel.errors.observe(viewLifecycleOwner) { result ->
            onRequestError(result)
        }
    }

    private fun onClientListLoaded(resource: Resource<List<ClientSearchResult>>) {
        // A resource without data returns before the loading dialog is dismissed.
        val clientsList = resource.data ?: return
        loadingDialog?.dismiss()

        // An empty result hides the list and shows the "no search results" state, or the
        // no-network state when offline.
        if (clientsList.isEmpty()) {
            recyclerView?.visibility = View.GONE
            clientList.clear()
            mAdapter.notifyDataSetChanged()
            // 显示空状态
            updateEmptyState(true)
        } else {
            recyclerView?.visibility = View.VISIBLE
            updateEmptyState(false)
            clientList.clear()
            clientList.addAll(clientsList.map { it.toClientItem() })
            mAdapter.notifyDataSetChanged()
        }
    }

    private fun onPhoneCallResult(resource: Resource<Pair<String, String>>) {
        val rs = resource.data() ?: return
        loadingDialog?.dismiss()

        // Only the tag "getClientPhone_call" opens the dialer; other tags just dismiss the loading
        // dialog.
        when (rs.first) {
            "getClientPhone_call" -> {
                try {
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call; a number of 123 becomes "tel:123".
                    val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + rs.second))
                    startActivity(callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                } catch (e: Exception) {
                    e.printStackTrace()
                    showErrorToast("找不到拨号盘，无法启用拨号功能", requireContext())
                }
            }
        }
    }

    private fun onRequestError(resource: Resource<Pair<String, Exception>>) {
        val rs = resource.data() ?: return
        loadingDialog?.dismiss()

        val e = rs.second
        // Session errors are checked first, whatever request tag came with them.
        when (e) {
            is AppException.UnauthorizedException, is AppException.ServerRestartException -> {
                showConfirmDialog("登录状态已失效", "您的登录状态已失效，请重新登录！", {
                    // The result code is RESULT_CANCELED, and the extra "errorCode" carries "401"
                    // here or "511" below, so the calling activity can tell why this one finished.
                    requireActivity().setResult(Activity.RESULT_CANCELED, Intent().putExtra("errorCode", "401"))
                    requireActivity().finish()
                })
            }

            is AppException.CompanyQuitException -> {
                showConfirmDialog("温馨提示", "你已退出该企业 请切换到个人版", {
                    requireActivity().setResult(Activity.RESULT_CANCELED, Intent().putExtra("errorCode", "511"))
                    requireActivity().finish()
                })
            }

            else -> {
                when (rs.first) {
                    "saveCheck" -> showErrorToast(
                        rs.second.message ?: return,
                        requireContext()
                    )

                    "searchClient" -> {
                        val msg = rs.second
                        updateEmptyState(
                            show = true,
                            isError = msg is AppException,
                            message = msg.message
                        )
                    }

                    else -> showErrorToast("网络异常", requireContext())

                }
            }
        }
    }

    private fun navigateToDetail(id: String) {
        val action = ClientSearchFragmentDirections.actionClientSearchToClientDetails(id)
        findNavController().navigate(action)
    }

    private fun initViews() {
        // Safe to dereference because onViewCreated only runs after onCreateView returned this
        // view.
        val etKeywords = rootView!!.findViewById<EditText>(R.id.etKeywords)
        val tvCancel = rootView!!.findViewById<TextView>(R.id.tvCancel)
        // Returning false leaves the editor event unconsumed. Only the IME search action starts a
        // search.
        etKeywords.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                showLoading("加载中")
                viewModel.searchClients(etKeywords.text.toString())
            }
            false
        }

        tvCancel.setOnClickListener {
            requireActivity().onBackPressed()
        }

        emptyContainer = rootView?.findViewById(R.id.ll_content_empty)
        emptyImage = rootView?.findViewById(R.id.iv_empty)
        emptyTitle = rootView?.findViewById(R.id.tv_empty_title)
        emptyDescription = rootView?.findViewById(R.id.tv_empty_description)
        refreshButton = rootView?.findViewById(R.id.btn_refresh)
        // Repeats the search with the field's current text, so the user can retry after a failure
        // or after going offline.
        refreshButton?.setOnClickListener {
            showLoading("加载中")
            viewModel.searchClients(
                etKeywords.text.toString()
            )
        }
    }

    private fun updateEmptyState(
        show: Boolean,
        isError: Boolean = false,
        message: String? = "加载失败"
    ) {
        // INVISIBLE keeps the container's layout space, whereas the list uses GONE.
        emptyContainer?.visibility = when (show) {
            true -> View.VISIBLE
            false -> View.INVISIBLE
        }

        if (!show) return

        // Connectivity is checked before isError, so when offline even an ordinary empty result
        // shows the no-network state.
        if (!isConnected()) {
            // 无网络状态
            emptyImage?.setImageResource(R.mipmap.img_list_no_network)
            emptyTitle?.text = "暂无网络"
            emptyDescription?.visibility = View.VISIBLE
            refreshButton?.visibility = View.VISIBLE
        } else if (isError) {
            // 加载失败状态
            emptyImage?.setImageResource(R.mipmap.img_list_load_error)
            emptyTitle?.text = message ?: "加载失败"
            emptyDescription?.visibility = View.VISIBLE
            refreshButton?.visibility = View.VISIBLE
        } else {
            // 空列表状态
            emptyImage?.setImageResource(R.mipmap.img_search_no_data)
            emptyTitle?.text = "暂无搜索结果"
            emptyDescription?.visibility = View.GONE
            refreshButton?.visibility = View.GONE
        }
    }

    private fun initRecyclerView() {
        logLifecycle("initRecyclerView mList = $clientList")
        mAdapter = ClientSearchAdapter(clientList)
        recyclerView = rootView!!.findViewById(R.id.rv_source)
        // pos is an index into clientList, the same list the adapter displays.
        mAdapter.setItemClickListener { pos ->
            //点击每项跳转到客户详情
            navigateToDetail(clientList[pos].clientId.toString())
        }
        mAdapter.setCallClickListener { pos ->
            //获取电话 并跳转系统拨号
            viewModel.fetchClientPhoneWithTag(
                clientList[pos].clientId.toString(),
                "getClientPhone_call"
            )
            // 两秒后关闭加载框
            val handler = Handler()
            handler.postDelayed(
                { loadingDialog?.dismiss() },
                2000
            )
        }
        recyclerView?.adapter = mAdapter
    }

    private fun showConfirmDialog(title: String, message: String, action: (() -> Unit)?) {
        // The dialog cannot be cancelled, so the confirm button is the only way out; it dismisses
        // the dialog before running the action.
        val confirmDialog = ErrorDialog(requireContext()).apply {
            this.title = title
            this.message = message
            setCancelable(false)
            setConfirmCallback {
                dismiss()
                action?.invoke()
            }
            // The first lambda applies ImmersionBar styling to the dialog while the host activity
            // exists; the second tears that styling down.
            setAppBarListeners({
                activity?.let {
                    ImmersionBar.with(it, this).apply {
                        barColor(R.color.colorPrimaryDark)
                        statusBarDarkFont(true)
                        fitsSystemWindows(true)
                        init()
                    }
                }
            }, {
                this@ClientSearchFragment.destroyImmersionBar(this)
            })
        }
        confirmDialog.show()
    }

    private fun showLoading(msg: String) {
        // Keeps at most one loading dialog on screen; a second call while one is showing is
        // ignored, and the first title stays.
        if (loadingDialog != null && loadingDialog!!.isShowing) return
        loadingDialog = LoadingDialog(requireContext()).apply {
            setLoadingTitleText(msg)
            setCancelable(false)
            setAppBarListeners({
                // Relies on the field still pointing at this dialog, which holds until the
                // teardown lambda below clears it.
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
                this@ClientSearchFragment.destroyImmersionBar(loadingDialog!!)
                // Clearing the field lets the next showLoading build a fresh dialog instead of
                // reusing a torn-down one.
                loadingDialog = null
            })
        }
        loadingDialog?.show()
    }
}
