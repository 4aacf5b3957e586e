/*
 * Stand-in for android.arch.paging (Paging 1.0), which no registry here serves: a small working
 * replacement with only the members this app and Room 1.1.1's LimitOffsetDataSource use.
 */
package android.arch.paging;

import android.support.v7.util.AdapterListUpdateCallback;
import android.support.v7.util.DiffUtil;
import android.support.v7.util.ListUpdateCallback;
import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * Shows the current PagedList in a RecyclerView adapter: reading an item loads around it, appended
 * pages are inserted, and a new list is diffed against the old one.
 */
public class AsyncPagedListDiffer<T> {

    private final ListUpdateCallback updateCallback;
    private final DiffUtil.ItemCallback<T> diffCallback;
    private PagedList<T> currentList;
    private int lastAccessIndex;

    private final PagedList.Callback pagedListCallback = new PagedList.Callback() {
        @Override
        public void onInserted(int position, int count) {
            updateCallback.onInserted(position, count);
        }
    };

    public AsyncPagedListDiffer(RecyclerView.Adapter adapter, DiffUtil.ItemCallback<T> diffCallback) {
        this.updateCallback = new AdapterListUpdateCallback(adapter);
        this.diffCallback = diffCallback;
    }

    public T getItem(int index) {
        lastAccessIndex = index;
        currentList.loadAround(index);
        return currentList.get(index);
    }

    public int getItemCount() {
        return currentList == null ? 0 : currentList.size();
    }

    public PagedList<T> getCurrentList() {
        return currentList;
    }

    public void submitList(final PagedList<T> pagedList) {
        if (pagedList == currentList) {
            return;
        }
        PagedList<T> previous = currentList;
        if (previous != null) {
            previous.removeWeakCallback(pagedListCallback);
        }
        currentList = pagedList;
        if (pagedList != null) {
            pagedList.addWeakCallback(pagedListCallback);
        }
        if (previous == null || pagedList == null) {
            if (previous != null && !previous.isEmpty()) {
                updateCallback.onRemoved(0, previous.size());
            } else if (pagedList != null && !pagedList.isEmpty()) {
                updateCallback.onInserted(0, pagedList.size());
            }
            return;
        }
        final List<T> oldItems = previous.snapshot();
        final List<T> newItems = pagedList.snapshot();
        DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldItems.size();
            }

            @Override
            public int getNewListSize() {
                return newItems.size();
            }

            @Override
            public boolean areItemsTheSame(int oldPosition, int newPosition) {
                return diffCallback.areItemsTheSame(oldItems.get(oldPosition), newItems.get(newPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldPosition, int newPosition) {
                return diffCallback.areContentsTheSame(oldItems.get(oldPosition), newItems.get(newPosition));
            }
        }).dispatchUpdatesTo(updateCallback);
        // As the real differ does, the new list loads around the position last read in the old one,
        // so that a page that is due (e.g. at the end of the list) is loaded without a new read.
        lastAccessIndex = Math.max(0, Math.min(lastAccessIndex, pagedList.size() - 1));
        if (!pagedList.isEmpty()) {
            pagedList.loadAround(lastAccessIndex);
        }
    }
}
