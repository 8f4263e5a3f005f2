/*
 * Shows two local WAV songs in LibaryActivity, taps the first row and opens PlayerActivity, then
 * checks what the player screen shows and how its controls drive the service's ExoPlayer. The
 * setup writes each song as a 20 s WAV in a temporary folder and hands the list to the library as
 * loaded songs. It then waits for the row to bind, and waits up to 5 s for the player to reach
 * STATE_READY. Tests then toggle playback, pick the second song from the now-playing list, and tap
 * the seek bar at three quarters of its track.
 */
package com.torberix.musicdownloader.ui.player;

import static com.torberix.musicdownloader.AppHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.torberix.musicdownloader.AppHost;
import com.torberix.musicdownloader.RealTimeAudioTrack;
import com.torberix.musicdownloader.R;
import com.torberix.musicdownloader.model.Song;
import com.torberix.musicdownloader.service.MusicPlayerService;
import com.torberix.musicdownloader.ui.libary.LibaryActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The player screen opened from a tapped library song of a two-song list. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealTimeAudioTrack.class)
public class PlayerScreenTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private MusicPlayerService service;
    private PlayerActivity player;

    /**
     * Writes a 20000 ms WAV named after the title; its path becomes the song's file, and the other
     * fields are the same for every song.
     */
    private Song song(String title) throws Exception {
        File wav = AppHost.wav(new File(folder.getRoot(), title + ".wav"), 20000);
        return new Song(1, title, "Artist of " + title, "Album", 1, 1, null, wav.getPath(), false, null, null, 1, "20000");
    }

    /**
     * The player may still be null right after opening, so its state is read only once it exists.
     */
    private boolean ready() {
        return service.getMExoPlayer() != null && service.getMExoPlayer().getPlaybackState() == Player.STATE_READY;
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    @Before
    public void openFromLibrary() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        service = AppHost.startService();
        LibaryActivity library = Robolectric.buildActivity(LibaryActivity.class).setup().get();
        // The songs reach the screen as SongLoader hands them over from MediaStore.
        library.onAudioLoadedSuccessful(new ArrayList<>(Arrays.asList(song("First"), song("Second"))));
        RecyclerView rvSong = library.findViewById(R.id.rvSong);
        // Rows bind only after layout, so the first row's holder is awaited for up to 1000 ms
        // before it is clicked.
        assertTrue(AppHost.idleUntil(() -> rvSong.findViewHolderForAdapterPosition(0) != null, 1000));
        rvSong.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Each click that reaches the service is followed by deliverStarts before the service's
        // state is checked, here and in the tests below.
        AppHost.deliverStarts();
        player = AppHost.open(library, PlayerActivity.class).get();
        assertTrue(AppHost.idleUntil(this::ready, 5000));
    }

    @Test
    public void showsTheSongAndTogglesPlayback() {
        assertEquals("First", text(R.id.tvTitle));
        assertEquals("Artist of First", text(R.id.tvArtist));
        // The 20000 ms WAV reads as 00:20.
        assertEquals("00:20", text(R.id.tvDuration));
        // The first click pauses (playWhenReady false) and the second resumes playback.
        player.findViewById(R.id.btnPlayPause).performClick();
        AppHost.deliverStarts();
        assertFalse(service.getMExoPlayer().getPlayWhenReady());
        player.findViewById(R.id.btnPlayPause).performClick();
        AppHost.deliverStarts();
        assertTrue(service.getMExoPlayer().getPlayWhenReady());
    }

    @Test
    public void nowPlayingListPlaysTheTappedSong() {
        RecyclerView list = player.findViewById(R.id.rvNowPlaying);
        // The list starts hidden; the button shows it, and the wait allows for the change to be
        // posted.
        assertEquals(View.GONE, list.getVisibility());
        player.findViewById(R.id.btnNowPlaying).performClick();
        assertTrue(AppHost.idleUntil(() -> list.getVisibility() == View.VISIBLE, 1000));
        // Both library songs are queued, in the library's order.
        assertEquals(2, list.getAdapter().getItemCount());
        list.scrollToPosition(1); // Robolectric's small screen shows one row
        assertTrue(AppHost.idleUntil(() -> list.findViewHolderForAdapterPosition(1) != null, 1000));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(AppHost.idleUntil(() -> ready() && "Second".equals(text(R.id.tvTitle)), 5000));
        // Positions count from 0, so the tapped second row is position 1.
        assertEquals(1, service.getSongPos());
    }

    @Test
    public void draggingTheSeekBarMovesThePlayer() {
        SeekBar bar = player.findViewById(R.id.sbPlayer);
        assertEquals(20000, bar.getMax());
        // The point three quarters along the track between the paddings: for a 200 px bar with 10
        // px paddings, x = 10 + 180 × 0.75 = 145. With a maximum of 20000 that maps to about 15000
        // ms.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.75f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, with no move in between, set the progress where the
        // finger lands and release it, which seeks the player.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        long position = service.getMExoPlayer().getCurrentPosition();
        // The 1000 ms slack covers rounding the position to whole pixels.
        assertTrue("position " + position, Math.abs(position - 15000) < 1000);
    }
}
