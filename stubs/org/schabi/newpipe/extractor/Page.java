// Stand-in for the NewPipe extractor's Page: where a list's next page is; the stand-in server sends every result on one page.
package org.schabi.newpipe.extractor;

public class Page {
}
