/*
 * Shows the download dialog's layout as a full activity screen, with no logic beyond setting the
 * content view.
 */
package com.torberix.musicdownloader.ui.test

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.torberix.musicdownloader.R

class TestActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_download)
    }
}
