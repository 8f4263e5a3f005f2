/*
 * Keeps one shared Volley request queue per process. getInstance builds the single instance under
 * a lock, and construction stores the application context in the companion before asking the
 * requestQueue getter to create a started queue backed by a disk cache.
 */
package com.torberix.chiasenhac.net

import android.content.Context
import com.android.volley.RequestQueue
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.DiskBasedCache
import com.android.volley.toolbox.HurlStack
import java.io.File

class VolleySingleton private constructor(context: Context) {
    /**
     * Declared above init because initializers run in source order; placed below, its null would
     * replace the queue built in init.
     */
    private var mRequestQueue: RequestQueue? = null

    init {
        mContext = context.applicationContext
        mRequestQueue = requestQueue
    }

    val requestQueue: RequestQueue
        get() {
            if (mRequestQueue == null) {
                val applicationContext = mContext!!.applicationContext
                val network = BasicNetwork(HurlStack())
                val cacheDir = File(applicationContext.cacheDir, "volley")
                mRequestQueue = RequestQueue(DiskBasedCache(cacheDir), network).apply { start() }
            }
            return mRequestQueue!!
        }
    companion object {
        private var mInstance: VolleySingleton? = null
        private var mContext: Context? = null
        @Synchronized
        fun getInstance(context: Context): VolleySingleton {
            if (mInstance == null) {
                mInstance = VolleySingleton(context)
            }
            return mInstance!!
        }
    }
}
