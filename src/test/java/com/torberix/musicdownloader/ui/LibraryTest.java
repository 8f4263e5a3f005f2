/*
 * Fills an in-memory audio table, registered under the "media" authority, and checks what
 * LibaryActivity builds from it. Only rows with is_music set are listed, and each shows its
 * duration as mm:ss or hh:mm:ss followed by the artist. An empty result shows emptyView, and a
 * denied read permission sends the screen to FlashActivity. A tapped row hands the list and its
 * position to the bound service, sends the offline action and opens PlayerActivity.
 */
package com.torberix.musicdownloader.ui;

import static com.torberix.musicdownloader.AppHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore.Audio.Media;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torberix.musicdownloader.AppHost;
import com.torberix.musicdownloader.R;
import com.torberix.musicdownloader.service.MusicPlayerService;
import com.torberix.musicdownloader.ui.libary.LibaryActivity;
import com.torberix.musicdownloader.ui.player.PlayerActivity;
import com.torberix.musicdownloader.ui.plash.FlashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The library lists MediaStore's music; a tapped row starts the service on that song. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /** MediaStore's audio table, as the "media" provider that Robolectric lacks. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Created with no file, so each provider instance starts empty.
         */
        private SQLiteDatabase db;

        @Override public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Column names follow MediaStore.Audio.Media; SQLite accepts the columns declared
            // without a type.
            db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title, title_key, artist, album, album_id INTEGER,"
                    + " artist_id INTEGER, track INTEGER, _data, duration INTEGER, year, composer, is_music INTEGER)");
            return true;
        }

        /**
         * Ignores the uri and passes the projection, selection and sort order straight to the
         * table, so SQLite applies any filter or order the caller gives.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            return db.query("audio", columns, where, args, null, null, order);
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            // Appends the new row id to the caller's uri; db.insert returns -1 on failure.
            return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    private MusicPlayerService service;

    @Before
    public void setUp() {
        // Registered before any screen queries it, under the authority that MediaStore uris use.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        service = AppHost.startService(); // the screens bind it
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * The file path is built from the title; isMusic 0 marks a row the tests expect to be left
     * out.
     */
    private static void song(String title, String artist, long ms, int isMusic) {
        ContentValues v = new ContentValues();
        v.put(Media.TITLE, title);
        v.put(Media.TITLE_KEY, title);
        v.put(Media.ARTIST, artist);
        v.put(Media.DURATION, ms);
        v.put(Media.DATA, "/sdcard/Music/" + title + ".mp3");
        v.put(Media.IS_MUSIC, isMusic);
        app().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, v);
    }

    /** Opens the library as the home screen's button does. */
    private static LibaryActivity open() {
        LibaryActivity library = Robolectric.buildActivity(LibaryActivity.class,
                new Intent(app(), LibaryActivity.class)).setup().get();
        // Lets work posted to the main looper finish before any row is read.
        shadowOf(Looper.getMainLooper()).idle();
        return library;
    }

    private static String row(RecyclerView rv, int position, int id) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out.
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheMusicAndATapPlaysThatSong() {
        // 205,000 ms is 3 min 25 s, shown as 03:25; 3,725,000 ms is 1 h 2 min 5 s, shown as
        // 01:02:05. The ringtone row has is_music 0, so two rows remain.
        song("Alpha", "Ann", 205_000, 1);
        song("Ring", "Phone", 3_000, 0);
        song("Beta", "Bob", 3_725_000, 1);
        LibaryActivity library = open();
        RecyclerView rv = library.findViewById(R.id.rvSong);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Alpha", row(rv, 0, R.id.tv_album_name));
        assertEquals("03:25 - Ann", row(rv, 0, R.id.tv_duration));
        assertEquals("01:02:05 - Bob", row(rv, 1, R.id.tv_duration));
        assertEquals(View.GONE, library.findViewById(R.id.emptyView).getVisibility());

        // Tapping position 1 gives the service songPos 1 in a list that holds only the two listed
        // songs.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, service.getSongPos());
        assertEquals("Beta", service.getLstAudio().get(service.getSongPos()).getTitle());
        assertEquals(2, service.getLstAudio().size());
        String sent = null; // Robolectric records the screen's bindService among the starts too
        // Drains every started-service intent and keeps the action of the last one.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) sent = i.getAction();
        assertEquals("com.download.vn.action_setdata_ofline", sent);
        assertEquals(PlayerActivity.class.getName(), shadowOf(library).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsTheEmptyViewWithoutMusic() {
        // There is only a non-music row, so the filtered list is empty.
        song("Ring", "Phone", 3_000, 0);
        LibaryActivity library = open();
        assertEquals(View.VISIBLE, library.findViewById(R.id.emptyView).getVisibility());
        assertEquals(0, ((RecyclerView) library.findViewById(R.id.rvSong)).getAdapter().getItemCount());
    }

    @Test
    public void readsNothingWithoutTheStoragePermission() {
        song("Alpha", "Ann", 205_000, 1);
        // Denied after setUp granted it, and before the screen opens.
        shadowOf(app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        LibaryActivity library = open();
        assertEquals(0, ((RecyclerView) library.findViewById(R.id.rvSong)).getAdapter().getItemCount());
        assertEquals(FlashActivity.class.getName(), shadowOf(library).getNextStartedActivity().getComponent().getClassName());
        assertTrue(library.isFinishing());
    }
}
