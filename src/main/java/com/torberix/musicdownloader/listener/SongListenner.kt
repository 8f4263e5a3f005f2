/*
 * Defines one callback that receives the list of loaded Song objects.
 */
package com.torberix.musicdownloader.listener

import com.torberix.musicdownloader.model.Song

import java.util.ArrayList

interface SongListenner {
    fun onAudioLoadedSuccessful(songs: ArrayList<Song>)
}
