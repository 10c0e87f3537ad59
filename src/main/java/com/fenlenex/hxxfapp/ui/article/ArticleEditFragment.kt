/*
 * Runs an article editor screen over a local list of paragraphs, where index 0 holds the title and
 * the last entry is a footer. The list is shown in a RecyclerView and is kept in step with two
 * view models. Text edits go out through editViewModel and navigation to a paragraph editor, and
 * they come back as editingState events that insert, update or remove entries. Image and video
 * choices pass through permission requests and activity results, then uploads. A floating
 * ParagraphTypePopup is anchored to the second-to-last adapter item and is placed again after
 * scrolls and list changes.
 */
package com.fenlenex.hxxfapp.ui.article

import com.gyf.immersionbar.ktx.destroyImmersionBar
import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.fragment.app.createViewModelLazy
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.attributes.Resource
import app.ui.dialog.DraftBoxDialog
import app.ui.dialog.ErrorDialog
import app.ui.dialog.ImageSelectDialog
import app.ui.dialog.LoadingDialog
import app.ui.dialog.ParagraphTypePopup
import app.ui.dialog.WarningDialog
import com.gyf.immersionbar.ImmersionBar
import app.attributes.logDebug
import app.attributes.showErrorToast
import app.article.common.ArticleEditDirections
import app.common.core.ui.article.adapter.ParagraphAdapter
import app.article.vm.ArticleDetailsViewModel
import app.article.vm.ParagraphEditViewModel
import app.article.vm.SavingEditResult
import app.push.click.ToolbarFragment
import app.util.AppStorage
import app.util.PickerSettings
import app.util.UriPathResolver
import app.permission.request.PermissionHint
import app.permission.request.PermissionRequestQueue
import app.permission.request.PermissionTrigger
import app.permission.request.RequestData
import app.upload.OssUploader
import com.fenlenex.hxxfapp.R
import com.fenlenex.hxxfapp.model.bean.ArticleDetails
import com.fenlenex.hxxfapp.model.bean.ArticleParagraph
import com.fenlenex.hxxfapp.model.bean.MultiUploadResult
import com.fenlenex.libraries.videoedit.trim.VideoTrimmerActivity
import com.fenlenex.libraries.videoplayer.SimplePlayerActivity
import java.io.File
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.tencent.bugly.crashreport.CrashReport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Log tag used by every logDebug call in this file, including the nested ItemTouchCallback.
 */
private const val TAG = "ArticleEditFrag"

class ArticleEditFragment : ToolbarFragment() {
	/**
	 * Assigned only in setupBackPressed; onDestroyView reads it, so setupViews must have run
	 * before the view is destroyed.
	 */
	private lateinit var onBackPressedCallback: OnBackPressedCallback
	internal var itemTouchHelper: ItemTouchHelper? = null
	/**
	 * True when the image dialog was opened from the popup to add an image, false when it was
	 * opened on an existing paragraph; saved and restored with the instance state.
	 */
	internal var isImgAdd = false
	/**
	 * Set from the article status in onEditingArticleChanged; when true, goBack2 leaves without
	 * offering the draft dialog.
	 */
	private var draftStoreNoAllowed = false //是否不允许保存草稿箱
	/**
	 * Written by openAlbum and showImageOptions, and later read by the 60007 branch of
	 * onActivityResult to find the paragraph whose image changed.
	 */
	internal var selectedPosition = -1 //popupWindow 点击的文本段落adapter position
	/**
	 * goBack2 checks this before building the draft dialog, clears it while the dialog is built
	 * and sets it again after show() returns.
	 */
	private var isDraftDialogShowing = true //是否允许展示保存草稿dialog
	/**
	 * Passed to the camera as EXTRA_OUTPUT and saved in the bundle, so the 60001 result can still
	 * be uploaded after the fragment is recreated.
	 */
	private var cameraUri: Uri? = null //通过相机拍摄出来的图片临时存储地址
	internal var selectedFile: File? = null //选择或拍摄返回的图片文件
	/**
	 * Filled from the trimmer result (60005); Uri.EMPTY means no file, and uploadVideo skips it.
	 */
	internal var videoUri: Uri = Uri.EMPTY
	internal var coverUri: Uri = Uri.EMPTY
	internal var isVerticalVideo = false //是否是竖屏视频
	/**
	 * Lives on the fragment, not the view, so only the first setupViewModel call loads the whole
	 * article; later view recreations only re-read the edited paragraph.
	 */
	private var isFirstLoad = true //是否是第一次加载
	private var cameraFile: File? = null //相机拍摄图片的保存文件
	internal var loadingDialog: LoadingDialog? = null
	
	/**
	 * The adapter is built over this exact list, so every mutation here must be followed by the
	 * matching notify call for the screen to stay consistent.
	 */
	internal val paragraphs = arrayListOf<ArticleParagraph>()
	
	internal var adapter: ParagraphAdapter? = null
	
	internal var recyclerView: RecyclerView? = null
	internal var popupWindow: ParagraphTypePopup? = null
	/**
	 * Set after a full paragraph reload; onScrolled consumes it to show the popup once the new
	 * layout has settled.
	 */
	internal var pendingScroll = false
	
