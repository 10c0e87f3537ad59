/*
 * Shows a paged list of lead records fetched through MessageViewModel, with pull-to-refresh,
 * load-more, item actions and an empty, error or no-network placeholder. onViewCreated sets up the
 * toolbar, builds the adapter and its listeners, subscribes to the view model's list and error
 * results, then starts the first load. Refresh and load-more both call getKeepInfoList, and the
 * loadingMore flag set just before each call tells the result handlers whether to replace or
 * append rows and which SmartRefreshLayout finish call to make. The adapter reads dataList
 * directly, so each change to that list is followed by notifyDataSetChanged.
 */
package com.fenlenex.hxxfapp.ui.message

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.createViewModelLazy
import androidx.recyclerview.widget.RecyclerView
import app.attributes.Resource
import app.attributes.logDebug
import app.attributes.showErrorToast
import app.keep.info.KeepInfoAdapter
import app.message.vm.MessageViewModel
import app.net.error.AppException
import app.push.click.ConnectionSensitiveFragment
import app.ui.dialog.ErrorDialog
import app.ui.dialog.LoadingDialog
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.KeepInfoResult
import com.fenlenex.hxxfapp.ui.client.ClientActivity
import com.gyf.immersionbar.ImmersionBar
import com.gyf.immersionbar.ktx.destroyImmersionBar
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Implements both SmartRefreshLayout listeners itself, so pull gestures arrive at onRefresh and
 * onLoadMore below.
 */
class InfoKeepFragment : ConnectionSensitiveFragment(), OnRefreshListener, OnLoadMoreListener {

	private var refreshLayout: SmartRefreshLayout? = null
	private var recyclerView: RecyclerView? = null
	/**
	 * Only one flag covers both request kinds, so a response is always treated as belonging to
	 * whichever request was started last.
	 */
	private var loadingMore = false
	internal var adapter: KeepInfoAdapter? = null

	/**
	 * 数据相关
	 */
	internal var loadingDialog: LoadingDialog? = null
	/**
	 * The same list instance is handed to the adapter, and the positions passed to the click
	 * listeners index straight into it.
	 */
	internal val dataList: ArrayList<KeepInfoAdapter.DataModel> = arrayListOf()
	internal val viewModel: MessageViewModel by createViewModelLazy(
		MessageViewModel::class,
		ActivityViewModelStore(this),
		ActivityViewModelFactory(this)
	)
	/**
	 * observeData runs on every onViewCreated, but this field lives with the fragment, so the
	 * automatic first load happens only once even when the view is rebuilt.
	 */
	private var firstLoad: Boolean = true

	//初始化UI
	private fun initUi(rootView: View) {
		initViews(rootView)
		//刷新按钮点击
		rootView.findViewById<Button>(R.id.btn_refresh).setOnClickListener(this::onRefreshClick)
		//显示空布局
		showState(dataList.isEmpty())
	}

	private fun initViews(rootView: View) {
		refreshLayout = rootView.findViewById(R.id.srl_page)
		recyclerView = rootView.findViewById(R.id.rv_content)
		adapter = KeepInfoAdapter(dataList)
		//转办
		adapter!!.setTransformClickListener { position ->
			val item = dataList[position]
			// Passes an empty id and uses the item's id as both tag and customerLeaveInfoId; the
			// result returns to onActivityResult under ACTION_SHOW_MARK_CLUE_TASK.
			ClientActivity.startMarkClueTaskFromFragment(
				this,
				id = "",
				tag = item.id,
				customerLeaveInfoId = item.id,
				defaultPhone = item.phone,
				requestCode = ACTION_SHOW_MARK_CLUE_TASK
			)
		}
		//查看
		adapter?.setViewClickListener { position ->
			val item = dataList[position]
			// A null customerId becomes an empty string, and the same request code is used, so
			// returning from details also goes through ResultHandler.
			ClientActivity.startClientDetailsFromFragment(
				this,
				item.customerId ?: "",
				tag = "{}",
				requestCode = ACTION_SHOW_MARK_CLUE_TASK
			)
		}
		//拨打电话
		adapter?.setCallClickListener { position ->
			val item = dataList[position]
			// The view model is told about the call before the phone check, so this runs even when
			// the record has no number.
			viewModel.call4KeepInfo(item.id)
			val phone = item.phone
			if (phone.isBlank()) {
				showErrorToast("该留资未发现电话号码", requireContext())
			} else {
				try {
					// ACTION_DIAL only opens the dialer with the number filled in; if no app
					// handles it, startActivity throws and the catch below shows a toast.
					val intent = Intent(Intent.ACTION_DIAL)
					val data: Uri = Uri.parse("tel:$phone")
					intent.data = data
					startActivity(intent)
				} catch (e: Exception) {
					e.printStackTrace()
					showErrorToast("找不到拨号盘，拨号失败", requireContext())
				}

			}
		}
		recyclerView?.setAdapter(adapter)
		//刷新监听
		refreshLayout?.setOnRefreshListener(this)
		refreshLayout?.setOnLoadMoreListener(this)
	}

