/*
 * Exposes native functions to JavaScript running in an Android WebView and builds the script URLs
 * that send results back to the page. Each method marked @JavascriptInterface forwards its
 * arguments to an InteractionCallback that is held only through a weak reference. If that callback
 * has been collected, methods with no return value do nothing and methods that return a value fall
 * back to a fixed default. The ScriptUrls companion works in the other direction: it formats
 * "javascript:" strings that call page-side functions, escaping some arguments and inserting
 * others as raw expressions.
 */
package app.ui.version

import android.webkit.JavascriptInterface

import java.lang.ref.WeakReference

/**
 * 为WebView提供JS接口或回调的桥接器
 */
class WebInterfaceBridge(interactionImpl: InteractionCallback) {

    /**
     * Implemented by the native side; each bridge method below forwards to one member here.
     * Nullability differs in places: the bridge often declares a non-null String while the member
     * here accepts String?, so an implementation must not assume it can receive null from any
     * particular bridge method.
     */
    interface InteractionCallback {
        fun getAppVersion2(): String?
        fun getJPushRegistrationId2(): String?
        fun getCurrLocation2()
        fun getContract2()
        fun getBase64FromUrl2(
            url: String?,
            callbackHandler: Int,
        )

        fun getIMEI2(): String?
        fun stationBuilding()
        fun onLogout2()
        fun login(
            userPhone: String?,
            token: String?,
            tenantId: String,
            tenantName: String?,
            userId: String?,
            theme: String?,
        )

        fun closeApp2()
        fun callPhone2(phone: String?)
        fun clipImage2(
            url: String?,
            type: Int,
        )

        fun goCamera2(
            uploadUrl: String?,
            type: Int,
            use: Int,
        )

        fun selectVideo2(uploadUrl: String?)
        fun takePic2(
            uploadUrl: String?,
            type: Int,
            use: Int,
        )

        fun share2(
            title: String?,
            description: String?,
            type: Int,
            url: String?,
            imgUrlOrBase64: String?,
        )

        fun shareImg2(
            type: Int,
            img: String,
            imgType: Int,
        )

        fun requestSyncContactPermission2()
        fun showSyncContact(contacts: String)
        fun startSyncWithResult(
            canSync: String?,
            errMsg: String?,
        )

        fun performLongPressedFeedback2()
        fun setStatusBarStyle2(
            barColor: String?,
            barTextStyle: String?,
        )

        fun isNetworkConnected2(): Boolean
        fun copyToClipBoard2(value: String): Int
        fun setWXAppMPId2(appMPId: String?)
        fun setWXAppId2(appId: String?)
        fun setWXAppWebId2(appWebId: String?)
        fun shareWechat2(
            path: String?,
            url: String?,
            title: String?,
            description: String?,
            mpType: String?,
            mpId: String?,
        )

        fun shareWechatBase642(
            path: String,
            base64: String?,
            title: String?,
            description: String?,
            mpType: String?,
            mpId: String?,
        )

        fun openWeChat2()
        fun showClientSearchView2()
        fun showCluePackListView2()
        fun showCluePackNotificationListView2()
        fun showMarkClueTaskView2(
            id: String?,
            tag: String?,
        )

        fun showClueTaskList()
        fun showClueTaskDetails(
            id: String?,
            tag: String,
        )

        fun showArticleDetails(
            id: String?,
            viewType: String?,
            tag: String,
        )

        fun showClientDetails(
            id: String?,
            tag: String,
        )

        fun showUserGuideTasksView2()
        fun showKeepInfoListView2(tag: String?)
        fun showReprintArticleView2()
        fun showWebArticle(
            articleDetails: String?,
            code: String?,
        )

        // 打开指定会话聊天界面
        fun showIMChatView2(
            conversationId: String?, cusMemberId: String?,
            cusMemberName: String?, cusMemberHeaderUrl: String?, headerUrl: String?
        )

        fun showEditArticle(articleInfo: String, resourceInfo: String)

        @Suppress("unused")
        fun buryCodePoint2(code: String)

        fun showBusinessCardView2(
            mpId: String,
            mpType: String,
            appId: String,
            tenantId: String,
            token: String,
            tenantName: String,
            dirCreate: String,
            extra: String,
        )
    }

