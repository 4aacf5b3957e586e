package com.jallavex.app.db.entity;

/**
 * Plain data holder for one parsed article. The no-argument constructor leaves level at 1 and rank
 * and order at 0, and the other fields unset until their setters run.
 */
public class FeedItem {
	private int source;
	private int feedId;
	private String title;
	private String author;
	private String date;
	/**
	 * Kept alongside the raw date string. FeedParser passes 0 when the item has no date.
	 */
	private long timestamp;
	private String url;
	private String image;
	private String content;
	private String summary;
	private int level = 1;
	private int rank = 0;
	private int order = 0;

	public FeedItem() {
	}

	public FeedItem(int source, int feedId, String title, String author, String date, long timestamp, String url, String image, String content, String summary, int level, int rank, int order) {
		this.source = source;
		this.feedId = feedId;
		this.title = title;
		this.author = author;
		this.date = date;
		this.timestamp = timestamp;
		this.url = url;
		this.image = image;
		this.content = content;
		this.summary = summary;
		this.level = level;
		this.rank = rank;
		this.order = order;
	}

	/**
	 * Leaves source at 0. FeedParser builds every item through this constructor, so parsed items
	 * have source 0 until setSource is called.
	 */
	public FeedItem(int feedId, String title, String author, String date, long timestamp, String url, String image, String content, String summary, int level, int rank, int order) {
		this.feedId = feedId;
		this.title = title;
		this.author = author;
		this.date = date;
		this.timestamp = timestamp;
		this.url = url;
		this.image = image;
		this.content = content;
		this.summary = summary;
		this.level = level;
		this.rank = rank;
		this.order = order;
	}

	public String getAuthor() {
		return author;
	}

	public String getContent() {
		return content;
	}

	public String getDate() {
		return date;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getSummary() {
		return summary;
	}

	public int getFeedId() {
		return feedId;
	}

	public int getSource() {
		return source;
	}

	public String getImage() {
		return image;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public int getOrder() {
		return order;
	}

	public int getRank() {
		return rank;
	}

	public int getLevel() {
		return level;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setFeedId(int feedId) {
		this.feedId = feedId;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
