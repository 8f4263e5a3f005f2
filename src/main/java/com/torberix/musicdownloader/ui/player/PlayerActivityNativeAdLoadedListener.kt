/*
 * Hands each loaded unified native ad, exactly as received, to the template view to display.
 */
package com.torberix.musicdownloader.ui.player

import com.torberix.nativeadsbig.TemplateView
import com.google.android.gms.ads.formats.UnifiedNativeAd

class PlayerActivityNativeAdLoadedListener (private val nativeAdsView: TemplateView): UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    override fun onUnifiedNativeAdLoaded(unifiedNativeAd: UnifiedNativeAd?) {
        nativeAdsView.setNativeAd(unifiedNativeAd)
    }
}