    /**
     * Each function returns a complete "javascript:" URL that calls a page function. Arguments
     * pass through jsStringContent only in takeUrl, urlTransformedUrl and forceCompanySwitchUrl.
     * Elsewhere the text is spliced in unquoted and unescaped. For example, msgReadUrl("x") yields
     * onMsgRead(x), so x is read as an identifier, not a string. Callers of those functions must
     * pass text that is already a valid JavaScript expression, such as a number or JSON.
     */
    companion object ScriptUrls {
        fun videoReturnUrl(result: String) = "javascript:onVideoReturn($result)"
        fun comeBackUrl() = "javascript:comeBack()"
        fun albumReturnUrl() = "javascript:albumReturn()"
        fun userInfoUrl() = "javascript:getUserInfo()"
        fun takeUrl(
            result: String,
            screen: Int,
        ) = "javascript:take(\"$screen\",\"${jsStringContent(result)}\")"

        fun androidAddressUrl(location: String) = "javascript:androidAddress($location)"
        fun jgPushUrl(params: String) = "javascript:jgPush($params)"
        fun noAuthorityUrl() = "javascript:noAuthority()"
        /**
         * base64 is quoted and escaped, while screenIndex stays an unquoted number. For example,
         * ("QUJD", 1) gives onUrlTransformed("QUJD", 1).
         */
        fun urlTransformedUrl(
            base64: String,
            screenIndex: Int,
        ): String = "javascript:onUrlTransformed(\"${jsStringContent(base64)}\", $screenIndex)"

        fun articleEditedUrl(articleSaveType: String) = "javascript:onArticleEdited($articleSaveType)"
        fun toIndexUrl() = "javascript:toIndex()"
        fun editBusinessCardResultUrl(resultCode: Int) = "javascript:onEditBusinessCardResult($resultCode)"
        fun msgReadUrl(tag: String) = "javascript:onMsgRead($tag)"
        fun syncContactsClickedUrl() = "javascript:onSyncContactsClicked()"
        fun syncContactsSuccessUrl() = "javascript:onSyncContactsSuccess()"
        fun radarUrl() = "javascript:toRadar()"
        /**
         * tag is inserted raw, so it must already be a JavaScript expression. isRepeat is rendered
         * by Kotlin as the literal true or false, giving onClientSaved(tag, true), for example.
         */
        fun clientSavedUrl(
            tag: String,
            isRepeat: Boolean,
            extra: String,
        ) = "javascript:onClientSaved($tag, $isRepeat)"

        /**
         * The boolean is turned into 1 or 0 instead of true or false, so granted = false produces
         * onSyncContactPermissionsResult(0).
         */
        fun syncContactPermissionsResultUrl(granted: Boolean) = "javascript:onSyncContactPermissionsResult(" + (if (granted) 1 else 0) + ")"
        fun chatCompletedUrl() = "javascript:onChatCompleted()"
        /**
         * Both values are escaped and double-quoted, so a tenantId containing a quote cannot end
         * the string literal early.
         */
        fun forceCompanySwitchUrl(
            tenantId: String,
            code: String,
        ) = "javascript:onForceCompanySwitch(\"${jsStringContent(tenantId)}\", \"${jsStringContent(code)}\")"

        fun toAddressBookUrl() = "javascript:toAddressBook()"
        fun articlePromotionUrl() = "javascript:toArticlePromotion()"

        private fun jsStringContent(value: String): String {
            // The builder is sized to the input length as a starting capacity. Escaped characters
            // grow the output beyond it, six characters for each replaced one.
            val sb = StringBuilder(value.length)
            for (c in value) {
                if (c < ' ' || c == '\\' || c == '"' || c == '\'' || c == '%' ||
                    c == '<' || c == '>' || c == '\u2028' || c == '\u2029'
                ) {
                    sb.append("\\u%04x".format(c.code))
                } else {
                    sb.append(c)
                }
            }
            return sb.toString()
        }
    }

    /**
     * A weak reference keeps the bridge from holding the implementation alive. The caller must
     * therefore keep its own strong reference to the callback. Once the callback is collected,
     * get() returns null and every call below takes its no-op or fallback path.
     */
    private val interactionRef: WeakReference<InteractionCallback> = WeakReference(interactionImpl)

    /**
     * Returns the hard-coded version string whenever the callback is gone or itself returns null.
     */
    @JavascriptInterface
    fun getAppVersion(): String = interactionRef.get()?.getAppVersion2() ?: "1.8.5"

    /**
     * Kotlin inserts a null check on non-null parameters, so if the page passes null for url the
     * call throws before reaching the callback. The same applies to every non-null String
     * parameter in this class.
     */
    @JavascriptInterface
    fun getBase64FromUrl(
        url: String,
        callbackHandler: Int,
    ) {
        interactionRef.get()?.getBase64FromUrl2(url, callbackHandler)
    }

