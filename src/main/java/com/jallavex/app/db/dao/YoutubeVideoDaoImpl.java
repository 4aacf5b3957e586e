/*
 * Stores and pages video rows of the youtube_video table, mapping each row to a FeedItem2 through
 * the columns id, type_id, video_id, title, channel, date, date_millis, duration, views and
 * thumb_url. The constructor builds a full-row insert adapter, a full-row update adapter and two
 * shared delete statements once, and the write methods reuse them. Each write runs in its own
 * transaction, which commits only when the statement returns without throwing. Lookups by type and
 * video id run once on the caller's thread. The two paging factories hand out
 * LimitOffsetDataSource instances that read one page at a time and are invalidated by writes to
 * youtube_video or youtube_type.
 */
package com.jallavex.app.db.dao;

import android.database.Cursor;

import com.jallavex.app.db.entity.FeedItem2;

import java.util.ArrayList;
import java.util.List;

import android.arch.paging.DataSource;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.paging.LimitOffsetDataSource;

/**
 * All statement holders share the single database passed to the constructor. youtube_type is read
 * only through the joins in the two paging queries.
 */
public class YoutubeVideoDaoImpl implements YoutubeVideoDao {
    private final RoomDatabase database;

    /**
     * Writes all ten columns with INSERT OR REPLACE. Only insertAll uses it.
     */
    private final EntityInsertionAdapter<FeedItem2> insertionAdapter;

    /**
     * Rewrites all ten columns of the row whose id equals the item's id. Only updateAll uses it.
     */
    private final EntityDeletionOrUpdateAdapter<FeedItem2> updateAdapter;

    /**
     * Reusable delete keyed on type_id. Each use pairs acquire() with release() so later calls can
     * take it again.
     */
    private final SharedSQLiteStatement deleteByTypeStatement;

    /**
     * Reusable statement that empties the table. It has no parameters, so nothing is bound before
     * it runs.
     */
    private final SharedSQLiteStatement clearStatement;

