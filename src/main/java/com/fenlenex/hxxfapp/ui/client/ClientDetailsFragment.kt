/*
 * Drives the client detail screen. It fetches one client by the navigation id, binds the result
 * into the header, phone, source-tag and follow-up sections, and turns the screen's buttons into
 * view-model requests. The details observer hands each fetched result back to the view model, and
 * views are bound only when clientUpdates emits into onClientFetched. Phone actions send a tag
 * with their request and switch on that tag when the phone pair returns, while errors come back
 * with their request tag and are routed by exception type. The fields isAxbClient, canAxbGetPhoneB
 * and restAxbCallCount are filled while binding source type 5 and gate the call, SMS and copy
 * handlers, and a single loadingDialog is shared by the request handlers.
 */
package com.fenlenex.hxxfapp.ui.client

import com.gyf.immersionbar.ktx.destroyImmersionBar
import com.gyf.immersionbar.ImmersionBar
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.createViewModelLazy
import androidx.navigation.NavArgsLazy
import androidx.navigation.fragment.NavHostFragment
import app.attributes.Resource
import app.attributes.resolveThemeAttr
import app.attributes.showErrorToast
import app.attributes.showSuccessToast
import app.ui.dialog.ErrorDialog
import app.ui.dialog.LoadingDialog
import app.ui.dialog.MessageDialog
import app.net.error.AppException
import app.net.error.AppException.CompanyQuitException
import app.net.error.AppException.ServerRestartException
import app.net.error.AppException.UnauthorizedException
import app.push.click.ConnectionSensitiveFragment
import app.client.clue.ClientDetailsFragmentArgs
import app.client.clue.ClientDetailsFragmentDirections
import app.clientsearch.ui.ClueRecordAdapter
import app.clientsearch.ui.ClueSourceAdapter
import app.client.viewmodel.ClientViewModel
import com.amulyakhare.textdrawable.TextDrawable
import com.bumptech.glide.Glide
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.ClientExtra
import com.fenlenex.hxxfapp.model.bean.ClientResult
import com.fenlenex.hxxfapp.model.bean.ClueRecord
import com.shehuan.niv.NiceImageView
import java.util.Locale

/**
 * Fields live on the fragment instance and survive view destruction, so isFirstLoad, clientResult
 * and the list contents persist when the user navigates away and returns, while the view getters
 * below work only while a view exists.
 */
class ClientDetailsFragment : ConnectionSensitiveFragment() {

    companion object {
        /**
         * Tags sent with fetchClientPhoneWithTag; the same string comes back as the first element
         * of a phoneTags pair and selects copy, dial or SMS in onPhoneActionResult.
         */
        private const val TAG_GET_PHONE_CALL = "getClientPhone_call"
        private const val TAG_GET_PHONE_SMS = "getClientPhone_sms"
        private const val TAG_GET_PHONE_COPY = "getClientPhone_copy"
        /**
         * These two are only compared with the tag of an error pair in onRequestError, where a
         * failed get closes the screen and a failed update only shows a toast.
         */
        private const val TAG_UPDATE_CLIENT = "updateClientDetails"
        private const val TAG_GET_CLIENT = "getClientDetails"

        /**
         * Values of ClientResult.dealStatus; bindClientResult hides the status icon for any other
         * value, including null.
         */
        private const val STATE_WIN = 1
        private const val STATE_LOSS = 2
    }

    /**
     * Resolved lazily from the navigation arguments. id keys every fetch, delete and navigation
     * here, and needRefresh decides whether the first load hides the content behind a fullscreen
     * loading dialog.
     */
    internal val args: ClientDetailsFragmentArgs by NavArgsLazy(ClientDetailsFragmentArgs::class, DetailNavArgsProvider(this))
    internal val viewModel: ClientViewModel by createViewModelLazy(ClientViewModel::class, DetailViewModelStoreProvider(this), DetailViewModelFactoryProvider(this))

    /**
     * Last result bound from clientUpdates, null until the first emission. The deal and call-count
     * updates write into it through safe calls and pass it to updateCurrentClient, so before the
     * first bind they change nothing.
     */
    private var clientResult: ClientResult? = null
    private var followUpAdapter: ClueRecordAdapter? = null
    /**
     * Row chosen for deletion, set by the follow-up item click just before the confirm dialog; -1
     * or any index outside followUpRecords makes onFollowUpDeleted skip the removal.
     */
    internal var selectedRecordPosition = -1
    /**
     * Read once by onDealStatusChanged, which treats true as a win and false as a loss and then
     * clears it, so a win must set it before its status emission arrives.
     */
    internal var dealWin = false
    /**
     * At most one loading dialog at a time: showLoading returns early while one is showing, and
     * the dialog's dismiss listener sets this back to null.
     */
    internal var loadingDialog: LoadingDialog? = null

    /**
     * Filled only in the source-type 5 branch of bindClientResult and read by the call, SMS and
     * copy handlers; restAxbCallCount is also decremented on every phone result.
     */
    private var isAxbClient = false
    private var canAxbGetPhoneB = false
    private var restAxbCallCount = 0
    /**
     * Lives on the fragment instance, so the fullscreen loading with hidden content appears only
     * on the first view creation, not when the view is rebuilt after navigating back.
     */
    private var isFirstLoad = true

