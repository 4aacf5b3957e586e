package com.jallavex.app.db.entity;

/**
 * One row of the category table. Until set, id is 0 (the DAO stores 0 as a new key) and title is
 * null.
 */
public class Category {
	private int id;
	private String title;

	public Category() {
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
