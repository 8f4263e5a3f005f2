/*
 * Splash step that fetches a remote app config when a network is connected and stores the JSON
 * text under "PREF_CONFIG_APP" in ConfigApp's preferences. Whether the fetch succeeds, fails or is
 * skipped, control reaches checkFinishPermission exactly once. That method opens MainActivity with
 * show_ads true when storage and audio permissions are held. Otherwise it asks for them through
 * TedPermission and closes on denial.
 */
package com.torberix.musicdownloader.ui.plash

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.net.ConnectivityManager
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.torberix.musicdownloader.R
import com.torberix.musicdownloader.extract.ConfigApp
import com.torberix.musicdownloader.ui.main.MainActivity
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission

import org.json.JSONObject

class FlashMainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flash_main)
        this.window
            .setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            )
        //check config
        val connectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetworkInfo is null when there is no active network, and then the fetch is
        // skipped.
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
            // The request is asynchronous, so its callbacks run after onCreate has returned. It is
            // tagged with this activity and sent at low priority.
            AndroidNetworking.get("https://config.example/app_config/configapp.json")
                .setTag(this)
                .setPriority(Priority.LOW).build()
                .getAsJSONObject(object : JSONObjectRequestListener {
                    override fun onResponse(response: JSONObject) {
                        Log.e("Respone", response.toString())
                        // The whole response is stored as one string. apply() writes it in the
                        // background, and the permission check is not held up by the write.
                        val editor = ConfigApp.getInstance(this@FlashMainActivity).mPref.edit()
                        editor.putString("PREF_CONFIG_APP", response.toString())
                        editor.apply()
                        checkFinishPermission()
                    }

                    override fun onError(anError: ANError) {
                        // Network or parse errors are ignored, so any config stored on an earlier
                        // launch stays as it was.
                        checkFinishPermission()
                    }

                })
        } else {
            checkFinishPermission()
        }

    }

    /**
     * Ends in one of three ways: opening MainActivity, showing the permission request, or closing
     * after a denial. Only the first two paths lead on to the main screen.
     */
    private fun checkFinishPermission() {
        //       kiemtra xem da dc phan quyen chua
        var writePermission = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        var readPermission = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )

        var recordPermission = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.RECORD_AUDIO
        )
        // checkSelfPermission returns only PERMISSION_GRANTED or PERMISSION_DENIED, so this
        // condition means all three permissions are already granted.
        if (writePermission != PackageManager.PERMISSION_DENIED && readPermission != PackageManager.PERMISSION_DENIED
            && recordPermission != PackageManager.PERMISSION_DENIED
        ) {
            startActivity(
                Intent(
                    this@FlashMainActivity,
                    MainActivity::class.java
                ).putExtra("show_ads", true)
            )
            finish()
        } else {
            // Requests all three permissions together even if only one is missing. The granted
            // callback launches MainActivity exactly as the branch above does.
            TedPermission.with(this)
                .setPermissionListener(object : PermissionListener {
                    override fun onPermissionGranted() {
                        startActivity(
                            Intent(
                                this@FlashMainActivity,
                                MainActivity::class.java
                            ).putExtra("show_ads", true)
                        )
                        finish()
                    }

                    // On denial a toast appears and this activity finishes without opening
                    // MainActivity, so the app closes.
                    override fun onPermissionDenied(deniedPermissions: List<String>) {
                        Toast.makeText(
                            this@FlashMainActivity,
                            getString(R.string.need_permission),
                            Toast.LENGTH_SHORT
                        )
                            .show()
                        finish()
                    }
                })
                .setDeniedMessage(getString(R.string.need_permission))
                .setPermissions(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO
                )
                .check()
        }
    }
}
