// Stand-in for the NewPipe extractor's StreamInfoItem: a stream in a list, with its duration in seconds.
package org.schabi.newpipe.extractor.stream;

import org.schabi.newpipe.extractor.InfoItem;

public class StreamInfoItem extends InfoItem {
    private final long duration;

    public StreamInfoItem(String url, String name, long duration) {
        super(url, name);
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }
}
