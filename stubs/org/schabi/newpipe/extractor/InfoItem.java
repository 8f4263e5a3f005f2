// Stand-in for the NewPipe extractor's InfoItem: one entry of a list page.
package org.schabi.newpipe.extractor;

public abstract class InfoItem {
    public enum InfoType { STREAM }

    private final String url;
    private final String name;

    public InfoItem(String url, String name) {
        this.url = url;
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }
}
