/*
 * Shows a dialog with a grid of share targets and, on a tap, sends the share subject and body to
 * the chosen target. onCreate reads the subject and body from the arguments. onCreateDialog builds
 * the grid, strips markup from the subject for the title, and wires the tap and long-press
 * handlers. When deep links are enabled, a tap goes through shareWithDeepLink, which asks Firebase
 * Dynamic Links to shorten a long link derived from the arguments; otherwise the arguments bundle
 * goes straight to the ThemeUtils share helpers. Both fields are shared across these methods, and
 * shareWithDeepLink overwrites shareBody with the link it shares.
 */
package com.jallavex.app.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.GridView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import com.jallavex.app.AppSettings;
import com.jallavex.app.R;
import com.jallavex.app.ui.adapter.SocialShareAdapter;
import com.jallavex.app.common.model.ShareTarget;
import com.jallavex.app.util.ThemeUtils;

import org.jsoup.Jsoup;

public class DeepLinkShareDialogFragment extends DialogFragment {
    /**
     * Filled in onCreate, then reduced to plain text in onCreateDialog; it becomes both the dialog
     * title and the share subject.
     */
    String shareSubject;
    /**
     * Read from the arguments in onCreate; shareWithDeepLink replaces it with the short or long
     * link, so any later share from the same fragment starts from that link.
     */
    String shareBody;


    /**
     * The link is built from the long link of the arguments. Sharing happens in the completion
     * callback, which runs asynchronously and may fire after the dismiss call in the click
     * handler.
     */
    private void shareWithDeepLink(final Activity context, final ShareTarget shareTarget) {
        // With no arguments there is nothing to derive a long link from, so the method returns
        // without sharing, while the click handler still dismisses the dialog.
        if (getArguments() == null) return;

        // Captures the body before the callback overwrites shareBody; this copy is what the
        // ThemeUtils calls below receive as their text argument, while the bundle carries the
        // link.
        String shareBodyBase = shareBody;
        Uri longLink = ThemeUtils.getLongDynamicLink(getArguments());
        DynamicLink.Builder builder = FirebaseDynamicLinks.getInstance().createDynamicLink();
        Task dynamicLink;

        builder.setLongLink(longLink);

        // Starts the asynchronous shortening request; the listeners below are registered with the
        // activity, so the Tasks API drops them if that activity stops first.
        dynamicLink = builder.buildShortDynamicLink();
        dynamicLink.addOnFailureListener(context, e -> {

        });

        // Shares the short link when it was built, else the plain link.
        dynamicLink.addOnCompleteListener(context, task -> {
            Bundle extras;

            if (task.isSuccessful()) {
                String shortLink = ((ShortDynamicLink) task.getResult()).getShortLink().toString();
                ((ShortDynamicLink) task.getResult()).getPreviewLink().toString();

                // An empty short link leaves shareBody unchanged, so the previous body is shared
                // instead.
                if (!TextUtils.isEmpty(shortLink)) shareBody = shortLink;

                extras = ThemeUtils.createShareBundle(shareSubject, shareBody, "", "", "");
                // Targets are compared by enum name, ignoring case: FACEBOOK and ANDROID get their
                // own helpers, and every other target is sent to its package name.
                if (shareTarget.name().equalsIgnoreCase(ShareTarget.FACEBOOK.name())) {
                    ThemeUtils.shareToFacebook(context, extras, shareBodyBase, shareTarget.getPackageName());
                } else if (shareTarget.name().equalsIgnoreCase(ShareTarget.ANDROID.name())) {
                    ThemeUtils.shareLinkWithChooser(context, extras, shareBodyBase);
                } else {
                    ThemeUtils.shareWithPackage(context, extras, shareBodyBase, shareTarget.getPackageName());
                }

            } else {
                // Without a built link, the long link itself becomes the shared body.
                shareBody = longLink.toString();

                extras = ThemeUtils.createShareBundle(shareSubject, shareBody, "", "", "");
                if (shareTarget.name().equalsIgnoreCase(ShareTarget.FACEBOOK.name())) {
                    ThemeUtils.shareToFacebook(context, extras, shareBodyBase, shareTarget.getPackageName());
                } else if (shareTarget.name().equalsIgnoreCase(ShareTarget.ANDROID.name())) {
                    ThemeUtils.shareLinkWithChooser(context, extras, shareBodyBase);
                } else {
                    ThemeUtils.shareWithPackage(context, extras, shareBodyBase, shareTarget.getPackageName());
                }
            }
        });
    }


