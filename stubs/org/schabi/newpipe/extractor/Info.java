// Stand-in for the NewPipe extractor's Info: what was extracted from one page, with the errors met on the way.
package org.schabi.newpipe.extractor;

import java.util.ArrayList;
import java.util.List;

import org.schabi.newpipe.extractor.linkhandler.LinkHandler;

public abstract class Info {
    private final String url;
    private String originalUrl;
    private final String name;
    private final List<Throwable> errors = new ArrayList<>();

    public Info(LinkHandler linkHandler, String name) {
        this.url = linkHandler.getUrl();
        this.originalUrl = linkHandler.getOriginalUrl();
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public String getName() {
        return name;
    }

    public void addError(Throwable error) {
        errors.add(error);
    }

    public void addAllErrors(List<Throwable> errors) {
        this.errors.addAll(errors);
    }
}