    @JavascriptInterface
    fun getCurrLocation() {
        interactionRef.get()?.getCurrLocation2()
    }

    @JavascriptInterface
    fun getContract() {
        interactionRef.get()?.getContract2()
    }

    /**
     * This is the one value-returning method with no fallback, so the page receives null when the
     * callback is gone or returns null.
     */
    @JavascriptInterface
    fun getIMEI(): String? = interactionRef.get()?.getIMEI2()

    /**
     * "-1" is returned whenever the callback is gone or has no ID, so the page always receives a
     * string.
     */
    @JavascriptInterface
    fun getJPushRegistrationId(): String = interactionRef.get()?.getJPushRegistrationId2() ?: "-1"

    /**
     * The name JavaScript sees is the method name itself, so the page must call StationBuilding
     * with a capital S, even though the callback member is lower-case.
     */
    @JavascriptInterface
    fun StationBuilding() {
        interactionRef.get()?.stationBuilding()
    }

    @JavascriptInterface
    fun onLogout() {
        interactionRef.get()?.onLogout2()
    }

    /**
     * JavaScript calls this as onLogin, and it reaches the callback's login. A null theme is
     * replaced with "1", so onLogin(..., null) delivers theme "1". Every other argument is
     * non-null here.
     */
    @JavascriptInterface
    fun onLogin(
        userPhone: String,
        token: String,
        tenantId: String,
        tenantName: String,
        userId: String,
        theme: String?,
    ) {
        interactionRef.get()?.login(
            userPhone,
            token,
            tenantId,
            tenantName,
            userId,
            theme ?: "1"
        )
    }

    @JavascriptInterface
    fun closeApp() {
        interactionRef.get()?.closeApp2()
    }

    @JavascriptInterface
    fun callPhone(phone: String) {
        interactionRef.get()?.callPhone2(phone)
    }

    @JavascriptInterface
    fun clipImage(
        url: String,
        type: Int,
    ) {
        interactionRef.get()?.clipImage2(url, type)
    }

    @JavascriptInterface
    fun goCamera(
        uploadUrl: String?,
        type: Int,
        use: Int,
    ) {
        interactionRef.get()?.goCamera2(uploadUrl, type, use)
    }

    @JavascriptInterface
    fun selectVideo(uploadUrl: String?) {
        interactionRef.get()?.selectVideo2(uploadUrl)
    }

    @JavascriptInterface
    fun takePic(
        uploadUrl: String?,
        type: Int,
        use: Int,
    ) {
        interactionRef.get()?.takePic2(uploadUrl, type, use)
    }

    @JavascriptInterface
    fun share(
        title: String?,
        description: String?,
        type: Int,
        url: String?,
        imgUrlOrBase64: String?,
    ) {
        interactionRef.get()?.share2(title, description, type, url, imgUrlOrBase64)
    }

    @JavascriptInterface
    fun shareImg(
        type: Int,
        img: String,
        imgType: Int,
    ) {
        interactionRef.get()?.shareImg2(type, img, imgType)
    }

    @JavascriptInterface
    fun requestSyncContactPermission() {
        interactionRef.get()?.requestSyncContactPermission2()
    }

    /**
     * The page-facing name ends in View, but the callback member is showSyncContact.
     */
    @JavascriptInterface
    fun showSyncContactView(contacts: String) {
        interactionRef.get()?.showSyncContact(contacts)
    }

    /**
     * canSync is non-null on this side although the callback accepts null, so a null from the page
     * fails here first.
     */
    @JavascriptInterface
    fun startSyncWithResult(
        canSync: String,
        errMsg: String?,
    ) {
        interactionRef.get()?.startSyncWithResult(canSync, errMsg)
    }

    @JavascriptInterface
    fun performLongPressedFeedback() {
        interactionRef.get()?.performLongPressedFeedback2()
    }

    @JavascriptInterface
    fun setStatusBarStyle(
        barColor: String,
        barTextStyle: String,
    ) {
        interactionRef.get()?.setStatusBarStyle2(barColor, barTextStyle)
    }

    /**
     * Reports true when no callback is available, so the page treats the device as online by
     * default.
     */
    @JavascriptInterface
    fun isNetworkConnected(): Boolean = interactionRef.get()?.isNetworkConnected2() ?: true

    /**
     * The return type is inferred as Int. The result is the callback's code, or -1 when the
     * callback is gone.
     */
    @JavascriptInterface
    fun copyToClipBoard(value: String) = interactionRef.get()?.copyToClipBoard2(value) ?: -1

