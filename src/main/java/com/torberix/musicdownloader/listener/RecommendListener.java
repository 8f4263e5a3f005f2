/*
 * Callback that hands over a complete list of suggestion strings in a single call.
 */
package com.torberix.musicdownloader.listener;

import java.util.ArrayList;

public interface RecommendListener {
    void onRecommendData(ArrayList<String> suggestions);
}
