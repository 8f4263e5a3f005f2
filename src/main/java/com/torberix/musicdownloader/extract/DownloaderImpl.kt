/*
 * Adapts OkHttp to the NewPipe extractor's Downloader: each extractor Request becomes a blocking
 * OkHttp call, and the reply is copied back into a NewPipe Response.
 */
package com.torberix.musicdownloader.extract

import java.util.HashMap
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody

import org.schabi.newpipe.extractor.downloader.Downloader
import org.schabi.newpipe.extractor.downloader.Request
import org.schabi.newpipe.extractor.downloader.Response

open class DownloaderImpl(builder: OkHttpClient.Builder) : Downloader() {
    companion object{
        var instance: DownloaderImpl? = null
    }
    var mCookies: MutableMap<String, String>
    var client: OkHttpClient


    init {
        // Sets a 30-second read timeout on the caller's builder before building the shared client.
        builder.readTimeout(30, TimeUnit.SECONDS)
        client = builder.build()
        mCookies = HashMap<String, String>()
    }

    override fun execute(request: Request): Response {
        val builder = okhttp3.Request.Builder().url(request.url())
            .method(request.httpMethod(), request.dataToSend()?.toRequestBody())
        // Every value of a repeated header is added separately, so multi-valued headers are kept.
        for ((name, values) in request.headers()) {
            for (value in values) builder.addHeader(name, value)
        }
        client.newCall(builder.build()).execute().use {
            // use closes the OkHttp response after the body is read, and the URL reported is the
            // final one after any redirects.
            return Response(it.code, it.message, it.headers.toMultimap(), it.body?.string(), it.request.url.toString())
        }
    }

}
