/*
 * Home screen that opens the search, library, rating and more-apps screens, shows a native ad, and
 * may show an interstitial on entry. It also controls a bound MusicPlayerService through the
 * embedded player view. On resume it binds to the service. Once connected, the service gets the
 * main player view and its progress control, and then initDataMainActivity is called. Player
 * control clicks go out as fixed action strings through startActionService, and tapping the player
 * view opens PlayerActivity. The interstitial step runs only when the launching screen sets the
 * "show_ads" extra.
 */
package com.torberix.musicdownloader.ui.main

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import com.torberix.musicdownloader.R
import com.torberix.musicdownloader.service.MusicPlayerService
import com.torberix.musicdownloader.ui.libary.LibaryActivity
import com.torberix.musicdownloader.ui.player.PlayerActivity
import com.torberix.musicdownloader.ui.search.SearchActivity
import com.torberix.musicdownloader.utils.AdsFlashUtils
import com.torberix.musicdownloader.widget.PlayerView
import com.torberix.nativeadsbig.TemplateView
import com.torberix.tiktokdownloadvideo.base.BaseActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity(), PlayerView.OnClickControlListener {
    // Set from the bindService result in onResume, set true again on connection and false on
    // disconnect, then passed to unbindServicePlayMusic in onStop.
    private var mBound = false
    private var musicPlayerService: MusicPlayerService? = null
    // Time in milliseconds of the previous back press; 0 until the first press.
    private var back_pressed: Long = 0

    override fun onBackPressed() {

        // Exits only if this press comes within 2000 ms of the previous one. For example, a press
        // at 10000 then at 11500 gives 12000 > 11500, so it exits; a second press at 12500 shows
        // the toast instead.
        if (this.back_pressed + 2000 > System.currentTimeMillis()) {
            super.onBackPressed()
        } else {
            Toast.makeText(
                this.baseContext,
                getString(R.string.double_press_to_exit),
                Toast.LENGTH_SHORT
            ).show()
        }

        // Recorded after either branch, so every press opens a new 2-second window.
        this.back_pressed = System.currentTimeMillis()
    }

    private var connection = object : ServiceConnection {
        override fun onServiceConnected(
            className: ComponentName,
            service: IBinder
        ) {
            // Assumes the binder is MusicPlayerService.MusicServiceBinder; any other binder type
            // would throw ClassCastException here.
            musicPlayerService = (service as MusicPlayerService.MusicServiceBinder).service
            mBound = true
            // Both views are handed to the service before initDataMainActivity is called.
            musicPlayerService?.mainPlayerView = playerViewMain
            musicPlayerService?.pbControlMain = playerViewMain.pbPlayerView()
            musicPlayerService?.initDataMainActivity()
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // Only the flag is cleared; musicPlayerService and the views it was given stay
            // referenced.
            mBound = false
        }
    }

    override fun onClickControl() {
        val intent = Intent(this, PlayerActivity::class.java)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FlashMainActivity always launches this screen with show_ads set to true; other launches
        // skip the interstitial.
        if (intent.getBooleanExtra("show_ads", false)) {
            // Creates the shared helper if FlashActivity did not already create it.
            if (AdsFlashUtils.adsUtils == null) {
                AdsFlashUtils.adsUtils = AdsFlashUtils()
            }
            val adsUtils = AdsFlashUtils.adsUtils!!
            val listener = object : AdsFlashUtils.AdCloseListener {
                override fun onAdClose() {
                    //Ignore
                }

                override fun onAdFailed() {
                    //Ignore
                }
            }
            val interstitialAd = adsUtils.interstitialAd
            // Shows the ad only if it is loaded. isReload and the listener are set before show()
            // so the helper has them when the ad closes.
            if (interstitialAd != null && interstitialAd.isLoaded) {
                adsUtils.isReload = false
                adsUtils.adCloseListener = listener
                interstitialAd.show()
            } else {
                // No ad ready yet: continue and request one for next time
                listener.onAdFailed()
                adsUtils.loadInterstitialAd()
            }
        }
        setContentView(R.layout.activity_main)
        // FLAG_LAYOUT_NO_LIMITS lets the window draw behind the system bars, and
        // marginNavigationBar(rootMain) is applied to the root layout below.
        this.window
            .setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            )
        val nativeAdsView = findViewById<TemplateView>(R.id.nativeAdsView)
        // The loaded native ad is placed in the TemplateView. The view becomes visible on load and
        // is hidden when the ad is closed.
        val adLoader = AdLoader.Builder(this, getString(R.string.ads_native_id))
            .forUnifiedNativeAd { unifiedNativeAd ->
                nativeAdsView.setNativeAd(unifiedNativeAd)
            }
            .withAdListener(object : AdListener() {
                override fun onAdClosed() {
                    nativeAdsView.visibility = View.GONE
                }

                override fun onAdLoaded() {
                    nativeAdsView.visibility = View.VISIBLE
                }
            })
            .build()
        // The listed test device IDs receive test ads instead of live ones.
        adLoader.loadAd(
            AdRequest.Builder()
                .addTestDevice("1A20C90FDC026AA9B2C0A4A73B5C1224")
                .addTestDevice("B0624769956CCEF74F2CD6C3248BD7FB")
                .addTestDevice("E204ED17CDDBDEC96C8D3338FEFFDC57")
                .addTestDevice("03927C5CF99544CFF9F6FAED1A7A000D")
                .addTestDevice("55C9F5C50A5DAF87C56B0DE0306641F3")
                .addTestDevice("308FFFC34E29AACE93E08BF14906848F")
                .addTestDevice("9F10B95D3130ED61C82C7D7D9E4DA1C6")
                .addTestDevice("F74AD9026D42EA34AB930C1A1A9AF770")
                .build()
        )
        marginNavigationBar(rootMain)
        btnSearchOnline.setOnClickListener {
            startActivity(Intent(this, SearchActivity::class.java))
        }
        btnLibrary.setOnClickListener {
            startActivity(Intent(this, LibaryActivity::class.java))
        }
        btnRating.setOnClickListener {
            startActivity(Intent(this, RatingActivity::class.java))
        }
        btnMoreApp.setOnClickListener {
            startActivity(Intent(this, MoreAppActivity::class.java))
        }
        // Registers this activity for the player view callbacks: onClickControl and the next,
        // previous and toggle handlers below.
        playerViewMain.setOnClickConTrolListener(this, this)
        this.getSharedPreferences("kotlincodes", Context.MODE_PRIVATE)
    }

    override fun onNextClick() {
        // Each control button sends its own fixed action string through startActionService;
        // previous and toggle follow the same pattern.
        startActionService("com.download.vn.action_next")
    }

    override fun onPriveClick() {
        startActionService("com.download.vn.action_prive")
    }

    override fun onToggleClick() {
        startActionService("com.download.vn.action_togle")
    }

    override fun onResume() {
        // Binds on every resume. The connection is released in onStop, and mBound records whether
        // the binding was made.
        mBound = this.bindService(connection)
        super.onResume()
    }

    override fun onStop() {
        unbindServicePlayMusic(mBound, connection)
        super.onStop()
    }
}
