/*
 * Same handling as AdsFlashListener but for AdsInAppUtils: a close notifies the caller and
 * preloads the next ad, and a failed load is retried once.
 */
package com.torberix.musicdownloader.utils

import com.google.android.gms.ads.AdListener

class AdsInAppListener(private var utils: AdsInAppUtils) : AdListener() {

    override fun onAdClosed() {
        utils.adCloseListener?.onAdClose()
        utils.loadInterstitialAd()
    }

    override fun onAdFailedToLoad(errorCode: Int) {
        // Retry loading only once until the next successful show
        if (!utils.isReload) {
            utils.isReload = true
            utils.loadInterstitialAd()
        }
    }


}
