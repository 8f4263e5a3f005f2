/*
 * Empty handlers: closing an ad or failing to load one does nothing.
 */
package com.torberix.musicdownloader.ui.player

import com.torberix.musicdownloader.utils.AdsInAppUtils

class PlayerActivityAdCloseListener: AdsInAppUtils.AdCloseListener {
    override fun onAdClose() {
    }

    override fun onAdFailed() {
    }
}
