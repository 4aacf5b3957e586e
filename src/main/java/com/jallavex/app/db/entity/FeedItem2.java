/*
 * Holds one stored video. VideoAdapter reads it to fill list rows and to diff pages, and
 * YoutubeSearchWorker copies its fields into YoutubeSearch rows.
 */
package com.jallavex.app.db.entity;

/**
 * One row of the youtube_video table: a video of the channel or playlist whose youtube_type id is
 * typeId. date is the text date and dateMillis the same moment in milliseconds.
 */
public class FeedItem2 {
	/**
	 * VideoAdapter treats two items with equal ids as the same row and uses this value as the row
	 * id.
	 */
	private int id;
	private int typeId;
	private String videoId;
	private String title;
	private String channel;
	private String date;
	/**
	 * 0 means no timestamp, and the row then shows the text date instead.
	 */
	private long dateMillis;
	private String duration;
	/**
	 * Kept as text: VideoAdapter puts it into the view-count string as it is, and hides the line
	 * when it is empty.
	 */
	private String views;
	/**
	 * When empty, the row shows the theme placeholder instead of loading an image.
	 */
	private String thumbUrl;

	public FeedItem2() {
	}

	public int getId() {
		return id;
	}

	public int getTypeId() {
		return typeId;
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

	public void setId(int id) {
		this.id = id;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setDateMillis(long dateMillis) {
		this.dateMillis = dateMillis;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public void setViews(String views) {
		this.views = views;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}
}
