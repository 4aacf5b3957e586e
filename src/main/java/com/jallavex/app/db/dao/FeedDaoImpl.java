/*
 * Reads and writes feed rows, each of which points to a category through category_id. Bulk inserts
 * and single updates each run in their own transaction through prepared adapters that the
 * constructor builds once. Reads acquire a pooled query, bind the id argument, and map the cursor
 * into FeedLink objects or a bare category id, then close the cursor and release the query in
 * finally. Lookups by id give null or 0 when no row matches, while the list queries give an empty
 * list.
 */
package com.jallavex.app.db.dao;

import android.database.Cursor;

import com.jallavex.app.db.entity.FeedLink;

import java.util.ArrayList;
import java.util.List;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;

/**
 * DAO for the feed table. FeedLink's categoryId, title, feedUrl and siteUrl map to the columns
 * category_id, title, feed_url and site_url. The binds and every read method share this mapping,
 * so a change on one side must be mirrored in all of them.
 */
public class FeedDaoImpl implements FeedDao {
  private final RoomDatabase __db;

  /**
   * Built once and reused by every insertFeeds call.
   */
  private final EntityInsertionAdapter<FeedLink> __insertionAdapterOfFeedLink;

  /**
   * Its WHERE clause uses the feed's own id, so the FeedLink passed in decides which row it
   * touches.
   */
  private final EntityDeletionOrUpdateAdapter<FeedLink> __updateAdapterOfFeedLink;

  public FeedDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // nullif binds an id of 0 as NULL, so a new FeedLink left at id 0 is not stored under id 0. OR
    // REPLACE means a row that conflicts on a key replaces the stored one rather than failing. For
    // example, ids 0 and 7 are bound as NULL and 7.
    this.__insertionAdapterOfFeedLink = new EntityInsertionAdapter<FeedLink>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `feed`(`id`,`category_id`,`title`,`feed_url`,`site_url`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FeedLink value) {
        stmt.bindLong(1, value.getId());
        // categoryId is a primitive int and is bound directly; only the three string columns need
        // null handling.
        stmt.bindLong(2, value.getCategoryId());
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getFeedUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFeedUrl());
        }
        if (value.getSiteUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSiteUrl());
        }
      }
    };
    // OR IGNORE makes an update that would break a constraint skip that row instead of throwing.
    // Position 6 binds the id used in the WHERE clause, and position 1 writes the same id back, so
    // the id itself never changes.
    this.__updateAdapterOfFeedLink = new EntityDeletionOrUpdateAdapter<FeedLink>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR IGNORE `feed` SET `id` = ?,`category_id` = ?,`title` = ?,`feed_url` = ?,`site_url` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FeedLink value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getCategoryId());
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getFeedUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFeedUrl());
        }
        if (value.getSiteUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSiteUrl());
        }
        // If no row has this id, nothing is updated and no error is raised.
        stmt.bindLong(6, value.getId());
      }
    };
  }

  @Override
  public void insertFeeds(List<FeedLink> feedLinks) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfFeedLink.insert(feedLinks);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateFeed(FeedLink feedLink) {
    // The single update still runs inside a transaction. On an exception, endTransaction runs
    // without the success mark and the change is rolled back.
    __db.beginTransaction();
    try {
      __updateAdapterOfFeedLink.handle(feedLink);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int getCategoryId(int feedId) {
    // Only category_id is selected, so the value is read by position 0 instead of by column name.
    final String _sql = "SELECT category_id FROM feed WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, feedId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // A missing feed gives 0, the same value as a stored category id of 0 or of NULL, because
      // getInt reads NULL as 0.
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp;
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public FeedLink getFeedById(int id) {
    // Reads only the first matching row and returns null when no feed has the id.
    final String _sql = "SELECT * FROM feed WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Positions are looked up by name. A change to the column names in the feed table must also
      // be made here and in the two list reads below.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("category_id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfFeedUrl = _cursor.getColumnIndexOrThrow("feed_url");
      final int _cursorIndexOfSiteUrl = _cursor.getColumnIndexOrThrow("site_url");
      final FeedLink _result;
      if(_cursor.moveToFirst()) {
        _result = new FeedLink();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final int _tmpCategoryId;
        _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        _result.setCategoryId(_tmpCategoryId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _result.setTitle(_tmpTitle);
        final String _tmpFeedUrl;
        _tmpFeedUrl = _cursor.getString(_cursorIndexOfFeedUrl);
        _result.setFeedUrl(_tmpFeedUrl);
        final String _tmpSiteUrl;
        _tmpSiteUrl = _cursor.getString(_cursorIndexOfSiteUrl);
        _result.setSiteUrl(_tmpSiteUrl);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FeedLink> getAllFeeds() {
    // There is no ORDER BY, so the rows come in whatever order SQLite returns them.
    final String _sql = "SELECT * FROM feed";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("category_id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfFeedUrl = _cursor.getColumnIndexOrThrow("feed_url");
      final int _cursorIndexOfSiteUrl = _cursor.getColumnIndexOrThrow("site_url");
      // Capacity is taken from the cursor count, so the list does not grow while it is filled.
      final List<FeedLink> _result = new ArrayList<FeedLink>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FeedLink _item;
        _item = new FeedLink();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpCategoryId;
        _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        _item.setCategoryId(_tmpCategoryId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpFeedUrl;
        _tmpFeedUrl = _cursor.getString(_cursorIndexOfFeedUrl);
        _item.setFeedUrl(_tmpFeedUrl);
        final String _tmpSiteUrl;
        _tmpSiteUrl = _cursor.getString(_cursorIndexOfSiteUrl);
        _item.setSiteUrl(_tmpSiteUrl);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FeedLink> getFeedsByCategory(int categoryId) {
    // A category with no feeds, or an unknown category id, gives an empty list rather than null.
    final String _sql = "SELECT * FROM feed WHERE category_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, categoryId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("category_id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfFeedUrl = _cursor.getColumnIndexOrThrow("feed_url");
      final int _cursorIndexOfSiteUrl = _cursor.getColumnIndexOrThrow("site_url");
      final List<FeedLink> _result = new ArrayList<FeedLink>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FeedLink _item;
        _item = new FeedLink();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpCategoryId;
        _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        _item.setCategoryId(_tmpCategoryId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpFeedUrl;
        _tmpFeedUrl = _cursor.getString(_cursorIndexOfFeedUrl);
        _item.setFeedUrl(_tmpFeedUrl);
        final String _tmpSiteUrl;
        _tmpSiteUrl = _cursor.getString(_cursorIndexOfSiteUrl);
        _item.setSiteUrl(_tmpSiteUrl);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
