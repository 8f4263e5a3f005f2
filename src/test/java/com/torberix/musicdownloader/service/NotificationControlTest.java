/*
 * Checks that the player notification's buttons, media-button key events, headset plug broadcasts
 * and audio-focus loss control a running MusicPlayerService. Every test starts from the state left
 * by playTwoSongs: a started service, an open library screen, and a tap on the first of two
 * one-minute songs, so "One" is playing. tearDown stops the service afterwards. Each private
 * helper injects one kind of input and then idles the main looper, so the service has reacted
 * before the assertions read isPlaying or the current song.
 */
package com.torberix.musicdownloader.service;

import static com.torberix.musicdownloader.AppHost.app;
import static com.torberix.musicdownloader.service.LocalPlaybackTest.playing;
import static com.torberix.musicdownloader.service.LocalPlaybackTest.song;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.torberix.musicdownloader.AppHost;
import com.torberix.musicdownloader.RealTimeAudioTrack;
import com.torberix.musicdownloader.R;
import com.torberix.musicdownloader.ui.libary.LibaryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

/** The notification's buttons and a headset's media buttons drive the service; unplug and focus loss pause. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealTimeAudioTrack.class)
public class NotificationControlTest {
    /**
     * Holds the song files written for each test and is deleted after it.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    /**
     * The service that tearDown stops; a test that destroys it must start a new one in its place.
     */
    private MusicPlayerService service;
    /**
     * Kept so the close test can check the mini player on this screen.
     */
    private LibaryActivity library;

    /**
     * Taps position 0 of a two-song list and confirms One plays, so each test has a playing
     * service and a next song to skip to.
     */
    @Before
    public void playTwoSongs() throws Exception {
        service = AppHost.startService();
        library = LocalPlaybackTest.openLibrary();
        LocalPlaybackTest.tap(library, 0, song(dir.getRoot(), "One", 60000), song(dir.getRoot(), "Two", 60000));
        playing(service, "One");
    }

    @After
    public void tearDown() {
        LocalPlaybackTest.stop(service);
    }

    /**
     * Robolectric's shadow of the system NotificationManager records what the service has posted.
     */
    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Taps button {@code index} of the player's notification (0 previous, 1 play/pause, 2 next, 3 close). */
    private void tapNotification(int index) throws Exception {
        // Takes the first posted notification; the tests assume the player's is the only one.
        Notification shown = notifications().getAllNotifications().get(0);
        // send() fires the PendingIntent behind that action, as a tap on the button would.
        shown.actions[index].actionIntent.send();
        // The looper is idled before deliverStarts, so whatever the send queued has run before it
        // is delivered and the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        AppHost.deliverStarts();
    }

    /**
     * Receivers run during the idle, so their effect is visible when this returns.
     */
    private void broadcast(Intent intent) {
        app().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Wraps the key code in an ACTION_DOWN KeyEvent inside an explicit ACTION_MEDIA_BUTTON intent
     * to MediaControlButtonReceiver.
     */
    private void press(int key) {
        broadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(app(), MediaControlButtonReceiver.class)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
    }

    /**
     * state 1 means plugged in and 0 unplugged, as in the platform's headset broadcast.
     */
    private void headset(int state) {
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
    }

    @Test
    public void theNotificationsButtonsPauseResumeAndSkip() throws Exception {
        // The notification's title is the current song's title.
        assertEquals("One", notifications().getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        // Button 1 toggles: the first tap pauses and the second resumes.
        tapNotification(1);
        assertFalse(service.isPlaying());
        tapNotification(1);
        assertTrue(service.isPlaying());
        // Next moves from One to Two, and previous moves back to One.
        tapNotification(2);
        playing(service, "Two");
        tapNotification(0);
        playing(service, "One");
    }

    @Test
    public void closeStopsPlaybackRemovesTheNotificationAndHidesTheMiniPlayer() throws Exception {
        // Close ends the foreground state, leaves the service without a player, removes every
        // notification and hides the library's mini player.
        tapNotification(3);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertNull(service.getMExoPlayer());
        assertEquals(0, notifications().size());
        assertEquals(View.GONE, library.findViewById(R.id.playerViewLibary).getVisibility());
    }

    @Test
    public void aHeadsetsMediaButtonsDriveTheService() {
        // PLAY_PAUSE and HEADSETHOOK both toggle, so the second of these presses resumes playback.
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        playing(service, "Two");
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        playing(service, "One");
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(service.isPlaying());
        press(KeyEvent.KEYCODE_HEADSETHOOK);
        assertTrue(service.isPlaying());
    }

    @Test
    public void unpluggingTheHeadsetPausesAndPluggingItBackResumes() {
        // Plugging in while already playing changes nothing; only unplugging pauses, and plugging
        // in again resumes.
        headset(1);
        assertTrue(service.isPlaying());
        headset(0);
        assertFalse(service.isPlaying());
        headset(1);
        assertTrue(service.isPlaying());
    }

    @Test
    public void losingAudioFocusPauses() {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // Calls the listener from the service's last focus request directly, with a permanent
        // loss.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(service.isPlaying());
    }

    @Test
    public void destroyingThePlayingServiceReleasesThePlayerAndTheAudioFocus() {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // Kept in a local so its state can still be read after onDestroy.
        SimpleExoPlayer player = service.getMExoPlayer();
        service.onDestroy();
        // The player is left idle, and the listener that gave up focus is the same one that
        // requested it.
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        assertEquals(shadowOf(audio).getLastAudioFocusRequest().listener,
                shadowOf(audio).getLastAbandonedAudioFocusListener());
        service = AppHost.startService(); // the one that tearDown stops
    }
}
