/*
 * Shares one interstitial ad across the app: initAds creates and loads it, showInterstitialAd
 * shows it if ready, and AdsInAppListener reloads it after each close. A successful show clears
 * isReload and stores the caller's listener, which the ad listener notifies when the ad closes. A
 * show with no ready ad tells the caller at once through onAdFailed and starts a new load.
 */
package com.torberix.musicdownloader.utils

import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.torberix.musicdownloader.R
import java.util.Arrays

open class AdsInAppUtils {
    companion object {
        @JvmField
        var adsUtils: AdsInAppUtils? = null

        @JvmStatic
        fun getSharedInstance(): AdsInAppUtils {
            if (adsUtils == null)
                adsUtils = AdsInAppUtils()
            return adsUtils!!
        }
    }

    /**
     * Created by initAds; while null, loads do nothing and showInterstitialAd only
     * reports onAdFailed.
     */
    var interstitialAd: InterstitialAd? = null

    var adCloseListener: AdCloseListener? = null

    /**
     * Cleared on each successful show, so each show allows one more retry after a failed load.
     */
    var isReload: Boolean = false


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
            adListener = AdsInAppListener(this@AdsInAppUtils)
        }
        loadInterstitialAd()
    }

    fun loadInterstitialAd() {
        val testDeviceIds = Arrays.asList(
            "5A26AAE4ACE040A81F40021915E48A3D",
            "5599F2E4097DB170833A0A16E251AE8E",
            "1860A7625CFE17B4420AA0CEF2821545",
            "A79A2BC90009247982E0482E619568A2"
        )
        val configuration = RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build()
        MobileAds.setRequestConfiguration(configuration)

        val mAdRequestBuilder = AdRequest.Builder()
        val mAdRequest = mAdRequestBuilder.build()
        interstitialAd?.loadAd(mAdRequest)
    }

    open fun showInterstitialAd(adCloseListener: AdCloseListener?) {
        if (interstitialAd?.isLoaded == true) {
            this.isReload = false
            this.adCloseListener = adCloseListener
            interstitialAd?.show()
        } else {
            // The caller is told at once and is not notified when the new load finishes.
            adCloseListener?.onAdFailed()
            loadInterstitialAd()
        }
    }

}
