/*
 * Holds one row of a RecyclerView list inflated from item_song_nowplaying, finding its thumbnail,
 * title and duration views once so that binding code can set them directly.
 */
package com.torberix.musicdownloader.adapter.viewholder

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torberix.musicdownloader.R

import de.hdodenhof.circleimageview.CircleImageView

class NowPlayinViewHolder(val context: Context?, inflater: LayoutInflater, parent: ViewGroup) :
    RecyclerView.ViewHolder(inflater.inflate(R.layout.item_song_nowplaying, parent, false)) {
        var imgThumb  :CircleImageView  = itemView.findViewById(R.id.imgThumb)
        var tvTitle : TextView = itemView.findViewById(R.id.tv_album_name)
        var tvDuration : TextView = itemView.findViewById(R.id.tv_duration)

}
