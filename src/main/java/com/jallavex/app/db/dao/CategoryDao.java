/*
 * Declares category storage: one bulk insert, plus reads of all rows or of one row by id.
 */
package com.jallavex.app.db.dao;

import com.jallavex.app.db.entity.Category;

import java.util.List;

public interface CategoryDao {

    void insertCategories(List<Category> feedCategories);

    List<Category> getAllCategories();

    Category getCategoryById(int id);
}
