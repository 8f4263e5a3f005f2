/*
 * Turns the dialog's selected radio button into a duration, replaces the service's timer with a
 * new MusicPlayerTimmer for it, starts that timer, and closes the dialog.
 */
package com.torberix.musicdownloader.ui.player

import android.view.View
import android.widget.RadioGroup
import com.torberix.musicdownloader.R
import com.torberix.musicdownloader.service.MusicPlayerTimmer

class PlayerActivityTimerClickListener (private val activity: PlayerActivity, private val radioGroup: RadioGroup): View.OnClickListener {
    override fun onClick(v: View?) {
        // No selection or an unmatched id falls back to 10 minutes; for example, radio_timer_30
        // gives 1,800,000 ms.
        val time = when (radioGroup.checkedRadioButtonId) {
            R.id.radio_timer_20 -> (20 * 60 * 1000)
            R.id.radio_timer_30 -> (30 * 60 * 1000)
            R.id.radio_timer_60 -> (60 * 60 * 1000)
            else -> (10 * 60 * 1000)
        }
        activity.musicPlayerService?.apply {
            timmer?.cancel()
            this.timmer = MusicPlayerTimmer(
                this,
                time,
                time,
                1000
            )

            this.timmer!!.start()
        }

        // The dialog is dismissed even when there is no service and no timer was started.
        activity.dialogTimmer.dismiss()

    }

}
