/*
 * Stand-in for android.arch.paging (Paging 1.0), which no registry here serves: a small working
 * replacement with only the members this app and Room 1.1.1's LimitOffsetDataSource use.
 */
package android.arch.paging;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * The items loaded so far from one DataSource. The first page is loaded when the list is made;
 * {@link #loadAround} loads the next page on the fetch executor once an item within the prefetch
 * distance of the end is read, and the list grows on the main thread.
 */
public class PagedList<T> extends AbstractList<T> {

    public static class Config {
        public final int pageSize;
        public final int prefetchDistance;
        public final boolean enablePlaceholders;
        public final int initialLoadSizeHint;

        Config(int pageSize, int prefetchDistance, boolean enablePlaceholders, int initialLoadSizeHint) {
            this.pageSize = pageSize;
            this.prefetchDistance = prefetchDistance;
            this.enablePlaceholders = enablePlaceholders;
            this.initialLoadSizeHint = initialLoadSizeHint;
        }

        public static final class Builder {
            private int pageSize = -1;
            private int prefetchDistance = -1;
            private boolean enablePlaceholders = true;
            private int initialLoadSizeHint = -1;

            public Builder setPageSize(int pageSize) {
                this.pageSize = pageSize;
                return this;
            }

            public Builder setPrefetchDistance(int prefetchDistance) {
                this.prefetchDistance = prefetchDistance;
                return this;
            }

            public Builder setEnablePlaceholders(boolean enablePlaceholders) {
                this.enablePlaceholders = enablePlaceholders;
                return this;
            }

            public Builder setInitialLoadSizeHint(int initialLoadSizeHint) {
                this.initialLoadSizeHint = initialLoadSizeHint;
                return this;
            }

            public Config build() {
                if (pageSize < 1) {
                    throw new IllegalArgumentException("Page size must be a positive number");
                }
                return new Config(pageSize, prefetchDistance < 0 ? pageSize : prefetchDistance,
                        enablePlaceholders, initialLoadSizeHint < 0 ? pageSize * 3 : initialLoadSizeHint);
            }
        }
    }

    /** Told when the list holds no item, and when its last item has been loaded and read. */
    public abstract static class BoundaryCallback<T> {
        public void onZeroItemsLoaded() {
        }

        public void onItemAtFrontLoaded(T itemAtFront) {
        }

        public void onItemAtEndLoaded(T itemAtEnd) {
        }
    }

    /** Told on the main thread when items are appended. */
    public abstract static class Callback {
        public abstract void onInserted(int position, int count);
    }

    private final PositionalDataSource<T> dataSource;
    private final Config config;
    private final Executor fetchExecutor;
    private final BoundaryCallback<T> boundaryCallback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<T> items = new ArrayList<>();
    private final List<WeakReference<Callback>> callbacks = new CopyOnWriteArrayList<>();
    private int totalCount;
    private boolean loading;
    private boolean endSignalled;
    private volatile boolean detached;

    /** Loads the first page on the calling thread, as the real list does on the fetch executor. */
    PagedList(PositionalDataSource<T> dataSource, Config config, Executor fetchExecutor,
              BoundaryCallback<T> boundaryCallback) {
        this.dataSource = dataSource;
        this.config = config;
        this.fetchExecutor = fetchExecutor;
        this.boundaryCallback = boundaryCallback;
        // Told here rather than asked on each read: asking a Room source reads its database.
        dataSource.addInvalidatedCallback(() -> detached = true);
        dataSource.loadInitial(new PositionalDataSource.LoadInitialParams(0,
                        config.initialLoadSizeHint, config.pageSize, false),
                new PositionalDataSource.LoadInitialCallback<T>() {
                    @Override
                    public void onResult(List<T> data, int position, int count) {
                        items.addAll(data);
                        totalCount = count;
                    }
                });
        if (items.isEmpty() && boundaryCallback != null) {
            mainHandler.post(boundaryCallback::onZeroItemsLoaded);
        }
    }

    @Override
    public T get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    public DataSource<?, T> getDataSource() {
        return dataSource;
    }

    public Config getConfig() {
        return config;
    }

    public List<T> snapshot() {
        return Collections.unmodifiableList(new ArrayList<>(items));
    }

    public void addWeakCallback(Callback callback) {
        callbacks.add(new WeakReference<>(callback));
    }

    public void removeWeakCallback(Callback callback) {
        for (WeakReference<Callback> reference : callbacks) {
            if (reference.get() == null || reference.get() == callback) {
                callbacks.remove(reference);
            }
        }
    }

    /** Called on the main thread when the item at index is read. */
    public void loadAround(int index) {
        if (index < items.size() - config.prefetchDistance || loading || detached) {
            return;
        }
        if (items.size() >= totalCount) {
            if (!endSignalled && boundaryCallback != null && !items.isEmpty()) {
                endSignalled = true;
                boundaryCallback.onItemAtEndLoaded(items.get(items.size() - 1));
            }
            return;
        }
        loading = true;
        final int start = items.size();
        fetchExecutor.execute(() -> dataSource.loadRange(
                new PositionalDataSource.LoadRangeParams(start, config.pageSize),
                new PositionalDataSource.LoadRangeCallback<T>() {
                    @Override
                    public void onResult(List<T> data) {
                        mainHandler.post(() -> append(start, data));
                    }
                }));
    }

    private void append(int start, List<T> data) {
        loading = false;
        if (start != items.size() || detached) {
            return;
        }
        if (data.isEmpty()) {
            totalCount = items.size();
            return;
        }
        items.addAll(data);
        for (WeakReference<Callback> reference : callbacks) {
            Callback callback = reference.get();
            if (callback != null) {
                callback.onInserted(start, data.size());
            }
        }
    }
}
