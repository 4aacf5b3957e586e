/*
 * Backs a reorderable list of titled rows, each an id and title pair held in the drag library's
 * mItemList. Each row shows its title and a delete button. Confirming the dialog fetches all
 * channels from the repository on a background executor and deletes the one at index itemId. The
 * drag handle id and the long-press flag given to the constructor are passed on to every view
 * holder.
 */
package com.jallavex.app.ui.adapter;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallavex.app.MyApplication;
import com.jallavex.app.R;
import com.jallavex.app.TaskExecutors;
import com.jallavex.app.db.ContentRepository;
import com.jallavex.app.db.entity.YoutubeTypeEntity;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.List;

/**
 * Field first of each pair is the stable item id returned by getUniqueItemId(), and second is the shown title.
 */
public class DraggableItemAdapter extends DragItemAdapter<android.support.v4.util.Pair<Long, String>, DraggableItemAdapter.DraggableViewHolder> {

    private int dragHandleId;
    private boolean dragOnLongPress;
    private Activity activity;
    private TaskExecutors taskRunner = new TaskExecutors();

    public DraggableItemAdapter(Activity activity, int dragHandleId, boolean dragOnLongPress) {
        this.activity = activity;
        this.dragHandleId = dragHandleId;
        this.dragOnLongPress = dragOnLongPress;
    }

    @Override
    public long getUniqueItemId(int position) {
        // The drag library uses this id to follow a row while it moves; it is the pair's first
        // value, so ids must differ between rows.
        return mItemList.get(position).first;
    }

    @Override
    public void onBindViewHolder(DraggableItemAdapter.DraggableViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        final String title = mItemList.get(position).second;

        final long itemId = mItemList.get(position).first;

        holder.titleView.setText(title);

        // The whole pair is stored on the row view, so code that only has the view can get back
        // its id and title.
        holder.itemView.setTag(mItemList.get(position));

        holder.deleteButton.setOnClickListener(v -> {
            String message = activity.getString(R.string.delete_question, activity.getString(R.string.delete));
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(title);
            builder.setMessage(message);
            // The repository work runs on the network executor, off the UI thread. mItemList is
            // not changed here, so the row stays until the list is reloaded elsewhere.
            builder.setPositiveButton(R.string.ok, (dialog, which) -> taskRunner.getNetworkExecutor().execute(() -> {
                try {
                    ContentRepository contentRepository;
                    contentRepository = ((MyApplication) activity.
                            getApplicationContext()).
                            getRepository();

                    List<YoutubeTypeEntity> youtubeTypeEntities = contentRepository.
                            getAllChannels();

                    // itemId is used as an index into getAllChannels(), so it must equal that
                    // channel's position in the returned list and fit in an int.
                    contentRepository.deleteChannel(youtubeTypeEntities.get((int) itemId).getUniqueId());

                } catch (Exception e) {
                    // Any failure, such as an itemId outside the channel list, is only printed,
                    // and the user sees no error.
                    e.printStackTrace();
                }
            }));
            builder.setNegativeButton(R.string.cancel, null);
            builder.create().show();
        });
    }

    @Override
    public DraggableItemAdapter.DraggableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View v = inflater.inflate(R.layout.list_item_draggable, parent, false);
        return new DraggableItemAdapter.DraggableViewHolder(v);
    }

    class DraggableViewHolder extends DragItemAdapter.ViewHolder {
        TextView titleView;
        ImageView deleteButton;

        DraggableViewHolder(View itemView) {
            // Hands the drag handle view id and the long-press flag to the drag library's holder.
            super(itemView, dragHandleId, dragOnLongPress);

            titleView = itemView.findViewById(R.id.text);
            deleteButton = itemView.findViewById(R.id.delete);
        }

        @Override
        public void onItemClicked(View v) {
            // Do nothing
        }

        @Override
        public boolean onItemLongClicked(View v) {
            // Returning true marks every long click as consumed.
            return true;
        }
    }
}
