/*
 * Lets the user reorder the stored YouTube channels by dragging them in a list. onActivityCreated
 * has the view model load the channels and observes the result, turning each channel into an
 * (index, title) pair for the adapter. onCreateView builds the drag list and its listener. When a
 * drag ends at a new position, a background task reloads the channels from the repository and
 * saves each row's current position as that channel's order number. The adapter is shared by the
 * observer, the listener and that task; it exists in time because the fragment lifecycle runs
 * onCreateView before onActivityCreated.
 */
package com.jallavex.app.ui.fragments;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;

import com.jallavex.app.MyApplication;
import com.jallavex.app.R;
import com.jallavex.app.TaskExecutors;
import com.jallavex.app.ui.adapter.DraggableItemAdapter;
import com.jallavex.app.db.ContentRepository;
import com.jallavex.app.db.entity.YoutubeTypeEntity;
import com.jallavex.app.viewmodel.YoutubeViewModel;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.List;

public class YoutubeTypeManagerFrag extends Fragment {
    /**
     * Created in onCreateView and filled by the observer; its item ids are indexes into the loaded
     * channel list, not database ids.
     */
    private DraggableItemAdapter adapter;


    private void observeTypes(YoutubeViewModel viewModel) {
        viewModel.getChannelsData().observe(this, channels -> {
            // A null emission is ignored, so the list keeps its previous items.
            if (channels == null) return;

            final ArrayList<Pair<Long, String>> items = new ArrayList<>();
            long id = 0;

            // Each item's id is its index in the loaded list.
            for (int i = 0; i < channels.size(); i++) {
                // The drag handler uses these ids as indexes into repository.getAllChannels(), so
                // both lists must give the channels in the same order.
                items.add(new Pair<>(id++, channels.get(i).getTitle()));
            }

            // Replaces the adapter's whole list, so each new emission redraws every row with fresh
            // index ids.
            adapter.setItemList(items);
        });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The view model is scoped to this fragment, so it is reused across configuration changes
        // rather than shared with other screens.
        YoutubeViewModel viewModel = ViewModelProviders.of(this).get(YoutubeViewModel.class);
        viewModel.loadChannels();
        observeTypes(viewModel);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_youtube_manager, container, false);
        DragListView dragListView = view.findViewById(R.id.drag_list_view);

        adapter = new DraggableItemAdapter(getActivity(), R.id.drag_handle, true);

        dragListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        dragListView.setAdapter(adapter, true);
        // Drags are vertical only, which suits a single-column reorder list.
        dragListView.setCanDragHorizontally(false);
        // The floating row shown during a drag is built from list_item_draggable by
        // CustomDragItem.
        dragListView.setCustomDragItem(new YoutubeTypeManagerFrag.CustomDragItem(getActivity(), R.layout.list_item_draggable));

        dragListView.setDragListListener(new DragListView.DragListListener() {
            @Override
            public void onItemDragStarted(int itemPosition) {


            }

            @Override
            public void onItemDragging(int itemPosition, float x, float y) {

            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // Dropping an item where it started writes nothing.
                if (fromPosition == toPosition) return;

                // Repository reads and writes run on a background executor rather than the UI
                // thread.
                TaskExecutors executors = new TaskExecutors();
                executors.getBackgroundExecutor().execute(() -> {
                    try {
                        // Checked inside the task because the fragment may have been detached by
                        // the time it runs.
                        if (getActivity() == null) return;

                        ContentRepository repository = ((MyApplication) getActivity().getApplicationContext()).getRepository();
                        List<YoutubeTypeEntity> types = repository.getAllChannels();
                        // The adapter already holds the dropped order, so position is the new rank
                        // and the id is the original index.
                        int count = adapter.getItemCount();

                        // Store the new order: the item id maps back to the stored entity.
                        for (int position = 0; position < count; position++) {
                            long id = adapter.getItemId(position);
                            // For example, if the channel loaded at index 2 is dragged to the top,
                            // position 0 has id 2, so types.get(2) gets order number 0.
                            YoutubeTypeEntity entity = types.get((int) id);

                            repository.updateOrderNum(position, entity.getUniqueId());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        });

        return view;
    }


    /**
     * Builds the floating view that follows the finger while a row is dragged.
     */
    private static class CustomDragItem extends DragItem {
        Context context;

        CustomDragItem(Context context, int layoutId) {
            super(context, layoutId);
            this.context = context;
        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {
            // Copies the pressed row's text onto the floating view so the dragged item shows the
            // same title.
            CharSequence text = ((TextView) clickedView.findViewById(R.id.text)).getText();

            ((TextView) dragView.findViewById(R.id.text)).setText(text);
            // A solid background keeps the floating view from showing the rows beneath it.
            dragView.setBackgroundColor(ContextCompat.getColor(context, R.color.list_item_background));
        }

    }
}
