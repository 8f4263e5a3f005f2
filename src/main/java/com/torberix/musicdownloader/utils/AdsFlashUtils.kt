/*
 * Holds one interstitial ad, which initAds creates and loads and AdsFlashListener reloads after a
 * close or a first failed load. The listener reads and writes adCloseListener and isReload on this
 * object, so both classes share that state.
 */
package com.torberix.musicdownloader.utils

import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.torberix.musicdownloader.R
import java.util.Arrays

open class AdsFlashUtils {
    companion object {
        /**
         * Exposed to Java as a plain static field; nothing in this class assigns it.
         */
        @JvmField
        var adsUtils: AdsFlashUtils? = null
    }

    /**
     * Created by initAds; until then, loadInterstitialAd does nothing.
     */
    var interstitialAd: InterstitialAd? = null

    /**
     * Notified by AdsFlashListener when a shown ad closes; while null, no one is told.
     */
    var adCloseListener: AdCloseListener? = null

    /**
     * Set by AdsFlashListener when it makes its one retry, after which further load failures are
     * not retried.
     */
    var isReload:Boolean = false


    interface AdCloseListener {
        fun onAdClose()

        fun onAdFailed()
    }

    /**
     * Creates the interstitial for the app's ad unit with its listener, and loads it.
     */
    fun initAds(context: Context) {
        interstitialAd = InterstitialAd(context).apply {
            adUnitId = context.getString(R.string.ads_interstitial_id)
            adListener = AdsFlashListener(this@AdsFlashUtils)
        }
        loadInterstitialAd()
    }

    fun loadInterstitialAd() {
        // These device ids receive test ads; the configuration is global to MobileAds, so it is
        // set again before every request.
        val testDeviceIds = Arrays.asList("5A335B52184D861B33071BCFD15E1CF4", "55C9F5C50A5DAF87C56B0DE0306641F3","1803544D01800D2A356F8C3992CBDD33","A744FA7FEBDAA7C2806736BE586A40FD")
        val configuration = RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build()
        MobileAds.setRequestConfiguration(configuration)

        val mAdRequestBuilder = AdRequest.Builder()
        val mAdRequest = mAdRequestBuilder.build()
        interstitialAd?.loadAd(mAdRequest)
    }

}