	//接收数据
	private fun observeData() {
		// Observers are bound to the view lifecycle, so they are dropped in onDestroyView and
		// added again when the view is recreated.
		viewModel.keepInfoListResults
			.observe(viewLifecycleOwner, this::handleListResult)
		viewModel.errorResults
			.observe(viewLifecycleOwner, this::handleError)
		//首次加载
		if (firstLoad) {
			firstLoad = false
			refreshData(true, true)
		}
	}

	//处理getKeepInfoList数据
	private fun handleListResult(resource: Resource<List<KeepInfoResult>>) {
		// Results without data are ignored and leave the loading dialog open.
		resource.data?.let { list ->
			loadingDialog?.dismiss()
			if (loadingMore) {
				// An empty page means the end was reached; the layout stops offering load-more
				// until resetNoMoreData is called.
				if (list.isEmpty()) {
					//没数据了
					refreshLayout?.finishLoadMoreWithNoMoreData()
				} else {
					//转换数据
					val models = list.map { business ->
						KeepInfoAdapter.DataModel(
							time = business.leaveTime,
							title = business.pageTitle ?: "",
							id = business.id.toString(),
							bestTime = business.leaveNumber,
							pageChannelPath = business.pageChannelPath,
							formInfo = business.formInfo ?: emptyList(),
							//是否转办
							isTransformed = (business.status == 2),
							//电话号码
							phone = business.formInfo?.find { it.isPhoneContent() }?.fieldValue
								?: "",
							customerId = business.customerId?.toString()
						)
					}
					// Rows are mapped as in the refresh branch: status 2 marks a transferred
					// record, the phone is the first form field whose isPhoneContent is true or an
					// empty string, and a numeric id 42 becomes "42".
					dataList.addAll(models)
					adapter?.notifyDataSetChanged()
					refreshLayout?.finishLoadMore()
				}
			} else {
				// The list is cleared before the emptiness check, so an empty refresh also wipes
				// previously shown rows.
				dataList.clear()
				if (list.isEmpty()) {
					//明确没数据
					adapter?.notifyDataSetChanged()
					refreshLayout?.finishRefreshWithNoMoreData()
				} else {
					//转换数据
					val models = list.map { business ->
						KeepInfoAdapter.DataModel(
							time = business.leaveTime,
							title = business.pageTitle ?: "",
							id = business.id.toString(),
							bestTime = business.leaveNumber,
							pageChannelPath = business.pageChannelPath,
							formInfo = business.formInfo ?: emptyList(),
							isTransformed = (business.status == 2),
							phone = business.formInfo?.find { it.isPhoneContent() }?.fieldValue
								?: "",
							customerId = business.customerId?.toString()
						)
					}
					dataList.addAll(models)
					adapter?.notifyDataSetChanged()
					// Turns load-more back on after an earlier page reached the end.
					refreshLayout?.resetNoMoreData()
					refreshLayout?.finishRefresh()
				}
			}
			//设置界面状态
			showState(dataList.isEmpty())
		}
	}

