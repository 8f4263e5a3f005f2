/*
 * Loads the device's music tracks off the main thread through an AsyncTaskLoader. loadInBackground
 * checks the storage read permission, queries the MediaStore audio table for rows flagged as
 * music, turns each row into a Song, hands the list to the SongListenner and also returns it as
 * the loader result. onReset cancels any running load.
 */
package com.torberix.musicdownloader.loader

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Binder
import android.os.Process
import android.provider.MediaStore.Audio.Media.ALBUM
import android.provider.MediaStore.Audio.Media.ALBUM_ID
import android.provider.MediaStore.Audio.Media.ARTIST
import android.provider.MediaStore.Audio.Media.ARTIST_ID
import android.provider.MediaStore.Audio.Media.COMPOSER
import android.provider.MediaStore.Audio.Media.DATA
import android.provider.MediaStore.Audio.Media.DURATION
import android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
import android.provider.MediaStore.Audio.Media.IS_MUSIC
import android.provider.MediaStore.Audio.Media.TITLE
import android.provider.MediaStore.Audio.Media.TRACK
import android.provider.MediaStore.Audio.Media.YEAR
import android.provider.MediaStore.Audio.Media._ID

import androidx.core.content.PermissionChecker
import androidx.loader.content.AsyncTaskLoader

import com.torberix.musicdownloader.listener.SongListenner
import com.torberix.musicdownloader.model.Song

import java.util.ArrayList

/**
 * The context is forced non-null, so passing null throws at construction.
 */
class SongLoader(context: Context?, listenner: SongListenner) :
    AsyncTaskLoader<ArrayList<Song>?>(context!!) {
    val songListenner: SongListenner = listenner
    /**
     * Null lets the media provider use its default order.
     */
    var sortorder: String? = null
    /**
     * Projection of columns requested from the media provider; every column index read below must
     * be listed here.
     */
    val datacol = arrayOf(
        _ID,
        TITLE,
        ARTIST,
        ALBUM,
        ALBUM_ID,
        ARTIST_ID,
        TRACK,
        DATA,
        DURATION,
        YEAR,
        COMPOSER
    )
    var selection =
        "$IS_MUSIC != 0"
    /**
     * Selection used by the query; it keeps only rows whose IS_MUSIC flag is nonzero.
     */
    var Where = "$IS_MUSIC != 0"
    override fun loadInBackground(): ArrayList<Song> {
        val mySongList = ArrayList<Song>()
        // Without READ_EXTERNAL_STORAGE the method returns an empty list and the listener is not
        // called.
        if (PermissionChecker.checkPermission(
                context,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Binder.getCallingPid(),
                Binder.getCallingUid(),
                if (Binder.getCallingPid() == Process.myPid()) context.packageName else null
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            val cursor = context.contentResolver.query(
                EXTERNAL_CONTENT_URI, datacol,
                Where, null, sortorder
            )
            if (cursor != null) {
                // moveToFirst is false for an empty result, which leaves the list empty.
                if (cursor.moveToFirst()) {
                    // Column indexes are resolved once before the loop rather than for every row.
                    val id = cursor.getColumnIndex(_ID)
                    val Title = cursor.getColumnIndex(TITLE)
                    val duration = cursor.getColumnIndex(DURATION)
                    val artist = cursor.getColumnIndex(ARTIST)
                    val album = cursor.getColumnIndex(ALBUM)
                    val albumId = cursor.getColumnIndex(ALBUM_ID)
                    val track = cursor.getColumnIndex(TRACK)
                    val data = cursor.getColumnIndex(DATA)
                    val year = cursor.getColumnIndex(YEAR)
                    val artistid = cursor.getColumnIndex(ARTIST_ID)
                    do {
                        val songID = cursor.getLong(id)
                        val songTitle = cursor.getString(Title)
                        val songArtist = cursor.getString(artist)
                        val songAlbum = cursor.getString(album)
                        val songAlbumID = cursor.getLong(albumId)
                        val trackNumber = cursor.getInt(track)
                        val songData = cursor.getString(data)
                        val songyear = cursor.getString(year)
                        val songArtistID = cursor.getLong(artistid)
                        // Duration is read as a string, not a number, and passed through in that
                        // form.
                        val timeDuration = cursor.getString(duration)
                        mySongList.add(
                            Song(
                                songID, songTitle, songArtist,
                                songAlbum, trackNumber, songAlbumID,
                                "", songData, false, songyear,
                                "", songArtistID, timeDuration
                            )
                        )
                    } while (cursor.moveToNext())
                }
                cursor.close()
            }
            // This runs on the loader's background thread, so listener code that updates views has
            // to post to the main thread.
            songListenner.onAudioLoadedSuccessful(mySongList)
        }
        return mySongList
    }

    override fun onReset() {
        // Cancels any in-flight load before the stored data is dropped.
        onCancelLoad()
        if (mData != null) {
            mData = null
        }
    }

    var mData: Any? = null
}
