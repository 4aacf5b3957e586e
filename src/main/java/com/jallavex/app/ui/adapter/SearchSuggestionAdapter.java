package com.jallavex.app.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows come from a MatrixCursor with columns _id and title. Index 1, read in bindView() and getTitle(),
 * is the title.
 */
public class SearchSuggestionAdapter extends android.support.v4.widget.CursorAdapter {

    private String columns[];

    public SearchSuggestionAdapter(Context context) {
        super(context, null, false);

        // The order matters: index 1 is read as the title below.
        columns = new String[]{"_id",
                "title"};
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        SuggestionViewHolder viewHolder = (SuggestionViewHolder) view.getTag();
        viewHolder.titleView.setText(cursor.getString(1));

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);

        SuggestionViewHolder viewHolder = new SuggestionViewHolder();
        viewHolder.titleView = itemView.findViewById(android.R.id.text1);

        itemView.setTag(viewHolder);
        return itemView;
    }

    public String getTitle(int position) {
        Cursor cursor = (Cursor) getItem(position);
        return cursor.getString(1);
    }

    /**
     * Builds a new cursor with ids 0..n-1 in list order and passes it to changeCursor(). An empty list gives
     * an empty cursor.
     */
    public void updateSuggestions(ArrayList<String> suggestions) {
        MatrixCursor matrixCursor = new MatrixCursor(columns);
        int count = 0;
        for (String suggestion : suggestions) {
            String row[] = {Integer.toString(count++),
                    suggestion};
            matrixCursor.addRow(row);
        }
        changeCursor(matrixCursor);
    }

    private class SuggestionViewHolder {
        TextView titleView;
    }
}
