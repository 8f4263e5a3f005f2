/*
 * Toggles the now-playing list with an animation on each click. A hidden list bounces in, with
 * callback mode 0 attached at animation start. A shown list zooms out, with mode 1 attached at
 * animation end.
 */
package com.torberix.musicdownloader.ui.player

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.torberix.musicdownloader.R

class PlayerActivityNowPlayingToggleListener constructor(val activity: PlayerActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The list is looked up by id on every click; any visibility other than GONE, INVISIBLE
        // included, takes the zoom-out branch.
        val gone = activity.findViewById<RecyclerView>(R.id.rvNowPlaying).visibility == View.GONE
        if (gone) {
            YoYo.with(Techniques.BounceIn)
                .duration(400)
                .onStart(PlayerActivityNowPlayingToggleCallback(0, this))
                .repeat(0)
                .playOn(activity.findViewById<RecyclerView>(R.id.rvNowPlaying))
        } else {
            YoYo.with(Techniques.ZoomOut)
                .duration(400)
                .repeat(0)
                .onEnd(PlayerActivityNowPlayingToggleCallback(1, this))
                .playOn(activity.findViewById<RecyclerView>(R.id.rvNowPlaying))
        }
    }
}
