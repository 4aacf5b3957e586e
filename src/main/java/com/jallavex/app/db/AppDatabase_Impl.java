/*
 * Concrete Room database for the six tables feed, category, entries, youtube_type, youtube_video
 * and youtube_search. createOpenHelper wires a RoomOpenHelper delegate that creates the schema on
 * first open, drops it, and checks an existing schema against the expected TableInfo. The same
 * delegate turns foreign keys on at every open before forwarding onOpen to the registered
 * callbacks. The invalidation tracker and clearAllTables use the same table list. Each DAO getter
 * creates its implementation once per database object and reuses it.
 */
package com.jallavex.app.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.jallavex.app.db.dao.ArticleDao;
import com.jallavex.app.db.dao.CategoryDao;
import com.jallavex.app.db.dao.CategoryDaoImpl;
import com.jallavex.app.db.dao.ChannelDao;
import com.jallavex.app.db.dao.EntryDaoImpl;
import com.jallavex.app.db.dao.FeedDao;
import com.jallavex.app.db.dao.FeedDaoImpl;
import com.jallavex.app.db.dao.YoutubeSearchDao;
import com.jallavex.app.db.dao.YoutubeSearchDaoImpl;
import com.jallavex.app.db.dao.YoutubeTypeDaoImpl;
import com.jallavex.app.db.dao.YoutubeVideoDao;
import com.jallavex.app.db.dao.YoutubeVideoDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
  /**
   * Each DAO field is volatile so the unlocked read in its getter never sees a half-constructed
   * DAO published by another thread. Each stays null until its getter is first called.
   */
  private volatile FeedDao _feedDao;

  private volatile CategoryDao _categoryDao;

  private volatile ArticleDao _entryDao;

  private volatile ChannelDao _youtubeTypeDao;

  private volatile YoutubeVideoDao _youtubeVideoDao;

  private volatile YoutubeSearchDao _youtubeSearchDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 1 is the schema version handed to SQLite's open helper; a file at a lower version goes
    // through migration, and validateMigration then checks the result.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The feed to category foreign key has NO ACTION on delete, so while foreign keys are on,
        // a category that still has feeds cannot be deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `feed` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `category_id` INTEGER NOT NULL, `title` TEXT, `feed_url` TEXT, `site_url` TEXT, FOREIGN KEY(`category_id`) REFERENCES `category`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        _db.execSQL("CREATE  INDEX `index_feed_category_id` ON `feed` (`category_id`)");
        // The unique indexes here, on category.title and on youtube_type.unique_id reject a second
        // row with the same value, for example two feeds sharing one feed_url.
        _db.execSQL("CREATE UNIQUE INDEX `index_feed_feed_url` ON `feed` (`feed_url`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `category` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT)");
        _db.execSQL("CREATE UNIQUE INDEX `index_category_title` ON `category` (`title`)");
        // Deleting a feed removes its entries. This only takes effect because foreign keys are
        // switched on in onOpen.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `entries` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `feed_id` INTEGER NOT NULL, `title` TEXT, `author` TEXT, `date` TEXT, `date_millis` INTEGER NOT NULL, `url` TEXT, `thumb_url` TEXT, `content` TEXT, `excerpt` TEXT, `is_unread` INTEGER NOT NULL, `is_recent_read` INTEGER NOT NULL, `is_bookmarked` INTEGER NOT NULL, FOREIGN KEY(`feed_id`) REFERENCES `feed`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_entries_feed_id` ON `entries` (`feed_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `youtube_type` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `unique_id` TEXT, `title` TEXT, `is_channel` INTEGER NOT NULL, `order_num` INTEGER NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX `index_youtube_type_unique_id` ON `youtube_type` (`unique_id`)");
        // Deleting a youtube_type row removes its youtube_video rows, the same way entries follow
        // their feed.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `youtube_video` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type_id` INTEGER NOT NULL, `video_id` TEXT, `title` TEXT, `channel` TEXT, `date` TEXT, `date_millis` INTEGER NOT NULL, `duration` TEXT, `views` TEXT, `thumb_url` TEXT, FOREIGN KEY(`type_id`) REFERENCES `youtube_type`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_youtube_video_type_id` ON `youtube_video` (`type_id`)");
        // youtube_search is keyed on the video_id text and has no foreign key, so its rows are
        // independent of youtube_type and a repeated video_id collides with the primary key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `youtube_search` (`video_id` TEXT NOT NULL, `title` TEXT, `channel` TEXT, `date` TEXT, `date_millis` INTEGER NOT NULL, `duration` TEXT, `views` TEXT, `thumb_url` TEXT, PRIMARY KEY(`video_id`))");
        // The table is created with IF NOT EXISTS and filled with INSERT OR REPLACE on the fixed
        // row 42, so running this again still leaves one identity row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // RoomOpenHelper reads this hash back on each open and compares it with the first string
        // passed after the delegate; if they differ, it throws instead of opening.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"22fa37c071f359fd01dac4255b7c936f\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops the same six tables createAllTables makes, so a table added there needs a matching
        // drop here for a rebuild to start from nothing.
        _db.execSQL("DROP TABLE IF EXISTS `feed`");
        _db.execSQL("DROP TABLE IF EXISTS `category`");
        _db.execSQL("DROP TABLE IF EXISTS `entries`");
        _db.execSQL("DROP TABLE IF EXISTS `youtube_type`");
        _db.execSQL("DROP TABLE IF EXISTS `youtube_video`");
        _db.execSQL("DROP TABLE IF EXISTS `youtube_search`");
      }

      // Calls onCreate(_db) on each RoomDatabase.Callback in mCallbacks. That is the same method the seeding callback in
      // AppDatabase overrides. A null mCallbacks is skipped.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set first so the invalidation tracker and the callbacks below work against
        // this connection.
        AppDatabase_Impl.this.mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) AppDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // These expectations mirror the CREATE statements in createAllTables. Editing one side without the other
        // makes this check throw.
        final HashMap<String, TableInfo.Column> _columnsFeed = new HashMap<String, TableInfo.Column>(5);
        // Column arguments are name, affinity, not-null and primary-key position. Here id is
        // INTEGER, NOT NULL and the first key column, while 0 marks a column outside the key.
        _columnsFeed.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsFeed.put("category_id", new TableInfo.Column("category_id", "INTEGER", true, 0));
        _columnsFeed.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsFeed.put("feed_url", new TableInfo.Column("feed_url", "TEXT", false, 0));
        _columnsFeed.put("site_url", new TableInfo.Column("site_url", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFeed = new HashSet<TableInfo.ForeignKey>(1);
        // ForeignKey arguments are the referenced table, the ON DELETE action, the ON UPDATE
        // action, then the local and referenced columns; here both actions are NO ACTION.
        _foreignKeysFeed.add(new TableInfo.ForeignKey("category", "NO ACTION", "NO ACTION", Arrays.asList("category_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesFeed = new HashSet<TableInfo.Index>(2);
        _indicesFeed.add(new TableInfo.Index("index_feed_category_id", false, Arrays.asList("category_id")));
        _indicesFeed.add(new TableInfo.Index("index_feed_feed_url", true, Arrays.asList("feed_url")));
        final TableInfo _infoFeed = new TableInfo("feed", _columnsFeed, _foreignKeysFeed, _indicesFeed);
        // TableInfo.read reads the live table's columns, foreign keys and indexes from the file,
        // and equals compares them with the expectation. For example, an extra column left by a
        // migration (six found against five expected) throws below.
        final TableInfo _existingFeed = TableInfo.read(_db, "feed");
        if (! _infoFeed.equals(_existingFeed)) {
          throw new IllegalStateException("Migration didn't properly handle feed(com.jallavex.app.db.entity.FeedEntity).\n"
                  + " Expected:\n" + _infoFeed + "\n"
                  + " Found:\n" + _existingFeed);
        }
        // category declares no foreign keys of its own; feed's reference to it is checked from the
        // feed side above.
        final HashMap<String, TableInfo.Column> _columnsCategory = new HashMap<String, TableInfo.Column>(2);
        _columnsCategory.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsCategory.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategory = new HashSet<TableInfo.Index>(1);
        _indicesCategory.add(new TableInfo.Index("index_category_title", true, Arrays.asList("title")));
        final TableInfo _infoCategory = new TableInfo("category", _columnsCategory, _foreignKeysCategory, _indicesCategory);
        final TableInfo _existingCategory = TableInfo.read(_db, "category");
        if (! _infoCategory.equals(_existingCategory)) {
          throw new IllegalStateException("Migration didn't properly handle category(com.jallavex.app.db.entity.CategoryEntity).\n"
                  + " Expected:\n" + _infoCategory + "\n"
                  + " Found:\n" + _existingCategory);
        }
        // There are thirteen columns. id, feed_id, date_millis and the three is_ flags are INTEGER
        // NOT NULL, and every other column is nullable TEXT.
        final HashMap<String, TableInfo.Column> _columnsEntries = new HashMap<String, TableInfo.Column>(13);
        _columnsEntries.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsEntries.put("feed_id", new TableInfo.Column("feed_id", "INTEGER", true, 0));
        _columnsEntries.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsEntries.put("author", new TableInfo.Column("author", "TEXT", false, 0));
        _columnsEntries.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        _columnsEntries.put("date_millis", new TableInfo.Column("date_millis", "INTEGER", true, 0));
        _columnsEntries.put("url", new TableInfo.Column("url", "TEXT", false, 0));
        _columnsEntries.put("thumb_url", new TableInfo.Column("thumb_url", "TEXT", false, 0));
        _columnsEntries.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        _columnsEntries.put("excerpt", new TableInfo.Column("excerpt", "TEXT", false, 0));
        _columnsEntries.put("is_unread", new TableInfo.Column("is_unread", "INTEGER", true, 0));
        _columnsEntries.put("is_recent_read", new TableInfo.Column("is_recent_read", "INTEGER", true, 0));
        _columnsEntries.put("is_bookmarked", new TableInfo.Column("is_bookmarked", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEntries = new HashSet<TableInfo.ForeignKey>(1);
        // CASCADE comes first because it is the delete action, matching ON DELETE CASCADE on
        // entries.feed_id.
        _foreignKeysEntries.add(new TableInfo.ForeignKey("feed", "CASCADE", "NO ACTION", Arrays.asList("feed_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesEntries = new HashSet<TableInfo.Index>(1);
        _indicesEntries.add(new TableInfo.Index("index_entries_feed_id", false, Arrays.asList("feed_id")));
        final TableInfo _infoEntries = new TableInfo("entries", _columnsEntries, _foreignKeysEntries, _indicesEntries);
        final TableInfo _existingEntries = TableInfo.read(_db, "entries");
        if (! _infoEntries.equals(_existingEntries)) {
          throw new IllegalStateException("Migration didn't properly handle entries(com.jallavex.app.db.entity.EntryEntity).\n"
                  + " Expected:\n" + _infoEntries + "\n"
                  + " Found:\n" + _existingEntries);
        }
        // The index on unique_id must be present with unique set to true; a plain index of the
        // same name would not compare equal.
        final HashMap<String, TableInfo.Column> _columnsYoutubeType = new HashMap<String, TableInfo.Column>(5);
        _columnsYoutubeType.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsYoutubeType.put("unique_id", new TableInfo.Column("unique_id", "TEXT", false, 0));
        _columnsYoutubeType.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsYoutubeType.put("is_channel", new TableInfo.Column("is_channel", "INTEGER", true, 0));
        _columnsYoutubeType.put("order_num", new TableInfo.Column("order_num", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysYoutubeType = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesYoutubeType = new HashSet<TableInfo.Index>(1);
        _indicesYoutubeType.add(new TableInfo.Index("index_youtube_type_unique_id", true, Arrays.asList("unique_id")));
        final TableInfo _infoYoutubeType = new TableInfo("youtube_type", _columnsYoutubeType, _foreignKeysYoutubeType, _indicesYoutubeType);
        final TableInfo _existingYoutubeType = TableInfo.read(_db, "youtube_type");
        if (! _infoYoutubeType.equals(_existingYoutubeType)) {
          throw new IllegalStateException("Migration didn't properly handle youtube_type(com.jallavex.app.db.entity.YoutubeTypeEntity).\n"
                  + " Expected:\n" + _infoYoutubeType + "\n"
                  + " Found:\n" + _existingYoutubeType);
        }
        final HashMap<String, TableInfo.Column> _columnsYoutubeVideo = new HashMap<String, TableInfo.Column>(10);
        _columnsYoutubeVideo.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsYoutubeVideo.put("type_id", new TableInfo.Column("type_id", "INTEGER", true, 0));
        _columnsYoutubeVideo.put("video_id", new TableInfo.Column("video_id", "TEXT", false, 0));
        _columnsYoutubeVideo.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsYoutubeVideo.put("channel", new TableInfo.Column("channel", "TEXT", false, 0));
        _columnsYoutubeVideo.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        _columnsYoutubeVideo.put("date_millis", new TableInfo.Column("date_millis", "INTEGER", true, 0));
        _columnsYoutubeVideo.put("duration", new TableInfo.Column("duration", "TEXT", false, 0));
        _columnsYoutubeVideo.put("views", new TableInfo.Column("views", "TEXT", false, 0));
        _columnsYoutubeVideo.put("thumb_url", new TableInfo.Column("thumb_url", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysYoutubeVideo = new HashSet<TableInfo.ForeignKey>(1);
        // Records the ON DELETE CASCADE from youtube_video.type_id to youtube_type.id.
        _foreignKeysYoutubeVideo.add(new TableInfo.ForeignKey("youtube_type", "CASCADE", "NO ACTION", Arrays.asList("type_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesYoutubeVideo = new HashSet<TableInfo.Index>(1);
        _indicesYoutubeVideo.add(new TableInfo.Index("index_youtube_video_type_id", false, Arrays.asList("type_id")));
        final TableInfo _infoYoutubeVideo = new TableInfo("youtube_video", _columnsYoutubeVideo, _foreignKeysYoutubeVideo, _indicesYoutubeVideo);
        final TableInfo _existingYoutubeVideo = TableInfo.read(_db, "youtube_video");
        if (! _infoYoutubeVideo.equals(_existingYoutubeVideo)) {
          throw new IllegalStateException("Migration didn't properly handle youtube_video(com.jallavex.app.db.entity.YoutubeVideoEntity).\n"
                  + " Expected:\n" + _infoYoutubeVideo + "\n"
                  + " Found:\n" + _existingYoutubeVideo);
        }
        final HashMap<String, TableInfo.Column> _columnsYoutubeSearch = new HashMap<String, TableInfo.Column>(8);
        // This is the only table whose primary key is text: video_id is key position 1 and NOT
        // NULL, with no integer id column.
        _columnsYoutubeSearch.put("video_id", new TableInfo.Column("video_id", "TEXT", true, 1));
        _columnsYoutubeSearch.put("title", new TableInfo.Column("title", "TEXT", false, 0));
        _columnsYoutubeSearch.put("channel", new TableInfo.Column("channel", "TEXT", false, 0));
        _columnsYoutubeSearch.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        _columnsYoutubeSearch.put("date_millis", new TableInfo.Column("date_millis", "INTEGER", true, 0));
        _columnsYoutubeSearch.put("duration", new TableInfo.Column("duration", "TEXT", false, 0));
        _columnsYoutubeSearch.put("views", new TableInfo.Column("views", "TEXT", false, 0));
        _columnsYoutubeSearch.put("thumb_url", new TableInfo.Column("thumb_url", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysYoutubeSearch = new HashSet<TableInfo.ForeignKey>(0);
        // youtube_search has no secondary index, so any index added to it by a migration would
        // fail this comparison.
        final HashSet<TableInfo.Index> _indicesYoutubeSearch = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoYoutubeSearch = new TableInfo("youtube_search", _columnsYoutubeSearch, _foreignKeysYoutubeSearch, _indicesYoutubeSearch);
        final TableInfo _existingYoutubeSearch = TableInfo.read(_db, "youtube_search");
        if (! _infoYoutubeSearch.equals(_existingYoutubeSearch)) {
          throw new IllegalStateException("Migration didn't properly handle youtube_search(com.jallavex.app.db.entity.YoutubeSearchEntity).\n"
                  + " Expected:\n" + _infoYoutubeSearch + "\n"
                  + " Found:\n" + _existingYoutubeSearch);
        }
      }
    }, "22fa37c071f359fd01dac4255b7c936f", "6fbe894d6fcf765f5b7e6394b5aa4569");
    // Wraps the delegate in an open-helper configuration under config.name, the file name given to
    // the builder. Nothing is opened here; the delegate runs when the helper first opens the file.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
    _sqliteConfigBuilder.name(config.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Lists every table name. A new table has to be added here as well as in createAllTables, dropAllTables and validateMigration.
    return new InvalidationTracker(this, "feed","category","entries","youtube_type","youtube_video","youtube_search");
  }

  /**
   * Empties every table in one transaction. Foreign keys are checked only at commit, so the
   * order of the deletes does not matter.
   */
  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    super.beginTransaction();
    try {
      // defer_foreign_keys lasts only until this transaction ends, so the connection's normal
      // immediate checking returns afterwards.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `feed`");
      _db.execSQL("DELETE FROM `category`");
      _db.execSQL("DELETE FROM `entries`");
      _db.execSQL("DELETE FROM `youtube_type`");
      _db.execSQL("DELETE FROM `youtube_video`");
      _db.execSQL("DELETE FROM `youtube_search`");
      super.setTransactionSuccessful();
    } finally {
      // Ends the transaction even when a delete throws; without setTransactionSuccessful having
      // run, every delete is rolled back and the tables are left as they were.
      super.endTransaction();
    }
  }

  @Override
  public FeedDao getFeedDao() {
    // Double-checked locking: the first null check skips the lock once the DAO exists, and the
    // second, inside the lock, stops two threads that both saw null from building two DAOs.
    if (_feedDao != null) {
      return _feedDao;
    } else {
      synchronized(this) {
        if(_feedDao == null) {
          _feedDao = new FeedDaoImpl(this);
        }
        return _feedDao;
      }
    }
  }

  @Override
  public CategoryDao getCategoryDao() {
    // Same pattern as getFeedDao, locking on this database, so all six getters share one monitor.
    if (_categoryDao != null) {
      return _categoryDao;
    } else {
      synchronized(this) {
        if(_categoryDao == null) {
          _categoryDao = new CategoryDaoImpl(this);
        }
        return _categoryDao;
      }
    }
  }

  @Override
  public ArticleDao getEntryDao() {
    // Returns an EntryDaoImpl under the ArticleDao type, one instance per database object.
    if (_entryDao != null) {
      return _entryDao;
    } else {
      synchronized(this) {
        if(_entryDao == null) {
          _entryDao = new EntryDaoImpl(this);
        }
        return _entryDao;
      }
    }
  }

  @Override
  public ChannelDao getYoutubeTypeDao() {
    // Returns a YoutubeTypeDaoImpl under the ChannelDao type, built once and then reused.
    if (_youtubeTypeDao != null) {
      return _youtubeTypeDao;
    } else {
      synchronized(this) {
        if(_youtubeTypeDao == null) {
          _youtubeTypeDao = new YoutubeTypeDaoImpl(this);
        }
        return _youtubeTypeDao;
      }
    }
  }

  @Override
  public YoutubeVideoDao getYoutubeVideoDao() {
    if (_youtubeVideoDao != null) {
      return _youtubeVideoDao;
    } else {
      synchronized(this) {
        if(_youtubeVideoDao == null) {
          _youtubeVideoDao = new YoutubeVideoDaoImpl(this);
        }
        return _youtubeVideoDao;
      }
    }
  }

  @Override
  public YoutubeSearchDao getYoutubeSearchDao() {
    if (_youtubeSearchDao != null) {
      return _youtubeSearchDao;
    } else {
      synchronized(this) {
        if(_youtubeSearchDao == null) {
          _youtubeSearchDao = new YoutubeSearchDaoImpl(this);
        }
        return _youtubeSearchDao;
      }
    }
  }
}
