// Stand-in for the NewPipe extractor's LinkHandler: a page's URL and the id in it.
package org.schabi.newpipe.extractor.linkhandler;

public class LinkHandler {
    private final String originalUrl;
    private final String url;
    private final String id;

    public LinkHandler(String originalUrl, String url, String id) {
        this.originalUrl = originalUrl;
        this.url = url;
        this.id = id;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getId() {
        return id;
    }
}
