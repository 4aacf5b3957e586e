/*
 * Maps FeedItem objects to and from the entries table through Room's runtime classes, with the
 * feed table consulted only to turn a category into feed ids. The insert, update, flag-setting and
 * delete methods each run their SQL inside a transaction that commits only when the statement
 * returns normally. Reads bind their arguments into pooled RoomSQLiteQuery objects and copy cursor
 * columns into new FeedItem objects by column name. Each read releases its cursor and query in
 * finally. Most list queries group by url, so one row per distinct url comes back, and the three
 * flag columns are tested against 1 or 0. Counts can be observed as LiveData that recomputes when
 * entries changes, and lists can be paged through DataSource factories that each hold one bound
 * query.
 */
package com.jallavex.app.db.dao;

import android.arch.lifecycle.LiveData;
import android.database.Cursor;

import com.jallavex.app.db.entity.FeedItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.paging.DataSource;
import android.arch.persistence.db.SupportSQLiteQuery;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.paging.LimitOffsetDataSource;
import android.arch.persistence.room.util.StringUtil;

/**
 * Room-style DAO over the entries table. Three FeedItem accessors map to columns under other names:
 * timestamp is date_millis, image is thumb_url and summary is excerpt. Keep that mapping in step
 * across the adapters, the cursor readers and every SQL string.
 */
public class EntryDaoImpl implements ArticleDao {
  /**
   * Source of every compiled statement, query, transaction and invalidation tracker used in this
   * class; it is fixed at construction and captured by all the anonymous adapters, LiveData and
   * data sources created here.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by every insertArticles call; its SQL and bind()
   * decide how a FeedItem becomes a new or replacing row.
   */
  private final EntityInsertionAdapter<FeedItem> __insertionAdapterOfEntry;

  /**
   * Reused by updateArticles. It matches rows by id and rewrites every column from the FeedItem,
   * flags included, so an item read before a flag change writes the older flag values back.
   */
  private final EntityDeletionOrUpdateAdapter<FeedItem> __updateAdapterOfEntry;

