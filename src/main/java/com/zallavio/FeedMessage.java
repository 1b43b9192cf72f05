/*
 * One RSS item. toStringArray returns title, description, link, author and guid, in that order.
 */
package com.zallavio;

public class FeedMessage {
	private String title;
	private String description;
	private String link;
	private String author;
	private String guid;

	public String[] toStringArray() {
		return new String[] { title, description, link, author, guid };
	}
}
