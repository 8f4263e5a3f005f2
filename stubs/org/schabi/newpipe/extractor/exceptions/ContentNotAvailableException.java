// Stand-in for the NewPipe extractor's ContentNotAvailableException: the service has no such content.
package org.schabi.newpipe.extractor.exceptions;

public class ContentNotAvailableException extends ExtractionException {
    public ContentNotAvailableException(String message) {
        super(message);
    }
}
