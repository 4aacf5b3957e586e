/*
 * Reads and writes rows of the youtube_type table through a Room database, mapping each row to a
 * YoutubeTypeEntity by the columns id, unique_id, title, is_channel and order_num. The constructor
 * builds two entity adapters and two shared statements once, and the methods reuse them. Bulk
 * inserts and updates go through the adapters, while order changes and deletes are keyed on
 * unique_id. Every write runs in its own transaction, which commits only when the statement
 * returns without throwing. Reads either return a one-shot result or, in observeChannels, a live
 * list that re-queries whenever the table is invalidated.
 */
package com.jallavex.app.db.dao;

import android.arch.lifecycle.LiveData;
import android.database.Cursor;

import com.jallavex.app.db.entity.YoutubeTypeEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;

/**
 * Each instance is tied for its lifetime to the one RoomDatabase passed in, and all four statement
 * holders run against that database.
 */
public class YoutubeTypeDaoImpl implements ChannelDao {
    private final RoomDatabase database;

    /**
     * Writes a full row with INSERT OR REPLACE. Only insertChannels uses it.
     */
    private final EntityInsertionAdapter<YoutubeTypeEntity> insertionAdapter;

    /**
     * Rewrites every column of the row whose id equals the entity's id. Only updateChannels uses
     * it.
     */
    private final EntityDeletionOrUpdateAdapter<YoutubeTypeEntity> updateAdapter;

    /**
     * Reusable statement keyed on unique_id. acquire() and release() must be paired around each
     * use so the statement can be handed out again.
     */
    private final SharedSQLiteStatement updateOrderNumStatement;

    /**
     * Reusable delete keyed on unique_id, used with the same acquire and release pairing as the
     * order statement.
     */
    private final SharedSQLiteStatement deleteStatement;

