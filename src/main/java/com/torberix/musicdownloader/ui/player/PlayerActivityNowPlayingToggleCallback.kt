package com.torberix.musicdownloader.ui.player

import android.animation.Animator
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.daimajia.androidanimations.library.YoYo
import com.torberix.musicdownloader.R

// id 0 shows the now playing list when the animation starts, id 1 hides it when the animation ends
class PlayerActivityNowPlayingToggleCallback(private val id: Int, private val listener: PlayerActivityNowPlayingToggleListener) : YoYo.AnimatorCallback {
    /**
     * VISIBLE on start lets the bounce-in be seen, while GONE waits until the zoom-out has finished.
     */
    override fun call(animator: Animator?) {
        when (id) {
            0 -> {
                listener.activity.findViewById<RecyclerView>(R.id.rvNowPlaying).visibility = View.VISIBLE
            }
            1 -> {
                listener.activity.findViewById<RecyclerView>(R.id.rvNowPlaying).visibility = View.GONE
            }
            else -> throw NullPointerException()
        }
    }
}
