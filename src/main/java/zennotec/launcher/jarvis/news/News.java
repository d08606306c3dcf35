package zennotec.launcher.jarvis.news;

/**
 * A news source of the database node "News": its country, language, content source and feed URL.
 * The database fills it through the no-argument constructor and its fields.
 */
public class News {
    private String country;
    private String language;
    private String content_from;
    private String url;

    public News() {
    }

    public String getCountry() {
        return country;
    }

    public String getLanguage() {
        return language;
    }

    public String getContent_from() {
        return content_from;
    }

    public String getUrl() {
        return url;
    }
}