    @JavascriptInterface
    fun setWXAppMPId(appMPId: String) {
        interactionRef.get()?.setWXAppMPId2(appMPId)
    }

    @JavascriptInterface
    fun setWXAppId(appId: String) {
        interactionRef.get()?.setWXAppId2(appId)
    }

    @JavascriptInterface
    fun setWXAppWebId(appWebId: String) {
        interactionRef.get()?.setWXAppWebId2(appWebId)
    }

    @JavascriptInterface
    fun shareWechat(
        path: String,
        url: String,
        title: String,
        description: String,
        mpType: String,
        mpId: String,
    ) {
        interactionRef.get()?.shareWechat2(path, url, title, description, mpType, mpId)
    }

    /**
     * base64 is forwarded as given, with no decoding or escaping on this side.
     */
    @JavascriptInterface
    fun shareWechatBase64(
        path: String,
        base64: String,
        title: String,
        description: String,
        mpType: String,
        mpId: String,
    ) {
        interactionRef.get()?.shareWechatBase642(path, base64, title, description, mpType, mpId)
    }

    @JavascriptInterface
    fun openWeChat() {
        interactionRef.get()?.openWeChat2()
    }

    @JavascriptInterface
    fun showClientSearchView() {
        interactionRef.get()?.showClientSearchView2()
    }

    @JavascriptInterface
    fun showCluePackListView() {
        interactionRef.get()?.showCluePackListView2()
    }

    @JavascriptInterface
    fun showCluePackNotificationListView() {
        interactionRef.get()?.showCluePackNotificationListView2()
    }

    @JavascriptInterface
    fun showMarkClueTaskView(
        id: String,
        tag: String,
    ) {
        interactionRef.get()?.showMarkClueTaskView2(id, tag)
    }

    /**
     * The page-facing names of this and the next three methods end in View, while the callback
     * members they reach do not.
     */
    @JavascriptInterface
    fun showClueTaskListView() {
        interactionRef.get()?.showClueTaskList()
    }

    @JavascriptInterface
    fun showClueTaskDetailsView(
        id: String,
        tag: String,
    ) {
        interactionRef.get()?.showClueTaskDetails(id, tag)
    }

    @JavascriptInterface
    fun showArticleDetailsView(
        id: String,
        viewType: String,
        tag: String,
    ) {
        interactionRef.get()?.showArticleDetails(id, viewType, tag)
    }

    @JavascriptInterface
    fun showClientDetailsView(
        id: String,
        tag: String,
    ) {
        interactionRef.get()?.showClientDetails(id, tag)
    }

    @JavascriptInterface
    fun showUserGuideTasksView() {
        interactionRef.get()?.showUserGuideTasksView2()
    }

    @JavascriptInterface
    fun showKeepInfoListView(tag: String) {
        interactionRef.get()?.showKeepInfoListView2(tag)
    }

    @JavascriptInterface
    fun showReprintArticleView() {
        interactionRef.get()?.showReprintArticleView2()
    }

    @JavascriptInterface
    fun showWebArticleView(
        articleDetails: String,
        code: String,
    ) {
        interactionRef.get()?.showWebArticle(articleDetails, code)
    }

    // 打开指定会话聊天界面
    @JavascriptInterface
    fun showIMChatView(
        conversationId: String?,
        cusMemberId: String?,
        cusMemberName: String?,
        cusMemberHeaderUrl: String?,
        headerUrl: String?,
    ) {
        interactionRef.get()
            ?.showIMChatView2(conversationId, cusMemberId, cusMemberName, cusMemberHeaderUrl, headerUrl)
    }

    // 打开文章编辑界面
    @JavascriptInterface
    fun showEditArticleView(
        articleInfo: String,
        resourceInfo: String,
    ) {
        interactionRef.get()?.showEditArticle(
            articleInfo,
            resourceInfo
        )
    }

    @Suppress("unused")
    @JavascriptInterface
    fun buryCodePoint(code: String) {
        interactionRef.get()?.buryCodePoint2(code)
    }

    @JavascriptInterface
    fun showBusinessCardView(
        mpId: String,
        mpType: String,
        appId: String,
        tenantId: String,
        token: String,
        tenantName: String,
        dirCreate: String,
        extra: String,
    ) {
        interactionRef.get()?.showBusinessCardView2(
            mpId, mpType, appId,
            tenantId, token, tenantName, dirCreate, extra
        )
    }
}
