/*
 * Hosts one navigation graph whose start screen is chosen from an integer "type" extra, and
 * returns a result to the screen that launched it. The companion launchers put "type" and, where
 * needed, "id", "tag", "defaultPhone" and "customerLeaveInfoId" into the intent. All launchers
 * share one timestamp, so two launches within a second are dropped. onCreate first sets a default
 * canceled result with errorCode "200", then builds the graph and registers a local push receiver,
 * which onDestroy unregisters. The tenant, scan and job-article callbacks replace that result with
 * their own errorCode and finish, so the caller reads errorCode to tell why the screen closed.
 */
package com.fenlenex.hxxfapp.ui.client

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.NavController
import androidx.navigation.Navigation
import app.attributes.logMessage
import app.log.LogFileHelper
import app.push.click.HandlePushClickActivity
import app.util.ThemeManager
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.fenlenex.hxxfapp.R
import com.gyf.immersionbar.ImmersionBar

class ClientActivity : HandlePushClickActivity() {

    /**
     * Receives local broadcasts only; it is registered through LocalBroadcastManager at the end of
     * onCreate. A payload containing a log-writer switch toggles file logging. Any other payload
     * is wrapped into a JSON string that is only logged here.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) return

            when(intent.action){
                "com.fenlenex.hxxfapp.ACTION_NOTIFY_PUSH"->{
                    // A missing content type counts as "STRING", so a bare "push_extras" value is
                    // treated as a plain message.
                    val contentType = intent.getStringExtra("push_content_type") ?: "STRING"
                    val extra = intent.getStringExtra("push_extras") ?: ""
                    logMessage("NotifyReceiver extra: $extra", "ChatActivity")
                    // A blank payload is ignored before any branch runs, so no JSON is built for
                    // it.
                    if(extra.isBlank()) return
                    // For "STRING", the raw text is nested under "data". For any other type, the
                    // payload itself must be a JSON object and gains the two flags at its top
                    // level. Example: extra {"a":1} with type "JSON" gives
                    // {"a":1,"contentType":"JSON","isNotifyClick":false}.
                    val json = when(contentType){
                        "STRING"->{//属于普通消息
                            JsonObject().apply {
                                addProperty("contentType", contentType)
                                addProperty("isNotifyClick",false)
                                addProperty("data",extra)
                            }.toString()
                        }

                        else->{//只是属于其他特殊处理
                            when{
                                // The switch checks are substring matches on the whole payload and
                                // run before JSON parsing, so they also fire when the marker sits
                                // inside a larger text. The ON check is tested first.
                                extra.contains("LOG_ANDROID_WRITER_ON")->{
                                    LogFileHelper.setWriteEnabled(true)
                                    return
                                }
                                extra.contains("LOG_ANDROID_WRITER_OFF")->{
                                    LogFileHelper.setWriteEnabled(false)
                                    return
                                }
                                else->{//json消息
                                    // A payload that is not a JSON object makes parse or
                                    // asJsonObject throw inside onReceive.
                                    JsonParser().parse(extra).asJsonObject.apply {
                                        addProperty("contentType", contentType)
                                        addProperty("isNotifyClick",false)
                                    }.toString()
                                }
                            }

                        }
                    }
                    logMessage("onReceive json = $json", "ChatActivity")
                }
            }
        }
    }

    companion object{
        /**
         * Epoch milliseconds of the last accepted launch, shared by every launcher below. Because
         * it lives in the companion, it covers launches from any caller.
         */
        private var lastStartTime = 0L

        /**
         * Opens the mark-clue screen: type 0 falls to the else branch in onCreate. The result
         * comes back to the calling activity's onActivityResult.
         */
        fun startMarkClueTaskForResult(fromContext:Activity, id: String, tag: String,customerLeaveInfoId: String, requestCode: Int){
            val currentTime = System.currentTimeMillis()
            val offset = currentTime-lastStartTime

            // Debounce example: an accepted launch at 10_000 ms stores 10_000, so a call at 10_600
            // (offset 600) returns silently and one at 11_000 (offset 1000) goes through. A
            // rejected call does not move the timestamp.
            if(offset<1000L){
                return
            }
            lastStartTime = currentTime
            logMessage("startMarkClueTaskForResult preStartTime = $lastStartTime", "ChatActivity")
            val intent = Intent(fromContext, ClientActivity::class.java).apply {
                putExtra("type", 0)
                // Only non-blank, all-digit ids pass through. "123" stays "123", while "12a" or ""
                // become "-1". The isNotBlank check also matters because TextUtils.isDigitsOnly
                // returns true for an empty string.
                putExtra("id",if(id.isNotBlank() && TextUtils.isDigitsOnly(id)) id else "-1")
                putExtra("tag", tag)
                putExtra("defaultPhone","")
                putExtra("customerLeaveInfoId",customerLeaveInfoId)
            }
            fromContext.startActivityForResult(intent, requestCode)
        }

