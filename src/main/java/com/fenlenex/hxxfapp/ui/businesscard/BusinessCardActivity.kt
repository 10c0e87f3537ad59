/*
 * Hosts the business card navigation graph, passing the launching intent's extras to its start
 * destination. When launched with the dirCreate flag it goes straight to the edit screen instead.
 * It also keeps text at the default font scale and hides the keyboard when a tap lands outside the
 * focused EditText. onCreate must assign navController before onSupportNavigateUp can use it.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.Navigation
import com.fenlenex.hxxfapp.R
import app.businesscard.nav.ShowBusinessCardFragmentDirections

class BusinessCardActivity : AppCompatActivity() {

    lateinit var navController: NavController

    override fun onSupportNavigateUp(): Boolean {
        return navController.navigateUp()
    }

    // Ignores the system font scale so the layouts keep their designed text size
    override fun attachBaseContext(newBase: Context?) {
        val res = newBase?.resources
        // When the scale is already 1 the original context is kept; otherwise a default
        // Configuration is applied through a derived context.
        if (res != null && res.configuration != null && res.configuration.fontScale == 1f) {
            super.attachBaseContext(newBase)
            return
        }
        val config = Configuration()
        config.setToDefaults()
        super.attachBaseContext(newBase?.createConfigurationContext(config))
    }


    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            val v = currentFocus
            if (v is EditText) {
                val outRect = Rect()
                v.getGlobalVisibleRect(outRect)
                // rawX and rawY are screen coordinates, the same space getGlobalVisibleRect fills,
                // so the hit test compares like with like.
                if (!outRect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                    v.clearFocus()
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                }
            }
        }
        // The event is still dispatched after the keyboard is hidden, so the tapped view also
        // receives it.
        return super.dispatchTouchEvent(event)
    }


    override fun onCreate(savedInstanceState: Bundle?)
    {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_business_card)
        // 0 equals RESULT_CANCELED, so the caller sees a cancel unless a later step sets another
        // result.
        this.setResult(0)

        navController = Navigation.findNavController(this, R.id.nav_host_fragment)
        navController.setGraph(R.navigation.nav_business_card, intent.extras)

        if (intent.getBooleanExtra("dirCreate", false)) {
            val navOptions = NavOptions.Builder()
                .setPopUpTo(R.id.fragmentShowBusinessCard, true)
            val directions = ShowBusinessCardFragmentDirections.actionShowBusinessCardFragmentToFragmentEditBusinessCard()
            val token = intent.getStringExtra("Token")
            val tenantId = intent.getStringExtra("TenantId")
            directions.setCompanyName(intent.getStringExtra("TenantName"))
            directions.setTenantId(tenantId)
            directions.setToken(token)
            directions.setId(-1L)

            navController.navigate(directions, navOptions.build())
        }
    }



}
