/*
 * Entry screen that starts Firebase Analytics and initialises the interstitial and in-app ad
 * helpers. It then immediately opens FlashMainActivity and finishes, so it never stays on the back
 * stack.
 */
package com.torberix.musicdownloader.ui.plash

import android.content.Intent
import android.os.Bundle

import com.torberix.musicdownloader.utils.AdsFlashUtils
import com.torberix.musicdownloader.utils.AdsInAppUtils
import com.torberix.tiktokdownloadvideo.base.BaseActivity
import com.google.firebase.analytics.FirebaseAnalytics

class FlashActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FirebaseAnalytics.getInstance(this)

        //ads flash
        if (AdsFlashUtils.adsUtils == null) {
            AdsFlashUtils.adsUtils = AdsFlashUtils()
        }
        AdsFlashUtils.adsUtils!!.initAds(this)
        AdsInAppUtils.getSharedInstance().initAds(this)
        val intent = Intent(this, FlashMainActivity::class.java)
        startActivity(intent)
        finish()
    }
}
