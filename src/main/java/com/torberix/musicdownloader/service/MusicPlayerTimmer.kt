package com.torberix.musicdownloader.service

import android.os.CountDownTimer

import com.torberix.musicdownloader.bus.Control
import com.torberix.musicdownloader.utils.AppUtils

import org.greenrobot.eventbus.EventBus

/**
 * The sleep timer: shows the time left in the service's tvTimmer on each tick and, when it runs
 * out, stops playback as the notification's close button does.
 */
class MusicPlayerTimmer(private val service: MusicPlayerService, val time: Int, millisInFuture: Int, countDownInterval: Int) :
    CountDownTimer(millisInFuture.toLong(), countDownInterval.toLong()) {

    override fun onTick(millisUntilFinished: Long) {
        service.tvTimmer?.text = AppUtils.convertDuration(millisUntilFinished)
    }

    override fun onFinish() {
        service.tvTimmer?.text = AppUtils.convertDuration(0)
        EventBus.getDefault().post(Control("com.download.vn.action_stop"))
    }
}
