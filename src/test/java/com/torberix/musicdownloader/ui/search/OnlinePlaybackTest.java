/*
 * Searches for "morning", taps the one result and checks how the service turns it into a played
 * audio stream from the local music server. tapFirstResult clicks the first row, consumes the
 * PlayerActivity start from the search screen and delivers it. One test plays the 2 s WAV to
 * STATE_ENDED and checks the URL, the duration and the mini player. Another seeds InfoCache so the
 * tapped result resolves from the cache, and the last deletes the WAV so resolution fails.
 */
package com.torberix.musicdownloader.ui.search;

import static com.torberix.musicdownloader.AppHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.torberix.musicdownloader.AppHost;
import com.torberix.musicdownloader.R;
import com.torberix.musicdownloader.extract.ConfigApp;
import com.torberix.musicdownloader.extract.ExtractorHelper;
import com.torberix.musicdownloader.extract.InfoCache;
import com.torberix.musicdownloader.ui.player.PlayerActivity;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A tapped search result is resolved by the service to its audio stream and played. */
@RunWith(RobolectricTestRunner.class)
public class OnlinePlaybackTest extends OnlineScreen {

    /**
     * getNextStartedActivity removes the start from Robolectric's queue, so each tap's start is
     * checked once.
     */
    private void tapFirstResult() {
        ((RecyclerView) search.findViewById(R.id.rvSearch)).getChildAt(0).performClick();
        assertEquals(PlayerActivity.class.getName(),
                shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        AppHost.deliverStarts();
    }

    @Test
    public void aTappedResultPlaysItsAudioStreamToTheEnd() {
        assertEquals(List.of("Lo Fi Morning 00:02"), searchFor("morning"));
        tapFirstResult();
        // The silent 2 s WAV plays through in Robolectric's clock.
        assertTrue(AppHost.idleUntil(() -> service.getMExoPlayer() != null
                && service.getMExoPlayer().getPlaybackState() == Player.STATE_ENDED, 20000));
        // Spaces in the file name are sent as +, so the title Lo Fi Morning becomes
        // f=Lo+Fi+Morning.wav.
        String audio = server.getUrl() + "/audio?f=Lo+Fi+Morning.wav";
        assertEquals(audio, service.getUrl());
        assertEquals(Uri.parse(audio), service.getMExoPlayer().getCurrentMediaItem().playbackProperties.uri);
        // 2000 ms matches the WAV written for Lo Fi Morning.
        assertEquals(2000, service.getMExoPlayer().getDuration());
        // Once ready, the service showed the song in the screen's mini player.
        assertTrue(shown(R.id.playerViewSearch));
        assertEquals("Lo Fi Morning", ((TextView) search.findViewById(R.id.tvTitleControl)).getText().toString());
        // The stream's end stops the service.
        assertEquals("com.download.vn.action_stop", shadowOf(app()).getNextStartedService().getAction());
    }

    @Test
    public void aStreamInfoInTheCacheIsPlayedBeforeItExpires() throws Exception {
        int serviceId = ConfigApp.Companion.getInstance(app()).getDataType();
        // Rock Anthem's info is stored under the key of the Lo Fi Morning result, so a Rock Anthem
        // stream URL can only have come from the cache.
        InfoCache.CacheData cached = new InfoCache.CacheData();
        cached.info = ExtractorHelper.getStreamInfo(serviceId, server.getUrl() + "/watch?v=Rock+Anthem.wav");
        // Valid for one minute from now, long enough to outlast the search and the tap.
        cached.expireTimestamp = System.currentTimeMillis() + 60000;
        // The key is the service id, the result's watch URL and STREAM joined with no separator.
        InfoCache.LRU_CACHE.put(serviceId + server.getUrl() + "/watch?v=Lo+Fi+Morning.wav" + "STREAM", cached);
        assertEquals(List.of("Lo Fi Morning 00:02"), searchFor("morning"));
        tapFirstResult();
        assertTrue(AppHost.idleUntil(() -> service.getUrl().endsWith("/audio?f=Rock+Anthem.wav"), 20000));
    }

    @Test
    public void aResultTheExtractorCannotResolveSaysError() {
        assertEquals(List.of("Lo Fi Morning 00:02"), searchFor("morning"));
        // The file is removed after the search lists it, so the server can still list the result
        // but cannot resolve its audio.
        assertTrue(new File(music, "Lo Fi Morning.wav").delete());
        tapFirstResult();
        assertTrue(AppHost.idleUntil(() -> ShadowToast.getLatestToast() != null, 10000));
        assertEquals(app().getString(R.string.error), ShadowToast.getTextOfLatestToast());
        // The failed resolution leaves the service with no player.
        assertNull(service.getMExoPlayer());
    }
}
