package com.jallavex.app.db.entity;

/**
 * Plain holder with no checks or defaults. Until set, id and position are 0 and the strings are
 * null.
 */
public class FeedLink {
	private int id;
	private int position;
	private String href;
	private String mimeType;
	private String label;

	public FeedLink() {
	}

	public FeedLink(int id, int position, String href, String mimeType, String label) {
		this.id = id;
		this.position = position;
		this.href = href;
		this.mimeType = mimeType;
		this.label = label;
	}

	public int getPosition() {
		return position;
	}

	public String getMimeType() {
		return mimeType;
	}

	public int getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public String getHref() {
		return href;
	}

	public void setPosition(int position) { this.position = position; }

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setHref(String href) {
		this.href = href;
	}
}
