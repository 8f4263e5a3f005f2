/*
 * Shows or hides the native ad template view on ad events. Once an ad loads, the view is made
 * visible as a one-shot 300 ms bounce-in starts. When the ad is closed, the view is set to GONE.
 */
package com.torberix.musicdownloader.ui.player

import android.animation.Animator
import android.view.View
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.torberix.nativeadsbig.TemplateView
import com.google.android.gms.ads.AdListener

class PlayerActivityNativeAdListener(private val nativeAdsView: TemplateView): AdListener() {
    override fun onAdClosed() {
        nativeAdsView.visibility = View.GONE
    }

    override fun onAdLoaded() {
        YoYo.with(Techniques.BounceIn)
            .duration(300)
            .onStart(object : YoYo.AnimatorCallback{
                override fun call(animator: Animator?) {
                    nativeAdsView.visibility = View.VISIBLE
                }
            })
            .repeat(0)
            .playOn (nativeAdsView)
    }
}