	//处理异常
	private fun handleError(resource: Resource<Pair<String?, Exception?>>) {
		// pair.first names the request that failed and pair.second holds its exception, which may
		// be null.
		resource.data?.let { pair ->
			loadingDialog?.dismiss()
			val exception = pair.second
			// The specific AppException cases must stay above the plain AppException branch,
			// because when takes the first branch that matches.
			when (exception) {
				is AppException.UnauthorizedException,
				is AppException.ServerRestartException -> showConfirmDialog(
					"登录状态已失效", "您的登录状态已失效，请重新登录！",
					Finish401(this)
				)
				is AppException.CompanyQuitException -> showConfirmDialog(
					"温馨提示", "你已退出该企业 请切换到个人版",
					Finish511(this)
				)
				is AppException -> {
					val message = exception.message ?: "服务器异常"
					showErrorToast(message, requireContext())
					if (pair.first == "getKeepInfoList") {
						// Stops whichever animation the failed request started; the placeholder
						// only shows if no rows remain.
						if (loadingMore) refreshLayout?.finishLoadMore() else refreshLayout?.finishRefresh()
						showState(dataList.isEmpty(), true, exception.message)
					}
					return
				}
				else -> {
					// A saveCheck failure without a message is dropped silently.
					if (pair.first == "saveCheck") {
						val string = exception?.message ?: return
						showErrorToast(string, requireContext())
					} else if (pair.first == "getKeepInfoList") {
						if (loadingMore) refreshLayout?.finishLoadMore() else refreshLayout?.finishRefresh()
						showState(dataList.isEmpty(), true)
					}
				}
			}
		}
	}

	/**
	 * The placeholder is checked in order: no network first, then load error, then plainly empty.
	 * For example, a failed refresh with message "x" while online and with no rows shows the error
	 * image and "x"; a null message falls back to "加载失败".
	 */
	private fun showState(isEmpty: Boolean, isLoadError: Boolean = false, message: String? = "加载失败") {
		// INVISIBLE rather than GONE keeps the placeholder's space in the layout when rows are
		// present.
		requireView().findViewById<LinearLayout>(R.id.ll_empty).setVisibility(if (isEmpty) View.VISIBLE else View.INVISIBLE)
		if (!isEmpty) return
		if (!isConnected()) {
			//无网络
			requireView().findViewById<ImageView>(R.id.iv_empty).setImageResource(R.mipmap.img_list_no_network)
			requireView().findViewById<TextView>(R.id.tv_empty).text = "暂无网络"
			requireView().findViewById<TextView>(R.id.tv_empty_tip).visibility = View.VISIBLE
			requireView().findViewById<Button>(R.id.btn_refresh).visibility = View.VISIBLE
		} else if (isLoadError) {
			//加载失败
			requireView().findViewById<ImageView>(R.id.iv_empty).setImageResource(R.mipmap.img_list_load_error)
			requireView().findViewById<TextView>(R.id.tv_empty).text = message ?: "加载失败"
			requireView().findViewById<TextView>(R.id.tv_empty_tip).visibility = View.VISIBLE
			requireView().findViewById<Button>(R.id.btn_refresh).visibility = View.VISIBLE
		} else {
			//明确没数据
			requireView().findViewById<ImageView>(R.id.iv_empty).setImageResource(R.mipmap.img_list_no_data)
			requireView().findViewById<TextView>(R.id.tv_empty).text = "暂无内容"
			requireView().findViewById<TextView>(R.id.tv_empty_tip).visibility = View.GONE
			requireView().findViewById<Button>(R.id.btn_refresh).visibility = View.GONE
		}
	}

	/**
	 * 刷新按钮点击
	 */
	private fun onRefreshClick(view: View) {
		logDebug("btn_refresh onClick", "InfoKeepFrag")
		// Unlike the first load, this uses the non-cover dialog style.
		refreshData(loading = true, coverStyle = false)
	}

	/**
	 * 返回按钮点击
	 */
	private fun onBackClick(view: View) {
		requireActivity().finish()
	}

	/**
	 * Cursor paging: the id of the last loaded row asks for the next page. No dialog by default,
	 * because the layout's footer already shows progress.
	 */
	private fun loadMore(loading: Boolean = false) {
		if (loading) showLoading("加载中")
		loadingMore = true
		val lastId = dataList.lastOrNull()?.id
		viewModel.getKeepInfoList(lastId)
	}

