package com.torberix.musicdownloader.net

import android.app.Activity
import android.content.Context

import com.torberix.musicdownloader.extract.ConfigApp
import com.torberix.musicdownloader.extract.ExtractorHelper
import com.torberix.musicdownloader.listener.OnSearchResult
import com.torberix.musicdownloader.model.AudioExtract

import java.util.ArrayList

import org.schabi.newpipe.extractor.stream.StreamInfoItem

class SearchUtils(val context: Context, private val listener: OnSearchResult) {

    /**
     * Searches keyword with the configured service on a worker thread; the stream results, as
     * AudioExtract with their duration in ms, or the failure reach the listener on the main thread.
     */
    fun search(activity: Activity, keyword: String) {
        val serviceId = ConfigApp.getInstance(context).dataType
        Thread {
            try {
                val info = ExtractorHelper.search(serviceId, keyword, ArrayList(), "")
                val items = ArrayList<AudioExtract>()
                for (item in info.relatedItems) {
                    if (item is StreamInfoItem) {
                        items.add(AudioExtract(item.name, item.duration * 1000, item.url))
                    }
                }
                activity.runOnUiThread { listener.onSearchSuccessful(items, info.nextPage) }
            } catch (e: Exception) {
                activity.runOnUiThread { listener.onSearchFailed(e.message ?: e.toString()) }
            }
        }.start()
    }
}
