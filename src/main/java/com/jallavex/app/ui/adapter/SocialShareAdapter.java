/*
 * Lists one share target per ShareTarget constant, in declaration order, for an AdapterView. Each
 * cell gets an oval background in the target's colour and the target's icon, with the ANDROID icon
 * tinted white. getItem gives null, so callers map a position to ShareTarget.values()[position],
 * which getItemId also reflects.
 */
package com.jallavex.app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jallavex.app.R;
import com.jallavex.app.common.model.ShareTarget;

public class SocialShareAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    public SocialShareAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return ShareTarget.values().length;
    }

    @Override
    public Object getItem(int position) {
        // Always null; the position itself identifies the target.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ShareTarget shareTarget = ShareTarget.values()[position];
        ViewHolder holder;

        // New views get a ViewHolder in their tag and recycled views reuse it, so every setting
        // below must be made on each call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_social_share, parent, false);

            holder = new ViewHolder();
            holder.colorView = convertView.findViewById(R.id.social_color);
            holder.iconView = convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A new drawable is made on each call, so recycled cells never share a paint colour.
        ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());

        if (holder.iconView != null) {
            holder.iconView.setImageResource(shareTarget.getIconResId());
            if (shareTarget.name().equals(ShareTarget.ANDROID.name())) {
                holder.iconView.setColorFilter(Color.parseColor("#ffffff"));
            } else {
                // Recycled views may still carry the white tint, so it is cleared for every other
                // target.
                holder.iconView.clearColorFilter();
            }
        }

        if (holder.colorView != null) {
            // Create a solid circle
            shapeDrawable.getPaint().setColor(shareTarget.getColor());
            holder.colorView.setBackground(shapeDrawable);
        }

        return convertView;
    }

    private static class ViewHolder {
        ImageView iconView;
        View colorView;
    }
}
