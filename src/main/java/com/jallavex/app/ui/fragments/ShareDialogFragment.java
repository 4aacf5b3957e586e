/*
 * Shows a dialog with a grid of share targets, sharing the app name as the subject and a body
 * taken from the arguments. onCreate fills both fields. onCreateDialog builds the grid and the
 * title, and its tap handler builds a fresh share bundle from the fields. The system chooser
 * handles ANDROID, while every other target, Facebook included, is sent to its package name. No
 * link is built: the body is shared exactly as given.
 */
package com.jallavex.app.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.GridView;

import com.jallavex.app.R;
import com.jallavex.app.ui.adapter.SocialShareAdapter;
import com.jallavex.app.common.model.ShareTarget;
import com.jallavex.app.util.ThemeUtils;

public class ShareDialogFragment extends DialogFragment {
    String shareSubject;
    String shareBody;


    /**
     * The arguments bundle only needs a "shareBody" string; onCreate reads it back.
     */
    public static ShareDialogFragment newInstance(Bundle extras) {
        ShareDialogFragment fragment = new ShareDialogFragment();
        fragment.setArguments(extras);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // If getActivity() is null, no grid is built and the default dialog is returned.
        if (getActivity() == null) return super.onCreateDialog(savedInstanceState);

        GridView gridview = new GridView(getActivity());
        gridview.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

        gridview.setHorizontalSpacing(ThemeUtils.dpToPx(getActivity(), 16));
        gridview.setVerticalSpacing(ThemeUtils.dpToPx(getActivity(), 16));
        gridview.setColumnWidth(ThemeUtils.dpToPx(getActivity(), 42));

        int padding = ThemeUtils.dpToPx(getActivity(), 22);

        gridview.setPadding(padding, padding, padding, padding);
        gridview.setClipToPadding(false);

        gridview.setSelector(android.R.color.transparent);
        gridview.setGravity(Gravity.CENTER);
        gridview.setNumColumns(GridView.AUTO_FIT);
        gridview.setAdapter(new SocialShareAdapter(getActivity()));
        gridview.setOnItemClickListener((adapterView, view, i, l) -> {
            // The grid position indexes ShareTarget.values(), so the adapter must list the targets
            // in enum order.
            ShareTarget target = ShareTarget.values()[i];
            // Empty strings are passed for the three remaining createShareBundle parameters.
            Bundle extras = ThemeUtils.createShareBundle(shareSubject, shareBody, "", "", "");

            if (target.name().equalsIgnoreCase(ShareTarget.ANDROID.name())) {
                ThemeUtils.shareWithChooser(getActivity(), extras);
            } else {
                ThemeUtils.shareWithPackage(getActivity(), extras, shareBody, target.getPackageName());
            }

            getDialog().dismiss();
        });
        gridview.setOnItemLongClickListener((adapterView, view, i, l) -> {
            ShareTarget target = ShareTarget.values()[i];
            ThemeUtils.showToast(getActivity(), getString(target.getLabelRes()), false);

            // The long press is consumed, so it shares nothing.
            return true;
        });

        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The title pairs the share string with the app name, because shareSubject is always
            // the app name here.
            String text = String.format("%s: %s", getString(R.string.share), shareSubject);


            builder.setView(gridview);
            builder.setTitle(text);

            return builder.create();
        }

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The subject is always the app name, whatever the arguments hold.
        shareSubject = getString(R.string.app_name);

        // shareBody stays null when getArguments() is null.
        if (getArguments() != null) shareBody = getArguments().getString("shareBody");
    }
}
