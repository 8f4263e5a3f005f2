// Stand-in for the NewPipe extractor's StreamExtractor: reads the server's stream page (the title, then one audio path a line).
package org.schabi.newpipe.extractor.stream;

import java.util.ArrayList;
import java.util.List;

import org.schabi.newpipe.extractor.Extractor;
import org.schabi.newpipe.extractor.StreamingService;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.linkhandler.LinkHandler;

public class StreamExtractor extends Extractor {

    public StreamExtractor(StreamingService service, LinkHandler linkHandler) {
        super(service, linkHandler);
    }

    public String getName() throws ExtractionException {
        List<String[]> rows = getRows();
        if (rows.isEmpty()) {
            throw new ExtractionException("No stream on the page");
        }
        return rows.get(0)[0];
    }

    public List<AudioStream> getAudioStreams() throws ExtractionException {
        List<AudioStream> streams = new ArrayList<>();
        List<String[]> rows = getRows();
        for (int i = 1; i < rows.size(); i++) {
            streams.add(new AudioStream(absolute(rows.get(i)[0])));
        }
        return streams;
    }

    /** The server's pages carry no message of their own; a missing stream is answered with 404. */
    public String getErrorMessage() {
        return null;
    }
}
