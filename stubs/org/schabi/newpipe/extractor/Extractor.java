// Stand-in for the NewPipe extractor's Extractor: fetches one page of the service through NewPipe's downloader.
package org.schabi.newpipe.extractor;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.schabi.newpipe.extractor.downloader.Response;
import org.schabi.newpipe.extractor.exceptions.ContentNotAvailableException;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.linkhandler.LinkHandler;

public abstract class Extractor {
    private final StreamingService service;
    private final LinkHandler linkHandler;
    private List<String[]> rows;

    protected Extractor(StreamingService service, LinkHandler linkHandler) {
        this.service = service;
        this.linkHandler = linkHandler;
    }

    /** Downloads the page: the server's pages are lines of tab-separated fields. */
    public void fetchPage() throws ExtractionException {
        Response response;
        // The library's fetchPage throws IOException as is and skips the download once a page is
        // fetched; this stub wraps the IOException in ExtractionException and downloads again at
        // every call.
        try {
            response = NewPipe.downloader.get(getUrl());
        } catch (IOException e) {
            throw new ExtractionException(e);
        }
        if (response.responseCode() != 200) {
            throw new ContentNotAvailableException(response.responseCode() + " " + response.responseMessage());
        }
        rows = new ArrayList<>();
        for (String line : response.responseBody().split("\n")) {
            if (!line.isEmpty()) {
                rows.add(line.split("\t"));
            }
        }
    }

    protected List<String[]> getRows() throws ExtractionException {
        if (rows == null) {
            throw new ExtractionException("Page is not fetched");
        }
        return rows;
    }

    /** A path of the page made absolute against the page's URL. */
    protected String absolute(String path) throws ExtractionException {
        try {
            return new URL(new URL(getUrl()), path).toString();
        } catch (MalformedURLException e) {
            throw new ExtractionException(e);
        }
    }

    public int getServiceId() {
        return service.getServiceId();
    }

    public LinkHandler getLinkHandler() {
        return linkHandler;
    }

    public String getUrl() {
        return linkHandler.getUrl();
    }

    public String getOriginalUrl() {
        return linkHandler.getOriginalUrl();
    }
}
