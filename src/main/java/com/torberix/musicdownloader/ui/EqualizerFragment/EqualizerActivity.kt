/*
 * Shows a five-band equalizer with bass and 3D sliders, binding to MusicPlayerService and wiring
 * every control only once the binder arrives in onServiceConnected. Settings live in
 * PrefEqualizerUtils' preferences: on connect the switch state, band offsets and slider strengths
 * are restored, and each later change is written back and pushed to the service's Equalizer,
 * BassBoost or Virtualizer. Band bars store an offset from CENTER_VALUE. convertCustomPreset turns
 * a saved offset into a bar position, and convertProgress turns a position back into the offset
 * that changeSeekbar saves and applies as a band level. Switching off releases and nulls the
 * effects, and the sliders recreate BassBoost and Virtualizer lazily.
 */
package com.torberix.musicdownloader.ui.EqualizerFragment

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.media.audiofx.BassBoost
import android.media.audiofx.Virtualizer
import android.os.Bundle
import android.os.IBinder
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import com.torberix.musicdownloader.R
import com.torberix.musicdownloader.service.MusicPlayerService
import com.torberix.musicdownloader.utils.PrefEqualizerUtils
import com.torberix.musicdownloader.widget.Croller
import com.torberix.musicdownloader.widget.VerticalSeekBar

class EqualizerActivity : Activity(), SeekBar.OnSeekBarChangeListener {

    /**
     * A bar position of CENTER_VALUE means a zero band level. Positions up to MAX_VALUE give
     * positive offsets up to 1500, and lower positions give negative ones.
     */
    var MAX_VALUE = 3000
    var CENTER_VALUE : Int = 1500
    var MIN_VALUE = -1500

    /**
     * Assigned only in onServiceConnected, and every listener that reads it is attached there, so
     * none of them runs before the service exists.
     */
    lateinit var musicPlayerService : MusicPlayerService

    /**
     * Starts as bindService's return value, is set true on connect and cleared on disconnect;
     * onDestroy unbinds only while it is true.
     */
    var mBound: Boolean = false

    @BindView(R.id.seekbar_1) lateinit var seekBar1: VerticalSeekBar

    @BindView(R.id.seekbar_2) lateinit var seekBar2: VerticalSeekBar

    @BindView(R.id.seekbar_3) lateinit var seekBar3: VerticalSeekBar

    @BindView(R.id.seekbar_4) lateinit var seekBar4: VerticalSeekBar

    @BindView(R.id.seekbar_5) lateinit var seekBar5: VerticalSeekBar

    @BindView(R.id.tv_1) lateinit var tv1: TextView

    @BindView(R.id.tv_2) lateinit var tv2: TextView

    @BindView(R.id.tv_3) lateinit var tv3: TextView

    @BindView(R.id.tv_4) lateinit var tv4: TextView

    @BindView(R.id.tv_5) lateinit var tv5: TextView


    @BindView(R.id.bass_slider) lateinit var bassSlider: Croller

    @BindView(R.id.slider_3d) lateinit var slider3D: Croller

    @BindView(R.id.sw_equalizer) lateinit var swEqualizer: Switch

    @BindView(R.id.btnBack) lateinit var btnBack: ImageView

