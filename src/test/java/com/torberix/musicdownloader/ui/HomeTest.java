/*
 * Covers MainActivity from end to end. Its buttons open the search and library screens and the
 * rating and more-apps screens; the last two finish at once after starting an ACTION_VIEW store
 * intent. The mini player shows and controls a song loaded on the service, and back has to be
 * pressed twice within a time window to leave. start grants the storage and audio permissions and
 * starts the service before each test. storePage gathers the shared click, open and check steps
 * for the two store screens.
 */
package com.torberix.musicdownloader.ui;

import static com.torberix.musicdownloader.AppHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.torberix.musicdownloader.AppHost;
import com.torberix.musicdownloader.R;
import com.torberix.musicdownloader.model.Song;
import com.torberix.musicdownloader.service.MusicPlayerService;
import com.torberix.musicdownloader.ui.libary.LibaryActivity;
import com.torberix.musicdownloader.ui.main.MainActivity;
import com.torberix.musicdownloader.ui.main.MoreAppActivity;
import com.torberix.musicdownloader.ui.main.RatingActivity;
import com.torberix.musicdownloader.ui.player.PlayerActivity;
import com.torberix.musicdownloader.ui.search.SearchActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The home screen, the store screens, and ads that never fill on home. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Started in start(); the mini-player test loads its song straight onto it.
     */
    private MusicPlayerService service;

    @Before
    public void start() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        service = AppHost.startService();
    }

    /** Opens home as FlashMainActivity does. */
    private MainActivity openHome() {
        // show_ads asks the screen for its ads, which never fill here.
        Intent intent = new Intent(app(), MainActivity.class).putExtra("show_ads", true);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Clicks button, takes the screen that opens, and returns the intent it started; that screen
     * must already be finishing, and the intent must be ACTION_VIEW.
     */
    private Intent storePage(MainActivity home, int button, Class<? extends Activity> screen) {
        home.findViewById(button).performClick();
        Activity store = AppHost.open(home, screen).get();
        assertTrue(store.isFinishing());
        Intent view = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view;
    }

    @Test
    public void buttonsOpenTheirScreensAndTheStore() {
        MainActivity home = openHome();
        // The native ad never fills, the interstitial is not ready; the screen goes on without them.
        assertEquals(View.GONE, home.findViewById(R.id.nativeAdsView).getVisibility());
        // No song is loaded, so the mini player stays hidden.
        assertEquals(View.GONE, home.findViewById(R.id.playerViewMain).getVisibility());
        assertFalse(home.isFinishing());

        home.findViewById(R.id.btnSearchOnline).performClick();
        AppHost.open(home, SearchActivity.class);
        home.findViewById(R.id.btnLibrary).performClick();
        AppHost.open(home, LibaryActivity.class);
        // The rating page is built from this app's own package name, while the more-apps page
        // searches by publisher.
        assertEquals("market://details?id=" + app().getPackageName(),
                storePage(home, R.id.btnRating, RatingActivity.class).getDataString());
        assertEquals("market://search?q=pub:Torberix",
                storePage(home, R.id.btnMoreApp, MoreAppActivity.class).getDataString());
    }

    @Test
    public void miniPlayerShowsThePlayingSongAndDrivesTheService() throws Exception {
        // A 3,000 ms WAV file in the app's files directory.
        File wav = AppHost.wav(new File(app().getFilesDir(), "music/morning.wav"), 3000);
        // As LibaryActivity starts a song: the list and position on the bound service, then the offline action;
        // then paused (the silent file would otherwise play to its end at once under Robolectric).
        service.getLstAudio().add(new Song(1, "Morning", "Some Band", null, 0, 0, null, wav.getPath(),
                false, null, null, 0, "3000"));
        service.setDataSource("");
        app().startService(new Intent(app(), MusicPlayerService.class).setAction("com.download.vn.action_setdata_ofline"));
        app().startService(new Intent(app(), MusicPlayerService.class).setAction("com.download.vn.action_togle"));
        AppHost.deliverStarts();
        // Idles for up to 10,000 ms until the player is ready to play.
        assertTrue(AppHost.idleUntil(() -> service.getMExoPlayer().getPlaybackState() == Player.STATE_READY, 10000));

        // Opened after the load, so the screen finds a current song on the service.
        MainActivity home = openHome();
        View mini = home.findViewById(R.id.playerViewMain);
        assertEquals(View.VISIBLE, mini.getVisibility());
        assertEquals("Morning", ((TextView) mini.findViewById(R.id.tvTitleControl)).getText().toString());
        assertEquals("Some Band", ((TextView) mini.findViewById(R.id.tvArtistControl)).getText().toString());

        // One song: next and previous reach the service, which says there is no other song.
        mini.findViewById(R.id.btnNext).performClick();
        AppHost.deliverStarts();
        // With only one song, next shows the last_song toast and previous shows first_song.
        assertEquals(app().getString(R.string.last_song), ShadowToast.getTextOfLatestToast());
        mini.findViewById(R.id.btnPrive).performClick();
        AppHost.deliverStarts();
        assertEquals(app().getString(R.string.first_song), ShadowToast.getTextOfLatestToast());
        // From the paused state, play/pause resumes playback.
        mini.findViewById(R.id.btnPlayPause).performClick();
        AppHost.deliverStarts();
        assertTrue(service.isPlaying());

        // Tapping the rest of the mini player opens PlayerActivity.
        mini.findViewById(R.id.rootPlayerView).performClick();
        assertEquals(PlayerActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Stops the playing service so nothing carries past the test.
        service.stopServiceAndCloseNotification();
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws InterruptedException {
        MainActivity home = openHome();
        // The first press only shows the double-press toast and keeps the screen open.
        home.onBackPressed();
        assertEquals(app().getString(R.string.double_press_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());

        // A second press after the window only warns again.
        Thread.sleep(2100); // the screen reads the wall clock
        // Clears the recorded toasts so the next assertion sees a fresh toast, not the first one.
        ShadowToast.reset();
        home.onBackPressed();
        assertEquals(app().getString(R.string.double_press_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());

        // A third press right after the second, well within two seconds, finishes the screen.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
