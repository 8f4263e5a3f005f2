// Stand-in for the NewPipe extractor's SearchInfo: a search's results.
package org.schabi.newpipe.extractor.search;

import java.util.ArrayList;
import java.util.List;

import org.schabi.newpipe.extractor.Info;
import org.schabi.newpipe.extractor.InfoItem;
import org.schabi.newpipe.extractor.Page;
import org.schabi.newpipe.extractor.linkhandler.SearchQueryHandler;

public class SearchInfo extends Info {
    private String searchSuggestion;
    private boolean correctedSearch;
    private List<InfoItem> relatedItems = new ArrayList<>();
    private Page nextPage;

    public SearchInfo(int serviceId, SearchQueryHandler queryHandler, String searchString) {
        // serviceId and searchString are dropped, while the library's SearchInfo keeps them for
        // getServiceId and getSearchString.
        super(queryHandler, "Search");
    }

    public void setSearchSuggestion(String searchSuggestion) {
        this.searchSuggestion = searchSuggestion;
    }

    public void setCorrectedSearch(boolean correctedSearch) {
        this.correctedSearch = correctedSearch;
    }

    public List<InfoItem> getRelatedItems() {
        return relatedItems;
    }

    public void setRelatedItems(List<InfoItem> relatedItems) {
        this.relatedItems = relatedItems;
    }

    /** null when there is no further page. */
    public Page getNextPage() {
        return nextPage;
    }

    public void setNextPage(Page nextPage) {
        this.nextPage = nextPage;
    }
}
