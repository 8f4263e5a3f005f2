package com.torberix.musicdownloader.ui.main

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle

/**
 * Opens the store's list of the maker's apps and closes.
 */
class MoreAppActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Torberix")))
        finish()
    }
}
