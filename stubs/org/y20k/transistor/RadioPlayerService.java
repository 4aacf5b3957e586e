/*
 * Stand-in for Transistor's RadioPlayerService, which no registry here serves: a small working
 * replacement with only the members this app calls. It plays a station's stream with the
 * platform's MediaPlayer and, when playback stops, sends ACTION_PLAYBACK_STOPPED through the
 * LocalBroadcastManager. The player is process-wide, so any instance can stop what another started.
 */
package org.y20k.transistor;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

public class RadioPlayerService {

    public static final String ACTION_PLAYBACK_STOPPED = "org.y20k.transistor.action.PLAYBACK_STOPPED";

    private static MediaPlayer player;
    private static Context appContext;

    public RadioPlayerService() {
    }

    /**
     * Replaces whatever plays now with the station's stream, which starts once prepared. A stream
     * that cannot be opened or fails while playing stops playback.
     */
    public void startPlayback(Context context, int stationId, Station station) {
        appContext = context.getApplicationContext();
        releasePlayer();
        MediaPlayer mediaPlayer = new MediaPlayer();
        player = mediaPlayer;
        mediaPlayer.setOnPreparedListener(MediaPlayer::start);
        mediaPlayer.setOnCompletionListener(mp -> stopPlayback(appContext));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            stopPlayback(appContext);
            return true;
        });
        try {
            mediaPlayer.setDataSource(station.getStreamUri());
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            stopPlayback(appContext);
        }
    }

    public void stopPlayback(Context context) {
        releasePlayer();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_PLAYBACK_STOPPED));
    }

    private static void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
