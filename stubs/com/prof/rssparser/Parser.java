/*
 * Replacement for the prof18 RSS parser, which no registry serves here (see README, stubs/): only
 * what FeederBig calls. It fetches the feed off the main thread, parses its RSS 2.0 items and
 * delivers the channel, or the error, on the main thread.
 */
package com.prof.rssparser;

import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class Parser {
    private final Charset charset;
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnTaskCompleted listener;
    private volatile boolean cancelled;

    private Parser(Charset charset) {
        this.charset = charset;
    }

    public static class Builder {
        private Charset charset = StandardCharsets.UTF_8;

        public Builder charset(Charset charset) {
            this.charset = charset;
            return this;
        }

        public Parser build() {
            return new Parser(charset);
        }
    }

    public void onFinish(OnTaskCompleted listener) {
        this.listener = listener;
    }

    public void execute(String url) {
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                Channel channel;
                try (InputStream in = connection.getInputStream()) {
                    channel = parse(in);
                }
                if (!cancelled) main.post(() -> listener.onTaskCompleted(channel));
            } catch (Exception e) {
                if (!cancelled) main.post(() -> listener.onError(e));
            }
        }).start();
    }

    public void cancel() {
        cancelled = true;
    }

    private Channel parse(InputStream in) throws Exception {
        XmlPullParser xml = Xml.newPullParser();
        xml.setInput(in, charset.name());
        Channel channel = new Channel();
        Article article = null;
        String text = "";
        for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
            String tag = xml.getName();
            if (event == XmlPullParser.START_TAG) {
                text = "";
                if ("item".equals(tag)) {
                    article = new Article();
                } else if (article != null && "source".equals(tag)) {
                    article.sourceUrl = xml.getAttributeValue(null, "url");
                } else if (article != null && ("enclosure".equals(tag) || "media:content".equals(tag) || "media:thumbnail".equals(tag))
                        && article.image == null) {
                    article.image = xml.getAttributeValue(null, "url");
                }
            } else if (event == XmlPullParser.TEXT) {
                text += xml.getText();
            } else if (event == XmlPullParser.END_TAG && article != null) {
                String value = text.trim();
                // Only the title, link, pubDate and source end tags are read here, plus the image
                // URL taken from tag attributes above. The prof18 parser also fills each article's
                // description, content and other fields, which this stub leaves unset.
                switch (tag) {
                    case "item":
                        channel.articles.add(article);
                        article = null;
                        break;
                    case "title":
                        article.title = value;
                        break;
                    case "link":
                        article.link = value;
                        break;
                    case "pubDate":
                        article.pubDate = value;
                        break;
                    case "source":
                        article.sourceName = value;
                        break;
                }
            }
        }
        return channel;
    }
}
