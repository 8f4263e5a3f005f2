package com.torberix.musicdownloader.extract

import java.util.HashMap
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import org.schabi.newpipe.extractor.downloader.Downloader

open class DownloaderImpl(builder: OkHttpClient.Builder) : Downloader() {
    /**
     * Set in BaseApplication.onCreate and null before that.
     */
    companion object{
        var instance: DownloaderImpl? = null
    }
    var mCookies: MutableMap<String, String>
    var client: OkHttpClient


    init {
        // This changes the caller's builder before the client is built.
        builder.readTimeout(30, TimeUnit.SECONDS)
        client = builder.build()
        mCookies = HashMap<String, String>()
    }


}
