/*
 * On a song click, marks the song in the now-playing adapter, then sets the service's songPos and
 * calls setDataSource with an empty string. The service step is skipped when musicPlayerService is
 * null.
 */
package com.torberix.musicdownloader.ui.player

import com.torberix.musicdownloader.listener.SongOnClickListener
import com.torberix.musicdownloader.model.Song

class PlayerActivitySongClickListener (private val activity: PlayerActivity): SongOnClickListener {
    override fun onSongClick(song: Song, songPos: Int) {
        activity.nowPlayingAdapter.setIndexSongPlayer(song, songPos)
        activity.musicPlayerService?.apply {
            this.songPos = songPos
            this.setDataSource("")
        }
    }

}