    public YoutubeTypeDaoImpl(
            RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<YoutubeTypeEntity>(
                database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns a bound id of 0 into NULL, so an entity whose id was never
                // set is written with a NULL id, while an id such as 5 is written as 5. OR REPLACE
                // removes any existing row that collides on a key or unique constraint and stores
                // the new one in its place.
                return "INSERT OR REPLACE INTO `youtube_type`(`id`,`unique_id`,`title`,`is_channel`,`order_num`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement,
                          YoutubeTypeEntity value) {
                // Binding positions follow the column list in the query: 1 id, 2 unique_id, 3
                // title, 4 is_channel, 5 order_num. Reordering either side shifts values into the
                // wrong columns.
                statement.bindLong(1, value.getId());
                // Null strings are bound with bindNull, so the column stores SQL NULL.
                if (value.getUniqueId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getUniqueId());
                }
                if (value.getTitle() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getTitle());
                }
                statement.bindLong(4, value.getIsChannel());
                statement.bindLong(5, value.getOrderNum());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<YoutubeTypeEntity>(
                database) {
            @Override
            public String createQuery() {
                // UPDATE OR ABORT undoes this statement's changes on a constraint violation, and
                // the error surfaces as an exception from handleMultiple, so updateChannels never
                // commits.
                return "UPDATE OR ABORT `youtube_type` SET `id` = ?,`unique_id` = ?,`title` = ?,`is_channel` = ?,`order_num` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement,
                          YoutubeTypeEntity value) {
                statement.bindLong(1, value.getId());
                if (value.getUniqueId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getUniqueId());
                }
                if (value.getTitle() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getTitle());
                }
                statement.bindLong(4, value.getIsChannel());
                statement.bindLong(5, value.getOrderNum());
                // The id is bound twice: position 1 sets it and position 6 selects the row. An
                // entity with id 7 yields SET id = 7 … WHERE id = 7, so the id never changes. An
                // entity with no stored row updates nothing.
                statement.bindLong(6, value.getId());
            }
        };
        this.updateOrderNumStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE youtube_type SET order_num = ? WHERE unique_id = ?";
                return _query;
            }
        };
        this.deleteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM youtube_type WHERE unique_id = ?";
                return _query;
            }
        };
    }

    @Override
    public YoutubeTypeEntity getChannel(String uid) {
        final String _sql = "SELECT * FROM youtube_type WHERE unique_id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null uid is bound as NULL, and unique_id = NULL is never true in SQL, so a null uid
        // always yields a null result.
        if (uid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uid);
        }
        final Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfUniqueId = _cursor.getColumnIndexOrThrow("unique_id");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfIsChannel = _cursor.getColumnIndexOrThrow("is_channel");
            final int _cursorIndexOfOrderNum = _cursor.getColumnIndexOrThrow("order_num");
            final YoutubeTypeEntity _result;
            // Only the first matching row is mapped, and any further rows with the same unique_id
            // are ignored. An empty cursor gives null rather than an empty entity.
            if(_cursor.moveToFirst()) {
                _result = new YoutubeTypeEntity();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _result.setId(_tmpId);
                final String _tmpUniqueId;
                _tmpUniqueId = _cursor.getString(_cursorIndexOfUniqueId);
                _result.setUniqueId(_tmpUniqueId);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                _result.setTitle(_tmpTitle);
                final int _tmpIsChannel;
                _tmpIsChannel = _cursor.getInt(_cursorIndexOfIsChannel);
                _result.setIsChannel(_tmpIsChannel);
                final int _tmpOrderNum;
                _tmpOrderNum = _cursor.getInt(_cursorIndexOfOrderNum);
                _result.setOrderNum(_tmpOrderNum);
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
    public void updateOrderNum(int orderNum, String uniqueId) {
        // The statement is obtained before beginTransaction() and handed back after endTransaction(), so it is returned even
        // when binding or execution throws.
        final SupportSQLiteStatement _stmt = updateOrderNumStatement.acquire();
        database.beginTransaction();
        try {
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, orderNum);
            _argIndex = 2;
            // A null uniqueId matches no row, so the update changes nothing but the transaction
            // still commits.
            if (uniqueId == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, uniqueId);
            }
            _stmt.executeUpdateDelete();
            // Reached only if executeUpdateDelete did not throw. endTransaction() in the finally runs either
            // way.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            updateOrderNumStatement.release(_stmt);
        }
    }

    @Override
    public LiveData<List<YoutubeTypeEntity>> observeChannels() {
        final String _sql = "SELECT * FROM youtube_type ORDER BY order_num";
        // The query is acquired once and reused by every recompute. That is why it is not released
        // after each run, unlike the one-shot reads.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return new ComputableLiveData<List<YoutubeTypeEntity>>() {
            // The observer is created on the first compute and kept in this field. The tracker
            // holds it only weakly, so this strong reference is what keeps it registered while the
            // live data is reachable.
            private InvalidationTracker.Observer observer;

            // The shared query is only released once this live data is collected
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            protected List<YoutubeTypeEntity> compute() {
                // The null check makes each live data register exactly one observer, however many
                // times compute runs.
                if (observer == null) {
                    observer = new InvalidationTracker.Observer("youtube_type") {
                        @Override
                        public void onInvalidated(Set<String> tables) {
                            // Any write to youtube_type marks the value stale and triggers another
                            // compute, so subscribers receive a freshly read list ordered by
                            // order_num.
                            invalidate();
                        }
                    };
                    database.getInvalidationTracker().addWeakObserver(observer);
                }
                final Cursor _cursor = database.query(_statement);
                try {
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfUniqueId = _cursor.getColumnIndexOrThrow("unique_id");
                    final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
                    final int _cursorIndexOfIsChannel = _cursor.getColumnIndexOrThrow("is_channel");
                    final int _cursorIndexOfOrderNum = _cursor.getColumnIndexOrThrow("order_num");
                    // The list is presized to the cursor's row count. An empty table yields an
                    // empty list, never null.
                    final List<YoutubeTypeEntity> _result = new ArrayList<YoutubeTypeEntity>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final YoutubeTypeEntity _item;
                        _item = new YoutubeTypeEntity();
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final String _tmpUniqueId;
                        _tmpUniqueId = _cursor.getString(_cursorIndexOfUniqueId);
                        _item.setUniqueId(_tmpUniqueId);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        _item.setTitle(_tmpTitle);
                        final int _tmpIsChannel;
                        _tmpIsChannel = _cursor.getInt(_cursorIndexOfIsChannel);
                        _item.setIsChannel(_tmpIsChannel);
                        final int _tmpOrderNum;
                        _tmpOrderNum = _cursor.getInt(_cursorIndexOfOrderNum);
                        _item.setOrderNum(_tmpOrderNum);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        }.getLiveData();
    }

    @Override
    public List<YoutubeTypeEntity> getAllChannels() {
        // Runs the same query as observeChannels, but once and synchronously on the calling
        // thread. Nothing reuses the statement, so it is released in the finally.
        final String _sql = "SELECT * FROM youtube_type ORDER BY order_num";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfUniqueId = _cursor.getColumnIndexOrThrow("unique_id");
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
            final int _cursorIndexOfIsChannel = _cursor.getColumnIndexOrThrow("is_channel");
            final int _cursorIndexOfOrderNum = _cursor.getColumnIndexOrThrow("order_num");
            final List<YoutubeTypeEntity> _result = new ArrayList<YoutubeTypeEntity>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final YoutubeTypeEntity _item;
                _item = new YoutubeTypeEntity();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpUniqueId;
                _tmpUniqueId = _cursor.getString(_cursorIndexOfUniqueId);
                _item.setUniqueId(_tmpUniqueId);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                _item.setTitle(_tmpTitle);
                final int _tmpIsChannel;
                _tmpIsChannel = _cursor.getInt(_cursorIndexOfIsChannel);
                _item.setIsChannel(_tmpIsChannel);
                final int _tmpOrderNum;
                _tmpOrderNum = _cursor.getInt(_cursorIndexOfOrderNum);
                _item.setOrderNum(_tmpOrderNum);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public long[] insertChannels(List<YoutubeTypeEntity> channels) {
        database.beginTransaction();
        try {
            // If inserting any entity throws, setTransactionSuccessful() is never reached. endTransaction() still runs in the finally.
            final long[] _result = insertionAdapter.insertAndReturnIdsArray(channels);
            database.setTransactionSuccessful();
            // The returned ids line up with the input list by index; for example, three entities
            // give an array of three row ids.
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int updateChannels(List<YoutubeTypeEntity> channels) {
        database.beginTransaction();
        try {
            int _total = 0;
            // setTransactionSuccessful() runs only after the whole list has gone through without an exception.
            _total += updateAdapter.handleMultiple(channels);
            database.setTransactionSuccessful();
            // _total counts the rows the updates matched. An entity whose id has no row adds 0, so
            // a list of four where one is missing returns 3.
            return _total;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteChannel(String uniqueId) {
        // Uses the same acquire-before-transaction and release-after-endTransaction pattern as
        // updateOrderNum.
        final SupportSQLiteStatement _stmt = deleteStatement.acquire();
        database.beginTransaction();
        try {
            int _argIndex = 1;
            // A null uniqueId deletes nothing, since unique_id = NULL never matches, yet the empty
            // transaction still commits.
            if (uniqueId == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, uniqueId);
            }
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteStatement.release(_stmt);
        }
    }
}
