// Stand-in for the NewPipe extractor's StreamingService: the one service, backed by the stand-in server (stubs/server/MusicServer.java).
package org.schabi.newpipe.extractor;

import org.schabi.newpipe.extractor.linkhandler.LinkHandler;
import org.schabi.newpipe.extractor.linkhandler.LinkHandlerFactory;
import org.schabi.newpipe.extractor.linkhandler.SearchQueryHandler;
import org.schabi.newpipe.extractor.linkhandler.SearchQueryHandlerFactory;
import org.schabi.newpipe.extractor.search.SearchExtractor;
import org.schabi.newpipe.extractor.stream.StreamExtractor;

public class StreamingService {
    private final int serviceId;

    public StreamingService(int serviceId) {
        this.serviceId = serviceId;
    }

    /** The server's address: system property musicserver.url, read at each call. */
    public static String getBaseUrl() {
        // Unlike the library's per-service fixed address, this reads the musicserver.url property
        // at each call, falling back to MusicServer's default port 8089.
        return System.getProperty("musicserver.url", "http://127.0.0.1:8089");
    }

    public int getServiceId() {
        return serviceId;
    }

    public LinkHandlerFactory getStreamLHFactory() {
        return new LinkHandlerFactory();
    }

    public SearchQueryHandlerFactory getSearchQHFactory() {
        return new SearchQueryHandlerFactory();
    }

    public StreamExtractor getStreamExtractor(LinkHandler linkHandler) {
        return new StreamExtractor(this, linkHandler);
    }

    public SearchExtractor getSearchExtractor(SearchQueryHandler queryHandler) {
        return new SearchExtractor(this, queryHandler);
    }
}
