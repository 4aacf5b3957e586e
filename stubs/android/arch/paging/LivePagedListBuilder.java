/*
 * Stand-in for android.arch.paging (Paging 1.0), which no registry here serves: a small working
 * replacement with only the members this app and Room 1.1.1's LimitOffsetDataSource use.
 */
package android.arch.paging;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;

import java.util.concurrent.Executor;

/**
 * Builds a LiveData of PagedLists: while observed, it makes a list from a new DataSource on the
 * fetch executor, and makes a new one each time that DataSource is invalidated.
 */
public final class LivePagedListBuilder<Key, Value> {

    private final DataSource.Factory<Key, Value> dataSourceFactory;
    private final PagedList.Config config;
    private Executor fetchExecutor;
    private PagedList.BoundaryCallback<Value> boundaryCallback;

    public LivePagedListBuilder(DataSource.Factory<Key, Value> dataSourceFactory, PagedList.Config config) {
        this.dataSourceFactory = dataSourceFactory;
        this.config = config;
    }

    public LivePagedListBuilder(DataSource.Factory<Key, Value> dataSourceFactory, int pageSize) {
        this(dataSourceFactory, new PagedList.Config.Builder().setPageSize(pageSize).build());
    }

    public LivePagedListBuilder<Key, Value> setFetchExecutor(Executor fetchExecutor) {
        this.fetchExecutor = fetchExecutor;
        return this;
    }

    public LivePagedListBuilder<Key, Value> setBoundaryCallback(PagedList.BoundaryCallback<Value> boundaryCallback) {
        this.boundaryCallback = boundaryCallback;
        return this;
    }

    public LiveData<PagedList<Value>> build() {
        if (fetchExecutor == null) {
            throw new IllegalStateException("A fetch executor is required");
        }
        return new ComputableLiveData<PagedList<Value>>(fetchExecutor) {
            @Override
            protected PagedList<Value> compute() {
                PagedList<Value> list;
                DataSource<Key, Value> dataSource;
                do {
                    dataSource = dataSourceFactory.create();
                    dataSource.addInvalidatedCallback(this::invalidate);
                    list = new PagedList<>((PositionalDataSource<Value>) dataSource, config, fetchExecutor,
                            boundaryCallback);
                } while (dataSource.isInvalid());
                return list;
            }
        }.getLiveData();
    }
}
