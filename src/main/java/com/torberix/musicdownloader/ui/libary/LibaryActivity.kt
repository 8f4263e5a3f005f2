/*
 * Shows the device's local audio in a list and hands a tapped song to the bound MusicPlayerService
 * for offline playback. SongLoader loads in the background and reports back through
 * onAudioLoadedSuccessful, which fills both listSong and the adapter. Each onResume binds the
 * service, and the connection callback gives the service this screen's PlayerView and progress
 * bar. Taps and player-bar buttons reach the service as intent actions or open PlayerActivity, and
 * onDestroy unbinds.
 */
package com.torberix.musicdownloader.ui.libary

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.provider.MediaStore
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torberix.musicdownloader.R
import com.torberix.musicdownloader.adapter.SongAdapter
import com.torberix.musicdownloader.base.BaseActivityLoader
import com.torberix.musicdownloader.listener.SongListenner
import com.torberix.musicdownloader.listener.SongOnClickListener
import com.torberix.musicdownloader.loader.SongLoader
import com.torberix.musicdownloader.model.Song
import com.torberix.musicdownloader.service.MusicPlayerService
import com.torberix.musicdownloader.ui.player.PlayerActivity
import com.torberix.musicdownloader.utils.AdsInAppUtils
import com.torberix.musicdownloader.widget.PlayerView
import com.torberix.nativeadsbig.TemplateView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAd

import java.util.ArrayList

/**
 * Acts as its own song listener, its own click listener and its own player-bar control listener.
 */
