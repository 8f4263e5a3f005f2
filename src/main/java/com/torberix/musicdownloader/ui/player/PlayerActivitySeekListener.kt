/*
 * Seeks the player when the user moves the seek bar, passing the bar's progress unchanged as the
 * seek position.
 */
package com.torberix.musicdownloader.ui.player

import android.widget.SeekBar

class PlayerActivitySeekListener (private val activity: PlayerActivity): SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Programmatic progress updates are ignored, so moving the bar from code never triggers a
        // seek.
        if (fromUser) {
            val musicPlayerService = activity.musicPlayerService
            if (musicPlayerService != null) {
                musicPlayerService.mExoPlayer?.seekTo(progress.toLong())
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }

}
