// Stand-in for the NewPipe extractor's ListExtractor: an extractor of a page of items.
package org.schabi.newpipe.extractor;

import java.util.Collections;
import java.util.List;

import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.linkhandler.ListLinkHandler;

public abstract class ListExtractor<R extends InfoItem> extends Extractor {

    protected ListExtractor(StreamingService service, ListLinkHandler linkHandler) {
        super(service, linkHandler);
    }

    /**
     * The library's getInitialPage also throws IOException, and the library adds getPage and
     * InfoItemsPage.hasNextPage for later pages, which this stub lacks.
     */
    public abstract InfoItemsPage<R> getInitialPage() throws ExtractionException;

    public static class InfoItemsPage<T extends InfoItem> {
        private final List<T> items;
        private final Page nextPage;
        private final List<Throwable> errors;

        /** nextPage is null on the last page. */
        public InfoItemsPage(List<T> items, Page nextPage, List<Throwable> errors) {
            this.items = items;
            this.nextPage = nextPage;
            this.errors = errors;
        }

        public static <T extends InfoItem> InfoItemsPage<T> emptyPage() {
            return new InfoItemsPage<>(Collections.emptyList(), null, Collections.emptyList());
        }

        public List<T> getItems() {
            return items;
        }

        public Page getNextPage() {
            return nextPage;
        }

        public List<Throwable> getErrors() {
            return errors;
        }
    }
}
