/*
 * Full-screen activity that shows one photo from a URI passed in the launch intent. onCreate sets
 * the layout, styles the system bars, then loads the image into the preview view with Glide. When
 * a transition name is supplied, it postpones the shared-element enter transition and resumes it
 * from the Glide listener once the load ends, whether it succeeds or fails. The companion starters
 * build the intent that carries the URI.
 */
package com.fenlenex.hxxfapp.ui.businesscard

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatImageView

import app.push.click.BaseActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.fenlenex.hxxfapp.R

import com.gyf.immersionbar.ImmersionBar

class PhotoPreviewActivity : BaseActivity() {
    /**
     * Per-id view lookup cache; getOrPut does not keep null results, so an id missing from the
     * layout is searched again on each call.
     */
    private val viewCache: MutableMap<Int, View?> = mutableMapOf()
    @Suppress("SameParameterValue")
    private fun <T : View?> findCachedViewById(id: Int): T? {
        return viewCache.getOrPut(id) {
            findViewById(id)
        } as T?
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_preview)

        ImmersionBar.with(this).apply {
            barColor(R.color.colorPrimaryDark)
            statusBarDarkFont(true)
            fitsSystemWindows(true)
            init()
        }

        val transitionName = intent.getStringExtra(EXTRA_TRANSITION_NAME)
        // A missing URI extra throws NullPointerException here, so every launch must supply it.
        val photoUri = intent.getParcelableExtra<Uri>(EXTRA_PHOTO_URI)!!

        val requestBuilder: RequestBuilder<Drawable> = if (transitionName != null) {
            // Hold the shared element transition until the image has loaded or failed
            supportPostponeEnterTransition()
            findCachedViewById<AppCompatImageView>(R.id.photoPreviewImage)!!.transitionName = transitionName
            Glide.with(this)
                .load(photoUri)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Resume even on failure, or the screen would stay postponed; returning
                        // false lets Glide still apply its own error handling to the target.
                        supportStartPostponedEnterTransition()
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        supportStartPostponedEnterTransition()
                        // Returning false lets Glide set the drawable into the view itself.
                        return false
                    }
                })
        } else {
            Glide.with(this)
                .load(photoUri)
        }
        requestBuilder.into(findCachedViewById<AppCompatImageView>(R.id.photoPreviewImage)!!)
    }

    companion object {
        private const val EXTRA_PHOTO_URI = "EXTRA_PHOTO_URI"
        private const val EXTRA_TRANSITION_NAME = "EXTRA_TRANSITION_NAME"

        /**
         * Only the photo URI is sent, so the preview opens without a shared-element transition.
         */
        fun startFromActivity(fromContext: Activity, photoUri: Uri) {
            fromContext.startActivity(
                Intent(fromContext, PhotoPreviewActivity::class.java)
                    .putExtra(EXTRA_PHOTO_URI, photoUri)
            )
        }

        fun startFromContext(fromContext: Context, photoUri: Uri) {
            fromContext.startActivity(
                Intent(fromContext, PhotoPreviewActivity::class.java)
                    .putExtra(EXTRA_PHOTO_URI, photoUri)
            )
        }
    }
}
