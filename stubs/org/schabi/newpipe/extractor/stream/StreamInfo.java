// Stand-in for the NewPipe extractor's StreamInfo: a stream's name and audio streams.
package org.schabi.newpipe.extractor.stream;

import java.util.ArrayList;
import java.util.List;

import org.schabi.newpipe.extractor.Info;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.linkhandler.LinkHandler;

public class StreamInfo extends Info {
    private List<AudioStream> audioStreams = new ArrayList<>();

    public StreamInfo(LinkHandler linkHandler, String name) {
        super(linkHandler, name);
    }

    public static StreamInfo extractImportantData(StreamExtractor extractor) throws ExtractionException {
        return new StreamInfo(extractor.getLinkHandler(), extractor.getName());
    }

    public static void extractStreams(StreamInfo info, StreamExtractor extractor) throws ExtractionException {
        // An empty list is kept, where the library throws when it finds neither audio nor video
        // streams.
        info.audioStreams = extractor.getAudioStreams();
    }

    /** The server's stream page holds nothing optional. */
    public static void extractOptionalData(StreamInfo info, StreamExtractor extractor) {
    }

    public List<AudioStream> getAudioStreams() {
        return audioStreams;
    }
}
