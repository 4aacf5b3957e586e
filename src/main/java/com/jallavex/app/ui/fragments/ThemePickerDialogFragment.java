/*
 * Shows a grid of coloured circles, one for each AppTheme constant in declaration order, and saves
 * the tapped theme. The adapter and the click listener both index AppTheme.values(), so a grid
 * position is also the enum ordinal and the item id. Each row marks the saved theme by comparing
 * the stored theme name with the constant's name() and showing an icon, which is tinted dark or
 * white. A tap dismisses the dialog and then calls PreferenceUtils.saveTheme.
 */
package com.jallavex.app.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import android.support.v4.content.ContextCompat;

import com.jallavex.app.R;
import com.jallavex.app.core.theme.AppTheme;
import com.jallavex.app.util.PreferenceUtils;
import com.jallavex.app.util.ThemeUtils;

/**
 * Theme picker dialog
 */
public class ThemePickerDialogFragment extends DialogFragment {

    /**
     * When getActivity() returns null, the plain dialog from the superclass is returned instead of the
     * picker.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if (getActivity() == null) {
            return super.onCreateDialog(savedInstanceState);
        }

        // The grid is built in code; AUTO_FIT with a 56dp column width lets the column count
        // follow the dialog width.
        GridView grid = new GridView(getActivity());
        grid.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT
        ));

        grid.setHorizontalSpacing(ThemeUtils.dpToPx(getActivity(), 16.0F));
        grid.setVerticalSpacing(ThemeUtils.dpToPx(getActivity(), 16.0F));
        grid.setColumnWidth(ThemeUtils.dpToPx(getActivity(), 56.0F));

        int padding = ThemeUtils.dpToPx(getActivity(), 22.0F);
        grid.setPadding(padding, padding, padding, padding);
        // With clipping off, the circles can draw into the 22dp padding instead of being cut at
        // its edge.
        grid.setClipToPadding(false);
        // The transparent selector removes the default press highlight behind the circles.
        grid.setSelector(android.R.color.transparent);
        grid.setGravity(Gravity.CENTER);
        grid.setNumColumns(GridView.AUTO_FIT);

        grid.setAdapter(new ThemeAdapter(getActivity()));
        grid.setOnItemClickListener((parent, view, position, id) -> {
            // The position is the ordinal, because getCount and getView also walk values() in
            // order.
            AppTheme selectedTheme = AppTheme.values()[position];
            getDialog().dismiss();
            PreferenceUtils.saveTheme(getActivity(), selectedTheme);
        });

        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(grid);
            builder.setTitle(getString(R.string.nav_drawer_themes));
            return builder.create();
        }

        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Stored as the row's tag, so recycled rows reuse their looked-up views.
     */
    private static class ViewHolder {
        ImageView iconView;
        View themeView;
    }

    private class ThemeAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;

        ThemeAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return AppTheme.values().length;
        }

        @Override
        public Object getItem(int position) {
            // Nothing reads items; the click listener maps the position straight to an AppTheme.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            AppTheme theme = AppTheme.values()[position];

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_theme_dialog, parent, false);
                holder = new ViewHolder();
                holder.themeView = convertView.findViewById(R.id.theme);
                holder.iconView = convertView.findViewById(R.id.icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Each bind makes a fresh oval, filled below with the theme's colour resource.
            ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());

            if (holder.iconView != null) {
                // The match is by enum name, so a renamed constant would no longer match a stored
                // name.
                if (PreferenceUtils.getThemeName(context).equals(theme.name())) {
                    holder.iconView.setVisibility(View.VISIBLE);
                    // grey_deepen is used when useDarkTint returns true, and white otherwise.
                    if (ThemeUtils.useDarkTint(context)) {
                        holder.iconView.setColorFilter(ContextCompat.getColor(context, R.color.grey_deepen));
                    } else {
                        holder.iconView.setColorFilter(ContextCompat.getColor(context, android.R.color.white));
                    }
                } else {
                    // Hiding is needed because a recycled row may have shown the icon for another
                    // theme.
                    holder.iconView.setVisibility(View.GONE);
                }
            }

            if (holder.themeView != null) {
                shapeDrawable.getPaint().setColor(ContextCompat.getColor(context, theme.getColorRes()));
                holder.themeView.setBackground(shapeDrawable);
            }

            return convertView;
        }
    }
}
