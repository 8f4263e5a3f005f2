/*
 * Callback pair for a search: either the converted results with the Page to request next, or a
 * failure message.
 */
package com.torberix.musicdownloader.listener;

import com.torberix.musicdownloader.model.AudioExtract;

import java.util.ArrayList;

import org.schabi.newpipe.extractor.Page;

public interface OnSearchResult {
    void onSearchSuccessful(ArrayList<AudioExtract> items, Page nextPage);
    void onSearchFailed(String message);

}
