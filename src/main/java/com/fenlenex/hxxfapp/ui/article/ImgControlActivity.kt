/*
 * Screen for one paragraph image: shows the image passed as the intent data and returns a result
 * to the caller. Delete returns needDelete=true with no data. Replace opens the system image
 * picker and returns the picked Uri with needDelete=false. The delete button appears only when the
 * caller allows it through start.
 */
package com.fenlenex.hxxfapp.ui.article

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.push.click.BaseActivity
import com.bumptech.glide.Glide
import com.fenlenex.hxxfapp.R

/**
 * 段落图片:查看,更换(返回新图片 Uri)或删除(返回 needDelete)
 */
class ImgControlActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_img_control)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        // A missing data Uri becomes Uri.EMPTY, and nothing is loaded into the view.
        val image = intent.data ?: Uri.EMPTY
        if (image != Uri.EMPTY) {
            Glide.with(this).load(image).placeholder(R.drawable.ic_img_default).into(findViewById<ImageView>(R.id.iv_img))
        }
        findViewById<View>(R.id.btn_delete).apply {
            // Hidden unless the caller passed canDelete=true. A missing extra defaults to false.
            visibility = if (intent.getBooleanExtra(EXTRA_CAN_DELETE, false)) View.VISIBLE else View.GONE
            setOnClickListener {
                setResult(Activity.RESULT_OK, Intent().putExtra("needDelete", true))
                finish()
            }
        }
        findViewById<View>(R.id.btn_replace).setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_PICK)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful pick that carries a Uri closes the screen. Cancelling the picker
        // leaves it open.
        if (requestCode == REQUEST_PICK && resultCode == Activity.RESULT_OK && data?.data != null) {
            setResult(Activity.RESULT_OK, Intent().setData(data.data).putExtra("needDelete", false))
            finish()
        }
    }

    companion object {
        private const val EXTRA_CAN_DELETE = "canDelete"
        private const val REQUEST_PICK = 1

        /**
         * Starts from the fragment so the result is delivered to that fragment's onActivityResult
         * under the given requestCode.
         */
        fun start(fragment: Fragment, image: Uri, canDelete: Boolean, requestCode: Int) {
            fragment.startActivityForResult(
                Intent(fragment.requireContext(), ImgControlActivity::class.java)
                    .setData(image)
                    .putExtra(EXTRA_CAN_DELETE, canDelete),
                requestCode
            )
        }
    }
}
