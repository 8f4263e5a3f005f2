/*
 * Base screen that links each activity to MusicPlayerService and the default EventBus, and only
 * lets it run while storage and audio permissions are granted. The activity is registered on the
 * bus in onStart and unregistered in onStop, so events arrive only while it is visible. Every
 * onResume checks the permissions again, and any missing one sends the user to FlashActivity.
 * Binding helpers hand back a flag that the caller must keep and pass to unbindServicePlayMusic.
 * Padding and keyboard helpers round it out.
 */
package com.torberix.tiktokdownloadvideo.base

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.Color
import android.util.DisplayMetrics
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.torberix.musicdownloader.bus.MessageEvent
import com.torberix.musicdownloader.bus.StopService
import com.torberix.musicdownloader.service.MusicPlayerService
import com.torberix.musicdownloader.ui.plash.FlashActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseActivity : AppCompatActivity() {

    /**
     * BIND_AUTO_CREATE creates the service if it is not already running. The returned flag says
     * whether the bind request was accepted, and it is what unbindServicePlayMusic later expects
     * as isBinding.
     */
    fun bindService(connection: ServiceConnection): Boolean {
        return bindService(
            Intent(this, MusicPlayerService::class.java), connection, BIND_AUTO_CREATE
        )
    }


    fun hideKeyboard(activity: Activity) {
        var view = activity.currentFocus;
        // With no focused view, a blank View stands in, so there is always a view to take the window
        // token from.
        if (view == null)
            view = View(activity);
        val imm =
            activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager;
        imm.hideSoftInputFromWindow(view.windowToken, 0);
    }

    /**
     * Pads the view's top by the status bar height and its bottom by the navigation bar height.
     * Both heights are looked up by name from the platform dimen resources. getIdentifier returns
     * 0 for a missing name, so that side's padding stays 0.
     */
    open fun marginNavigationBar(view: View) {
        var navigationBarHeight = 0
        var statusBarHeight = 0
        val d = windowManager.defaultDisplay

        val realDisplayMetrics = DisplayMetrics()
        d.getRealMetrics(realDisplayMetrics)

        val realHeight = realDisplayMetrics.heightPixels
        val realWidth = realDisplayMetrics.widthPixels

        val displayMetrics = DisplayMetrics()
        d.getMetrics(displayMetrics)

        val displayHeight = displayMetrics.heightPixels
        val displayWidth = displayMetrics.widthPixels

        // A real display larger than the usable area means a navigation bar takes up space
        val hasNavigationBar =
            realWidth - displayWidth > 0 || realHeight - displayHeight > 0


        if (hasNavigationBar) {
            val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
            if (resourceId > 0) {
                navigationBarHeight = resources.getDimensionPixelSize(resourceId)
            }
            val resourceIdS = resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceIdS > 0) {
                statusBarHeight = resources.getDimensionPixelSize(resourceIdS)
            }
            view.setPadding(
                0,
                statusBarHeight,
                0,
                navigationBarHeight
            )
            window.navigationBarColor = Color.BLACK
        } else {
            // With no navigation bar, navigationBarHeight stays 0, so only the top padding is set.
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                statusBarHeight = resources.getDimensionPixelSize(resourceId)
            }
            view.setPadding(
                0,
                statusBarHeight,
                0,
                navigationBarHeight
            )
            window.navigationBarColor = Color.BLACK
        }
    }

    fun showMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }


    /**
     * The unbind call runs only when isBinding is true, and any exception it throws is caught
     * here.
     */
    fun unbindServicePlayMusic(isBinding: Boolean, connection: ServiceConnection) {
        if (isBinding)
            try {
                unbindService(connection)
            } catch (e: Exception) {
            }

    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
    }

    override fun onStart() {
        super.onStart()
        // This must stay paired with the unregister in onStop.
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()
        // The check runs on each resume, so a permission revoked while the screen was paused is
        // caught on return.
        permissionGrant()
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The action string reaches the service as the intent's action. Starting the service is
     * independent of any binding.
     */
    fun startActionService(action: String) {
        val intent = Intent(this, MusicPlayerService::class.java)
        intent.action = action
        startService(intent)
    }

    /**
     * Returns true only when write, read and record are all granted.
     */
    fun permissionGrant(): Boolean {
        val write = ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE)
        val read = ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE)
        val record = ContextCompat.checkSelfPermission(this, RECORD_AUDIO)
        // Each check yields PERMISSION_DENIED when not granted. If any one is denied, the
        // screen is replaced by FlashActivity and a sticky StopService is posted, so subscribers
        // registered later still receive it.
        if (write == PackageManager.PERMISSION_DENIED || read == PackageManager.PERMISSION_DENIED || record == PackageManager.PERMISSION_DENIED) {
            startActivity(Intent(this, FlashActivity::class.java))
            finish()
            EventBus.getDefault().postSticky(StopService(true))
            return false
        }
        return true
    }
}
