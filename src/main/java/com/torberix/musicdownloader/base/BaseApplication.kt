/*
 * Sets up process-wide services when the app starts: multidex, a user agent string, the NewPipe
 * extractor with an OkHttp-backed downloader and English localization, and FileDownloader with
 * 15-second timeouts. It also creates one shared ExoPlayer download cache the first time one is
 * requested.
 */
package com.torberix.musicdownloader.base

import android.app.Application

import androidx.multidex.MultiDex

import com.torberix.musicdownloader.R
import com.torberix.musicdownloader.extract.DownloaderImpl
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.util.Util
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection

import java.io.File

import okhttp3.OkHttpClient

import org.schabi.newpipe.extractor.NewPipe
import org.schabi.newpipe.extractor.localization.ContentCountry
import org.schabi.newpipe.extractor.localization.Localization

class BaseApplication : Application() {
    var userAgent: String? = null

    private var downloadCache: Cache? = null
    private var downloadDirectory: File? = null
    private val DOWNLOAD_CONTENT_DIRECTORY = "downloads"

    /**
     * Synchronized so that concurrent first callers cannot each build a SimpleCache over the same
     * folder, and later calls return the stored instance.
     */
    @Synchronized
    fun getDownloadCache(): Cache {
        if (downloadCache == null) {
            if (downloadDirectory == null) {
                // getExternalFilesDir returns null when shared storage is unavailable, so the
                // internal filesDir is the fallback.
                downloadDirectory = getExternalFilesDir(null)
                if (downloadDirectory == null) {
                    downloadDirectory = filesDir
                }
            }
            val downloadContentDirectory = File(downloadDirectory, DOWNLOAD_CONTENT_DIRECTORY)
            // NoOpCacheEvictor never removes entries, so the cache grows with every download.
            downloadCache = SimpleCache(downloadContentDirectory, NoOpCacheEvictor())
        }
        return downloadCache!!
    }

    override fun onCreate() {
        super.onCreate()
        MultiDex.install(this)
        userAgent = Util.getUserAgent(this, getString(R.string.app_name))

        val builder: OkHttpClient.Builder = OkHttpClient.Builder()
        // The static instance is stored before NewPipe is given it, so other code can reach the
        // same client.
        DownloaderImpl.instance = DownloaderImpl(builder)
        val preferredLocalization = Localization("En", "en")
        NewPipe.downloader = DownloaderImpl.instance
        NewPipe.preferredLocalization = preferredLocalization
        // Here countryCode is "en", which is not empty, so ContentCountry("en") is chosen over the
        // default.
        NewPipe.preferredContentCountry = if (preferredLocalization.countryCode.isEmpty()) ContentCountry.DEFAULT else ContentCountry(preferredLocalization.countryCode)
        val completionCallback = FileDownloader.setupOnApplicationOnCreate(this)
        val connectionCreator = FileDownloadUrlConnection.Configuration()
        connectionCreator.connectTimeout(15000) // set connection timeout.
        connectionCreator.readTimeout(15000) // set read timeout.
        completionCallback.connectionCreator(FileDownloadUrlConnection.Creator(connectionCreator))
    }
}