        /**
         * Fragment variant of the mark-clue launcher. It also passes a caller-supplied default
         * phone, and the result goes to the fragment's onActivityResult rather than the
         * activity's.
         */
        fun startMarkClueTaskFromFragment(fromFragment: Fragment, id: String, tag: String,customerLeaveInfoId: String, defaultPhone: String, requestCode: Int){
            val currentTime = System.currentTimeMillis()
            val offset = currentTime-lastStartTime

            if(offset<1000L){
                return
            }
            lastStartTime = currentTime
            logMessage("startMarkClueTaskForResult preStartTime = $lastStartTime", "ChatActivity")
            val intent = Intent(fromFragment.requireContext(), ClientActivity::class.java).apply {
                putExtra("type", 0)
                putExtra("id",if(id.isNotBlank() && TextUtils.isDigitsOnly(id)) id else "-1")
                putExtra("tag", tag)
                putExtra("defaultPhone",defaultPhone)
                putExtra("customerLeaveInfoId",customerLeaveInfoId)
            }
            fromFragment.startActivityForResult(intent, requestCode)
        }

        /**
         * Opens client details (type 1). Unlike the mark-clue launchers, the id is passed
         * unchanged.
         */
        fun startClientDetailsForResult(fromContext: Activity, id: String, tag: String, requestCode: Int){
            val currentTime = System.currentTimeMillis()
            val offset = currentTime - lastStartTime

            if(offset < 1000L){
                return
            }
            lastStartTime = currentTime
            logMessage("startClientDetailsForResult preStartTime = $lastStartTime", "ChatActivity")
            val intent = Intent(fromContext, ClientActivity::class.java).apply {
                putExtra("type", 1)
                putExtra("id",id)
                putExtra("tag",tag)
            }
            fromContext.startActivityForResult(intent, requestCode)
        }

        /**
         * Fragment variant of the client-details launcher. requireContext throws if the fragment
         * is not attached.
         */
        fun startClientDetailsFromFragment(fromFragment: Fragment, id: String, tag: String, requestCode: Int){
            val currentTime = System.currentTimeMillis()
            val offset = currentTime - lastStartTime

            if(offset < 1000L){
                return
            }
            lastStartTime = currentTime
            logMessage("startClientDetailsForResult preStartTime = $lastStartTime", "ChatActivity")
            val intent = Intent(fromFragment.requireContext(), ClientActivity::class.java).apply {
                putExtra("type", 1)
                putExtra("id",id)
                putExtra("tag",tag)
            }
            fromFragment.startActivityForResult(intent, requestCode)
        }

        /**
         * Opens clue details (type 2) with the id and tag passed unchanged.
         */
        fun startClueDetailsForResult(fromContext: Activity, id: String, tag: String, requestCode: Int){
            val currentTime = System.currentTimeMillis()
            val offset = currentTime - lastStartTime

            if(offset < 1000L){
                return
            }
            lastStartTime = currentTime
            logMessage("startClientDetailsForResult preStartTime = $lastStartTime", "ChatActivity")
            val intent = Intent(fromContext, ClientActivity::class.java).apply {
                putExtra("type", 2)
                putExtra("id",id)
                putExtra("tag",tag)
            }
            fromContext.startActivityForResult(intent, requestCode)
        }
        /**
         * The search (3), clue list (4) and clue pack list (5) launchers carry only "type", so the
         * start fragment gets no id or tag.
         */
        fun startClientSearchForResult(fromContext: Activity, requestCode: Int){
            val currentTime = System.currentTimeMillis()
            val offset = currentTime - lastStartTime

            if(offset < 1000L){
                return
            }
            lastStartTime = currentTime
            logMessage("startClientSearchForResult preStartTime = $lastStartTime", "ChatActivity")
            val intent = Intent(fromContext, ClientActivity::class.java).apply {
                putExtra("type", 3)
            }
            fromContext.startActivityForResult(intent, requestCode)
        }

        fun startClueListForResult(fromContext: Activity, requestCode: Int){
            val currentTime = System.currentTimeMillis()
            val offset = currentTime - lastStartTime

            if(offset < 1000L){
                return
            }
            lastStartTime = currentTime
            logMessage("startClientSearchForResult preStartTime = $lastStartTime", "ChatActivity")
            val intent = Intent(fromContext, ClientActivity::class.java).apply {
                putExtra("type", 4)
            }
            fromContext.startActivityForResult(intent, requestCode)
        }


