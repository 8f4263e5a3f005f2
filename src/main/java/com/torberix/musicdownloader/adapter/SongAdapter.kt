/*
 * Binds songs to plain list rows with no current-song highlight. Callers fill listSong; each bind
 * loads album art from the media-store album-art URI for the song's albumId, showing logo_200
 * until it loads, writes the title and a duration-artist line, and forwards row clicks to the
 * listener with the bound position.
 */
package com.torberix.musicdownloader.adapter

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.torberix.musicdownloader.R
import com.torberix.musicdownloader.adapter.viewholder.SongViewHolder
import com.torberix.musicdownloader.listener.SongOnClickListener
import com.torberix.musicdownloader.model.Song
import com.torberix.musicdownloader.utils.AppUtils

class SongAdapter(
    private val context: Context?,
    private val listener: SongOnClickListener?,
    songIndexListener: (Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var listSong = arrayListOf<Song>()

    override fun getItemCount(): Int {
        return listSong.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds only because onCreateViewHolder always returns a SongViewHolder; any
        // other holder would throw ClassCastException.
        val vholder = holder as SongViewHolder
        val song = listSong[position]
        vholder.apply {
            context?.let {
                Glide.with(it)
                    .load(
                        ContentUris.withAppendedId(
                            Uri.parse("content://media/external/audio/albumart"),
                            song.albumId
                        )
                    )
                    .placeholder(R.drawable.logo_200)
                    .into(imgThumb)
            }
            this.tvTitle.text = song.title
            // Duration goes through AppUtils.convertDuration as a Long; a null duration or artist
            // shows the unknow string instead.
            this.tvDuration.text = "${
                song.duration.let {
                    if (it != null) AppUtils.convertDuration(it.toLong())
                    else this.context?.getString(R.string.unknow)
                }
            } - ${song.artist ?: this.context?.getString(R.string.unknow)}"
            itemView.setOnClickListener {
                // The position is the one captured when this row was last bound.
                listener?.onSongClick(song, position)
            }

        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SongViewHolder(
            context,
            LayoutInflater.from(context),
            parent
        )
    }
}
