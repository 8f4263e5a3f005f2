/*
 * Checks the search screen against the local music server. Typed text brings suggestion rows, a
 * tapped suggestion or the search button lists results with durations, an empty field only warns,
 * and a stopped server ends in the empty view.
 */
package com.torberix.musicdownloader.ui.search;

import static com.torberix.musicdownloader.AppHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.torberix.musicdownloader.AppHost;
import com.torberix.musicdownloader.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Suggestions and online search, against the stand-in music server. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends OnlineScreen {

    @Test
    public void typingShowsTheServersSuggestionsAndATapSearchesIt() {
        type("lo");
        // Typing alone asks for suggestions; the wait holds until both matches for "lo" are
        // listed.
        assertTrue(AppHost.idleUntil(() -> rows(R.id.rvRecommendSearch).size() == 2, 10000));
        assertEquals(List.of("Lo Fi Morning", "Lofi Night Drive"), rows(R.id.rvRecommendSearch));
        assertTrue(shown(R.id.rvRecommendSearch));
        RecyclerView suggestions = search.findViewById(R.id.rvRecommendSearch);
        suggestions.getChildAt(0).performClick();
        assertTrue(AppHost.idleUntil(() -> shown(R.id.rvSearch) && !rows(R.id.rvSearch).isEmpty(), 10000));
        assertEquals(List.of("Lo Fi Morning 00:02"), rows(R.id.rvSearch));
        // Once a suggestion has been searched, the suggestion list is hidden.
        assertFalse(shown(R.id.rvRecommendSearch));
    }

    @Test
    public void twentyCharactersAskForNoSuggestionsAndKeepTheLastOnes() {
        type("lo");
        assertTrue(AppHost.idleUntil(() -> rows(R.id.rvRecommendSearch).size() == 2, 10000));
        type("rock anthem live cut"); // 20 characters: the server would suggest nothing for them
        // Idles for 500 ms, so that a request, had one been made, would have had time to replace
        // the rows.
        AppHost.idleUntil(() -> false, 500);
        assertEquals(List.of("Lo Fi Morning", "Lofi Night Drive"), rows(R.id.rvRecommendSearch));
        assertTrue(shown(R.id.rvRecommendSearch));
    }

    @Test
    public void aSearchListsTheMatchingItemsWithTheirDurations() {
        // "lo fi" matches both titles starting with Lo but not Rock Anthem; 2000 and 65000 ms show
        // as 00:02 and 01:05.
        assertEquals(List.of("Lo Fi Morning 00:02", "Lofi Night Drive 01:05"), searchFor("lo fi"));
        assertFalse(shown(R.id.loadingView));
        assertFalse(shown(R.id.emptyView));
    }

    @Test
    public void anEmptyFieldSaysEmptyKeyword() {
        search.findViewById(R.id.btnSearch).performClick();
        // The button and Enter each warn, so two toasts are counted.
        search.findViewById(R.id.edtSearch).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(app().getString(R.string.empty_keyword), ShadowToast.getTextOfLatestToast());
        assertFalse(shown(R.id.loadingView));
    }

    @Test
    public void withTheServerDownEnterShowsTheEmptyView() {
        // Stopped before typing, so the search request finds no server.
        server.stop();
        type("lo fi");
        search.findViewById(R.id.edtSearch).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The loading view shows as soon as Enter is handled, before the failed request returns.
        assertTrue(shown(R.id.loadingView));
        assertTrue(AppHost.idleUntil(() -> shown(R.id.emptyView), 10000));
        assertFalse(shown(R.id.loadingView));
        assertFalse(shown(R.id.rvSearch));
    }
}