	/**
	 * Hands out request codes for permission triggers; results from onRequestPermissionsResult and
	 * from unmatched onActivityResult codes are routed back into it.
	 */
	private val permissionRequester = PermissionRequestQueue()
	
	/**
	 * Its paragraphList also carries the local paragraphs across onSaveInstanceState and
	 * onViewCreated, because the list itself is not put in the bundle.
	 */
	internal val articleViewModel: ArticleDetailsViewModel by createViewModelLazy(
		ArticleDetailsViewModel::class,
		ActivityViewModelStoreGetter(this),
		ActivityViewModelFactoryGetter(this))
	
	/**
	 * Carries an (isAdd, position, content) triple: this screen sets it before opening the
	 * paragraph editor and reads the result back through editingState.
	 */
	internal val editViewModel: ParagraphEditViewModel by createViewModelLazy(
		ParagraphEditViewModel::class,
		ActivityViewModelStoreLookup(this),
		ActivityViewModelFactoryLookup(this))
	
	private fun setupViews(view: View) {
		setupBackPressed()
		setupRecyclerView(view)
	}
	
	/**
	 * Observers are tied to viewLifecycleOwner, so they are registered again each time the view is
	 * recreated.
	 */
	private fun setupViewModel() {
		logDebug("setupViewModel", TAG)
		articleViewModel.editingArticle.observe(viewLifecycleOwner) { onEditingArticleChanged(it) }
		articleViewModel.paragraphs.observe(viewLifecycleOwner) { onArticleParagraphsChanged(it) }
		articleViewModel.saveResult.observe(viewLifecycleOwner) { onSave2DraftResult(it) }
		articleViewModel.coverSaveResult.observe(viewLifecycleOwner) { onSavingEditResult(it) }
		
		editViewModel.editingState.observe(viewLifecycleOwner) { onEditingParagraphChanged(it) }
		// The first view creation fetches the article and its paragraphs; later ones (for example
		// after returning from the paragraph editor) fetch only the edited paragraph.
		if (isFirstLoad) {
			isFirstLoad = false
			articleViewModel.getEditingArticle()
			//加载文章段落
			articleViewModel.getArticleParagraphs()
		} else {
			// Waits 120 ms on GlobalScope before the request; the coroutine is not cancelled if
			// the view is destroyed in the meantime.
			GlobalScope.launch {
				delay(120)
				editViewModel.getEditingParagraph()
			}
		}
	}
	
	/** 根据文章状态判断是否允许保存草稿 */
	private fun onEditingArticleChanged(editingArticle: Resource<ArticleDetails?>) {
		logDebug("observe editingArticle ", TAG)
		// Uses peekContent, so the status is applied again on every emission and after each
		// re-observation: status 1 allows drafts, and any other value blocks them.
		editingArticle.peekContent()?.let {
			logDebug("handle editingArticle status = ${it.status}", TAG)
			draftStoreNoAllowed = it.status != 1
		}
	}
	
	/** 加载文章详情中段落信息 */
	private fun onArticleParagraphsChanged(articleParagraphs: Resource<List<ArticleParagraph>?>) {
		logDebug("observe articleParagraphs ", TAG)
		// Consumed once per event, so re-observing after view recreation does not overwrite local
		// edits with the old server list.
		articleParagraphs.getContentIfNotHandled()?.let { paragraphs ->
			logDebug("handle articleParagraphs ", TAG)
			this.paragraphs.clear()
			this.paragraphs.addAll(paragraphs)
			adapter?.notifyDataSetChanged()
			pendingScroll = true
		}
	}
	
	/** 文章草稿保存结果 */
	private fun onSave2DraftResult(result: Resource<Pair<Int, String>?>) {
		logDebug("observe save2DraftResult ", TAG)
		// Code 0 sets a result and finishes the activity, code 2 shows the message, and codes 3
		// and 4 show a non-cancelable dialog with their own callbacks; any other code is ignored.
		result.getContentIfNotHandled()?.let {
			logDebug("handle save2DraftResult ", TAG)
			when (it.first) {
				0 -> {
					// 保存成功，返回结果并关闭页面
					requireActivity().setResult(Activity.RESULT_OK,
						ArticleEditActivity.createResultIntent(0, isPublished = false))
					requireActivity().finish()
				}
				
				2 -> {
					showErrorToast(it.second, requireContext())
				}
				
				3 -> {
					showWarningDialog("登录状态已失效", "您的登录状态已失效，请重新登录！", Finish401Callback(this))
				}
				
				4 -> {
					showWarningDialog("温馨提示", "你已退出该企业 请切换到个人版", Finish511Callback(this))
				}
			}
		}
	}
	
	/** 文章内容编辑(保存编辑或者预览)结果 */
	private fun onSavingEditResult(result: Resource<SavingEditResult?>) {
		logDebug("observe savingEditResult ", TAG)
		// Action 60009 is what saveArticle sends, so success opens the preview. Action 60010 comes
		// from the draft dialog in goBack2 and leads to commitCurrEdit(false). Other actions are
		// ignored.
		result.getContentIfNotHandled()?.let {
			logDebug("handle savingEditResult ", TAG)
			if (!it.isSuccess) {
				showErrorToast(it.message, requireContext())
			} else if (it.action == 60009) {
				navigateToPreviewAsync()
			} else if (it.action == 60010) {
				articleViewModel.commitCurrEdit(false)
			}
		}
	}
	
