// Stand-in for the NewPipe extractor's Downloader: the HTTP client that the app supplies and the extractor fetches pages through.
package org.schabi.newpipe.extractor.downloader;

import java.io.IOException;

public abstract class Downloader {

    public Response get(String url) throws IOException {
        return execute(new Request("GET", url, null, null));
    }

    public abstract Response execute(Request request) throws IOException;
}
