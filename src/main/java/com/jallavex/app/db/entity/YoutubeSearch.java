/*
 * Holds a search result with the same fields as FeedItem2 minus the row id and typeId.
 * YoutubeSearchWorker builds one from each video it reads, and no setters exist, so the
 * constructor fixes every value.
 */
package com.jallavex.app.db.entity;

/**
 * One row of the youtube_search table: a video found by a YouTube search, keyed by videoId. Set
 * once through the constructor.
 */
public class YoutubeSearch {
	private String videoId;
	private String title;
	private String channel;
	private String date;
	/**
	 * Carries FeedItem2's dateMillis unchanged, so 0 likewise means no timestamp.
	 */
	private long dateMillis;
	private String duration;
	private String views;
	private String thumbUrl;

	public YoutubeSearch(String videoId, String title, String channel, String date, long dateMillis, String duration, String views, String thumbUrl) {
		this.videoId = videoId;
		this.title = title;
		this.channel = channel;
		this.date = date;
		this.dateMillis = dateMillis;
		this.duration = duration;
		this.views = views;
		this.thumbUrl = thumbUrl;
	}

	public String getVideoId() {
		return videoId;
	}

	public String getTitle() {
		return title;
	}

	public String getChannel() {
		return channel;
	}

	public String getDate() {
		return date;
	}

	public long getDateMillis() {
		return dateMillis;
	}

	public String getDuration() {
		return duration;
	}

	public String getViews() {
		return views;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}
}
