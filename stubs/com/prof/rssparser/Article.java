/*
 * Replacement for the prof18 RSS parser, which no registry serves here (see README, stubs/): only
 * what FeederBig calls. It fetches the feed off the main thread, parses its RSS 2.0 items and
 * delivers the channel, or the error, on the main thread.
 */
package com.prof.rssparser;

public class Article {
    String title, link, pubDate, image, sourceName, sourceUrl;

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getPubDate() {
        return pubDate;
    }

    public String getImage() {
        return image;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }
}
