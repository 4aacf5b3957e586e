/*
 * Stores and pages video search results in the youtube_search table. Inserts go through a prepared
 * INSERT OR IGNORE adapter inside one transaction. pagedSearches hands out a factory whose data
 * sources read the table in LIMIT/OFFSET windows. deleteAll empties the table through a shared
 * prepared statement. The paged query has no ordering, so pages follow SQLite's row order.
 */
package com.jallavex.app.db.dao;

import android.database.Cursor;

import com.jallavex.app.db.entity.YoutubeSearch;

import java.util.ArrayList;
import java.util.List;

import android.arch.paging.DataSource;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.paging.LimitOffsetDataSource;

public class YoutubeSearchDaoImpl implements YoutubeSearchDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<YoutubeSearch> __insertionAdapterOfYoutubeSearch;

  /**
   * A prepared DELETE that deleteAll acquires and releases around each use, rather than compiling
   * it again every time.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public YoutubeSearchDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // OR IGNORE skips a row that conflicts with a stored one instead of replacing it, so inserting
    // the same result again keeps the copy already stored. Which columns count as a conflict
    // depends on the table's keys. Unlike the category and feed inserts, no nullif is used, and
    // video_id is bound exactly as given.
    this.__insertionAdapterOfYoutubeSearch = new EntityInsertionAdapter<YoutubeSearch>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `youtube_search`(`video_id`,`title`,`channel`,`date`,`date_millis`,`duration`,`views`,`thumb_url`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, YoutubeSearch value) {
        if (value.getVideoId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getVideoId());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getChannel() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getChannel());
        }
        if (value.getDate() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDate());
        }
        // dateMillis is a primitive long and is bound directly; each string field is bound as NULL
        // when it is absent.
        stmt.bindLong(5, value.getDateMillis());
        if (value.getDuration() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDuration());
        }
        if (value.getViews() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getViews());
        }
        if (value.getThumbUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getThumbUrl());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM youtube_search";
        return _query;
      }
    };
  }

  @Override
  public void insertYoutubeSearches(List<YoutubeSearch> items) {
    // The whole list goes in one transaction, so a failure rolls back every row of the batch.
    __db.beginTransaction();
    try {
      __insertionAdapterOfYoutubeSearch.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public DataSource.Factory<Integer, YoutubeSearch> pagedSearches() {
    final String _sql = "SELECT * FROM youtube_search";
    // Acquired once here and shared by every data source this factory creates, so each new source
    // reruns the same SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, YoutubeSearch>() {
      @Override
      public LimitOffsetDataSource<YoutubeSearch> create() {
        // The false argument says the source does not open its own transaction. Naming
        // youtube_search makes any write to that table invalidate the current source, and the
        // paged list then loads a fresh one.
        return new LimitOffsetDataSource<YoutubeSearch>(__db, _statement, false, "youtube_search") {
          @Override
          protected List<YoutubeSearch> convertRows(Cursor cursor) {
            final int _cursorIndexOfVideoId = cursor.getColumnIndexOrThrow("video_id");
            final int _cursorIndexOfTitle = cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfChannel = cursor.getColumnIndexOrThrow("channel");
            final int _cursorIndexOfDate = cursor.getColumnIndexOrThrow("date");
            final int _cursorIndexOfDateMillis = cursor.getColumnIndexOrThrow("date_millis");
            final int _cursorIndexOfDuration = cursor.getColumnIndexOrThrow("duration");
            final int _cursorIndexOfViews = cursor.getColumnIndexOrThrow("views");
            final int _cursorIndexOfThumbUrl = cursor.getColumnIndexOrThrow("thumb_url");
            final List<YoutubeSearch> _result = new ArrayList<YoutubeSearch>(cursor.getCount());
            while(cursor.moveToNext()) {
              final YoutubeSearch _item;
              final String _tmpVideoId;
              _tmpVideoId = cursor.getString(_cursorIndexOfVideoId);
              final String _tmpTitle;
              _tmpTitle = cursor.getString(_cursorIndexOfTitle);
              final String _tmpChannel;
              _tmpChannel = cursor.getString(_cursorIndexOfChannel);
              final String _tmpDate;
              _tmpDate = cursor.getString(_cursorIndexOfDate);
              final long _tmpDateMillis;
              // A NULL date_millis reads as 0, because getLong returns 0 for NULL.
              _tmpDateMillis = cursor.getLong(_cursorIndexOfDateMillis);
              final String _tmpDuration;
              _tmpDuration = cursor.getString(_cursorIndexOfDuration);
              final String _tmpViews;
              _tmpViews = cursor.getString(_cursorIndexOfViews);
              final String _tmpThumbUrl;
              _tmpThumbUrl = cursor.getString(_cursorIndexOfThumbUrl);
              _item = new YoutubeSearch(_tmpVideoId,_tmpTitle,_tmpChannel,_tmpDate,_tmpDateMillis,_tmpDuration,_tmpViews,_tmpThumbUrl);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public void deleteAll() {
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it goes back to the shared slot even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Deletes every row. Paged sources watching youtube_search are invalidated once the
      // transaction commits.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }
}
