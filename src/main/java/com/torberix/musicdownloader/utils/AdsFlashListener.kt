/*
 * Ad event callbacks for an AdsFlashUtils, which notify its close listener and keep the
 * interstitial loading in the background.
 */
package com.torberix.musicdownloader.utils

import android.util.Log
import com.google.android.gms.ads.AdListener

class AdsFlashListener(private var utils: AdsFlashUtils) : AdListener() {

    override fun onAdClosed() {
        utils.adCloseListener?.onAdClose()
        // Loads the next ad at once so that a later show can find one ready.
        utils.loadInterstitialAd()
    }

    override fun onAdFailedToLoad(errorCode: Int) {
        Log.e("ADs", "failed " + errorCode)
        // Retry loading only once until the next successful show
        if (!utils.isReload) {
            utils.isReload = true
            utils.loadInterstitialAd()
        }
    }


}
