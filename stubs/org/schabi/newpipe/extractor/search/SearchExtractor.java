// Stand-in for the NewPipe extractor's SearchExtractor: reads the server's search page (lines: title, page path, seconds).
package org.schabi.newpipe.extractor.search;

import java.util.ArrayList;
import java.util.List;

import org.schabi.newpipe.extractor.InfoItem;
import org.schabi.newpipe.extractor.ListExtractor;
import org.schabi.newpipe.extractor.StreamingService;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.linkhandler.SearchQueryHandler;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

public class SearchExtractor extends ListExtractor<InfoItem> {

    public SearchExtractor(StreamingService service, SearchQueryHandler linkHandler) {
        super(service, linkHandler);
    }

    @Override
    public SearchQueryHandler getLinkHandler() {
        return (SearchQueryHandler) super.getLinkHandler();
    }

    /** The server neither suggests nor corrects queries. */
    public String getSearchSuggestion() {
        return "";
    }

    public boolean isCorrectedSearch() {
        return false;
    }

    /** The server sends all results on one page, so there is no next page. */
    @Override
    public InfoItemsPage<InfoItem> getInitialPage() throws ExtractionException {
        List<InfoItem> items = new ArrayList<>();
        List<Throwable> errors = new ArrayList<>();
        for (String[] row : getRows()) {
            try {
                items.add(new StreamInfoItem(absolute(row[1]), row[0], Long.parseLong(row[2])));
            } catch (RuntimeException e) {
                errors.add(new ExtractionException("Unreadable result: " + String.join("\t", row)));
            }
        }
        return new InfoItemsPage<>(items, null, errors);
    }
}