  /**
   * Holds the parameterless statement that clearRecentRead acquires; because one compiled
   * statement is shared, each acquire must be matched by a release.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearRecentRead;

  /**
   * Only builds the three statement holders around __db; none of their SQL is executed by the
   * constructor.
   */
  public EntryDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEntry = new EntityInsertionAdapter<FeedItem>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a FeedItem whose getId() is 0 is inserted
        // with a NULL id instead of 0, while any other id is written as given. OR REPLACE means a
        // row clashing on id, or on any other unique constraint of the table, is deleted and
        // replaced by this one instead of failing the insert.
        return "INSERT OR REPLACE INTO `entries`(`id`,`feed_id`,`title`,`author`,`date`,`date_millis`,`url`,`thumb_url`,`content`,`excerpt`,`is_unread`,`is_recent_read`,`is_bookmarked`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Called once per FeedItem. Text fields that are null go through bindNull because bindString
      // takes only non-null values; the numeric getters are bound directly.
      @Override
      public void bind(final SupportSQLiteStatement stmt, final FeedItem value) {
        // Bind positions follow the column list in createQuery() one for one. Adding, removing or reordering
        // a column means changing both together.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getFeedId());
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getAuthor() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAuthor());
        }
        if (value.getDate() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDate());
        }
        // getTimestamp() feeds date_millis, the column every ordering query in this class sorts
        // on; date holds a separate text value that no query here sorts or filters by.
        stmt.bindLong(6, value.getTimestamp());
        if (value.getUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUrl());
        }
        if (value.getImage() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getImage());
        }
        if (value.getContent() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getContent());
        }
        if (value.getSummary() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getSummary());
        }
        // The three flags are stored as plain integers. The read queries test them with = 1 or =
        // 0, so a stored value such as 2 would be matched by neither kind of test.
        stmt.bindLong(11, value.getIsUnread());
        stmt.bindLong(12, value.getIsRecentRead());
        stmt.bindLong(13, value.getIsBookmarked());
      }
    };
    this.__updateAdapterOfEntry = new EntityDeletionOrUpdateAdapter<FeedItem>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT stops this one statement on a constraint violation and raises an error,
        // which leaves updateArticles before setTransactionSuccessful, so the whole batch rolls
        // back.
        return "UPDATE OR ABORT `entries` SET `id` = ?,`feed_id` = ?,`title` = ?,`author` = ?,`date` = ?,`date_millis` = ?,`url` = ?,`thumb_url` = ?,`content` = ?,`excerpt` = ?,`is_unread` = ?,`is_recent_read` = ?,`is_bookmarked` = ? WHERE `id` = ?";
      }

      // Positions 1 to 13 repeat the insertion adapter's layout exactly; position 14 feeds the
      // WHERE clause.
      @Override
      public void bind(final SupportSQLiteStatement stmt, final FeedItem value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getFeedId());
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getAuthor() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAuthor());
        }
        if (value.getDate() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDate());
        }
        stmt.bindLong(6, value.getTimestamp());
        if (value.getUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUrl());
        }
        if (value.getImage() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getImage());
        }
        if (value.getContent() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getContent());
        }
        if (value.getSummary() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getSummary());
        }
        stmt.bindLong(11, value.getIsUnread());
        stmt.bindLong(12, value.getIsRecentRead());
        stmt.bindLong(13, value.getIsBookmarked());
        // The same getId() value goes to SET id and WHERE id, so this path never renumbers a
        // row. A FeedItem whose id matches no row updates nothing.
        stmt.bindLong(14, value.getId());
      }
    };
    // A fixed statement with no parameters, so it can be compiled once and reused across
    // clearRecentRead calls.
    this.__preparedStmtOfClearRecentRead = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only rows currently flagged 1 are touched; rows holding any other is_recent_read value
        // keep it.
        final String _query = "UPDATE entries SET is_recent_read = 0 WHERE is_recent_read = 1";
        return _query;
      }
    };
  }

  /**
   * setTransactionSuccessful() is reached only when insertAndReturnIdsList() returns normally. endTransaction() runs in finally on success and on failure
   * alike.
   */
  @Override
  public List<Long> insertArticles(final List<FeedItem> articles) {
    // One transaction around the whole list makes the inserts all-or-nothing: if any insert
    // throws, endTransaction rolls back the rows already written in this call.
    __db.beginTransaction();
    try {
      // Yields one rowid per item, in list order; an empty list inserts nothing and returns an
      // empty list.
      List<Long> _result = __insertionAdapterOfEntry.insertAndReturnIdsList(articles);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateArticles(final List<FeedItem> entries) {
    // All updates in the list commit together or not at all.
    __db.beginTransaction();
    try {
      int _total = 0;
      // handleMultiple adds up the rows changed for each item, so an item whose id matches no row
      // adds 0. Example: three items, one with an unknown id, return 2.
      _total += __updateAdapterOfEntry.handleMultiple(entries);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the caller's query through __db.query as a read and returns column 0 of the first row as
   * an int. No transaction is opened here.
   */
  @Override
  public int executeRawUpdate(final SupportSQLiteQuery query) {
    final Cursor _cursor = __db.query(query);
    try {
      final int _result;
      // A query that yields no rows returns 0, so 0 can mean either an empty result or a stored
      // value of 0.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  /**
   * Sets is_bookmarked to the given value on every row whose url is in urls. All rows sharing a
   * url change together.
   */
  @Override
  public void setBookmarkedByUrls(final int isBookmarked, final List<String> urls) {
    // The SQL text depends on urls.size(), so the statement is built and compiled anew on every
    // call instead of being held in a field like clearRecentRead's.
    final StringBuilder _sb = StringUtil.newStringBuilder();
    _sb.append("UPDATE entries SET is_bookmarked = ");
    // The flag value is a bound parameter at position 1 because it appears in the SQL before the
    // url placeholders.
    _sb.append("?");
    _sb.append(" WHERE url IN (");
    // Example: three urls build `... WHERE url IN (?,?,?)`, with the flag bound at 1 and the urls
    // at 2, 3 and 4.
    final int _inputSize = urls.size();
    // One placeholder is appended per url. The binding loop below must fill exactly positions 2
    // through urls.size() + 1. SQLite caps how many host parameters one statement may hold, so
    // very long lists can fail to prepare.
    StringUtil.appendPlaceholders(_sb, _inputSize);
    // An empty urls list yields `IN ()`, which SQLite accepts and which matches no row, so the
    // call changes nothing.
    _sb.append(")");
    final String _query = _sb.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_query);
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, isBookmarked);
    _argIndex = 2;
    for (String _item : urls) {
      // A null url binds NULL. `url IN (NULL)` is never true in SQL, so null entries select no
      // rows.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // Binding happens before the transaction opens; only the execution sits inside it and commits
    // only if it returns normally.
    __db.beginTransaction();
    try {
      // The changed-row count is discarded, so callers cannot learn how many rows matched.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same shape as setBookmarkedByUrls, but the value goes into is_recent_read for rows whose url is
   * in urls.
   */
  @Override
  public void setRecentReadByUrls(final int isRecentRead, final List<String> urls) {
    final StringBuilder _sb = StringUtil.newStringBuilder();
    // While is_recent_read is 1, a row stays in every unread list and unread page of this class
    // even with is_unread = 0, until clearRecentRead sets it back to 0.
    _sb.append("UPDATE entries SET is_recent_read = ");
    _sb.append("?");
    _sb.append(" WHERE url IN (");
    // The placeholder count and the binding loop below both follow urls.size(); urls must not
    // change in between or positions and values no longer line up.
    final int _inputSize = urls.size();
    StringUtil.appendPlaceholders(_sb, _inputSize);
    _sb.append(")");
    final String _query = _sb.toString();
    // Compiled per call, as in setBookmarkedByUrls, because the placeholder count varies.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_query);
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, isRecentRead);
    _argIndex = 2;
    for (String _item : urls) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.beginTransaction();
    try {
      // One UPDATE covers every listed url; all rows sharing a url are set together.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Same shape as setBookmarkedByUrls, but the value goes into is_unread for rows whose url is in urls.
   */
  @Override
  public void setUnreadByUrls(final int isUnread, final List<String> urls) {
    final StringBuilder _sb = StringUtil.newStringBuilder();
    // Setting is_unread to 0 drops a row from the unread queries only when its is_recent_read is
    // not 1, and it makes the row's url appear in getReadUrls.
    _sb.append("UPDATE entries SET is_unread = ");
    _sb.append("?");
    _sb.append(" WHERE url IN (");
    final int _inputSize = urls.size();
    StringUtil.appendPlaceholders(_sb, _inputSize);
    _sb.append(")");
    final String _query = _sb.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_query);
    int _argIndex = 1;
    // Any int is stored as given; the read queries recognise only 1 and 0.
    _stmt.bindLong(_argIndex, isUnread);
    _argIndex = 2;
    for (String _item : urls) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // Committed only if the update returns normally; no count of changed rows is returned.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearRecentRead() {
    // acquire() hands out the shared compiled statement, which must go back through the release()
    // in finally so the next caller can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearRecentRead.acquire();
    __db.beginTransaction();
    try {
      // Afterwards the unread lists and pages again require is_unread = 1, since no row still
      // carries is_recent_read = 1. The commit changes entries, so observers and paged sources
      // watching that table are invalidated.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement goes back to __preparedStmtOfClearRecentRead only after __db.endTransaction() has run,
      // and on the failure path too.
      __preparedStmtOfClearRecentRead.release(_stmt);
    }
  }

  @Override
  public FeedItem getArticleById(final int articleId) {
    // With no row for articleId the method returns null rather than throwing.
    final String _sql = "SELECT * FROM entries WHERE id = ?";
    // Takes a query object from Room's pool with one bind slot; the release() in finally returns
    // it, so it must not be used after the method ends.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, articleId);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Positions are looked up by name because SELECT * follows the table's own column order;
      // getColumnIndexOrThrow fails at once if a column named here does not exist.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfFeedId = _cursor.getColumnIndexOrThrow("feed_id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow("author");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("date_millis");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("thumb_url");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow("excerpt");
      final int _cursorIndexOfIsUnread = _cursor.getColumnIndexOrThrow("is_unread");
      final int _cursorIndexOfIsRecentRead = _cursor.getColumnIndexOrThrow("is_recent_read");
      final int _cursorIndexOfIsBookmarked = _cursor.getColumnIndexOrThrow("is_bookmarked");
      final FeedItem _result;
      // Only the first row is read, even if more than one row were returned.
      if (_cursor.moveToFirst()) {
        _result = new FeedItem();
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setFeedId(_cursor.getInt(_cursorIndexOfFeedId));
        _result.setTitle(_cursor.getString(_cursorIndexOfTitle));
        _result.setAuthor(_cursor.getString(_cursorIndexOfAuthor));
        _result.setDate(_cursor.getString(_cursorIndexOfDate));
        // date_millis is read as a long so the full millisecond value survives; the other numeric
        // columns are read as int.
        _result.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
        _result.setUrl(_cursor.getString(_cursorIndexOfUrl));
        _result.setImage(_cursor.getString(_cursorIndexOfImage));
        _result.setContent(_cursor.getString(_cursorIndexOfContent));
        _result.setSummary(_cursor.getString(_cursorIndexOfSummary));
        _result.setIsUnread(_cursor.getInt(_cursorIndexOfIsUnread));
        _result.setIsRecentRead(_cursor.getInt(_cursorIndexOfIsRecentRead));
        _result.setIsBookmarked(_cursor.getInt(_cursorIndexOfIsBookmarked));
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
  public FeedItem getArticle(final int feedId, final String url) {
    // LIMIT 1 keeps just one of several rows that share feed_id and url, and with no ORDER BY
    // which one is not fixed.
    final String _sql = "SELECT * FROM entries WHERE feed_id = ? AND url = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, feedId);
    _argIndex = 2;
    // A null url binds NULL, and `url = NULL` is never true, so the method then returns null.
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfFeedId = _cursor.getColumnIndexOrThrow("feed_id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow("author");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("date_millis");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("thumb_url");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow("excerpt");
      final int _cursorIndexOfIsUnread = _cursor.getColumnIndexOrThrow("is_unread");
      final int _cursorIndexOfIsRecentRead = _cursor.getColumnIndexOrThrow("is_recent_read");
      final int _cursorIndexOfIsBookmarked = _cursor.getColumnIndexOrThrow("is_bookmarked");
      final FeedItem _result;
      // Every column is read, so the returned item carries author, content and summary as well.
      if (_cursor.moveToFirst()) {
        _result = new FeedItem();
        _result.setId(_cursor.getInt(_cursorIndexOfId));
        _result.setFeedId(_cursor.getInt(_cursorIndexOfFeedId));
        _result.setTitle(_cursor.getString(_cursorIndexOfTitle));
        _result.setAuthor(_cursor.getString(_cursorIndexOfAuthor));
        _result.setDate(_cursor.getString(_cursorIndexOfDate));
        _result.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
        _result.setUrl(_cursor.getString(_cursorIndexOfUrl));
        _result.setImage(_cursor.getString(_cursorIndexOfImage));
        _result.setContent(_cursor.getString(_cursorIndexOfContent));
        _result.setSummary(_cursor.getString(_cursorIndexOfSummary));
        _result.setIsUnread(_cursor.getInt(_cursorIndexOfIsUnread));
        _result.setIsRecentRead(_cursor.getInt(_cursorIndexOfIsRecentRead));
        _result.setIsBookmarked(_cursor.getInt(_cursorIndexOfIsBookmarked));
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
  public List<String> getBookmarkedUrls() {
    // Not grouped by url, so a url held by several bookmarked rows is listed once per row, and a
    // NULL url comes back as a null element.
    final String _sql = "SELECT url FROM entries WHERE is_bookmarked = 1";
    // Zero bind slots: the pooled query only carries the fixed SQL and is released in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // getCount() sizes the list to the row count before filling, so the list never grows during
      // the loop.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * URLs of rows with is_unread = 0. Duplicates and nulls are kept, as in getBookmarkedUrls.
   */
  @Override
  public List<String> getReadUrls() {
    // Only rows whose is_unread is exactly 0 qualify, and is_recent_read is ignored, so a recently
    // read row appears here and in the unread lists at the same time.
    final String _sql = "SELECT url FROM entries WHERE is_unread = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // The list is sized from getCount() and filled in cursor order, which follows no ORDER BY.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Integer> getArticleIds() {
    // GROUP BY url returns one id per distinct url, with all NULL urls forming a single group; the
    // query does not fix which row of a group supplies id and date_millis. The SQL matches
    // findAllIdsNewestFirst, but here the result is a List of boxed Integers.
    final String _sql = "SELECT id FROM entries GROUP BY url ORDER BY date_millis DESC, id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Integer _item;
        // The isNull check keeps a NULL id as a null element instead of reading it as an int.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getInt(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countUnread() {
    // SUM adds the flag values row by row with no grouping, so two unread rows sharing a url count
    // 2 here but 1 in observeUnreadCount, and a flag of 2 adds 2.
    final String _sql = "SELECT SUM(is_unread) FROM entries";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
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
  public int countUnreadByCategory(final int categoryId) {
    // The subquery turns the category into its feed ids in the feed table; entries whose feed_id
    // has no feed row, or belongs to a feed in another category, add nothing. Rows that are only
    // recently read add 0.
    final String _sql = "SELECT SUM(is_unread) FROM entries WHERE feed_id IN (SELECT id FROM feed WHERE category_id = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The category id is the only argument, bound into the subquery.
    _statement.bindLong(_argIndex, categoryId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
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
  public List<FeedItem> getArticlesByIds(final List<Long> articleIds) {
    // The placeholder count follows articleIds.size(), so the SQL string and the pooled query's
    // slot count change with each call.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM entries WHERE id IN (");
    final int _inputSize = articleIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // The result has one item per distinct url among the matched rows, ordered newest first rather
    // than in articleIds order. Example: ids [5, 9, 5], where rows 5 and 9 share a url, give a
    // single FeedItem.
    _stringBuilder.append(") GROUP BY url ORDER BY date_millis DESC, id");
    final String _sql = _stringBuilder.toString();
    // The slot count equals the placeholder count, since the SQL has no other parameters;
    // acquire() needs it to size the pooled query.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Unknown ids match nothing and null entries bind NULL, which matches nothing, so the list can
    // be shorter than articleIds.
    for (Long _item : articleIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfFeedId = _cursor.getColumnIndexOrThrow("feed_id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfAuthor = _cursor.getColumnIndexOrThrow("author");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("date_millis");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("thumb_url");
      final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
      final int _cursorIndexOfSummary = _cursor.getColumnIndexOrThrow("excerpt");
      final int _cursorIndexOfIsUnread = _cursor.getColumnIndexOrThrow("is_unread");
      final int _cursorIndexOfIsRecentRead = _cursor.getColumnIndexOrThrow("is_recent_read");
      final int _cursorIndexOfIsBookmarked = _cursor.getColumnIndexOrThrow("is_bookmarked");
      // All columns are read, unlike the related and paged queries, so these items include author,
      // content and summary.
      final List<FeedItem> _result = new ArrayList<FeedItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FeedItem _item_1;
        _item_1 = new FeedItem();
        _item_1.setId(_cursor.getInt(_cursorIndexOfId));
        _item_1.setFeedId(_cursor.getInt(_cursorIndexOfFeedId));
        _item_1.setTitle(_cursor.getString(_cursorIndexOfTitle));
        _item_1.setAuthor(_cursor.getString(_cursorIndexOfAuthor));
        _item_1.setDate(_cursor.getString(_cursorIndexOfDate));
        _item_1.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
        _item_1.setUrl(_cursor.getString(_cursorIndexOfUrl));
        _item_1.setImage(_cursor.getString(_cursorIndexOfImage));
        _item_1.setContent(_cursor.getString(_cursorIndexOfContent));
        _item_1.setSummary(_cursor.getString(_cursorIndexOfSummary));
        _item_1.setIsUnread(_cursor.getInt(_cursorIndexOfIsUnread));
        _item_1.setIsRecentRead(_cursor.getInt(_cursorIndexOfIsRecentRead));
        _item_1.setIsBookmarked(_cursor.getInt(_cursorIndexOfIsBookmarked));
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Up to limit rows from feeds in the category bound first, skipping excludedUrl, newest
   * first. author and content are not selected, so those FeedItem fields are not set here.
   */
  @Override
  public List<FeedItem> getRelatedArticles(final int categoryId, final String excludedUrl, final int limit) {
    // `url NOT IN (NULL)` is NULL for every row, so a null excludedUrl returns an empty list. Rows
    // whose own url is NULL are dropped too. SQLite treats a negative LIMIT as no limit.
    final String _sql = "SELECT id, feed_id, title, date, date_millis, url, thumb_url, is_unread, is_recent_read, is_bookmarked FROM entries WHERE feed_id IN (SELECT id FROM feed WHERE category_id = ?) AND url NOT IN (?) GROUP BY url ORDER BY date_millis DESC, id LIMIT ?";
    // Three bind slots, filled in the order the placeholders appear: category, excluded url, row
    // limit.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // The category goes into the feed subquery, so only entries of feeds in that category are
    // considered before grouping.
    _statement.bindLong(_argIndex, categoryId);
    _argIndex = 2;
    if (excludedUrl == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, excludedUrl);
    }
    _argIndex = 3;
    // LIMIT takes the bound number, so a limit of 0 returns an empty list.
    _statement.bindLong(_argIndex, limit);
    final Cursor _cursor = __db.query(_statement);
    try {
      // excerpt is missing from the column list as well, so getSummary() of these items is not set
      // here either.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfFeedId = _cursor.getColumnIndexOrThrow("feed_id");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("date_millis");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfImage = _cursor.getColumnIndexOrThrow("thumb_url");
      final int _cursorIndexOfIsUnread = _cursor.getColumnIndexOrThrow("is_unread");
      final int _cursorIndexOfIsRecentRead = _cursor.getColumnIndexOrThrow("is_recent_read");
      final int _cursorIndexOfIsBookmarked = _cursor.getColumnIndexOrThrow("is_bookmarked");
      // Rows arrive newest first with ties by ascending id, and at most limit url groups are
      // returned.
      final List<FeedItem> _result = new ArrayList<FeedItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FeedItem _item;
        _item = new FeedItem();
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _item.setFeedId(_cursor.getInt(_cursorIndexOfFeedId));
        _item.setTitle(_cursor.getString(_cursorIndexOfTitle));
        _item.setDate(_cursor.getString(_cursorIndexOfDate));
        _item.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
        _item.setUrl(_cursor.getString(_cursorIndexOfUrl));
        _item.setImage(_cursor.getString(_cursorIndexOfImage));
        _item.setIsUnread(_cursor.getInt(_cursorIndexOfIsUnread));
        _item.setIsRecentRead(_cursor.getInt(_cursorIndexOfIsRecentRead));
        _item.setIsBookmarked(_cursor.getInt(_cursorIndexOfIsBookmarked));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int[] findAllIdsOldestFirst() {
    // Oldest date_millis first, ties by descending id, the exact reverse of findAllIdsNewestFirst.
    // Example: rows (id 3, 100), (id 7, 100), (id 1, 50) give 1, 7, 3 here and 3, 7, 1 there.
    final String _sql = "SELECT id FROM entries GROUP BY url ORDER BY date_millis, id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // The array is sized from getCount() and filled in cursor order, so its length equals the
      // number of url groups.
      final int[] _result = new int[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result[_index] = _tmp;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int[] findAllIdsNewestFirst() {
    // Same SQL as getArticleIds, returned as a primitive int array instead of a List.
    final String _sql = "SELECT id FROM entries GROUP BY url ORDER BY date_millis DESC, id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int[] _result = new int[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result[_index] = _tmp;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int[] findBookmarkedIdsOldestFirst() {
    // The bookmark filter runs before grouping, so a url appears as long as at least one of its
    // rows is bookmarked, and the id returned comes from a bookmarked row.
    final String _sql = "SELECT id FROM entries WHERE is_bookmarked = 1 GROUP BY url ORDER BY date_millis, id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int[] _result = new int[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result[_index] = _tmp;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int[] findBookmarkedIdsNewestFirst() {
    // Reverse of findBookmarkedIdsOldestFirst; with the id tie-break in the opposite direction the
    // two arrays are mirror images.
    final String _sql = "SELECT id FROM entries WHERE is_bookmarked = 1 GROUP BY url ORDER BY date_millis DESC, id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int[] _result = new int[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result[_index] = _tmp;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int[] findIdsByQuery(final String query) {
    // The same text goes into two placeholders because each LIKE pattern has its own. The match is
    // a substring test that ignores ASCII case; % and _ inside query act as wildcards, and an
    // empty query matches every row with a non-null title or content.
    final String _sql = "SELECT id FROM entries WHERE title LIKE '%' || ? || '%' OR content LIKE '%' || ? || '%' GROUP BY url ORDER BY date_millis DESC, id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null query binds NULL, which turns both patterns into NULL, so no row matches and the
    // array is empty.
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    _argIndex = 2;
    // The second slot must get the same value as the first, or the title and content tests would
    // search for different text.
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int[] _result = new int[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result[_index] = _tmp;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int[] findUnreadIdsByCategoryOldestFirst(final int categoryId) {
    // Unread here means is_unread = 1 or is_recent_read = 1, so a row marked read while flagged
    // recent stays listed until clearRecentRead. The parentheses keep the category test applying
    // to both flag branches.
    final String _sql = "SELECT id FROM entries WHERE (is_unread = 1 OR is_recent_read = 1) AND feed_id IN (SELECT id FROM feed WHERE category_id = ?) GROUP BY url ORDER BY date_millis, id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, categoryId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int[] _result = new int[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result[_index] = _tmp;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int[] findAllIdsByCategoryOldestFirst(final int categoryId) {
    // No flag filter. Rows outside the category are removed before grouping, so a url shared with
    // a feed in another category still appears once here, represented by a row from this category.
    final String _sql = "SELECT id FROM entries WHERE feed_id IN (SELECT id FROM feed WHERE category_id = ?) GROUP BY url ORDER BY date_millis, id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, categoryId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int[] _result = new int[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result[_index] = _tmp;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Bookmarked rows whose title or content contains query, newest first. Wildcard and null behaviour
   * match findIdsByQuery.
   */
  @Override
  public int[] findBookmarkedIdsByQuery(final String query) {
    // The parentheses around the OR make the bookmark test apply to both LIKE branches; without
    // them AND binds tighter and a title match alone would be enough, bookmarked or not.
    final String _sql = "SELECT id FROM entries WHERE (title LIKE '%' || ? || '%' OR content LIKE '%' || ? || '%') AND (is_bookmarked = 1) GROUP BY url ORDER BY date_millis DESC, id ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    _argIndex = 2;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int[] _result = new int[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result[_index] = _tmp;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int[] findUnreadIdsNewestFirst() {
    // Covers unread and recently read rows from every feed, newest first with ties by ascending
    // id; it has no category filter, unlike findUnreadIdsByCategoryNewestFirst.
    final String _sql = "SELECT id FROM entries WHERE is_unread = 1 OR is_recent_read = 1 GROUP BY url ORDER BY date_millis DESC, id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int[] _result = new int[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result[_index] = _tmp;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The same filter as findUnreadIdsNewestFirst, in reverse date order. Ties go to the larger id first.
   */
  @Override
  public int[] findUnreadIdsOldestFirst() {
    // Example: qualifying rows (id 4, 200) and (id 9, 200) come out as 9 then 4, after every row
    // with a smaller date_millis.
    final String _sql = "SELECT id FROM entries WHERE is_unread = 1 OR is_recent_read = 1 GROUP BY url ORDER BY date_millis, id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int[] _result = new int[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result[_index] = _tmp;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Like findUnreadIdsByCategoryOldestFirst, but newest first with ties by ascending id.
   */
  @Override
  public int[] findUnreadIdsByCategoryNewestFirst(final int categoryId) {
    // The parentheses keep the category test applying to both flag branches; without them a
    // recently read row from any category would match.
    final String _sql = "SELECT id FROM entries WHERE (is_unread = 1 OR is_recent_read = 1) AND feed_id IN (SELECT id FROM feed WHERE category_id = ?) GROUP BY url ORDER BY date_millis DESC, id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, categoryId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int[] _result = new int[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result[_index] = _tmp;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int[] findAllIdsByCategoryNewestFirst(final int categoryId) {
    // Reverse order of findAllIdsByCategoryOldestFirst, using the same category subquery and
    // grouping.
    final String _sql = "SELECT id FROM entries WHERE feed_id IN (SELECT id FROM feed WHERE category_id = ?) GROUP BY url ORDER BY date_millis DESC, id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, categoryId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int[] _result = new int[_cursor.getCount()];
      int _index = 0;
      while(_cursor.moveToNext()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result[_index] = _tmp;
        _index ++;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<Integer> observeUnreadBookmarkedCount() {
    // COUNT(DISTINCT url) counts each url once however many rows carry it and leaves NULL urls
    // out. Only rows with both flags equal to 1 qualify, so a bookmark that is only recently read
    // is not counted.
    final String _sql = "SELECT COUNT(DISTINCT url) FROM entries WHERE is_unread = 1 AND is_bookmarked = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // ComputableLiveData runs compute() off the main thread when its LiveData becomes active and
    // again after each invalidate(); getLiveData() returns the LiveData that callers observe.
    return new ComputableLiveData<Integer>() {
      // Created on the first compute() call and kept, so only one observer is added per LiveData
      // instance.
      private InvalidationTracker.Observer _observer;

      // _statement is built once per call of this method and reused by every recompute, so compute()
      // closes only the cursor.
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      protected Integer compute() {
        // The null check makes registration happen on the first compute() only.
        if (_observer == null) {
          // Recompute whenever the entries table changes
          _observer = new InvalidationTracker.Observer("entries") {
            @Override
            public void onInvalidated(final Set<String> tables) {
              // invalidate() marks the value stale so ComputableLiveData reruns compute() while
              // the LiveData is active.
              invalidate();
            }
          };
          // addWeakObserver holds the observer only weakly, so the _observer field is what keeps
          // it alive for as long as this ComputableLiveData exists.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The SQL has no arguments, so the same query object runs unchanged on every recompute.
        final Cursor _cursor = __db.query(_statement);
        try {
          final Integer _result;
          // A missing row or a NULL value gives a null Integer, so observers must handle null as
          // well as counts.
          if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
            _result = _cursor.getInt(0);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    }.getLiveData();
  }

  /**
   * Live count of distinct non-null urls with is_unread = 1, recomputed like observeUnreadBookmarkedCount.
   */
  @Override
  public LiveData<Integer> observeUnreadCount() {
    // Counts distinct urls with is_unread = 1 and ignores is_recent_read, so it can be smaller
    // than the length of findUnreadIdsNewestFirst, which also lists recently read rows. Example:
    // one unread url plus one read but recent url give 1 here and 2 ids there.
    final String _sql = "SELECT COUNT(DISTINCT url) FROM entries WHERE is_unread = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<Integer>() {
      // Created on the first compute() and kept, so only one observer is registered per LiveData
      // instance.
      private InvalidationTracker.Observer _observer;

      @Override
      protected void finalize() {
        // Releases the pooled query when this ComputableLiveData is collected, since compute()
        // keeps it open for reuse.
        _statement.release();
      }

      @Override
      protected Integer compute() {
        // Registration happens on the first compute() only.
        if (_observer == null) {
          // Recompute whenever the entries table changes
          _observer = new InvalidationTracker.Observer("entries") {
            @Override
            public void onInvalidated(final Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final Integer _result;
          // moveToFirst and isNull are checked together, so an empty cursor and a NULL value both
          // give a null Integer.
          if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
            _result = _cursor.getInt(0);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    }.getLiveData();
  }

  @Override
  public DataSource.Factory<Integer, FeedItem> pagedBookmarkedOldestFirst() {
    // The column list leaves out author and content, so paged items carry the excerpt as summary
    // but no author or content text.
    final String _sql = "SELECT id, feed_id, title, date, date_millis, url, thumb_url, excerpt, is_unread, is_recent_read, is_bookmarked FROM entries WHERE is_bookmarked = 1 GROUP BY url ORDER BY date_millis, id DESC";
    // The statement and its bound values are fixed when this method runs. Every source create() creates
    // shares this one instance.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // When entries changes, the current source is invalidated and the paging library asks this
    // factory for a fresh one through create().
    return new DataSource.Factory<Integer, FeedItem>() {
      @Override
      public LimitOffsetDataSource<FeedItem> create() {
        // LimitOffsetDataSource counts the rows of this query and loads pages by adding LIMIT and
        // OFFSET to it; the table named here is the one whose changes invalidate the source.
        return new LimitOffsetDataSource<FeedItem>(__db, _statement, false, "entries") {
          @Override
          protected List<FeedItem> convertRows(final Cursor cursor) {
            // convertRows runs for every loaded page and looks up column positions by name on that
            // page's cursor.
            final int _cursorIndexOfId = cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfFeedId = cursor.getColumnIndexOrThrow("feed_id");
            final int _cursorIndexOfTitle = cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfDate = cursor.getColumnIndexOrThrow("date");
            final int _cursorIndexOfTimestamp = cursor.getColumnIndexOrThrow("date_millis");
            final int _cursorIndexOfUrl = cursor.getColumnIndexOrThrow("url");
            final int _cursorIndexOfImage = cursor.getColumnIndexOrThrow("thumb_url");
            final int _cursorIndexOfSummary = cursor.getColumnIndexOrThrow("excerpt");
            final int _cursorIndexOfIsUnread = cursor.getColumnIndexOrThrow("is_unread");
            final int _cursorIndexOfIsRecentRead = cursor.getColumnIndexOrThrow("is_recent_read");
            final int _cursorIndexOfIsBookmarked = cursor.getColumnIndexOrThrow("is_bookmarked");
            // One FeedItem per row of the page, in cursor order, which follows the query's ORDER
            // BY.
            final List<FeedItem> _result = new ArrayList<FeedItem>(cursor.getCount());
            while(cursor.moveToNext()) {
              final FeedItem _item;
              _item = new FeedItem();
              _item.setId(cursor.getInt(_cursorIndexOfId));
              _item.setFeedId(cursor.getInt(_cursorIndexOfFeedId));
              _item.setTitle(cursor.getString(_cursorIndexOfTitle));
              _item.setDate(cursor.getString(_cursorIndexOfDate));
              _item.setTimestamp(cursor.getLong(_cursorIndexOfTimestamp));
              _item.setUrl(cursor.getString(_cursorIndexOfUrl));
              _item.setImage(cursor.getString(_cursorIndexOfImage));
              // excerpt feeds getSummary(); the paged queries read it although getRelatedArticles
              // does not.
              _item.setSummary(cursor.getString(_cursorIndexOfSummary));
              _item.setIsUnread(cursor.getInt(_cursorIndexOfIsUnread));
              _item.setIsRecentRead(cursor.getInt(_cursorIndexOfIsRecentRead));
              _item.setIsBookmarked(cursor.getInt(_cursorIndexOfIsBookmarked));
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public DataSource.Factory<Integer, FeedItem> pagedAllByCategoryNewestFirst(final int categoryId) {
    // The category is bound once here, so a different category needs a new factory: every source
    // this factory creates runs the same bound query.
    final String _sql = "SELECT id, feed_id, title, date, date_millis, url, thumb_url, excerpt, is_unread, is_recent_read, is_bookmarked FROM entries WHERE feed_id IN (SELECT id FROM feed WHERE category_id = ?) GROUP BY url ORDER BY date_millis DESC, id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binding happens before the factory exists; create() never rebinds.
    _statement.bindLong(_argIndex, categoryId);
    return new DataSource.Factory<Integer, FeedItem>() {
      @Override
      public LimitOffsetDataSource<FeedItem> create() {
        // Both entries and feed are watched because the subquery reads feed, so changing a feed's
        // category_id also invalidates these pages.
        return new LimitOffsetDataSource<FeedItem>(__db, _statement, false, "entries","feed") {
          @Override
          protected List<FeedItem> convertRows(final Cursor cursor) {
            final int _cursorIndexOfId = cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfFeedId = cursor.getColumnIndexOrThrow("feed_id");
            final int _cursorIndexOfTitle = cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfDate = cursor.getColumnIndexOrThrow("date");
            final int _cursorIndexOfTimestamp = cursor.getColumnIndexOrThrow("date_millis");
            final int _cursorIndexOfUrl = cursor.getColumnIndexOrThrow("url");
            final int _cursorIndexOfImage = cursor.getColumnIndexOrThrow("thumb_url");
            final int _cursorIndexOfSummary = cursor.getColumnIndexOrThrow("excerpt");
            final int _cursorIndexOfIsUnread = cursor.getColumnIndexOrThrow("is_unread");
            final int _cursorIndexOfIsRecentRead = cursor.getColumnIndexOrThrow("is_recent_read");
            final int _cursorIndexOfIsBookmarked = cursor.getColumnIndexOrThrow("is_bookmarked");
            final List<FeedItem> _result = new ArrayList<FeedItem>(cursor.getCount());
            while(cursor.moveToNext()) {
              final FeedItem _item;
              _item = new FeedItem();
              _item.setId(cursor.getInt(_cursorIndexOfId));
              _item.setFeedId(cursor.getInt(_cursorIndexOfFeedId));
              _item.setTitle(cursor.getString(_cursorIndexOfTitle));
              _item.setDate(cursor.getString(_cursorIndexOfDate));
              _item.setTimestamp(cursor.getLong(_cursorIndexOfTimestamp));
              _item.setUrl(cursor.getString(_cursorIndexOfUrl));
              _item.setImage(cursor.getString(_cursorIndexOfImage));
              _item.setSummary(cursor.getString(_cursorIndexOfSummary));
              _item.setIsUnread(cursor.getInt(_cursorIndexOfIsUnread));
              _item.setIsRecentRead(cursor.getInt(_cursorIndexOfIsRecentRead));
              _item.setIsBookmarked(cursor.getInt(_cursorIndexOfIsBookmarked));
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public DataSource.Factory<Integer, FeedItem> pagedUnreadNewestFirst() {
    // A row stays in these pages while is_recent_read is 1 even after is_unread drops to 0, so an
    // item marked read and recent keeps its place in the list being shown.
    final String _sql = "SELECT id, feed_id, title, date, date_millis, url, thumb_url, excerpt, is_unread, is_recent_read, is_bookmarked FROM entries WHERE is_unread = 1 OR is_recent_read = 1 GROUP BY url ORDER BY date_millis DESC, id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, FeedItem>() {
      @Override
      public LimitOffsetDataSource<FeedItem> create() {
        // Only entries is watched, since this query reads no other table.
        return new LimitOffsetDataSource<FeedItem>(__db, _statement, false, "entries") {
          @Override
          protected List<FeedItem> convertRows(final Cursor cursor) {
            final int _cursorIndexOfId = cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfFeedId = cursor.getColumnIndexOrThrow("feed_id");
            final int _cursorIndexOfTitle = cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfDate = cursor.getColumnIndexOrThrow("date");
            final int _cursorIndexOfTimestamp = cursor.getColumnIndexOrThrow("date_millis");
            final int _cursorIndexOfUrl = cursor.getColumnIndexOrThrow("url");
            final int _cursorIndexOfImage = cursor.getColumnIndexOrThrow("thumb_url");
            final int _cursorIndexOfSummary = cursor.getColumnIndexOrThrow("excerpt");
            final int _cursorIndexOfIsUnread = cursor.getColumnIndexOrThrow("is_unread");
            final int _cursorIndexOfIsRecentRead = cursor.getColumnIndexOrThrow("is_recent_read");
            final int _cursorIndexOfIsBookmarked = cursor.getColumnIndexOrThrow("is_bookmarked");
            final List<FeedItem> _result = new ArrayList<FeedItem>(cursor.getCount());
            while(cursor.moveToNext()) {
              final FeedItem _item;
              _item = new FeedItem();
              _item.setId(cursor.getInt(_cursorIndexOfId));
              _item.setFeedId(cursor.getInt(_cursorIndexOfFeedId));
              _item.setTitle(cursor.getString(_cursorIndexOfTitle));
              _item.setDate(cursor.getString(_cursorIndexOfDate));
              _item.setTimestamp(cursor.getLong(_cursorIndexOfTimestamp));
              _item.setUrl(cursor.getString(_cursorIndexOfUrl));
              _item.setImage(cursor.getString(_cursorIndexOfImage));
              _item.setSummary(cursor.getString(_cursorIndexOfSummary));
              _item.setIsUnread(cursor.getInt(_cursorIndexOfIsUnread));
              _item.setIsRecentRead(cursor.getInt(_cursorIndexOfIsRecentRead));
              _item.setIsBookmarked(cursor.getInt(_cursorIndexOfIsBookmarked));
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  /**
   * The same filter as pagedUnreadNewestFirst, oldest first with ties by descending id.
   */
  @Override
  public DataSource.Factory<Integer, FeedItem> pagedUnreadOldestFirst() {
    final String _sql = "SELECT id, feed_id, title, date, date_millis, url, thumb_url, excerpt, is_unread, is_recent_read, is_bookmarked FROM entries WHERE is_unread = 1 OR is_recent_read = 1 GROUP BY url ORDER BY date_millis, id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, FeedItem>() {
      @Override
      public LimitOffsetDataSource<FeedItem> create() {
        // Watches entries only, as in pagedUnreadNewestFirst; the shared statement keeps its fixed
        // SQL for every source.
        return new LimitOffsetDataSource<FeedItem>(__db, _statement, false, "entries") {
          @Override
          protected List<FeedItem> convertRows(final Cursor cursor) {
            final int _cursorIndexOfId = cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfFeedId = cursor.getColumnIndexOrThrow("feed_id");
            final int _cursorIndexOfTitle = cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfDate = cursor.getColumnIndexOrThrow("date");
            final int _cursorIndexOfTimestamp = cursor.getColumnIndexOrThrow("date_millis");
            final int _cursorIndexOfUrl = cursor.getColumnIndexOrThrow("url");
            final int _cursorIndexOfImage = cursor.getColumnIndexOrThrow("thumb_url");
            final int _cursorIndexOfSummary = cursor.getColumnIndexOrThrow("excerpt");
            final int _cursorIndexOfIsUnread = cursor.getColumnIndexOrThrow("is_unread");
            final int _cursorIndexOfIsRecentRead = cursor.getColumnIndexOrThrow("is_recent_read");
            final int _cursorIndexOfIsBookmarked = cursor.getColumnIndexOrThrow("is_bookmarked");
            final List<FeedItem> _result = new ArrayList<FeedItem>(cursor.getCount());
            while(cursor.moveToNext()) {
              final FeedItem _item;
              _item = new FeedItem();
              _item.setId(cursor.getInt(_cursorIndexOfId));
              _item.setFeedId(cursor.getInt(_cursorIndexOfFeedId));
              _item.setTitle(cursor.getString(_cursorIndexOfTitle));
              _item.setDate(cursor.getString(_cursorIndexOfDate));
              _item.setTimestamp(cursor.getLong(_cursorIndexOfTimestamp));
              _item.setUrl(cursor.getString(_cursorIndexOfUrl));
              _item.setImage(cursor.getString(_cursorIndexOfImage));
              _item.setSummary(cursor.getString(_cursorIndexOfSummary));
              _item.setIsUnread(cursor.getInt(_cursorIndexOfIsUnread));
              _item.setIsRecentRead(cursor.getInt(_cursorIndexOfIsRecentRead));
              _item.setIsBookmarked(cursor.getInt(_cursorIndexOfIsBookmarked));
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public DataSource.Factory<Integer, FeedItem> pagedUnreadByCategoryOldestFirst(final int categoryId) {
    // The parenthesised OR lets the category test apply to unread and recently read rows alike;
    // flags and category are both checked before grouping by url.
    final String _sql = "SELECT id, feed_id, title, date, date_millis, url, thumb_url, excerpt, is_unread, is_recent_read, is_bookmarked FROM entries WHERE (is_unread = 1 OR is_recent_read = 1) AND feed_id IN (SELECT id FROM feed WHERE category_id = ?) GROUP BY url ORDER BY date_millis, id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, categoryId);
    return new DataSource.Factory<Integer, FeedItem>() {
      @Override
      public LimitOffsetDataSource<FeedItem> create() {
        // feed is watched along with entries because the subquery reads it.
        return new LimitOffsetDataSource<FeedItem>(__db, _statement, false, "entries","feed") {
          @Override
          protected List<FeedItem> convertRows(final Cursor cursor) {
            final int _cursorIndexOfId = cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfFeedId = cursor.getColumnIndexOrThrow("feed_id");
            final int _cursorIndexOfTitle = cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfDate = cursor.getColumnIndexOrThrow("date");
            final int _cursorIndexOfTimestamp = cursor.getColumnIndexOrThrow("date_millis");
            final int _cursorIndexOfUrl = cursor.getColumnIndexOrThrow("url");
            final int _cursorIndexOfImage = cursor.getColumnIndexOrThrow("thumb_url");
            final int _cursorIndexOfSummary = cursor.getColumnIndexOrThrow("excerpt");
            final int _cursorIndexOfIsUnread = cursor.getColumnIndexOrThrow("is_unread");
            final int _cursorIndexOfIsRecentRead = cursor.getColumnIndexOrThrow("is_recent_read");
            final int _cursorIndexOfIsBookmarked = cursor.getColumnIndexOrThrow("is_bookmarked");
            final List<FeedItem> _result = new ArrayList<FeedItem>(cursor.getCount());
            while(cursor.moveToNext()) {
              final FeedItem _item;
              _item = new FeedItem();
              _item.setId(cursor.getInt(_cursorIndexOfId));
              _item.setFeedId(cursor.getInt(_cursorIndexOfFeedId));
              _item.setTitle(cursor.getString(_cursorIndexOfTitle));
              _item.setDate(cursor.getString(_cursorIndexOfDate));
              _item.setTimestamp(cursor.getLong(_cursorIndexOfTimestamp));
              _item.setUrl(cursor.getString(_cursorIndexOfUrl));
              _item.setImage(cursor.getString(_cursorIndexOfImage));
              _item.setSummary(cursor.getString(_cursorIndexOfSummary));
              _item.setIsUnread(cursor.getInt(_cursorIndexOfIsUnread));
              _item.setIsRecentRead(cursor.getInt(_cursorIndexOfIsRecentRead));
              _item.setIsBookmarked(cursor.getInt(_cursorIndexOfIsBookmarked));
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  /**
   * Paged bookmarked rows, newest first. This is the reverse order of pagedBookmarkedOldestFirst.
   */
  @Override
  public DataSource.Factory<Integer, FeedItem> pagedBookmarkedNewestFirst() {
    // Ordered newest first with ties by ascending id, matching findBookmarkedIdsNewestFirst.
    final String _sql = "SELECT id, feed_id, title, date, date_millis, url, thumb_url, excerpt, is_unread, is_recent_read, is_bookmarked FROM entries WHERE is_bookmarked = 1 GROUP BY url ORDER BY date_millis DESC, id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, FeedItem>() {
      @Override
      public LimitOffsetDataSource<FeedItem> create() {
        // Watches entries only; changing is_bookmarked through setBookmarkedByUrls invalidates
        // these pages.
        return new LimitOffsetDataSource<FeedItem>(__db, _statement, false, "entries") {
          @Override
          protected List<FeedItem> convertRows(final Cursor cursor) {
            final int _cursorIndexOfId = cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfFeedId = cursor.getColumnIndexOrThrow("feed_id");
            final int _cursorIndexOfTitle = cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfDate = cursor.getColumnIndexOrThrow("date");
            final int _cursorIndexOfTimestamp = cursor.getColumnIndexOrThrow("date_millis");
            final int _cursorIndexOfUrl = cursor.getColumnIndexOrThrow("url");
            final int _cursorIndexOfImage = cursor.getColumnIndexOrThrow("thumb_url");
            final int _cursorIndexOfSummary = cursor.getColumnIndexOrThrow("excerpt");
            final int _cursorIndexOfIsUnread = cursor.getColumnIndexOrThrow("is_unread");
            final int _cursorIndexOfIsRecentRead = cursor.getColumnIndexOrThrow("is_recent_read");
            final int _cursorIndexOfIsBookmarked = cursor.getColumnIndexOrThrow("is_bookmarked");
            final List<FeedItem> _result = new ArrayList<FeedItem>(cursor.getCount());
            while(cursor.moveToNext()) {
              final FeedItem _item;
              _item = new FeedItem();
              _item.setId(cursor.getInt(_cursorIndexOfId));
              _item.setFeedId(cursor.getInt(_cursorIndexOfFeedId));
              _item.setTitle(cursor.getString(_cursorIndexOfTitle));
              _item.setDate(cursor.getString(_cursorIndexOfDate));
              _item.setTimestamp(cursor.getLong(_cursorIndexOfTimestamp));
              _item.setUrl(cursor.getString(_cursorIndexOfUrl));
              _item.setImage(cursor.getString(_cursorIndexOfImage));
              _item.setSummary(cursor.getString(_cursorIndexOfSummary));
              _item.setIsUnread(cursor.getInt(_cursorIndexOfIsUnread));
              _item.setIsRecentRead(cursor.getInt(_cursorIndexOfIsRecentRead));
              _item.setIsBookmarked(cursor.getInt(_cursorIndexOfIsBookmarked));
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public DataSource.Factory<Integer, FeedItem> pagedAllOldestFirst() {
    // Every url group of the table with no filter; the total used for paging is the number of
    // distinct urls, all NULL urls counting as one.
    final String _sql = "SELECT id, feed_id, title, date, date_millis, url, thumb_url, excerpt, is_unread, is_recent_read, is_bookmarked FROM entries GROUP BY url ORDER BY date_millis, id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, FeedItem>() {
      @Override
      public LimitOffsetDataSource<FeedItem> create() {
        // Watches entries only, since no other table is read.
        return new LimitOffsetDataSource<FeedItem>(__db, _statement, false, "entries") {
          @Override
          protected List<FeedItem> convertRows(final Cursor cursor) {
            final int _cursorIndexOfId = cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfFeedId = cursor.getColumnIndexOrThrow("feed_id");
            final int _cursorIndexOfTitle = cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfDate = cursor.getColumnIndexOrThrow("date");
            final int _cursorIndexOfTimestamp = cursor.getColumnIndexOrThrow("date_millis");
            final int _cursorIndexOfUrl = cursor.getColumnIndexOrThrow("url");
            final int _cursorIndexOfImage = cursor.getColumnIndexOrThrow("thumb_url");
            final int _cursorIndexOfSummary = cursor.getColumnIndexOrThrow("excerpt");
            final int _cursorIndexOfIsUnread = cursor.getColumnIndexOrThrow("is_unread");
            final int _cursorIndexOfIsRecentRead = cursor.getColumnIndexOrThrow("is_recent_read");
            final int _cursorIndexOfIsBookmarked = cursor.getColumnIndexOrThrow("is_bookmarked");
            final List<FeedItem> _result = new ArrayList<FeedItem>(cursor.getCount());
            while(cursor.moveToNext()) {
              final FeedItem _item;
              _item = new FeedItem();
              _item.setId(cursor.getInt(_cursorIndexOfId));
              _item.setFeedId(cursor.getInt(_cursorIndexOfFeedId));
              _item.setTitle(cursor.getString(_cursorIndexOfTitle));
              _item.setDate(cursor.getString(_cursorIndexOfDate));
              _item.setTimestamp(cursor.getLong(_cursorIndexOfTimestamp));
              _item.setUrl(cursor.getString(_cursorIndexOfUrl));
              _item.setImage(cursor.getString(_cursorIndexOfImage));
              _item.setSummary(cursor.getString(_cursorIndexOfSummary));
              _item.setIsUnread(cursor.getInt(_cursorIndexOfIsUnread));
              _item.setIsRecentRead(cursor.getInt(_cursorIndexOfIsRecentRead));
              _item.setIsBookmarked(cursor.getInt(_cursorIndexOfIsBookmarked));
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public DataSource.Factory<Integer, FeedItem> pagedAllNewestFirst() {
    // Same rows and columns as pagedAllOldestFirst, newest first with ties by ascending id, using
    // the same grouping and ORDER BY as findAllIdsNewestFirst.
    final String _sql = "SELECT id, feed_id, title, date, date_millis, url, thumb_url, excerpt, is_unread, is_recent_read, is_bookmarked FROM entries GROUP BY url ORDER BY date_millis DESC, id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, FeedItem>() {
      @Override
      public LimitOffsetDataSource<FeedItem> create() {
        // Watches entries only.
        return new LimitOffsetDataSource<FeedItem>(__db, _statement, false, "entries") {
          @Override
          protected List<FeedItem> convertRows(final Cursor cursor) {
            final int _cursorIndexOfId = cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfFeedId = cursor.getColumnIndexOrThrow("feed_id");
            final int _cursorIndexOfTitle = cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfDate = cursor.getColumnIndexOrThrow("date");
            final int _cursorIndexOfTimestamp = cursor.getColumnIndexOrThrow("date_millis");
            final int _cursorIndexOfUrl = cursor.getColumnIndexOrThrow("url");
            final int _cursorIndexOfImage = cursor.getColumnIndexOrThrow("thumb_url");
            final int _cursorIndexOfSummary = cursor.getColumnIndexOrThrow("excerpt");
            final int _cursorIndexOfIsUnread = cursor.getColumnIndexOrThrow("is_unread");
            final int _cursorIndexOfIsRecentRead = cursor.getColumnIndexOrThrow("is_recent_read");
            final int _cursorIndexOfIsBookmarked = cursor.getColumnIndexOrThrow("is_bookmarked");
            final List<FeedItem> _result = new ArrayList<FeedItem>(cursor.getCount());
            while(cursor.moveToNext()) {
              final FeedItem _item;
              _item = new FeedItem();
              _item.setId(cursor.getInt(_cursorIndexOfId));
              _item.setFeedId(cursor.getInt(_cursorIndexOfFeedId));
              _item.setTitle(cursor.getString(_cursorIndexOfTitle));
              _item.setDate(cursor.getString(_cursorIndexOfDate));
              _item.setTimestamp(cursor.getLong(_cursorIndexOfTimestamp));
              _item.setUrl(cursor.getString(_cursorIndexOfUrl));
              _item.setImage(cursor.getString(_cursorIndexOfImage));
              _item.setSummary(cursor.getString(_cursorIndexOfSummary));
              _item.setIsUnread(cursor.getInt(_cursorIndexOfIsUnread));
              _item.setIsRecentRead(cursor.getInt(_cursorIndexOfIsRecentRead));
              _item.setIsBookmarked(cursor.getInt(_cursorIndexOfIsBookmarked));
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  /**
   * Rows from feeds of the given category_id, all flags, oldest first. This is the reverse order
   * of pagedAllByCategoryNewestFirst.
   */
  @Override
  public DataSource.Factory<Integer, FeedItem> pagedAllByCategoryOldestFirst(final int categoryId) {
    // The category is bound once, so every source from this factory shows the same category.
    final String _sql = "SELECT id, feed_id, title, date, date_millis, url, thumb_url, excerpt, is_unread, is_recent_read, is_bookmarked FROM entries WHERE feed_id IN (SELECT id FROM feed WHERE category_id = ?) GROUP BY url ORDER BY date_millis, id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, categoryId);
    return new DataSource.Factory<Integer, FeedItem>() {
      @Override
      public LimitOffsetDataSource<FeedItem> create() {
        // feed is watched along with entries because the subquery reads it.
        return new LimitOffsetDataSource<FeedItem>(__db, _statement, false, "entries","feed") {
          @Override
          protected List<FeedItem> convertRows(final Cursor cursor) {
            final int _cursorIndexOfId = cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfFeedId = cursor.getColumnIndexOrThrow("feed_id");
            final int _cursorIndexOfTitle = cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfDate = cursor.getColumnIndexOrThrow("date");
            final int _cursorIndexOfTimestamp = cursor.getColumnIndexOrThrow("date_millis");
            final int _cursorIndexOfUrl = cursor.getColumnIndexOrThrow("url");
            final int _cursorIndexOfImage = cursor.getColumnIndexOrThrow("thumb_url");
            final int _cursorIndexOfSummary = cursor.getColumnIndexOrThrow("excerpt");
            final int _cursorIndexOfIsUnread = cursor.getColumnIndexOrThrow("is_unread");
            final int _cursorIndexOfIsRecentRead = cursor.getColumnIndexOrThrow("is_recent_read");
            final int _cursorIndexOfIsBookmarked = cursor.getColumnIndexOrThrow("is_bookmarked");
            final List<FeedItem> _result = new ArrayList<FeedItem>(cursor.getCount());
            while(cursor.moveToNext()) {
              final FeedItem _item;
              _item = new FeedItem();
              _item.setId(cursor.getInt(_cursorIndexOfId));
              _item.setFeedId(cursor.getInt(_cursorIndexOfFeedId));
              _item.setTitle(cursor.getString(_cursorIndexOfTitle));
              _item.setDate(cursor.getString(_cursorIndexOfDate));
              _item.setTimestamp(cursor.getLong(_cursorIndexOfTimestamp));
              _item.setUrl(cursor.getString(_cursorIndexOfUrl));
              _item.setImage(cursor.getString(_cursorIndexOfImage));
              _item.setSummary(cursor.getString(_cursorIndexOfSummary));
              _item.setIsUnread(cursor.getInt(_cursorIndexOfIsUnread));
              _item.setIsRecentRead(cursor.getInt(_cursorIndexOfIsRecentRead));
              _item.setIsBookmarked(cursor.getInt(_cursorIndexOfIsBookmarked));
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public DataSource.Factory<Integer, FeedItem> pagedUnreadByCategoryNewestFirst(final int categoryId) {
    // The parentheses keep the category test over both flag branches; without them recently read
    // rows from every category would appear.
    final String _sql = "SELECT id, feed_id, title, date, date_millis, url, thumb_url, excerpt, is_unread, is_recent_read, is_bookmarked FROM entries WHERE (is_unread = 1 OR is_recent_read = 1) AND feed_id IN (SELECT id FROM feed WHERE category_id = ?) GROUP BY url ORDER BY date_millis DESC, id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, categoryId);
    return new DataSource.Factory<Integer, FeedItem>() {
      @Override
      public LimitOffsetDataSource<FeedItem> create() {
        // feed is watched along with entries, so category changes of a feed also refresh these
        // pages.
        return new LimitOffsetDataSource<FeedItem>(__db, _statement, false, "entries","feed") {
          @Override
          protected List<FeedItem> convertRows(final Cursor cursor) {
            final int _cursorIndexOfId = cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfFeedId = cursor.getColumnIndexOrThrow("feed_id");
            final int _cursorIndexOfTitle = cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfDate = cursor.getColumnIndexOrThrow("date");
            final int _cursorIndexOfTimestamp = cursor.getColumnIndexOrThrow("date_millis");
            final int _cursorIndexOfUrl = cursor.getColumnIndexOrThrow("url");
            final int _cursorIndexOfImage = cursor.getColumnIndexOrThrow("thumb_url");
            final int _cursorIndexOfSummary = cursor.getColumnIndexOrThrow("excerpt");
            final int _cursorIndexOfIsUnread = cursor.getColumnIndexOrThrow("is_unread");
            final int _cursorIndexOfIsRecentRead = cursor.getColumnIndexOrThrow("is_recent_read");
            final int _cursorIndexOfIsBookmarked = cursor.getColumnIndexOrThrow("is_bookmarked");
            final List<FeedItem> _result = new ArrayList<FeedItem>(cursor.getCount());
            while(cursor.moveToNext()) {
              final FeedItem _item;
              _item = new FeedItem();
              _item.setId(cursor.getInt(_cursorIndexOfId));
              _item.setFeedId(cursor.getInt(_cursorIndexOfFeedId));
              _item.setTitle(cursor.getString(_cursorIndexOfTitle));
              _item.setDate(cursor.getString(_cursorIndexOfDate));
              _item.setTimestamp(cursor.getLong(_cursorIndexOfTimestamp));
              _item.setUrl(cursor.getString(_cursorIndexOfUrl));
              _item.setImage(cursor.getString(_cursorIndexOfImage));
              _item.setSummary(cursor.getString(_cursorIndexOfSummary));
              _item.setIsUnread(cursor.getInt(_cursorIndexOfIsUnread));
              _item.setIsRecentRead(cursor.getInt(_cursorIndexOfIsRecentRead));
              _item.setIsBookmarked(cursor.getInt(_cursorIndexOfIsBookmarked));
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  /**
   * Paged bookmarked rows whose title or content contains query. A null query matches nothing.
   */
  @Override
  public DataSource.Factory<Integer, FeedItem> pagedBookmarkedByQuery(final String query) {
    // Both placeholders take the same query text, bound once here for every source the factory
    // creates. % and _ in query act as wildcards, and an empty query matches every bookmarked row
    // with a non-null title or content.
    final String _sql = "SELECT id, feed_id, title, date, date_millis, url, thumb_url, excerpt, is_unread, is_recent_read, is_bookmarked FROM entries WHERE (title LIKE '%' || ? || '%' OR content LIKE '%' || ? || '%') AND (is_bookmarked = 1) GROUP BY url ORDER BY date_millis DESC, id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    _argIndex = 2;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    // A new search text needs a new factory, since create() reuses this bound query.
    return new DataSource.Factory<Integer, FeedItem>() {
      @Override
      public LimitOffsetDataSource<FeedItem> create() {
        // Only entries is watched, as the query reads no other table.
        return new LimitOffsetDataSource<FeedItem>(__db, _statement, false, "entries") {
          @Override
          protected List<FeedItem> convertRows(final Cursor cursor) {
            final int _cursorIndexOfId = cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfFeedId = cursor.getColumnIndexOrThrow("feed_id");
            final int _cursorIndexOfTitle = cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfDate = cursor.getColumnIndexOrThrow("date");
            final int _cursorIndexOfTimestamp = cursor.getColumnIndexOrThrow("date_millis");
            final int _cursorIndexOfUrl = cursor.getColumnIndexOrThrow("url");
            final int _cursorIndexOfImage = cursor.getColumnIndexOrThrow("thumb_url");
            final int _cursorIndexOfSummary = cursor.getColumnIndexOrThrow("excerpt");
            final int _cursorIndexOfIsUnread = cursor.getColumnIndexOrThrow("is_unread");
            final int _cursorIndexOfIsRecentRead = cursor.getColumnIndexOrThrow("is_recent_read");
            final int _cursorIndexOfIsBookmarked = cursor.getColumnIndexOrThrow("is_bookmarked");
            final List<FeedItem> _result = new ArrayList<FeedItem>(cursor.getCount());
            while(cursor.moveToNext()) {
              final FeedItem _item;
              _item = new FeedItem();
              _item.setId(cursor.getInt(_cursorIndexOfId));
              _item.setFeedId(cursor.getInt(_cursorIndexOfFeedId));
              _item.setTitle(cursor.getString(_cursorIndexOfTitle));
              _item.setDate(cursor.getString(_cursorIndexOfDate));
              _item.setTimestamp(cursor.getLong(_cursorIndexOfTimestamp));
              _item.setUrl(cursor.getString(_cursorIndexOfUrl));
              _item.setImage(cursor.getString(_cursorIndexOfImage));
              _item.setSummary(cursor.getString(_cursorIndexOfSummary));
              _item.setIsUnread(cursor.getInt(_cursorIndexOfIsUnread));
              _item.setIsRecentRead(cursor.getInt(_cursorIndexOfIsRecentRead));
              _item.setIsBookmarked(cursor.getInt(_cursorIndexOfIsBookmarked));
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public DataSource.Factory<Integer, FeedItem> pagedByQuery(final String query) {
    // Substring match on title or content that ignores ASCII case, with % and _ in query acting as
    // wildcards. An empty string matches every row with a non-null title or content.
    final String _sql = "SELECT id, feed_id, title, date, date_millis, url, thumb_url, excerpt, is_unread, is_recent_read, is_bookmarked FROM entries WHERE title LIKE '%' || ? || '%' OR content LIKE '%' || ? || '%' GROUP BY url ORDER BY date_millis DESC, id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null query binds NULL into both patterns, so the pages are empty.
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    _argIndex = 2;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    return new DataSource.Factory<Integer, FeedItem>() {
      @Override
      public LimitOffsetDataSource<FeedItem> create() {
        // Watches entries only; the bound text stays the same for every source.
        return new LimitOffsetDataSource<FeedItem>(__db, _statement, false, "entries") {
          @Override
          protected List<FeedItem> convertRows(final Cursor cursor) {
            final int _cursorIndexOfId = cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfFeedId = cursor.getColumnIndexOrThrow("feed_id");
            final int _cursorIndexOfTitle = cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfDate = cursor.getColumnIndexOrThrow("date");
            final int _cursorIndexOfTimestamp = cursor.getColumnIndexOrThrow("date_millis");
            final int _cursorIndexOfUrl = cursor.getColumnIndexOrThrow("url");
            final int _cursorIndexOfImage = cursor.getColumnIndexOrThrow("thumb_url");
            final int _cursorIndexOfSummary = cursor.getColumnIndexOrThrow("excerpt");
            final int _cursorIndexOfIsUnread = cursor.getColumnIndexOrThrow("is_unread");
            final int _cursorIndexOfIsRecentRead = cursor.getColumnIndexOrThrow("is_recent_read");
            final int _cursorIndexOfIsBookmarked = cursor.getColumnIndexOrThrow("is_bookmarked");
            final List<FeedItem> _result = new ArrayList<FeedItem>(cursor.getCount());
            while(cursor.moveToNext()) {
              final FeedItem _item;
              _item = new FeedItem();
              _item.setId(cursor.getInt(_cursorIndexOfId));
              _item.setFeedId(cursor.getInt(_cursorIndexOfFeedId));
              _item.setTitle(cursor.getString(_cursorIndexOfTitle));
              _item.setDate(cursor.getString(_cursorIndexOfDate));
              _item.setTimestamp(cursor.getLong(_cursorIndexOfTimestamp));
              _item.setUrl(cursor.getString(_cursorIndexOfUrl));
              _item.setImage(cursor.getString(_cursorIndexOfImage));
              _item.setSummary(cursor.getString(_cursorIndexOfSummary));
              _item.setIsUnread(cursor.getInt(_cursorIndexOfIsUnread));
              _item.setIsRecentRead(cursor.getInt(_cursorIndexOfIsRecentRead));
              _item.setIsBookmarked(cursor.getInt(_cursorIndexOfIsBookmarked));
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  /**
   * Returns the feed_id of one row whose url equals the argument, or 0 when none
   * match. With no ORDER BY, which row supplies it is unspecified.
   */
  @Override
  public int getFeedIdByUrl(final String url) {
    final String _sql = "SELECT feed_id FROM entries WHERE url = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // A null url binds NULL and matches nothing, which also gives 0.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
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
  public int getIdByUrl(final String url) {
    // LIMIT 1 with no ORDER BY: when several rows share the url, which id comes back is not fixed.
    // The result is 0 when nothing matches, including when url is null.
    final String _sql = "SELECT id FROM entries WHERE url = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // Only the single row LIMIT 1 allows is read; the 0 fallback covers an empty result.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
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
  public int countByFeedAndUrl(final int feedId, final String url) {
    // Counts the rows that share both feed_id and url, so a result above 1 means the url is stored
    // more than once for that feed.
    final String _sql = "SELECT COUNT(*) FROM entries WHERE feed_id = ? AND url = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, feedId);
    _argIndex = 2;
    // A null url binds NULL, and `url = NULL` is never true, so the count is then 0.
    if (url == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, url);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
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
  public int countByFeedTitleAndDate(final int feedId, final String title, final long dateMillis) {
    // All three values must match exactly, date_millis to the millisecond. A null title binds NULL
    // and never matches, so the count is then 0.
    final String _sql = "SELECT COUNT(*) FROM entries WHERE feed_id = ? AND title = ? AND date_millis = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, feedId);
    _argIndex = 2;
    if (title == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, title);
    }
    _argIndex = 3;
    // dateMillis is bound as a long, the same way the insert path binds getTimestamp().
    _statement.bindLong(_argIndex, dateMillis);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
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
  public String getArticleUrl(final int articleId) {
    // null comes back both when no row has that id and when the row's url is NULL, so callers
    // cannot tell the two apart from the result.
    final String _sql = "SELECT url FROM entries WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, articleId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final String _result;
      // Only the first row is read.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getString(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Deletes rows by id. Null ids bind NULL and match nothing. The placeholder count equals
   * ids.size(), so the same parameter cap as setBookmarkedByUrls applies.
   */
  @Override
  public void deleteByIds(final List<Integer> ids) {
    final StringBuilder _sb = StringUtil.newStringBuilder();
    // An empty list gives `IN ()`, which SQLite accepts and which deletes nothing.
    _sb.append("DELETE FROM entries WHERE id IN (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_sb, _inputSize);
    _sb.append(")");
    final String _query = _sb.toString();
    // Compiled on every call because the placeholder count follows ids.size().
    final SupportSQLiteStatement _stmt = __db.compileStatement(_query);
    int _argIndex = 1;
    // Position i+1 receives the i-th id, in list order.
    for (Integer _item : ids) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    // The delete commits only if it returns normally, and the number of deleted rows is not
    // reported. The commit changes entries, so LiveData counts and paged sources watching that
    // table are refreshed.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
