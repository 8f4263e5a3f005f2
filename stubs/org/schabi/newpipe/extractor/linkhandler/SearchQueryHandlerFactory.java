// Stand-in for the NewPipe extractor's SearchQueryHandlerFactory: builds the stand-in server's search URL.
package org.schabi.newpipe.extractor.linkhandler;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.schabi.newpipe.extractor.StreamingService;

public class SearchQueryHandlerFactory {

    /** The server finds only streams, so the filters add nothing to the URL. */
    public String getUrl(String query, List<String> contentFilters, String sortFilter) {
        return StreamingService.getBaseUrl() + "/search?q=" + URLEncoder.encode(query, StandardCharsets.UTF_8);
    }
}