	private fun refreshData(loading: Boolean = false, coverStyle: Boolean = false) {
		if (loading) showLoading("加载中", coverStyle)
		loadingMore = false
		// Sends no cursor, so the first page is requested and the result replaces dataList.
		viewModel.getKeepInfoList()
	}

	private fun showConfirmDialog(title: String, message: String, onConfirm: () -> Unit) {
		val context = requireContext()
		val dialog = ErrorDialog(context)
		dialog.title = title
		dialog.message = message
		// Cannot be cancelled, so the confirm callback is the only way to close the dialog.
		dialog.setCancelable(false)
		dialog.setConfirmCallback(DismissAndRun(dialog, onConfirm))
		// The first callback styles the system bars for the dialog and the second releases that
		// styling.
		dialog.setAppBarListeners({
			activity?.let {
				ImmersionBar.with(it, dialog).apply {
					barColor(R.color.colorPrimaryDark)
					statusBarDarkFont(true)
					fitsSystemWindows(true)
					init()
				}
			}
		}, {
			destroyImmersionBar(dialog)
		})
		dialog.show()
	}

	private fun showLoading(message: String, coverStyle: Boolean = false) {
		// Keeps any dialog already showing, so a second call does not change its title or style.
		if (loadingDialog?.isShowing == true) return
		val context = requireContext()
		loadingDialog = LoadingDialog(context, coverStyle)
		loadingDialog!!.setLoadingTitleText(message)
		loadingDialog?.setCancelable(false)
		loadingDialog?.setAppBarListeners({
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
			destroyImmersionBar(loadingDialog!!)
			// Clearing the field lets the next showLoading build a fresh dialog.
			loadingDialog = null
		})
		loadingDialog?.show()
	}

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		return inflater.inflate(R.layout.frag_info_keep, container, false)
	}

	/**
	 * Releases the view references and listeners because the fragment can outlive its view;
	 * dataList and firstLoad are kept for the next view.
	 */
	override fun onDestroyView() {
		recyclerView?.setAdapter(null)
		// Removes a decoration only when exactly one is attached.
		if (recyclerView?.getItemDecorationCount() == 1) {
			recyclerView?.removeItemDecorationAt(0)//移除第1个添加分割线
		}
		recyclerView = null
		adapter?.setTransformClickListener(null)
		adapter?.setViewClickListener(null)
		adapter = null
		refreshLayout?.setOnRefreshListener(null)
		refreshLayout?.setOnLoadMoreListener(null)
		refreshLayout = null
		super.onDestroyView()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// The cast needs an AppCompatActivity host and throws otherwise.
		val activity = requireActivity() as AppCompatActivity
		val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
		activity.setSupportActionBar(toolbar)
		toolbar.setNavigationOnClickListener(this::onBackClick)
		// initUi must run before observeData, because the result handlers use refreshLayout, the
		// adapter and the placeholder views it sets up.
		initUi(view)
		observeData()
	}

	override fun onRefresh(refreshLayout: RefreshLayout) {
		// A pull gesture reloads without a dialog, since the layout shows its own header.
		refreshData()
	}

	override fun onLoadMore(refreshLayout: RefreshLayout) {
		loadMore()
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		when (requestCode) {
			ACTION_SHOW_MARK_CLUE_TASK -> {
				logDebug("onActivityResult ACTION_SHOW_MARK_CLUE_TASK resultCode = $resultCode", "InfoKeepFrag")
				// The result code and data are handed to ResultHandler, which runs on the main
				// dispatcher.
				GlobalScope.launch(Dispatchers.Main, block = ResultHandler(resultCode, data, this))
			}
		}
		super.onActivityResult(requestCode, resultCode, data)
	}

	companion object {
		/**
		 * Shared by both the transfer and the detail launches, so both returns take the same path
		 * in onActivityResult.
		 */
		private const val ACTION_SHOW_MARK_CLUE_TASK = 60011
	}
}
