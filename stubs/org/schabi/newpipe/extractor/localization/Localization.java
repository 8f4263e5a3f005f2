// Stand-in for the NewPipe extractor's Localization: a language and country preference.
package org.schabi.newpipe.extractor.localization;

public class Localization {
    private final String languageCode;
    private final String countryCode;

    public Localization(String languageCode, String countryCode) {
        this.languageCode = languageCode;
        this.countryCode = countryCode;
    }

    /** "" when no country was given. */
    public String getCountryCode() {
        return countryCode == null ? "" : countryCode;
    }
}
