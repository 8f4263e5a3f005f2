/*
 * Tests local playback: wav files on disk become Song rows, a tap on a row makes
 * MusicPlayerService play it, and next and previous walk the list. RealTimeAudioTrack lets each
 * short file actually run out, so a song's end can move the service on. Every start request the
 * app records is passed to the service by AppHost.deliverStarts, and each test releases the player
 * and the EventBus afterwards.
 */
package com.torberix.musicdownloader.service;

import static com.torberix.musicdownloader.AppHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.torberix.musicdownloader.AppHost;
import com.torberix.musicdownloader.RealTimeAudioTrack;
import com.torberix.musicdownloader.R;
import com.torberix.musicdownloader.model.Song;
import com.torberix.musicdownloader.ui.libary.LibaryActivity;
import com.torberix.musicdownloader.ui.player.PlayerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Library songs played by the service; next / previous walk the list; a song's end plays the next. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealTimeAudioTrack.class)
public class LocalPlaybackTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private MusicPlayerService service;
    private LibaryActivity library;

    /** Opens the library screen, with the permissions held; it binds the service started before. */
    static LibaryActivity openLibrary() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        return Robolectric.buildActivity(LibaryActivity.class).setup().get();
    }

    /** Releases the player and leaves the process-wide EventBus, so that nothing reaches the next test. */
    static void stop(MusicPlayerService service) {
        service.stopServiceAndCloseNotification();
        // Called directly, since nothing in the test destroys the service.
        service.onDestroy();
        // Sticky events would otherwise carry over into the next test in the same process.
        EventBus.getDefault().removeAllStickyEvents();
    }

    static Song song(File dir, String title, int ms) throws Exception {
        File file = new File(dir, title + ".wav");
        // A length of 0 creates no file, which aMissingFileSaysError relies on.
        if (ms > 0) {
            AppHost.wav(file, ms);
        }
        // The duration is passed as the text of the length in ms, for example "60000".
        return new Song(1, title, "Artist", "Album", 1, 1, "", file.getPath(), false, "", "", 1, "" + ms);
    }

    /** Hands the songs to the screen as SongLoader does, taps row {@code row} and delivers the service's start. */
    static void tap(LibaryActivity library, int row, Song... songs) {
        library.onAudioLoadedSuccessful(new ArrayList<>(Arrays.asList(songs)));
        RecyclerView rv = library.findViewById(R.id.rvSong);
        // Measuring and laying out the list creates its view holders; without this
        // findViewHolderForAdapterPosition finds none.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        rv.findViewHolderForAdapterPosition(row).itemView.performClick();
        // The row's click only records a startService, so it is passed on to the service here.
        AppHost.deliverStarts();
    }

    static void playing(MusicPlayerService service, String title) {
        // Waits up to 30 s for a ready player whose current song has the expected title.
        assertTrue(AppHost.idleUntil(() -> service.getMExoPlayer() != null
                && service.getMExoPlayer().getPlaybackState() == Player.STATE_READY
                && title.equals(service.getCurrent().getTitle()), 30000));
        assertTrue(service.isPlaying());
    }

    @Before
    public void setUp() {
        service = AppHost.startService();
        // The service is started first, so that the library screen's bind gets its binder.
        library = openLibrary();
    }

    @After
    public void tearDown() {
        stop(service);
    }

    private void send(Runnable control, String toast) {
        control.run();
        // Controls reach the service as recorded start requests, so each one is delivered before
        // the toast is read.
        AppHost.deliverStarts();
        if (toast != null) {
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aTappedSongPlaysAndTheMiniPlayerShowsIt() throws Exception {
        tap(library, 0, song(dir.getRoot(), "One", 60000), song(dir.getRoot(), "Two", 60000));
        playing(service, "One");
        // Tapping a song also opens the player screen.
        assertEquals(PlayerActivity.class.getName(),
                shadowOf(library).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.VISIBLE, library.findViewById(R.id.playerViewLibary).getVisibility());
    }

    @Test
    public void nextAndPreviousWalkTheListAndSayWhereItEnds() throws Exception {
        tap(library, 0, song(dir.getRoot(), "One", 60000), song(dir.getRoot(), "Two", 60000));
        playing(service, "One");
        // Previous on the first song only says so.
        send(library::onPriveClick, app().getString(R.string.first_song));
        send(library::onNextClick, null);
        playing(service, "Two");
        // Next on the last song says so and leaves the position at 1.
        send(library::onNextClick, app().getString(R.string.last_song));
        assertEquals(1, service.getSongPos());
        send(library::onPriveClick, null);
        playing(service, "One");
    }

    @Test
    public void aSongsEndPlaysTheNextAndTheLastOneStops() throws Exception {
        // The 300 ms files end quickly; the first song's end leads to the second, and the second's
        // end to a stop request.
        tap(library, 0, song(dir.getRoot(), "One", 300), song(dir.getRoot(), "Two", 300));
        // The last song's end asks the service to stop through startService.
        assertTrue(AppHost.idleUntil(() -> shadowOf(app()).peekNextStartedService() != null, 30000));
        View miniPlayer = library.findViewById(R.id.playerViewLibary);
        assertEquals("Two", miniPlayer.<TextView>findViewById(R.id.tvTitleControl).getText().toString());
        assertEquals(1, service.getSongPos());
        AppHost.deliverStarts();
        // The delivered stop releases the player and hides the mini player.
        assertNull(service.getMExoPlayer());
        assertEquals(View.GONE, miniPlayer.getVisibility());
        // With playback stopped, next has no playlist to walk.
        send(library::onNextClick, app().getString(R.string.no_playlist));
    }

    @Test
    public void aMissingFileSaysError() throws Exception {
        tap(library, 0, song(dir.getRoot(), "Gone", 0));
        // The missing file is reported at once when the tap is handled.
        assertEquals(app().getString(R.string.error), ShadowToast.getTextOfLatestToast());
        // Gives the player 500 ms to try; the result is ignored on purpose.
        AppHost.idleUntil(() -> false, 500);
        assertEquals(Player.STATE_IDLE, service.getMExoPlayer().getPlaybackState());
    }
}
