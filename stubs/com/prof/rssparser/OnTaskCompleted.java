/*
 * Replacement for the prof18 RSS parser, which no registry serves here (see README, stubs/): only
 * what FeederBig calls. It fetches the feed off the main thread, parses its RSS 2.0 items and
 * delivers the channel, or the error, on the main thread.
 */
package com.prof.rssparser;

public interface OnTaskCompleted {
    void onTaskCompleted(Channel channel);

    void onError(Exception e);
}