    /**
     * The bundle is kept as the fragment arguments; onCreate reads "shareSubject" and "shareBody"
     * from it, and the deep-link path derives its long link from it.
     */
    public static DeepLinkShareDialogFragment newInstance(Bundle extras) {
        DeepLinkShareDialogFragment fragment = new DeepLinkShareDialogFragment();
        fragment.setArguments(extras);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without an activity, no grid is built and the default dialog is returned.
        if (getActivity() == null) return super.onCreateDialog(savedInstanceState);

        GridView gridview = new GridView(getActivity());
        gridview.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

        // Sizes are given in dp and converted to pixels, so spacing scales with screen density.
        gridview.setHorizontalSpacing(ThemeUtils.dpToPx(getActivity(), 16));
        gridview.setVerticalSpacing(ThemeUtils.dpToPx(getActivity(), 16));
        gridview.setColumnWidth(ThemeUtils.dpToPx(getActivity(), 42));

        int padding = ThemeUtils.dpToPx(getActivity(), 22);

        gridview.setPadding(padding, padding, padding, padding);
        gridview.setClipToPadding(false);

        gridview.setSelector(android.R.color.transparent);
        gridview.setGravity(Gravity.CENTER);
        // AUTO_FIT with a 42 dp column width lets the grid fit as many columns as the width inside
        // the 22 dp padding allows.
        gridview.setNumColumns(GridView.AUTO_FIT);
        gridview.setAdapter(new SocialShareAdapter(getActivity()));
        gridview.setOnItemClickListener((adapterView, view, i, l) -> {
            // The grid position is used as an index into ShareTarget.values(), so the adapter must
            // list the targets in enum declaration order.
            ShareTarget target = ShareTarget.values()[i];

            // With deep links off, the raw arguments bundle and the unmodified body are shared at
            // once.
            if (AppSettings.isDeepLinkEnabled()) {
                shareWithDeepLink(getActivity(), target);
            } else {
                if (target.name().equalsIgnoreCase(ShareTarget.FACEBOOK.name())) {
                    ThemeUtils.shareToFacebook(getActivity(), getArguments(), shareBody, target.getPackageName());
                } else if (target.name().equalsIgnoreCase(ShareTarget.ANDROID.name())) {
                    ThemeUtils.shareLinkWithChooser(getActivity(), getArguments(), shareBody);
                } else {
                    ThemeUtils.shareWithPackage(getActivity(), getArguments(), shareBody, target.getPackageName());
                }
            }

            // This runs right after shareWithDeepLink returns, which is before its completion
            // callback has fired.
            getDialog().dismiss();
        });
        gridview.setOnItemLongClickListener((adapterView, view, i, l) -> {
            ShareTarget target = ShareTarget.values()[i];
            // A long press only shows the target's label as a toast; returning true consumes the
            // press, so no tap is fired.
            ThemeUtils.showToast(getActivity(), getString(target.getLabelRes()), false);

            return true;
        });

        if (getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            String text;

            try {
                // Keeps only the text content of the subject parsed as HTML; for example "<b>Tom
                // &amp; Jerry</b>" becomes "Tom & Jerry". Any exception leaves the subject as it
                // was.
                shareSubject = Jsoup.parse(shareSubject, "", org.jsoup.parser.Parser.htmlParser()).text();
            } catch (Exception ignored) {
            }

            // The title is the share string resource, then a colon, then the plain-text subject.
            text = String.format("%s: %s", getString(R.string.share), shareSubject);

            builder.setView(gridview);
            builder.setTitle(text);

            return builder.create();
        }

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() == null) return;

        // Missing keys default to empty strings, so when getArguments() is non-null, subject and body are
        // never null afterwards.
        shareSubject = getArguments().getString("shareSubject", "");
        shareBody = getArguments().getString("shareBody", "");
        getArguments().getString("shareImage", "");
    }
}
