/*
 * Opens TestActivity and checks that its pending text, progress bar and cancel button are shown.
 * Each text is compared with the app's string resource, not with a literal, so the test follows
 * any change to the strings.
 */
package com.torberix.musicdownloader.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.torberix.musicdownloader.R;
import com.torberix.musicdownloader.ui.test.TestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** TestActivity shows the download dialog's layout. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
    @Test
    public void showsTheDownloadDialogViews() {
        // setup runs create, start and resume, so the layout is inflated before any view is looked
        // up.
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertEquals(screen.getString(R.string.pending),
                ((TextView) screen.findViewById(R.id.tvDownloadContent)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progressDownload).getVisibility());
        assertEquals(screen.getString(R.string.cancel),
                ((TextView) screen.findViewById(R.id.btnCancel)).getText().toString());
    }
}
