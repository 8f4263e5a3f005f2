/*
 * Drives the equalizer screen against a service that has a local song loaded but paused. Switching
 * the screen on and touching a band slider and the bass knob must write the values both to
 * PrefEqualizerUtils' preferences and to the service's equalizer and bass booster. The screen is
 * then destroyed and reopened to check that the controls show the saved values. Last, it is
 * switched off to check that the effects are released and that later touches change nothing.
 * loaded copies a library tap: the song list on the service, setDataSource, then the offline
 * action.
 */
package com.torberix.musicdownloader.ui;

import static com.torberix.musicdownloader.AppHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.exoplayer2.Player;
import com.torberix.musicdownloader.AppHost;
import com.torberix.musicdownloader.model.Song;
import com.torberix.musicdownloader.service.MusicPlayerService;
import com.torberix.musicdownloader.ui.EqualizerFragment.EqualizerActivity;
import com.torberix.musicdownloader.utils.PrefEqualizerUtils;

import java.io.File;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The equalizer screen saves its settings, applies them to the playing service and restores them. */
@RunWith(RobolectricTestRunner.class)
public class EqualizerTest {
    /**
     * Holds the generated WAV file.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Loads a local song the way a library tap does, until the player is ready. Another app holds the
     * audio focus, so it stays paused there (Robolectric would play it through at once and stop the service).
     */
    private MusicPlayerService loaded() throws Exception {
        MusicPlayerService service = AppHost.startService();
        shadowOf((AudioManager) app().getSystemService(Context.AUDIO_SERVICE))
                .setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        // A 1,000 ms WAV file written by AppHost.
        File wav = AppHost.wav(new File(tmp.getRoot(), "song.wav"), 1_000);
        service.getLstAudio().add(new Song(1, "Song", "Artist", null, 0, 0, null, wav.getPath(), false, null, null, 0, "1000"));
        // An empty string, as for an offline song; the offline action then loads the song from the
        // list.
        service.setDataSource("");
        app().startService(new Intent(app(), MusicPlayerService.class).setAction("com.download.vn.action_setdata_ofline"));
        AppHost.deliverStarts();
        // Idles for up to 10,000 ms until the player is ready, and fails the test if it never gets
        // there.
        assertTrue(AppHost.idleUntil(() -> service.getMExoPlayer().getPlaybackState() == Player.STATE_READY, 10_000));
        return service;
    }

    /** Opens the screen as the player's equalizer button does and lets the restore animation end. */
    private static ActivityController<EqualizerActivity> open() {
        // setup runs create, start and resume before the two-second idle.
        ActivityController<EqualizerActivity> screen = Robolectric.buildActivity(EqualizerActivity.class,
                new Intent(app(), EqualizerActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return screen;
    }

    /**
     * A down and an up at the same point and time make a tap, not a drag; x and y are in the
     * view's own coordinates.
     */
    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void savesAppliesAndRestoresTheSettings() throws Exception {
        // Granted before the service loads and the screen opens.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        MusicPlayerService service = loaded();
        ActivityController<EqualizerActivity> first = open();
        EqualizerActivity eq = first.get();
        // With nothing saved yet, the switch starts off and the service has no equalizer.
        assertFalse(eq.swEqualizer.isChecked());
        assertNull(service.getEqualizer());

        eq.swEqualizer.performClick();
        touch(eq.seekBar1, 0, eq.seekBar1.getHeight() / 4f); // a quarter from the top: 2250 of 3000
        touch(eq.bassSlider, eq.bassSlider.getWidth(), eq.bassSlider.getHeight() / 2f); // right: 225 of 270 degrees
        SharedPreferences prefs = PrefEqualizerUtils.sInstance.getMPref();
        assertTrue(prefs.getBoolean("EQUALIZER_STATUS", false));
        // The stored and applied level 750 is the bar's 2250 minus 1500, which is half of its 3000
        // range.
        assertEquals(750, prefs.getInt("SLIDER_1", 0));
        assertEquals(750, service.getEqualizer().getBandLevel((short) 0));
        // 833 is 225 of 270 degrees scaled to 1000 (225/270 × 1000 ≈ 833); it is both saved and
        // read back from the booster.
        assertEquals(833, prefs.getInt("BASS_STRENGTH", 0));
        assertEquals(833, service.getBassBooster().getRoundedStrength());

        // The first screen is fully torn down, so the second one starts from scratch.
        first.pause().stop().destroy();
        ActivityController<EqualizerActivity> second = open();
        eq = second.get();
        assertTrue(eq.swEqualizer.isChecked());
        // The bar is restored to its raw progress of 2250, not to the stored level of 750.
        assertEquals(2250, eq.seekBar1.getProgress());
        assertEquals(833, eq.bassSlider.getProgress());

        eq.swEqualizer.performClick(); // off: the effects are released and the sliders ignore touches
        assertNull(service.getEqualizer());
        // Half height would give a different level, yet the stored 750 stays, so the touch was
        // ignored.
        touch(eq.seekBar1, 0, eq.seekBar1.getHeight() / 2f);
        assertEquals(750, prefs.getInt("SLIDER_1", 0));
        assertFalse(prefs.getBoolean("EQUALIZER_STATUS", true));
    }
}