    // PREFS
    lateinit var prefEqualizer: PrefEqualizerUtils

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_equalizer)
        ButterKnife.bind(this)

        // All view wiring waits for onServiceConnected, so the controls do nothing until the
        // service is bound. BIND_AUTO_CREATE starts the service if it is not already running.
        mBound = bindService(Intent(this, MusicPlayerService::class.java), connection, Context.BIND_AUTO_CREATE)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (mBound) {
            try {
                unbindService(connection)
            } catch (e: Exception) {
                // already unbound
            }

        }
    }

    var connection: ServiceConnection = object : ServiceConnection {

        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val binder = service as MusicPlayerService.MusicServiceBinder
            musicPlayerService = binder.service
            mBound=true

            // The preference helper is a shared singleton, created here from the application
            // context on first use.
            if(PrefEqualizerUtils.sInstance == null)
                PrefEqualizerUtils.sInstance = PrefEqualizerUtils(applicationContext)

            prefEqualizer = PrefEqualizerUtils.sInstance!!

            btnBack.setOnClickListener {
                onBackPressed()
            }

            // Registered before the switch is set from preferences below, so restoring a checked
            // state fires it and re-enables the effects. CompoundButton calls it only when the
            // checked state actually changes.
            swEqualizer.setOnCheckedChangeListener { buttonView, isChecked ->
            seekBar1.isEnabled = isChecked
            seekBar2.isEnabled = isChecked
            seekBar3.isEnabled = isChecked
            seekBar4.isEnabled = isChecked
            seekBar5.isEnabled = isChecked
            bassSlider.isEnabled = isChecked
            slider3D.isEnabled = isChecked

            val editor = prefEqualizer.mPref.edit()
            editor.putBoolean("EQUALIZER_STATUS", isChecked)
            editor.apply()

            if (isChecked) {
                musicPlayerService.enableAllAudioEffect()
            } else {
                // Each effect is released and then nulled. The slider listeners see null and
                // recreate their effect, while changeSeekbar sees null and skips the equalizer.
                if(musicPlayerService.virtualizer!=null) {
                    musicPlayerService.virtualizer?.release()
                    musicPlayerService.virtualizer=null;
                }

                if(musicPlayerService.bassBooster!=null) {
                    musicPlayerService.bassBooster?.release()
                    musicPlayerService.bassBooster=null;
                }

                if(musicPlayerService.equalizer!=null) {
                    musicPlayerService.equalizer?.release()
                    musicPlayerService.equalizer=null;
                }
            }
        }

            swEqualizer.isChecked = prefEqualizer.equalizerStatus
            seekBar1.isEnabled = prefEqualizer.equalizerStatus
            seekBar2.isEnabled = prefEqualizer.equalizerStatus
            seekBar3.isEnabled = prefEqualizer.equalizerStatus
            seekBar4.isEnabled = prefEqualizer.equalizerStatus
            seekBar5.isEnabled = prefEqualizer.equalizerStatus
            bassSlider.isEnabled=prefEqualizer.equalizerStatus
            slider3D.isEnabled=prefEqualizer.equalizerStatus
            // Attached before convertCustomPreset runs, so each animated step passes through
            // onProgressChanged. That rewrites the saved value and reapplies the band level.
            seekBar1.setOnSeekBarChangeListener(this@EqualizerActivity)
            seekBar2.setOnSeekBarChangeListener(this@EqualizerActivity)
            seekBar3.setOnSeekBarChangeListener(this@EqualizerActivity)
            seekBar4.setOnSeekBarChangeListener(this@EqualizerActivity)
            seekBar5.setOnSeekBarChangeListener(this@EqualizerActivity)

            convertCustomPreset(seekBar1,prefEqualizer.mPref.getInt("SLIDER_1",0))
            convertCustomPreset(seekBar2,prefEqualizer.mPref.getInt("SLIDER_2",0))
            convertCustomPreset(seekBar3,prefEqualizer.mPref.getInt("SLIDER_3",0))
            convertCustomPreset(seekBar4,prefEqualizer.mPref.getInt("SLIDER_4",0))
            convertCustomPreset(seekBar5,prefEqualizer.mPref.getInt("SLIDER_5",0))

            // Restored before the slider listeners are attached, so these assignments reach no
            // listener and write nothing back.
            bassSlider.progress = prefEqualizer.mPref.getInt("BASS_STRENGTH", 0)
            slider3D.progress = prefEqualizer.mPref.getInt("VITURAL_STRENGTH", 0)

            bassSlider.setOnProgressChangedListener { progress ->
                val strength = progress.toShort()
                // Gated by the service's own preference copy. If mExoPlayer is null, the !! throws
                // inside the try, and the value is only saved.
                if (musicPlayerService.preferenceUtils.equalizerStatus) {
                    try {
                        if (musicPlayerService.bassBooster != null) {
                            musicPlayerService.bassBooster?.setStrength(strength)
                        } else {
                            // create the effect lazily on the player's audio session
                            val bassBoost = BassBoost(1, musicPlayerService.mExoPlayer!!.audioSessionId)
                            musicPlayerService.bassBooster = bassBoost
                            bassBoost.enabled = true
                            musicPlayerService.bassBooster?.setStrength(strength)
                        }
                    } catch (e: Exception) {
                    }
                }
                // Saved even when the effect was not applied, so the strength is still restored
                // next time.
                val editor = prefEqualizer.mPref.edit()
                editor.putInt("BASS_STRENGTH", progress)
                editor.apply()

            }
            slider3D.setOnProgressChangedListener { progress ->
                val strength = progress.toShort()
                // Unlike the bass listener, this checks for a player first. When the player is
                // missing the outcome is the same: only the value is saved.
                if (musicPlayerService.preferenceUtils.equalizerStatus && musicPlayerService.mExoPlayer != null) {
                    try {
                        if (musicPlayerService.virtualizer != null) {
                            musicPlayerService.virtualizer?.setStrength(strength)
                        } else {
                            // create the effect lazily on the player's audio session
                            val virtualizer = Virtualizer(1, musicPlayerService.mExoPlayer!!.audioSessionId)
                            musicPlayerService.virtualizer = virtualizer
                            virtualizer.enabled = true
                            musicPlayerService.virtualizer?.setStrength(strength)
                        }
                    } catch (e: Exception) {
                    }
                }
                val editor = prefEqualizer.mPref.edit()
                editor.putInt("VITURAL_STRENGTH", progress)
                editor.apply()

            }
        }

        // Only clears the flag; the listeners keep using the last service reference.
        override fun onServiceDisconnected(arg0: ComponentName) {
            mBound = false
        }
    }
    /**
     * Saves the offset under the slider's key, then sets band `position` to it. Equalizer band
     * levels are in millibels, so an offset of 700 asks for +7 dB. Nothing is applied while the
     * equalizer is null or switched off.
     */
    fun changeSeekbar(position: Int, sliderValueKey: String, progress: Int)
    {
        val editor = prefEqualizer.mPref.edit()
        editor.putInt(sliderValueKey,progress)
        editor.apply()

        if(musicPlayerService.equalizer!=null && musicPlayerService.preferenceUtils.equalizerStatus)
            musicPlayerService.equalizer?.setBandLevel(position.toShort(), progress.toShort())
    }

    fun convertCustomPreset(seekbar:VerticalSeekBar,level:Int)
    {
        // Both branches give CENTER_VALUE + level: a saved offset of -600 moves the bar to 900,
        // and 0 moves it to 1500.
        val difference = if (level != 0)  CENTER_VALUE + level  else CENTER_VALUE

        // Animates from the bar's current position for one second, slowing near the end. Every
        // step sets progress and so reaches onProgressChanged.
        val anim = ObjectAnimator.ofInt(seekbar, "progress", seekbar.progress, difference)
        anim.duration = 1000
        anim.interpolator = DecelerateInterpolator()
        anim.start()
        seekbar.clearAnimation()
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // fromUser is ignored, so programmatic changes such as the restore animation are saved and
        // applied just like drags. The five ids map to bands 0 to 4.
        when(seekBar!!.id)
        {
            R.id.seekbar_1-> changeSeekbar(0, "SLIDER_1", convertProgress(progress))
            R.id.seekbar_2-> changeSeekbar(1, "SLIDER_2", convertProgress(progress))
            R.id.seekbar_3-> changeSeekbar(2, "SLIDER_3", convertProgress(progress))
            R.id.seekbar_4-> changeSeekbar(3, "SLIDER_4", convertProgress(progress))
            R.id.seekbar_5-> changeSeekbar(4, "SLIDER_5", convertProgress(progress))
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }

    fun convertProgress(progress:Int):Int
    {
        // Apart from the MIN_VALUE check, every branch yields progress - CENTER_VALUE: 2200 gives
        // 1500 - 800 = 700, 900 gives -600, and 1500 gives 0.
        return if(progress == MIN_VALUE)
            MIN_VALUE
        else if(progress > CENTER_VALUE)
            CENTER_VALUE - (MAX_VALUE - progress)
        else if(progress < CENTER_VALUE)
            progress - (CENTER_VALUE)
        else
            0
    }
}
