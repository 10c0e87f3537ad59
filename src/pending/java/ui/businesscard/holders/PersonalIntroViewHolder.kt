package ui.businesscard.holders

import android.media.MediaPlayer
import android.net.Uri
import android.view.View
import app.attributes.logDebug
import com.bumptech.glide.Glide
import com.fenlenex.hxxfapp.R
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PersonalIntroViewHolder {
    inner class AvatarImageObserver(initialValue: Uri?) : ObservableProperty<Uri?>(initialValue) {
        override fun afterChange(
            property: KProperty<*>,
            oldValue: Uri?,
            newValue: Uri?
        ) {
            if (oldValue != newValue) {
                if (newValue == Uri.EMPTY) {
                    headerImage.setImageResource(R.drawable.ic_header_default)
                } else {
                    Glide.with(rootView)
                        .load(newValue)
                        .placeholder(R.drawable.ic_header_default)
                        .error(R.drawable.ic_header_default)
                        .into(headerImage)
                }
            }
        }
    }

    inner class EditableTextObserver(initialValue: String) :
        ObservableProperty<String>(initialValue) {
        override fun afterChange(
            property: KProperty<*>,
            oldValue: String,
            newValue: String
        ) {
            if (oldValue != newValue) {
                if (newValue.isBlank()) {
                    introEditView.text = "添加"
                    introView.visibility = View.VISIBLE
                    expandableTextView.text = ""
                    return
                } else {
                    introView.visibility = View.GONE
                    introEditView.text = "编辑"
                    expandableTextView.text = newValue
                    GlobalScope.launch(
                        Dispatchers.Main,
                        block = ExpandVisibilityTask(this@PersonalIntroViewHolder)
                    )
                }
            }
        }

    }

    class PlayerPreparedListener(val holder: PersonalIntroViewHolder) :
        MediaPlayer.OnPreparedListener {
        override fun onPrepared(mp: MediaPlayer) {
            //录音的总时长
            val durationMs = mp.duration.toLong()
            applyVoiceDuration(holder = holder, durationMs)
            setPrepared(holder = holder, true)
        }
    }

    class PlayerPreparedListener2(val holder: PersonalIntroViewHolder) :
        MediaPlayer.OnPreparedListener {
        override fun onPrepared(mp: MediaPlayer) {
            //录音的总时长
            val durationMs = mp.duration.toLong()
            applyVoiceDuration(holder = holder, durationMs)
            setPrepared(holder = holder, true)
        }
    }

    class PlaybackProgressLogger(val holder: PersonalIntroViewHolder) :
        suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            val durationMs = playerOf(holder)?.currentPosition ?: 0
            "currentPosition durationMs = $durationMs".logDebug()
        }
    }

    class PlaybackFinishCoroutine(val holder: PersonalIntroViewHolder) :
        suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            holder.resetPlayIcon()
            stopProgressOf(holder)
        }
    }

    class PlayerErrorListener(val holder: PersonalIntroViewHolder) :
        MediaPlayer.OnErrorListener {
        override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
            //录音的总时长
            val durationMs = 0L
            applyVoiceDuration(holder = holder, durationMs)
            // note:true是处理完成，false会调用播放完成回调
            return false
        }
    }

    class PlayerErrorListener2(val holder: PersonalIntroViewHolder) :
        MediaPlayer.OnErrorListener {
        override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
            //录音的总时长
            val durationMs = 0L
            applyVoiceDuration(holder = holder, durationMs)
            // note:true是处理完成，false会调用播放完成回调
            return false
        }
    }
}
