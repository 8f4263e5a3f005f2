package com.torberix.musicdownloader.ui.player

import android.animation.Animator
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.daimajia.androidanimations.library.YoYo
import com.torberix.musicdownloader.R

// id 0 shows the now playing list when the animation starts, id 1 hides it when the animation ends
class PlayerActivityInit7Callback(private val id: Int, private val capture: Any) : YoYo.AnimatorCallback {
    /**
     * capture must be a PlayerActivityInit7Listener, or the cast fails. VISIBLE on start lets the
     * bounce-in be seen, while GONE waits until the zoom-out has finished.
     */
    override fun call(animator: Animator?) {
        when (id) {
            0 -> {
                val activity = (capture as PlayerActivityInit7Listener).activity
                activity.findViewById<RecyclerView>(R.id.rvNowPlaying).visibility = View.VISIBLE
            }
            1 -> {
                val activity = (capture as PlayerActivityInit7Listener).activity
                activity.findViewById<RecyclerView>(R.id.rvNowPlaying).visibility = View.GONE
            }
            else -> throw NullPointerException()
        }
    }
}
