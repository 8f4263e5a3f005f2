package com.torberix.musicdownloader.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.KeyEvent

import com.torberix.musicdownloader.bus.Control

import org.greenrobot.eventbus.EventBus

/**
 * The headset's media buttons: play/pause, next and previous reach the service as Control events.
 */
class MediaControlButtonReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val event = intent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)
        // Each press sends a down and an up event; only the down acts.
        if (event == null || event.action != KeyEvent.ACTION_DOWN) return
        val action = when (event.keyCode) {
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_HEADSETHOOK -> "com.download.vn.action_togle"
            KeyEvent.KEYCODE_MEDIA_NEXT -> "com.download.vn.action_next"
            KeyEvent.KEYCODE_MEDIA_PREVIOUS -> "com.download.vn.action_prive"
            else -> return
        }
        EventBus.getDefault().post(Control(action))
    }
}
