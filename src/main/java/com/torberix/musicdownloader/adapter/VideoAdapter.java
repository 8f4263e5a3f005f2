/*
 * Lists AudioExtract search results as rows that show a title and a formatted duration. The play
 * button and the rest of the row both send the bound item to the OnItemSearchClick callback. The
 * caller fills listData and notifies the adapter. Each row view is inflated once and cached in a
 * VideoViewHolder, then rebound with new data as it scrolls back into view.
 */
package com.torberix.musicdownloader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torberix.musicdownloader.R;
import com.torberix.musicdownloader.model.AudioExtract;
import com.torberix.musicdownloader.utils.AppUtils;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter {

    public Context context;
    public OnItemSearchClick listener;

    public VideoAdapter(Context context, OnItemSearchClick listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * This is the backing data for every row. It starts empty, so the list shows nothing until the
     * caller adds items.
     */
    public ArrayList<AudioExtract> listData = new ArrayList<>();


    @Override
    public int getItemCount() {
        return listData.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int itemPosition) {
        VideoViewHolder viewHolder = (VideoViewHolder) holder;
        // The item is captured here, so both click lambdas report the item bound at this moment
        // rather than looking up the position later.
        final AudioExtract videoExtract = listData.get(itemPosition);

        viewHolder.tvTitle.setText(videoExtract.title);
        // The raw duration is turned into display text by AppUtils.convertDuration.
        viewHolder.tvDuration.setText(AppUtils.convertDuration(videoExtract.duration));

        // The button consumes its own taps, so the row listener below does not also fire for them.
        // Both routes still end in the same callback.
        viewHolder.btnPlay.setOnClickListener(view -> {
            if (listener != null)
                listener.onVideoClick(videoExtract);
        });

        viewHolder.itemView.setOnClickListener(view -> {
            if (listener != null)
                listener.onVideoClick(videoExtract);
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_music_online, viewGroup, false);
        return new VideoViewHolder(view);
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {

        public TextView tvTitle;
        public TextView tvDuration;
        public ImageButton btnPlay;

        public VideoViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDuration = itemView.findViewById(R.id.tv_duration);
            btnPlay = itemView.findViewById(R.id.btn_play);
        }
    }

    /**
     * Gets the whole AudioExtract of the tapped row, whichever of its two click targets was used.
     */
    public interface OnItemSearchClick {

        void onVideoClick(AudioExtract item);

    }
}
