/*
 * Shows one radio station (artwork, name, a play/stop button, a share button and a banner ad) and
 * keeps a small playback record in the default SharedPreferences. onCreate reads the arguments and
 * the stored record, and onCreateView then builds the views from the resulting station. Each
 * button click or PLAYBACK_STOPPED local broadcast flips playing, starts a rotation animation and
 * writes the record back. When the animation ends, the button icon is refreshed and the options
 * menu is invalidated, so the on-air icon is tinted by the same rule: the station counts as on air
 * only when playing is true and the selected id equals the current id.
 */
package com.jallavex.app.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v4.content.ContextCompat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.jallavex.app.R;
import com.jallavex.app.util.AdHelper;
import com.jallavex.app.util.ThemeUtils;

import org.y20k.transistor.RadioPlayerService;
import org.y20k.transistor.Station;

public class RadioPlayerFragment extends Fragment {

    /**
     * Created in onViewCreated only while attached, so it can still be null in onPause, onResume
     * and onDestroy.
     */
    private com.google.android.gms.ads.AdView adView;
    /**
     * Id of the station most recently started, stored as "stationIDCurrent"; -1 when nothing has
     * been stored.
     */
    private int stationIdCurrent;
    /**
     * The value stationIdCurrent held before the last save, stored as "stationIDLast".
     */
    private int stationIdLast;
    /**
     * Station this fragment shows; it comes from the arguments, or from stationIdCurrent when the
     * argument is -1.
     */
    private int stationIdSelected;
    private Station station;
    private RadioPlayerService radioService;
    /**
     * Mirrors the "playback" preference; it names the selected station only when stationIdSelected
     * equals stationIdCurrent.
     */
    private boolean playing;
    private ImageButton playButton;
    /**
     * Kept so onDestroyView can unregister it; stays null when there was no activity at
     * registration time.
     */
    private BroadcastReceiver playbackStoppedReceiver;

    public RadioPlayerFragment() {
    }

