/*
 * Holds a feed's header fields and its message list; getMessages returns the list itself, so
 * changes made through it change this feed.
 */
package com.zallavio;

import java.util.ArrayList;
import java.util.List;

public class Feed {
	private String title;
	private String link;
	private String description;
	private String language;
	private String copyright;
	private String pubDate;
	private List<FeedMessage> messages = new ArrayList<FeedMessage>();

	public List<FeedMessage> getMessages() {
		return messages;
	}

	public String[] toStringArray() {
		return new String[] { title, link, description, language, copyright, pubDate };
	}
}
