/*
 * A dialog fragment that shows two links and Accept and Decline buttons. newInstance stores the
 * cancelable flag in the fragment arguments, and onCreateDialog reads it back before it builds the
 * dialog, so the flag is still there when the system recreates the fragment.
 */
package com.jallavex.app.ui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.jallavex.app.R;
import com.jallavex.app.util.ThemeUtils;

/**
 * Shows the YouTube Terms of Service and the Google Privacy Policy. Accept stores the
 * "youtube_terms_and_privacy" preference, which YoutubeListFragment listens to before it loads
 * the tabs.
 */
public class LegalDocsFragment extends DialogFragment {

    /**
     * With cancelable false the dialog can only be closed with Accept or Decline.
     */
    public static LegalDocsFragment newInstance(boolean cancelable) {
        LegalDocsFragment fragment = new LegalDocsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("cancelable", cancelable);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments the dialog is not cancelable.
        setCancelable(getArguments() != null && getArguments().getBoolean("cancelable"));

        // Inflated with no parent because the AlertDialog, not a container, hosts this view.
        View view = View.inflate(getActivity(), R.layout.fragment_legal_docs, null);
        // getActivity() is read at click time, and openUrl only prints the error when no app can
        // open the link.
        view.findViewById(R.id.legal_docs_terms).setOnClickListener(v ->
                ThemeUtils.openUrl(getActivity(), getString(R.string.youtube_terms_of_service_url)));
        view.findViewById(R.id.legal_docs_privacy).setOnClickListener(v ->
                ThemeUtils.openUrl(getActivity(), getString(R.string.google_privacy_policy_url)));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.youtube_legal_docs_title);
        builder.setView(view);
        // apply() saves in the background but updates the in-memory value at once, so a read made
        // right after the dialog closes already sees true.
        builder.setPositiveButton(R.string.youtube_legal_docs_accept, (dialog, which) ->
                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
                        .putBoolean("youtube_terms_and_privacy", true).apply());
        // Decline writes nothing, so the key keeps its false default and the dialog can be shown
        // again later.
        builder.setNegativeButton(R.string.youtube_legal_docs_decline, null);
        return builder.create();
    }
}
