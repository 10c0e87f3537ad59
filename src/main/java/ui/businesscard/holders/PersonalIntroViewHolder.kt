/*
 * Binds a personal-introduction card: hometown, education, a voice clip and a self-introduction.
 * Each value is set through an observable delegate that redraws its views only when the value
 * actually changes. bind copies a PersonalIntro into these properties. Setting voiceUrl starts
 * async MediaPlayer preparation, whose listeners write voiceDuration; that value switches the
 * voice area between empty, loading and ready. Once the player is prepared, a tap on the voice
 * area toggles playback. While the clip plays, a single-thread scheduler polls every 80 ms, and it
 * resets the icon and cancels itself once playback stops.
 */
package ui.businesscard.holders

import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.attributes.logDebug
import app.util.DebouncedClickListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.fenlenex.hxxfapp.R
import com.ms.square.android.expandabletextview.ExpandableTextView
import com.shehuan.niv.NiceImageView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * Resolves all child views once in init and keeps them for the holder's lifetime.
 */
class PersonalIntroViewHolder(rootView: View) {
    val rootView: View
    val hometownEditView: TextView
    val hometownView: TextView
    val educationEditView: TextView
    val educationDefaultView: TextView
    val educationLayout: LinearLayout
    val schoolView: TextView
    val educationDetailsView: TextView
    val voiceEditView: TextView
    val voiceDefaultView: TextView
    val headerImage: NiceImageView
    val voiceLayout: LinearLayout
    val voicePlayButton: ImageView
    val voiceDisplayLayout: LinearLayout
    val voiceDurationView: TextView
    val introEditView: TextView
    val introView: TextView
    val expandView: TextView
    val expandLayout: LinearLayout
    val expandIcon: ImageView
    val expandableTextView: ExpandableTextView

    /**
     * Each callback runs from a debounced click on its matching edit view; when it is null, the
     * click does nothing.
     */
    var onHometownEdit: (() -> Unit)? = null
    var onEducationEdit: (() -> Unit)? = null
    var onVoiceEdit: (() -> Unit)? = null
    var onIntroEdit: (() -> Unit)? = null

    /**
     * Each delegate's afterChange runs after the new value is stored and skips all work when the
     * value equals the old one. The initial values are empty, so a first bind with blank text
     * leaves the layout as inflated.
     */
    internal var hometown: String by HometownProperty("", this)
    var school: String by SchoolProperty("", this)
    var educationDetails: String by EducationDetailsProperty("", this)
    /**
     * Encodes the voice state. 0 means no clip, -1 means preparing (loading GIF), and a positive
     * value is the clip length in ms. It is set by VoiceUrlProperty and the player listeners,
     * never by bind.
     */
    internal var voiceDuration: Long by VoiceDurationProperty(0L, this)
    var voiceUrl: String by VoiceUrlProperty("", this)
    /**
     * Uri.EMPTY means no avatar and shows the default header drawable.
     */
    var voiceHeader: Uri by AvatarImageObserver(Uri.EMPTY)
    var selfIntro: String by EditableTextObserver("")

    /**
     * Runs onProgressTick. Because it has a single thread, ticks never overlap.
     */
    private val scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

    /**
     * Input for bind. bind ignores its voiceDuration field, because the duration always comes from
     * preparing voiceUrl.
     */
    data class PersonalIntro(
            var hometown: String = "", var school: String = "", var educationDetails: String = "",
            var voiceHeader: Uri = Uri.EMPTY, var voiceDuration: Long = 0L,
            var selfIntro: String = "", var voiceUrl: String = ""
    )