	/**
	 * The triple is (isAdd, position, content). An add inserts a new paragraph after position. An
	 * edit replaces the paragraph's content, or removes the paragraph when nothing is left in it.
	 */
	private fun onEditingParagraphChanged(
		paragraph: Resource<Triple<Boolean, Int, String>?>) {
		logDebug("observe editingParagraph ", TAG)
		paragraph.getContentIfNotHandled()?.also {
			logDebug("handle editingParagraph isAdd = ${it.first}, position = ${it.second}",
				TAG)
			logDebug("handle editingParagraph content = ${it.third}", TAG)
			// Only positions 0..size pass; anything else is reported to crash reporting together
			// with the list size and selectedPosition, and is then dropped.
			if (it.second > paragraphs.size || it.second < 0) {
				CrashReport.postCatchedException(ArrayIndexOutOfBoundsException(
					"当前文章只有" + paragraphs.size + "段（包含标题以及结尾空间），已记录的选中段落为"
							+ selectedPosition + "，但是文章段落处理结果返回[" + it + "]"))
				return
			}
			if (it.first) {
				// 新增内容为空时不处理
				if (it.third.isEmpty()) {
					return
				}
				// With 5 entries (title, three body paragraphs, footer; lastIndex 4), adding at
				// position 3 makes lastItem true. The new entry goes to index 4 and pushes the
				// footer to 5, and the list scrolls to 5 so the footer stays visible.
				val lastItem =
					if (it.second == paragraphs.lastIndex - 1) true else false
				paragraphs.add(it.second + 1, ArticleParagraph(content = it.third))
				adapter?.notifyItemInserted(it.second + 1)

				if (lastItem) {
					recyclerView?.scrollToPosition(paragraphs.lastIndex)
				} else {
					recyclerView?.scrollToPosition(it.second + 1)
				}
				// The 350 ms delay lets the insert and scroll settle before findAnchorView
				// measures the anchor's screen position.
				recyclerView?.postDelayed({
					showLastDisplayPopup()
				}, 350)
			} else {
				// An edit whose position equals size fails this check and is silently skipped.
				if (paragraphs.size - 1 >= it.second) {
					// A paragraph is removed only when its new text is empty and it has no video
					// and no image. A paragraph that keeps an image is kept with empty text.
					if (it.third.isEmpty() && paragraphs[it.second].video.isBlank() && paragraphs[it.second].img.isBlank()) {
						// 内容、视频、图片均为空时删除该段落
						paragraphs.removeAt(it.second)
						adapter?.notifyItemRemoved(it.second)
						
						recyclerView?.postDelayed({
							showLastDisplayPopup()
						}, 500)
						return
					} else {
						paragraphs[it.second].content = it.third
						adapter?.notifyItemChanged(it.second)

						recyclerView?.postDelayed({
							showLastDisplayPopup()
						}, 350)
					}
				}
			}
		}
	}
	
	/**
	 * Runs on the main dispatcher because it touches views. The position is itemCount - 2, for
	 * example 3 for a 5-item list. When the anchor is off-screen, findAnchorView returns null and
	 * no popup appears.
	 */
	internal fun showLastDisplayPopup() {
		GlobalScope.launch(Dispatchers.Main) {
			val view = findAnchorView() ?: return@launch
			showPopupWindow((adapter?.itemCount ?: 0) - 2, view)
		}
	}
	
