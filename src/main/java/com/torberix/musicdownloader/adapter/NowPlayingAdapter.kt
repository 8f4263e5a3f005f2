/*
 * Shows the now-playing song list and colors the current song's row. Callers fill listSong; each
 * bind loads album art, writes the title and a duration-artist line, and sends clicks with the
 * bound position to the listener. setIndexSongPlayer records the current song, reports its
 * position through songIndexListener, then rebinds every row so the highlight moves.
 */
package com.torberix.musicdownloader.adapter

import android.content.ContentUris
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.torberix.musicdownloader.R
import com.torberix.musicdownloader.adapter.viewholder.NowPlayinViewHolder
import com.torberix.musicdownloader.listener.SongOnClickListener
import com.torberix.musicdownloader.model.Song
import com.torberix.musicdownloader.utils.AppUtils

class NowPlayingAdapter(
    private val context: Context?,
    private val listener: SongOnClickListener?,
    private val songIndexListener: (Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var listSong = arrayListOf<Song>()
    private var currentSong: Song? = null

    override fun getItemCount(): Int {
        return listSong.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vholder = holder as NowPlayinViewHolder
        val song = listSong[position]
        vholder.apply {
            context?.let {
                // With a null context no art request is made, so a recycled row's image is left as
                // it was.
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
            // Shown as duration, a dash, then artist; a null duration or null artist is replaced
            // by the unknow string.
            this.tvDuration.text = "${
                song.duration.let {
                    if (it != null) AppUtils.convertDuration(it.toLong())
                    else this.context?.getString(R.string.unknow)
                }
            } - ${song.artist ?: this.context?.getString(R.string.unknow)}"
            itemView.setOnClickListener {
                listener?.onSongClick(song, position)
            }
            currentSong.let {
                // Rows are matched to the current song by mSongPath. While currentSong is null,
                // every row gets the plain colors.
                if (it != null && it.mSongPath.equals(song.mSongPath)){
                    tvDuration.setTextColor(Color.parseColor("#2da7b6"))
                    tvTitle.setTextColor(Color.parseColor("#2da7b6"))
                }else{
                    // Both colors are reset in this branch because holders are reused; without it
                    // a recycled row could keep the highlight.
                    tvDuration.setTextColor(Color.parseColor("#9B9B9B"))
                    tvTitle.setTextColor(Color.parseColor("#000000"))
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return NowPlayinViewHolder(
            context,
            LayoutInflater.from(context),
            parent
        )
    }

    fun setIndexSongPlayer(song: Song?, position: Int) {
        Log.e("Index", "!=null")
        currentSong = song
        // Runs before the refresh, with the position passed through unchecked.
        this.songIndexListener.invoke(position)
        // A full rebind is needed since both the old and new current rows must change color.
        notifyDataSetChanged()
    }
}