    init {
        this.rootView = rootView
        hometownEditView = rootView.findViewById(R.id.tv_hometown_edit)
        hometownView = rootView.findViewById(R.id.tv_hometown)
        educationEditView = rootView.findViewById(R.id.tv_education_edit)
        educationDefaultView = rootView.findViewById(R.id.tv_education_default)
        educationLayout = rootView.findViewById(R.id.ll_education)
        schoolView = rootView.findViewById(R.id.tv_school)
        educationDetailsView = rootView.findViewById(R.id.tv_education_details)
        voiceEditView = rootView.findViewById(R.id.tv_voice_edit)
        voiceDefaultView = rootView.findViewById(R.id.tv_voice_default)
        headerImage = rootView.findViewById(R.id.niv_header_voice)
        voiceLayout = rootView.findViewById(R.id.ll_voice)
        voicePlayButton = rootView.findViewById(R.id.iv_voice_play)
        voiceDisplayLayout = rootView.findViewById(R.id.ll_voice_display)
        voiceDurationView = rootView.findViewById(R.id.tv_voice_duration)
        introEditView = rootView.findViewById(R.id.tv_intro_edit)
        introView = rootView.findViewById(R.id.tv_intro)
        expandView = rootView.findViewById(R.id.tv_expend)
        expandLayout = rootView.findViewById(R.id.ll_expend)
        expandIcon = rootView.findViewById(R.id.iv_expend)
        expandableTextView = rootView.findViewById(R.id.expand_text_view)

        hometownEditView.setOnClickListener(DebouncedClickListener {
            onHometownEdit?.invoke()
        })

        educationEditView.setOnClickListener(DebouncedClickListener {
            onEducationEdit?.invoke()
        })

        voiceEditView.setOnClickListener(DebouncedClickListener {
            onVoiceEdit?.invoke()
        })

        introEditView.setOnClickListener(DebouncedClickListener {
            onIntroEdit?.invoke()
        })

        // Plain listener without debounce; repeated taps alternate start and stop.
        voiceDisplayLayout.setOnClickListener(::onVoiceDisplayClick)

        expandLayout.setOnClickListener(::onExpandClick)

        // Keeps the separate expand label in step with the library view's own expanded state.
        expandableTextView.setOnExpandStateChangeListener(::onExpandStateChanged)
    }

    /**
     * Each assignment fires its delegate, so bind redraws views and may start or release media
     * preparation. Values equal to the current ones cause no work.
     */
    fun bind(data: PersonalIntro) {
        hometown = data.hometown
        school = data.school
        educationDetails = data.educationDetails
        voiceUrl = data.voiceUrl
        voiceHeader = data.voiceHeader
        selfIntro = data.selfIntro
    }

    /**
     * prepared becomes true only in a prepared listener and is cleared whenever voiceUrl changes,
     * so taps on the voice area are ignored until preparation succeeds.
     */
    internal var mediaPlayer: MediaPlayer? = null
    private var progressTask: ScheduledFuture<*>? = null
    internal var prepared = false

    /**
     * Runs on the scheduler thread, so the UI work is launched on Dispatchers.Main. While the clip
     * is playing, each tick logs the position. The first tick where isPlaying is not true
     * (finished, paused, or the player is null) resets the icon and cancels the task.
     */
    private fun onProgressTick() {
        if (mediaPlayer?.isPlaying == true) {
            GlobalScope.launch(Dispatchers.Main, block = PlaybackProgressLogger(this))
        } else {
            GlobalScope.launch(Dispatchers.Main, block = PlaybackFinishCoroutine(this))
        }
    }

    /**
     * The first run is immediate (delay 0), then one every 80 ms. Each call stores a new future in
     * progressTask, the one stopProgressUpdates cancels.
     */
    fun startProgressUpdates() {
        progressTask = scheduler.scheduleAtFixedRate({
            // 更新进度的代码
            this.onProgressTick()
        }, 0, 80, TimeUnit.MILLISECONDS)
    }

    /**
     * Glide replaces the play button's image with the animated playing GIF; resetPlayIcon swaps it
     * back.
     */
    fun showPlayingAnimation() {
        Glide.with(voiceDisplayLayout)
            .asGif()
            .load(R.drawable.anim_voice_playing)
            .into(voicePlayButton)
    }

    internal fun showLoadingAnimation() {
        Glide.with(voiceDisplayLayout)
            .asGif()
            .load(R.drawable.anim_loading)
            .into(voicePlayButton)
    }

    internal fun stopProgressUpdates() {
        // Returns early only when the task is both cancelled and done. Otherwise cancel(true) also
        // interrupts a tick in progress. A null task skips both the check and the cancel.
        if (progressTask?.isCancelled == true && progressTask?.isDone == true) return

        progressTask?.cancel(true)
    }

    /**
     * Stops a running GIF before swapping in the static play icon.
     */
    fun resetPlayIcon() {
        if (voicePlayButton.drawable is GifDrawable) {
            val animationDrawable = voicePlayButton.drawable as GifDrawable
            if (animationDrawable.isRunning) {
                animationDrawable.stop()
            }
        }
        voicePlayButton.setImageResource(R.drawable.ic_voice_play)
    }

    /**
     * Stops the GIF but leaves its drawable in place, unlike resetPlayIcon.
     */
    internal fun stopVoiceAnimation() {
        if (voicePlayButton.drawable is GifDrawable) {
            val animationDrawable = voicePlayButton.drawable as GifDrawable
            if (animationDrawable.isRunning) {
                animationDrawable.stop()
            }
        }
    }

