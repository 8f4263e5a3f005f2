/*
 * Runs a local HTTP server that answers /song with 300,000 seeded random bytes and /broken with
 * status 500, then drives PlayerActivity's download button against it. download() grants
 * permissions and starts the player service. It routes FileDownloader's bind intent to one service
 * binder kept across tests, marks the song online with the server path as its stream, and returns
 * the dialog the click opens. The success test waits for the dialog's progress bar to reach the
 * byte count, then checks the toast, the saved file and its MediaStore insert. The error test
 * waits for the dialog to close with the error toast.
 */
package com.torberix.musicdownloader.ui.player;

import static com.torberix.musicdownloader.AppHost.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.sun.net.httpserver.HttpServer;
import com.torberix.musicdownloader.AppHost;
import com.torberix.musicdownloader.R;
import com.torberix.musicdownloader.model.AudioExtract;
import com.torberix.musicdownloader.service.MusicPlayerService;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The player screen downloads the playing online song from a server of the test. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * FileDownloader's service. FileDownloader keeps its connection and its message route in statics that outlive a test,
     * as its own process would: a second service would take the route and its messages would reach no screen.
     */
    private static IBinder downloads;
    /**
     * Filled anew before each test from seed 7, so the bytes served, the progress total and the
     * saved file all compare against one fixed content.
     */
    private final byte[] song = new byte[300_000];
    private HttpServer server;

    @Before
    public void serve() throws Exception {
        new Random(7).nextBytes(song);
        // Port 0 lets the system pick a free port; download() reads it back to build the stream
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/song", exchange -> {
            // The declared length of 300,000 bytes gives the downloader a total;
            // savesTheSongAndSaysSo waits for the progress bar to reach exactly that.
            exchange.sendResponseHeaders(200, song.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(song);
            }
        });
        server.createContext("/broken", exchange -> {
            // A length of -1 sends the headers with no body, so the client sees only the 500
            // status.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        // Delay 0 stops at once and frees the port before the next test starts its own server.
        server.stop(0);
    }

    /** Opens the player for an online song whose stream the service resolved to the server's path. */
    private Dialog download(String path) {
        // All three permissions are granted ahead, so no permission check stands between the click
        // and the download.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        MusicPlayerService service = AppHost.startService();
        Intent bind = new Intent(app(), FileDownloadService.SeparateProcessService.class);
        if (downloads == null) {
            downloads = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get().onBind(bind);
        }
        // Robolectric answers bindService for this intent with the kept binder, so FileDownloader
        // talks to that one service inside this process.
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), downloads);
        service.setIS_ONLINE(true);
        service.setVideoFromSearch(new AudioExtract("Night Song", 20000, "http://127.0.0.1/watch?v=1"));
        service.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + path);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(app(), PlayerActivity.class).putExtra("show_ads", false)).setup().get();
        player.findViewById(R.id.btnDownload).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void savesTheSongAndSaysSo() throws Exception {
        Dialog dialog = download("/song");
        RoundCornerProgressBar progress = dialog.findViewById(R.id.progressDownload);
        // Waits up to 10000 ms until all 300,000 bytes show as progress.
        assertTrue(AppHost.idleUntil(() -> progress.getProgress() == song.length, 10000));
        // A condition that never holds makes idleUntil simply run for 5100 ms, so work the screen
        // schedules after the download has run before the toast and the dialog are checked.
        AppHost.idleUntil(() -> false, 5100);
        assertEquals(app().getString(R.string.download_success), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        // The file is named by the title given to setVideoFromSearch plus .mp3, in the public
        // Music directory.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Night Song.mp3");
        assertArrayEquals(song, Files.readAllBytes(saved.toPath()));
        // The first insert Robolectric recorded on the content resolver must describe the saved
        // file by its path and its title.
        ContentValues added = shadowOf(app().getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(saved.getPath(), added.getAsString(MediaStore.MediaColumns.DATA));
        assertEquals("Night Song", added.getAsString(MediaStore.MediaColumns.TITLE));
    }

    @Test
    public void aServerErrorSaysErrorAndClosesTheDialog() {
        Dialog dialog = download("/broken");
        // For the 500 response the dialog closes on its own; the wait ends as soon as it is
        // hidden.
        assertTrue(AppHost.idleUntil(() -> !dialog.isShowing(), 10000));
        assertEquals(app().getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }
}
