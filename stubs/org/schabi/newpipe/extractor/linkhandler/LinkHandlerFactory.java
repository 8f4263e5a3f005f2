// Stand-in for the NewPipe extractor's LinkHandlerFactory: accepts the service's stream page URLs (http://host/watch?v=<file>).
package org.schabi.newpipe.extractor.linkhandler;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.schabi.newpipe.extractor.exceptions.ExtractionException;

public class LinkHandlerFactory {

    public LinkHandler fromUrl(String url) throws ExtractionException {
        URI uri;
        try {
            // A null url turns into "null" and fails below with ExtractionException, where the
            // library throws IllegalArgumentException.
            uri = URI.create(String.valueOf(url));
        } catch (IllegalArgumentException e) {
            throw new ExtractionException(e);
        }
        String query = uri.getRawQuery();
        if (!"http".equals(uri.getScheme()) || !"/watch".equals(uri.getPath()) || query == null
                || !query.startsWith("v=")) {
            throw new ExtractionException("Unsupported url: " + url);
        }
        return new LinkHandler(url, url, URLDecoder.decode(query.substring(2), StandardCharsets.UTF_8));
    }
}