	private fun setupRecyclerView(view: View) {
		recyclerView = view.findViewById(R.id.rv_content)
		adapter = ParagraphAdapter(paragraphs)
		// ItemTouchCallback holds the adapter created on the line above; attachToRecyclerView at
		// the end of this method activates it.
		itemTouchHelper = ItemTouchHelper(ItemTouchCallback(adapter!!))
		adapter?.let {
			it.setOnAddItemListener { position, anchorView ->
				logDebug("onAddItem position = $position", TAG)
				GlobalScope.launch(Dispatchers.Main,
					block = ScrollThenHighlightItem(position, this@ArticleEditFragment, anchorView))
			}
			it.setOnDeleteItemListener { position ->
				logDebug("onDeleteItem position = $position", TAG)
				WarningDialog(requireContext()).run {
					setMessage("确认要删除")
					setOnConfirm(RemoveItemAction(this@ArticleEditFragment, position))
					setAppBarListeners(ShowWarningDialogAction(this@ArticleEditFragment, this),
						ShowWarningDialogWithFragment(this@ArticleEditFragment, this))
					show()
				}
			}
			it.setOnStartDragListener { target ->
				itemTouchHelper?.startDrag(target)
			}
			// Content changes from the adapter are always written to index 0, the title entry;
			// body paragraphs change only through editViewModel.
			it.setOnContentChangedListener { newContent ->
				paragraphs[0].content = newContent
			}
			// The triple is stored before navigating, so the paragraph editor and the returning
			// editingState both refer to this position.
			it.setOnEditListener { position ->
				editViewModel.changeEditingParagraph(false, position,
					paragraphs[position].content)
				navigateToParagraphEditAsync()
			}
			// A paragraph with a video opens the player; any other paragraph opens the image
			// dialog in edit mode (onAdd false).
			it.setOnExtraEditListener { editPosition ->
				logDebug("onExtraEdit position = $editPosition", TAG)
				if (paragraphs[editPosition].video.isNotBlank()) {
					SimplePlayerActivity.start(
						this@ArticleEditFragment,
						paragraphs[editPosition].video)
				} else {
					showImageOptions(editPosition, false)
				}
			}
		}
		recyclerView!!.let {
			it.adapter = adapter
			// Clearing first keeps repeated setups from stacking several scroll listeners on one
			// RecyclerView.
			it.clearOnScrollListeners()
			it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
				override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
					logDebug("onScrollStateChanged newState = $newState", TAG)
					super.onScrollStateChanged(recyclerView, newState)
					// 0 equals RecyclerView.SCROLL_STATE_IDLE, so the popup is rebuilt at its
					// anchor once a scroll stops.
					if (newState == 0) {
						showLastDisplayPopup()
					}
				}
				
				override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
					super.onScrolled(recyclerView, dx, dy)
					// A dy of 0 after a reload means the list moved without a vertical scroll, so
					// the popup is shown once and the flag is cleared. During real scrolling, a
					// showing popup is moved by the same dx and dy instead.
					if (pendingScroll && dy == 0) {
						pendingScroll = false
						showLastDisplayPopup()
					} else if (popupWindow?.isShowing == true) {
						logDebug("onScrolled update mPopupWin", TAG)
						// When the anchor is no longer visible, this returns without moving the
						// popup.
						popupWindow?.update(findAnchorView() ?: return, dx, dy, -1, -1)
					}
				}
			})
		}
		itemTouchHelper?.attachToRecyclerView(recyclerView)
	}
	
	override fun onAttach(context: Context) {
		super.onAttach(context)
	}
	
	/**
	 * Drops the references held on views; paragraphs stays on the fragment, so edits survive until
	 * the next view is created.
	 */
	override fun onDestroyView() {
		onBackPressedCallback.isEnabled = false
		onBackPressedCallback.remove()
		popupWindow?.dismiss()
		popupWindow = null
		itemTouchHelper = null
		recyclerView = null
		adapter = null
		super.onDestroyView()
	}
	
	override fun onDetach() {
		super.onDetach()
	}
	
	private fun dismissPopupWindow() {
		if (popupWindow?.isShowing == true) {
			popupWindow?.dismiss()
		}
	}
	
	/**
	 * Any popup already showing is dismissed first, so at most one is open. A negative position,
	 * which happens with fewer than 2 items, shows nothing.
	 */
	internal fun showPopupWindow(position: Int, target: View) {
		dismissPopupWindow()
		if(position < 0){
			return
		}
		val positions = IntArray(2)//x,y
		target.getLocationOnScreen(positions)
		logDebug("positions = ${positions.contentToString()}", TAG)
		logDebug("anchorView size = [${target.width}, ${target.height}]", TAG)
		val bottom = Rect()
		requireView().findViewById<View>(R.id.v_bottom).getGlobalVisibleRect(bottom)
		logDebug("v_bottom size left = ${bottom.left},top = ${bottom.top},right = ${bottom.right},bottom = ${bottom.bottom}",TAG)
		val popupWinHeight =
			resources.getDimensionPixelSize(R.dimen.dp_96)
		logDebug("popupWinHeight = $popupWinHeight",TAG)
		// 下方空间不足以显示弹窗时不显示
		val abovePosition = (positions[1] + target.height + popupWinHeight) >= bottom.bottom
		if (abovePosition) {
			return
		}
		popupWindow = ParagraphTypePopup(requireContext(), abovePosition).apply {
			// The navigation is posted to the view queue, so changeEditingParagraph(true,
			// position, "") runs before the editor opens, even though it is written second.
			setOnTextSelected {
				navigateToParagraphEditAsync()
				editViewModel.changeEditingParagraph(true, position,"")
			}
			setOnImageSelected { showImageOptions(position,true) }
			setOnVideoSelected { openAlbum(position)}
		}
		val popup = popupWindow ?: return
		// The popup is shifted left by dp_88 relative to the anchor.
		val left = -resources.getDimensionPixelSize(R.dimen.dp_88)
		val top:Int
		val gravity:Int
		if(abovePosition){
			top = -resources.getDimensionPixelSize(R.dimen.dp_112)
			gravity = Gravity.TOP
		}else{
			top = -resources.getDimensionPixelSize(R.dimen.dp_6)
			gravity = Gravity.BOTTOM
		}
		popup.showAsDropDown(
            target,
            left,
            top,
            gravity
        )
	}

	// 从相册选择
	internal fun pickImage() {
		// Handled by the 60002 branch of onActivityResult.
		val intent = Intent()
		intent.action = Intent.ACTION_PICK
		intent.type = "image/*"
		startActivityForResult(intent, 60002)
	}
	
	//open camera
	internal fun openCamera() {
		cameraFile =
			File(AppStorage.getCameraDir(requireContext()) + "/" + System.currentTimeMillis() + ".jpg")
		val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			//7.0及以上需要通过FileProvider获取content://样式的Uri
			cameraUri = FileProvider.getUriForFile(requireContext(),
				"com.fenlenex.hxxfapp.pictest.fileprovider",
				cameraFile!!)
			cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
		} else {
			cameraUri = Uri.fromFile(cameraFile)
		}
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
		// Handled by the 60001 branch of onActivityResult.
		startActivityForResult(cameraIntent, 60001)
	}
	
	/**
	 * Any open loading dialog is dismissed first, because showLoadingDialog does nothing while one
	 * is showing.
	 */
	private fun uploadImg(photoPath: Uri) {
		GlobalScope.launch(Dispatchers.Main) {
			loadingDialog?.dismiss()
			showLoadingDialog("压缩中")
			compressAndUpload(photoPath,
				AppStorage.getUploadDir(requireContext()),
				ImageUploadResultCallback(this@ArticleEditFragment),
				UploadErrorCallback(this@ArticleEditFragment))
		}
	}
	
	internal suspend fun compressAndUpload(
		uri: Uri,
		localCompress: String,
		onSuccess: (MultiUploadResult) -> Unit,
		onError: (String) -> Unit,
	) {
		// Runs the compression and upload on the IO dispatcher; both callbacks are passed straight
		// to CompressThenUploadImg.
		withContext(Dispatchers.IO, CompressThenUploadImg(uri, this, localCompress, onError, onSuccess))
	}
	
	
	/**
	 * 跳转至段落编辑界面
	 */
	internal fun navigateToParagraphEditAsync() {
		// Posting delays navigation until the current callback has finished. If the view is
		// already gone, recyclerView is null and nothing happens.
		recyclerView?.post {
			navigateToParagraphEdit()
		}
	}
	
	private fun navigateToParagraphEdit() {
		val action = ArticleEditDirections.toParagraphEdit(null)
		findNavController().navigate(action)
	}
	
	/**
	 * 跳转至预览界面
	 */
	private fun navigateToPreviewAsync() {
		recyclerView?.post {
			navigateToPreview()
		}
	}
	
	private fun navigateToPreview() {
		val action = ArticleEditDirections.toArticlePreviewFragment()
		findNavController().navigate(action)
	}
	
	// 从相册选择视频
	internal fun openAlbum(position: Int) {
		// Stored so that later steps of the video flow know which paragraph the new video follows.
		selectedPosition = position
		// Single selection of one video up to 600 seconds, with no camera option; the result comes
		// back as 60006.
		PictureSelector.create(this@ArticleEditFragment)
			.openGallery(PictureMimeType.ofVideo())
			.maxSelectNum(1)
			.isPreviewVideo(true)
			.imageSpanCount(4)
			.videoMaxSecond(600)
			.isCamera(false)
			.selectionMode(PictureConfig.SINGLE)
			.imageEngine(PickerSettings.FileEngine)
			.forResult(60006)
	}
	
	/**
	 * The trigger gets a fresh code from the queue, and its listeners are set before it is queued
	 * together with the hint text shown to the user.
	 */
	internal fun requestCameraPermission() {
		val req = PermissionTrigger(this,
			arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.CAMERA),
			permissionId = permissionRequester.nextRequestCode())
		
		req.configureListeners {
			onDenied(CameraPermissionDeniedHandler)
			onFinished(CameraPermissionGrantedAction(this@ArticleEditFragment))
		}
		
		permissionRequester.addHandle(req,
			PermissionHint("打开摄像机",
				"相机功能需要系统允许读写外部存储权限以及摄像头权限，请尽快设置",
				true,
				false))
	}
	
	/**
	 * Same flow as requestCameraPermission, but it asks only for storage permissions and opens the
	 * gallery on success.
	 */
	internal fun requestAlbumPermission() {
		val req = PermissionTrigger(this,
			arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE),
			permissionId = permissionRequester.nextRequestCode())
		req.configureListeners {
			onDenied(GalleryPermissionDeniedHandler)
			onFinished(GalleryPermissionGrantedAction(this@ArticleEditFragment))
		}
		
		permissionRequester.addHandle(req,
			PermissionHint("打开相册",
				"相册功能需要系统允许读写外部存储权限，请尽快设置",
				true,
				false))
	}
	
	/**
	 * Only a title or content holder at itemCount - 2 can anchor the popup; any other holder, or
	 * one not laid out yet, gives null.
	 */
	internal fun findAnchorView(): View? {
		val anchorView =
			(recyclerView?.findViewHolderForAdapterPosition(
				(adapter?.itemCount ?: 0) - 2)).let {
				when (it) {
					is ParagraphAdapter.TitleHolder -> it.contentView()
					is ParagraphAdapter.ContentHolder -> it.contentView()
					else -> {
						null
					}
				}
			}
		anchorView?.let {
			val height =
				ImmersionBar.getStatusBarHeight(this) + requireView().findViewById<View>(R.id.tb_toolbar).height
			val bottom = Rect()
			requireView().findViewById<View>(R.id.v_bottom).getGlobalVisibleRect(bottom)
			val bottomLimit = bottom.bottom
			val positions = IntArray(2)//x,y
			it.getLocationOnScreen(positions)
			// 锚点被标题栏遮挡或位于底部区域以下时视为不可见
			if (height > positions[1] + it.height || bottomLimit < positions[1]) {
				return null
			}
		}
		return anchorView
	}
	
	/**
	 * The video and cover files are gathered, and each Uri.EMPTY is skipped. If neither exists,
	 * the loading dialog is closed and an error is shown instead of uploading.
	 */
	private fun uploadVideo() {
		GlobalScope.launch(Dispatchers.Main) {
			showLoadingDialog("视频上传中")
			val files = mutableListOf<File>()
			if (videoUri != Uri.EMPTY) {
				files.add(File(videoUri.path!!))
			}
			if (coverUri != Uri.EMPTY) {
				files.add(File(coverUri.path!!))
			}
			if (files.isNotEmpty()) {
				// Uploads under the "Video" folder name. Progress is ignored and completion is
				// handled by VideoUploadResponseCallback.
				OssUploader.uploadDirect(files.toTypedArray(),
					"Video",
					onProgress = {},
					onFinished = VideoUploadResponseCallback(this@ArticleEditFragment))
			} else {
				loadingDialog?.dismiss()
				showErrorToast("内部异常，视频文件上传失败", requireContext())
			}
		}
	}
	
	private fun saveArticle() {
		// The title must be non-blank. With only two entries (title and footer) the body counts as
		// empty. Otherwise everything after index 0 is sent, and the 60009 result opens the
		// preview.
		if (paragraphs.isEmpty() || paragraphs[0].content.isBlank()) {
			showErrorToast("文章标题不能为空", requireContext())
		} else if (paragraphs.size <= 2) {
			// 标题和结尾视为空内容
			showErrorToast("文章内容不能为空", requireContext())
		} else {
			articleViewModel.saveCurrEdit(paragraphs.slice(1..paragraphs.lastIndex),
				paragraphs[0].content,
				60009)
		}
	}
	
	private fun showLoadingDialog(
		content: String,
		cancelable: Boolean = false,
	) {
		// Returns early while a dialog is showing. The dismiss listener below clears
		// loadingDialog, so the next call builds a new one.
		if (loadingDialog?.isShowing == true) {
			return
		}
		loadingDialog = LoadingDialog(requireContext(), cancelable)
		loadingDialog?.setLoadingTitleText(content)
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
			// Releases the status bar styling set for this dialog and clears the field after
			// dismissal.
			this@ArticleEditFragment.destroyImmersionBar(loadingDialog!!)
			loadingDialog = null
		})
		loadingDialog?.show()
	}
	
	internal fun showImageOptions(position: Int, onAdd: Boolean) {
		// Position and mode are stored for the 60007 branch of onActivityResult, which reads them
		// when ImgControlActivity returns.
		selectedPosition = position
		isImgAdd = onAdd
		val item = paragraphs[position]
		ImageSelectDialog(requireContext(),
			(!onAdd && paragraphs[selectedPosition].img.isNotBlank())).run {
			setOnCancelChosen {
				try {
					// The current image Uri is passed, or Uri.EMPTY when the paragraph has no
					// image. The third argument is true only for an existing image that does not
					// end in ".gif", compared ignoring case.
					ImgControlActivity.start(this@ArticleEditFragment,
						if (item.img.isBlank()) {
							Uri.EMPTY
						} else {
							Uri.parse(item.img)
						},
						!onAdd && paragraphs[selectedPosition].img.isNotBlank()
								&& !paragraphs[selectedPosition].img.endsWith(".gif",
							true),
						60007)
				} catch (e: Exception) {
					// Any exception from starting the activity is printed and otherwise ignored.
					e.printStackTrace()
				}
			}
			setOnCameraChosen(GetImgFromCameraRef(this@ArticleEditFragment))
			setOnAlbumChosen(GetImgFromGalleryRef(this@ArticleEditFragment))
			setAppBarListeners({
				this@ArticleEditFragment.activity?.let {
					ImmersionBar.with(it, this).apply {
						statusBarColor(R.color.colorPrimaryDark)
						statusBarDarkFont(true)
						fitsSystemWindows(true)
						init()
					}
				}
			}, { this@ArticleEditFragment.destroyImmersionBar(this) })
			show()
		}
	}
	
	internal fun goBack2() {
		logDebug("goBack() draftStoreNoAllowed = $draftStoreNoAllowed", TAG)
		// Leaves directly when drafts are blocked, the list is empty, or only title and footer
		// remain with a blank title. A title "A" with no body still shows the draft dialog.
		if (draftStoreNoAllowed || paragraphs.isEmpty() || (paragraphs.size <= 2 && (paragraphs[0].content.isBlank()))) {
			// popBackStack returns false when there is nothing to pop, and then the whole activity
			// is finished.
			if (!findNavController().popBackStack()) {//当前页面有二级页面，返回上一级
				requireActivity().finish()
			}
		} else if (isDraftDialogShowing) {
			isDraftDialogShowing = false
			DraftBoxDialog(
				requireContext()).run {
				setPrimaryAction {
					if (!findNavController().popBackStack()) {//当前页面有二级页面，返回上一级
						requireActivity().finish()
					}
				}
				// Saves with action 60010; the success result then calls commitCurrEdit(false) in
				// onSavingEditResult.
				setSecondaryAction {
					articleViewModel.saveCurrEdit(paragraphs.slice(1..paragraphs.lastIndex),
						paragraphs[0].content,
						60010)
				}
				setAppBarListeners({
					this@ArticleEditFragment.activity?.let {
						ImmersionBar.with(it, this).apply {
							statusBarColor(R.color.colorPrimaryDark)
							statusBarDarkFont(true)
							fitsSystemWindows(true)
							init()
						}
					}
				}, { this@ArticleEditFragment.destroyImmersionBar(this) })
				show()
				isDraftDialogShowing = true
			}
		}
	}
	
	private fun showWarningDialog(
		title: String,
		message: String,
		yesAction: () -> Unit,
	) {
		ErrorDialog(requireContext()).run {
			this.title = title
			this.message = message
			setCancelable(false)
			// Non-cancelable. Confirming goes through DismissAndRunAction with the given action.
			setConfirmCallback(DismissAndRunAction(this, yesAction))
			setAppBarListeners({
				this@ArticleEditFragment.activity?.let {
					ImmersionBar.with(it, this).apply {
						statusBarColor(R.color.colorPrimaryDark)
						statusBarDarkFont(true)
						fitsSystemWindows(true)
						init()
					}
				}
			}, { this@ArticleEditFragment.destroyImmersionBar(this) })
			show()
		}
	}
	
	private fun setupBackPressed() {
		onBackPressedCallback = object : OnBackPressedCallback(true) {
			override fun handleOnBackPressed() {
				goBack2()
			}
		}
		// Bound to viewLifecycleOwner, and also removed explicitly in onDestroyView.
		requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner,
			onBackPressedCallback)
	}
	
	override fun getMenuResId() = R.menu.menu_preview
	
	override fun getToolbar(): Toolbar {
		return requireView().findViewById(R.id.tb_toolbar)
	}
	
	override fun onMenuClick() {
		saveArticle()
	}
	
	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?,
	): View? {
		return inflater.inflate(R.layout.frag_article_edit, container, false)
	}
	
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		logDebug("onViewCreated has savedInstanceState = ${savedInstanceState != null}", TAG)
		// Sets a scene tag on the crash reporter for this screen.
		CrashReport.setUserSceneTag(requireContext(), 174275)
		super.onViewCreated(view, savedInstanceState)
		requireView().findViewById<Toolbar>(R.id.tb_toolbar).setNavigationOnClickListener {
			goBack2()
		}
		// Views must exist before setupViewModel, because its observers and the delayed paragraph
		// fetch use adapter and recyclerView.
		setupViews(view)
		setupViewModel()
		// State is restored only after views and observers are set up. The keys must match the
		// ones written in onSaveInstanceState.
		savedInstanceState?.let {
			draftStoreNoAllowed = it.getBoolean("Fragment_draftStoreNoAllowed")
			selectedPosition = it.getInt("Fragment_selectedPosition")
			isImgAdd = it.getBoolean("Fragment_isImgAdd")
			val imgPath = it.getString("Fragment_cameraSavePath")
			cameraFile = if (imgPath.isNullOrBlank()) {
				null
			} else {
				File(imgPath)
			}
			@Suppress("DEPRECATION")
			val savedCameraUri = it.getParcelable<Uri>("Fragment_cameraUri")
			cameraUri = savedCameraUri
			@Suppress("DEPRECATION")
			val data = it.getParcelable<RequestData>(
				"Fragment_handlePermissionData")
			if (data != null) {
				@Suppress("DEPRECATION")
				val hint = it.getParcelable<PermissionHint>("Fragment_handlePermissionHint")
				val ctx = Pair(data, hint)
				// Rebuilds the pending permission request, so a result that arrives after
				// recreation still reaches a handler.
				permissionRequester.setCurrentHandle(PermissionTrigger.createForFragment(this, ctx))
			}
			// Only with a saved bundle and a non-empty copy in the view model does the local list
			// replace what was there.
			if (articleViewModel.paragraphList.isNotEmpty()) {// 对应段落编辑的情况，恢复数据
				paragraphs.clear()
				paragraphs.addAll(articleViewModel.paragraphList)
				adapter?.notifyDataSetChanged()
			}
		}
	}
	
	override fun onSaveInstanceState(outState: Bundle) {
		logDebug("onSaveInstanceState", TAG)
		outState.putBoolean("Fragment_draftStoreNoAllowed", draftStoreNoAllowed)
		outState.putInt("Fragment_selectedPosition", selectedPosition)
		outState.putBoolean("Fragment_isImgAdd", isImgAdd)
		outState.putString("Fragment_cameraSavePath", cameraFile?.absolutePath)
		outState.putParcelable("Fragment_cameraUri", cameraUri)
		// The paragraphs go to the view model rather than the bundle. Only the last pending
		// permission request is saved.
		articleViewModel.paragraphList.clear()
		articleViewModel.paragraphList.addAll(paragraphs)
		permissionRequester.getPendingHandles().lastOrNull()?.let {
			val ctx = it.buildRequestData()
			outState.putParcelable("Fragment_handlePermissionData", ctx.first)
			outState.putParcelable("Fragment_handlePermissionHint", ctx.second)
		}
		super.onSaveInstanceState(outState)
	}
	
	override fun onRequestPermissionsResult(
		requestCode: Int,
		permissions: Array<out String>,
		grantResults: IntArray,
	) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		permissionRequester.handlePermissionsResult(requestCode,
			permissions,
			grantResults)
	}
	
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		when (requestCode) {
			60002 -> {
				if (resultCode != Activity.RESULT_OK) {
					return
				}
				// The gallery Uri is resolved to a file path for selectedFile, and the Uri itself
				// is uploaded.
				selectedFile =
					File(UriPathResolver.getPath(requireContext(), data!!.data))
				uploadImg(data.data!!)
			}
			60001 -> {
				if (resultCode != Activity.RESULT_OK) {
					return
				}
				val path =
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) cameraFile.toString() else cameraUri?.encodedPath!!
				selectedFile = File(path)
				uploadImg(cameraUri!!)
			}
			60004 -> {
				loadingDialog?.dismiss()
				if (resultCode != Activity.RESULT_OK) {
					return
				}
				uploadImg(data!!.data!!)
			}
			//视频裁剪返回
			60005 -> {
				if (resultCode == Activity.RESULT_OK) {
					// The trimmer returns the video and cover Uris and an orientation flag; then
					// both files are uploaded.
					videoUri = data!!.getParcelableExtra("videoPath")
					coverUri = data.getParcelableExtra("coverImg")
					isVerticalVideo = data.getBooleanExtra("isVertical", false)
					uploadVideo()
				}
			}
			//提取相册视频
			60006 -> {
				val result = PictureSelector.obtainMultipleResult(data)
				logDebug("onResult selectedPosition = $selectedPosition", TAG)
				if (result != null && result.isNotEmpty()) {
					// Uses androidQToPath when it is non-blank and path otherwise, and sends the
					// video to the trimmer, whose result comes back as 60005.
					VideoTrimmerActivity.startFromFragment(this,
						if (result[0].androidQToPath
								.isNullOrBlank()
						) result[0].path else result[0].androidQToPath,
						60005)
				}
			}
			//图片编辑返回
			60007 -> {
				loadingDialog?.dismiss()
				if (resultCode != Activity.RESULT_OK) {
					return
				}
				data!!.let {
					// needDelete defaults to true when the extra is missing. A deleted image
					// removes the whole paragraph if it has no text, or otherwise only clears its
					// img.
					if (it.getBooleanExtra("needDelete", true)) {
						val item = paragraphs[selectedPosition]
						if (item.content.isBlank()) {
							paragraphs.removeAt(selectedPosition)

							adapter?.notifyItemRemoved(selectedPosition)
							recyclerView?.postDelayed({
								showLastDisplayPopup()
							}, 500)
						} else {
							item.img = ""
							adapter?.notifyItemChanged(selectedPosition)
						}
					} else {
						uploadImg(it.data!!)
					}
				}
			}
			
			else -> {
				permissionRequester.handleActivityResult(requestCode, resultCode, data)
			}
		}
	}
	
	/**
	 * Supports drag only. Swipe flags are 0, and long-press drag is disabled, so a drag starts
	 * only through startDrag from the adapter's drag listener.
	 */
	class ItemTouchCallback(private val mAdapter: ParagraphAdapter) : ItemTouchHelper.Callback() {
		
		override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
			super.onSelectedChanged(viewHolder, actionState)
			// actionState 0 is ItemTouchHelper.ACTION_STATE_IDLE, which is also reported when a
			// drag ends; those calls are skipped here.
			if (viewHolder != null && actionState != 0) {
				logDebug("onSelectedChanged $viewHolder ,actionState = $actionState", TAG)
				(viewHolder as ParagraphAdapter.ContentHolder).onItemSelected()
			}
		}
		
		override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
		}
		
		override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
			super.clearView(recyclerView, viewHolder)
			logDebug("clearView  $viewHolder", TAG)
			(viewHolder as ParagraphAdapter.ContentHolder).onItemCleared()
		}
		
		// 标题和结尾不可拖动
		override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
			if (viewHolder !is ParagraphAdapter.TitleHolder && viewHolder !is ParagraphAdapter.FooterHolder) {
				// 3 is ItemTouchHelper.UP or DOWN, so body paragraphs move vertically while title
				// and footer holders get no flags.
				return ItemTouchHelper.Callback.makeMovementFlags(3, 0)
			}
			return 0
		}
		
		override fun isLongPressDragEnabled(): Boolean {
			return false
		}
		
		override fun onChildDraw(
			c: Canvas,
			recyclerView: RecyclerView,
			viewHolder: RecyclerView.ViewHolder,
			dX: Float,
			dY: Float,
			actionState: Int,
			isCurrentlyActive: Boolean,
		) {
			super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
		}
		
		override fun onMove(
			recyclerView: RecyclerView,
			viewHolder: RecyclerView.ViewHolder,
			target: RecyclerView.ViewHolder,
		): Boolean {
			val fromPosition = viewHolder.adapterPosition
			val toPosition = target.adapterPosition
			// Both ends must be body holders, so nothing can be dropped onto position 0 or the
			// footer; a refused move returns false and the list stays as it is.
			if (viewHolder !is ParagraphAdapter.TitleHolder && viewHolder !is ParagraphAdapter.FooterHolder
				&& target !is ParagraphAdapter.TitleHolder && target !is ParagraphAdapter.FooterHolder) {
				mAdapter.moveItem(fromPosition, toPosition)
				return true
			}
			return false
		}
	}
	
	companion object
}