    private inner class HometownProperty(initialValue: String, private val holder: PersonalIntroViewHolder)
        : ObservableProperty<String>(initialValue) {

        override fun afterChange(property: KProperty<*>, oldValue: String, newValue: String) {
            if (oldValue != newValue) {
                if (newValue.isBlank()) {
                    holder.hometownEditView.text = "添加"
                    holder.hometownView.text = ""
                } else {
                    holder.hometownEditView.text = "编辑"
                    // holder.hometown already returns newValue here, because afterChange runs
                    // after the value is stored.
                    holder.hometownView.text = holder.hometown
                }
            }
        }
    }

    private inner class SchoolProperty(initialValue: String, private val holder: PersonalIntroViewHolder)
        : ObservableProperty<String>(initialValue) {

        override fun afterChange(property: KProperty<*>, oldValue: String, newValue: String) {
            if (oldValue != newValue) {
                // A blank school hides the whole education block, details included, and shows the
                // default view. educationDetailsView text is updated only by its own property.
                if (newValue.isBlank()) {
                    holder.educationEditView.text = "添加"
                    holder.educationDefaultView.visibility = View.VISIBLE
                    holder.educationLayout.visibility = View.GONE
                } else {
                    holder.educationDefaultView.visibility = View.GONE
                    holder.educationLayout.visibility = View.VISIBLE
                    holder.educationEditView.text = "编辑"
                    holder.schoolView.text = newValue
                }
            }
        }
    }

    private inner class EducationDetailsProperty(initialValue: String, private val holder: PersonalIntroViewHolder)
        : ObservableProperty<String>(initialValue) {

        override fun afterChange(property: KProperty<*>, oldValue: String, newValue: String) {
            if (oldValue != newValue) {
                holder.educationDetailsView.text = newValue
            }
        }
    }

    private inner class VoiceDurationProperty(initialValue: Long, private val holder: PersonalIntroViewHolder)
        : ObservableProperty<Long>(initialValue) {

        /**
         * Worked cases: 0 shows the default view. -1 shows the voice layout with an empty duration
         * and the loading GIF. 65400 shows 65'' (integer division of ms by 1000) with the static
         * play icon.
         */
        override fun afterChange(property: KProperty<*>, oldValue: Long, newValue: Long) {
            if (oldValue != newValue) {
                if (newValue == 0L) {
                    holder.voiceEditView.text = "添加"
                    holder.voiceDefaultView.visibility = View.VISIBLE
                    holder.voiceLayout.visibility = View.GONE
                    holder.stopVoiceAnimation()
                } else {
                    holder.voiceDefaultView.visibility = View.GONE
                    holder.voiceLayout.visibility = View.VISIBLE
                    holder.voiceEditView.text = "编辑"
                    if (newValue > 0L) {
                        holder.voiceDurationView.text = "${(newValue) / 1000}''"
                        holder.stopVoiceAnimation()
                        holder.resetPlayIcon()
                    } else {
                        holder.voiceDurationView.text = ""
                        holder.showLoadingAnimation()
                    }
                }
            }
        }
    }

    private inner class VoiceUrlProperty(initialValue: String, private val holder: PersonalIntroViewHolder)
        : ObservableProperty<String>(initialValue) {

        override fun afterChange(property: KProperty<*>, oldValue: String, newValue: String) {
            // A blank URL tears down playback: it stops polling, releases and drops the player so
            // the next URL builds a new one, and sets duration to 0. A non-blank URL sets duration
            // to -1 to show loading, and the prepared or error listener later replaces that value.
            if (oldValue != newValue) {
                if (newValue.isBlank()) {
                    holder.prepared = false
                    holder.stopProgressUpdates()
                    holder.mediaPlayer?.release()
                    holder.mediaPlayer = null
                    holder.voiceDuration = 0L
                } else {
                    holder.prepared = false
                    holder.voiceDuration = -1L
                    // The first URL creates and configures a player. Later URLs reuse it, with the
                    // ...2 listeners replacing the earlier ones.
                    if (mediaPlayer == null) {
                        mediaPlayer = MediaPlayer().apply {
                            // 创建媒体播放器并设置数据源
                            setAudioAttributes(
                                    AudioAttributes.Builder()
                                            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                            .build()
                            )
                            setDataSource(holder.voiceLayout.context, Uri.parse(newValue))
                            // 设置准备监听器
                            setOnPreparedListener(PlayerPreparedListener(holder))
                            // 设置错误监听器
                            setOnErrorListener(PlayerErrorListener(holder))
                            // 准备媒体播放器
                            prepareAsync() // 使用异步方式准备
                        }
                    } else {
                        mediaPlayer?.apply {
                            // reset() stops any playback and returns the player to the idle state,
                            // which setDataSource requires.
                            reset()
                            setDataSource(holder.voiceLayout.context, Uri.parse(newValue))
                            // 设置准备监听器
                            setOnPreparedListener(PlayerPreparedListener2(holder))
                            // 设置错误监听器
                            setOnErrorListener(PlayerErrorListener2(holder))
                            // 准备媒体播放器
                            prepareAsync() // 使用异步方式准备
                        }
                    }
                }
            }
        }
    }