    public YoutubeVideoDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<FeedItem2>(
                database) {
            @Override
            public String createQuery() {
                // A FeedItem2 with id 0 is stored with a NULL id, while one with id 12 keeps 12.
                // OR REPLACE drops any existing row that conflicts on a key or unique constraint
                // before storing the new one, so re-inserting a stored id overwrites that row.
                return "INSERT OR REPLACE INTO `youtube_video`(`id`,`type_id`,`video_id`,`title`,`channel`,`date`,`date_millis`,`duration`,`views`,`thumb_url`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement,
                          FeedItem2 value) {
                // Positions follow the column list: 1 id, 2 type_id, 3 video_id, 4 title, 5
                // channel, 6 date, 7 date_millis, 8 duration, 9 views, 10 thumb_url. Changing the
                // query's column order without matching these indexes writes values into the wrong
                // columns.
                statement.bindLong(1, value.getId());
                statement.bindLong(2, value.getTypeId());
                if (value.getVideoId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getVideoId());
                }
                if (value.getTitle() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getTitle());
                }
                if (value.getChannel() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getChannel());
                }
                // date is kept as text alongside the numeric date_millis. Only date_millis takes
                // part in ordering.
                if (value.getDate() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getDate());
                }
                // date_millis is bound with bindLong and no null check. The date-ordered paging
                // query sorts on this column.
                statement.bindLong(7, value.getDateMillis());
                if (value.getDuration() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getDuration());
                }
                if (value.getViews() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.getViews());
                }
                if (value.getThumbUrl() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.getThumbUrl());
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<FeedItem2>(
                database) {
            @Override
            public String createQuery() {
                // UPDATE OR ABORT undoes this statement's changes on a constraint violation and
                // raises the error through handleMultiple, so updateAll skips
                // setTransactionSuccessful and nothing is committed.
                return "UPDATE OR ABORT `youtube_video` SET `id` = ?,`type_id` = ?,`video_id` = ?,`title` = ?,`channel` = ?,`date` = ?,`date_millis` = ?,`duration` = ?,`views` = ?,`thumb_url` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement,
                          FeedItem2 value) {
                statement.bindLong(1, value.getId());
                statement.bindLong(2, value.getTypeId());
                if (value.getVideoId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getVideoId());
                }
                if (value.getTitle() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getTitle());
                }
                if (value.getChannel() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getChannel());
                }
                if (value.getDate() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getDate());
                }
                statement.bindLong(7, value.getDateMillis());
                if (value.getDuration() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getDuration());
                }
                if (value.getViews() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.getViews());
                }
                if (value.getThumbUrl() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.getThumbUrl());
                }
                // The id appears twice: position 1 in SET and position 11 in WHERE. An item with
                // id 42 produces SET id = 42 … WHERE id = 42, so the row keeps its id. An item
                // with no stored row changes nothing.
                statement.bindLong(11, value.getId());
            }
        };
        this.deleteByTypeStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Removes every video of one type; for example, typeId 3 deletes all rows whose
                // type_id is 3 and leaves other types untouched.
                final String _query = "DELETE FROM youtube_video WHERE type_id = ?";
                return _query;
            }
        };
        this.clearStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // The query has no WHERE clause, so every row of youtube_video is removed
                // regardless of type.
                final String _query = "DELETE FROM youtube_video";
                return _query;
            }
        };
    }

    @Override
    public long[] insertAll(List<FeedItem2> videos) {
        database.beginTransaction();
        try {
            // If any item throws, setTransactionSuccessful() is never reached. endTransaction() still runs in the finally.
            final long[] _result = insertionAdapter.insertAndReturnIdsArray(videos);
            database.setTransactionSuccessful();
            // The returned row ids follow the input list's order, one per item, so an empty list
            // gives an empty array.
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int updateAll(List<FeedItem2> videos) {
        database.beginTransaction();
        try {
            int _total = 0;
            // setTransactionSuccessful() runs only after the whole list has gone through without an exception.
            _total += updateAdapter.handleMultiple(videos);
            database.setTransactionSuccessful();
            // Returns the number of rows the updates matched. Items whose id has no stored row
            // contribute 0.
            return _total;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteByType(int typeId) {
        // Obtained before beginTransaction() and handed back after endTransaction(), so the statement is returned even if the
        // delete throws.
        final SupportSQLiteStatement _stmt = deleteByTypeStatement.acquire();
        database.beginTransaction();
        try {
            int _argIndex = 1;
            // typeId is a primitive int, so it is always bound as a number and needs no null
            // branch.
            _stmt.bindLong(_argIndex, typeId);
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteByTypeStatement.release(_stmt);
        }
    }

    @Override
    public DataSource.Factory<Integer, FeedItem2> getVideoFactoryByTypeOrderedByDateDesc(
            int typeId) {
        // Selecting only youtube_video.* keeps the names id and title pointing at the video's own
        // columns, even though youtube_type also has columns with those names. The LEFT JOIN keeps
        // videos whose type_id has no youtube_type row. Larger date_millis values come first, so a
        // row with 2000 precedes one with 1000.
        final String _sql = "SELECT youtube_video.* FROM youtube_video LEFT JOIN youtube_type ON (youtube_video.type_id = youtube_type.id) WHERE (youtube_video.type_id = ?) ORDER BY youtube_video.date_millis DESC";
        // The query is bound once, when the factory is requested, and every data source the
        // factory creates shares this same bound statement.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, typeId);
        return new DataSource.Factory<Integer, FeedItem2>() {
            @Override
            public LimitOffsetDataSource<FeedItem2> create() {
                // LimitOffsetDataSource loads pages by applying LIMIT and OFFSET to the query and
                // counts the total rows. Listing youtube_video and youtube_type makes writes to
                // either table invalidate the source. The false argument means counting and
                // loading are not wrapped in one transaction.
                return new LimitOffsetDataSource<FeedItem2>(database, _statement, false, "youtube_video", "youtube_type") {
                    @Override
                    protected List<FeedItem2> convertRows(final Cursor _cursor) {
                        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                        final int _cursorIndexOfTypeId = _cursor.getColumnIndexOrThrow("type_id");
                        final int _cursorIndexOfVideoId = _cursor.getColumnIndexOrThrow("video_id");
                        final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
                        final int _cursorIndexOfChannel = _cursor.getColumnIndexOrThrow("channel");
                        final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
                        final int _cursorIndexOfDateMillis = _cursor.getColumnIndexOrThrow("date_millis");
                        final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
                        final int _cursorIndexOfViews = _cursor.getColumnIndexOrThrow("views");
                        final int _cursorIndexOfThumbUrl = _cursor.getColumnIndexOrThrow("thumb_url");
                        // Presized to the page's row count. A page past the end yields an empty
                        // list.
                        final List<FeedItem2> _result = new ArrayList<FeedItem2>(_cursor.getCount());
                        while(_cursor.moveToNext()) {
                            final FeedItem2 _item;
                            _item = new FeedItem2();
                            final int _tmpId;
                            _tmpId = _cursor.getInt(_cursorIndexOfId);
                            _item.setId(_tmpId);
                            final int _tmpTypeId;
                            _tmpTypeId = _cursor.getInt(_cursorIndexOfTypeId);
                            _item.setTypeId(_tmpTypeId);
                            final String _tmpVideoId;
                            _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
                            _item.setVideoId(_tmpVideoId);
                            final String _tmpTitle;
                            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                            _item.setTitle(_tmpTitle);
                            final String _tmpChannel;
                            _tmpChannel = _cursor.getString(_cursorIndexOfChannel);
                            _item.setChannel(_tmpChannel);
                            final String _tmpDate;
                            _tmpDate = _cursor.getString(_cursorIndexOfDate);
                            _item.setDate(_tmpDate);
                            final long _tmpDateMillis;
                            // Read with getLong to keep the full 64-bit value, while id and
                            // type_id use getInt.
                            _tmpDateMillis = _cursor.getLong(_cursorIndexOfDateMillis);
                            _item.setDateMillis(_tmpDateMillis);
                            final String _tmpDuration;
                            _tmpDuration = _cursor.getString(_cursorIndexOfDuration);
                            _item.setDuration(_tmpDuration);
                            final String _tmpViews;
                            _tmpViews = _cursor.getString(_cursorIndexOfViews);
                            _item.setViews(_tmpViews);
                            final String _tmpThumbUrl;
                            _tmpThumbUrl = _cursor.getString(_cursorIndexOfThumbUrl);
                            _item.setThumbUrl(_tmpThumbUrl);
                            _result.add(_item);
                        }
                        return _result;
                    }
                };
            }
        };
    }

    @Override
    public FeedItem2 findByTypeAndVideoId(int typeId, String videoId) {
        // LIMIT 1 stops at the first match. If several rows share the type and video id, only one
        // is returned, and no ORDER BY fixes which one.
        final String _sql = "SELECT * FROM youtube_video WHERE type_id = ? AND video_id = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, typeId);
        _argIndex = 2;
        // A null videoId is bound as NULL, which video_id = ? never matches, so the method then
        // returns null.
        if (videoId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, videoId);
        }
        final Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfTypeId = _cursor.getColumnIndexOrThrow("type_id");
            final int _cursorIndexOfVideoId = _cursor.getColumnIndexOrThrow("video_id");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfChannel = _cursor.getColumnIndexOrThrow("channel");
            final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
            final int _cursorIndexOfDateMillis = _cursor.getColumnIndexOrThrow("date_millis");
            final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
            final int _cursorIndexOfViews = _cursor.getColumnIndexOrThrow("views");
            final int _cursorIndexOfThumbUrl = _cursor.getColumnIndexOrThrow("thumb_url");
            final FeedItem2 _result;
            // No matching row gives null instead of an empty FeedItem2, so callers must check
            // before use.
            if(_cursor.moveToFirst()) {
                _result = new FeedItem2();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _result.setId(_tmpId);
                final int _tmpTypeId;
                _tmpTypeId = _cursor.getInt(_cursorIndexOfTypeId);
                _result.setTypeId(_tmpTypeId);
                final String _tmpVideoId;
                _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
                _result.setVideoId(_tmpVideoId);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                _result.setTitle(_tmpTitle);
                final String _tmpChannel;
                _tmpChannel = _cursor.getString(_cursorIndexOfChannel);
                _result.setChannel(_tmpChannel);
                final String _tmpDate;
                _tmpDate = _cursor.getString(_cursorIndexOfDate);
                _result.setDate(_tmpDate);
                final long _tmpDateMillis;
                _tmpDateMillis = _cursor.getLong(_cursorIndexOfDateMillis);
                _result.setDateMillis(_tmpDateMillis);
                final String _tmpDuration;
                _tmpDuration = _cursor.getString(_cursorIndexOfDuration);
                _result.setDuration(_tmpDuration);
                final String _tmpViews;
                _tmpViews = _cursor.getString(_cursorIndexOfViews);
                _result.setViews(_tmpViews);
                final String _tmpThumbUrl;
                _tmpThumbUrl = _cursor.getString(_cursorIndexOfThumbUrl);
                _result.setThumbUrl(_tmpThumbUrl);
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
    public int countByTypeAndVideoId(int typeId, String videoId) {
        // COUNT(*) always yields exactly one row, so the zero fallback below is only a guard. A
        // null videoId counts 0 matches for the same NULL-comparison reason as
        // findByTypeAndVideoId.
        final String _sql = "SELECT COUNT(*) FROM youtube_video WHERE type_id = ? AND video_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, typeId);
        _argIndex = 2;
        if (videoId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, videoId);
        }
        final Cursor _cursor = database.query(_statement);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                // Column 0 is the single COUNT(*) column, read by position because the query gives
                // it no alias.
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            // The one-shot query is released together with the cursor in the finally, even if
            // reading the count throws.
            _statement.release();
        }
    }

    @Override
    public DataSource.Factory<Integer, FeedItem2> getVideoFactoryByTypeOrderedById(
            int typeId) {
        // Uses the same join and column mapping as the date-ordered factory, but orders by
        // youtube_video.id ascending, so a row with id 5 pages before one with id 9.
        final String _sql = "SELECT youtube_video.* FROM youtube_video LEFT JOIN youtube_type ON (youtube_video.type_id = youtube_type.id) WHERE (youtube_video.type_id = ?) ORDER BY youtube_video.id ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // As in the date-ordered factory, the bind happens once here and every data source created
        // later reuses it.
        _statement.bindLong(_argIndex, typeId);
        return new DataSource.Factory<Integer, FeedItem2>() {
            @Override
            public LimitOffsetDataSource<FeedItem2> create() {
                // Observes the same two tables as the date-ordered source, so writes to
                // youtube_video or youtube_type invalidate pages in either ordering.
                return new LimitOffsetDataSource<FeedItem2>(database, _statement, false, "youtube_video", "youtube_type") {
                    @Override
                    protected List<FeedItem2> convertRows(Cursor _cursor) {
                        final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                        final int _cursorIndexOfTypeId = _cursor.getColumnIndexOrThrow("type_id");
                        final int _cursorIndexOfVideoId = _cursor.getColumnIndexOrThrow("video_id");
                        final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
                        final int _cursorIndexOfChannel = _cursor.getColumnIndexOrThrow("channel");
                        final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
                        final int _cursorIndexOfDateMillis = _cursor.getColumnIndexOrThrow("date_millis");
                        final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
                        final int _cursorIndexOfViews = _cursor.getColumnIndexOrThrow("views");
                        final int _cursorIndexOfThumbUrl = _cursor.getColumnIndexOrThrow("thumb_url");
                        final List<FeedItem2> _result = new ArrayList<FeedItem2>(_cursor.getCount());
                        while(_cursor.moveToNext()) {
                            final FeedItem2 _item;
                            _item = new FeedItem2();
                            final int _tmpId;
                            _tmpId = _cursor.getInt(_cursorIndexOfId);
                            _item.setId(_tmpId);
                            final int _tmpTypeId;
                            _tmpTypeId = _cursor.getInt(_cursorIndexOfTypeId);
                            _item.setTypeId(_tmpTypeId);
                            final String _tmpVideoId;
                            _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
                            _item.setVideoId(_tmpVideoId);
                            final String _tmpTitle;
                            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                            _item.setTitle(_tmpTitle);
                            final String _tmpChannel;
                            _tmpChannel = _cursor.getString(_cursorIndexOfChannel);
                            _item.setChannel(_tmpChannel);
                            final String _tmpDate;
                            _tmpDate = _cursor.getString(_cursorIndexOfDate);
                            _item.setDate(_tmpDate);
                            final long _tmpDateMillis;
                            _tmpDateMillis = _cursor.getLong(_cursorIndexOfDateMillis);
                            _item.setDateMillis(_tmpDateMillis);
                            final String _tmpDuration;
                            _tmpDuration = _cursor.getString(_cursorIndexOfDuration);
                            _item.setDuration(_tmpDuration);
                            final String _tmpViews;
                            _tmpViews = _cursor.getString(_cursorIndexOfViews);
                            _item.setViews(_tmpViews);
                            final String _tmpThumbUrl;
                            _tmpThumbUrl = _cursor.getString(_cursorIndexOfThumbUrl);
                            _item.setThumbUrl(_tmpThumbUrl);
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
        // Obtained before beginTransaction() and handed back after endTransaction(), so the statement is returned even if the
        // delete throws.
        final SupportSQLiteStatement _stmt = clearStatement.acquire();
        database.beginTransaction();
        try {
            // executeUpdateDelete returns the number of rows removed, but the value is discarded.
            // An already empty table simply commits with nothing deleted.
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            clearStatement.release(_stmt);
        }
    }
}
