/*
 * Player screen for the track that MusicPlayerService is playing. Each onResume binds the service.
 * On connect, the activity hands the service its views and the now-playing adapter, copies the
 * service's lstAudio into that adapter, and only then calls initDataPlayerActivity. The play, next
 * and previous buttons send action strings to the service through startActionService. The download
 * button streams service.url into the public music folder through FileDownloader. The activity
 * unbinds in onStop.
 */
package com.torberix.musicdownloader.ui.player

import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Environment
import android.os.IBinder
import android.view.View
import android.view.WindowManager
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.torberix.musicdownloader.R
import com.torberix.musicdownloader.adapter.NowPlayingAdapter
import com.torberix.musicdownloader.service.MusicPlayerService
import com.torberix.musicdownloader.ui.EqualizerFragment.EqualizerActivity
import com.torberix.musicdownloader.utils.AdsInAppUtils
import com.torberix.tiktokdownloadvideo.base.BaseActivity
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.liulishuo.filedownloader.FileDownloader

import java.io.File

import kotlinx.android.synthetic.main.activity_player.*

class PlayerActivity : BaseActivity() {
    // Null until onServiceConnected runs, so download does nothing before the first connection.
    var musicPlayerService: MusicPlayerService? = null
    // Holds what bindService returned, so onStop can pass it to unbindServicePlayMusic.
    private var mBound = false
    lateinit var nowPlayingAdapter: NowPlayingAdapter
    var dialogDownload: Dialog? = null
    lateinit var dialogTimmer: Dialog

    private val connection = object : ServiceConnection {

        // The service gets this screen's views and the now-playing adapter before
        // initDataPlayerActivity is called.
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val binder = service as MusicPlayerService.MusicServiceBinder
            val playerService = binder.service
            musicPlayerService = playerService
            playerService.tvTitle = tvTitle
            playerService.tvArtist = tvArtist
            playerService.tvTimePlaying = tvTimePlaying
            playerService.tvDuration = tvDuration
            playerService.tvTimmer = tvTimmer
            playerService.sbPlayer = sbPlayer
            playerService.btnPlayPause = btnPlayPause
            playerService.btnDownload = btnDownload
            playerService.loadingView = loadingView
            playerService.nowPlayingAdapter = nowPlayingAdapter
            // Clearing before addAll makes the adapter mirror lstAudio on every reconnect, instead
            // of appending the same songs again after each onResume.
            nowPlayingAdapter.listSong.clear()
            nowPlayingAdapter.listSong.addAll(playerService.lstAudio)
            nowPlayingAdapter.notifyDataSetChanged()
            // Called last, so the service already holds every view and the adapter it may fill.
            playerService.initDataPlayerActivity()
        }

        // The binding stays until onStop unbinds it, so mBound is left as bindService set it.
        override fun onServiceDisconnected(arg0: ComponentName) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The interstitial is shown only when the starting intent sets show_ads to true; an intent
        // without the extra counts as false.
        if (intent.getBooleanExtra("show_ads", false)) {
            AdsInAppUtils.getSharedInstance().showInterstitialAd(PlayerActivityAdCloseListener())
        }
        setContentView(R.layout.activity_player)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        marginNavigationBar(rootPlayer)
        btnBack.setOnClickListener { onBackPressed() }
        // These are the same action strings that MediaControlButtonReceiver posts for the headset
        // buttons.
        btnPlayPause.setOnClickListener { startActionService("com.download.vn.action_togle") }
        btnNext.setOnClickListener { startActionService("com.download.vn.action_next") }
        btnPrive.setOnClickListener { startActionService("com.download.vn.action_prive") }
        btnEqualizer.setOnClickListener { startActivity(Intent(this, EqualizerActivity::class.java)) }
        sbPlayer.setOnSeekBarChangeListener(PlayerActivitySeekListener(this))

        // The trailing lambda gets a list position and scrolls rvNowPlaying to it.
        nowPlayingAdapter = NowPlayingAdapter(this, PlayerActivitySongClickListener(this)) {
            rvNowPlaying.scrollToPosition(it)
        }
        rvNowPlaying.layoutManager = LinearLayoutManager(this)
        rvNowPlaying.adapter = nowPlayingAdapter
        btnNowPlaying.setOnClickListener(PlayerActivityNowPlayingToggleListener(this))

        // Built once here and reused on every tap of btnTimer.
        dialogTimmer = Dialog(this)
        dialogTimmer.setContentView(R.layout.dialog_timmer)
        val radioGroup = dialogTimmer.findViewById<RadioGroup>(R.id.radioTimer)
        dialogTimmer.findViewById<View>(R.id.btnSetTimer)
            .setOnClickListener(PlayerActivityTimerClickListener(this, radioGroup))
        btnTimer.setOnClickListener { dialogTimmer.show() }

        btnDownload.setOnClickListener { download() }

        AdLoader.Builder(this, getString(R.string.ads_native_id))
            .forUnifiedNativeAd(PlayerActivityNativeAdLoadedListener(nativeAdsView))
            .withAdListener(PlayerActivityNativeAdListener(nativeAdsView))
            .build()
            .loadAd(AdRequest.Builder().build())
    }

    /**
     * Downloads the playing online song's stream into the music folder, named after its title,
     * showing its progress in the download dialog.
     */
    private fun download() {
        val service = musicPlayerService ?: return
        // Without a search result the name falls back to the unknow string. Characters that are
        // not allowed in file names become underscores, so "AC/DC: Live?" is saved as "AC_DC_
        // Live_.mp3".
        val fileNameSave = (service.videoFromSearch?.title ?: getString(R.string.unknow))
            .replace(Regex("[\\\\/:*?\"<>|]"), "_")
        val path = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
            "$fileNameSave.mp3"
        ).absolutePath
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_download)
        // Back and outside taps are ignored, so btnCancel's listener is the way to close it.
        dialog.setCancelable(false)
        dialog.findViewById<View>(R.id.btnCancel)
            .setOnClickListener(PlayerActivityDownloadDismissListener(this))
        // Replaces any dialog kept from an earlier download.
        dialogDownload = dialog
        // The source is the service's url, not the page url; the listener gets the dialog's text
        // and progress views, the song, the target path and the cleaned name.
        FileDownloader.getImpl().create(service.url)
            .setPath(path)
            .setListener(
                PlayerActivityDownloadListener(
                    this,
                    dialog.findViewById<TextView>(R.id.tvDownloadContent),
                    dialog.findViewById<RoundCornerProgressBar>(R.id.progressDownload),
                    dialog.findViewById<TextView>(R.id.tvProgress),
                    service.videoFromSearch,
                    path,
                    fileNameSave
                )
            )
            .start()
        dialog.show()
    }

    override fun onResume() {
        // Binding happens on every resume and is paired with the unbind in onStop.
        mBound = bindService(connection)
        super.onResume()
    }

    override fun onStop() {
        unbindServicePlayMusic(mBound, connection)
        super.onStop()
    }
}
