package com.jallavex.app.db;

import b.a.c.b.f_2;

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

/**
 * Defines the concrete schema SQL, the on-open schema check and lazily created DAOs for the six
 * tables.
 */
public class AppDatabase_Impl extends AppDatabase {
  /**
   * The DAO fields are volatile because the getters read them outside the lock.
   */
  private volatile FeedDao _feedDao;

  private volatile CategoryDao _categoryDao;

  private volatile ArticleDao _entryDao;

  private volatile ChannelDao _youtubeTypeDao;

  private volatile YoutubeVideoDao _youtubeVideoDao;

  private volatile YoutubeSearchDao _youtubeSearchDao;

  @Override
  protected b.a.c.a.c_2 e(b.a.c.b.a config) {
    final b.a.c.b.h _openCallback = new b.a.c.b.h(config, new b.a.c.b.h.a(1) {
      // Creates every table and index. The feed table is created before category even though it
      // references it. SQLite accepts this because foreign keys are checked when rows change, not
      // when the table is created.
      @Override
      public void a(b.a.c.a.b_2 _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `feed` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `category_id` INTEGER NOT NULL, `title` TEXT, `feed_url` TEXT, `site_url` TEXT, FOREIGN KEY(`category_id`) REFERENCES `category`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        // These indexes have no IF NOT EXISTS. Running this against a database that already has
        // them fails.
        _db.execSQL("CREATE  INDEX `index_feed_category_id` ON `feed` (`category_id`)");
        // Two feeds cannot share a non-null feed_url. Any number of NULL URLs are still allowed.
        _db.execSQL("CREATE UNIQUE INDEX `index_feed_feed_url` ON `feed` (`feed_url`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `category` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT)");
        // Category titles must be unique. Two default categories with the same title would collide
        // here.
        _db.execSQL("CREATE UNIQUE INDEX `index_category_title` ON `category` (`title`)");
        // Deleting a feed removes its entries. This only takes effect because foreign keys are
        // switched on in d.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `entries` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `feed_id` INTEGER NOT NULL, `title` TEXT, `author` TEXT, `date` TEXT, `date_millis` INTEGER NOT NULL, `url` TEXT, `thumb_url` TEXT, `content` TEXT, `excerpt` TEXT, `is_unread` INTEGER NOT NULL, `is_recent_read` INTEGER NOT NULL, `is_bookmarked` INTEGER NOT NULL, FOREIGN KEY(`feed_id`) REFERENCES `feed`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_entries_feed_id` ON `entries` (`feed_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `youtube_type` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `unique_id` TEXT, `title` TEXT, `is_channel` INTEGER NOT NULL, `order_num` INTEGER NOT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX `index_youtube_type_unique_id` ON `youtube_type` (`unique_id`)");
        // Deleting a youtube_type row removes its videos, again only while foreign keys are on.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `youtube_video` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type_id` INTEGER NOT NULL, `video_id` TEXT, `title` TEXT, `channel` TEXT, `date` TEXT, `date_millis` INTEGER NOT NULL, `duration` TEXT, `views` TEXT, `thumb_url` TEXT, FOREIGN KEY(`type_id`) REFERENCES `youtube_type`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_youtube_video_type_id` ON `youtube_video` (`type_id`)");
        // video_id is the key, so each video is stored at most once in search results.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `youtube_search` (`video_id` TEXT NOT NULL, `title` TEXT, `channel` TEXT, `date` TEXT, `date_millis` INTEGER NOT NULL, `duration` TEXT, `views` TEXT, `thumb_url` TEXT, PRIMARY KEY(`video_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must be the same string as the first hash passed after this callback. Change
        // both together whenever the schema changes.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"22fa37c071f359fd01dac4255b7c936f\")");
      }

      // Drops all six tables, so every stored row is lost.
      @Override
      public void b(b.a.c.a.b_2 _db) {
        _db.execSQL("DROP TABLE IF EXISTS `feed`");
        _db.execSQL("DROP TABLE IF EXISTS `category`");
        _db.execSQL("DROP TABLE IF EXISTS `entries`");
        _db.execSQL("DROP TABLE IF EXISTS `youtube_type`");
        _db.execSQL("DROP TABLE IF EXISTS `youtube_video`");
        _db.execSQL("DROP TABLE IF EXISTS `youtube_search`");
      }

      // Calls a(_db) on each f_2.b_2 in f. That is the same method the seeding callback in
      // AppDatabase overrides. A null f is skipped.
      @Override
      protected void c(b.a.c.a.b_2 _db) {
        if (AppDatabase_Impl.this.f != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.f.size(); _i < _size; _i++) {
            ((f_2.b_2) AppDatabase_Impl.this.f.get(_i)).a(_db);
          }
        }
      }

      @Override
      public void d(b.a.c.a.b_2 _db) {
        AppDatabase_Impl.this.a_4 = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        AppDatabase_Impl.this.l(_db);
        if (AppDatabase_Impl.this.f != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.f.size(); _i < _size; _i++) {
            ((f_2.b_2) AppDatabase_Impl.this.f.get(_i)).b(_db);
          }
        }
      }

      // Rebuilds the expected shape of each table and compares it with the one on disk. Any
      // difference throws IllegalStateException naming the table, with both shapes in the message.
      @Override
      protected void e(b.a.c.a.b_2 _db) {
        // These expectations mirror the CREATE statements in a. Editing one side without the other
        // makes this check throw.
        final HashMap<String, b.a.c.b.m.b_2.a> _columnsFeed = new HashMap<String, b.a.c.b.m.b_2.a>(5);
        _columnsFeed.put("id", new b.a.c.b.m.b_2.a("id", "INTEGER", true, 1));
        _columnsFeed.put("category_id", new b.a.c.b.m.b_2.a("category_id", "INTEGER", true, 0));
        _columnsFeed.put("title", new b.a.c.b.m.b_2.a("title", "TEXT", false, 0));
        _columnsFeed.put("feed_url", new b.a.c.b.m.b_2.a("feed_url", "TEXT", false, 0));
        _columnsFeed.put("site_url", new b.a.c.b.m.b_2.a("site_url", "TEXT", false, 0));
        final HashSet<b.a.c.b.m.b_2.b_3> _foreignKeysFeed = new HashSet<b.a.c.b.m.b_2.b_3>(1);
        _foreignKeysFeed.add(new b.a.c.b.m.b_2.b_3("category", "NO ACTION", "NO ACTION", Arrays.asList("category_id"), Arrays.asList("id")));
        final HashSet<b.a.c.b.m.b_2.d_2> _indicesFeed = new HashSet<b.a.c.b.m.b_2.d_2>(2);
        _indicesFeed.add(new b.a.c.b.m.b_2.d_2("index_feed_category_id", false, Arrays.asList("category_id")));
        _indicesFeed.add(new b.a.c.b.m.b_2.d_2("index_feed_feed_url", true, Arrays.asList("feed_url")));
        final b.a.c.b.m.b_2 _infoFeed = new b.a.c.b.m.b_2("feed", _columnsFeed, _foreignKeysFeed, _indicesFeed);
        final b.a.c.b.m.b_2 _existingFeed = b.a.c.b.m.b_2.a(_db, "feed");
        if (! _infoFeed.equals(_existingFeed)) {
          throw new IllegalStateException("Migration didn't properly handle feed(com.jallavex.app.db.entity.FeedEntity).\n"
                  + " Expected:\n" + _infoFeed + "\n"
                  + " Found:\n" + _existingFeed);
        }
        final HashMap<String, b.a.c.b.m.b_2.a> _columnsCategory = new HashMap<String, b.a.c.b.m.b_2.a>(2);
        _columnsCategory.put("id", new b.a.c.b.m.b_2.a("id", "INTEGER", true, 1));
        _columnsCategory.put("title", new b.a.c.b.m.b_2.a("title", "TEXT", false, 0));
        final HashSet<b.a.c.b.m.b_2.b_3> _foreignKeysCategory = new HashSet<b.a.c.b.m.b_2.b_3>(0);
        final HashSet<b.a.c.b.m.b_2.d_2> _indicesCategory = new HashSet<b.a.c.b.m.b_2.d_2>(1);
        _indicesCategory.add(new b.a.c.b.m.b_2.d_2("index_category_title", true, Arrays.asList("title")));
        final b.a.c.b.m.b_2 _infoCategory = new b.a.c.b.m.b_2("category", _columnsCategory, _foreignKeysCategory, _indicesCategory);
        final b.a.c.b.m.b_2 _existingCategory = b.a.c.b.m.b_2.a(_db, "category");
        if (! _infoCategory.equals(_existingCategory)) {
          throw new IllegalStateException("Migration didn't properly handle category(com.jallavex.app.db.entity.CategoryEntity).\n"
                  + " Expected:\n" + _infoCategory + "\n"
                  + " Found:\n" + _existingCategory);
        }
        final HashMap<String, b.a.c.b.m.b_2.a> _columnsEntries = new HashMap<String, b.a.c.b.m.b_2.a>(13);
        _columnsEntries.put("id", new b.a.c.b.m.b_2.a("id", "INTEGER", true, 1));
        _columnsEntries.put("feed_id", new b.a.c.b.m.b_2.a("feed_id", "INTEGER", true, 0));
        _columnsEntries.put("title", new b.a.c.b.m.b_2.a("title", "TEXT", false, 0));
        _columnsEntries.put("author", new b.a.c.b.m.b_2.a("author", "TEXT", false, 0));
        _columnsEntries.put("date", new b.a.c.b.m.b_2.a("date", "TEXT", false, 0));
        _columnsEntries.put("date_millis", new b.a.c.b.m.b_2.a("date_millis", "INTEGER", true, 0));
        _columnsEntries.put("url", new b.a.c.b.m.b_2.a("url", "TEXT", false, 0));
        _columnsEntries.put("thumb_url", new b.a.c.b.m.b_2.a("thumb_url", "TEXT", false, 0));
        _columnsEntries.put("content", new b.a.c.b.m.b_2.a("content", "TEXT", false, 0));
        _columnsEntries.put("excerpt", new b.a.c.b.m.b_2.a("excerpt", "TEXT", false, 0));
        _columnsEntries.put("is_unread", new b.a.c.b.m.b_2.a("is_unread", "INTEGER", true, 0));
        _columnsEntries.put("is_recent_read", new b.a.c.b.m.b_2.a("is_recent_read", "INTEGER", true, 0));
        _columnsEntries.put("is_bookmarked", new b.a.c.b.m.b_2.a("is_bookmarked", "INTEGER", true, 0));
        final HashSet<b.a.c.b.m.b_2.b_3> _foreignKeysEntries = new HashSet<b.a.c.b.m.b_2.b_3>(1);
        // The second argument matches ON DELETE in the CREATE statement and the third matches ON
        // UPDATE.
        _foreignKeysEntries.add(new b.a.c.b.m.b_2.b_3("feed", "CASCADE", "NO ACTION", Arrays.asList("feed_id"), Arrays.asList("id")));
        final HashSet<b.a.c.b.m.b_2.d_2> _indicesEntries = new HashSet<b.a.c.b.m.b_2.d_2>(1);
        _indicesEntries.add(new b.a.c.b.m.b_2.d_2("index_entries_feed_id", false, Arrays.asList("feed_id")));
        final b.a.c.b.m.b_2 _infoEntries = new b.a.c.b.m.b_2("entries", _columnsEntries, _foreignKeysEntries, _indicesEntries);
        final b.a.c.b.m.b_2 _existingEntries = b.a.c.b.m.b_2.a(_db, "entries");
        if (! _infoEntries.equals(_existingEntries)) {
          throw new IllegalStateException("Migration didn't properly handle entries(com.jallavex.app.db.entity.EntryEntity).\n"
                  + " Expected:\n" + _infoEntries + "\n"
                  + " Found:\n" + _existingEntries);
        }
        final HashMap<String, b.a.c.b.m.b_2.a> _columnsYoutubeType = new HashMap<String, b.a.c.b.m.b_2.a>(5);
        _columnsYoutubeType.put("id", new b.a.c.b.m.b_2.a("id", "INTEGER", true, 1));
        _columnsYoutubeType.put("unique_id", new b.a.c.b.m.b_2.a("unique_id", "TEXT", false, 0));
        _columnsYoutubeType.put("title", new b.a.c.b.m.b_2.a("title", "TEXT", false, 0));
        _columnsYoutubeType.put("is_channel", new b.a.c.b.m.b_2.a("is_channel", "INTEGER", true, 0));
        _columnsYoutubeType.put("order_num", new b.a.c.b.m.b_2.a("order_num", "INTEGER", true, 0));
        final HashSet<b.a.c.b.m.b_2.b_3> _foreignKeysYoutubeType = new HashSet<b.a.c.b.m.b_2.b_3>(0);
        final HashSet<b.a.c.b.m.b_2.d_2> _indicesYoutubeType = new HashSet<b.a.c.b.m.b_2.d_2>(1);
        _indicesYoutubeType.add(new b.a.c.b.m.b_2.d_2("index_youtube_type_unique_id", true, Arrays.asList("unique_id")));
        final b.a.c.b.m.b_2 _infoYoutubeType = new b.a.c.b.m.b_2("youtube_type", _columnsYoutubeType, _foreignKeysYoutubeType, _indicesYoutubeType);
        final b.a.c.b.m.b_2 _existingYoutubeType = b.a.c.b.m.b_2.a(_db, "youtube_type");
        if (! _infoYoutubeType.equals(_existingYoutubeType)) {
          throw new IllegalStateException("Migration didn't properly handle youtube_type(com.jallavex.app.db.entity.YoutubeTypeEntity).\n"
                  + " Expected:\n" + _infoYoutubeType + "\n"
                  + " Found:\n" + _existingYoutubeType);
        }
        final HashMap<String, b.a.c.b.m.b_2.a> _columnsYoutubeVideo = new HashMap<String, b.a.c.b.m.b_2.a>(10);
        _columnsYoutubeVideo.put("id", new b.a.c.b.m.b_2.a("id", "INTEGER", true, 1));
        _columnsYoutubeVideo.put("type_id", new b.a.c.b.m.b_2.a("type_id", "INTEGER", true, 0));
        _columnsYoutubeVideo.put("video_id", new b.a.c.b.m.b_2.a("video_id", "TEXT", false, 0));
        _columnsYoutubeVideo.put("title", new b.a.c.b.m.b_2.a("title", "TEXT", false, 0));
        _columnsYoutubeVideo.put("channel", new b.a.c.b.m.b_2.a("channel", "TEXT", false, 0));
        _columnsYoutubeVideo.put("date", new b.a.c.b.m.b_2.a("date", "TEXT", false, 0));
        _columnsYoutubeVideo.put("date_millis", new b.a.c.b.m.b_2.a("date_millis", "INTEGER", true, 0));
        _columnsYoutubeVideo.put("duration", new b.a.c.b.m.b_2.a("duration", "TEXT", false, 0));
        _columnsYoutubeVideo.put("views", new b.a.c.b.m.b_2.a("views", "TEXT", false, 0));
        _columnsYoutubeVideo.put("thumb_url", new b.a.c.b.m.b_2.a("thumb_url", "TEXT", false, 0));
        final HashSet<b.a.c.b.m.b_2.b_3> _foreignKeysYoutubeVideo = new HashSet<b.a.c.b.m.b_2.b_3>(1);
        _foreignKeysYoutubeVideo.add(new b.a.c.b.m.b_2.b_3("youtube_type", "CASCADE", "NO ACTION", Arrays.asList("type_id"), Arrays.asList("id")));
        final HashSet<b.a.c.b.m.b_2.d_2> _indicesYoutubeVideo = new HashSet<b.a.c.b.m.b_2.d_2>(1);
        _indicesYoutubeVideo.add(new b.a.c.b.m.b_2.d_2("index_youtube_video_type_id", false, Arrays.asList("type_id")));
        final b.a.c.b.m.b_2 _infoYoutubeVideo = new b.a.c.b.m.b_2("youtube_video", _columnsYoutubeVideo, _foreignKeysYoutubeVideo, _indicesYoutubeVideo);
        final b.a.c.b.m.b_2 _existingYoutubeVideo = b.a.c.b.m.b_2.a(_db, "youtube_video");
        if (! _infoYoutubeVideo.equals(_existingYoutubeVideo)) {
          throw new IllegalStateException("Migration didn't properly handle youtube_video(com.jallavex.app.db.entity.YoutubeVideoEntity).\n"
                  + " Expected:\n" + _infoYoutubeVideo + "\n"
                  + " Found:\n" + _existingYoutubeVideo);
        }
        final HashMap<String, b.a.c.b.m.b_2.a> _columnsYoutubeSearch = new HashMap<String, b.a.c.b.m.b_2.a>(8);
        _columnsYoutubeSearch.put("video_id", new b.a.c.b.m.b_2.a("video_id", "TEXT", true, 1));
        _columnsYoutubeSearch.put("title", new b.a.c.b.m.b_2.a("title", "TEXT", false, 0));
        _columnsYoutubeSearch.put("channel", new b.a.c.b.m.b_2.a("channel", "TEXT", false, 0));
        _columnsYoutubeSearch.put("date", new b.a.c.b.m.b_2.a("date", "TEXT", false, 0));
        _columnsYoutubeSearch.put("date_millis", new b.a.c.b.m.b_2.a("date_millis", "INTEGER", true, 0));
        _columnsYoutubeSearch.put("duration", new b.a.c.b.m.b_2.a("duration", "TEXT", false, 0));
        _columnsYoutubeSearch.put("views", new b.a.c.b.m.b_2.a("views", "TEXT", false, 0));
        _columnsYoutubeSearch.put("thumb_url", new b.a.c.b.m.b_2.a("thumb_url", "TEXT", false, 0));
        final HashSet<b.a.c.b.m.b_2.b_3> _foreignKeysYoutubeSearch = new HashSet<b.a.c.b.m.b_2.b_3>(0);
        final HashSet<b.a.c.b.m.b_2.d_2> _indicesYoutubeSearch = new HashSet<b.a.c.b.m.b_2.d_2>(0);
        final b.a.c.b.m.b_2 _infoYoutubeSearch = new b.a.c.b.m.b_2("youtube_search", _columnsYoutubeSearch, _foreignKeysYoutubeSearch, _indicesYoutubeSearch);
        final b.a.c.b.m.b_2 _existingYoutubeSearch = b.a.c.b.m.b_2.a(_db, "youtube_search");
        if (! _infoYoutubeSearch.equals(_existingYoutubeSearch)) {
          throw new IllegalStateException("Migration didn't properly handle youtube_search(com.jallavex.app.db.entity.YoutubeSearchEntity).\n"
                  + " Expected:\n" + _infoYoutubeSearch + "\n"
                  + " Found:\n" + _existingYoutubeSearch);
        }
      }
    }, "22fa37c071f359fd01dac4255b7c936f", "6fbe894d6fcf765f5b7e6394b5aa4569");
    final b.a.c.a.c_2.b_2.a _sqliteConfigBuilder = b.a.c.a.c_2.b_2.a(config.b);
    _sqliteConfigBuilder.c(config.c);
    _sqliteConfigBuilder.b(_openCallback);
    final b.a.c.a.c_2.b_2 _sqliteConfig = _sqliteConfigBuilder.a();
    final b.a.c.a.c_2 _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected b.a.c.b.d_2 d() {
    // Lists every table name. A new table has to be added here as well as in a, b and e.
    return new b.a.c.b.d_2(this, "feed","category","entries","youtube_type","youtube_video","youtube_search");
  }

  /**
   * Each DAO is created once, on first use, and shared afterwards. The other getters follow the
   * same pattern.
   */
  @Override
  public FeedDao getFeedDao() {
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
