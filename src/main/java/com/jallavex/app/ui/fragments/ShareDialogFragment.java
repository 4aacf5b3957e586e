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

/**
 * Shows a grid of share targets. The subject is always the app name, and the body is the
 * "shareBody" argument.
 */
public class ShareDialogFragment extends DialogFragment {
    String shareSubject;
    String shareBody;


    public static ShareDialogFragment newInstance(Bundle extras) {
        ShareDialogFragment fragment = new ShareDialogFragment();
        fragment.u1(extras);

        return fragment;
    }

    @Override
    public Dialog O1(Bundle savedInstanceState) {
        // If w() is null, no grid is built and the default dialog is returned.
        if (w() == null) return super.O1(savedInstanceState);

        GridView gridview = new GridView(w());
        gridview.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

        gridview.setHorizontalSpacing(ThemeUtils.dpToPx(w(), 16));
        gridview.setVerticalSpacing(ThemeUtils.dpToPx(w(), 16));
        gridview.setColumnWidth(ThemeUtils.dpToPx(w(), 42));

        int padding = ThemeUtils.dpToPx(w(), 22);

        gridview.setPadding(padding, padding, padding, padding);
        gridview.setClipToPadding(false);

        gridview.setSelector(android.R.color.transparent);
        gridview.setGravity(Gravity.CENTER);
        // AUTO_FIT fits as many 42dp columns as the width allows, with 16dp gaps and 22dp padding.
        gridview.setNumColumns(GridView.AUTO_FIT);
        gridview.setAdapter(new SocialShareAdapter(w()));
        gridview.setOnItemClickListener((adapterView, view, i, l) -> {
            // Grid position i indexes ShareTarget.values(), so SocialShareAdapter must list
            // targets in enum declaration order.
            ShareTarget target = ShareTarget.values()[i];
            Bundle extras = ThemeUtils.createShareBundle(shareSubject, shareBody, "", "", "");

            // ANDROID opens the system chooser. Every other target goes to its own package.
            if (target.name().equalsIgnoreCase(ShareTarget.ANDROID.name())) {
                ThemeUtils.shareWithChooser(w(), extras);
            } else {
                ThemeUtils.shareWithPackage(w(), extras, shareBody, target.getPackageName());
            }

            M1().dismiss();
        });
        gridview.setOnItemLongClickListener((adapterView, view, i, l) -> {
            ShareTarget target = ShareTarget.values()[i];
            ThemeUtils.showToast(w(), V(target.getLabelRes()), false);

            // Returning false leaves the long press unconsumed.
            return false;
        });

        if (w() != null) {
            AlertDialog.Builder viewDialog = new AlertDialog.Builder(w());
            String text = String.format("%s: %s", V(R.string.share), shareSubject);


            viewDialog.q(gridview);
            viewDialog.p(text);

            return viewDialog.a();
        }

        return super.O1(savedInstanceState);
    }

    @Override
    public void s0(Bundle savedInstanceState) {
        super.s0(savedInstanceState);

        shareSubject = V(R.string.app_name);

        // shareBody stays null when B() is null.
        if (B() != null) shareBody = B().getString("shareBody");
    }
}
