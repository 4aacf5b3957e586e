/*
 * Holds the app's single Room database. getInstance builds it once under a class lock. When the
 * database is first created, a callback seeds it with categories, feeds and YouTube entries parsed
 * from a bundled JSON asset. Readiness is published through dbExists. It is set either because the
 * database file already existed when the singleton was built, or after the seeding transaction
 * finishes. The six abstract getters are the DAO entry points that AppDatabase_Impl fills in.
 */
package com.jallavex.app.db;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;

import com.jallavex.app.TaskExecutors;
import com.jallavex.app.db.dao.ArticleDao;
import com.jallavex.app.db.dao.CategoryDao;
import com.jallavex.app.db.dao.ChannelDao;
import com.jallavex.app.db.dao.FeedDao;
import com.jallavex.app.db.dao.YoutubeSearchDao;
import com.jallavex.app.db.dao.YoutubeVideoDao;
import com.jallavex.app.db.entity.Category;
import com.jallavex.app.db.entity.FeedLink;
import com.jallavex.app.db.entity.YoutubeTypeEntity;
import com.jallavex.app.util.ThemeUtils;

import java.util.List;

public abstract class AppDatabase extends RoomDatabase {

    /**
     * Only ever posted TRUE; on a first launch it stays unset until seeding succeeds.
     */
    private final MutableLiveData<Boolean> dbExists = new MutableLiveData<>();
    private static volatile AppDatabase instance;
    public abstract FeedDao getFeedDao();

    public abstract CategoryDao getCategoryDao();

    public abstract ArticleDao getEntryDao();

    public abstract ChannelDao getYoutubeTypeDao();

    public abstract YoutubeVideoDao getYoutubeVideoDao();

    public abstract YoutubeSearchDao getYoutubeSearchDao();

    /**
     * Uses postValue rather than setValue because the seeding task calls this off the main thread.
     */
    private void setReady() {
        // marks the database as ready
        dbExists.postValue(Boolean.TRUE);
    }

    private void checkDatabaseFile(Context context) {
        // build() does not open the file, so on a first launch the file is still absent here and
        // readiness comes from the seeding callback instead.
        if (context.getDatabasePath("myApp.db").exists()) {
            setReady();
        }
    }

    private static AppDatabase buildDatabase(final Context context, final TaskExecutors executors) {
        RoomDatabase.Builder builder = Room.databaseBuilder(context, AppDatabase.class, "myApp.db");
        builder.addCallback(new RoomDatabase.Callback() { // sets default categories and feeds when db is created
            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                super.onCreate(db);
                executors.getBackgroundExecutor().execute(() -> { // execute the following code in background
                    try {
                        String jsonDefaultFeeds = ThemeUtils.readAsset(context, "default_feeds.json");
                        // By the time onCreate fires, getInstance has already assigned instance,
                        // so this returns the same singleton rather than building a second
                        // database.
                        AppDatabase database = AppDatabase.getInstance(context, executors);
                        List<Category> categories = DefaultDataParser.parseCategories(jsonDefaultFeeds);
                        List<FeedLink> feeds = DefaultDataParser.parseFeeds(jsonDefaultFeeds);
                        List<YoutubeTypeEntity> types = DefaultDataParser.parseYoutubeTypes(jsonDefaultFeeds);
                        populateDefaults(database, categories, feeds, types);
                        database.setReady();
                    } catch (Exception e) {
                        // Any failure ends here, such as a missing asset, malformed JSON or a
                        // constraint violation. setReady is then skipped, and the rolled-back
                        // transaction leaves no partial defaults.
                        e.printStackTrace();
                    }
                });
            }
        });
        return (AppDatabase) builder.build();
    }

    public static AppDatabase getInstance(final Context context, final TaskExecutors executors) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // The application context is kept so the singleton does not hold an Activity.
                    // executors is used only on this first call; later calls ignore it.
                    instance = buildDatabase(context.getApplicationContext(), executors);
                    instance.checkDatabaseFile(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private static void populateDefaults(final AppDatabase db, final List<Category> categories, final List<FeedLink> feeds, final List<YoutubeTypeEntity> types) {
        // Categories go in first because feed.category_id references category.id and foreign keys
        // are on, so feeds inserted before their categories would fail. runInTransaction commits
        // all three lists together or none of them.
        db.runInTransaction(() -> {
            db.getCategoryDao().insertCategories(categories);
            db.getFeedDao().insertFeeds(feeds);
            db.getYoutubeTypeDao().insertChannels(types);
        });
    }
}
