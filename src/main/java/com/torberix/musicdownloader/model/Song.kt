package com.torberix.musicdownloader.model

/**
 * A track read from MediaStore. duration is the raw column text in milliseconds; mSongPath is the
 * file's path.
 */
class Song(
    val id: Long,
    val title: String?,
    val artist: String,
    val album: String?,
    val trackNumber: Int,
    val albumId: Long,
    val albumArt: String?,
    val mSongPath: String?,
    val isSelected: Boolean,
    val year: String?,
    val composer: String?,
    val artistId: Long,
    val duration: String?
)
