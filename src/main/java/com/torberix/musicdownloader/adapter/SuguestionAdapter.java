/*
 * Shows a list of suggestion strings in a RecyclerView, one inflated row per string, and passes
 * the tapped string to a callback. Callers fill the public list themselves and must notify the
 * adapter afterwards, since this class never does.
 */
package com.torberix.musicdownloader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torberix.musicdownloader.R;

import java.util.ArrayList;

public class SuguestionAdapter extends RecyclerView.Adapter {

    public Context context;
    /**
     * Rows are read from this list by position, and getItemCount follows its size.
     */
    public ArrayList<String> list = new ArrayList<>();

    public OnSugestClickListener listener;

    public SuguestionAdapter(Context context, OnSugestClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        SuguestionViewHolder vh = (SuguestionViewHolder) holder;
        final String item = list.get(position);

        vh.tvSuguest.setText(item);

        // The click looks the entry up again by the position captured at bind time. A null
        // listener makes taps do nothing.
        vh.itemView.setOnClickListener(view -> {
            if (listener != null)
                listener.onClick(list.get(position));
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params while leaving RecyclerView to attach it.
        View view = LayoutInflater.from(context).inflate(R.layout.item_recomend_search, viewGroup, false);
        return new SuguestionViewHolder(view);
    }

    public class SuguestionViewHolder extends RecyclerView.ViewHolder {

        public TextView tvSuguest;

        public SuguestionViewHolder(View itemView) {
            super(itemView);
            tvSuguest = itemView.findViewById(R.id.tv_recomend_name);
        }
    }

    /**
     * Receives the exact string shown in the tapped row.
     */
    public interface OnSugestClickListener {
        void onClick(String text);
    }
}
