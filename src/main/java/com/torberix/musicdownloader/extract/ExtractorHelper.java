/*
 * Wraps the NewPipe extractor to load stream details and search results. The three-argument
 * getStreamInfo returns a lazy Single that first asks InfoCache through loadFromCache and falls
 * back to the blocking two-argument getStreamInfo. That method fetches the page and builds a
 * StreamInfo. search builds a query link from the text and filters, fetches the first result page
 * and collects per-field failures into the SearchInfo instead of failing the whole search.
 */
package com.torberix.musicdownloader.extract;

import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.Single;

import java.util.List;

import org.schabi.newpipe.extractor.Info;
import org.schabi.newpipe.extractor.InfoItem;
import org.schabi.newpipe.extractor.ListExtractor;
import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.StreamingService;
import org.schabi.newpipe.extractor.exceptions.ContentNotAvailableException;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.linkhandler.ListLinkHandler;
import org.schabi.newpipe.extractor.linkhandler.SearchQueryHandler;
import org.schabi.newpipe.extractor.search.SearchExtractor;
import org.schabi.newpipe.extractor.search.SearchInfo;
import org.schabi.newpipe.extractor.stream.StreamExtractor;
import org.schabi.newpipe.extractor.stream.StreamInfo;

public final class ExtractorHelper {

    /**
     * The shared InfoCache singleton that is consulted before network loads.
     */
    public static final InfoCache CACHE = InfoCache.INSTANCE;

    /**
     * A serviceId of -1 is rejected before any service lookup or subscription happens.
     */
    public static void checkServiceId(int serviceId) {
        if (serviceId == -1) {
            throw new IllegalArgumentException("serviceId is NO_SERVICE_ID");
        }
    }


    public static void checkCache(Info info) {

    }

    /**
     * Emits the cached StreamInfo unless forceLoad is set, else loads it when subscribed to.
     */
    public static Single<StreamInfo> getStreamInfo(final int serviceId, final String url,
                                                   boolean forceLoad) {
        checkServiceId(serviceId);
        // fromCallable defers the blocking fetch until subscription and turns its exceptions into
        // onError.
        final Single<StreamInfo> loadFromNetwork = Single.fromCallable(() -> getStreamInfo(serviceId, url));
        if (forceLoad) {
            return loadFromNetwork;
        }
        // defer makes the cache check happen at each subscription rather than now. An empty Maybe
        // switches to the network load.
        return Maybe.<StreamInfo>defer(() -> loadFromCache(serviceId, url, InfoItem.InfoType.STREAM))
                .switchIfEmpty(loadFromNetwork);
    }

    public static StreamInfo getStreamInfo(int serviceId, final String url)
            throws Exception {
        StreamingService service = NewPipe.getService(serviceId);
        // The service's own link-handler factory parses the URL before the extractor is created.
        StreamExtractor extractor = service.getStreamExtractor(service.getStreamLHFactory().fromUrl(url));
        // fetchPage must run before any of the extraction calls below read from the extractor.
        extractor.fetchPage();
        try {
            // Important data creates the object. Streams and optional data are then filled into
            // that same instance.
            StreamInfo streamInfo = StreamInfo.extractImportantData(extractor);
            StreamInfo.extractStreams(streamInfo, extractor);
            StreamInfo.extractOptionalData(streamInfo, extractor);
            return streamInfo;
        } catch (ExtractionException e) {
            // If the service supplied an error message, the failure is rethrown as
            // ContentNotAvailableException carrying that text. Otherwise the original exception
            // propagates.
            final String errorMessage = extractor.getErrorMessage();
            if (errorMessage != null) {
                throw new ContentNotAvailableException(errorMessage);
            } else {
                throw e;
            }
        }
    }



    /**
     * Returns a Maybe holding the cached Info, or an empty Maybe when there is no entry or the
     * entry has just expired and been removed.
     */
    public static MaybeSource loadFromCache(int serviceId, String url, InfoItem.InfoType infoType)throws Exception {
        Info cached = CACHE.getFromKey(serviceId, url, infoType);
        if (cached != null) {
            return Maybe.just(cached);
        }
        return Maybe.empty();
    }

    public static SearchInfo search(int serviceId, String q,
                                    List<String> contentFilters, String sortFilter) throws Exception {
        StreamingService service = NewPipe.getService(serviceId);
        // The generated search URL serves as both the url and the original url of the link
        // handler.
        final String searchString = NewPipe.getService(serviceId).getSearchQHFactory().getUrl(q, contentFilters, sortFilter);
        final ListLinkHandler searchUrl = new ListLinkHandler(searchString, searchString, q, contentFilters, sortFilter);
        final SearchExtractor extractor = service.getSearchExtractor(new SearchQueryHandler(searchUrl));
        extractor.fetchPage();
        SearchInfo info = new SearchInfo(extractor.getServiceId(),
                extractor.getLinkHandler(),
                extractor.getLinkHandler().getId());

        // Each optional field has its own try, so one failure is recorded with addError and the
        // remaining fields are still filled.
        try {
                info.setOriginalUrl(extractor.getOriginalUrl());
        } catch (Exception e) {   info.addError(e); }

        try {
            info.setSearchSuggestion(extractor.getSearchSuggestion());
        } catch (Exception e) { info.addError(e); }

        try {
            info.setCorrectedSearch(extractor.isCorrectedSearch());
        } catch (Exception e) { info.addError(e); }

        ListExtractor.InfoItemsPage<InfoItem> initialPage;
        try {
            // Errors from individual items are merged in. If the whole page fails, an empty page
            // is used so the result still has an item list.
            initialPage = extractor.getInitialPage();
            info.addAllErrors(initialPage.getErrors());
        } catch (Exception e) {
            info.addError(e);
            initialPage = ListExtractor.InfoItemsPage.emptyPage();
        }
        info.setRelatedItems(initialPage.getItems());
        // The next page is passed on so that further results can be requested later.
        info.setNextPage(initialPage.getNextPage());
        return info;
    }
}
