/*
 * Describes one feed source: its feed URL, site URL, title and the category id it belongs to, as a
 * bare mutable record read and written through getters and setters.
 */
package com.jallavex.app.db.entity;

/**
 * Plain holder with no checks or defaults. Until set, id and categoryId are 0 and the strings are
 * null.
 */
public class FeedLink {
	private int id;
	private int categoryId;
	private String title;
	private String feedUrl;
	private String siteUrl;

	public FeedLink() {
	}

	/**
	 * Stores all five values as given; nothing is validated or defaulted.
	 */
	public FeedLink(int id, int categoryId, String title, String feedUrl, String siteUrl) {
		this.id = id;
		this.categoryId = categoryId;
		this.title = title;
		this.feedUrl = feedUrl;
		this.siteUrl = siteUrl;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public String getFeedUrl() {
		return feedUrl;
	}

	public int getId() {
		return id;
	}

	public String getSiteUrl() {
		return siteUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setCategoryId(int categoryId) { this.categoryId = categoryId; }

	public void setFeedUrl(String feedUrl) {
		this.feedUrl = feedUrl;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