    /**
     * When prepared but not playing, it starts playback, the GIF and polling. When prepared and
     * playing, it stops polling, restores the icon, pauses and seeks to 0, so the tap acts as stop
     * rather than pause. When not prepared, nothing happens.
     */
    private fun onVoiceDisplayClick(view: View) {
        if (prepared && mediaPlayer?.isPlaying == false) {
            mediaPlayer?.start()
            showPlayingAnimation()
            startProgressUpdates()
        } else if (prepared) {
            stopProgressUpdates()
            resetPlayIcon()
            mediaPlayer?.pause()
            mediaPlayer?.seekTo(0)
        }
    }

    private fun onExpandClick(view: View) {
        // Redirects a tap on the outer expand control to a click on the library's inner text view
        // with id expandable_text.
        expandableTextView.findViewById<TextView>(R.id.expandable_text).performClick()
    }

    private fun onExpandStateChanged(textView: TextView?, isExpanded: Boolean) {
        // One fixed label for expanded and another for collapsed.
        expandView.text = if (isExpanded) "收起" else "展开"
    }

    inner class AvatarImageObserver(initialValue: Uri) : ObservableProperty<Uri>(initialValue) {
        override fun afterChange(
            property: KProperty<*>,
            oldValue: Uri,
            newValue: Uri
        ) {
            if (oldValue != newValue) {
                // Uri.EMPTY sets the default drawable directly. Any other Uri loads through Glide,
                // with the same drawable as placeholder and error image.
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
                // A blank intro shows introView, clears the expandable text and returns without
                // launching ExpandVisibilityTask.
                if (newValue.isBlank()) {
                    introEditView.text = "添加"
                    introView.visibility = View.VISIBLE
                    expandableTextView.text = ""
                    return
                } else {
                    introView.visibility = View.GONE
                    introEditView.text = "编辑"
                    expandableTextView.text = newValue
                    // Launched on Main after the new text is set. From the main thread the
                    // coroutine is dispatched rather than run inline, so it runs in a later
                    // main-thread pass.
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
        /**
         * Writing a real duration moves voiceDuration off -1 into the ready state. Setting
         * prepared afterwards is what lets taps start playback.
         */
        override fun onPrepared(mp: MediaPlayer) {
            //录音的总时长
            val durationMs = mp.duration.toLong()
            holder.voiceDuration = durationMs
            holder.prepared = true
        }
    }

    class PlayerPreparedListener2(val holder: PersonalIntroViewHolder) :
        MediaPlayer.OnPreparedListener {
        /**
         * Same behaviour as PlayerPreparedListener; attached when an existing player is reused.
         */
        override fun onPrepared(mp: MediaPlayer) {
            //录音的总时长
            val durationMs = mp.duration.toLong()
            holder.voiceDuration = durationMs
            holder.prepared = true
        }
    }

    class PlaybackProgressLogger(val holder: PersonalIntroViewHolder) :
        suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            // Position in ms, or 0 if the player was dropped between the tick and this dispatch.
            val durationMs = holder.mediaPlayer?.currentPosition ?: 0
            "currentPosition durationMs = $durationMs".logDebug()
        }
    }

    class PlaybackFinishCoroutine(val holder: PersonalIntroViewHolder) :
        suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            // Runs on Main: restores the static icon, then cancels the polling task that launched
            // it.
            holder.resetPlayIcon()
            holder.stopProgressUpdates()
        }
    }

    class PlayerErrorListener(val holder: PersonalIntroViewHolder) :
        MediaPlayer.OnErrorListener {
        /**
         * Setting duration to 0 hides the voice area and shows the default view. prepared stays
         * false, so taps do nothing.
         */
        override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
            //录音的总时长
            val durationMs = 0L
            holder.voiceDuration = durationMs
            // note:true是处理完成，false会调用播放完成回调
            return false
        }
    }

    class PlayerErrorListener2(val holder: PersonalIntroViewHolder) :
        MediaPlayer.OnErrorListener {
        /**
         * Same behaviour as PlayerErrorListener; attached when an existing player is reused.
         */
        override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
            //录音的总时长
            val durationMs = 0L
            holder.voiceDuration = durationMs
            // note:true是处理完成，false会调用播放完成回调
            return false
        }
    }
}
