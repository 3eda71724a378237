/*
 * One announcement feed item: title, link, publication date and HTML description.
 */
package com.soltavex.nlpi.module.notification;

import java.io.Serializable;

public class AnnounceItem implements Serializable {
    private String title;
    private String link;
    private String pubDate;
    private String description;

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getPubDate() {
        return pubDate;
    }

    public String getDescription() {
        return description;
    }
}
