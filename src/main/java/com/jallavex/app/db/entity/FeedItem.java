/*
 * Holds one article's data: feed id, title, author, raw date string, numeric timestamp, URLs, HTML
 * content, plain-text summary and three int flags. Values go in through either constructor or the
 * setters and come back out through the getters, with no checks or conversion, so callers must
 * supply every value already in the form they want stored.
 */
package com.jallavex.app.db.entity;

/**
 * Plain data holder for one parsed article. The no-argument constructor leaves isUnread at 1 and
 * isRecentRead and isBookmarked at 0, and the other fields unset until their setters run.
 */
public class FeedItem {
	private int id;
	private int feedId;
	private String title;
	private String author;
	/**
	 * Date text exactly as the feed gave it; the parsed form is kept in timestamp.
	 */
	private String date;
	/**
	 * FeedParser stores DateParser.parseToMillis here, or 0 when the item had no date string.
	 */
	private long timestamp;
	private String url;
	/**
	 * Lead image URL; FeedParser stores an empty string when none was found, not null.
	 */
	private String image;
	/**
	 * Cleaned HTML body; the posts path may have an image tag placed in front of the source
	 * content.
	 */
	private String content;
	/**
	 * Plain text cut to at most 156 characters plus an ellipsis character by FeedParser.summarize.
	 */
	private String summary;
	/**
	 * Flags are ints, not booleans; FeedParser always passes 1, 0, 0, the same values these
	 * defaults give.
	 */
	private int isUnread = 1;
	private int isRecentRead = 0;
	private int isBookmarked = 0;

	public FeedItem() {
	}

	/**
	 * Takes an id as well, for building an item whose id is already known.
	 */
	public FeedItem(int id, int feedId, String title, String author, String date, long timestamp, String url, String image, String content, String summary, int isUnread, int isRecentRead, int isBookmarked) {
		this.id = id;
		this.feedId = feedId;
		this.title = title;
		this.author = author;
		this.date = date;
		this.timestamp = timestamp;
		this.url = url;
		this.image = image;
		this.content = content;
		this.summary = summary;
		this.isUnread = isUnread;
		this.isRecentRead = isRecentRead;
		this.isBookmarked = isBookmarked;
	}

	/**
	 * Leaves id at 0. FeedParser builds every item through this constructor, so parsed items
	 * have id 0 until setId is called.
	 */
	public FeedItem(int feedId, String title, String author, String date, long timestamp, String url, String image, String content, String summary, int isUnread, int isRecentRead, int isBookmarked) {
		this.feedId = feedId;
		this.title = title;
		this.author = author;
		this.date = date;
		this.timestamp = timestamp;
		this.url = url;
		this.image = image;
		this.content = content;
		this.summary = summary;
		this.isUnread = isUnread;
		this.isRecentRead = isRecentRead;
		this.isBookmarked = isBookmarked;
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

	public int getId() {
		return id;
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

	public int getIsBookmarked() {
		return isBookmarked;
	}

	public int getIsRecentRead() {
		return isRecentRead;
	}

	public int getIsUnread() {
		return isUnread;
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

	public void setId(int id) {
		this.id = id;
	}

	public void setIsBookmarked(int isBookmarked) {
		this.isBookmarked = isBookmarked;
	}

	public void setIsRecentRead(int isRecentRead) {
		this.isRecentRead = isRecentRead;
	}

	public void setIsUnread(int isUnread) {
		this.isUnread = isUnread;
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