    private void startButtonAnimation(Context context) {
        // Callers set playing before calling, so starting spins slowly clockwise and stopping
        // spins quickly counterclockwise.
        Animation animation = AnimationUtils.loadAnimation(context, playing ? R.anim.rotate_clockwise_slow : R.anim.rotate_counterclockwise_fast);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The icon changes only after the spin, so the old icon is the one that rotates.
                updatePlayButton();
            }
        });
        playButton.startAnimation(animation);
    }

    /**
     * Missing keys give -1, -1 and false, the same "nothing played yet" state a fresh install has.
     */
    private void loadPlaybackState(Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        stationIdCurrent = preferences.getInt("stationIDCurrent", -1);

        stationIdLast = preferences.getInt("stationIDLast", -1);

        playing = preferences.getBoolean("playback", false);

    }

    public static RadioPlayerFragment newInstance(int stationIdSelected, Station station) {
        RadioPlayerFragment radioPlayerFragment = new RadioPlayerFragment();
        Bundle args = new Bundle();
        // onCreate reads these back under the same keys "stationID" and "station".
        args.putInt("stationID", stationIdSelected);
        args.putSerializable("station", station);
        radioPlayerFragment.setArguments(args);
        return radioPlayerFragment;
    }

    /**
     * Example: playing with current 3 and selected 5 gives last 3 and current 5. Stopping copies
     * current into last but leaves current alone, so the stored current still names the last
     * station started.
     */
    private void savePlaybackState(Context context) {
        if (playing) {
            stationIdLast = stationIdCurrent;
            stationIdCurrent = stationIdSelected;
        } else {
            stationIdLast = stationIdCurrent;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("stationIDCurrent", stationIdCurrent);
        editor.putInt("stationIDLast", stationIdLast);
        editor.putBoolean("playback", playing);
        // apply() writes in the background, and the fields already hold the new values.
        editor.apply();
    }

    private void updatePlayButton() {
        // Invalidating the menu makes onPrepareOptionsMenu re-tint the on-air icon.
        if (getActivity() != null)
            getActivity().invalidateOptionsMenu();
        // Example: station 3 playing while this fragment shows 5 gives the play icon, so a click
        // starts 5 instead of stopping 3.
        if (playing && stationIdSelected == stationIdCurrent) {
            playButton.setImageResource(R.drawable.ic_stop_white_36dp);
        } else {
            playButton.setImageResource(R.drawable.ic_play_arrow_white_36dp);
        }
    }

    @Override
    public void onPause() {
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem onAirItem = menu.findItem(R.id.menu_onair_offair);
        if (getActivity() != null) {
            if (onAirItem != null) {
                try {
                    FragmentActivity activity = getActivity();
                    int colorOff = ContextCompat.getColor(activity, R.color.grey_400);
                    int colorOn = ContextCompat.getColor(activity, R.color.green_400);
                    boolean isOnAir = playing && stationIdSelected == stationIdCurrent;
                    // Wrapping through DrawableCompat lets setTint work on platform versions older
                    // than native drawable tinting.
                    Drawable icon = android.support.v4.graphics.drawable.DrawableCompat.wrap(onAirItem.getIcon());
                    android.support.v4.graphics.drawable.DrawableCompat.setTint(icon, isOnAir ? colorOn : colorOff);
                    onAirItem.setIcon(icon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null)
            adView.resume();
        updatePlayButton();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            if (getActivity() != null) {
                adView = new com.google.android.gms.ads.AdView(getActivity());
                // Any exception while creating or loading the banner is printed and the fragment
                // carries on without failing.
                AdHelper.loadBanner(getActivity(), view, adView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            // When the key is absent the field keeps its default 0, so only an explicit -1 reaches
            // the fallback below.
            if (getArguments().containsKey("stationID")) {
                stationIdSelected = getArguments().getInt("stationID", -1);
            }
            if (getArguments().containsKey("station")) {
                station = (Station) getArguments().getSerializable("station");
            }
        }

        // This must run before the fallback, because it fills stationIdCurrent.
        loadPlaybackState(getActivity());

        // get selected station
        if (stationIdSelected == -1) {
            // Example: an argument of -1 with a stored current of 7 shows station 7.
            stationIdSelected = stationIdCurrent;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            inflater.inflate(R.menu.menu_radio_player, menu);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        radioService = new RadioPlayerService();
        View rootView = inflater.inflate(R.layout.fragment_radio_player, container, false);

        ImageView stationArtView = rootView.findViewById(R.id.station_icon);
        TextView stationNameView = rootView.findViewById(R.id.station_name);
        try {
            // Picasso shows radio_tower while loading and on error, and fit plus centerCrop scale
            // the image to the view's bounds.
            RequestCreator creator = Picasso.get().load(station.getStationImageUrl());
            creator.placeholder(R.drawable.radio_tower);
            creator.error(R.drawable.radio_tower);
            creator.fit();
            creator.centerCrop();
            creator.into(stationArtView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        stationNameView.setText(station.getStationName());

        ImageButton share = rootView.findViewById(R.id.player_share_button);
        // The share bundle carries the stream URI, image URL, website and the radio scheme string.
        share.setOnClickListener(v -> {
            try {
                String streamUrl = station.getStreamUri();
                String webUrl = station.getWebsite();
                String subject = getString(R.string.radio_listen_to, station.getStationName());
                Bundle bundle = ThemeUtils.createShareBundle(subject, streamUrl, station.getStationImageUrl(), webUrl, getString(R.string.scheme_radio));
                ThemeUtils.showShareDialog(getActivity(), getChildFragmentManager(), bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        playButton = rootView.findViewById(R.id.player_playback_button);
        playButton.setOnClickListener(v -> {
            // This toggle uses the same on-air rule as the icon: it stops only the station shown,
            // and otherwise starts the selected station.
            if (playing && stationIdSelected == stationIdCurrent) {
                playing = false;
                startButtonAnimation(getActivity());
                radioService.stopPlayback(getActivity());
            } else {
                playing = true;
                startButtonAnimation(getActivity());
                radioService.startPlayback(getActivity(), stationIdSelected, station);
            }

            // After a start this moves stationIdCurrent to the selected id, which makes the next
            // click take the stop branch.
            savePlaybackState(getActivity());
        });
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any stop broadcast clears playing, whichever station was on, and persists the
                // change using the receiver's context.
                playing = false;
                startButtonAnimation(context);
                savePlaybackState(context);
            }
        };
        IntentFilter filter = new IntentFilter("org.y20k.transistor.action.PLAYBACK_STOPPED");

        if (getActivity() != null) {
            // LocalBroadcastManager delivers only broadcasts sent inside this app process.
            android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
            playbackStoppedReceiver = receiver;
        }

        return rootView;
    }

    /**
     * The stop receiver goes with the view that registered it.
     */
    @Override
    public void onDestroyView() {
        if (playbackStoppedReceiver != null) {
            android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(playbackStoppedReceiver);
            playbackStoppedReceiver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            // The ad is released with the fragment, not with its view, matching its creation in
            // onViewCreated.
            adView.destroy();
        }
        super.onDestroy();
    }
}
