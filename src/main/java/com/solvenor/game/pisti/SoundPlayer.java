package com.solvenor.game.pisti;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays one raw sound resource while enabled.
 */
public class SoundPlayer {
    private Context context;
    private int rawResId;
    private boolean enabled;
    private MediaPlayer player;

    public SoundPlayer(Context context, int rawResId, boolean enabled) {
        this.context = context;
        this.rawResId = rawResId;
        this.enabled = enabled;
    }

    /**
     * Starts the sound from its beginning; a sound that is still playing is stopped first.
     */
    public void play() {
        if (enabled) {
            stop();
            // create returns null when the resource cannot be played.
            player = MediaPlayer.create(context, rawResId);
            if (player != null) {
                player.start();
            }
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            stop();
        }
    }
}