        fun startCluePackListForResult(fromContext: Activity, requestCode: Int){
            val currentTime = System.currentTimeMillis()
            val offset = currentTime - lastStartTime

            if(offset < 1000L){
                return
            }
            lastStartTime = currentTime
            logMessage("startClientSearchForResult preStartTime = $lastStartTime", "ChatActivity")
            val intent = Intent(fromContext, ClientActivity::class.java).apply {
                putExtra("type", 5)
            }
            fromContext.startActivityForResult(intent, requestCode)
        }

        /**
         * Uses startActivity, so no result is delivered to the caller. This is the launcher
         * onSameTenantMessage uses.
         */
        fun startCluePackListNotiActivity(fromContext: Activity){
            val currentTime = System.currentTimeMillis()
            val offset = currentTime - lastStartTime

            if(offset < 1000L){
                return
            }
            lastStartTime = currentTime
            logMessage("startClientSearchForResult preStartTime = $lastStartTime", "ChatActivity")
            val intent = Intent(fromContext, ClientActivity::class.java).apply {
                putExtra("type", 6)
            }
            fromContext.startActivity(intent)
        }

        /**
         * Same screen as above (type 6), but started for a result.
         */
        fun startCluePackListNotiForResult(fromContext: Activity, requestCode: Int){
            val currentTime = System.currentTimeMillis()
            val offset = currentTime - lastStartTime

            if(offset < 1000L){
                return
            }
            lastStartTime = currentTime
            logMessage("startClientSearchForResult preStartTime = $lastStartTime", "ChatActivity")
            val intent = Intent(fromContext, ClientActivity::class.java).apply {
                putExtra("type", 6)
            }
            fromContext.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Each of these callbacks overwrites the default result from onCreate and finishes. The result
     * is still RESULT_CANCELED, so callers tell the cases apart by errorCode: "-2000" tenant,
     * "-2001" scan, "-2002" job article.
     */
    override fun onTenantConfirmed(tenantId: String, code: String) {
        setResult(Activity.RESULT_CANCELED, Intent()
            .putExtra("errorCode", "-2000")
            .putExtra("tenantId", tenantId)
            .putExtra("code", code))
        finish()
    }

    override fun onJobArticleClick(wholeJson: String) {
        setResult(Activity.RESULT_CANCELED, Intent()
            .putExtra("errorCode", "-2002")
            .putExtra("json", wholeJson))
        finish()
    }

    override fun onScanResult(wholeJson: String) {
        setResult(Activity.RESULT_CANCELED, Intent()
            .putExtra("errorCode", "-2001")
            .putExtra("json", wholeJson))
        finish()
    }

    /**
     * When another screen of this activity is showing, this opens a further instance at the
     * notification pack list. It passes the shared one-second debounce, so a message arriving
     * right after another launch is dropped.
     */
    override fun onSameTenantMessage(wholeJson: String) {
        // 当前不在通知线索包列表页时才打开
        if (navController.currentDestination?.id != R.id.cluePackListNotiFragment) {
            startCluePackListNotiActivity(this)
        }
    }

    /**
     * Read from the intent in onCreate and echoed back in the default result as "{}" when blank.
     */
    var tag = ""
        private set
    /**
     * Echoed back in the default result that onCreate sets, as "{}" when blank.
     */
    var extra = ""

    /**
     * Assigned in onCreate. onSupportNavigateUp and onSameTenantMessage touch it, so they must not
     * run before onCreate.
     */
    private lateinit var navController: NavController

    /**
     * 兼容高版本APP增大字体的问题
     */
    override fun attachBaseContext(newBase: Context?) {
        // Any scale other than 1 swaps in a default Configuration, whose font scale is 1, so the
        // system font-size setting is not applied to this activity. Example: a user scale of 1.3
        // is dropped and text renders at 1.0.
        val needAdapt = newBase?.resources?.configuration?.fontScale != 1f
        if (needAdapt) {
            val configuration = Configuration().apply { setToDefaults() }
            val context = newBase?.createConfigurationContext(configuration)
            super.attachBaseContext(context)
        } else super.attachBaseContext(newBase)
    }

    /**
     * 处理输入框之外的触摸事件，如果有焦点的话，就清除焦点。
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Only the start of a gesture is checked, so moves and lifts inside a drag do not clear
        // focus.
        if (event.action == MotionEvent.ACTION_DOWN) {
            currentFocus?.let {
                if (it is EditText) {
                    val r = Rect()
                    it.getGlobalVisibleRect(r)
                    // A touch outside the focused field's visible bounds drops focus and hides the
                    // keyboard. A touch inside leaves both alone.
                    if (!r.contains(event.rawX.toInt(), event.rawY.toInt())) {
                        it.clearFocus()
                        val im = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        im.hideSoftInputFromWindow(it.windowToken, 0)
                    }
                }
            }
        }
        // The event is always passed on, so the touched view still gets the tap that dismissed the
        // keyboard.
        return super.dispatchTouchEvent(event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The theme is applied before setContentView so the inflated layout picks it up.
        setTheme(ThemeManager.getThemeStyle())
        setContentView(R.layout.activity_common)
        val bar = ImmersionBar.with(this)
        bar.barColor(R.color.colorPrimaryDark)
        bar.fitsSystemWindows(true)
        bar.statusBarDarkFont(true)
        bar.init()

        // The layout must contain a NavHostFragment with id nav_host_fragment, or this call
        // throws.
        navController = Navigation.findNavController(this, R.id.nav_host_fragment)

        tag = intent.getStringExtra("tag") ?: ""

        // Set before any screen runs, so a plain back press returns RESULT_CANCELED with errorCode
        // "200" and the tag. Blank values are sent as "{}".
        setResult(Activity.RESULT_CANCELED,
            Intent().putExtra("errorCode", "200")
                .putExtra("tag", if(tag.isBlank()) "{}" else tag)
                .putExtra("extra", if(extra.isBlank()) "{}" else extra))

        // A missing "type" defaults to 1, client details. Type 0 from the mark-clue launchers and
        // any unknown number reach the else branch.
        val type = intent.getIntExtra("type", 1)

        // Every branch inflates the same graph and differs only in its start destination.
        when(type){
            1->{
                navController.navInflater.inflate(R.navigation.nav_client).also {
                    it.setStartDestination(R.id.clientDetailsFragment)
                }.let { graph ->
                    navController.setGraph(graph, intent.extras?.apply {
                        putBoolean("needRefresh", true)
                    })
                }
            }

            2->{
                navController.navInflater.inflate(R.navigation.nav_client).also {
                    it.setStartDestination(R.id.clueDetailsFragment)
                }.let { graph ->
                    navController.setGraph(graph, intent.extras?.apply {
                        putBoolean("needRefresh", true)
                    })
                }
            }

            3->{
                navController.navInflater.inflate(R.navigation.nav_client).also {
                    it.setStartDestination(R.id.clientSearchFragment)
                }.let { graph ->
                    navController.setGraph(graph,intent.extras?.apply {
                        putBoolean("needRefresh", true)
                    })
                }
            }

            4->{
                navController.navInflater.inflate(R.navigation.nav_client).also {
                    it.setStartDestination(R.id.clueListFragment)
                }.let { graph ->
                    navController.setGraph(graph,intent.extras?.apply {
                        putBoolean("needRefresh", true)
                    })
                }
            }
            5->{
                navController.navInflater.inflate(R.navigation.nav_client).also {
                    it.setStartDestination(R.id.cluePackListFragment)
                }.let { graph ->
                    navController.setGraph(graph,intent.extras?.apply {
                        putBoolean("needRefresh", true)
                    })
                }
            }

            6->{
                navController.navInflater.inflate(R.navigation.nav_client).also {
                    it.setStartDestination(R.id.cluePackListNotiFragment)
                }.let { graph ->
                    navController.setGraph(graph,intent.extras?.apply {
                        putBoolean("needRefresh", true)
                    })
                }
            }

            else->{
                navController.navInflater.inflate(R.navigation.nav_client).also {
                    it.setStartDestination(R.id.clientMarkClueFragment)
                }.let { graph ->
                    navController.setGraph(graph, intent.extras?.apply {
                        putBoolean("needRefresh", true)
                    })
                }
            }
        }

        val intentFilter = IntentFilter()
        intentFilter.addAction("com.fenlenex.hxxfapp.ACTION_NOTIFY_PUSH")
        // Registered last, after the graph is set. The receiver stays active until onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter)
    }

    override fun onDestroy() {
        setSupportActionBar(null)

        // Unregistering is wrapped so a failure here cannot stop super.onDestroy from running.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()

        logMessage("onDestroy", "ChatActivity")
    }

    override fun onSupportNavigateUp(): Boolean {
        // Pops the graph's back stack. It returns false at the start destination, leaving up
        // navigation to the default handling.
        return navController.navigateUp()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        logMessage("onNewIntent", "ChatActivity")
        // Makes getIntent return the new intent for later reads. onCreate does not run again, so
        // the graph and tag built from the first intent stay as they are.
        setIntent(intent)
    }

    override fun onRestart() {
        super.onRestart()
        logMessage("onRestart", "ChatActivity")
    }

    /**
     * The lifecycle overrides from here on add only log lines, tagged "ChatActivity" like the rest
     * of this activity.
     */
    override fun onResume() {
        super.onResume()
        logMessage("onResume", "ChatActivity")
    }

    override fun onStart() {
        super.onStart()


        logMessage("onStart", "ChatActivity")
    }

    override fun onStop() {
        super.onStop()
        logMessage("onStop", "ChatActivity")
    }


}
