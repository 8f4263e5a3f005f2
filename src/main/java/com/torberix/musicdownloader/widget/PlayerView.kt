/*
 * A small player bar that inflates its own layout, shows the current track's title and artist, and
 * forwards button and bar taps to an OnClickControlListener. The host must call
 * setOnClickConTrolListener before any tap, because each click handler reads the lateinit
 * listener. setPlayerState swaps the play and pause icon, and pbPlayerView hands out the progress
 * bar for the host to update.
 */
package com.torberix.musicdownloader.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.torberix.musicdownloader.R
import com.torberix.musicdownloader.model.AudioExtract
import com.torberix.musicdownloader.model.Song
import kotlinx.android.synthetic.main.layout_player_small.view.*

class PlayerView : RelativeLayout {
    lateinit var listener: OnClickControlListener
    var activity:Activity?=null
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init()
    }

    fun init() {
        View.inflate(context, R.layout.layout_player_small, this)

        // A TextView scrolls a marquee title only while it is selected, so this is set as soon as
        // the views exist.
        tvTitleControl.isSelected = true

        // Each handler reads listener at click time, so a tap before setOnClickConTrolListener
        // throws UninitializedPropertyAccessException.
        btnNext.setOnClickListener { listener.onNextClick() }
        btnPrive.setOnClickListener { listener.onPriveClick() }
        btnPlayPause.setOnClickListener { listener.onToggleClick() }
        rootPlayerView.setOnClickListener { listener.onClickControl() }
    }

    fun initDataView(extract: AudioExtract?) {
        if (extract != null) {
            tvTitleControl.text = extract.title
        } else {
            tvTitleControl.text = context.getString(R.string.app_name)
        }
        // Set in both branches, so for an extract the artist line always shows R.string.unknow.
        tvArtistControl.text = context.getString(R.string.unknow)
    }

    fun pbPlayerView(): RoundCornerProgressBar {
        return pbControl
    }

    fun setOnClickConTrolListener(activity:Activity,listener: OnClickControlListener) {
        this.listener = listener
        this.activity = activity
    }

    interface OnClickControlListener {
        fun onNextClick()
        fun onPriveClick()
        fun onToggleClick()
        fun onClickControl()
    }

    fun setPlayerState(isPlaying: Boolean) {
        if (isPlaying) {
            btnPlayPause.setImageResource(R.drawable.pause)
        } else {
            btnPlayPause.setImageResource(R.drawable.play)
        }
    }

    // With a null song only the title is reset, so the artist line keeps whatever it showed
    // before.
    fun  initDataView(song:Song?){
        if (song != null) {
            tvTitleControl.text = song.title
            tvArtistControl.text = song.artist
        } else {
            tvTitleControl.text = context.getString(R.string.app_name)
        }

    }
}
