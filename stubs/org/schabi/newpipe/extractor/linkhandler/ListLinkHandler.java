// Stand-in for the NewPipe extractor's ListLinkHandler: a list page's link with its content and sort filters.
package org.schabi.newpipe.extractor.linkhandler;

import java.util.List;

public class ListLinkHandler extends LinkHandler {
    private final List<String> contentFilters;
    private final String sortFilter;

    public ListLinkHandler(String originalUrl, String url, String id, List<String> contentFilters, String sortFilter) {
        super(originalUrl, url, id);
        this.contentFilters = contentFilters;
        this.sortFilter = sortFilter;
    }

    public List<String> getContentFilters() {
        return contentFilters;
    }

    public String getSortFilter() {
        return sortFilter;
    }
}
