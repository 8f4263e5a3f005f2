/*
 * Click handler that dismisses the player activity's download dialog when it is not null.
 */
package com.torberix.musicdownloader.ui.player

import android.view.View

class PlayerActivityDownloadDismissListener (private val activity: PlayerActivity): View.OnClickListener {
    override fun onClick(v: View?) {
        activity.dialogDownload?.dismiss()
    }

}
