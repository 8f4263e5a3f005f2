/*
 * Defines a click callback that receives a Song and its list position.
 */
package com.torberix.musicdownloader.listener

import com.torberix.musicdownloader.model.Song

interface SongOnClickListener {
    fun onSongClick(song: Song, position :Int)
}
