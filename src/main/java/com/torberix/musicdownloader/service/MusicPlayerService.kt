package com.torberix.musicdownloader.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer
import android.media.audiofx.Virtualizer
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.CountDownTimer
import android.os.IBinder
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.NotificationCompat
import androidx.media.app.NotificationCompat.MediaStyle

import com.airbnb.lottie.LottieAnimationView
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.signature.AndroidResourceSignature
import com.torberix.musicdownloader.R
import com.torberix.musicdownloader.adapter.NowPlayingAdapter
import com.torberix.musicdownloader.base.BaseApplication
import com.torberix.musicdownloader.bus.Control
import com.torberix.musicdownloader.bus.PareSongDone
import com.torberix.musicdownloader.bus.StopService
import com.torberix.musicdownloader.extract.ConfigApp
import com.torberix.musicdownloader.extract.ExtractorHelper
import com.torberix.musicdownloader.model.AudioExtract
import com.torberix.musicdownloader.model.Song
import com.torberix.musicdownloader.ui.player.PlayerActivity
import com.torberix.musicdownloader.utils.AppUtils
import com.torberix.musicdownloader.utils.PrefEqualizerUtils
import com.torberix.musicdownloader.widget.PlayerView
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.FileDataSourceFactory
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory
import com.google.android.exoplayer2.util.EventLogger
import com.google.android.exoplayer2.util.Util

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class MusicPlayerService : Service() {

    /**
     * Bound activities assign these view fields directly. Every update goes through a safe call or
     * a null check, so a view that is not assigned is skipped.
     */
    var tvTimePlaying: TextView? = null
    var tvTitle: TextView? = null
    var tvArtist: TextView? = null
    var tvDuration: TextView? = null

    /**
     * Shown while the player buffers and hidden on READY or on error, through showLoading.
     */
    var loadingView: LottieAnimationView? = null

    /**
     * Receives the current song and songPos from initDataPlayerActivity so the list can mark the
     * playing row.
     */
    var nowPlayingAdapter: NowPlayingAdapter? = null

    /**
     * Starts false. headsetListener changes it only on a real plug or unplug transition, so a
     * repeated broadcast with the same state does nothing.
     */
    var headsetConnected: Boolean = false

    /**
     * Registered in onCreate for the four notification actions and unregistered in onDestroy.
     */
    private lateinit var broadcastControl: BroadcastControl
    private var notificationManager: NotificationManager? = null
    /**
     * Created once by showNotification. The READY handler, toglePlay and setArtWork change it and
     * post it again under NOTIFICATION_ID. Its action at index 1 is the play/pause button.
     */
    private var mBuilder: NotificationCompat.Builder? = null

    var audioManager: AudioManager? = null

    var btnDownload: TextView? = null
    var btnPlayPause: ImageButton? = null
    var sbPlayer: SeekBar? = null
    var pbControlMain: RoundCornerProgressBar? = null
    var pbControlLibrary: RoundCornerProgressBar? = null
    var pbControlSearch: RoundCornerProgressBar? = null
    /**
     * The three effects are attached to the player's audio session by enableAllAudioEffect and
     * released in onDestroy.
     */
    var equalizer: Equalizer? = null
    var bassBooster: BassBoost? = null
    var virtualizer: Virtualizer? = null
    /**
     * Cancelled in stopServiceAndCloseNotification. Nothing in this class starts it.
     */
    var timmer: CountDownTimer? = null

    /**
     * Each mini player has its own progress bar and refresh Runnable: search with pbControlSearch,
     * main with pbControlMain, library with pbControlLibrary.
     */
    var playerViewSearch: PlayerView? = null
    var mainPlayerView: PlayerView? = null
    var libraryPlayerView: PlayerView? = null

    var tvTimmer: TextView? = null
    /**
     * True from the first showNotification until stopServiceAndCloseNotification. It stops a
     * second notification being built, lets focus loss and headset events act, and lets
     * enableAllAudioEffect run.
     */
    private var isServiceRunning: Boolean = false
    /**
     * A new instance is built on every setDataSource. It is null before the first source and after
     * a stop.
     */
    var mExoPlayer: SimpleExoPlayer? = null

    /**
     * The online item from the start intent. Its title is used for the screens and the
     * notification while IS_ONLINE is true.
     */
    var videoFromSearch: AudioExtract? = null

    /**
     * Chooses between the online item and the playlist in almost every method. next and prive
     * refuse to act while it is true.
     */
    var IS_ONLINE: Boolean = false

    /**
     * Set once the READY handler has run. It is reset on BUFFERING, on ENDED and when a new source
     * is built, so every recovery from buffering runs the full refresh again, including the
     * effects.
     */
    var durationSet: Boolean = false

    /**
     * Assigned in setDataSource before buildMediaSource reads it. Calling buildMediaSource before
     * any setDataSource fails because this lateinit is not yet initialised.
     */
    lateinit var dataSourceFactory: DataSource.Factory
    private var trackSelector: DefaultTrackSelector? = null
    private var mediaSource: MediaSource? = null
    lateinit var trackSelectorParameters: DefaultTrackSelector.Parameters
    lateinit var preferenceUtils: PrefEqualizerUtils

    /**
     * Period in milliseconds of the four refresh loops, so each loop runs once a second.
     */
    private val mInterval = 1000

    /**
     * Component registered with AudioManager for hardware media buttons in onCreate and
     * unregistered in onDestroy.
     */
    private var mediaControlReceiver: ComponentName? = null

    private val name = "Music"

    private val NOTIFICATION_ID = 167827

    /**
     * Used to create the notification channel, to build the notification and to delete the channel
     * again on stop.
     */
    private val CHANNEL_NOTIFICATION_ID = "com.downloads.vn"

    /**
     * Index into lstAudio for the current song. next and prive keep it inside 0..size-1.
     */
    var songPos: Int = 0

    /**
     * The offline playlist. Nothing in this class adds to it. It is cleared when an online item
     * starts and on stop.
     */
    var lstAudio = ArrayList<Song>()

    /**
     * Stream URL of the last resolved online item. It is empty when playing offline, and a
     * non-empty value makes the download button visible.
     */
    var url: String = ""

    /**
     * Acts only on permanent focus loss, and then only pauses through toglePlay. Transient loss
     * and regained focus are ignored, so playback does not resume by itself.
     */
    private val afChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            if (isServiceRunning && mExoPlayer != null) {
                try {
                    if (isPlaying) {
                        toglePlay()
                    }
                } catch (e: Exception) {
                }

            }
        }
    }

    /**
     * Refreshes the player screen's seek bar and time labels. If sbPlayer is null, the !! below
     * throws inside the try, the exception is dropped and nothing is reposted, which ends this
     * loop.
     */
    private val mProgressSmall = object : Runnable {
        override fun run() {
            if (mExoPlayer != null) {
                try {

                    if (sbPlayer != null) {
                        // The seek bar is measured in milliseconds: a 3:25 track gives max 205000.
                        sbPlayer!!.max = mExoPlayer!!.duration.toInt()
                    }

                    sbPlayer!!.progress = if (mExoPlayer != null) mExoPlayer!!.currentPosition.toInt() else 0
                    sbPlayer!!.secondaryProgress = if (mExoPlayer != null) mExoPlayer!!.bufferedPosition.toInt() else 0

                    // The repost comes before the label updates, so a later exception in this
                    // block still keeps the loop alive.
                    sbPlayer?.postDelayed(this, mInterval.toLong())


                    // Update the progress bar
                    mExoPlayer?.let {
                        sbPlayer?.progress = it.currentPosition.toInt()
                    }

                    // Both labels are formatted from milliseconds by AppUtils.convertDuration.
                    tvTimePlaying?.text = if (mExoPlayer != null) AppUtils.convertDuration(mExoPlayer!!.currentPosition) else null
                    tvDuration?.text = if (mExoPlayer != null) AppUtils.convertDuration(mExoPlayer!!.duration) else null
                } catch (e: Exception) {
                }

            }
        }
    }

    /**
     * Same loop as mProgressSmall for the search mini player's bar, using float values. It ends
     * when pbControlSearch is null or when removeCallbacks clears it.
     */
    private val mProgressControlSearch = object : Runnable {
        override fun run() {
            if (mExoPlayer != null) {
                try {

                    if (pbControlSearch != null) {
                        pbControlSearch!!.max = if (mExoPlayer != null) mExoPlayer!!.duration.toFloat() else 0f
                    }

                    pbControlSearch!!.progress = if (mExoPlayer != null) mExoPlayer!!.currentPosition.toFloat() else 0f
                    pbControlSearch!!.secondaryProgress = if (mExoPlayer != null) mExoPlayer!!.bufferedPosition.toFloat() else 0f

                    // Posting on the bar's own view keeps the refresh on the main thread.
                    // View.removeCallbacks removes every pending post of this Runnable at once.
                    pbControlSearch?.postDelayed(this, mInterval.toLong())


                    // Update the progress bar
                    mExoPlayer?.let {
                        pbControlSearch?.progress = it.currentPosition.toFloat()
                    }

                } catch (e: Exception) {
                }

            }
        }
    }

    /**
     * Same loop for the main screen's bar. toglePlay cancels it on pause and
     * stopServiceAndCloseNotification cancels it on stop.
     */
    private val mProgressControlMain = object : Runnable {
        override fun run() {
            if (mExoPlayer != null) {
                try {

                    if (pbControlMain != null) {
                        pbControlMain!!.max = if (mExoPlayer != null) mExoPlayer!!.duration.toFloat() else 0f
                    }

                    pbControlMain!!.progress = if (mExoPlayer != null) mExoPlayer!!.currentPosition.toFloat() else 0f
                    pbControlMain!!.secondaryProgress = if (mExoPlayer != null) mExoPlayer!!.bufferedPosition.toFloat() else 0f

                    pbControlMain?.postDelayed(this, mInterval.toLong())


                    // Update the progress bar
                    mExoPlayer?.let {
                        pbControlMain?.progress = it.currentPosition.toFloat()
                    }

                } catch (e: Exception) {
                }

            }
        }
    }

    /**
     * Same loop for the library screen's bar, cancelled in the same places as the other two.
     */
    private val mProgressControlLibrary = object : Runnable {
        override fun run() {
            if (mExoPlayer != null) {
                try {

                    if (pbControlLibrary != null) {
                        pbControlLibrary!!.max = if (mExoPlayer != null) mExoPlayer!!.duration.toFloat() else 0f
                    }

                    pbControlLibrary!!.progress = if (mExoPlayer != null) mExoPlayer!!.currentPosition.toFloat() else 0f
                    pbControlLibrary!!.secondaryProgress = if (mExoPlayer != null) mExoPlayer!!.bufferedPosition.toFloat() else 0f

                    pbControlLibrary?.postDelayed(this, mInterval.toLong())


                    // Update the progress bar
                    mExoPlayer?.let {
                        pbControlLibrary?.progress = it.currentPosition.toFloat()
                    }

                } catch (e: Exception) {
                }

            }
        }
    }

    /**
     * Prepares long-lived listeners only. No player exists until setDataSource runs.
     */
    override fun onCreate() {
        super.onCreate()


        // A process-wide singleton, created here if no other component has created it yet.
        if (PrefEqualizerUtils.sInstance == null) {
            PrefEqualizerUtils.sInstance = PrefEqualizerUtils(applicationContext)
        }
        preferenceUtils = PrefEqualizerUtils.sInstance!!


        // Because two subscribers are sticky, registering delivers at once the last Control and
        // PareSongDone posted earlier, if any still exist.
        EventBus.getDefault().register(this)
        audioManager = applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        broadcastControl = BroadcastControl()
        // These are the actions of the notification buttons' PendingIntents, built in
        // showNotification.
        val filter = IntentFilter()
        filter.addAction("com.download.vn.action_next")
        filter.addAction("com.download.vn.action_prive")
        filter.addAction("com.download.vn.action_togle")
        filter.addAction("com.download.vn.action_stop")
        registerReceiver(broadcastControl, filter)

        mediaControlReceiver = ComponentName(packageName, MediaControlButtonReceiver::class.java.name)
        // Sends hardware media-button events to MediaControlButtonReceiver.
        audioManager!!.registerMediaButtonEventReceiver(mediaControlReceiver)

        // sét sự kiện cho tai nghe
        val filterListenHeadset = IntentFilter(Intent.ACTION_HEADSET_PLUG)
        // ACTION_HEADSET_PLUG is a sticky broadcast, so the receiver gets the current headset
        // state right after registration.
        registerReceiver(headsetListener, filterListenHeadset)

        // Effects are attached only when the saved equalizer switch is on.
        if (preferenceUtils.equalizerStatus) {
            enableAllAudioEffect()
        }
    }

    /**
     * Releases every resource that onCreate and setDataSource acquired. The effects are released
     * separately from the player that owns their session.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        unregisterReceiver(broadcastControl)
        unregisterReceiver(headsetListener)
        audioManager?.unregisterMediaButtonEventReceiver(mediaControlReceiver)
        audioManager?.abandonAudioFocus(afChangeListener)
        mExoPlayer?.release()
        equalizer?.release()
        bassBooster?.release()
        virtualizer?.release()
    }

    /**
     * Pauses on unplug and resumes on plug, but only while the service is running and a player
     * exists.
     */
    private val headsetListener: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            if (intent.hasExtra("state")) {
                // The state extra is 0 for unplugged and 1 for plugged. Checking headsetConnected
                // first makes a repeated state a no-op.
                if (headsetConnected && intent.getIntExtra("state", 0) == 0) {
                    // headset was unplugged
                    headsetConnected = false

                    if (isServiceRunning && mExoPlayer != null) {
                        try {
                            if (isPlaying) {
                                toglePlay()
                            }
                        } catch (e: Exception) {
                        }

                    }
                } else if (!headsetConnected && intent.getIntExtra("state", 0) == 1) {
                    // headset was plugged in

                    headsetConnected = true

                    // Resumes only if paused, so plugging in while already playing changes
                    // nothing.
                    if (isServiceRunning && mExoPlayer != null) {
                        if (!isPlaying) {
                            toglePlay()
                        }
                    }
                }
            }
        }
    }

    /**
     * Gives bound clients this service, as binder.service.
     */
    inner class MusicServiceBinder : Binder() {
        /**
         * Returns the outer service instance, so bound clients call its methods and set its view
         * fields directly.
         */
        val service get() = this@MusicPlayerService
    }

    /**
     * The notification's buttons: each action goes to onMessageEvent as a Control event.
     */
    class BroadcastControl : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // An intent without an action returns before posting. The Control is posted non-sticky
            // and onMessageEvent handles it on the main thread.
            EventBus.getDefault().post(Control(intent.action ?: return))
        }
    }

    /**
     * A single binder, returned for every bind.
     */
    private val mBinder = MusicServiceBinder()

    override fun onBind(intent: Intent): IBinder? {
        return mBinder
    }

    /**
     * Handles start intents. A null intent, which START_STICKY restarts can send, falls through to
     * the final return.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        val action = intent?.action

        if (intent != null && action != null) {


            when (action) {

                "com.download.vn.action_setdata_online" -> {

                    // Goes into the foreground before the network lookup. The title set here is
                    // overwritten by the READY handler once the stream plays.
                    showNotification()

                    // Online mode plays one item, so the playlist is dropped.
                    lstAudio.clear()

                    IS_ONLINE = true

                    // The online item's extra key is the same string as the action.
                    videoFromSearch = intent.getParcelableExtra("com.download.vn.action_setdata_online")

                    val serviceId = ConfigApp.getInstance(this).dataType
                    // Resolves stream info on an io thread and delivers it on the main thread.
                    // Only the first audio stream is used: with streams [a, b], a.url is played.
                    ExtractorHelper.getStreamInfo(serviceId, videoFromSearch?.urlVideo, false)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnEvent { _, _ -> }
                            .subscribe({ streamInfo ->
                                val audioStream = streamInfo.audioStreams.firstOrNull()
                                if (audioStream != null) {
                                    // Posted as a sticky PareSongDone, which pareSong turns into
                                    // setDataSource. The sticky event is also replayed to any
                                    // later registration.
                                    EventBus.getDefault().postSticky(PareSongDone(true, audioStream.url))
                                } else {
                                    // An item with no audio stream is reported through the same
                                    // path as a lookup error.
                                    handleError(IllegalStateException("No audio stream"))
                                }
                            }, { throwable ->
                                handleError(throwable)
                            })
                }

                "com.download.vn.action_setdata_ofline" -> {
                    // Resets the online state and shows the notification. No source is loaded
                    // here; playback starts when setDataSource is called with lstAudio and songPos
                    // already set.
                    IS_ONLINE = false
                    videoFromSearch = null
                    url = ""
                    showNotification()
                }

                "com.download.vn.action_togle" -> toglePlay()

                "com.download.vn.action_stop" -> {
                    // START_NOT_STICKY keeps the system from recreating the service after an
                    // explicit stop. Every other path returns START_STICKY.
                    stopServiceAndCloseNotification()
                    return Service.START_NOT_STICKY
                }

                "com.download.vn.action_next" -> next()

                "com.download.vn.action_prive" -> prive()
            }
        }

        // START_STICKY lets the system recreate the service after it is killed, possibly with a
        // null intent, which the null check above handles.
        return Service.START_STICKY
    }

    /**
     * Sticky, so a Control posted before this service registered is still delivered when it
     * registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: Control) {
        val action = event.action

        if (action == "com.download.vn.action_next") {
            next()
        } else if (action == "com.download.vn.action_prive") {
            prive()
        } else if (action == "com.download.vn.action_togle") {
            toglePlay()
        } else if (action == "com.download.vn.action_stop") {
            // Stop goes back through startService, so the stop branch of onStartCommand runs and
            // returns START_NOT_STICKY.
            val i = Intent(this, MusicPlayerService::class.java)
            i.action = "com.download.vn.action_stop"
            startService(i)
        }
    }

    /**
     * Moves forward only within the playlist and never wraps. With 3 songs, songPos 1 becomes 2
     * and that song loads, while songPos 2 only shows the last_song message.
     */
    fun next() {
        if (IS_ONLINE) {

            showMessage(getString(R.string.not_support_online))

        } else {
            if (lstAudio.isEmpty()) {
                showMessage(getString(R.string.no_playlist))
                return
            }
            if (songPos < lstAudio.size - 1) {
                songPos++
                setDataSource("")
            } else {
                showMessage(getString(R.string.last_song))
            }
        }


    }

    /**
     * The mirror of next: with songPos 0 it only shows first_song, otherwise it moves back one
     * song and reloads.
     */
    fun prive() {
        if (IS_ONLINE) {

            showMessage(getString(R.string.not_support_online))

        } else {
            if (lstAudio.isEmpty()) {
                showMessage(getString(R.string.no_playlist))
                return
            }

            if (songPos > 0) {
                songPos--
                setDataSource("")
            } else {
                showMessage(getString(R.string.first_song))
            }
        }


    }

    /**
     * Loads a large icon for the notification in the background. The Glide callbacks change
     * mBuilder and post the notification again.
     */
    fun setArtWork() {

        val builder: RequestBuilder<Bitmap>
        if (IS_ONLINE) {
            // AndroidResourceSignature ties the cached logo bitmap to the app's resource version,
            // so it is loaded again after an app update.
            val signature = AndroidResourceSignature.obtain(this)
            builder = Glide.with(this)
                    .asBitmap()
                    .load(R.drawable.logo)
                    .apply(RequestOptions().signature(signature))
        } else {

            // The offline art is the MediaStore album-art URI for the song's albumId. With no
            // current song the model is null, which Glide reports through onLoadFailed, so the
            // logo is shown.
            builder = Glide.with(this)
                    .asBitmap()
                    .load(if (getCurrent() != null) ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), getCurrent()!!.albumId) else null)
        }

        builder.into(object : CustomTarget<Bitmap>() {

            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                // bind image here
                mBuilder?.setLargeIcon(resource)
                // Posting under the same NOTIFICATION_ID replaces the visible notification instead
                // of adding a new one.
                notificationManager?.notify(NOTIFICATION_ID, mBuilder?.build())
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                // bind logo here
                val image = BitmapFactory.decodeResource(resources, R.drawable.logo)
                // The fallback is the app logo, decoded straight from resources.
                mBuilder?.setLargeIcon(image)
                notificationManager?.notify(NOTIFICATION_ID, mBuilder?.build())
            }

            // The bitmap is only copied into mBuilder, so nothing has to be released here.
            override fun onLoadCleared(placeholder: Drawable?) {
            }
        })
    }

    /**
     * Sticky, so a result posted while this service was not registered is applied when it
     * registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun pareSong(event: PareSongDone) {
        if (event.isSuccess) {
            // Online playback takes the stream URL as path. url is stored after the call, and its
            // non-empty value later shows the download button.
            setDataSource(event.url)
            url = event.url
            btnDownload?.visibility = View.VISIBLE
        } else {
            // A failed lookup hides the download button and shows the generic error toast.
            btnDownload?.visibility = View.GONE
            showMessage(getString(R.string.error))
        }
    }

    /**
     * Logs the error and posts a failed PareSongDone, so pareSong shows the error. It always
     * returns true. It is open, so subclasses can override it.
     */
    open fun handleError(exception: Throwable): Boolean {

        Log.e("PiPe Error", exception.toString())

        EventBus.getDefault().postSticky(PareSongDone(false, ""))

        return true
    }

    fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Tears down any previous player, builds a fresh player with a cached data source, and then
     * loads the online path or the current playlist file. The listener added here drives every
     * later screen and notification update.
     */
    fun setDataSource(path: String) {

        // Stopping and releasing first frees the old decoder and audio session before the new
        // player is built.
        if (mExoPlayer != null) {
            mExoPlayer!!.stop()
            mExoPlayer!!.release()
            mExoPlayer = null
            mediaSource = null
            trackSelector = null
            durationSet = false
        }

        val application = application as BaseApplication

        // DefaultDataSourceFactory picks the source by URI scheme: plain files and content URIs
        // are read locally, and http(s) goes through the HTTP factory with the app's user agent.
        val cacheDataSourceFactory = DefaultDataSourceFactory(application,
                DefaultHttpDataSourceFactory(application.userAgent)
        )
        val cache = application.getDownloadCache()
        // The cache is read through FileDataSourceFactory. With a null write-sink factory nothing
        // is written to it here. FLAG_IGNORE_CACHE_ON_ERROR skips the cache and reads upstream
        // after a cache read error.
        dataSourceFactory = CacheDataSourceFactory(cache, cacheDataSourceFactory, FileDataSourceFactory(), null,
                CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR, null)

        // Create a default TrackSelector
        val videoTrackSelectionFactory: ExoTrackSelection.Factory = AdaptiveTrackSelection.Factory()

        val renderersFactory = DefaultRenderersFactory(this)

        // Default track-selection parameters, kept in a field and applied to the new selector.
        trackSelectorParameters = DefaultTrackSelector.ParametersBuilder().build()
        trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)
        trackSelector!!.parameters = trackSelectorParameters

        val loadControl = DefaultLoadControl()

        mExoPlayer = SimpleExoPlayer.Builder(applicationContext, renderersFactory).setTrackSelector(trackSelector!!).setLoadControl(loadControl).build()

        if (mExoPlayer != null) {
            // EventLogger writes the player's state and track events to logcat.
            mExoPlayer!!.addAnalyticsListener(EventLogger(trackSelector))
        }


        if (mExoPlayer != null) {
            mExoPlayer!!.addListener(object : Player.EventListener {

                // All playback transitions end up here: playlist advance, loading state and the
                // one-time READY refresh.
                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {

                    when (playbackState) {
                        // With the playlist [a, b, c], finishing b calls next and plays c, and
                        // finishing c posts a stop. An online item always stops when it ends.
                        Player.STATE_ENDED -> {
                            durationSet = false

                            if (IS_ONLINE) {
                                // The sticky stop Control reaches onMessageEvent, which restarts
                                // the service with the stop action.
                                EventBus.getDefault().postSticky(Control("com.download.vn.action_stop"))
                            } else {
                                // This return only leaves onPlayerStateChanged, because nothing
                                // can follow an empty playlist.
                                if (lstAudio.isEmpty()) return
                                if (songPos == lstAudio.size - 1) {
                                    EventBus.getDefault().postSticky(Control("com.download.vn.action_stop"))
                                } else {
                                    next()
                                }
                            }
                        }
                        // Resetting durationSet makes the next READY run the full refresh again.
                        Player.STATE_BUFFERING -> {
                            durationSet = false
                            showLoading(true)
                        }
                        Player.STATE_READY -> {
                            // Runs once per READY after a new source or after buffering, not on
                            // every play/pause change.
                            if (!durationSet) {

                                // Refreshes every bound screen. Each initData method returns at
                                // once when its view is null.
                                initDataLibraryActivity()
                                initDataMainActivity()
                                initDataPlayerActivity()
                                initDataSearchActivity()

                                // START NOTIFICATION ------------------------------

                                val title: String?
                                val body: String


                                notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                                title = if (IS_ONLINE) {
                                    videoFromSearch?.title
                                } else {

                                    // With an empty playlist, the title and artist are empty
                                    // strings.
                                    if (lstAudio.size > 0) {
                                        if (!lstAudio.isEmpty()) lstAudio[songPos].title else applicationContext.getString(R.string.songs)
                                    } else ""

                                }
                                body = if (IS_ONLINE) {
                                    getString(R.string.unknow)
                                } else {
                                    if (lstAudio.size > 0) {
                                        if (!lstAudio.isEmpty()) lstAudio[songPos].artist else applicationContext.getString(R.string.tit_artist)
                                    } else ""

                                }

                                // Updates the notification only after showNotification has built
                                // mBuilder.
                                if (mBuilder != null) {

                                    mBuilder!!.setContentTitle(title)
                                    mBuilder!!.setContentText(body)

                                    notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                                    if (mExoPlayer != null) {
                                        // Action index 1 is the play/pause button added second in
                                        // showNotification. It shows pause while playWhenReady is
                                        // true and play otherwise.
                                        if (mExoPlayer!!.playWhenReady) {
                                            if (notificationManager != null) {

                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    // On M and above the action's icon is an IconCompat
                                                    // whose resource id is held in mInt1, so that field
                                                    // is rewritten. Below M the action's int icon is set
                                                    // instead.
                                                    val icon = mBuilder!!.mActions.get(1).iconCompat
                                                    if (icon != null) {
                                                        icon.mInt1 = R.drawable.noti_pause
                                                    }
                                                    notificationManager?.notify(NOTIFICATION_ID, mBuilder!!.build())
                                                } else {
                                                    mBuilder!!.mActions.get(1).icon = R.drawable.noti_pause
                                                    notificationManager?.notify(NOTIFICATION_ID, mBuilder!!.build())
                                                }
                                            }
                                        } else {
                                            if (notificationManager != null) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    val icon = mBuilder!!.mActions.get(1).iconCompat
                                                    if (icon != null) {
                                                        icon.mInt1 = R.drawable.noti_play
                                                    }
                                                    notificationManager?.notify(NOTIFICATION_ID, mBuilder!!.build())
                                                } else {
                                                    mBuilder!!.mActions.get(1).icon = R.drawable.noti_play
                                                    notificationManager?.notify(NOTIFICATION_ID, mBuilder!!.build())
                                                }
                                            }
                                        }
                                    }

                                    // SET UP ALBUM ART
                                    setArtWork()
                                }

                                // END NOTIFICATION ------------------------------

                                setArtWork()

                                // Attaches the effects to the audio session of the player that has
                                // just become ready.
                                enableAllAudioEffect()

                                durationSet = true
                            }

                            // The loading indicator is hidden on every READY, not only the first.
                            showLoading(false)
                        }
                    }
                }

                // Offline, an error skips to the next song; on the last song next only shows a
                // message. Online, it shows an error and posts a stop.
                override fun onPlayerError(error: ExoPlaybackException) {
                    showLoading(false)

                    if (!IS_ONLINE) {
                        next()
                    } else {

                        showMessage(getString(R.string.error))

                        EventBus.getDefault().postSticky(Control("com.download.vn.action_stop"))
                    }
                }

            })
        }

        // Any exception from building the source or from prepare is printed and dropped, which
        // leaves the new player unprepared.
        try {
            if (IS_ONLINE) {
                val mediaUri = Uri.parse(path)
                mediaSource = buildMediaSource(mediaUri)

                // Focus is requested before prepare. If focus is denied, playWhenReady stays
                // false, the source still loads, and it waits paused.
                val result = audioManager!!.requestAudioFocus(
                        afChangeListener,
                        AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN)


                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    if (mExoPlayer != null) {
                        mExoPlayer!!.playWhenReady = true
                    }
                }

                if (mExoPlayer != null) {
                    mExoPlayer!!.prepare(mediaSource!!)
                }
            } else {
                // An empty playlist leaves the freshly built player without a source.
                if (lstAudio.isEmpty()) return
                // mSongPath is used as a plain filesystem path. A path without a scheme is read as
                // a local file by the data source and played as progressive media.
                val uri = (getCurrent()?.mSongPath).toString()

                val fileMp3 = File(uri)

                if (fileMp3.exists()) {
                    val mediaUri = Uri.parse(uri)
                    mediaSource = buildMediaSource(mediaUri)

                    val result = audioManager!!.requestAudioFocus(
                            afChangeListener,
                            AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN)

                    if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        if (mExoPlayer != null) {
                            mExoPlayer!!.playWhenReady = true
                        }
                    }

                    if (mExoPlayer != null) {
                        mExoPlayer!!.prepare(mediaSource!!)
                    }
                } else {
                    // A missing file leaves the player unprepared and shows the error toast.
                    showMessage(getString(R.string.error))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The type is inferred from the URI's extension. Plain file paths and progressive streams fall
     * through to TYPE_OTHER and use ProgressiveMediaSource; any other value throws.
     */
    fun buildMediaSource(uri: Uri): MediaSource {
        // For example, an .m3u8 URI gives TYPE_HLS, an .mpd URI gives TYPE_DASH, and a local path
        // such as /music/a.mp3 gives TYPE_OTHER.
        val type = Util.inferContentType(uri, null)
        when (type) {
            C.TYPE_DASH -> return DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri)

            C.TYPE_SS -> return SsMediaSource.Factory(dataSourceFactory).createMediaSource(uri)

            C.TYPE_HLS -> return HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri)

            C.TYPE_OTHER -> return ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri)

            else -> throw IllegalStateException("Unsupported type: $type")
        }
    }

    /**
     * Returns null only for an empty playlist. It expects songPos to lie within lstAudio's bounds.
     */
    fun getCurrent(): Song? {
        return if (lstAudio.isEmpty()) {
            null
        } else lstAudio[songPos]
    }

    /**
     * Reflects playWhenReady, not actual audio output, so it reads true while the player is still
     * buffering toward playback.
     */
    val isPlaying: Boolean
        get() {
            if (mExoPlayer != null) {
                return mExoPlayer!!.playWhenReady
            }
            return false
        }

    /**
     * Fills the full player screen. It runs only when tvTitle is assigned, and it starts the
     * seek-bar loop.
     */
    fun initDataPlayerActivity() {

        if (tvTitle != null) {

            tvTitle?.text = if (IS_ONLINE) {
                videoFromSearch?.title
            } else {

                if (!lstAudio.isEmpty()) lstAudio[songPos].title else getString(R.string.songs)
            }

            tvArtist?.text = if (IS_ONLINE) {
                getString(R.string.unknow)
            } else {

                if (!lstAudio.isEmpty()) lstAudio[songPos].artist else getString(R.string.tit_artist)
            }

            // Without a player, both labels show the formatted value of 0.
            tvDuration?.text = AppUtils.convertDuration(mExoPlayer?.duration ?: 0L)
            tvTimePlaying?.text = AppUtils.convertDuration(mExoPlayer?.currentPosition ?: 0L)


            if (mExoPlayer != null) {
                sbPlayer?.progress = mExoPlayer!!.currentPosition.toInt()
                sbPlayer?.max = mExoPlayer!!.duration.toInt()
                sbPlayer?.secondaryProgress = mExoPlayer!!.bufferedPosition.toInt()

                if (mExoPlayer!!.playWhenReady == true) {
                    btnPlayPause?.setImageResource(R.drawable.pause_ipod)
                } else {
                    btnPlayPause?.setImageResource(R.drawable.play_ipod)
                }

                // A non-empty url means an online stream was resolved. The offline start clears
                // url, which hides the button.
                if (url.isNotEmpty()) {
                    btnDownload?.visibility = View.VISIBLE
                } else {
                    btnDownload?.visibility = View.GONE
                }
            }

            // Tells the now-playing list which song and index are current.
            nowPlayingAdapter?.setIndexSongPlayer(getCurrent(), songPos)

            // hiện thị giao điện PlayerActivity

            mProgressSmall.run()
            // Schedules another refresh one interval later. removeCallbacks in
            // stopServiceAndCloseNotification clears every pending copy.
            sbPlayer?.postDelayed(mProgressSmall, mInterval.toLong())
        }

    }

    /**
     * Shows the main screen's mini player with the online item or the current song and starts its
     * bar loop. The view is visible only while a player exists.
     */
    fun initDataMainActivity() {
        if (mainPlayerView != null) {
            if (IS_ONLINE) {
                if (videoFromSearch != null) {
                    mainPlayerView!!.initDataView(videoFromSearch!!)
                }
            } else {
                if (getCurrent() != null) {
                    mainPlayerView!!.initDataView(getCurrent()!!)
                }
            }

            mProgressControlMain.run()

            pbControlMain?.postDelayed(mProgressControlMain, mInterval.toLong())

            if (mExoPlayer != null) {
                mainPlayerView!!.setPlayerState(isPlaying)
                mainPlayerView!!.visibility = View.VISIBLE
                pbControlMain?.max = if (mExoPlayer != null) mExoPlayer!!.duration.toFloat() else 0f
                pbControlMain?.progress = if (mExoPlayer != null) mExoPlayer!!.currentPosition.toFloat() else 0f
                pbControlMain?.secondaryProgress = if (mExoPlayer != null) mExoPlayer!!.bufferedPosition.toFloat() else 0f
            } else {
                mainPlayerView!!.visibility = View.GONE
            }
        }
    }

    /**
     * Same as initDataMainActivity, for the search screen's mini player and pbControlSearch.
     */
    fun initDataSearchActivity() {
        if (playerViewSearch != null) {
            if (IS_ONLINE) {
                if (videoFromSearch != null) {
                    playerViewSearch!!.initDataView(videoFromSearch!!)
                }
            } else {
                if (getCurrent() != null) {
                    playerViewSearch!!.initDataView(getCurrent()!!)
                }
            }

            mProgressControlSearch.run()

            pbControlSearch?.postDelayed(mProgressControlSearch, mInterval.toLong())

            if (mExoPlayer != null) {
                playerViewSearch!!.setPlayerState(isPlaying)
                playerViewSearch!!.visibility = View.VISIBLE
                pbControlSearch?.max = if (mExoPlayer != null) mExoPlayer!!.duration.toFloat() else 0f
                pbControlSearch?.progress = if (mExoPlayer != null) mExoPlayer!!.currentPosition.toFloat() else 0f
                pbControlSearch?.secondaryProgress = if (mExoPlayer != null) mExoPlayer!!.bufferedPosition.toFloat() else 0f
            } else {
                playerViewSearch!!.visibility = View.GONE
            }
        }
    }

    /**
     * Same as initDataMainActivity, for the library screen's mini player and pbControlLibrary.
     */
    fun initDataLibraryActivity() {
        if (libraryPlayerView != null) {
            if (IS_ONLINE) {
                if (videoFromSearch != null) {
                    libraryPlayerView!!.initDataView(videoFromSearch!!)
                }
            } else {
                if (getCurrent() != null) {
                    libraryPlayerView!!.initDataView(getCurrent()!!)
                }
            }

            mProgressControlLibrary.run()

            pbControlLibrary?.postDelayed(mProgressControlLibrary, mInterval.toLong())

            if (mExoPlayer != null) {
                libraryPlayerView!!.setPlayerState(isPlaying)
                libraryPlayerView!!.visibility = View.VISIBLE
                pbControlLibrary?.max = if (mExoPlayer != null) mExoPlayer!!.duration.toFloat() else 0f
                pbControlLibrary?.progress = if (mExoPlayer != null) mExoPlayer!!.currentPosition.toFloat() else 0f
                pbControlLibrary?.secondaryProgress = if (mExoPlayer != null) mExoPlayer!!.bufferedPosition.toFloat() else 0f
            } else {
                libraryPlayerView!!.visibility = View.GONE
            }
        }
    }

    /**
     * Flips between play and pause, then brings the bars, icons, notification and mini players in
     * line. It does nothing when no player exists.
     */
    fun toglePlay() {
        if (mExoPlayer != null) {
            if (isPlaying) {
                if (mExoPlayer != null) {
                    mExoPlayer!!.playWhenReady = false
                }

                // Pausing stops the three mini-player bar loops. A later resume starts them again
                // below.
                pbControlSearch?.removeCallbacks(mProgressControlSearch)
                pbControlMain?.removeCallbacks(mProgressControlMain)
                pbControlLibrary?.removeCallbacks(mProgressControlLibrary)

            } else {
                // Resuming asks for audio focus first. If focus is refused, playback stays paused,
                // but the refresh loops below still start.
                val result = audioManager!!.requestAudioFocus(
                        afChangeListener,
                        AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN)

                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    if (mExoPlayer != null) {
                        mExoPlayer!!.playWhenReady = true
                    }
                }

                if (sbPlayer != null) {

                    val duration = if (mExoPlayer != null) mExoPlayer!!.duration else null

                    if (duration != null) {
                        sbPlayer!!.max = duration.toInt()
                    }

                    mProgressSmall.run()

                    sbPlayer?.postDelayed(mProgressSmall, mInterval.toLong())
                }

                if (pbControlSearch != null) {

                    val duration = if (mExoPlayer != null) mExoPlayer!!.duration else null

                    if (duration != null) {
                        pbControlSearch!!.max = duration.toFloat()
                    }

                    mProgressControlSearch.run()

                    pbControlSearch?.postDelayed(mProgressControlSearch, mInterval.toLong())
                }

                if (pbControlMain != null) {

                    val duration = if (mExoPlayer != null) mExoPlayer!!.duration else null

                    if (duration != null) {
                        pbControlMain!!.max = duration.toFloat()
                    }

                    mProgressControlMain.run()

                    pbControlMain?.postDelayed(mProgressControlMain, mInterval.toLong())
                }

                if (pbControlLibrary != null) {
                    val duration = if (mExoPlayer != null) mExoPlayer!!.duration else null

                    if (duration != null) {
                        pbControlLibrary!!.max = duration.toFloat()
                    }

                    mProgressControlLibrary.run()

                    pbControlLibrary?.postDelayed(mProgressControlLibrary, mInterval.toLong())
                }

            }


            // isPlaying is read after the change, so the icon shows the new state.
            if (isPlaying) {
                btnPlayPause?.setImageResource(R.drawable.pause_ipod)

            } else {
                btnPlayPause?.setImageResource(R.drawable.play_ipod)
            }

            // hiện và ẩn ảnh trong notification

            if (mBuilder != null) {

                if (mExoPlayer != null) {
                    if (mExoPlayer!!.playWhenReady) {
                        if (notificationManager != null) {

                            // The same action-index-1 icon swap as the READY handler, now posted
                            // after a manual toggle.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                val icon = mBuilder!!.mActions.get(1).iconCompat
                                if (icon != null) {
                                    icon.mInt1 = R.drawable.noti_pause
                                }
                                notificationManager?.notify(NOTIFICATION_ID, mBuilder!!.build())
                            } else {
                                mBuilder!!.mActions.get(1).icon = R.drawable.noti_pause
                                notificationManager?.notify(NOTIFICATION_ID, mBuilder!!.build())
                            }
                        }
                    } else {

                        if (notificationManager != null) {

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                val icon = mBuilder!!.mActions.get(1).iconCompat
                                if (icon != null) {
                                    icon.mInt1 = R.drawable.noti_play
                                }
                                notificationManager?.notify(NOTIFICATION_ID, mBuilder!!.build())
                            } else {
                                mBuilder!!.mActions.get(1).icon = R.drawable.noti_play
                                notificationManager?.notify(NOTIFICATION_ID, mBuilder!!.build())
                            }
                        }
                    }
                }

            }

            // END NOTIFICATION THÔNG BÁO ======================================================================================================

            // cập nhật giao diện cho các adapter

            if (playerViewSearch != null) {
                // Each mini player is given the new playing state.
                playerViewSearch!!.setPlayerState(isPlaying)
            }

            if (mainPlayerView != null) {
                mainPlayerView!!.setPlayerState(isPlaying)
            }

            if (libraryPlayerView != null) {
                libraryPlayerView!!.setPlayerState(isPlaying)
            }
        }
    }

    /**
     * Runs only when loadingView is assigned. While loading, the play button is hidden and the
     * mini players get false. When loading ends, all three mini players get true.
     */
    fun showLoading(visibility: Boolean) {
        if (loadingView != null) {

            if (visibility) {
                loadingView!!.visibility = View.VISIBLE
                btnPlayPause?.visibility = View.INVISIBLE

                if (playerViewSearch != null) {
                    playerViewSearch!!.setPlayerState(false)
                }

                if (mainPlayerView != null) {
                    mainPlayerView!!.setPlayerState(false)
                }

                if (libraryPlayerView != null) {
                    libraryPlayerView!!.setPlayerState(false)
                }
            } else {
                loadingView!!.visibility = View.GONE
                btnPlayPause?.visibility = View.VISIBLE

                if (playerViewSearch != null) {
                    playerViewSearch!!.setPlayerState(true)
                }

                if (mainPlayerView != null) {
                    mainPlayerView!!.setPlayerState(true)
                }

                if (libraryPlayerView != null) {
                    libraryPlayerView!!.setPlayerState(true)
                }
            }
        }
    }

    // show notification
    fun showNotification() {

        // Only the first call after a stop builds the notification. Later calls return here, and
        // the text is then changed by the READY handler and toglePlay.
        if (isServiceRunning) {
            return
        }
        isServiceRunning = true

        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val importance: Int

        // On O and above, a channel is required. Low importance posts the notification without
        // sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            importance = NotificationManager.IMPORTANCE_LOW

            val mChannel = NotificationChannel(CHANNEL_NOTIFICATION_ID, name, importance)

            mChannel.enableVibration(false)
            mChannel.enableLights(true)

            if (notificationManager != null) {
                notificationManager?.createNotificationChannel(mChannel)
            }
        }

        val actionNext = "com.download.vn.action_next"
        val actionPrive = "com.download.vn.action_prive"
        val actionStop = "com.download.vn.action_stop"

        val actionToglePlay = "com.download.vn.action_togle"

        // The four PendingIntents share request code 0 but differ in action, so Android keeps them
        // as separate intents.
        val piToglePlay = PendingIntent.getBroadcast(this, 0, Intent(actionToglePlay), PendingIntent.FLAG_UPDATE_CURRENT)
        val piNext = PendingIntent.getBroadcast(this, 0, Intent(actionNext), PendingIntent.FLAG_UPDATE_CURRENT)
        val piPrive = PendingIntent.getBroadcast(this, 0, Intent(actionPrive), PendingIntent.FLAG_UPDATE_CURRENT)
        val piStop = PendingIntent.getBroadcast(this, 0, Intent(actionStop), PendingIntent.FLAG_UPDATE_CURRENT)


        // Tapping the notification opens PlayerActivity. CLEAR_TOP with SINGLE_TOP reuses an
        // existing instance instead of stacking a new one.
        val notiIntent = Intent(applicationContext, PlayerActivity::class.java)

        notiIntent.action = "com.download.vn.main_open"
        notiIntent.putExtra("com.download.vn.open_from_notification", true)
        notiIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP

        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this activity intent.
        val pendingIntent = PendingIntent.getActivity(this, 0, notiIntent, PendingIntent.FLAG_CANCEL_CURRENT)

        val title: String?
        val body: String


        title = if (IS_ONLINE) {
            videoFromSearch?.title
        } else {

            if (!lstAudio.isEmpty()) lstAudio[songPos].title else getString(R.string.songs)
        }

        body = if (IS_ONLINE) {
            applicationContext.getString(R.string.unknow)
        } else {

            if (!lstAudio.isEmpty()) lstAudio[songPos].artist else getString(R.string.tit_artist)
        }

        mBuilder = NotificationCompat.Builder(applicationContext, CHANNEL_NOTIFICATION_ID)
        mBuilder!!.setSmallIcon(R.drawable.logo)
        mBuilder!!.setShowWhen(false)
        mBuilder!!.setContentTitle(title)// set title
        mBuilder!!.setContentText(body)// set content

        mBuilder!!.setSubText(getString(R.string.now_playing))

        mBuilder!!.setContentIntent(pendingIntent)
        // The order fixes the indexes: 0 previous, 1 play/pause, 2 next, 3 close. Index 1 is
        // rewritten elsewhere, and indexes 0 to 2 appear in the compact view.
        mBuilder!!.addAction(R.drawable.noti_prive, "Prive", piPrive)
        mBuilder!!.addAction(R.drawable.noti_play, "Pause", piToglePlay)
        mBuilder!!.addAction(R.drawable.noti_next, "next", piNext)
        mBuilder!!.addAction(R.drawable.noti_close, "Pause", piStop)


        val mediaStyle = MediaStyle()
        mediaStyle.setShowActionsInCompactView(0, 1, 2)


        mBuilder!!.setStyle(mediaStyle)

        val notification = mBuilder?.build()

        // Promotes the service to the foreground with this notification, which is shown at the
        // same time.
        startForeground(NOTIFICATION_ID, notification)

    }

    /**
     * Ends playback and resets the whole UI state. It takes the notification down and announces
     * StopService only if the service was running.
     */
    fun stopServiceAndCloseNotification() {

        try {
            if (mExoPlayer != null) {
                if (mExoPlayer != null) {
                    // stop and release are wrapped in try, so a failure here still lets the UI
                    // reset below run.
                    mExoPlayer!!.stop()
                }
                if (mExoPlayer != null) {
                    mExoPlayer!!.release()
                }
                mExoPlayer = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


        if (sbPlayer != null) {
            sbPlayer!!.progress = 0
            if (sbPlayer != null) {
                sbPlayer!!.removeCallbacks(mProgressSmall)
            }
            if (tvTimePlaying != null) {
                // The time label goes back to 00:00 and the refresh loop is removed.
                tvTimePlaying!!.text = "00:00"
            }
            if (tvTimePlaying != null) {
                tvTimePlaying!!.removeCallbacks(mProgressSmall)
            }

        }

        if (pbControlSearch != null) {
            pbControlSearch!!.progress = 0f
            if (pbControlSearch != null) {
                pbControlSearch!!.removeCallbacks(mProgressControlSearch)
            }
        }

        if (pbControlMain != null) {
            pbControlMain!!.progress = 0f
            if (pbControlMain != null) {
                pbControlMain!!.removeCallbacks(mProgressControlMain)
            }
        }

        if (pbControlLibrary != null) {
            pbControlLibrary!!.progress = 0f
            if (pbControlLibrary != null) {
                pbControlLibrary!!.removeCallbacks(mProgressControlLibrary)
            }
        }


        // Cancels the countdown timer if one was started.
        if (timmer != null) timmer!!.cancel()

        // Drops the playlist and leaves online mode, so the next start begins from a clean state.
        lstAudio.clear()

        IS_ONLINE = false

        // All three mini players are hidden, because no player exists after a stop.
        if (playerViewSearch != null) {
            playerViewSearch!!.visibility = View.GONE
        }

        if (mainPlayerView != null) {
            mainPlayerView!!.visibility = View.GONE
        }

        if (libraryPlayerView != null) {
            libraryPlayerView!!.visibility = View.GONE
        }


        if (isServiceRunning) {

            // stopForeground(true) takes the notification down. It runs first, as a running
            // foreground service's channel can't be deleted; on O and above the channel goes too.
            stopForeground(true)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (notificationManager != null) {
                    notificationManager?.deleteNotificationChannel(CHANNEL_NOTIFICATION_ID)
                }
            }

            if (notificationManager != null) {
                notificationManager?.cancel(NOTIFICATION_ID)
            }

            // Sticky, so a client that registers later still learns that the service has stopped.
            EventBus.getDefault().postSticky(StopService(true))

        }

        // Lets the next showNotification build and start the foreground notification again.
        isServiceRunning = false
    }

    /**
     * Rebuilds the equalizer, bass boost and virtualizer on the current player's session from
     * saved preferences, or releases them when the switch is off. It returns at once unless the
     * service is running.
     */
    fun enableAllAudioEffect() {

        if (!isServiceRunning) return

        if (preferenceUtils.equalizerStatus) {
            // Any existing equalizer is released first, because it may belong to a previous
            // player's session.
            if (equalizer != null) {
                equalizer!!.release()
                equalizer = null
            }
            try {
                // Priority 1 on the player's audioSessionId. Without a player it stays null, and
                // every step below is skipped.
                equalizer = if (mExoPlayer != null) Equalizer(1, mExoPlayer!!.audioSessionId) else null
                if (equalizer != null) {
                    // Resets the preset and the five band levels to 0 before the saved levels are
                    // applied. Errors in this block are dropped.
                    equalizer!!.properties = Equalizer.Settings("Equalizer;curPreset=-1;numBands=5;band1Level=0;band2Level=0;band3Level=0;band4Level=0;band5Level=0;")
                }
                if (equalizer != null) {
                    equalizer!!.enabled = true
                }

                if (equalizer != null) {
                    // Saved sliders map in order to bands: SLIDER_1 goes to band 0, up to SLIDER_5
                    // for band 4, with a default of 0. setBandLevel takes millibels, so a saved
                    // 300 raises that band by 3 dB.
                    equalizer!!.setBandLevel(0.toShort(), preferenceUtils.mPref.getInt("SLIDER_1", 0).toShort())
                }
                if (equalizer != null) {
                    equalizer!!.setBandLevel(1.toShort(), preferenceUtils.mPref.getInt("SLIDER_2", 0).toShort())
                }
                if (equalizer != null) {
                    equalizer!!.setBandLevel(2.toShort(), preferenceUtils.mPref.getInt("SLIDER_3", 0).toShort())
                }
                if (equalizer != null) {
                    equalizer!!.setBandLevel(3.toShort(), preferenceUtils.mPref.getInt("SLIDER_4", 0).toShort())
                }
                if (equalizer != null) {
                    equalizer!!.setBandLevel(4.toShort(), preferenceUtils.mPref.getInt("SLIDER_5", 0).toShort())
                }

            } catch (e: Exception) {
            }

        } else {
            if (equalizer != null) {
                equalizer!!.release()
            }
        }

        // xử lý bass boost
        if (preferenceUtils.equalizerStatus) {
            if (bassBooster != null) {
                bassBooster!!.release()
                bassBooster = null
            }
            try {
                // Recreated in the same way as the equalizer. BassBoost strength runs from 0 to
                // 1000, and a missing BASS_STRENGTH gives 0.
                bassBooster = if (mExoPlayer != null) BassBoost(1, mExoPlayer!!.audioSessionId) else null
                if (bassBooster != null) {
                    bassBooster!!.enabled = true
                }
                if (bassBooster != null) {
                    bassBooster!!.setStrength(preferenceUtils.mPref.getInt("BASS_STRENGTH", 0).toShort())
                }
            } catch (e: Exception) {
            }

        } else {
            if (bassBooster != null) {
                bassBooster!!.release()
            }
        }

        // xử lý virtualizer
        if (preferenceUtils.equalizerStatus) {
            if (virtualizer != null) {
                virtualizer!!.release()
                virtualizer = null
            }
            try {
                // Recreated in the same way. It takes its strength from VITURAL_STRENGTH, also 0
                // to 1000, with a default of 0.
                virtualizer = if (mExoPlayer != null) Virtualizer(1, mExoPlayer!!.audioSessionId) else null
                if (virtualizer != null) {
                    virtualizer!!.enabled = true
                }
                // Without a virtualizer, the method ends here.
                if (virtualizer == null) {
                    return
                }
                virtualizer!!.setStrength(preferenceUtils.mPref.getInt("VITURAL_STRENGTH", 0).toShort())
            } catch (e: Exception) {
            }

        } else {
            if (virtualizer != null) {
                virtualizer!!.release()
                virtualizer = null
            }
        }

    }
}
