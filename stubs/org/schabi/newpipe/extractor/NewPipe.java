// Stand-in for the NewPipe extractor's entry point: the downloader, the preferences and the service.
package org.schabi.newpipe.extractor;

import org.schabi.newpipe.extractor.downloader.Downloader;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.localization.ContentCountry;
import org.schabi.newpipe.extractor.localization.Localization;

public final class NewPipe {
    public static Downloader downloader;
    public static Localization preferredLocalization;
    public static ContentCountry preferredContentCountry;

    /**
     * Only id 0 exists here; the library looks the id up among all its services.
     */
    private static final StreamingService SERVICE = new StreamingService(0);

    private NewPipe() {
    }

    public static StreamingService getService(int serviceId) throws ExtractionException {
        if (serviceId != SERVICE.getServiceId()) {
            throw new ExtractionException("No service with id " + serviceId);
        }
        return SERVICE;
    }
}
