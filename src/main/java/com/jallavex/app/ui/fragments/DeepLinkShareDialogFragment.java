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

import c.a.b.a.g.g_2;
import c.a.d.e.a;
import c.a.d.e.b_2;
import c.a.d.e.d_2;

import com.jallavex.app.AppSettings;
import com.jallavex.app.R;
import com.jallavex.app.ui.adapter.SocialShareAdapter;
import com.jallavex.app.common.model.ShareTarget;
import com.jallavex.app.util.ThemeUtils;

import f.b.c_2;

/**
 * Works like ShareDialogFragment, except the subject comes from the arguments. When
 * AppSettings.isDeepLinkEnabled(), a generated link is shared in place of the body.
 */
public class DeepLinkShareDialogFragment extends DialogFragment {
    String shareSubject;
    String shareBody;


    /**
     * The link is built from the image URI in the arguments. Sharing happens in the completion
     * callback, which runs asynchronously and may fire after the dismiss call in the click
     * handler.
     */
    private void shareWithDeepLink(final Activity context, final ShareTarget shareTarget) {
        if (B() == null) return;

        // Keeps the argument text. The link goes only into the extras, while the share helpers
        // still receive this original text.
        String shareBodyBase = shareBody;
        Uri uri = ThemeUtils.getImageUri(B());
        a builder = b_2.c().a();
        g_2 dynamicLink;

        builder.b(uri);

        dynamicLink = builder.a();
        dynamicLink.e(context, s -> {

        });

        // Shares the short link when it was built, else the plain link.
        dynamicLink.b(context, task -> {
            Bundle extras;

            if (task.p()) {
                String shortLink = ((d_2) task.l()).z().toString();
                ((d_2) task.l()).w().toString();

                // An empty short link leaves shareBody as it was. shareBody is a field, so a later
                // share from this instance starts from the link rather than from the argument.
                if (!TextUtils.isEmpty(shortLink)) shareBody = shortLink;

                extras = ThemeUtils.createShareBundle(shareSubject, shareBody, "", "", "");
                if (shareTarget.name().equalsIgnoreCase(ShareTarget.FACEBOOK.name())) {
                    ThemeUtils.shareToFacebook(context, extras, shareBodyBase, shareTarget.getPackageName());
                } else if (shareTarget.name().equalsIgnoreCase(ShareTarget.ANDROID.name())) {
                    ThemeUtils.shareLinkWithChooser(context, extras, shareBodyBase);
                } else {
                    ThemeUtils.shareWithPackage(context, extras, shareBodyBase, shareTarget.getPackageName());
                }

            } else {
                // Without a built link, the image URI itself becomes the shared body.
                shareBody = uri.toString();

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


    public static DeepLinkShareDialogFragment newInstance(Bundle extras) {
        DeepLinkShareDialogFragment fragment = new DeepLinkShareDialogFragment();
        fragment.u1(extras);

        return fragment;
    }

    @Override
    public Dialog O1(Bundle savedInstanceState) {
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
        gridview.setNumColumns(GridView.AUTO_FIT);
        gridview.setAdapter(new SocialShareAdapter(w()));
        gridview.setOnItemClickListener((adapterView, view, i, l) -> {
            ShareTarget target = ShareTarget.values()[i];

            // With deep links off, the argument bundle is passed directly as extras instead of a
            // new bundle.
            if (AppSettings.isDeepLinkEnabled()) {
                shareWithDeepLink(w(), target);
            } else {
                if (target.name().equalsIgnoreCase(ShareTarget.FACEBOOK.name())) {
                    ThemeUtils.shareToFacebook(w(), B(), shareBody, target.getPackageName());
                } else if (target.name().equalsIgnoreCase(ShareTarget.ANDROID.name())) {
                    ThemeUtils.shareLinkWithChooser(w(), B(), shareBody);
                } else {
                    ThemeUtils.shareWithPackage(w(), B(), shareBody, target.getPackageName());
                }
            }

            M1().dismiss();
        });
        gridview.setOnItemLongClickListener((adapterView, view, i, l) -> {
            ShareTarget target = ShareTarget.values()[i];
            ThemeUtils.showToast(w(), V(target.getLabelRes()), false);

            return false;
        });

        if (w() != null) {
            AlertDialog.Builder viewDialog = new AlertDialog.Builder(w());
            String text;

            try {
                // If this throws, the subject stays as read from the arguments.
                shareSubject = c_2.d(shareSubject, "", f.b.j.g_2.a()).R0();
            } catch (Exception ignored) {
            }

            text = String.format("%s: %s", V(R.string.share), shareSubject);

            viewDialog.q(gridview);
            viewDialog.p(text);

            return viewDialog.a();
        }

        return super.O1(savedInstanceState);
    }

    @Override
    public void s0(Bundle savedInstanceState) {
        super.s0(savedInstanceState);
        if (B() == null) return;

        // Missing keys default to empty strings, so when B() is non-null, subject and body are
        // never null afterwards.
        shareSubject = B().getString("shareSubject", "");
        shareBody = B().getString("shareBody", "");
        B().getString("shareImage", "");
    }
}
