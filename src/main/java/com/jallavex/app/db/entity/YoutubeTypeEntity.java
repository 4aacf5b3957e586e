package com.jallavex.app.db.entity;

/**
 * One row of the youtube_type table: a YouTube channel (isChannel 1) or playlist (isChannel 0),
 * shown in orderNum order. Until set, id is 0 (the DAO stores 0 as a new key).
 */
public class YoutubeTypeEntity {
	private int id;
	private String uniqueId;
	private String title;
	private int isChannel;
	private int orderNum;

	public YoutubeTypeEntity() {
	}

	public YoutubeTypeEntity(String uniqueId, String title, int isChannel, int orderNum) {
		this.uniqueId = uniqueId;
		this.title = title;
		this.isChannel = isChannel;
		this.orderNum = orderNum;
	}

	public int getId() {
		return id;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public String getTitle() {
		return title;
	}

	public int getIsChannel() {
		return isChannel;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIsChannel(int isChannel) {
		this.isChannel = isChannel;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}
}