class LibaryActivity : BaseActivityLoader(), SongListenner, SongOnClickListener,
    PlayerView.OnClickControlListener {

    lateinit var songLoader: SongLoader
    lateinit var songAdapter: SongAdapter

    /**
     * Kept apart from the adapter's list because onSongClick hands this copy to the service as the
     * playback queue.
     */
    var listSong = arrayListOf<Song>()

    /**
     * A non-empty result replaces the contents. For example, 12 songs clear and refill both lists
     * with 12 entries, and the adapter redraws. An empty result leaves earlier entries in place
     * and only reveals emptyView.
     */
    override fun onAudioLoadedSuccessful(songList: ArrayList<Song>) {
        if (songList.size > 0) {
            listSong.clear()
            listSong.addAll(songList)
            songAdapter.listSong.clear()
            songAdapter.listSong.addAll(listSong)
            songAdapter.notifyDataSetChanged()
        } else {
            val emptyView = findViewById<TextView>(R.id.emptyView)
            emptyView.visibility = View.VISIBLE
        }
    }

    /**
     * Nothing happens unless permissionGrant() returns true. Tapping position 3 sets songPos to 3
     * and makes the whole listSong the queue. If the service is not bound yet, musicPlayerService
     * is null, so the fields and setDataSource are skipped, but the service is still started and
     * the player opened.
     */
    override fun onSongClick(song: Song, songPos: Int) {
        if (permissionGrant()) {
            musicPlayerService?.let {
                it.IS_ONLINE = false
                it.url = ""
                it.videoFromSearch = null
                it.songPos = songPos
                it.lstAudio.clear()
                it.lstAudio.addAll(listSong)
            }
            // Runs after the fields above are set, so the service already holds the offline queue
            // and position.
            musicPlayerService?.setDataSource("")
            val intent = Intent(this, MusicPlayerService::class.java).apply {
                // This action string tells the service to take the offline data set just above.
                action = "com.download.vn.action_setdata_ofline"
            }
            startService(intent)
            startActivity(
                Intent(
                    this,
                    PlayerActivity::class.java
                ).putExtra("show_ads", false)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The interstitial is shown only when the launcher passed show_ads as true. Both callbacks
        // are empty, so setup continues whatever the ad does.
        if (intent != null && intent.getBooleanExtra("show_ads", false)) {
            AdsInAppUtils.getSharedInstance().showInterstitialAd(object :
                AdsInAppUtils.AdCloseListener {
                override fun onAdClose() {
                }

                override fun onAdFailed() {
                }

            })
        }
        setContentView(R.layout.activity_libary)
        // FLAG_LAYOUT_NO_LIMITS lets the window draw under the system bars, and
        // marginNavigationBar then offsets the root layout.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        marginNavigationBar(findViewById<ConstraintLayout>(R.id.rootLibrary))
        findViewById<ImageButton>(R.id.btnBack).setOnClickListener { onBackPressed() }

        findViewById<PlayerView>(R.id.playerViewLibary).setOnClickConTrolListener(this, this)

        songAdapter = SongAdapter(this, this) { }
        findViewById<RecyclerView>(R.id.rvSong).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this.context).apply {
                orientation = RecyclerView.VERTICAL
                reverseLayout = false
            }
            adapter = songAdapter
        }

        // The activity serves as both the context and the SongListenner that receives the result.
        // The sort order must be set before loadInBackground.
        songLoader = SongLoader(this, this)
        songLoader.sortorder = MediaStore.Audio.Media.DEFAULT_SORT_ORDER
        songLoader.loadInBackground()
    }

    /**
     * Holds the return value of bindService and is passed to unbindServicePlayMusic.
     */
    var mBound = false

    var musicPlayerService: MusicPlayerService? = null
    val connection = object : ServiceConnection {

        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            // Bound to MusicPlayerService: cast the IBinder and get the service instance
            val binder = service as MusicPlayerService.MusicServiceBinder
            musicPlayerService = binder.service
            mBound = true
            musicPlayerService?.let {
                // The service keeps these views so it can update the library player bar itself.
                // initDataLibraryActivity is called only after they are assigned.
                it.libraryPlayerView = findViewById(R.id.playerViewLibary)
                it.pbControlLibrary = findViewById<PlayerView>(R.id.playerViewLibary).pbPlayerView()
            }
            musicPlayerService?.initDataLibraryActivity()
        }

        override fun onServiceDisconnected(arg0: ComponentName) {
            // Only the flag is cleared here; musicPlayerService keeps its last reference.
            mBound = false
        }
    }

    override fun onDestroy() {
        // Unbinds before super.onDestroy, while the connection object is still valid.
        unbindServicePlayMusic(mBound, connection)
        super.onDestroy()
    }

    override fun onBackPressed() {
        onBackPressedDispatcher.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        // Binding happens on every resume, so the service callback re-attaches the views each time
        // the screen returns.
        mBound = bindService(connection)
        val nativeAdsView = findViewById<TemplateView>(R.id.nativeAdsView)
        val adLoader = AdLoader.Builder(
            this,
            getString(R.string.ads_native_id)
        )
            .forUnifiedNativeAd { unifiedNativeAd: UnifiedNativeAd? ->
                nativeAdsView.setNativeAd(unifiedNativeAd)
            }
            .withAdListener(object : AdListener() {
                // Visibility follows the ad's lifecycle: the view is shown on load and hidden once
                // the ad is closed.
                override fun onAdClosed() {
                    nativeAdsView.visibility = View.GONE
                }

                override fun onAdLoaded() {
                    nativeAdsView.visibility = View.VISIBLE
                }
            })
            .build()
        // Requests from the listed device ids are treated as test devices.
        val adRequest = AdRequest.Builder()
            .addTestDevice("1A20C90FDC026AA9B2C0A4A73B5C1224")
            .addTestDevice("B0624769956CCEF74F2CD6C3248BD7FB")
            .addTestDevice("E204ED17CDDBDEC96C8D3338FEFFDC57")
            .addTestDevice("03927C5CF99544CFF9F6FAED1A7A000D")
            .addTestDevice("55C9F5C50A5DAF87C56B0DE0306641F3")
            .addTestDevice("308FFFC34E29AACE93E08BF14906848F")
            .build()
        adLoader.loadAd(adRequest)
        super.onResume()
    }

    /**
     * Each control button forwards one action string to the service through startActionService.
     */
    override fun onPriveClick() {
        startActionService("com.download.vn.action_prive")
    }

    override fun onToggleClick() {
        startActionService("com.download.vn.action_togle")
    }

    override fun onNextClick() {
        startActionService("com.download.vn.action_next")
    }

    /**
     * Tapping the player bar opens the full player with show_ads set to false, so no interstitial
     * appears.
     */
    override fun onClickControl() {
        startActivity(Intent(this, PlayerActivity::class.java).putExtra("show_ads", false))
    }


}
