/*
 * Sets a sleep timer from the player screen's dialog, then moves the main looper's clock forward
 * by whole minutes to check the countdown text and the stop at zero. openThePlayerPaused starts
 * the service, taps one single-song list, opens PlayerActivity and pauses it, so only the timer
 * can stop playback during a test. assertStopsNow checks three signs of a stop: the countdown
 * reads 00:00, the service has no player, and no notification remains.
 */
package com.torberix.musicdownloader.service;

import static com.torberix.musicdownloader.AppHost.app;
import static com.torberix.musicdownloader.service.LocalPlaybackTest.playing;
import static com.torberix.musicdownloader.service.LocalPlaybackTest.song;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torberix.musicdownloader.AppHost;
import com.torberix.musicdownloader.RealTimeAudioTrack;
import com.torberix.musicdownloader.R;
import com.torberix.musicdownloader.ui.libary.LibaryActivity;
import com.torberix.musicdownloader.ui.player.PlayerActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The player screen's sleep timer counts down in tvTimmer and stops playback at its end. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealTimeAudioTrack.class)
public class SleepTimerTest {
    /**
     * Holds each test's song file.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private MusicPlayerService service;
    private PlayerActivity player;

    /**
     * Leaves the player screen open with playback paused.
     */
    @Before
    public void openThePlayerPaused() throws Exception {
        service = AppHost.startService();
        LibaryActivity library = LocalPlaybackTest.openLibrary();
        LocalPlaybackTest.tap(library, 0, song(dir.getRoot(), "One", 60000));
        playing(service, "One");
        player = AppHost.open(library, PlayerActivity.class).get();
        // Paused, so that the song does not end before the timer does.
        player.findViewById(R.id.btnPlayPause).performClick();
        // deliverStarts comes before the check so that the pause has reached the service.
        AppHost.deliverStarts();
        assertFalse(service.isPlaying());
    }

    @After
    public void tearDown() {
        LocalPlaybackTest.stop(service);
    }

    /**
     * Opens the timer dialog, checks the given radio button and confirms; the dialog must have
     * closed on confirm.
     */
    private void setTimer(int radio) {
        player.findViewById(R.id.btnTimer).performClick();
        player.getDialogTimmer().<RadioButton>findViewById(radio).setChecked(true);
        player.getDialogTimmer().findViewById(R.id.btnSetTimer).performClick();
        assertFalse(player.getDialogTimmer().isShowing());
    }

    private void minutes(int minutes) {
        // idleFor moves Robolectric's main-looper clock forward and runs every task due in that
        // span, so the timer ticks and ends without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
    }

    private String timeLeft() {
        return player.<TextView>findViewById(R.id.tvTimmer).getText().toString();
    }

    /** The countdown shows whole seconds left, rounded down, so a tick may show one second less. */
    private void assertTimeLeft(String full, String floor) {
        // The text actually shown becomes the failure message.
        assertTrue(timeLeft(), timeLeft().equals(full) || timeLeft().equals(floor));
    }

    private void assertStopsNow() {
        assertEquals("00:00", timeLeft());
        // Lets the service handle any stop the timer asked for before its player is checked.
        AppHost.deliverStarts();
        assertNull(service.getMExoPlayer());
        assertEquals(0, shadowOf(app().getSystemService(android.app.NotificationManager.class)).size());
    }

    @Test
    public void theTimerStopsPlaybackWhenItRunsOut() {
        // Ten minutes: after one minute the display reads 09:00, or 08:59 after rounding down;
        // nine more minutes bring it to zero.
        setTimer(R.id.radio_timer_10);
        minutes(1);
        assertTimeLeft("09:00", "08:59");
        minutes(9);
        assertStopsNow();
    }

    @Test
    public void aNewTimerReplacesTheOld() {
        // The 10-minute timer runs for one minute and is then replaced by a 20-minute one, which
        // will end at minute 21 of the test.
        setTimer(R.id.radio_timer_10);
        minutes(1);
        setTimer(R.id.radio_timer_20);
        // At minute 11 the old timer's end at minute 10 has passed, but the new one still shows 10
        // minutes left.
        minutes(10);
        assertTimeLeft("10:00", "09:59");
        // No service start was queued at the old end, and the player is still there.
        assertNull(shadowOf(app()).peekNextStartedService());
        assertNotNull(service.getMExoPlayer());
        // Eleven more minutes carry the clock past the new timer's end at minute 21.
        minutes(11);
        assertStopsNow();
    }
}