    /**
     * The source adapter wraps this list, so bindClientResult refills it in place and notifies
     * instead of creating a new adapter.
     */
    private val extendInfos: ArrayList<ClientExtra.ClientChannelSource> = arrayListOf()
    /**
     * Shared with the ClueRecordAdapter built in initFollowUpList; removals in onFollowUpDeleted
     * and refills in bindClientResult change what that adapter shows.
     */
    internal val followUpRecords: ArrayList<ClueRecord> = arrayListOf()
    private var extendInfoAdapter = ClueSourceAdapter(extendInfos)

    /**
     * Each getter runs findViewById on requireView() at every access, so it throws when read
     * before the view is created or after onDestroyView.
     */
    private val toolbar get() = requireView().findViewById<Toolbar>(R.id.toolbar)
    private val toolbar_holder get() = requireView().findViewById<View>(R.id.toolbar_holder)
    private val nsv_content get() = requireView().findViewById<NestedScrollView>(R.id.nsv_content)
    private val niv_header get() = requireView().findViewById<NiceImageView>(R.id.niv_header)
    private val tv_name get() = requireView().findViewById<TextView>(R.id.tv_name)
    private val tv_full_name get() = requireView().findViewById<TextView>(R.id.tv_full_name)
    private val iv_gender get() = requireView().findViewById<ImageView>(R.id.iv_gender)
    private val iv_status get() = requireView().findViewById<ImageView>(R.id.iv_status)
    private val iv_level get() = requireView().findViewById<ImageView>(R.id.iv_level)
    private val tv_client_age get() = requireView().findViewById<TextView>(R.id.tv_client_age)
    private val tv_has_add_wechat get() = requireView().findViewById<TextView>(R.id.tv_has_add_wechat)
    private val tv_connect_status get() = requireView().findViewById<TextView>(R.id.tv_connect_status)
    private val tv_client_type get() = requireView().findViewById<TextView>(R.id.tv_client_type)
    private val ll_client_level get() = requireView().findViewById<LinearLayout>(R.id.ll_client_level)
    private val ll_axb_tips get() = requireView().findViewById<LinearLayout>(R.id.ll_axb_tips)
    private val iv_right_tag get() = requireView().findViewById<ImageView>(R.id.iv_right_tag)
    private val tv_right_tag get() = requireView().findViewById<TextView>(R.id.tv_right_tag)
    private val tv_phone get() = requireView().findViewById<TextView>(R.id.tv_phone)
    private val tv_copy_phone2 get() = requireView().findViewById<TextView>(R.id.tv_copy_phone2)
    private val iv_call get() = requireView().findViewById<ImageView>(R.id.iv_call)
    private val tv_call get() = requireView().findViewById<TextView>(R.id.tv_call)
    private val iv_sms get() = requireView().findViewById<ImageView>(R.id.iv_sms)
    private val tv_sms get() = requireView().findViewById<TextView>(R.id.tv_sms)
    private val iv_copy_phone get() = requireView().findViewById<ImageView>(R.id.iv_copy_phone)
    private val tv_copy_phone get() = requireView().findViewById<TextView>(R.id.tv_copy_phone)
    private val iv_wechat get() = requireView().findViewById<ImageView>(R.id.iv_wechat)
    private val tv_wechat get() = requireView().findViewById<TextView>(R.id.tv_wechat)
    private val ll_ext_infos get() = requireView().findViewById<LinearLayout>(R.id.ll_ext_infos)
    private val lv_ext_infos get() = requireView().findViewById<RecyclerView>(R.id.lv_ext_infos)
    private val lv_follow_up_records get() = requireView().findViewById<RecyclerView>(R.id.lv_follow_up_records)
    private val ll_follow_up_list_empty get() = requireView().findViewById<LinearLayout>(R.id.ll_follow_up_list_empty)
    private val ll_follow_up get() = requireView().findViewById<LinearLayout>(R.id.ll_follow_up)
    private val ll_operation_edit get() = requireView().findViewById<LinearLayout>(R.id.ll_operation_edit)
    private val ll_operation_deal_success get() = requireView().findViewById<LinearLayout>(R.id.ll_operation_deal_success)
    private val iv_deal_success get() = requireView().findViewById<ImageView>(R.id.iv_deal_success)
    private val tv_deal_success get() = requireView().findViewById<TextView>(R.id.tv_deal_success)
    private val ll_operation_deal_fail get() = requireView().findViewById<LinearLayout>(R.id.ll_operation_deal_fail)
    private val iv_deal_failure get() = requireView().findViewById<ImageView>(R.id.iv_deal_failure)
    private val tv_deal_failure get() = requireView().findViewById<TextView>(R.id.tv_deal_failure)
    private val ll_operation_delete get() = requireView().findViewById<LinearLayout>(R.id.ll_operation_delete)

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.frag_client_details, parent, false)
    }

    override fun onDestroyView() {
        // The scroll listener is swapped for an empty lambda and both adapters are detached
        // because the adapters are fragment fields that outlive this view and would otherwise keep
        // the destroyed RecyclerViews reachable.
        nsv_content.setOnScrollChangeListener { _: NestedScrollView?, _: Int, _: Int, _: Int, _: Int -> }
        lv_ext_infos.adapter = null
        lv_follow_up_records.adapter = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar.setNavigationOnClickListener { onBackClick(it) }

        // A blank id shows a toast and requests back navigation, but the list setup, listeners and
        // observers below still run in both branches.
        val clientId = args.id
        if (clientId.isBlank()) {
            showErrorToast("找不到对应的客户", requireContext())
            requireActivity().onBackPressed()
        } else {
            // Hides the content until bindClientResult makes nsv_content visible again;
            // isFirstLoad is cleared here so a later view creation skips this block.
            if (args.needRefresh && isFirstLoad) {
                isFirstLoad = false
                nsv_content.visibility = View.INVISIBLE
                showLoading("加载中", true)
            }
            // Fetched on every view creation, so returning from the follow-up or edit screens
            // reloads the client.
            viewModel.fetchClientDetails(args.id)
        }
        initExtendInfoList()
        initFollowUpList()
        bindClickListeners()
        // Observers are tied to viewLifecycleOwner, so they are removed with the view and
        // registered anew on each onViewCreated; LiveData hands a newly active observer its latest
        // value, so registering after the fetch call loses no result.
        observeViewModel()
    }

    private fun observeViewModel() {
        viewModel.details.observe(viewLifecycleOwner) { onClientDetailsUpdated(it) }
        viewModel.clientUpdates.observe(viewLifecycleOwner) { onClientFetched(it) }
        viewModel.phoneTags.observe(viewLifecycleOwner) { onPhoneActionResult(it) }
        viewModel.dealStatuses.observe(viewLifecycleOwner) { onDealStatusChanged(it) }
        viewModel.clientDeletes.observe(viewLifecycleOwner) { onClientDeleted(it) }
        viewModel.recordDeletes.observe(viewLifecycleOwner) { onFollowUpDeleted(it) }
        viewModel.errors.observe(viewLifecycleOwner) { onRequestError(it) }
    }

    private fun onClientDetailsUpdated(resource: Resource<ClientResult?>) {
        // Does not bind views itself: the result goes back to the view model, and views are bound
        // only when clientUpdates reaches onClientFetched. A null payload is ignored without
        // dismissing the loading dialog.
        val data = resource.data() ?: return
        loadingDialog?.dismiss()
        viewModel.updateCurrentClient(data, false)
        viewModel.notifyClientUpdate()
    }

    private fun onClientFetched(resource: Resource<ClientResult?>) {
        // Keeps the result for later in-place deal and call-count updates, then binds every
        // section from it.
        val result = resource.data() ?: return
        clientResult = result
        bindClientResult(result)
    }

    private fun onPhoneActionResult(resource: Resource<Pair<String, String>?>) {
        val pair = resource.data() ?: return
        loadingDialog?.dismiss()
        // Decremented for every phone result, whatever the action or client type; only the AXB
        // branch below shows it. With 1 left, a call result makes it 0, the label reads 0 and both
        // call views turn selected; further results drive it negative, which coerceAtLeast keeps
        // out of the label and the stored value.
        restAxbCallCount--

        if (isAxbClient && !canAxbGetPhoneB) {
            // The cast throws if the host activity is not a ClientActivity. The result intent
            // carries errorCode 200 and the activity's tag, with a blank tag replaced by the
            // literal {}.
            val clientActivity = requireActivity() as ClientActivity
            clientActivity.setResult(
                Activity.RESULT_OK,
                Intent().putExtra("errorCode", "200")
                    .putExtra("tag", if (clientActivity.tag.isBlank()) "{}" else clientActivity.tag)
            )
            tv_call.text = "虚拟拨号(剩${restAxbCallCount.coerceAtLeast(0)}次)"
            if (restAxbCallCount <= 0) {
                iv_call.isSelected = true
                tv_call.isSelected = true
            }
            // Stores the clamped count in the held result, which the next line passes to
            // updateCurrentClient with its default second argument.
            clientResult?.restAxbCallCount = restAxbCallCount.coerceAtLeast(0)
            clientResult?.let { viewModel.updateCurrentClient(it) }
        }

        // Any tag other than the three phone tags is ignored after the count update above.
        when (pair.first) {
            TAG_GET_PHONE_COPY -> {
                try {
                    // The copied text is the number from the pair; if the clipboard service is
                    // unavailable, the safe call skips setting the clip.
                    val manager = ContextCompat.getSystemService(requireContext(), ClipboardManager::class.java)
                    val clip = ClipData.newPlainText("Label", pair.second)
                    manager?.setPrimaryClip(clip)
                    showSuccessToast("复制成功\n你可以通过号码联系客户或添加微信", requireContext())
                } catch (e: Exception) {
                    e.printStackTrace()
                    showSuccessToast("复制电话失败", requireContext())
                }
            }
            TAG_GET_PHONE_CALL -> {
                try {
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call; a missing dialer surfaces as an exception, which becomes an error
                    // toast.
                    startActivity(
                        Intent("android.intent.action.DIAL", Uri.parse("tel:" + pair.second))
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    showErrorToast("找不到拨号盘，无法启用拨号功能", requireContext())
                }
            }
            TAG_GET_PHONE_SMS -> {
                try {
                    // An sms: URI with ACTION_VIEW opens a messaging app addressed to the number;
                    // failure to start one is caught and reported.
                    startActivity(
                        Intent("android.intent.action.VIEW", Uri.parse("sms:" + pair.second))
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    showErrorToast("找不到发送程序，无法启用发送短信功能", requireContext())
                }
            }
        }
    }

    private fun onDealStatusChanged(resource: Resource<Unit?>) {
        // Only the arrival of a non-null payload matters here; the outcome comes from dealWin, not
        // from the resource.
        resource.data() ?: return
        loadingDialog?.dismiss()
        val clientActivity = requireActivity() as ClientActivity
        clientActivity.setResult(
            Activity.RESULT_OK,
            Intent().putExtra("errorCode", "200")
                .putExtra("tag", if (clientActivity.tag.isBlank()) "{}" else clientActivity.tag)
        )
        // Mirrors the dealStatus branches of bindClientResult so the screen updates without a
        // refetch, with the success and failure pairs kept opposite.
        iv_status.visibility = View.VISIBLE
        if (dealWin) {
            clientResult?.dealStatus = STATE_WIN
            iv_status.setImageResource(R.mipmap.ic_deal_state_win)
            iv_deal_success.isSelected = true
            tv_deal_success.isSelected = true
            iv_deal_failure.isSelected = false
            tv_deal_failure.isSelected = false
        } else {
            clientResult?.dealStatus = STATE_LOSS
            iv_status.setImageResource(R.mipmap.ic_deal_state_loss)
            iv_deal_success.isSelected = false
            tv_deal_success.isSelected = false
            iv_deal_failure.isSelected = true
            tv_deal_failure.isSelected = true
        }
        // Cleared so the next status change counts as a loss unless dealWin is set again first.
        dealWin = false
        clientResult?.let { viewModel.updateCurrentClient(it) }
    }

    private fun onClientDeleted(resource: Resource<Unit?>) {
        resource.data() ?: return
        loadingDialog?.dismiss()
        showErrorToast("删除成功", requireContext())
        val clientActivity = requireActivity() as ClientActivity
        clientActivity.setResult(
            Activity.RESULT_OK,
            Intent().putExtra("errorCode", "200")
                .putExtra("tag", if (clientActivity.tag.isBlank()) "{}" else clientActivity.tag)
        )
        // RESULT_OK is set on the host before the back request, so the result is in place when the
        // activity leaves.
        requireActivity().onBackPressed()
    }

    private fun onFollowUpDeleted(resource: Resource<Unit?>) {
        resource.data() ?: return
        loadingDialog?.dismiss()
        showErrorToast("删除成功", requireContext())
        val clientActivity = requireActivity() as ClientActivity
        clientActivity.setResult(
            Activity.RESULT_OK,
            Intent().putExtra("errorCode", "200")
                .putExtra("tag", if (clientActivity.tag.isBlank()) "{}" else clientActivity.tag)
        )
        // Removes the row locally instead of refetching. With three records and position 2, index
        // 2 is removed and notified; position 3 or -1 fails the range check and nothing changes. A
        // list emptied this way swaps the RecyclerView for the empty placeholder.
        val size = followUpRecords.size
        if (selectedRecordPosition in 0 until size) {
            followUpRecords.removeAt(selectedRecordPosition)
            followUpAdapter?.notifyItemRemoved(selectedRecordPosition)
            followUpAdapter?.notifyDataSetChanged()
            if (followUpRecords.isEmpty()) {
                lv_follow_up_records.visibility = View.GONE
                ll_follow_up_list_empty.visibility = View.VISIBLE
            }
        }
    }

    private fun onRequestError(resource: Resource<Pair<String, Exception>?>) {
        val pair = resource.data() ?: return
        loadingDialog?.dismiss()
        val throwable = pair.second

        // Branches are tested in order and the first match wins, so for any exception matching
        // several, the session and company checks must stay above the general AppException branch.
        when {
            throwable is UnauthorizedException || throwable is ServerRestartException -> {
                // Both session failures share one non-cancelable tip dialog, with the exit object
                // passed as its confirm action.
                showTipDialog("登录状态已失效", "您的登录状态已失效，请重新登录！", DetailUnauthorizedExit(this))
            }
            throwable is CompanyQuitException -> {
                showTipDialog("温馨提示", "你已退出该企业 请切换到个人版", DetailErrorExit511(this))
            }
            throwable is AppException -> {
                // A null message falls back to a generic server text; only a failed client fetch
                // also sets RESULT_CANCELED with the exception's code and leaves the screen.
                val message = throwable.message
                showErrorToast(message ?: "服务器异常", requireContext())
                if (pair.first == TAG_GET_CLIENT) {
                    requireActivity().setResult(Activity.RESULT_CANCELED, Intent().putExtra("errorCode", throwable.code))
                    requireActivity().onBackPressed()
                }
            }
            else -> {
                // Other exceptions are reported by request tag: a failed fetch leaves the screen,
                // and a saveCheck failure with no message is dropped silently.
                when (pair.first) {
                    TAG_GET_CLIENT -> {
                        showErrorToast("网络异常", requireContext())
                        requireActivity().onBackPressed()
                    }
                    TAG_UPDATE_CLIENT -> {
                        showErrorToast("网络异常, 编辑用户失败，请稍后在尝试", requireContext())
                    }
                    "saveCheck" -> {
                        val message = throwable.message ?: return
                        showErrorToast(message, requireContext())
                    }
                    else -> {
                        showErrorToast("网络异常", requireContext())
                    }
                }
            }
        }
    }

    /**
     * Can run more than once per view, so most sections set both their shown and hidden states
     * rather than relying on layout defaults.
     */
    private fun bindClientResult(result: ClientResult) {
        nsv_content.visibility = View.VISIBLE
        val headImg = result.headImg
        // A null name becomes the anonymous label; the avatar letter is the name's first
        // character, or a fixed placeholder character when the name is blank.
        val name = result.name ?: "匿名客户"
        tv_name.text = name

        val drawable = TextDrawable.builder().beginConfig()
            .textColor(resolveThemeAttr(requireContext(), R.attr.colorTheme))
            .fontSize(resources.getDimensionPixelSize(R.dimen.sp_32))
            .endConfig()
            .buildRound(if (name.isBlank()) "匿" else name[0].toString(), 0)

        // Without an image URL the letter drawable is shown directly; otherwise Glide shows it
        // while loading and again if loading fails.
        if (headImg.isNullOrBlank()) {
            niv_header.setImageDrawable(drawable)
        } else {
            Glide.with(niv_header)
                .load(headImg)
                .placeholder(drawable)
                .error(drawable)
                .into(niv_header)
        }

        // name is never null here, so only a blank name needs the fallback.
        tv_full_name.text = if (name.isNotBlank()) name else "匿名客户"
        // bind gender
        val sex = result.sex
        // 1 selects the male icon and any other non-negative value, such as 0, the female one;
        // null or negative hides the icon.
        if (sex != null && sex >= 0) {
            iv_gender.visibility = View.VISIBLE
            iv_gender.setImageResource(if (sex == 1) R.drawable.ic_gender_male else R.drawable.ic_gender_female)
        } else {
            iv_gender.visibility = View.GONE
        }

        // bind deal status
        iv_status.visibility = View.VISIBLE
        // The two status buttons are selected to match the stored outcome; an unknown status
        // clears both.
        when (result.dealStatus) {
            STATE_WIN -> {
                iv_status.setImageResource(R.mipmap.ic_deal_state_win)
                iv_deal_success.isSelected = true
                tv_deal_success.isSelected = true
                iv_deal_failure.isSelected = false
                tv_deal_failure.isSelected = false
            }
            STATE_LOSS -> {
                iv_status.setImageResource(R.mipmap.ic_deal_state_loss)
                iv_deal_success.isSelected = false
                tv_deal_success.isSelected = false
                iv_deal_failure.isSelected = true
                tv_deal_failure.isSelected = true
            }
            else -> {
                iv_status.visibility = View.GONE
                iv_deal_success.isSelected = false
                tv_deal_success.isSelected = false
                iv_deal_failure.isSelected = false
                tv_deal_failure.isSelected = false
            }
        }

        // source takes precedence over customerType. Null or -1 leaves the screen, and the early
        // return skips every later section, though name, gender and status are already bound.
        val customerType = result.source ?: result.customerType
        if (customerType == null || customerType == -1) {
            showErrorToast("非法来源客户类型，无法进行操作", requireContext())
            requireActivity().onBackPressed()
            return
        }

        // The AXB tips row starts hidden and is shown again only in the type 5 branch.
        ll_axb_tips.visibility = View.GONE
        if (result.age == null) {
            tv_client_age.visibility = View.GONE
        } else {
            tv_client_age.visibility = View.VISIBLE
            tv_client_age.text = "${result.age}岁"
        }
        if (result.addWeChatFlag == null) {
            tv_has_add_wechat.visibility = View.GONE
        } else {
            tv_has_add_wechat.visibility = View.VISIBLE
            // The takeIf comparison is true only for 1, so 0, 2 or any other non-null flag reads
            // as not added, and null hides the label; the connect status below follows the same
            // rule.
            tv_has_add_wechat.text = if (result.addWeChatFlag?.takeIf { it == 1 } == 1) "已加微信" else "未加微信"
        }
        if (result.isConnect == null) {
            tv_connect_status.visibility = View.GONE
        } else {
            tv_connect_status.visibility = View.VISIBLE
            tv_connect_status.text = if (result.isConnect?.takeIf { it == 1 } == 1) "已接通" else "未接通"
        }

        // bind customer level
        when (result.customerLevel?.uppercase(Locale.getDefault())) {
            "A" -> {
                iv_level.visibility = View.VISIBLE
                iv_level.setImageResource(R.drawable.ic_lev_a)
            }
            "B" -> {
                iv_level.visibility = View.VISIBLE
                iv_level.setImageResource(R.drawable.ic_lev_b)
            }
            "C" -> {
                iv_level.visibility = View.VISIBLE
                iv_level.setImageResource(R.drawable.ic_lev_c)
            }
            else -> {
                // Any level other than A, B or C after uppercasing, including null, hides the
                // icon; a lowercase b still maps to B because the match uppercases with the
                // default locale.
                iv_level.visibility = View.GONE
            }
        }

        // bind phone number, masking the middle digits of an unmasked number
        val phone = result.phone
        // With 13812345678 (11 characters), replaceRange(3..6) swaps indices 3 to 6 inclusive,
        // giving 138****5678. Numbers shorter than 11, already containing *, or blank are shown as
        // they are.
        tv_phone.text = if (!phone.isNullOrBlank() && phone.length >= 11 && !phone.contains("*")) {
            phone.replaceRange(3..6, "****")
        } else {
            phone
        }
        // The emphasis colour is reset here because the no-real-number AXB case below switches to
        // the description colour.
        tv_phone.setTextColor(resolveThemeAttr(requireContext(), R.attr.colorTextEmphasize))

        // reset call, sms and copy buttons
        tv_call.text = "呼叫"
        // Clears the selected look left by an earlier AXB bind; the type 5 branch sets it again
        // where it applies.
        tv_call.isSelected = false
        iv_call.isSelected = false
        tv_sms.isSelected = false
        iv_sms.isSelected = false
        tv_copy_phone.isSelected = false
        iv_copy_phone.isSelected = false
        tv_copy_phone2.visibility = View.GONE
        // The second copy button stays hidden and unwired unless the type 5 branch reveals a real
        // second number.
        tv_copy_phone2.setOnClickListener(null)

        // 2 and 6 share a label and colour, as do 4 and 5; any other value keeps whatever label
        // the view already has.
        when (customerType) {
            2, 6 -> {
                tv_client_type.text = "手动录入"
                val colorState = ResourcesCompat.getColorStateList(resources, R.color.selector_client_type_normal, context?.theme)
                tv_client_type.setTextColor(colorState)
                ll_client_level.backgroundTintList = colorState
            }
            1 -> {
                tv_client_type.text = "云同步获取"
                val colorState = ResourcesCompat.getColorStateList(resources, R.color.selector_client_type_cloud, context?.theme)
                tv_client_type.setTextColor(colorState)
                ll_client_level.backgroundTintList = colorState
            }
            3 -> {
                tv_client_type.text = "微信访客"
                val colorState = ResourcesCompat.getColorStateList(resources, R.color.selector_client_type_wx, context?.theme)
                tv_client_type.setTextColor(colorState)
                ll_client_level.backgroundTintList = colorState
            }
            4 -> {
                tv_client_type.text = "线索任务"
                val colorState = ResourcesCompat.getColorStateList(resources, R.color.selector_client_type_clue, context?.theme)
                tv_client_type.setTextColor(colorState)
                ll_client_level.backgroundTintList = colorState
            }
            5 -> {
                // Copies the AXB flags and remaining call count into the fields the click handlers
                // check.
                isAxbClient = true
                canAxbGetPhoneB = result.canAxbGetPhoneB
                restAxbCallCount = result.restAxbCallCount
                tv_client_type.text = "线索任务"
                val colorState = ResourcesCompat.getColorStateList(resources, R.color.selector_client_type_clue, context?.theme)
                tv_client_type.setTextColor(colorState)
                ll_client_level.backgroundTintList = colorState
                ll_axb_tips.backgroundTintList = ResourcesCompat.getColorStateList(resources, R.color.selector_selectable_axb_tips_bg, context?.theme)

                ll_axb_tips.visibility = View.VISIBLE
                when {
                    // canShowPhone2 is tested first and wins over canAxbGetPhoneB: the masked
                    // number is replaced by phone2, and the second copy button copies it without a
                    // request.
                    result.canShowPhone2 == true -> {
                        tv_phone.text = result.phone2
                        tv_copy_phone2.visibility = View.VISIBLE
                        tv_copy_phone2.setOnClickListener { onCopyPhone2Click(result, it) }
                        ll_axb_tips.isSelected = true
                        iv_right_tag.visibility = View.VISIBLE
                        tv_right_tag.text = "该号码为真实号码"
                        tv_right_tag.setTextColor(ResourcesCompat.getColor(resources, R.color.colorCorrect, context?.theme))
                    }
                    // Phone B is available but no second number is shown, so the masked phone
                    // stays.
                    result.canAxbGetPhoneB -> {
                        ll_axb_tips.isSelected = true
                        iv_right_tag.visibility = View.VISIBLE
                        tv_right_tag.text = "已获取真实号码"
                        tv_right_tag.setTextColor(ResourcesCompat.getColor(resources, R.color.colorCorrect, context?.theme))
                    }
                    else -> {
                        // INVISIBLE keeps the tips row's space in the layout, and the phone line
                        // shows a placeholder in the description colour.
                        ll_axb_tips.visibility = View.INVISIBLE
                        ll_axb_tips.isSelected = false
                        iv_right_tag.visibility = View.GONE
                        tv_phone.text = "暂未获取真实号码"
                        tv_phone.setTextColor(resolveThemeAttr(requireContext(), R.attr.colorTextDescription))
                        tv_right_tag.setTextColor(ResourcesCompat.getColor(resources, R.color.colorError, context?.theme))
                    }
                }
                // Without phone B, the SMS and copy views take the selected look, matching
                // onSmsClick and onCopyPhoneClick, which ignore taps in this case; calls stay
                // possible while restAxbCallCount is above 0, so a count of 0 also selects the
                // call views.
                if (!result.canAxbGetPhoneB) {
                    tv_sms.isSelected = true
                    iv_sms.isSelected = true
                    tv_copy_phone.isSelected = true
                    iv_copy_phone.isSelected = true
                    if (result.restAxbCallCount > 0) {
                        tv_call.text = "虚拟拨号(剩${result.restAxbCallCount}次)"
                    } else {
                        tv_call.text = "虚拟拨号(剩0次)"
                        tv_call.isSelected = true
                        iv_call.isSelected = true
                    }
                }
            }
            else -> {}
        }

        val channelInfos = result.extendInfos
        // A null or empty list only hides the section; previously loaded rows stay in extendInfos
        // until a later non-empty bind replaces them.
        if (channelInfos.isNullOrEmpty()) {
            ll_ext_infos.visibility = View.GONE
        } else {
            ll_ext_infos.visibility = View.VISIBLE
            extendInfos.clear()
            extendInfos.addAll(channelInfos)
            extendInfoAdapter.notifyDataSetChanged()
        }

        // bind follow up infos
        val followUpInfos = result.followUpInfos
        // Same pattern for follow-ups: the list is refilled in place, and an empty result keeps
        // the old rows but shows the empty placeholder.
        if (followUpInfos.isNullOrEmpty()) {
            lv_follow_up_records.visibility = View.GONE
            ll_follow_up_list_empty.visibility = View.VISIBLE
        } else {
            lv_follow_up_records.visibility = View.VISIBLE
            ll_follow_up_list_empty.visibility = View.GONE
            followUpRecords.clear()
            followUpRecords.addAll(followUpInfos)
            followUpAdapter?.notifyDataSetChanged()
        }
    }

    private fun onCopyPhone2Click(data: ClientResult, view: View) {
        // Copies phone2 from the bound result directly, with no request and no change to the call
        // count.
        val phone2 = data.phone2
        if (phone2.isNullOrBlank()) {
            showSuccessToast("复制电话失败", requireContext())
        } else {
            try {
                val manager = ContextCompat.getSystemService(requireContext(), ClipboardManager::class.java)
                val clip = ClipData.newPlainText("Label", phone2)
                manager?.setPrimaryClip(clip)
                showSuccessToast("复制成功\n你可以通过号码联系客户或添加微信", requireContext())
            } catch (e: Exception) {
                e.printStackTrace()
                showSuccessToast("复制电话失败", requireContext())
            }
        }
    }

    private fun onCallClick(view: View) {
        // Allowed for ordinary clients, AXB clients with phone B, or AXB clients with calls left;
        // an AXB client without phone B and a count of 0 gets no response to the tap.
        if (!isAxbClient || canAxbGetPhoneB || restAxbCallCount > 0) {
            showLoading("加载中")
            viewModel.fetchClientPhoneWithTag(args.id, TAG_GET_PHONE_CALL)
            // The loading dialog is dismissed after 2000 ms whether or not the phone result has
            // arrived; the safe call covers a dialog already dismissed and cleared by the result.
            Handler().postDelayed({ dismissLoadingAfterCall() }, 2000)
        }
    }

    private fun dismissLoadingAfterCall() {
        loadingDialog?.dismiss()
    }

    private fun onSmsClick(view: View) {
        // Unlike calls, SMS has no remaining-count allowance: AXB clients need phone B.
        if (!isAxbClient || canAxbGetPhoneB) {
            showLoading("加载中")
            viewModel.fetchClientPhoneWithTag(args.id, TAG_GET_PHONE_SMS)
            Handler().postDelayed({ dismissLoadingAfterSms() }, 2000)
        }
    }

    private fun dismissLoadingAfterSms() {
        loadingDialog?.dismiss()
    }

    private fun onCopyPhoneClick(view: View) {
        // Same gate as SMS; the number arrives through onPhoneActionResult under the copy tag.
        if (!isAxbClient || canAxbGetPhoneB) {
            showLoading("加载中")
            viewModel.fetchClientPhoneWithTag(args.id, TAG_GET_PHONE_COPY)
            Handler().postDelayed({ dismissLoadingAfterCopy() }, 2000)
        }
    }

    private fun dismissLoadingAfterCopy() {
        loadingDialog?.dismiss()
    }

    private fun onWeChatClick(view: View) {
        // The WeChat views are forced into the selected look in bindClickListeners, and a tap only
        // shows a not-supported toast.
        showErrorToast("暂未支持微信关联", requireContext())
    }

    private fun onFollowUpClick(view: View) {
        // Navigating away destroys this view; popping back reruns onViewCreated, which fetches the
        // client again.
        val direction = ClientDetailsFragmentDirections.actionClientDetailsToAddClueRecord(args.id)
        NavHostFragment.findNavController(this).navigate(direction)
    }

    private fun onEditClick(view: View) {
        // Opens the mark screen with both optional arguments null and needRefresh cleared on the
        // direction.
        val direction = ClientDetailsFragmentDirections.actionClientDetailsToClientMarkClue(args.id, null, null)
        direction.setNeedRefresh(false)
        NavHostFragment.findNavController(this).navigate(direction)
    }

    private fun onDealSuccessClick(view: View) {
        // Both deal outcomes go through a confirm dialog whose confirm button runs the given
        // action object.
        showConfirmDialog("成交", "是否确认该客户已成交", action = ApproveClientAction(this))
    }

    private fun onDealFailClick(view: View) {
        showConfirmDialog("不成交", "是否确认该客户不成交", action = RejectClientAction(this))
    }

    private fun onDeleteClientClick(view: View) {
        // Uses the error styling and a custom button text because the action is destructive.
        showConfirmDialog("删除客户", "删除客户将同时删除其数据。", "删除", true, ClientDetailLoader(this))
    }

    // Fades the toolbar background in while scrolling; fully opaque once the content end is reached
    private fun onNestedScroll(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        // With a scroll range of 2000, a height of 800 and scrollY 1200, 2000 <= 2000, so the bar
        // is opaque. Otherwise alpha is scrollY divided by the holder's height, capped at 1: a
        // height of 200 and scrollY 50 give 0.25.
        if (nsv_content.computeVerticalScrollRange() <= nsv_content.height + scrollY) {
            toolbar_holder.alpha = 1.0f
        } else {
            toolbar_holder.alpha = Math.min(scrollY.toFloat() / toolbar_holder.height, 1.0f)
        }
    }

    private fun onBackClick(view: View) {
        requireActivity().onBackPressed()
    }

    private fun initExtendInfoList() {
        lv_ext_infos.adapter = extendInfoAdapter
    }

    private fun initFollowUpList() {
        // A new adapter is built on each view creation over the same followUpRecords list, so rows
        // loaded earlier reappear before the refetch binds.
        followUpAdapter = ClueRecordAdapter(followUpRecords)
        // The position is stored before the dialog and also passed to the loader, so
        // onFollowUpDeleted removes the row chosen here.
        followUpAdapter?.setItemClickListener { position ->
            selectedRecordPosition = position
            showConfirmDialog(
                "删除跟进",
                "删除该条跟进记录",
                "删除",
                true,
                FollowUpDetailLoader(this@ClientDetailsFragment, position)
            )
        }
        lv_follow_up_records.adapter = followUpAdapter
    }

    private fun bindClickListeners() {
        // Wired each time the view is created; onDestroyView replaces this scroll listener with an
        // empty one.
        nsv_content.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, sx, sy, osx, osy -> onNestedScroll(v, sx, sy, osx, osy) })
        iv_call.setOnClickListener { onCallClick(it) }
        iv_sms.setOnClickListener { onSmsClick(it) }
        iv_copy_phone.setOnClickListener { onCopyPhoneClick(it) }
        iv_wechat.setSelected(true)
        tv_wechat.setSelected(true)
        iv_wechat.setOnClickListener { onWeChatClick(it) }
        ll_follow_up.setOnClickListener { onFollowUpClick(it) }
        ll_operation_edit.setOnClickListener { onEditClick(it) }
        ll_operation_deal_success.setOnClickListener { onDealSuccessClick(it) }
        ll_operation_deal_fail.setOnClickListener { onDealFailClick(it) }
        ll_operation_delete.setOnClickListener { onDeleteClientClick(it) }
    }

    internal fun showLoading(text: String, fullscreen: Boolean = false) {
        // A second call while a dialog is showing is ignored, including its text and fullscreen
        // flag.
        if (loadingDialog?.isShowing == true) return
        loadingDialog = LoadingDialog(requireContext(), fullscreen).also { it.setLoadingTitleText(text) }
        // Not cancelable, so it closes only through dismiss calls from results, errors or the
        // delayed dismissals.
        loadingDialog?.setCancelable(false)
        // The show callback styles the system bars for the dialog; the dismiss callback removes
        // that styling and clears the field, so the next showLoading builds a new dialog.
        loadingDialog?.setAppBarListeners(
            {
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
            },
            {
                this.destroyImmersionBar(loadingDialog!!)
                loadingDialog = null
            }
        )
        loadingDialog?.show()
    }

    /**
     * The defaults give a plain confirm dialog, and destructive actions pass isError and their own
     * btnText. Bar styling is applied on show and removed on dismiss.
     */
    internal fun showConfirmDialog(title: String, message: String, btnText: String = "确定", isError: Boolean = false, action: (() -> Unit)? = null) {
        val dialogView = MessageDialog(requireContext()).also { dialog ->
            dialog.title = title
            dialog.message = message
            dialog.error = isError
            dialog.setConfirmButton(btnText, action)
        }
        dialogView.setAppBarListeners(
            {
                activity?.let {
                    ImmersionBar.with(it, dialogView).apply {
                        statusBarColor(R.color.colorPrimaryDark)
                        navigationBarColor(R.color.colorSnack)
                        statusBarDarkFont(true)
                        fitsSystemWindows(true)
                        init()
                    }
                }
            },
            { this.destroyImmersionBar(dialogView) }
        )
        dialogView.show()
    }

    private fun showTipDialog(title: String, message: String, action: () -> Unit) {
        // The tip dialog cannot be cancelled, so the user must confirm; the confirm callback wraps
        // the dialog together with the exit action.
        val errorDialog = ErrorDialog(requireContext()).also { dialog ->
            dialog.title = title
            dialog.message = message
            dialog.setCancelable(false)
            dialog.setConfirmCallback(DetailDialogDismissAction(dialog, action))
        }
        errorDialog.setAppBarListeners(
            {
                activity?.let {
                    ImmersionBar.with(it, errorDialog).apply {
                        // barColor colours both system bars at once, unlike the separate status
                        // and navigation colours of the other dialogs.
                        barColor(R.color.colorPrimaryDark)
                        statusBarDarkFont(true)
                        fitsSystemWindows(true)
                        init()
                    }
                }
            },
            { this.destroyImmersionBar(errorDialog) }
        )
        errorDialog.show()
    }
}
