/*
 * Stand-in for android.arch.paging (Paging 1.0), which no registry here serves: a small working
 * replacement with only the members this app and Room 1.1.1's LimitOffsetDataSource use.
 */
package android.arch.paging;

import java.util.List;

/** A DataSource whose items are addressed by their position, as Room's queries are. */
public abstract class PositionalDataSource<T> extends DataSource<Integer, T> {

    public static class LoadInitialParams {
        public final int requestedStartPosition;
        public final int requestedLoadSize;
        public final int pageSize;
        public final boolean placeholdersEnabled;

        public LoadInitialParams(int requestedStartPosition, int requestedLoadSize, int pageSize,
                                 boolean placeholdersEnabled) {
            this.requestedStartPosition = requestedStartPosition;
            this.requestedLoadSize = requestedLoadSize;
            this.pageSize = pageSize;
            this.placeholdersEnabled = placeholdersEnabled;
        }
    }

    public static class LoadRangeParams {
        public final int startPosition;
        public final int loadSize;

        public LoadRangeParams(int startPosition, int loadSize) {
            this.startPosition = startPosition;
            this.loadSize = loadSize;
        }
    }

    public abstract static class LoadInitialCallback<T> {
        public abstract void onResult(List<T> data, int position, int totalCount);
    }

    public abstract static class LoadRangeCallback<T> {
        public abstract void onResult(List<T> data);
    }

    public abstract void loadInitial(LoadInitialParams params, LoadInitialCallback<T> callback);

    public abstract void loadRange(LoadRangeParams params, LoadRangeCallback<T> callback);

    /** The first position to load: the requested one, moved back so that a full page fits. */
    public static int computeInitialLoadPosition(LoadInitialParams params, int totalCount) {
        int position = params.requestedStartPosition;
        int pageStart = position / params.pageSize * params.pageSize;
        int lastPageStart = Math.max(0, (totalCount - params.requestedLoadSize + params.pageSize - 1)
                / params.pageSize * params.pageSize);
        return Math.max(0, Math.min(pageStart, lastPageStart));
    }

    public static int computeInitialLoadSize(LoadInitialParams params, int initialLoadPosition,
                                             int totalCount) {
        return Math.min(totalCount - initialLoadPosition, params.requestedLoadSize);
    }
}
