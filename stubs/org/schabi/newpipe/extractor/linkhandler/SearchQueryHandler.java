// Stand-in for the NewPipe extractor's SearchQueryHandler: a search page's link; its id is the query.
package org.schabi.newpipe.extractor.linkhandler;

public class SearchQueryHandler extends ListLinkHandler {

    public SearchQueryHandler(ListLinkHandler handler) {
        super(handler.getOriginalUrl(), handler.getUrl(), handler.getId(), handler.getContentFilters(),
                handler.getSortFilter());
    }
}
