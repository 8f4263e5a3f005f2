/*
 * Sets up each online test. Three WAV files of 2 s, 65 s and 1 s are written to a temporary music
 * folder, the music server is started on them, and the JVM is pointed at it before the player
 * service and SearchActivity are started. close() undoes this in order: the screen is taken
 * through pause, stop and destroy, the service is destroyed and its player released, sticky events
 * are cleared, and then the server and the properties go. rows() and searchFor() read what a list
 * shows as plain text, which the tests compare with lists of strings.
 */
package com.torberix.musicdownloader.ui.search;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.torberix.musicdownloader.AppHost.app;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torberix.musicdownloader.AppHost;
import com.torberix.musicdownloader.R;
import com.torberix.musicdownloader.service.MusicPlayerService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import server.MusicServer;

/** The online tests' host: the stand-in music server with three songs and SearchActivity opened as home opens it. */
public abstract class OnlineScreen {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected File music;
    protected MusicServer server;
    protected MusicPlayerService service;
    protected SearchActivity search;
    private ActivityController<SearchActivity> screen;

    @Before
    public void openSearch() throws IOException {
        music = tmp.newFolder("music");
        // Durations in ms; the search list shows them as minutes and seconds, 2000 as 00:02 and
        // 65000 as 01:05.
        AppHost.wav(new File(music, "Lo Fi Morning.wav"), 2000);
        AppHost.wav(new File(music, "Lofi Night Drive.wav"), 65000);
        AppHost.wav(new File(music, "Rock Anthem.wav"), 1000);
        // Port 0 picks a free port; getUrl and getPort give the address that the properties below
        // use.
        server = MusicServer.start(music, 0);
        System.setProperty("musicserver.url", server.getUrl());
        // The suggestion service's own host is reached through the JVM's proxy settings.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        shadowOf(app()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, RECORD_AUDIO);
        service = AppHost.startService();
        screen = Robolectric.buildActivity(SearchActivity.class, new Intent(app(), SearchActivity.class)).setup();
        search = screen.get();
    }

    @After
    public void close() {
        screen.pause().stop().destroy();
        // EventBus outlives the test: the service leaves it, with its sticky events.
        service.onDestroy();
        // A player exists only if a stream was played; tests where resolution fails leave it null.
        if (service.getMExoPlayer() != null) {
            service.getMExoPlayer().release();
        }
        EventBus.getDefault().removeAllStickyEvents();
        server.stop();
        // Cleared so the URL and proxy do not carry over to later tests in the same JVM.
        System.clearProperty("musicserver.url");
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    protected void type(String text) {
        ((EditText) search.findViewById(R.id.edtSearch)).setText(text);
    }

    protected boolean shown(int id) {
        return search.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The texts of each row that a list shows, a row's texts joined by spaces. */
    protected List<String> rows(int listId) {
        RecyclerView list = search.findViewById(listId);
        List<String> rows = new ArrayList<>();
        // Only rows attached as children are read, so rows scrolled out of view are not listed.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)).trim());
        }
        return rows;
    }

    /**
     * Collects the texts of a view tree depth first: a TextView yields its text and a space, a
     * group joins its children's results, and any other view yields nothing. A row holding "Lo Fi
     * Morning" and "00:02" gives "Lo Fi Morning 00:02 ", which rows() trims.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder s = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            s.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return s.toString();
    }

    /** Searches with the search button and waits for the results list. */
    protected List<String> searchFor(String keyword) {
        type(keyword);
        search.findViewById(R.id.btnSearch).performClick();
        // The wait's result is not checked: after 10000 ms without rows the empty list is
        // returned, and the caller's comparison fails.
        AppHost.idleUntil(() -> shown(R.id.rvSearch) && !rows(R.id.rvSearch).isEmpty(), 10000);
        return rows(R.id.rvSearch);
    }
}
